/*
 * Drives the title menu and its sub-screens (sound setting, difficulty, help, about, new-game
 * warning, high scores and the fade into play) as a small state machine in the screen field. init
 * rebuilds the visible item list, loads images and calls enterState, which sets soft keys and
 * prepares the Bootstrap list or text box for the new state. Each frame, handleCommand may raise
 * one-shot select or back flags, update reads them with GameMIDlet.keyStates to move the selection
 * or change state, and render draws the current state. When the fade started by a game choice
 * passes full level, beginFrame hands control to play and drops the images.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {

    private GameMIDlet midlet = null;

    /**
     * Medium bold monospace font, used for the outlined headings of help, about and warning.
     */
    private Font boldFont = null; 
    /**
     * Small plain monospace font, used for the sound and difficulty option text.
     */
    private Font plainFont = null; 
   
    /**
     * State ids held in screen; setScreen accepts only 0 to 7 and maps anything else to stateMain.
     */
    private final int stateMain = 0;
    private final int stateSetting = 1;
    private final int stateAbout = 3;
    private final int stateWarning = 4;
    private final int stateHelp = 2;
    private final int stateGame = 5;
    private final int stateHiscore = 6;
    private final int stateDifficulty = 7;
    private final int stateChoose = 8;

    /**
     * Labels indexed by the item ids declared below, so the order here must match itemNew through
     * itemDiff.
     */
    private final String[] menuItems = {
        LocaleText.lookup("MENU_LIST_NEW"),
        LocaleText.lookup("MENU_LIST_CONTINUE"),
        LocaleText.lookup("MENU_LIST_HISCORE"),
        LocaleText.lookup("MENU_LIST_SETTING"),
        LocaleText.lookup("MENU_LIST_HELP"),
        LocaleText.lookup("MENU_LIST_EXIT"),
        LocaleText.lookup("MENU_LIST_ABOUT"),
        LocaleText.lookup("MENU_LIST_CHOOSE"),
        LocaleText.lookup("MENU_LIST_DIFF")
    };
    // Menu order; the first entry (continue) is only shown while a game is in progress
    private int[] itemOrder = { 1, 0, 3, 2, 4, 6, 5 };
    /**
     * Item id (not position) of the entry last confirmed in the main menu.
     */
    private int selectedItem = 0;
    /**
     * Position within visibleItems of the highlighted entry, kept between 0 and
     * visibleItems.length - 1 by update.
     */
    private int selectedIndex = 0;
    /**
     * Two-way option shared by the sound and difficulty screens: 0 means sound on or normal, 1
     * means sound off or hard.
     */
    private int optionIndex = 0;
    private String[] visibleLabels = null;
    private String soundLabel = null;
    private String difficultyLabel = null;
    int lastAction = 0;

    private final int itemNew = 0;
    private final int itemContinue = 1;
    private final int itemHiscore = 2;
    private final int itemSetting = 3;
    private final int itemHelp = 4;
    private final int itemExit = 5;
    private final int itemAbout = 6;
    private final int itemChoose = 7;
    private final int itemDiff = 8;

    private int screen = 0;
    public static boolean gameInProgress = false;

    /**
     * Item ids currently listed, rebuilt by rebuildMenu; public and static, so other code sees the
     * same array.
     */
    public static int[] visibleItems = null;
    /**
     * One-shot flags raised by handleCommand and cleared at the end of every update, so each
     * command acts on exactly one update.
     */
    private boolean selectPressed = false;
    private boolean backPressed = false;
    /**
     * Once set, every later update ends by calling midlet.stopGame.
     */
    private boolean quitRequested = false;
    /**
     * Set by update when the fade into the game exceeds 255; consumed by beginFrame.
     */
    private boolean fadeFinished = false;

    /**
     * Number of ranked entries; scores and scoreNames are parallel arrays of this length.
     */
    public final int scoreCount = 5;
    public String[] scoreNames = new String[scoreCount];
    public int[] scores = new int[scoreCount];
    public final int maxMenuCount = 6;
    /**
     * Tells the caller whether the game transition starts a new game (true) or resumes (false).
     */
    boolean newGameRequested = false;
    Image welcomeImg = null;
    Image spareImg = null;
    Image menuSign = null;
    Image menuStr = null;
    Image frame = null;
    /**
     * Decides whether the high-score screen offers an OK soft key; cleared when leaving that
     * screen.
     */
    boolean hasSave = false; 
    /**
     * Rank of the most recently added score, or -1 when none is marked.
     */
    int highlightIndex = -1;
    int defaultChar = 'A';  
    Image hsBgLeft = null;
    Image hsBgTop = null;
    Image hsBgRight = null;
    Image hsBgBottom = null;
    Image tileBg = null;
    Image hsTitle = null;
    Image numberImg = null;
    Image scoreDigits = null;
    Image tempImage = null;

    int[] itemOffsets = {
        88,
        40,
        30,
        85,
        146,
        85,
        88,
        130
    };	
    int blinkTick = 0;
    int tickCounter = 0;
    Image auxImage = null;

    /**
     * Only stores the owner and picks fonts; images and the menu list wait for init.
     */
    public MenuScreen(GameMIDlet midlet) {
        this.midlet = midlet;
    
        boldFont = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        plainFont = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Call once per frame: after the fade has finished it resets the fade, marks a game as in
     * progress, sets GameMIDlet.state to 2, stops sound and releases the menu images, then waits
     * 100 ms and ignores any interruption.
     */
    public void beginFrame() {
        if (fadeFinished) {
            GameMIDlet.state = 2;
            fadeFinished = false;
            MenuCanvas.fadeLevel = 0;
            gameInProgress = true;
            midlet.suspendSound();
            freeImages();
            System.gc();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Values outside 0 to 7 fall back to the main menu.
     */
    public void setScreen(int newScreen) {
        if (newScreen < 0 || newScreen >= 8) {
            screen = 0;
        } else {
            screen = newScreen;
        }
    }

    /**
     * Fills visibleItems and visibleLabels from itemOrder: with no game in progress the first
     * entry is dropped, so visibleItems becomes {0, 3, 2, 4, 6, 5}; otherwise the itemOrder array
     * itself is used, with all seven entries.
     */
    private void rebuildMenu() {
        try {
            visibleItems = null;
            visibleLabels = null;
            if (!gameInProgress) {
                visibleItems = new int[itemOrder.length - 1];
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i] = itemOrder[i + 1];
                }
            } else {
                // Shares the itemOrder array rather than copying it.
                visibleItems = itemOrder;
            }
            visibleLabels = new String[visibleItems.length];
            for (int i = 0; i < visibleItems.length; i++) {
                visibleLabels[i] = menuItems[visibleItems[i]];
            }
        } catch (Exception e) {
            // A failure only prints and leaves visibleItems or visibleLabels possibly null.
            System.out.println(" " + e);
        }
    }

    /**
     * Must run before the menu is shown: enterState(stateMain) reads visibleLabels, and every draw
     * method needs the images loaded here.
     */
    public void init() {
        // Returning from play never resumes the fade state; the menu starts at the main list.
        if (screen == stateGame) {
            screen = stateMain;
        }
        selectedIndex = 0;
        rebuildMenu();
        // All images load in one try block, so one missing resource leaves it and every later
        // image null.
        try {
            welcomeImg = Image.createImage("/wel0.png");
            menuSign = Image.createImage("/menusign.png");
            menuStr = Image.createImage("/menuStr.png");
            frame = Image.createImage("/frame.png");
            hsBgLeft = Image.createImage("/hsbg0.png");
            hsBgTop = Image.createImage("/hsbg1.png");
            hsBgRight = Image.createImage("/hsbg2.png");
            hsBgBottom = Image.createImage("/hsbg3.png");
            tileBg = Image.createImage("/hsbg4.png");
            hsTitle = Image.createImage("/hstitle.png");
            scoreDigits = Image.createImage("/snumber.png");
            numberImg = Image.createImage("/number5.png");
           
        } catch (Exception e) {
            System.out.println("menu load img error");
        }	
        // Moves the highlight to the continue entry when a game is in progress; without a game,
        // continue is not listed and the highlight stays at position 0.
        for (int i = 0; i < visibleItems.length; i++) {
            if (visibleItems[i] == itemContinue) {
                if (gameInProgress) {
                    selectedIndex = i;
                }
                break;
            }
        }
        selectedItem = visibleItems[selectedIndex];
        // The sound option screen starts from the current setting: on maps to option 0, off to 1.
        if (GameMIDlet.soundOn) {
            optionIndex = 0;
        } else {
            optionIndex = 1;
        }        
        enterState(screen);
    }

    /**
     * Only clears references so the images can be reclaimed; init must run again before the menu
     * draws.
     */
    private void freeImages() {
        try {
            welcomeImg = null;
            menuSign = null;
            menuStr = null;
            frame = null;
            hsBgLeft = null;
            hsBgTop = null;
            hsBgRight = null;
            hsBgBottom = null;
            tileBg = null;
            hsTitle = null;
            scoreDigits = null;
            numberImg = null;
        } catch (Exception e) {
            System.out.println("menu free img error");
        }
    }

    /**
     * Processes one frame of input for the current state, then applies any state change through
     * enterState and finally the quit request.
     */
    public void update(int deltaTime, long frameCount) {
        midlet.sendSoundEvent(0, -1);
        // Transitions are collected in newState and applied once after the switch, so the outgoing
        // state's case runs in full first.
        int newState = this.screen;
        switch (this.screen) {
            case stateMain:
                // Key slots 0 or 1 move the highlight up, clamped at 0, and break at once, so down
                // or select pressed in the same frame is ignored.
                if (GameMIDlet.keyStates[1] == 1 || GameMIDlet.keyStates[0] == 1) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    break;
                }
                // Key slots 2 or 3 move down, clamped at the last entry; select is read
                // afterwards, so down plus select in one frame confirms the new entry.
                if (GameMIDlet.keyStates[3] == 1 || GameMIDlet.keyStates[2] == 1) {
                    if (++selectedIndex >= visibleItems.length) {
                        selectedIndex = visibleItems.length - 1;
                    }
                }
                if (GameMIDlet.keyStates[4] == 1 || selectPressed) {
                    selectedItem = visibleItems[selectedIndex];
                    switch (selectedItem) {
                        case itemNew:
                            // New game while one is already running goes through the warning
                            // screen first; otherwise it starts the fade straight away.
                            if (gameInProgress) {
                                newState = stateWarning;
                            } else {
                                newState = stateGame;
                                newGameRequested = true;
                            }
                            break;
                        case itemContinue:
                            newState = stateGame;
                            newGameRequested = false;
                            break;
                        case itemSetting:
                            newState = stateSetting;
                            break;
                        case itemHelp:
                            newState = stateHelp;
                            break;
                        case itemAbout:
                            newState = stateAbout;
                            break;
                        case itemHiscore:
                            newState = stateHiscore;
                            break;
                        case itemExit:
                            quitRequested = true;
                            break;
                        case itemChoose:
                            newState = stateChoose;							
                            break;
                        case itemDiff:
                            newState = stateDifficulty;							
                            break;
                    }
                }
                if (backPressed) {
                    quitRequested = true;
                }
                break;
            
            case stateSetting:
                // Select only toggles the option between 0 and 1; the choice takes effect and is
                // saved only when back leaves the screen.
                if (GameMIDlet.keyStates[4] == 1 || selectPressed) {
                    optionIndex = 1 - optionIndex;
                }
                if (backPressed) {
                    newState = stateMain;
                    if (optionIndex == 0) {
                        GameMIDlet.soundOn = true;
                    } else {
                        GameMIDlet.soundOn = false;
                        midlet.suspendSound();
                    }
                    midlet.saveSettings();
                }
                break;
            case stateHelp:
            case stateAbout:
                // Key slot 1 scrolls the Bootstrap text up one page and key slot 3 down one page.
                if (GameMIDlet.keyStates[1] == 1) {
                    Bootstrap.scrollPage(-1);
                }
                if (GameMIDlet.keyStates[3] == 1) {
                    Bootstrap.scrollPage(1);
                }
                if (backPressed) {
                    newState = stateMain;
                }
                break;
            case stateGame:
                // Each update raises the fade by 25 from the 0 set in enterState: after ten
                // updates it is 250, and the eleventh makes it 275, which sets fadeFinished for
                // beginFrame.
                MenuCanvas.fadeLevel += 25;
                if (MenuCanvas.fadeLevel > 255) {
                    fadeFinished = true;
                }
                break;
            case stateWarning:
                // If back and select both arrive in one update, select wins because it is checked
                // second.
                if (backPressed) {
                    newState = stateMain;
                }
                if (selectPressed) {
                    newState = stateGame;
                    newGameRequested = true;
                }
                break;
            case stateHiscore:
                 // Leaving the high scores clears the save flag and highlight, then persists the
                 // table.
                 if (backPressed) {
                    newState = stateMain;
                    hasSave = false;
                    highlightIndex = -1;
                    midlet.saveHighScores();
                }
                break;
        }
        selectPressed = false;
        backPressed = false;
        // enterState already assigns screen; the second assignment keeps both in step.
        if (this.screen != newState) {
            enterState(newState);
            this.screen = newState;
        }
        if (quitRequested) {
            midlet.stopGame();
        }
    }

    public void render(Graphics graphics, boolean immediate) {
        drawState(graphics, screen);
    }

    /**
     * Maps command types onto the two one-shot flags; any other type is ignored.
     */
    public void handleCommand(Command command) {
        switch (command.getCommandType()) {
            case Command.OK:
            case Command.ITEM:
            case Command.SCREEN:
            case Command.HELP:
                selectPressed = true;
                break;
            case Command.BACK:
            case Command.STOP:
            case Command.CANCEL:
            case Command.EXIT:
                backPressed = true;
                break;
        }
    }
      
    /**
     * Resets the soft keys and sets up per-state widgets; Bootstrap content set here (the menu
     * list, or the wrapped help, about or warning text) is what drawState and update's scrolling
     * later use.
     */
    private void enterState(int newState) {
        screen = newState;
        midlet.canvas.clearSoftKeys();
        switch (screen) {
            case stateMain:
                midlet.canvas.setSoftKeys(MenuCanvas.okCommand,
					MenuCanvas.selectImage, MenuCanvas.exitCommand,
					MenuCanvas.backImage);
                // Builds a Bootstrap list with one entry per visible label, so visibleLabels must
                // be non-null here.
                Bootstrap.setup(visibleLabels.length, null, -1, 1, 0, 242, GameMIDlet.screenWidth, 30);
                for (int i = 0; i < visibleLabels.length; i++) {
                    Bootstrap.addItem(i, null, visibleLabels[i], 1);
                }
                break;
            case stateDifficulty:
            case stateSetting:
                midlet.canvas.setSoftKeys(MenuCanvas.okCommand,
					MenuCanvas.selectImage, MenuCanvas.backCommand,
					MenuCanvas.backImage);
                break;
            case stateHelp:
                midlet.canvas.setSoftKeys(null, null, MenuCanvas.backCommand,
					MenuCanvas.backImage);
                Bootstrap.setupWithColor(20, 40, 200, 240, 0xff, 0, 0x444F5A);
                Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("HELP_STR"), true);
                break;
            case stateAbout:
                midlet.canvas.setSoftKeys(null, null, MenuCanvas.backCommand,
					MenuCanvas.backImage);
                Bootstrap.setupWithColor(20, 40, 200, 240, 0xff, 0, 0x444F5A);
                Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("ABOUT_STR"), true);
                break;
            case stateChoose:
                midlet.canvas.setSoftKeys(MenuCanvas.okCommand,
					MenuCanvas.selectImage, MenuCanvas.backCommand,
					MenuCanvas.backImage);
                break;
            case stateWarning:
                midlet.canvas.setSoftKeys(MenuCanvas.okCommand,
					MenuCanvas.selectImage, MenuCanvas.backCommand,
					MenuCanvas.backImage);
                Bootstrap.setupWithColor(20, 40, 200, 240, 0xff,
					0, 0x444F5A);
                Bootstrap.setWrappedTextWithPadding(LocaleText.lookup("WARNING_STR"), true);
                break;
            case stateGame:
                MenuCanvas.fadeLevel = 0; //fade in
                break;
            case stateHiscore:
                // Restarts the tick counter; the soft keys depend on hasSave, with no OK key
                // unless it is set.
                tickCounter = 0;
                if (hasSave) {
                    midlet.canvas.setSoftKeys(MenuCanvas.okCommand,
						MenuCanvas.selectImage, MenuCanvas.backCommand,
						MenuCanvas.backImage);
                } else {
                    midlet.canvas.setSoftKeys(null, null,
						MenuCanvas.backCommand, MenuCanvas.backImage);
                }
                break;
        }
    }
    
    /**
     * Resets the clip to the full screen first, since several draw helpers leave a narrower clip
     * behind.
     */
    private void drawState(Graphics graphics, int currentState) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        switch (currentState) {
            case stateMain:
                drawTitle(graphics);
                break;
            case stateSetting:
                drawSound(graphics);
                break;
            case stateDifficulty:
                drawDifficulty(graphics);
                break;
            case stateHelp:
                drawHelp(graphics);
                break;
            case stateAbout:
                drawAbout(graphics);
                break;
            case stateWarning:
                drawWarning(graphics);
                break;
            case stateGame:
                // The snapshot image and pixel buffer are created on first use and kept in
                // MenuCanvas statics; the title is drawn into the snapshot, faded by fadeLevel,
                // then copied to the screen.
                if (MenuCanvas.screenSnapshot == null) {
                    MenuCanvas.pixels = new int[GameMIDlet.screenWidth * GameMIDlet.screenHeight];
                    MenuCanvas.screenSnapshot = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    MenuCanvas.snapshotGraphics = MenuCanvas.screenSnapshot.getGraphics();
                }
                drawTitle(MenuCanvas.snapshotGraphics);
                MenuCanvas.fadeScreen(MenuCanvas.fadeLevel, 0, MenuCanvas.snapshotGraphics);
                graphics.drawImage(MenuCanvas.screenSnapshot, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case stateHiscore:
                drawHighScores(graphics);
                break;
        }
    }

    /**
     * Tiles tileBg column by column: y steps down by the tile height and, once it reaches the
     * screen height, x moves one tile right and y returns to 0, until x passes the screen width.
     */
    private void drawHighScores(Graphics graphics) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        int x = 0;
        int y = 0;
        while (x < GameMIDlet.screenWidth) {
            graphics.drawImage(tileBg, x, y, Graphics.LEFT | Graphics.TOP);
            y += tileBg.getHeight();
            if (y >= GameMIDlet.screenHeight) {
                x += tileBg.getWidth();
                y = 0;
            }
        }
        // Frame pieces are placed relative to each other: left and right start below the top
        // piece, and the bottom sits below the left piece's height.
        int bgX = 0;
        int bgY = 0;
        graphics.drawImage(hsBgTop, bgX, bgY,
			Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(hsBgLeft, bgX, bgY + hsBgTop.getHeight(),
			Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(hsBgRight, bgX + GameMIDlet.screenWidth - hsBgRight.getWidth(),
			bgY + hsBgTop.getHeight(),
			Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(hsBgBottom, bgX, bgY + hsBgTop.getHeight() + hsBgLeft.getHeight(),
			Graphics.LEFT | Graphics.TOP);
        // The title is centred horizontally with a shift of half the spare width, at a fixed y of
        // 75.
        graphics.drawImage(hsTitle, bgX + ((GameMIDlet.screenWidth - hsTitle.getWidth()) >> 1), bgY + 75,
			Graphics.LEFT | Graphics.TOP);
        int rows = scoreCount;
        int rowGap = 25;
        int numX = 70;
        int numY = 120;
        // Each row draws its 1-based rank from numberImg, whose width is divided into 6 cells, and
        // the score from scoreDigits, whose width is divided into 12 cells, 25 pixels apart
        // vertically starting at y 120.
        for (int i = 0; i < rows; i++) {
            MenuCanvas.drawNumber(graphics, numX, numY + i * rowGap,
				i + 1, numberImg, 6, 1, numberImg.getWidth() / 6, 0);
            MenuCanvas.drawNumber(graphics, numX + 25, numY + i * rowGap + 5,
				scores[i], scoreDigits, 12, 10, scoreDigits.getWidth() / 12, -1);
        }
    }

    /**
     * True when points beats any stored score strictly; equalling the lowest score is not enough.
     */
    public boolean qualifiesForScore(int points) { 
        for (int i = 0; i < scoreCount; i++) {
            if (points > scores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts at the first rank whose score is less than or equal to the new one and shifts lower
     * entries down, dropping the last; with scores {50, 40, 30, 20, 10}, adding 35 stops at rank 2
     * and yields {50, 40, 35, 30, 20} with highlightIndex 2. A score below all five changes
     * nothing.
     */
    public void addScore(int score, String name) { 
        for (int i = 0; i < scoreCount; i++) {
            if (score >= scores[i]) {
                highlightIndex = i;
                for (int j = scoreCount - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    scoreNames[j] = scoreNames[j - 1];
                }
                scores[i] = score;
                scoreNames[i] = name;
                return;
            }
        }
    }

    /**
     * Left-pads with zeros to the given width, so 42 with 5 digits becomes "00042"; a value too
     * long for the width becomes all nines, so 123456 with 5 digits gives "99999".
     */
    private String formatNumber(int value, int digits) {
        String text = "";
        int zeroCount = digits - String.valueOf(value).length();
        if (zeroCount < 0) {
            for (int i = 0; i < digits; i++) {
                text += "9";
            }
            return text;
        }
        for (int i = 0; i < zeroCount; i++) {
            text += "0";
        }
        return text + value;
    }

    /**
     * Draws the text four times in the outline colour, offset one pixel on each diagonal, then
     * once in the fill colour on top.
     */
    private void drawOutlined(Graphics graphics, String label, Font font, int x, int y, int anchor, int outlineColor, int fillColor) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setColor(outlineColor);
        graphics.setFont(font);
        graphics.drawString(label, x - 1, y - 1, anchor);
        graphics.drawString(label, x - 1, y + 1, anchor);
        graphics.drawString(label, x + 1, y - 1, anchor);
        graphics.drawString(label, x + 1, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(label, x, y, anchor);
    }

    /**
     * Heading is centred 15 pixels from the top; the body is the wrapped help text that enterState
     * loaded into Bootstrap.
     */
    private void drawHelp(Graphics graphics) {
        MenuCanvas.drawNinePatch(graphics, frame, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        String label = LocaleText.lookup("MENU_LIST_HELP");
        int marginY = 15;
        drawOutlined(graphics, label, boldFont,
			GameMIDlet.screenWidth >> 1,
			marginY,
			Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x444F5A);
			
		Bootstrap.drawTextWithShadow(graphics, false, true, true, -1);
    }

    private void drawAbout(Graphics graphics) {
        MenuCanvas.drawNinePatch(graphics, frame, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        String label = LocaleText.lookup("MENU_LIST_ABOUT");
        int marginY = 15;
        drawOutlined(graphics, label, boldFont,
			GameMIDlet.screenWidth >> 1, marginY,
			Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x444F5A);
			
			
		Bootstrap.drawTextWithShadow(graphics, false, true, true, -1);
    }

    /**
     * Body text is the warning string loaded by enterState; the heading uses its own label key.
     */
    private void drawWarning(Graphics graphics) {
        MenuCanvas.drawNinePatch(graphics, frame, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        String label = LocaleText.lookup("MENU_LIST_WARNING");
        int marginY = 15;
        drawOutlined(graphics, label, boldFont,
			GameMIDlet.screenWidth >> 1, marginY,
			Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x444F5A);
			
			
		Bootstrap.drawTextWithShadow(graphics, false, true, true, -1);
    }

    /**
     * Shows the sound option chosen by optionIndex; with alignment fixed at -1 the text stays
     * left-aligned at x 40.
     */
    private void drawSound(Graphics graphics) {
        MenuCanvas.drawNinePatch(graphics, frame, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        int textX;
        int textY = 80;
        String label;
        int alignment = -1;
		int textAreaX = 40;

		if (optionIndex == 0) {
			label = LocaleText.lookup("SETTING_SOUND_ON");
		} else {
			label = LocaleText.lookup("SETTING_SOUND_OFF");
		}
			
		textX = textAreaX;
			
        soundLabel = label;

        if (alignment == 0) {
            textX = (textAreaX - (plainFont.stringWidth(soundLabel))) >> 1;
        } else if (alignment == 1) {
            textX = textAreaX - (plainFont.stringWidth(soundLabel));
        }
		graphics.setColor(0x847F8A);
        graphics.setColor(0xFFFF00);
        graphics.setFont(plainFont);
        drawOutlined(graphics, soundLabel, plainFont, textX, textY, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x444F5A);
    }
    
    /**
     * Reads the same optionIndex as the sound screen and draws the label on a filled bar 20 pixels
     * in from each side, one font height tall, at y 40.
     */
    private void drawDifficulty(Graphics graphics) {
        int textX;
        int textY = 40;
        String label;
        int alignment = -1;
		int textAreaX = 40;
		
		if (optionIndex == 0) {
			label = LocaleText.lookup("DIFF_NORMAL");
		} else {
			label = LocaleText.lookup("DIFF_HARD");
		}
			
		textX = textAreaX;
			
        difficultyLabel = label;

        if (alignment == 0) {
            textX = (textAreaX - (plainFont.stringWidth(difficultyLabel))) >> 1;
        } else if (alignment == 1) {
            textX = textAreaX - (plainFont.stringWidth(difficultyLabel));
        }
		graphics.setColor(0x006688);
		graphics.fillRect(20, textY, GameMIDlet.screenWidth - 40, plainFont.getHeight());
		graphics.setColor(0xFFFF00);
        graphics.setFont(plainFont);
        graphics.drawString(difficultyLabel, textX, textY, Graphics.TOP | Graphics.LEFT);
    }
	
    /**
     * Draws the centred welcome image, then the Bootstrap menu list with the highlight taken from
     * selectedIndex.
     */
    private void drawTitle(Graphics graphics) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.drawImage(welcomeImg, (GameMIDlet.screenWidth - welcomeImg.getWidth()) >> 1,
			(GameMIDlet.screenHeight - welcomeImg.getHeight()) >> 1,
			Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        Bootstrap.setSelectedIndex(selectedIndex);
        Bootstrap.drawMenuWithSprites(graphics, menuStr, 7, true, false, null);
        // offset cycles 0 to 4 with the frame count; the left clip shows the left half of menuSign
        // and the right clip its right half, and both halves shift outward by up to 4 pixels.
        int offset = GameMIDlet.frameCount % 5;
        graphics.setClip(24 - offset, 246, menuSign.getWidth() >> 1, menuSign.getHeight());
        graphics.drawImage(menuSign, 24 - offset, 246, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(GameMIDlet.screenWidth - 24 - (menuSign.getWidth() >> 1) + offset, 246, menuSign.getWidth() >> 1, menuSign.getHeight());
        graphics.drawImage(menuSign, GameMIDlet.screenWidth - 24 - menuSign.getWidth() + offset, 246,
			Graphics.LEFT | Graphics.TOP);
    }
	
}
