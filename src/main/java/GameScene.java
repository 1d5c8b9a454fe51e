/*
 * Runs the game's level flow as a byte-coded state machine that update() advances once per tick
 * and render() draws. Requests with immediate set go through the loading state, where
 * processLoading() walks loadStep from 0 to 50: it resets per-attempt data at 0, builds the tile
 * map and player at 3, loads images at 4, and at 50 calls loadState() to enter the queued
 * nextState. Play ticks move the player, effects, spike tiles and entities, then evaluateBattle()
 * picks a win or loss that leads through dialog and result screens. The static camera offsets
 * mapOffsetX/mapOffsetY are shared by every draw method. Exit requests are only acted on in
 * beginFrame().
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One scene object holds the whole campaign: level index, score, hearts, per-level counters and
 * the lazily loaded images. It keeps them between states so resume and restart can reuse them.
 */
public class GameScene implements Screen {
	GameMIDlet midlet = null;
	/**
	 * Set by handleCommand() or by the final ending page; beginFrame() checks it and clears it.
	 */
	boolean exitRequested = false;

	Image menuImage = null; // menu.png — used as soft-key icon
	/**
	 * Counts update ticks spent in stateLoading; specific values trigger work in processLoading(),
	 * and drawLoadingBar() fills loadStep/50 of its bar.
	 */
	private byte loadStep = 0; // load progress, state is entered at step 50
	/**
	 * The state values are compile-time constants (final with constant initialisers), which lets
	 * render() use them as switch labels.
	 */
	private final byte stateLoading     = 0;
	private final byte stateIntro       = 1;
	private final byte statePlay        = 2;
	private final byte stateEnding      = 3;
	private final byte stateMove        = 4;
	private final byte stateDialog      = 5;
	private final byte stateLevelMap    = 6;
	private final byte stateExplanation = 7;
	private final byte stateResult      = 8;
	private final byte stateLevelIntro  = 9;
	/**
	 * Starts at -1, which matches no branch in update() or render() until init() picks a state.
	 */
	byte state = -1;
	/**
	 * Holds the state to enter at loading step 50; init() treats -1 as "no state ever queued" and
	 * falls back to the intro.
	 */
	byte nextState = -1; // async load target
	int level = 0; // current level: 0-5
	final int levelCount = 6; // total levels
	boolean demoMode = false;

	int score = 0; // accumulated score across levels
	boolean paused = false; // game paused
	int countdown = 10;
	/**
	 * Written by evaluateBattle() each play tick; once non-zero the play branch of update() stops
	 * running the level.
	 */
	int battleResult = 0; // 0=in progress, 1=win, -1=lose
	/**
	 * Starts off screen; update() adds 25 per tick while the result is fresh and clamps it at half
	 * the screen width.
	 */
	int bannerX = -50; // win/lose banner center X
	int resultStartTick = 0; // tick when win/lose shown
	int bonus = 0;
	boolean scoreSaved = false; // prevent double-save on victory
	/**
	 * Camera offsets in map pixels, subtracted from map coordinates when drawing; moveCamera()
	 * clamps them to the map.
	 */
	static int mapOffsetX = 0; // camera offset
	static int mapOffsetY = 0;
	final int maxHealth = 6; // max hp
	int hearts = 6; // current hp
	int pickups = 0; // type 3 pickups collected
	int scorePickups = 0; // type 1 pickups collected
	private TileMap tileMap = null; // map data/renderer
	private Walker player = null; // player character
	int faceIndex = 0;
	/**
	 * The numbering matches the phases update() steps through for stateDialog; drawDialogPanel()
	 * reads it to refresh the text box.
	 */
	int introPhase = -1; // battle intro: -1=none, 0=panel rising, 1=dialog, 2=panel falling
	int panelY = 0; // dialog panel Y position
	int waveCount = 0;
	int lastCharacter = -1; // last speaker index
	int headX = 0; // speaker head icon X
	/**
	 * Eight entries serve seven head frames: drawHeadIcon() takes frame width as the next offset
	 * minus this one, so index 2 gives 76 - 38 = 38 pixels.
	 */
	int[] headOffsets = {0, 38, 76, 114, 152, 190, 228, 266}; // headlist.png frame X offsets
	int meteorX = 160; // meteor position X
	int meteorY = 40; // meteor position Y

	Image headListImage = null; // headlist.png
	Image itemSheet = null; // item0.png — 9 frames, item icons
	Image itemSheetBig = null; // item4.png — big item icons
	Image itemEffectImage = null; // item_effect.png — collect effect
	Image statBarImage = null; // statbar.png — status bar bg
	Image monsterSheet0 = null; // monster0.png — monster type0
	Image monsterSheet1 = null; // monster1.png — monster type1
	Image numberSheet = null; // snumber.png — small number sprites
	Image mapImage = null; // map.png — level overview map
	Image mapBackground = null; // mapbg.png — tiled background
	Image illustrationImage = null; // faceillus*.png / levelillus*.png
	Image meteorImage = null; // meteor.png
	Image resultBanner = null; // winfailure.png — 3 frames
	Image frameImage = null; // frame.png — 9-patch border
	Image rockImage = null; // rock.png — rock items
	Image buttonImage = null; // button.png — switch buttons
	Image swirlImage = null; // swirl.png — portal items
	Image flystoneImage = null; // flystone.png — flying stone
	Image passImage = null; // pass.png
	Image stoneFaceImage = null; // stoneface.png — loading ball

	int turnCount = 0;
	int illusIndex = 0; // face illustration frame (0-3)
	int passCount = 0; // pass illustration page
	/**
	 * Indexed by level; x is relative to the left edge of the centered map.png and y to its top,
	 * which drawMap() places at y = 30.
	 */
	int[][] levelPositions = { // map.png level stop positions {x,y}
	    {68, 185}, {30, 110}, {73, 24}, {180, 37}, {126, 100}, {193, 166}};
	/**
	 * drawMap() reads entry frameCount % 9, so the marker cycles through these vertical offsets
	 * every nine frames.
	 */
	byte[] bobOffsets = {6, 3, 2, 1, -1, -2, -3, -6, 0}; // bob Y offsets
	/**
	 * Slot layout is {item type, map x, map y, frame}; a type of 0 or less marks a free slot, so
	 * at most five effects run together.
	 */
	int[][] effects = new int[5][4]; // collect effects {type,x,y,frame}
	/**
	 * An effect floats for effectPeak frames (0-14), then flies for effectFrames frames (15-22),
	 * and updateEffects() frees it when the frame reaches 23.
	 */
	int effectFrames = 8; // fly-away animation frames
	int effectPeak = 15; // effect peak frame
	/**
	 * Indexed by item type 1-3 and given in screen coordinates; row 0 is never read because type 0
	 * marks a free slot.
	 */
	int[][] effectTargets = new int[][]{ // fly-to targets {x,y} per type
	    {0,0}, {72,208}, {22,205}, {116,206}};
	/**
	 * Fixed pool; spawnEntity() fills the first null slot and clearEntities() empties all of them
	 * for each new attempt.
	 */
	MovingEntity[] entities = new MovingEntity[64]; // active monsters and flying stones
	/**
	 * Indexed by level; evaluateBattle() requires pickups to reach this count before the goal area
	 * ends the level, and the status bar prints it.
	 */
	byte[] requiredPickups = {3, 5, 7, 7, 5, 4}; // type 3 pickups required per level
	boolean resultShown = false; // result panel showing
	int explanationPhase = -1; // explanation slide: -1=idle, 0=in, 1=wait, 2=out
	int explanationIndex = 0; // index of the current explanation
	/**
	 * Indexed by explanation number; resetLevel() clears all of them and resetGame() clears only
	 * entry 3, so that hint can show again on each attempt.
	 */
	boolean[] explained = {false, false, false, false}; // explanation already shown flags
	int levelTicks = 0; // level tick counter
	int timeBonus = 0; // time bonus points
	final int baseScore = 2000; // base victory score
	/**
	 * Indexed by level and compared with levelTicks/10; whatever is left times 50 becomes
	 * timeBonus.
	 */
	int[] levelTimes = new int[]{120, 300, 400, 500, 400, 800}; // time bonus base per level

	/**
	 * 创建游戏场景
	 */
	public GameScene(GameMIDlet midlet) {
		// Only stores the owner; images and the map are created later by the loading steps and by
		// init().
		this.midlet = midlet;
	}

	/**
	 * 退出到主菜单
	 */
	public void beginFrame() {
		// The exit runs here, at the start of a frame, not inside handleCommand(). That keeps
		// images from being released while render() may still be using them.
		if (exitRequested) {
			midlet.suspendSound();
			exitRequested = false;
			GameMIDlet.state = 1; // back to menu
			// Drops only the illustration, map, head, banner, pass and loading-ball images; the
			// draw methods and loadImages() load them again when the scene resumes.
			releaseImages(); // force release
			System.gc();
			try {
				Thread.sleep(100);
			} catch (Exception e2) {}
		}
	}

	/**
	 * 设置初始场景状态
	 */
	public void init() {
		// Called when the scene becomes current. It either starts a fresh campaign or resumes
		// after images were released by beginFrame().
		midlet.canvas.clearSoftKeys();
		// Resume or fresh start
		if (midlet.isMenuReady()) {
			// This only queues the intro behind the loading state; resetLevel() below still runs
			// before any loading step, so step 3 builds level 0.
			setState(stateIntro, true); // intro illustrations
			resetLevel();
			midlet.saveLevel((byte)0, 0); // start from level 0
			scoreSaved = false;
		} else {
			// Resume current state after image reload
			if (nextState == -1) {
				setState(stateIntro, true); // fallback: intro illustrations
			} else {
				// Re-enters the saved state directly, without the loading steps, so map and player
				// data stay as they were; loadImages() then restores the images that were
				// released.
				setState(state, false); // quick reload
			}
			loadImages();
		}
	}

	/**
	 * 外部状态切换入口
	 */
	private void setState(byte newState, boolean immediate) {
		// Immediate requests go through the loading screen. If loading is already in progress the
		// request is ignored and the earlier nextState stays.
		if (immediate) {
			if (state != stateLoading) {
				state = stateLoading; // enter loading first
				nextState = newState;
				loadStep = 0;
				// Soft keys stay hidden until loadState() sets the menu key again at the end of
				// loading.
				midlet.canvas.setSoftKeys(null, null, null, null); // hide softkeys during loading
			}
		} else {
			// The non-immediate path skips loading and resetGame(), so counters, entities and the
			// map carry over; result, dialog and explanation transitions depend on this.
			loadState(newState);
		}
	}

	/**
	 * 内部完成新状态的属性装载和配置
	 */
	private void loadState(byte newState) {
		// Switches state on the spot and prepares the shared Bootstrap text box for the new state.
		// Any exception is printed and swallowed, which can leave state changed but the text not
		// set up.
		try{
		if (newState == -1)
			return;
		nextState = newState;
		state = nextState;
		// Load menu.png for softkey display
		try { if (menuImage == null) menuImage = Image.createImage("/menu.png"); } catch (Exception e) {}
		if (state != stateLoading) {
			midlet.canvas.setSoftKeys(null, null, MenuCanvas.menuCommand, menuImage);

			if (state == stateIntro) {
				// Each illustration-type state uses the same 200x120 text area at (20,170) and
				// loads a localized string keyed by the current page or level number.
				Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
				Bootstrap.setWrappedText(LocaleText.lookup("FACE_ILLUS_STR_" + illusIndex));
			}
			if (state == stateLevelIntro) {
				Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
				Bootstrap.setWrappedText(LocaleText.lookup("LEVEL_ILLUS_STR_" + level));
			}
			if (state == stateDialog) {
				// The panel starts just below the screen; update() raises it 10 pixels per tick
				// until its top is 50 pixels above the bottom.
				panelY = GameMIDlet.screenHeight;
				introPhase = 0;
				faceIndex = 0;
				setupDialog();
			}
			if (state == stateExplanation) {
				panelY = GameMIDlet.screenHeight;
				faceIndex = 0;
				Bootstrap.setupWithColor(20, GameMIDlet.screenHeight - 50, GameMIDlet.screenWidth - 40, 50, 255, 0,
						22805);
				Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("EXPLANATION_STR_" + explanationIndex), false);
				explanationPhase = 0;
			}
			if (state == stateEnding) {
				Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
				Bootstrap.setWrappedText(LocaleText.lookup("PASS_ILLUS_STR_" + passCount));
			}
			if (state == stateLevelMap) {
				Bootstrap.setupWithColor(20, GameMIDlet.screenHeight - 44, 200, 40, 255, 0, 22805);
				Bootstrap.setWrappedText(LocaleText.lookup("MAP_INFO_" + level));
			}
		}
		// Play music is requested only while the level is undecided, so returning to statePlay
		// from an explanation restarts it but a finished level does not.
		if (state == statePlay && battleResult == 0) {
			midlet.sendSoundEvent(1, -1);
		}}catch(Exception e)
		{
			System.out.println("error startState " + e);
		}
	}

	/**
	 * 设置关卡开始或结束时的对话内容
	 */
	private void setupDialog() {
		// Dialog text goes in a 50-pixel box along the bottom, matching the height the panel
		// slides to. For battleResult -1 only the box is configured and no new text is set.
		Bootstrap.setupWithColor(20, GameMIDlet.screenHeight - 50, GameMIDlet.screenWidth - 40, 50, 255,
				0, 22805);
		if (battleResult == 0) { // level intro dialog
			Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("DIALOG_START_" + level), false);
		} else if (battleResult == 1) { // win dialog
			Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("DIALOG_END_" + level), false);
		}
	}

	/**
	 * 关卡索引推进及重开逻辑
	 * @param n 索引偏移量 (0=重开，1=进下一关卡)
	 */
	private void changeLevel(int n) {
		// A restart clears this level's score and restores full hearts; advancing (n = 1) keeps
		// both.
		if (n == 0) { // restart this level
			score = 0;
			hearts = maxHealth;
		}
		// The result is clamped to 0..levelCount-1, so with level 5 and n = 1 the sum 6 becomes 5.
		level += n;
		if (level >= levelCount)
			level = levelCount - 1;
		if (level < 0)
			level = 0;
		// Always goes through loading, so resetGame() and the map reload at steps 0 and 3 prepare
		// the new or repeated level before the map screen shows.
		setState(stateLevelMap, true);
	}

	private void idleStep() {
	}

	/**
	 * Frees images that are only needed by menus and illustrations; the gameplay sprite sheets
	 * stay loaded.
	 */
	private void releaseImages() {
		headListImage = null;
		mapImage = null;
		illustrationImage = null;
		resultBanner = null;
		passImage = null;
		stoneFaceImage = null;
	}

	/**
	 * 完全复位或初始化游戏相关数据
	 */
	private void resetLevel() {
		// Resets the whole campaign: the first level, zero score, full hearts, the first intro and
		// ending pages, the meteor start point, and every explanation flag.
		level = 0;
		score = 0;
		hearts = maxHealth;
		illusIndex = 0;
		passCount = 0;
		meteorX = 160;
		meteorY = 40;
		for (int i = 0; i < explained.length; i++)
			explained[i] = false;
	}

	/**
	 * 仅复位当前一对局相关的数据状态
	 */
	private void resetGame() {
		// Called from loading step 0. It sets loadStep back to 0, and processLoading() then
		// increments it to 1, so the later steps still run in order.
		loadStep = 0;
		battleResult = 0;
		resultShown = false;
		bonus = 0;
		paused = false;
		countdown = 10;
		timeBonus = 0;
		battleResult = 0;
		bannerX = -50;
		levelTicks = 0;
		scorePickups = 0;
		pickups = 0;
		turnCount = 0;
		explained[3] = false; // explanation 3 may show again
		// Effects and entities from the last attempt are cleared here; the map's props are
		// reloaded later at step 3.
		clearEffects();
		clearEntities();
	}

	/**
	 * 判定游戏关卡胜败判定
	 */
	private int evaluateBattle() {
		// Running out of hearts is checked first, so a player with no hearts left loses even while
		// standing on the goal.
		if (hearts <= 0)
			return -1;
		// The goal for each level is the rectangle TileMap.goalRects[level]; it only counts once
		// enough required pickups have been collected.
		if (player.isInTileRect(TileMap.goalRects[level][0], TileMap.goalRects[level][1], TileMap.goalRects[level][2], TileMap.goalRects[level][3])) {
			if (pickups >= requiredPickups[level]) {
				// levelTicks is replaced by its tenth before the bonus is computed. For example,
				// on level 1 with 2000 ticks: 2000/10 = 200, 300 - 200 = 100, so timeBonus is
				// 5000.
				levelTicks = levelTicks / 10;
				if ((levelTimes[level] - levelTicks) > 0)
					timeBonus = (levelTimes[level] - levelTicks) * 50;
				// The win score adds base 2000, 10 per score pickup, 200 per heart left and the
				// time bonus. A level over its time adds only the first three, because resetGame()
				// zeroed timeBonus.
				score += baseScore + scorePickups * 10 + hearts * 200 + timeBonus;
				return 1;
			}
			// In the target area without enough pickups (and not yet explained) → explain
			if ((player.animIndex == 0 || player.animIndex == 3
					|| player.animIndex == 6 || player.animIndex == 9) && !explained[3]) {
				// Standing in the goal without enough pickups opens hint 3, but only when
				// animIndex is 0, 3, 6 or 9 and the hint has not been shown this attempt. The
				// state then leaves play until the hint closes.
				showExplanation(3);
			}
		}
		return 0;
	}

	/**
	 * 检测碰撞
	 */
	boolean collides(int x, int y, byte[] box, int otherX, int otherY,
			byte[] otherBox, int margin) {
		// Boxes are {left, top, right, bottom} offsets from a position; a box whose left equals
		// its right is treated as empty and never collides.
		if (box[0] == box[2])
			return false;
		// The first position is shifted into the other's frame, then the boxes are checked for
		// overlap, widened by margin, with touching edges counting. Example: x = 8, otherX = 0,
		// box[0] = -4, box[2] = 4, otherBox[0] = -4, otherBox[2] = 4 gives 4 <= 4 and 12 >= -4, so
		// the boxes meet horizontally.
		if ((x -= otherX) + box[0] <= otherBox[2] + margin
				&& (y -= otherY) + box[1] <= otherBox[3] + margin
				&& x + box[2] >= otherBox[0] - margin
				&& y + box[3] >= otherBox[1] - margin) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 帧状态更新
	 */
	public void update(int dt, long frameStart) {
		// Auto-load during loading screen
		if (state == stateLoading)
			try {
				// Any exception thrown by a loading step is dropped here; the step's own handlers
				// already print most load failures.
				processLoading();
			} catch (Exception e) {}
		// The state blocks below are separate ifs, not a chain, so a state entered in one block is
		// handled by a later block in the same tick. For example, leaving the level map runs the
		// dialog slide at once, and closing a hint runs one play tick.
		if (state == stateIntro) {
			// On intro page 3 the meteor moves 9 pixels left and 6 down each tick until it passes
			// the bottom of the screen; drawFaceIllustration() clips it to the picture.
			if (illusIndex == 3 && meteorY < GameMIDlet.screenHeight) {
				meteorY += 6;
				meteorX -= 9;
			}
			if (GameMIDlet.keyStates[3] == 1
					|| GameMIDlet.keyStates[4] == 1) {
				if (illusIndex >= 3) {
					loadState(stateLevelMap);
					// Keys are cleared after switching to the level map so that the map block
					// later in this tick does not read the same key 4 press as "continue".
					GameMIDlet.clearKeys();
					// Clearing the cached illustration makes the next draw load the picture for
					// the new page or level.
					illustrationImage = null;
				} else {
					illusIndex++;
					illustrationImage = null;
					Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
					Bootstrap.setWrappedText(LocaleText.lookup("FACE_ILLUS_STR_" + illusIndex));
				}
			}
		}
		if (state == stateLevelIntro) {
			if (GameMIDlet.keyStates[3] == 1
					|| GameMIDlet.keyStates[4] == 1) {
				// Before every level except the last, progress is saved as the next level with the
				// current score, and the next level is loaded; after the last level the ending
				// pages follow.
				if (level + 1 <= levelCount - 1) {
					midlet.saveLevel((byte)(level + 1), score); // save progress after each level
					changeLevel(1);
				} else {
					setState(stateEnding, false);
					midlet.sendSoundEvent(1, -1);
				}
				GameMIDlet.clearKeys();
				illustrationImage = null;
			}
		}
		if (state == stateExplanation) {
			if (explanationPhase == 0) {
				// The hint panel slides like the dialog: 10 pixels per tick from the screen bottom
				// to 50 pixels above it, then snaps exactly so the draw methods' equality test for
				// showing text matches.
				if (panelY > GameMIDlet.screenHeight - 50)
					panelY -= 10;
				else {
					panelY = GameMIDlet.screenHeight - 50;
					explanationPhase = 1;
				}
			}
			if (explanationPhase == 1) {
				// A key press pages the text until the last page is reached; only then does a
				// press start the slide out.
				if (Bootstrap.isAtEnd()) {
					if (GameMIDlet.keyStates[4] == 1
							|| GameMIDlet.keyStates[3] == 1) {
						explanationPhase = 2;
						GameMIDlet.clearKeys();
					}
				} else if (GameMIDlet.keyStates[3] == 1
						|| GameMIDlet.keyStates[4] == 1) {
					Bootstrap.scrollPage(1);
				}
			}
			if (explanationPhase == 2) {
				if (panelY < GameMIDlet.screenHeight)
					panelY += 10;
				else {
					// The hint is marked as seen only after the panel has fully left, and play
					// resumes without reloading the level.
					explained[explanationIndex] = true;
					setState(statePlay, false);
					GameMIDlet.clearKeys();
				}
			}
		}
		// Only key 4 leaves the map; key 3 does nothing here, unlike the illustration screens.
		if (state == stateLevelMap) {
			if (GameMIDlet.keyStates[4] == 1) {
				loadState(stateDialog);
				GameMIDlet.clearKeys();
			}
		}
		if (state == stateDialog) {
			if (introPhase == 0) {
				if (panelY > GameMIDlet.screenHeight - 50)
					panelY -= 10;
				else {
					panelY = GameMIDlet.screenHeight - 50;
					introPhase = 1;
				}
			}
			if (introPhase == 1) {
				if (Bootstrap.isAtEnd()) {
					if (GameMIDlet.keyStates[4] == 1
							|| GameMIDlet.keyStates[3] == 1) {
						introPhase = 2;
						GameMIDlet.clearKeys();
					}
				} else if (GameMIDlet.keyStates[3] == 1
						|| GameMIDlet.keyStates[4] == 1) {
					Bootstrap.scrollPage(1);
				}
			}
			// After the panel leaves, an undecided level starts play, while a won level opens the
			// result with its score panel already up.
			if (introPhase == 2) {
				if (panelY < GameMIDlet.screenHeight)
					panelY += 10;
				else {
					// Start dialog → play the level; end dialog → show result
					if (battleResult == 0)
						setState(statePlay, false);
					else {
						setState(stateResult, false);
						resultStartTick = GameMIDlet.frameCount;
						midlet.sendSoundEvent(2, 1);
						resultShown = true;
					}
				}
			}
		}
		if (state == stateEnding) {
			if (GameMIDlet.keyStates[3] == 1
					|| GameMIDlet.keyStates[4] == 1) {
				// The ending has pages 0-2. Each press advances only once Bootstrap.scrollDone is
				// set, and a press on page 2 finishes the campaign.
				if (passCount >= 2) {
					if (Bootstrap.scrollDone) {
						// A qualifying score is added once, with an empty name, and screen 6 is
						// selected on the menu screen; otherwise only the menu's save flag is
						// cleared. Both paths then exit through beginFrame().
						if (!scoreSaved && midlet.menuScreen.qualifiesForScore(score)) {
							scoreSaved = true;
							midlet.menuScreen.addScore(score, "");
							midlet.menuScreen.setScreen(6);
							GameMIDlet.clearKeys();
							exitRequested = true;
						} else {
							midlet.menuScreen.hasSave = false; // game completed
							GameMIDlet.clearKeys();
							exitRequested = true; // ensure exit even without score
						}
						GameMIDlet.clearKeys();
						illustrationImage = null;
					}
				} else {
					if (Bootstrap.scrollDone) {
						passCount++;
						illustrationImage = null;
						Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
						Bootstrap.setWrappedText(LocaleText.lookup("PASS_ILLUS_STR_" + passCount));
					}
				}
			}
		}
		if (state == stateResult) {
			// When resultShown is true the score panel is up and one key 4 press closes it. After
			// that the banner slides in, and only after 30 ticks from that press does key 4
			// continue.
			if (!resultShown) {
				if (GameMIDlet.frameCount - resultStartTick < 30) {
					if ((bannerX += 25) > GameMIDlet.screenWidth >> 1)
						bannerX = GameMIDlet.screenWidth >> 1;
				}
				if (GameMIDlet.keyStates[4] == 1
						&& GameMIDlet.frameCount - resultStartTick > 30) {
					// Victory → advance level; Defeat → restart level
					if (battleResult == 1) {
						setState(stateLevelIntro, false);
						GameMIDlet.clearKeys();
					} else {
						changeLevel(0);
					}
				}
			} else {
				if (GameMIDlet.keyStates[4] == 1) {
					resultStartTick = GameMIDlet.frameCount;
					resultShown = false;
				}
			}
		}
		// Gameplay state
		if (state == statePlay) {
			if (battleResult == 0) {
				if (!paused) {
					// The order matters: the camera follows the previous position, then the
					// player, effects, spikes and entities move, and the outcome is judged on this
					// tick's positions.
					levelTicks++;
					moveCamera(false);
					if (player != null)
						player.update();
					updateEffects();
					animateTiles();
					updateEntities();
					battleResult = evaluateBattle();
					if (battleResult == 1) {
						// Wins after the first level play the end-of-level dialog before the
						// result; the first level shows the result at once.
						if (level > 0) {
							setState(stateDialog, false);
						} else {
							setState(stateResult, false);
							resultStartTick = GameMIDlet.frameCount;
							midlet.sendSoundEvent(2, 1);
							resultShown = true;
						}
					} else if (battleResult == -1) {
						// A defeat opens the result with resultShown false, so the banner appears
						// without the score panel.
						setState(stateResult, false);
						resultStartTick = GameMIDlet.frameCount;
						midlet.sendSoundEvent(3, 1);
					}
				}
			}
		}
	}

	/**
	 * 分步加载数据
	 */
	private void processLoading() {
		// Steps 1-2 and 5-49 do nothing but advance the counter, so loading lasts 51 update calls
		// and the bar moves smoothly.
		switch (loadStep) {
		case 0:
			try {
				idleStep();
				System.gc();
				Thread.sleep(1);
				System.gc();
			} catch (Exception e) {}
			System.gc();
			resetGame();
			break;
		case 3:
			try {
				if (tileMap == null) {
					// The TileMap and its buffer are created once and reused for later levels;
					// only the level data is reloaded.
					tileMap = new TileMap(this);
					tileMap.initBuffer();
				}
				if (tileMap.loadMap(level)) {
					tileMap.loadProps(level);
				} else {
					// A failed map load leaves tileMap null, which drawTileLayer() then skips.
					tileMap = null;
				}
			} catch (Exception e) {
				System.out.println("load image error!" + e);
			}
			// Initialize or reset player
			if (player == null) {
				// The player is built once at the level's start point and afterwards only reset to
				// its start, which keeps the same Walker across levels.
				player = new Walker(TileMap.startPoints[level][0], TileMap.startPoints[level][1], this);
			} else {
				player.resetToStart();
			}
			// The camera snaps to the player here so the first play frame does not pan in from the
			// old level's offset.
			moveCamera(true);
			break;
		case 4:
			loadImages();
			break;
		case 50:
			// The only step that leaves stateLoading; after it the state check in update() stops
			// further calls.
			loadState(nextState);
			break;
		}
		loadStep++;
	}

	/**
	 * 载资源类图片
	 */
	private void loadImages() {
		// Every image is loaded only if it is still null, so repeated calls are cheap. One try
		// covers them all, so a failure leaves every later image in the list null.
		try {
			if (itemSheet == null) itemSheet = Image.createImage("/item0.png");
			if (itemSheetBig == null) itemSheetBig = Image.createImage("/item4.png");
			if (itemEffectImage == null) itemEffectImage = Image.createImage("/item_effect.png");
			if (statBarImage == null) statBarImage = Image.createImage("/statbar.png");
			if (monsterSheet0 == null) monsterSheet0 = Image.createImage("/monster0.png");
			if (monsterSheet1 == null) monsterSheet1 = Image.createImage("/monster1.png");
			if (numberSheet == null) numberSheet = Image.createImage("/snumber.png");
			if (mapImage == null) mapImage = Image.createImage("/map.png");
			if (mapBackground == null) mapBackground = Image.createImage("/mapbg.png");
			if (headListImage == null) headListImage = Image.createImage("/headlist.png");
			if (meteorImage == null) meteorImage = Image.createImage("/meteor.png");
			if (resultBanner == null) resultBanner = Image.createImage("/winfailure.png");
			if (frameImage == null) frameImage = Image.createImage("/frame.png");
			if (rockImage == null) rockImage = Image.createImage("/rock.png");
			if (buttonImage == null) buttonImage = Image.createImage("/button.png");
			if (swirlImage == null) swirlImage = Image.createImage("/swirl.png");
			if (flystoneImage == null) flystoneImage = Image.createImage("/flystone.png");
			if (passImage == null) passImage = Image.createImage("/pass.png");
		} catch (Exception e) {
			System.out.println("load image ERROR " + e);
		}
	}

	/**
	 * 绘制角色插图页
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawFaceIllustration(Graphics g) {
		g.setColor(0); // cls black
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		try {
			// Loaded lazily; update() nulls this field when the page changes so that the next
			// frame loads the matching picture.
			if (illustrationImage == null)
				illustrationImage = Image.createImage("/faceillus" + illusIndex + ".png");
			int sy = 40;
			// The backdrop is the picture enlarged by 40 pixels in width and 30 in height,
			// starting 15 pixels above it, so it leaves 20 pixels on each side.
			int w = illustrationImage.getWidth() + 40;
			int h = illustrationImage.getHeight() + 30;
			g.setColor(0xF7DFD9);
			g.fillRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.setColor(0xD79314);
			g.drawRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.drawImage(illustrationImage, (GameMIDlet.screenWidth >> 1), sy, Graphics.HCENTER | Graphics.TOP);
			if (illusIndex == 3) {
				// The clip limits the meteor to the picture's own rectangle, so it disappears at
				// the picture edge rather than the screen edge.
				g.setClip(((GameMIDlet.screenWidth - illustrationImage.getWidth()) >> 1), sy, illustrationImage.getWidth(), illustrationImage.getHeight());
				g.drawImage(meteorImage, meteorX, meteorY, Graphics.LEFT | Graphics.TOP);
			}
			Bootstrap.drawScrollingLines(g, false, null, false, -1, false);
		} catch (Exception e) {
			System.out.println(" draw illustration error " + e);
		}
	}

	/**
	 * 渲染关卡简介展示框
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawLevelIllustration(Graphics g) {
		g.setColor(0); // cls black
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		try {
			if (illustrationImage == null)
				illustrationImage = Image.createImage("/levelillus" + level + ".png");
			int sy = 40;
			int w = illustrationImage.getWidth() + 40;
			int h = illustrationImage.getHeight() + 30;
			g.setColor(0xF7DFD9);
			g.fillRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.setColor(0xD79314);
			g.drawRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.drawImage(illustrationImage, (GameMIDlet.screenWidth >> 1), sy, Graphics.HCENTER | Graphics.TOP);
			Bootstrap.drawScrollingLines(g, false, null, false, -1, false);
		} catch (Exception e) {
			System.out.println(" draw illustration error " + e);
		}
	}

	/**
	 * 解析当前使用的人物类别以占位正确的头像
	 *
	 * @return 识别人物表里的索引，-1表示无角色
	 */
	private int readCharacterIndex() {
		// Maps the current text page's title to a head frame 0-6. Any other title gives -1,
		// meaning no icon. A null title keeps the previous speaker.
		String name = Bootstrap.getTitle();
		int face = -1;
		if (name != null) {
			if (name.equals("蓝石头"))
				face = 0;
			else if (name.equals("小鸟"))
				face = 1;
			else if (name.equals("小姑娘"))
				face = 2;
			else if (name.equals("兔子"))
				face = 3;
			else if (name.equals("猫"))
				face = 4;
			else if (name.equals("狗"))
				face = 5;
			else if (name.equals("hi666.com"))
				face = 6;
			else
				face = -1;
		} else {
			face = lastCharacter;
		}
		return face;
	}

	/**
	 * 渲染角色头像图标面板
	 *
	 * @param g     画笔 (Graphics)
	 * @param index 角色识别索引
	 * @param x     显示的X坐标
	 * @param y     显示的Y坐标（底部基准）
	 */
	private void drawHeadIcon(Graphics g, int index, int x, int y) {
		// Does nothing until headlist.png is loaded or when no speaker is known.
		if (headListImage == null)
			return;
		if (index < 0)
			return;
		if (index < headOffsets.length) {
			int w = headOffsets[index + 1] - headOffsets[index];
			int h = headListImage.getHeight();
			int py = y - h;
			// An icon on the left half treats x as its left edge; otherwise x is its right edge,
			// which keeps an icon placed at screenWidth fully on screen. In both cases y is its
			// bottom.
			if (x < GameMIDlet.screenWidth >> 1) {
				g.setClip(x, py, w, h);
				g.drawImage(headListImage, x - headOffsets[index], py,
						Graphics.LEFT | Graphics.TOP);
			} else {
				int px = x - w;
				g.setClip(px, py, w, h);
				g.drawImage(headListImage, px - headOffsets[index], py,
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * 呼出选项说明卷轴渲染
	 *
	 * @param index 解释的元素ID
	 */
	public void showExplanation(int index) {
		// Records which hint to show and switches state without the loading steps; loadState()
		// loads the text and sets the hint flow to its slide-in phase.
		explanationIndex = index;
		setState(stateExplanation, false);
	}

	/**
	 * 完整渲染过关卡的剧情提示说明框
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawExplanation(Graphics g) {
		// Text is drawn only once the panel has reached its resting height, so nothing is drawn
		// while it slides.
		MenuCanvas.drawMenuPanel(g, 0, panelY, GameMIDlet.screenWidth, 50);
		if (panelY == GameMIDlet.screenHeight - 50)
			Bootstrap.drawTextWithShadow(g, false, false, false, -1);
	}

	/**
	 * 渲染底部对话面板及人物头像
	 *
	 * @param g 画笔 (Graphics)
	 * @param x 未使用
	 */
	private void drawDialogPanel(Graphics g, int x) {
		if (introPhase >= 0 && introPhase <= 2) {
			// Reloads the dialog text if the shared text box has no lines, for example after a
			// resume through quick reload.
			if (Bootstrap.pageLines == null) {
				setupDialog();
			}
			faceIndex = Bootstrap.pageIndex;
		}
		int curCharacter = readCharacterIndex();
		// The side is chosen only when the speaker changes: speaker 0 sits at the left edge and
		// all others at the right edge.
		if (lastCharacter != curCharacter) {
			lastCharacter = curCharacter;
			if (curCharacter == 0) { // speaker on left
				headX = 0;
			} else { // speaker on right
				headX = GameMIDlet.screenWidth;
			}
		}
		MenuCanvas.drawMenuPanel(g, 0, panelY, GameMIDlet.screenWidth, 50);
		if (panelY == GameMIDlet.screenHeight - 50) {
			drawHeadIcon(g, curCharacter, headX,
					GameMIDlet.screenHeight - 48);
		}
		if (panelY == GameMIDlet.screenHeight - 50)
			Bootstrap.drawTextWithShadow(g, false, false, false, -1);
	}

	/**
	 * 通关剧情场面图片渲染
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawPassIllustration(Graphics g) {
		g.setColor(0); // cls black
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		try {
			if (illustrationImage == null)
				illustrationImage = Image.createImage("/faceillus" + (2 - passCount) + ".png");
			int sy = 40;
			int w = illustrationImage.getWidth() + 40;
			int h = illustrationImage.getHeight() + 30;
			g.setColor(0xF7DFD9);
			g.fillRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.setColor(0xD79314);
			g.drawRect(((GameMIDlet.screenWidth - w) >> 1), sy - 15, w, h);
			g.drawImage(illustrationImage, (GameMIDlet.screenWidth >> 1), sy, Graphics.HCENTER | Graphics.TOP);
			// Only the final page passes passImage to the text routine.
			if (passCount < 2)
				Bootstrap.drawScrollingLines(g, false, null, false, -1, false);
			else
				Bootstrap.drawScrollingLines(g, true, passImage, false, -1, false);
		} catch (Exception e) {
			System.out.println(" draw illustration error " + e);
		}
	}

	/**
	 * 渲染关卡地图概览及人物选关光标
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawMap(Graphics g) {
		g.setColor(0); // cls black
		g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		int sx = 0;
		int sy = 0;
		// Tiles mapbg.png one column at a time, top to bottom, then moves right. With a 240x320
		// screen and a 64x64 tile it draws 4 columns of 5 tiles each.
		while (true) {
			g.drawImage(mapBackground, sx, sy, Graphics.LEFT | Graphics.TOP);
			sy += mapBackground.getHeight();
			if (sy >= GameMIDlet.screenHeight) {
				sy = 0;
				sx += mapBackground.getWidth();
				if (sx >= GameMIDlet.screenWidth) {
					break;
				}
			}
		}
		g.drawImage(mapImage, (GameMIDlet.screenWidth >> 1), 30,
				Graphics.HCENTER | Graphics.TOP);
		// Draw level indicator (portrait bobbing)
		int px = levelPositions[level][0] + ((GameMIDlet.screenWidth - mapImage.getWidth()) >> 1);
		// Draw player portrait/avatar bobbing above level marker
		int yOffset = bobOffsets[GameMIDlet.frameCount % bobOffsets.length];
		int py = levelPositions[level][1] + 30 - yOffset;
		if (player != null)
			player.drawSprite(g, px, py, 16);
		MenuCanvas.drawMenuPanel(g, 0, GameMIDlet.screenHeight - 48,
				GameMIDlet.screenWidth, 48);
		Bootstrap.drawScrollingLines(g, false, null, false, -1, true);
	}

	/**
	 * 绘制多位精灵数字
	 *
	 * @param g      画笔 (Graphics)
	 * @param x      起始X
	 * @param y      起始Y
	 * @param number 实际数值
	 * @param src    精灵表句柄
	 * @param frames 精灵表帧数
	 * @param minDigits 最少位数（不足补零）
	 * @param align  对齐方式 (0=居中, 1=右对齐)
	 */
	private void drawNumber(Graphics g, int x, int y, int number, Image src,
			int frames, int minDigits, int align) {
		// Pads with leading zeros up to minDigits; for 42 with minDigits 4 it draws "0042" four
		// digits wide.
		int textWidth = 0;
		String s = Integer.toString(number);
		textWidth = s.length();
		if (minDigits > 0 && textWidth < minDigits) {
			for (int i = 0; i < minDigits - textWidth; i++) {
				s = "0" + s;
			}
			textWidth = minDigits;
		}
		int w = src.getWidth() / frames; // digit width
		int h = src.getHeight(); // digit height
		// Align 0 centers the digits on x, align 1 ends them at x, and any other value starts them
		// at x.
		if (align == 0) {
			x -= textWidth * w / 2;
		} else if (align == 1) {
			x -= textWidth * w;
		}
		for (int i = 0; i < textWidth; i++) {
			// Each digit picks frame char - '0' from a strip of equal-width frames by shifting the
			// sheet left under a one-digit clip.
			int index = s.charAt(i) - '0';
			g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			g.clipRect(x + i * w, y, w, h);
			g.drawImage(src, x + i * w - index * w, y,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * 播放展现获得胜利之后的输赢勋章横幅
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawWinBanner(Graphics g) {
		// The banner is hidden while the score panel is open and while the level is still
		// undecided.
		if (resultShown || battleResult == 0)
			return;
		int w = resultBanner.getWidth();
		// winfailure.png holds three frames stacked vertically: frame 0 is used for a win, frame 1
		// for a loss, and drawResultPanel() uses frame 2.
		int h = resultBanner.getHeight() / 3;
		int px = bannerX - (w >> 1);
		int py = 80;
		int index = 0;
		if (battleResult == -1) { // defeat
			index = 1;
		}

		// The nine-patch frame extends 10 pixels beyond the banner on every side.
		MenuCanvas.drawNinePatch(g, frameImage, px - 10, py - 10, w + 20, h + 20);
		g.setClip(px, py, w, h);
		g.drawImage(resultBanner, px, py - index * h, Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * 渲染结算窗口成绩
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawResultPanel(Graphics g) {
		int stepTicks = GameMIDlet.frameCount - resultStartTick;
		int endWidth = Bootstrap.textFont.stringWidth(LocaleText.lookup("RESULT_STR_0")) + 60 + 20;
		int endHeight = 16 + (resultBanner.getHeight() / 3) + 10 + (5 * (Bootstrap.textFont.getHeight() + 2)) + 10;
		// The panel grows from the center by 14 pixels of half-width and 18 of height per tick
		// until it reaches its final size.
		int startWidth = (stepTicks * 14);
		int startHeight = (stepTicks * 18);
		if (startWidth > endWidth / 2)
			startWidth = (endWidth / 2);
		if (startHeight > endHeight)
			startHeight = endHeight;

		int x = 24;
		MenuCanvas.drawNinePatch(g, frameImage, (GameMIDlet.screenWidth / 2) - startWidth, x, 2 * startWidth,
				startHeight);
		// Contents appear only once both sizes have reached their limits; until then only the
		// growing frame is drawn.
		if (startWidth == endWidth / 2 && startHeight == endHeight) {
			x += 16;

			int xx = ((GameMIDlet.screenWidth - resultBanner.getWidth()) >> 1);
			if (resultBanner != null) {
				int w = resultBanner.getWidth();
				int h = resultBanner.getHeight() / 3;
				g.setClip(xx, x, w, h);
				g.drawImage(resultBanner, xx, x - 2 * h, Graphics.LEFT
						| Graphics.TOP);
			}

			g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			g.setColor(22805);
			x += (resultBanner.getHeight() / 3 + 10);
			// Column widths come from the RESULT_STR_0 label plus 60 pixels. With a 100-pixel
			// label on a 240-pixel screen, labels start at x = 40 and numbers are placed against x
			// = 200.
			int headNumberX = (GameMIDlet.screenWidth - (Bootstrap.textFont.stringWidth(LocaleText.lookup("RESULT_STR_0")) + 60)) >> 1;
			g.setFont(Bootstrap.textFont);
			// Offsets the digit strip so it is centered vertically on the text line.
			int offsetY = (Bootstrap.textFont.getHeight() - numberSheet.getHeight()) >> 1;
			for (int i = 0; i < 5; i++) {
				int px = (GameMIDlet.screenWidth - (Bootstrap.textFont.stringWidth(LocaleText.lookup("RESULT_STR_0")) + 60)) >> 1;
				g.setClip(0, 0, GameMIDlet.screenWidth,
						GameMIDlet.screenHeight);
				g.drawString(LocaleText.lookup("RESULT_STR_" + i), px, x,
						Graphics.LEFT | Graphics.TOP);
				px = (GameMIDlet.screenWidth + (Bootstrap.textFont.stringWidth(LocaleText.lookup("RESULT_STR_0")) + 60)) >> 1;
				if (i == 0)
					MenuCanvas.drawNumber(g, px, x + offsetY, baseScore, numberSheet,
							12, 4, (numberSheet.getWidth() / 12), 1);
				if (i == 1)
					MenuCanvas.drawNumber(g, px, x + offsetY, timeBonus, numberSheet,
							12, 5, (numberSheet.getWidth() / 12), 1);
				if (i == 2)
					MenuCanvas.drawNumber(g, px, x + offsetY, scorePickups * 10, numberSheet,
							12, 5, (numberSheet.getWidth() / 12), 1);
				if (i == 3)
					MenuCanvas.drawNumber(g, px, x + offsetY, hearts * 200,
							numberSheet, 12, 5, (numberSheet.getWidth() / 12),
							1);
				if (i == 4)
					MenuCanvas.drawNumber(g, px, x + offsetY, score, numberSheet, 12, 7,
							(numberSheet.getWidth() / 12), 1);
				x += Bootstrap.textFont.getHeight() + 2;
			}
		} else
			return;
	}

	/**
	 * 样式总入口渲染指导，画所有模块所需的必要素材
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawScene(Graphics g){
		// The draw order sets what covers what: map, props, entities, player, overlay tiles around
		// the player, barricades in front, status bar, pickup effects, then the score panel on
		// top.
		drawTileLayer(g); // draw map with scrolling
		drawTiles(g); // draw tile items
		drawEntities(g); // draw monsters and flying stones
		drawPlayerLayer(g); // draw player
		drawPlayer(g, player.posX, player.posY);
		drawFrontTiles(g);
		drawStatusBar(g);
		drawEffects(g);
		if (resultShown)
			drawResultPanel(g);
	}

	// ---- Draw gameplay elements ----

	/**
	 * 显示底部状态栏信息
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawStatusBar(Graphics g){
		if (statBarImage != null) {
			g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			g.drawImage(statBarImage, 0, GameMIDlet.screenHeight,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		// Status bar layout uses fixed pixel positions: sheet frame 11, hearts, score pickups,
		// required pickups, sheet frame 10, and the level's required count.
		int px = 58;
		int py = 302;
		int w = numberSheet.getWidth() / 12;
		int h = numberSheet.getHeight();
		g.setClip(px, py, w, h);
		g.drawImage(numberSheet, px - 11 * w, py, Graphics.LEFT | Graphics.TOP);
		px += w;
		MenuCanvas.drawNumber(g, px, py, hearts, numberSheet, 12, 1, w, -1);
		px += w;
		px += 55;
		MenuCanvas.drawNumber(g, px, py, scorePickups, numberSheet, 12, 1, w, -1);
		px += 43;
		MenuCanvas.drawNumber(g, px, py, pickups, numberSheet, 12, 1, w, -1);
		px += w;
		g.setClip(px, py, w, h);
		g.drawImage(numberSheet, px - 10 * w, py, Graphics.LEFT | Graphics.TOP);
		px += w;
		MenuCanvas.drawNumber(g, px, py, requiredPickups[level], numberSheet, 12, 1, w, -1);
	}

	/**
	 * 载入地图库中需要渲染的瓦片
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawTileLayer(Graphics g){
		try {
			if (tileMap != null)
				tileMap.draw(g, mapOffsetX, mapOffsetY);
		} catch (Exception e) {
			System.out.println("draw map ERROR " + e);
		}
	}

	/**
	 * 在玩家周围重绘遮挡图块
	 *
	 * @param g 画笔 (Graphics)
	 * @param x 玩家X坐标
	 * @param y 玩家Y坐标
	 */
	private void drawPlayer(Graphics g, int x, int y) {
		// Repaints overlay tiles over the player so scenery in the overlay layer hides the player
		// sprite.
		if (!player.drawable)
			return;
		// Covers the 3x3 tiles centered on the player's tile; with 16-pixel tiles, a player at
		// (50,70) is in tile (3,4), so columns 2-4 and rows 3-5 are checked.
		int x0 = x / TileMap.tileWidth - 1;
		int y0 = y / TileMap.tileHeight - 1;
		// Redraw overlay tiles around the player
		for (int dx = 0; dx < 3; dx++) {
			for (int dy = 0; dy < 3; dy++) {
				int idx = tileMap.cellIndex(x0 + dx, y0 + dy);
				int role = TileMap.bit1(TileMap.getTileAttribute(1, x0 + dx, y0 + dy));
				// Cells whose layer-1 attribute has bit1 set are left uncovered, and a negative
				// cell index means the cell is outside the map.
				if (role != 1) {
					int destX = (x0 + dx) * TileMap.tileWidth - mapOffsetX;
					int destY = (y0 + dy) * TileMap.tileHeight - mapOffsetY;
					if (idx >= 0) {
						if (TileMap.overlayLayer[idx] > 0) {
							// Overlay entries store a tile number plus one, so 0 marks an empty
							// cell.
							int viewIdx = TileMap.overlayLayer[idx] - 1;
							g.setClip(destX, destY, TileMap.tileWidth, TileMap.tileHeight);
							g.drawImage(TileMap.tiles[viewIdx], destX, destY,
									Graphics.LEFT | Graphics.TOP);
						}
					}
				}
			}
		}
	}

	/**
	 * 角色层的渲染点调用
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawPlayerLayer(Graphics g){
		if (player != null)
			player.render(g, mapOffsetX, mapOffsetY);
	}

	/**
	 * 绘制具体围内的小物件或宝物模型
	 *
	 * @param g        画笔 (Graphics)
	 * @param itemType 宝物格模型序列
	 * @param sx       XY位置
	 * @param sy       XY位置
	 * @param subFrame 帧数动画
	 */
	private void drawItem(Graphics g, int itemType, int sx, int sy, int subFrame) {
		// ========================================
		// Draw item: pickups
		// ========================================
		if (itemType < 4) {
			if (itemSheet == null) return;
			// Types 1-3 each own three consecutive frames of the 9-frame sheet, at frame
			// (type-1)*3 + subFrame; type 3 with subFrame 2 uses frame 8.
			int w = itemSheet.getWidth() / 9;
			int h = itemSheet.getHeight();
			int px = sx - (w >> 1);
			int py = sy - (h >> 1);
			g.setClip(px, py, w, h);
			g.drawImage(itemSheet, px - ((itemType - 1) * 3 + subFrame) * w, py, Graphics.LEFT | Graphics.TOP);
		}
		// ========================================
		// Draw item: spikes
		// ========================================
		else if (itemType == 4) {
			if (itemSheetBig != null) {
				int w = itemSheetBig.getWidth() / 3;
				int h = itemSheetBig.getHeight();
				int px = sx - (w >> 1);
				int py = sy - (h >> 1);
				g.setClip(px, py, w, h);
				g.drawImage(itemSheetBig, px - subFrame * w, py, Graphics.LEFT | Graphics.TOP);
			}
		}
		// ========================================
		// Draw item: barricade
		// ========================================
		else if (itemType >= 5 && itemType <= 10) {
			if (rockImage == null) return;
			int w = rockImage.getWidth();
			int h = rockImage.getHeight();
			int px = sx - (w >> 1);
			// Barricades are anchored at their bottom center, unlike the other props, so
			// drawTiles() passes the cell's bottom edge.
			int py = sy - h;
			g.setClip(px, py, w, h);
			g.drawImage(rockImage, px - subFrame * w, py, Graphics.LEFT | Graphics.TOP);
		}
		// ========================================
		// Draw item: switch
		// ========================================
		else if (itemType >= 11 && itemType <= 16) {
			if (buttonImage == null) return;
			int w = buttonImage.getWidth() >> 1;
			int h = buttonImage.getHeight();
			int px = sx - (w >> 1);
			int py = sy - (h >> 1);
			// Buttons are drawn 3 pixels lower than the cell center, and swirls 7 pixels lower.
			py += 3;
			g.setClip(px, py, w, h);
			g.drawImage(buttonImage, px - subFrame * w, py, Graphics.LEFT | Graphics.TOP);
		}
		// ========================================
		// Draw item: telewell
		// ========================================
		else if (itemType == 17) {
			if (swirlImage == null) return;
			int w = swirlImage.getWidth() >> 1;
			int h = swirlImage.getHeight();
			int px = sx - (w >> 1);
			int py = sy - (h >> 1);
			py += 7;
			g.setClip(px, py, w, h);
			g.drawImage(swirlImage, px - subFrame * w, py, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * 绘制可见范围内的道具与机关
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawTiles(Graphics g) {
		int mx = 0, my = 0;
		int mapStartX = mapOffsetX / TileMap.tileWidth;
		int mapStartY = mapOffsetY / TileMap.tileHeight;
		// Loops over the visible tiles plus one extra column and two extra rows, so partly
		// scrolled-in cells are still drawn.
		for (int i = mapStartX; i <= mapStartX + GameMIDlet.screenWidth / TileMap.tileWidth; i++) {
			for (int j = mapStartY; j <= mapStartY + GameMIDlet.screenHeight / TileMap.tileHeight + 1; j++) {
				// Draw items and traps
				byte prop = TileMap.getCellValue(2, i, j);// Item
				if (prop > 0 && prop < 4) {
					byte role = TileMap.getTileAttribute(1, i, j);
					// A pickup is not drawn when its cell attribute has high nibble 7 and bit1
					// clear.
					if (TileMap.highNibble(role) == 7 && TileMap.bit1(role) == 0) {
						continue;
					}
					mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
					my = j * TileMap.tileHeight + TileMap.tileHeight / 2;
					// Pickup frames advance every third frame and cycle through three frames.
					int subFrame = GameMIDlet.frameCount / 3 % 3;
					drawItem(g, prop, mx - mapOffsetX, my - mapOffsetY, subFrame);
				} else if (prop == 4) // Spikes
				{
					mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
					my = j * TileMap.tileHeight + TileMap.tileHeight / 2;
					// Spike frames come from the per-cell state that animateTiles() updates each
					// play tick.
					int subFrame = TileMap.cellProps[j * TileMap.width + i][1];
					drawItem(g, prop, mx - mapOffsetX, my - mapOffsetY, subFrame);
				} else if (prop >= 5 && prop <= 10) // Barricade
				{
					mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
					my = j * TileMap.tileHeight + TileMap.tileHeight;
					// Barricades in front of the player are drawn again after the player
					drawItem(g, prop, mx - mapOffsetX, my - mapOffsetY, 0);
				} else if (prop >= 11 && prop <= 16) // Button
				{
					mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
					my = j * TileMap.tileHeight + TileMap.tileHeight / 2;
					int offsetX = mx - mapOffsetX;
					int offsetY = my - mapOffsetY;
					int subFrame = 0;
					// The pressed frame is shown when the button's cell is the one directly above
					// the tile holding the player's position.
					if (i == player.posX / TileMap.tileWidth && j == player.posY / TileMap.tileHeight - 1) {
						subFrame = 1;
					}
					drawItem(g, prop, offsetX, offsetY, subFrame);
				} else if (prop == 17) {
					mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
					my = j * TileMap.tileHeight + TileMap.tileHeight / 2 - 4;
					int subFrame = GameMIDlet.frameCount / 3 % 2;
					drawItem(g, prop, mx - mapOffsetX, my - mapOffsetY, subFrame);
				}
			}
		}
	}

	/**
	 * 绘制挡在玩家前面的障碍物
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawFrontTiles(Graphics g){
		int mx = 0, my = 0;
		int mapStartX = mapOffsetX / TileMap.tileWidth;
		int mapStartY = mapOffsetY / TileMap.tileHeight;
		for (int i = mapStartX; i <= mapStartX + GameMIDlet.screenWidth / TileMap.tileWidth; i++) {
			for (int j = mapStartY; j <= mapStartY + GameMIDlet.screenHeight / TileMap.tileHeight + 1; j++) {
				// Front barricade is drawn after player
				byte prop = TileMap.getCellValue(2, i, j);// Item
				if (prop >= 5 && prop <= 10) // Barricade
				{
					// Only barricades in the player's column are redrawn, and only when the
					// barricade's bottom edge is at least 16 pixels below the player's y. With
					// 16-pixel tiles, a barricade in row 5 (bottom 96) is redrawn over a player at
					// y = 80.
					if (i != player.posX / TileMap.tileWidth) {
						continue;
					}
					if ((j + 1) * TileMap.tileHeight - player.posY >= 16) {
						mx = i * TileMap.tileWidth + TileMap.tileWidth / 2;
						my = j * TileMap.tileHeight + TileMap.tileHeight;
						drawItem(g, prop, mx - mapOffsetX, my - mapOffsetY, 0);
					}
				}
			}
		}
	}

	/**
	 * 在空位添加拾取特效
	 *
	 * @param type Item class.
	 * @param x    X location of the item.
	 * @param y    Y location of the item
	 */
	public void addEffect(int type, int x, int y) {
		// Uses the first free slot; when all five are busy the effect is dropped.
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] > 0) {
				continue;
			}
			effects[i][0] = type;
			effects[i][1] = x;
			effects[i][2] = y;
			effects[i][3] = 0;
			break;
		}
	}

	/**
	 * 绘制拾取特效
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawEffects(Graphics g)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i][0] <= 0)
			{
				continue;
			}
			if (effects[i][3] < effectPeak)
			{
				// While floating, the item itself is drawn; from frame 5 a sparkle from
				// item_effect.png (5 columns, 2 rows) is added, with row 1 for type 1 and row 0
				// otherwise.
				drawItem(g, effects[i][0], effects[i][1] - mapOffsetX, effects[i][2] - mapOffsetY, 0);
				if (effects[i][3] > 4 && itemEffectImage != null)
				{
					int w = itemEffectImage.getWidth() / 5;
					int h = itemEffectImage.getHeight() / 2;
					int offsetX = effects[i][1] - mapOffsetX;
					int offsetY = effects[i][2] - mapOffsetY;
					int x = offsetX - (w >> 1);
					int y = offsetY - h;
					y += 8;
					g.setClip(x, y, w, h);

					int index = 0;
					if (effects[i][0] == 1)
					{
						index = 1;
					}
					g.drawImage(itemEffectImage,
							x - ((effects[i][3] - 4) % 5) * w, y - index * h,
							Graphics.LEFT | Graphics.TOP);
				}
			} else
			{
				int w = 0;
				int h = 0;
				int offsetX = effects[i][1] - mapOffsetX;
				int offsetY = effects[i][2] - mapOffsetY;
				// After the peak the item moves straight from its screen position to the fixed
				// target over 8 frames. At frame 19, x = 100 toward 72 gives 100 + 4*(72-100)/8 =
				// 86.
				int x = (offsetX)
						+ ((effects[i][3] - effectPeak) * (effectTargets[effects[i][0]][0] - offsetX))
						/ effectFrames;
				int y = (offsetY)
						+ ((effects[i][3] - effectPeak) * (effectTargets[effects[i][0]][1] - offsetY))
						/ effectFrames;
				drawItem(g, effects[i][0], x, y, 0);
			}
		}
	}

	/**
	 * 更新拾取特效
	 */
	private void updateEffects()
	{
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] <= 0)
				continue;
			if (effects[i][3] < effectPeak)// float
			{
				// Float speed falls from 4 pixels per tick at frame 0 to 1 pixel from frame 3
				// onward, and stops at the peak.
				int d = 4 - effects[i][3];
				if (d < 1)
					d = 1;
				effects[i][2] -= d; // float speed
			}
			effects[i][3]++;
			if (effects[i][3] >= effectPeak + effectFrames)// clear effect
			{
				effects[i][0] = 0;
			}
		}
	}

	private void clearEffects()
	{
		for (int i = 0; i < effects.length; i++) {
			effects[i][0] = 0;
		}
	}

	/**
	 * 拾取物品计数
	 *
	 * @param type 检测点的种类
	 */
	public void addBonus(byte type) {
		// Only types 1-3 are counted: score pickups, extra hearts and the pickups that unlock the
		// goal.
		if (type < 1 || type > 3)
			return;
		if (type == 1) // score pickup
		{
			scorePickups++;
		} else if (type == 2) // extra heart
		{
			hearts++;
		} else if (type == 3) // required pickup
		{
			pickups++;
		}
	}

	/**
	 * 更新类型4图块的动画帧
	 */
	private void animateTiles() {
		for (int i = 0; i < TileMap.cellProps.length; i++) {
			// Each spike cell runs a 50-tick cycle: counter 0 or 20 shows frame 1, 1-19 shows
			// frame 2, and 21-49 shows frame 0. The counter is raised before the test, so the
			// first tick after a wrap uses frame 1.
			if (TileMap.cellProps[i][0] == 4) // spikes animation
			{
				TileMap.cellProps[i][2]++;
				if (TileMap.cellProps[i][2] >= 50) {
					TileMap.cellProps[i][2] = 0;
				}
				if (TileMap.cellProps[i][2] == 0 || TileMap.cellProps[i][2] == 20) {
					TileMap.cellProps[i][1] = 1;
				} else if (TileMap.cellProps[i][2] < 20) {
					TileMap.cellProps[i][1] = 2;
				} else {
					TileMap.cellProps[i][1] = 0;
				}
			}
		}
	}

	/**
	 * 在空位添加新的可移动实体
	 *
	 * @param monsterType Monster class.
	 * @param x           X tile of the monster.
	 * @param y           Y tile of the monster.
	 * @param direction   方向
	 */
	public void spawnEntity(byte monsterType, int x, int y, byte direction) {
		// Tile coordinates are turned into the pixel center of the tile (tile 3 with 16-pixel
		// tiles gives 56). When all 64 slots are taken the entity is not created.
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] == null) {
				entities[i] = new MovingEntity();
				entities[i].setMotion(monsterType, (x * TileMap.tileWidth) + (TileMap.tileWidth / 2), (y * TileMap.tileHeight) + (TileMap.tileHeight / 2), direction);
				break;
			}
		}
	}

	/**
	 * 销毁池内所有怪物或移动干扰物清理有效引用
	 */
	private void clearEntities() {
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null) {
				entities[i] = null;
			}
		}
	}

	/**
	 * 遍历容器并结算怪物及投掷位置信息
	 */
	private void updateEntities() {
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null) {
				entities[i].update();
			}
		}
	}

	/**
	 * 检测传入坐标包围盒的物品碰撞状态
	 *
	 * @param x         Collision detection box left x coordinate
	 * @param y         Collision detection box up y coordinate
	 * @param rectangle Collision detection box
	 * @return True if hit
	 */
	public boolean hitsMonster(int x, int y, byte[] rectangle) {
		for (int i = 0; i < entities.length; i++) {
			// Entities in modes below 3 count as monsters here, while mode 3 is handled only by
			// findFlyingStone().
			if (entities[i] != null && entities[i].mode < 3 && collides(entities[i].x, entities[i].y, entities[i].hitBox, x,
					y, rectangle, 0)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 筛选特殊的可触发行为移动体行为
	 *
	 * @param x         检测起点 X 坐标
	 * @param y         检测起点 Y 坐标
	 * @param rectangle 检测的矩形虚拟边框
	 * @return 返回相交的飞石实例索引
	 */
	public int findFlyingStone(int x, int y, byte[] rectangle) {
		// Returns the pool index of the first flying stone overlapping the box, or -1, so the
		// caller can act on that entity.
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null && entities[i].mode == 3 && collides(entities[i].x, entities[i].y, entities[i].hitBox,
					x, y, rectangle, 0)) {
				return i;
			}
		}

		return -1;
	}

	private boolean onScreen(int x, int y, int w, int h)
	{
		// Edges touching the screen border count as visible.
		if ((x+w)>=0 && x<=GameMIDlet.screenWidth && (y+h)>=0 && y<=GameMIDlet.screenHeight)
			return true;
		else
			return false;
	}

	/**
	 * 根据声明的精灵动画状态区分打印怪物本体
	 *
	 * @param g 画笔 (Graphics)
	 */
	private void drawEntities(Graphics g)
	{
		for (int i=0;i<entities.length;i++)
		{
			if (entities[i] == null)
			{
				continue;
			}
			switch(entities[i].mode)
			{
			// Monster modes 0 and 1 use 12-frame sheets and flying stones a 2-frame sheet drawn 4
			// pixels lower; other modes are not drawn. The variables declared in case 0 are reused
			// by the later cases.
			case 0: int w = monsterSheet0.getWidth()/12;
			int h = monsterSheet0.getHeight();
			int x = entities[i].x-(w/2)-mapOffsetX;
			int y = entities[i].y-(h/2)-mapOffsetY;
			if (onScreen(x,y,w,h)) {
				g.setClip(x,y,w,h);
				g.drawImage(monsterSheet0,x-(entities[i].phase*w),y,Graphics.LEFT
						|Graphics.TOP);
			}
			break;
			case 1: w = monsterSheet1.getWidth()/12;
			h = monsterSheet1.getHeight();
			x = entities[i].x-(w/2)-mapOffsetX;
			y = entities[i].y-(h/2)-mapOffsetY;
			if (onScreen(x,y,w,h)) {
				g.setClip(x,y,w,h);
				g.drawImage(monsterSheet1,x-(entities[i].phase*w),y,Graphics.LEFT
						|Graphics.TOP);
}
break;
			case 3: w = flystoneImage.getWidth()>>1;
			h = flystoneImage.getHeight();
			x = entities[i].x-(w/2)-mapOffsetX;
			y = entities[i].y-(h/2)-mapOffsetY+4;
			if (onScreen(x,y,w,h)) {
				g.setClip(x,y,w,h);
				g.drawImage(flystoneImage,x-(entities[i].phase*w),y,Graphics.LEFT
						|Graphics.TOP);
			}
			break;
			}
		}
	}

	// ---- Draw scene based on state ----
	public void render(Graphics g, boolean debug) {
		// Gameplay-based states redraw the full scene first and then add their panel or banner on
		// top.
		switch (state) {
			case stateLoading:
				drawLoadingBar(g);
				break;
			case stateIntro:
				drawFaceIllustration(g);
				break;
			case statePlay:
				drawScene(g);
				break;
			case stateEnding:
				drawPassIllustration(g);
				break;
			case stateDialog:
				drawScene(g);
				drawDialogPanel(g, 0);
				break;
			case stateLevelMap:
				drawMap(g);
				break;
			case stateExplanation:
				drawScene(g);
				drawExplanation(g);
				break;
			case stateResult:
				// Result banner (drawn over scene)
				drawScene(g);
				drawWinBanner(g);
				break;
			case stateLevelIntro:
				drawLevelIllustration(g);
				break;
		}
		// The demo label is drawn last so it stays above every state's content.
		if (demoMode) {
			g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			g.setColor(0xFF0000);
			g.setFont(MenuCanvas.largeFont);
			g.drawString("DEMO", GameMIDlet.screenWidth, 0,
					Graphics.RIGHT | Graphics.TOP);
		}
	}

	public void handleCommand(Command cmd) {
		// Every exit-like command only sets the flag; the exit happens in the next beginFrame().
		switch (cmd.getCommandType()) {
		case Command.EXIT:
		case Command.CANCEL:
		case Command.BACK:
		case Command.STOP:
			exitRequested = true;
			break;
		}
	}

	/**
	 * 加载提示弹球
	 * @param g 画笔 (Graphics)
	 */
	private void drawLoadingBar(Graphics g) {
		// Nothing is drawn on step 0, so the loading ball image is first requested from step 1 on.
		if (loadStep == 0) return;
		// Load & draw the stoneface ball image
		try {
			if (stoneFaceImage == null)
				stoneFaceImage = Image.createImage("/stoneface.png");
		} catch (IOException e) {
			System.out.println("loading ball ERROR");
		}
		g.setColor(0);
		g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		int cx = GameMIDlet.screenWidth;
		int barY = GameMIDlet.screenHeight;
		// The bar is half the screen wide, centered, and placed screenHeight/15 above the bottom.
		// On a 240-wide screen it spans 60-180 and reaches 120 at step 25.
		int barW = cx >> 1;
		int posY = barY - (GameMIDlet.screenHeight / 15);
		int posX = (cx - barW) >> 1;
		// Bar background line
		g.setColor(0x888888);
		g.drawLine(posX, posY, posX + barW, posY);
		// Filled portion up to loadStep
		g.setColor(0x00FF00);
		g.drawLine(posX, posY, posX + (loadStep * barW) / 50, posY);
		// Draw stoneface ball (wobbles based on frame)
		int frame = 0;
		// The ball rides above the end of the fill and bounces through a six-frame offset cycle.
		int wobble = GameMIDlet.frameCount % 6;
		switch (wobble) {
		case 0: wobble = -7;  break;
		case 1: wobble = -10; break;
		case 2: wobble = -13; break;
		case 3: wobble = -10; break;
		case 4: wobble = -7;  break;
		case 5: wobble = 0;   break;
		}
		int bw = stoneFaceImage.getWidth();
		int bh = stoneFaceImage.getHeight();
		int bx = posX + (loadStep * barW) / 50 - (bw >> 1);
		int by = posY + wobble - bh - 5;
		g.setClip(bx, by, bw, bh);
		g.drawImage(stoneFaceImage, bx - frame * bw, by, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * 计算遮罩显示区域的调节
	 * @param autoPosition true 时直接定位，否则平滑移动
	 */
	public void moveCamera(boolean autoPosition) {
		// The target puts the player at the screen center shifted by the player's look-ahead, and
		// dx/dy are the distances from the current offset.
		int cameraTargetX = player.posX - GameMIDlet.screenWidth / 2;
		int cameraTargetY = player.posY - GameMIDlet.screenHeight / 2;
		int dx = cameraTargetX + (player.lookAheadX - mapOffsetX);
		int dy = cameraTargetY + (player.lookAheadY - mapOffsetY);
		if (autoPosition) {
			// Snapping flags the map for a full repaint, since the whole view may change at once.
			TileMap.needRepaint = true;
			mapOffsetX += dx; // instant snap
			mapOffsetY += dy;
		} else {
			// Smooth camera: move faster when further from target
			mapOffsetX += stepToward(dx, player.stepCount);
			mapOffsetY += stepToward(dy, player.pauseTicks);
		}
		// Clamp to map boundaries
		if (mapOffsetX < 0)
			mapOffsetX = 0;
		// The view is clamped to the map; a map 40 tiles of 16 pixels wide on a 240-pixel screen
		// allows offsets from 0 to 400.
		if (mapOffsetX > TileMap.width * TileMap.tileWidth - GameMIDlet.screenWidth)
			mapOffsetX = TileMap.width * TileMap.tileWidth - GameMIDlet.screenWidth;
		if (mapOffsetY < 0)
			mapOffsetY = 0;
		if (mapOffsetY > TileMap.height * TileMap.tileHeight - GameMIDlet.screenHeight)
			mapOffsetY = TileMap.height * TileMap.tileHeight - GameMIDlet.screenHeight;
	}

	/**
	 * 计算误差间隙并设置迈出相应步长
	 *
	 * @param delta 偏离绝对值
	 * @param step  计算尺度步幅
	 * @return 缩减后的校正值
	 */
	private static int stepToward(int delta, int step) {
		// A distance no larger than the step is returned unchanged, so the camera lands exactly on
		// target; larger distances are reduced to a bucketed speed.
		if (Math.abs(delta) > Math.abs(step)) {
			// A step with the same sign as delta is taken off before bucketing and added back
			// afterwards. For delta 40 and step 3: 37 falls in the 32-47 bucket, giving 9 + 3 =
			// 12.
			if (step != 0 && (delta / step) > 0) {
				delta -= step;
			}
			if (delta > 0) {
				if (delta < 4)
					delta = 1;
				else if (delta < 16)
					delta = 2;
				else if (delta < 32)
					delta = 4;
				else if (delta < 48)
					delta = 9;
				else
					delta = 19;
				if (step > 0) {
					delta += step;
				}
			} else {
				// Negative distances use the mirrored buckets; for delta -20 and step 0 the result
				// is -4.
				if (delta > -4)
					delta = -1;
				else if (delta > -16)
					delta = -2;
				else if (delta > -32)
					delta = -4;
				else if (delta > -48)
					delta = -9;
				else
					delta = -19;
				if (step < 0) {
					delta += step;
				}
			}
		}
		return delta;
	}

}
