/*
 * Moves and draws one player piece on a GameScene's tile grid, keeping its feet in pixel
 * coordinates: posX at a tile's horizontal centre and posY on its bottom edge, so the tile row is
 * posY / tileHeight - 1. update runs once per tick, advances the animation, then branches on the
 * animation index: walk and jump animations call stepMove, while idle collects items, checks
 * death, hazards and stones, and reads forced-turn tiles or keys to start a move with
 * computeNextMove. phase, moveType and stepIndex are shared by computeNextMove, stepMove, update
 * and drawShadow. Pushing blocks and moving rock groups rewrite TileMap.cellProps directly. render
 * draws the shadow, the sprite and a bobbing sign image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker {
	SpriteSheet animator = null;
	GameScene world = null;
	boolean looping = false, ended = false;
	/**
	 * animIndex is facing * 3 plus 0 for idle, 1 for walk and 2 for jump, or 12 and 13 for the two
	 * death animations; -1 means no animation.
	 */
	int animIndex = -1, frame = -1, frameTick = -1, spriteId = -1;
	final int radius = 10;
	int speed = 3, posX = 22528, posY = 7680,
			stepCount = 0, pauseTicks = 0;
	/**
	 * phase 0 is the lower level and 1 the raised one; landing a moveType 2 jump sets 1 and
	 * finishing a moveType 3 drop sets 0.
	 */
	int cooldown = 2560, targetX = 0, targetY = 0, phase = 0;
	/**
	 * Direction forced by the current tile, or -1 when the player's keys decide.
	 */
	byte nextDir = -1;
	/**
	 * moveType selects the first index of stepTable; stepIndex counts the offset pairs already
	 * applied; lastX and lastY hold the position where the move began, for the shadow.
	 */
	int moveType = 0, stepIndex = 0, lastX = -1, lastY = -1;
	Image shadowImage = null, signImage = null;
	boolean drawable = true;
	/**
	 * Four signed offsets passed with posX and posY to the scene's monster and flying-stone tests.
	 */
	byte[] hitBox = { -6, -13, 6, -1 };
	/**
	 * Indexed [moveType][facing], each row holding dx,dy pairs added one per tick. Summed,
	 * moveType 0 facing 0 gives dx -16, dy 0; moveType 1 moves 48 along the axis; moveType 2
	 * facing 1 gives dy -64 and facing 3 dy +32; moveType 3 facing 3 gives dy +32.
	 */
	byte[][][] stepTable = { { { -1, 0, -2, -4, -9, 0, -4, 4 },
			{ 0, -2, 0, -8, 0, -10, 0, 4 }, { 1, 0, 2, -4, 9, 0, 4, 4 },
			{ 0, 0, 0, -2, 0, 9, 0, 9 } }, { { 0, 0, -2, -4, -6, -5, -8, -4, -4,
			0, -5, -1, -9, 0, -7, 4, -5, 6, -2, 4 }, { 0, 0, 0, -12, 0, -11, 0,
			-8, 0, -7, 0, -6, 0, -3, 0, -2, 0, -1, 0, 2 },
			{ 0, 0, 2, -4, 6, -5, 8, -4, 4, 0, 5, -1, 9, 0, 7, 4, 5, 6, 2, 4 },
			{ 0, 0, 0, -3, 0, -4, 0, 4, 0, 9, 0, 9, 0, 10, 0, 9, 0, 8, 0, 6 } },
			{ { 0, 0, -2, -3, -6, -3, -8, -4, -4, -5, -5, -4, -9, -3, -7, -2, -5,
					2, -2, 6 },
					{ 0, 0, 0, -16, 0, -14, 0, -12, 0, -10, 0, -7, 0, -3, 0, -2,
							0, -1, 0, 1 },
					{ 0, 0, 2, -3, 6, -3, 8, -4, 4, -5, 5, -4, 9, -3, 7, -2, 5,
							2, 2, 6 },
					{ 0, 0, 0, -3, 0, -4, 0, 4, 0, 6, 0, 6, 0, 8, 0, 7, 0, 5, 0,
							3 } },
			{ { -1, 0, -2, -4, -9, 12, -4, 8 }, { 0, -8, 0, -10, 0, 6, 0, 12 },
					{ 1, 0, 2, -4, 9, 12, 4, 8 },
					{ 0, 0, 0, -2, 0, 14, 0, 20 } } };
	final int startPhase = 0;
	byte facing = 2;
	final int rangeX = 30, rangeY = 30;
	/**
	 * setFacing changes only the component on the new facing's axis, so the other axis keeps its
	 * earlier sign.
	 */
	int lookAheadX = 30, lookAheadY = 30;
	/**
	 * Chosen before a death animation: 0 respawns at a region or start point, 1 returns to
	 * savedX/savedY.
	 */
	byte respawnMode = -1;
	/**
	 * savedX/savedY record the last position where a move began off a stone; stoneIndex is the
	 * entity the walker rides, or -1.
	 */
	int blinkTimer = 0, waitFrames = 0, savedX = 0, savedY = 0,
			stoneIndex = -1;

	/**
	 * Places the walker on tile (col, row) with feet on that tile's bottom edge. If any load
	 * fails, animator becomes null and render and drawSprite then draw nothing.
	 */
	public Walker(byte col, byte row, GameScene world) {
		try {
			this.world = world;
			animator = new SpriteSheet();
			animator.load("stone");

			playAnimation(facing * 3, 0);

			posX = col * TileMap.tileWidth + TileMap.tileWidth / 2;
			posY = (row + 1) * TileMap.tileHeight;

			shadowImage = Image.createImage("/shadow.png");
			signImage = Image.createImage("/sign.png");
		} catch (Exception ex) {
			animator = null;
			System.out.println("create animation error " + ex);
		}
	}

	public void setPosition(int px, int py) {
		posX = px;
		posY = py;
	}

	/**
	 * Mode 0 looks through the level's region groups, each a run of minX,minY,maxX,maxY tile
	 * quads; the first group containing the current tile picks the respawn point with the same
	 * index.
	 */
	public void respawn() {
		if (respawnMode == 0) {
			for (int rect = 0; rect < TileMap.regions[world.level].length; ++rect)
				for (int part = 0; part < TileMap.regions[world.level][rect].length / 4; ++part)
					if (isInTileRect(TileMap.regions[world.level][rect][part * 4],
							TileMap.regions[world.level][rect][(part * 4 + 1)],
							TileMap.regions[world.level][rect][(part * 4 + 2)],
							TileMap.regions[world.level][rect][(part * 4 + 3)])) {
						posX = TileMap.respawnPoints[world.level][rect][0] * TileMap.tileWidth
								+ TileMap.tileWidth / 2;
						posY = TileMap.respawnPoints[world.level][rect][1] * TileMap.tileHeight
								+ TileMap.tileHeight;
						playAnimation(facing * 3, 0);
						blinkTimer = 30;
						return;
					}

			// No region matched, so fall back to the level start tile and blink for 30 ticks.
			posX = TileMap.startPoints[world.level][0] * TileMap.tileWidth
					+ TileMap.tileWidth / 2;
			posY = TileMap.startPoints[world.level][1] * TileMap.tileHeight
					+ TileMap.tileHeight;
			playAnimation(facing * 3, 0);
			blinkTimer = 30;
		} else if (respawnMode == 1) {
			// Mode 1 skips the blink and restores the position saved when the last move started.
			posX = savedX;
			posY = savedY;
		}

		// Needed for mode 1 and for any other mode, which keeps the position and only resets to
		// idle.
		playAnimation(facing * 3, 0);
	}

	/**
	 * Unlike respawn, this also resets speed to 3 and leaves blinkTimer alone.
	 */
	public void resetToStart() {
		posX = TileMap.startPoints[world.level][0] * TileMap.tileWidth + TileMap.tileWidth / 2;
		posY = TileMap.startPoints[world.level][1] * TileMap.tileHeight + TileMap.tileHeight;
		speed = 3;
		playAnimation(facing * 3, 0);
	}

	/**
	 * Bounds are inclusive tile coordinates; for example posY = 4 * tileHeight gives tileY 3.
	 */
	public boolean isInTileRect(int minX, int minY, int maxX, int maxY) {
		int tileX = posX / TileMap.tileWidth;
		int tileY = posY / TileMap.tileHeight - 1;
		return (tileX >= minX) && (tileX <= maxX) && (tileY >= minY)
				&& (tileY <= maxY);
	}

	public void onAnimationDone(int anim) {
	}

	/**
	 * Turning restarts the idle animation; callers in update do not move in the same tick as a
	 * turn.
	 */
	private void setFacing(byte dir) {
		if (facing == dir)
			return;
		facing = dir;
		playAnimation(facing * 3, 0);

		if (dir == 0)
			lookAheadX = -rangeX;
		if (dir == 1)
			lookAheadY = -rangeY;
		if (dir == 2)
			lookAheadX = rangeX;
		if (dir == 3)
			lookAheadY = rangeY;
	}

	/**
	 * Restarting always clears ended and looping, so update must set looping again each tick where
	 * holding the last frame is wanted.
	 */
	public void playAnimation(int anim, int startFrame) {
		ended = false;
		// A negative index leaves frameTick at -1, which makes advanceFrame(0) return -1 without
		// touching the sprite sheet.
		if (anim < 0) {
			animIndex = (frame = frameTick = -1);
			return;
		}

		animIndex = anim;
		frame = startFrame;
		frameTick = 0;
		spriteId = animator.getFrame(anim, startFrame);
		looping = false;
	}

	/**
	 * delta 0 is a timed tick: frameTick counts up to the current frame's tick count before one
	 * frame is advanced. A nonzero delta jumps at once. Passing the end sets ended; with looping
	 * the frame holds on the last one, otherwise it wraps to 0, so with 4 frames, frame 3 plus 1
	 * becomes 0.
	 */
	public int advanceFrame(int delta) {
		if (delta == 0) {
			if (frameTick < 0)
				return -1;
			frameTick += 1;
			if (frameTick < animator.getFrameTicks(animIndex, frame)) {
				return spriteId;
			}
			delta = 1;
		}

		frame += delta;
		frameTick = 0;
		if (frame >= animator.animationLengths[animIndex]) {
			if (looping) {
				frame -= 1;
			} else
				frame = 0;
			ended = true;
		}
		spriteId = animator.getFrame(animIndex, frame);
		return spriteId;
	}

	/**
	 * Sets the move target tile, moveType and the walk or jump animation from phase, facing and
	 * nextDir; the actual motion comes from stepMove.
	 */
	public void computeNextMove() {
		lastX = posX;
		lastY = posY;
		int tileX = posX / TileMap.tileWidth;
		int tileY = posY / TileMap.tileHeight - 1;

		// On the lower level a forced direction launches a three-tile jump, and otherwise a
		// one-tile walk starts with moveType unchanged.
		if (phase == 0) {
			if (nextDir >= 0) {
				switch (facing) {
				case 0:
					targetX = (tileX - 3);
					targetY = tileY;
					break;
				case 1:
					targetX = tileX;
					targetY = (tileY - 3);
					break;
				case 2:
					targetX = (tileX + 3);
					targetY = tileY;
					break;
				case 3:
					targetX = tileX;
					targetY = (tileY + 3);
				}

				// A layer-1 tile with high nibble 7 and bit 1 set lifts the landing one row,
				// making the jump moveType 2 unless the move was already vertical.
				byte tile = TileMap.getTileAttribute(1, targetX, targetY);
				if ((TileMap.highNibble(tile) == 7) && (TileMap.bit1(tile) == 1)) {
					targetY -= 1;
				}

				// Horizontal jumps to the same row, and vertical jumps whose target stayed three
				// rows away, are flat moveType 1; a horizontal jump raised by one row becomes
				// moveType 2.
				if (((Math.abs(targetY - tileY) == 3) || (targetY == tileY))) {
					moveType = 1;
				} else {
					moveType = 2;
				}

				playAnimation(facing * 3 + 2, 0);
			} else {
				playAnimation(facing * 3 + 1, 0);
			}
		} else {
			playAnimation(facing * 3 + 1, 0);
			switch (facing) {
			case 0:
				targetX = (tileX - 1);
				targetY = tileY;
				break;
			case 1:
				targetX = tileX;
				targetY = (tileY - 1);
				break;
			case 2:
				targetX = (tileX + 1);
				targetY = tileY;
				break;
			case 3:
				targetX = tileX;
				targetY = (tileY + 1);
			}

			// An empty layer-1 target means stepping off the raised level, so the move becomes a
			// drop of one extra row.
			if (TileMap.getTileAttribute(1, targetX, targetY) == 0) {
				moveType = 3;
				targetY += 1;
			} else if (targetY > tileY) {
				byte tile = TileMap.getTileAttribute(1, tileX, tileY);
				if ((TileMap.highNibble(tile) == 7) && (TileMap.bit1(tile) == 1)) {
					moveType = 3;
					targetY += 1;
				} else {
					moveType = 0;
				}
			} else {
				moveType = 0;
			}
		}
	}

	/**
	 * Reads layer 0 at the current tile; a high nibble of 0 to 3 is taken as a forced direction,
	 * and a negative attribute or a larger nibble gives -1.
	 */
	private byte findTurnDir() {
		byte tile = TileMap.getTileAttribute(0, posX / TileMap.tileWidth, posY / TileMap.tileHeight
				- 1);
		if (tile >= 0) {
			byte code = TileMap.highNibble(tile);
			if (code < 4) {
				return code;
			}
			return -1;
		}

		return -1;
	}

	/**
	 * The block checks run only while frame is 1; if the way is closed the move is cancelled back
	 * to idle before any offset is applied. canMoveTo may push a block as a side effect.
	 */
	public void stepMove() {
		if (phase == 0) {
			if ((moveType == 0)
					&& (frame == 1)
					&& (!canMoveTo(posX / TileMap.tileWidth, posY / TileMap.tileHeight - 1,
							facing))) {
				playAnimation(facing * 3, 0);
				return;
			}
		} else if ((moveType == 3) && (frame == 1)
				&& (!isFreeCell(targetX, targetY))) {
			playAnimation(facing * 3, 0);
			return;
		}

		// Adds the next dx,dy pair; the caller must stop before stepIndex reaches the row's pair
		// count.
		posX += stepTable[moveType][facing][(stepIndex * 2)];
		posY += stepTable[moveType][facing][(stepIndex * 2 + 1)];
		stepIndex += 1;
	}

	/**
	 * Called once per tick; the frame is advanced first, so branches below see the updated ended
	 * flag and frame.
	 */
	public void update() {
		if (blinkTimer > 0)
			blinkTimer -= 1;
		advanceFrame(0);
		byte tile;
		switch (animIndex) {
		case 1:
		case 4:
		case 7:
		case 10:
			// A walk on the lower level can be cut by a monster at any tick; otherwise it steps
			// until the walk animation ends.
			if (hitsMonster()) {
				playAnimation(12, 0);
				respawnMode = 0;
			} else {
				stepMove();
				if (ended) {
					playAnimation(animIndex - 1, 0);
				}
			}
			break;
		case 2:
		case 5:
		case 8:
		case 11:
			// Jumps end by step count, not by the animation, so all pairs of the row are applied
			// exactly once.
			stepMove();
			if (stepIndex >= stepTable[moveType][facing].length / 2) {
				playAnimation(animIndex - 2, 0);
			}
			break;
		case 0:
		case 3:
		case 6:
		case 9:
			// waitFrames, set to 5 after a pickup, delays the next move.
			if (waitFrames > 0) {
				waitFrames -= 1;
				break;
			}

			// A finished move settles here: its moveType decides the new phase before moveType is
			// reset to 0.
			stepIndex = 0;

			if (moveType == 2) {
				phase = 1;
			}

			if (moveType == 3) {
				phase = 0;
			}

			if (moveType != 0) {
				moveType = 0;
			}

			// On a flying stone the walker follows the entity's position, and tile effects are
			// skipped.
			stoneIndex = findFlyingStone();
			if (stoneIndex >= 0) {
				posX = world.entities[stoneIndex].x;
				posY = world.entities[stoneIndex].y + TileMap.tileWidth / 2;
			} else {
				tile = handleTile(posX / TileMap.tileWidth, posY / TileMap.tileHeight - 1);
				// Codes 1 to 3 are pickups; the break ends the tick, so no key is read until the
				// next idle tick.
				if ((tile > 0) && (tile < 4)) {
					world.addEffect(tile, posX, posY - TileMap.tileHeight);
					world.addBonus(tile);
					waitFrames = 5;
					if (!world.explained[(tile - 1)]) {
						world.showExplanation(tile - 1);
					}
					break;
				}if (tile == 4) {
					playAnimation(12, 0);
					respawnMode = 0;
					break;
				}if (tile == 17) {
					moveType = 1;
					playAnimation(facing * 3 + 2, 0);
					break;
				}
				if (hitsMonster()) {
					playAnimation(12, 0);
					respawnMode = 0;
					break;
				}
				// Layer flags mark a hazard that uses death animation 13 and respawnMode 1,
				// returning to savedX/savedY.
				if (isHazardAt(posX / TileMap.tileWidth, posY / TileMap.tileHeight - 1)) {
					respawnMode = 1;
					playAnimation(13, 0);
					break;
				}
			}
			byte dir = facing;
			boolean pressed = false;

			// Keys are checked in order 0 to 3, so when several are held the lowest index wins.
			nextDir = findTurnDir();
			if (nextDir < 0) {
				if (GameMIDlet.keyStates[0] >= 1) {
					dir = 0;
					pressed = true;
				} else if (GameMIDlet.keyStates[1] >= 1) {
					dir = 1;
					pressed = true;
				} else if (GameMIDlet.keyStates[2] >= 1) {
					dir = 2;
					pressed = true;
				} else if (GameMIDlet.keyStates[3] >= 1) {
					dir = 3;
					pressed = true;
				}

				// A key in a new direction only turns; a move starts only when the held key
				// matches the current facing.
				if (dir != facing) {
					setFacing(dir);
				} else if (pressed) {
					// On a stone a move may start only when the walker sits exactly at a tile's
					// centre x and bottom edge.
					if ((stoneIndex < 0)
							|| ((posX % TileMap.tileWidth == TileMap.tileWidth / 2) && (posY
									% TileMap.tileHeight == 0))) {
						computeNextMove();
						// Only moves started off a stone update the hazard respawn point.
						if (stoneIndex < 0) {
							savedX = posX;
							savedY = posY;
						}

					}

				}

			} else {
				// Forced tiles turn and move in the same tick without any key.
				setFacing(nextDir);
				computeNextMove();
			}
			break;
		case 12:
		case 13:
			// With looping set, advanceFrame keeps the death animation on its last frame once
			// ended; a heart is removed when ended is seen, and respawn restarts the animation.
			looping = true;
			if (ended) {
				world.hearts -= 1;
				if (world.hearts > 0){
					respawn();
				}

			}
			break;
		}

		// On the raised level drawable stays true only during a northward drop after its second
		// step; on the lower level it is false for flat jumps and for moveType 2 jumps after six
		// steps.
		if (phase > 0) {
			if ((moveType == 3) && (facing == 1) && (stepIndex > 1)) {
				drawable = true;
			} else {
				drawable = false;
			}
		} else if (((moveType == 2) && (stepIndex > 6))
				|| (moveType == 1)) {
			drawable = false;
		} else {
			drawable = true;
		}
	}

	/**
	 * Hazard if layer 1 has bit 2 set, or if layer 1 is exactly 0 and layer 0 has bit 2 set.
	 */
	private boolean isHazardAt(int tileX, int tileY) {
		byte tile;
		tile = TileMap.getTileAttribute(1, tileX, tileY);
		if (TileMap.bit2(tile) == 1) {
			return true;
		}

		if ((tile == 0)
				&& (TileMap.bit2(TileMap.getTileAttribute(0, tileX, tileY)) == 1))
			return true;

		return false;
	}

	/**
	 * Out-of-map cells, bit 0 in layer 0 or 1, and layer-2 values 5 to 10 all block; nothing is
	 * pushed here.
	 */
	private boolean isFreeCell(int tx, int ty) {
		if ((tx < 0) || (ty < 0) || (tx >= TileMap.width)
				|| (ty >= TileMap.height)) {
			return false;
		}
		if (TileMap.bit0(TileMap.getTileAttribute(0, tx, ty)) > 0)
			return false;
		if (TileMap.bit0(TileMap.getTileAttribute(1, tx, ty)) > 0) {
			return false;
		}
		byte shape = TileMap.getCellValue(2, tx, ty);
		if ((shape >= 5) && (shape <= 10)) {
			return false;
		}
		return true;
	}

	/**
	 * Same tests as isFreeCell on the neighbour in dir, except that a layer-2 block of 5 to 10 is
	 * pushed when the cell beyond it passes isPassable.
	 */
	private boolean canMoveTo(int tx, int ty, int dir) {
		int nx = tx;
		int ny = ty;
		switch (dir) {
		case 0:
			nx -= 1;
			break;
		case 1:
			ny -= 1;
			break;
		case 2:
			nx += 1;
			break;
		case 3:
			ny += 1;
		}

		if ((nx < 0) || (ny < 0) || (nx >= TileMap.width)
				|| (ny >= TileMap.height)) {
			return false;
		}
		if (TileMap.bit0(TileMap.getTileAttribute(0, nx, ny)) > 0)
			return false;
		if (TileMap.bit0(TileMap.getTileAttribute(1, nx, ny)) > 0) {
			return false;
		}
		byte shape = TileMap.getCellValue(2, nx, ny);
		if ((shape >= 5) && (shape <= 10)) {
			if (isPassable(nx, ny, dir)) {
				pushBlock(nx, ny, dir);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Cells are row-major in cellProps, so the index is ty * width + tx and moving up or down adds
	 * or subtracts width.
	 */
	private void pushBlock(int tx, int ty, int dir) {
		if ((TileMap.getCellValue(2, tx, ty) < 5)
				|| (TileMap.getCellValue(2, tx, ty) > 11))
			return;
		int from = ty * TileMap.width + tx;
		int to = from;
		switch (dir) {
		case 0:
			--to;
			break;
		case 1:
			to -= TileMap.width;
			break;
		case 2:
			to += 1;
			break;
		case 3:
			to += TileMap.width;
		}

		// All properties move to the destination and the source is zeroed, leaving the old cell
		// empty.
		for (int k = 0; k < TileMap.cellProps[to].length; ++k) {
			TileMap.cellProps[to][k] = TileMap.cellProps[from][k];
			TileMap.cellProps[from][k] = 0;
		}
	}

	/**
	 * Stricter than isFreeCell: any nonzero layer-2 value blocks, so a block cannot be pushed onto
	 * another object.
	 */
	private boolean isPassable(int tx, int ty, int dir) {
		int nx = tx;
		int ny = ty;
		switch (dir) {
		case 0:
			nx -= 1;
			break;
		case 1:
			ny -= 1;
			break;
		case 2:
			nx += 1;
			break;
		case 3:
			ny += 1;
		}

		if ((nx < 0) || (ny < 0) || (nx >= TileMap.width)
				|| (ny >= TileMap.height))
			return false;
		if (TileMap.bit0(TileMap.getTileAttribute(0, nx, ny)) > 0)
			return false;
		if (TileMap.bit0(TileMap.getTileAttribute(1, nx, ny)) > 0)
			return false;
		if (TileMap.getCellValue(2, nx, ny) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * For a vertical facing the shadow's y slides from lastY by stepIndex * offset / pairCount,
	 * matching the row's total travel: offset 16 for walks, 48 for flat jumps, 64 north and 32
	 * south for moveType 2. For example, stepIndex 5 of 10 in a northward moveType 2 jump gives
	 * lastY - 32.
	 */
	private void drawShadow(Graphics graphics, int camX, int camY) {
		if (shadowImage == null) {
			return;
		}
		int offset = 0;
		switch (moveType) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (facing % 2 != 0) {
				offset = 0;
				int sign = -1;
				if (moveType == 0)
					offset = 16;
				else if (moveType == 1) {
					offset = 48;
				} else if (moveType == 2) {
					if (facing == 1)
						offset = 64;
					else if (facing == 3) {
						offset = 32;
					}
				}

				// Only south adds the offset; north subtracts it.
				if (facing == 3) {
					sign = 1;
				}

				lastX = posX;
				int dx = lastX - camX;
				int dy = lastY
						+ sign
						* (stepIndex * offset / (stepTable[moveType][facing].length / 2))
						- camY;

				int width = shadowImage.getWidth();
				int height = shadowImage.getHeight();
				int left = dx - (width >> 1);
				int top = dy - height;
				graphics.setClip(left, top, width, height);
				graphics.drawImage(shadowImage, left, top, Graphics.LEFT | Graphics.TOP);
			} else {
				// Horizontal moves keep the shadow on the starting row while x follows posX.
				lastX = posX;
				int dx = lastX - camX;
				int dy = lastY - camY;
				int width = shadowImage.getWidth();
				int height = shadowImage.getHeight();
				int left = dx - (width >> 1);
				int top = dy - height;
				graphics.setClip(left, top, width, height);
				graphics.drawImage(shadowImage, left, top, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * layer is passed to drawFrame in the same place render passes spriteId.
	 */
	public void drawSprite(Graphics graphics, int offsetX, int offsetY,
			int layer) {
		if (animator != null)
			animator.drawFrame(graphics, offsetX, offsetY, layer, false, false);
	}

	public void render(Graphics graphics, int camX, int camY) {
		if (animator != null) {
			// Shadows appear only for walk and jump animations, indices 1, 2, 4, 5, 7, 8, 10 and
			// 11.
			if ((animIndex >= 0) && (animIndex <= 11)
					&& ((animIndex % 3 == 1) || (animIndex % 3 == 2))) {
				drawShadow(graphics, camX, camY);
			}

			// While blinkTimer runs, the idle sprite is skipped on ticks where blinkTimer is a
			// multiple of 3.
			if ((blinkTimer <= 0) || (blinkTimer % 3 != 0)
					|| ((animIndex != 0) && (animIndex != 3) && (animIndex != 6) && (animIndex != 9)))
				animator.drawFrame(graphics, posX - camX, posY - camY, spriteId,
						false, false);

			if ((phase == 0) && (moveType < 2)) {
				int tileX = posX / TileMap.tileWidth;
				int tileY = posY / TileMap.tileHeight - 1;
				// When posY is between tile edges during a move, the row is rounded to posY /
				// tileHeight instead.
				if (posY % TileMap.tileHeight != 0) {
					tileY++;
				}

				byte tile = TileMap.getTileAttribute(1, tileX, tileY);
				if ((TileMap.highNibble(tile) == 7) && (TileMap.bit1(tile) == 0)
						&& (signImage != null)) {
					// drawShadow narrowed the clip to the shadow image, so it is widened to the
					// whole screen before the sign is drawn.
					graphics.setClip(0, 0, GameMIDlet.screenWidth,
							GameMIDlet.screenHeight);
					graphics.drawImage(signImage, posX - camX, posY - camY
							- 16 - GameMIDlet.frameCount % 4, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		}
	}

	// Applies the effect of the item on the given tile and returns its kind.
	private byte handleTile(int tileX, int tileY) {
		// On the raised level a high-nibble-7 tile with bit 1 clear hides everything under it, so
		// 0 is returned.
		if (phase == 1) {
			byte tile = TileMap.getTileAttribute(1, tileX, tileY);
			if ((TileMap.highNibble(tile) == 7) && (TileMap.bit1(tile) == 0)) {
				return 0;
			}
		}

		// Pickups 1 to 3 are removed from layer 2 as they are returned.
		byte cell = TileMap.getCellValue(2, tileX, tileY);
		if ((cell > 0) && (cell < 4)) {
			TileMap.setCellValue(2, tileX, tileY, (short) 0);
		} else if (cell == 4) {
			// Code 4 counts only when that cell's second property is nonzero.
			if (TileMap.cellProps[(tileY * TileMap.width + tileX)][1] == 0)
				cell = 0;
		} else if ((cell >= 11) && (cell <= 16)) {
			// Codes 11 to 16 use the cell's third property as a group number.
			moveRocks(TileMap.cellProps[(tileY * TileMap.width + tileX)][2]);
		}
		return cell;
	}

	/**
	 * Every cellProps entry of kind 5 to 10 in the group moves to the cell index stored in its
	 * second property. The copied entry keeps that index, so when the loop reaches its new row
	 * dest equals row and it does not move twice.
	 */
	private void moveRocks(short group) {
		for (int row = 0; row < TileMap.cellProps.length; ++row) {
			short kind = TileMap.cellProps[row][0];
			if ((kind >= 5) && (kind <= 10)
					&& (TileMap.cellProps[row][2] == group)) {
				short dest = TileMap.cellProps[row][1];
				if (dest != row) {
					for (int k = 0; k < TileMap.cellProps[row].length; ++k) {
						TileMap.cellProps[dest][k] = TileMap.cellProps[row][k];
						TileMap.cellProps[row][k] = 0;
					}
				}
			}
		}
	}

	/**
	 * The walker cannot be hit by monsters on the raised level.
	 */
	private boolean hitsMonster() {
		if (phase > 0) {
			return false;
		}
		return world.hitsMonster(posX, posY, hitBox);
	}

	private int findFlyingStone() {
		return world.findFlyingStone(posX, posY, hitBox);
	}
}
