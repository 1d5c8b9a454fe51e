/*
 * Runs the application as a MIDlet: it drives a fixed-rate game loop on its own thread, acts as
 * the splash screen itself, turns key events into per-frame key states and saves settings, high
 * scores and level in a record store. Each frame run() picks the active Screen from the static
 * state (1 menu, 2 game, anything else this splash). It calls beginFrame, then init and clearKeys
 * if the screen changed, then update. updateKeys then ages the shared static key arrays that the
 * key handlers fill, and repaintCanvas paints before the loop sleeps out the rest of the 50 ms
 * frame. Pausing skips updates but keeps repainting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Screen so the splash phase goes through the same beginFrame, init, update and render
 * calls as the menu and game screens.
 */
public class GameMIDlet extends MIDlet implements Runnable, CommandListener, Screen {
   
    /**
     * Created first in the constructor so its width and height can fill screenWidth and
     * screenHeight before the screens are built.
     */
    public MenuCanvas canvas = null;                                          
    public static int screenWidth = 0;                                           
    public static int screenHeight = 0;                                           
    /**
     * True only while repaintCanvas is inside repaint and serviceRepaints; the run loop yields
     * while it is set.
     */
    static boolean repainting = false;                                     
    /**
     * Target frame period in milliseconds; run sleeps for whatever part of it the frame's work did
     * not use.
     */
    static long frameDelay = 50L;
    /**
     * In an unpaused frame this is the start time minus the time after the work, so its absolute
     * value is how long the frame's work took.
     */
    static long frameSlack = 0L;
    /**
     * Timestamp taken at the start of each unpaused frame; the splash timing and the splash key
     * handling compare against it rather than the clock.
     */
    static long now = 0L;
    /**
     * Counts unpaused frames, is passed to update, and times the blink on the second splash logo.
     */
    static int frameCount = 0;
    /**
     * Cleared by stopGame; the loop finishes its current frame and then destroys the MIDlet.
     */
    static boolean running = false;                                        
    private Thread gameThread = null;                                           
    private Screen currentScreen = null;                                       
    public MenuScreen menuScreen = null;                                         
    public GameScene gameScreen = null;                          
    private SoundPlayer soundManager = new SoundPlayer();                    
    // 0 = splash, 1 = menu, 2 = game
    public static byte state = 0;                                          
    /**
     * First splash logo, shown while more than 3000 ms of the splash remain; both logo images are
     * dropped once the menu takes over.
     */
    private Image logoImage = null;                                   
    private Image logoOtherImage = null;                                   
    /**
     * Drawn in place of the first logo when that image is missing.
     */
    private String fallbackText = "GAMESTUDIO.EXAMPLE";                                 
    /**
     * Absolute time the splash ends; set 6000 ms ahead in init and pulled forward by key presses.
     */
    private long splashUntil = 0L;                                     
    /**
     * Set by update when a sound choice is made and applied by beginFrame on the next frame, so
     * the loop sees the screen change and initialises the menu.
     */
    private boolean pendingState = false;                                  
    /**
     * Store used by every load and save method below, with one fixed record ID per kind of data.
     */
    public static String recordStoreName = "zerg";  
    /**
     * Set by the splash prompt and by record 1; while false, sendSoundEvent does nothing.
     */
    static boolean soundOn = true;                                          
    /**
     * Saved level; a value above zero loaded from record 3 marks a game in progress.
     */
    public byte level = 0;                                           
    static Random random = null;                                          
    public final int startMode = 0;
    public final int defaultMode = 1;
    // 0 = running, 1 = paused
    public int pauseState = 0;                                          
    // key states: 1 = just pressed, 2 = held, -1 = just released, 0 = idle
    static byte[] keyStates = new byte[7];                               
    /**
     * Holds a change that arrived before the previous one was seen by an update; updateKeys copies
     * it into keyStates on the next frame.
     */
    static byte[] keyPending = new byte[7];                               
    /**
     * Same states for the digit keys, indexed by digit 0 to 9.
     */
    static byte[] digitStates = new byte[10];                               
    static byte[] digitPending = new byte[10];                               
    /**
     * Index of the most recent new press, compared with the next press to detect a repeat.
     */
    static byte lastKeyIndex = -1;                                   
    /**
     * Frames since the last new press, counted up by updateKeys and capped at 127 so the byte
     * cannot wrap.
     */
    static byte keyHoldFrames = 0;                                    
    /**
     * While true, press and release events change no key state.
     */
    static boolean inputLocked = false;                                  
    /**
     * Raw key codes matched in the press and release switches alongside the digit keys.
     */
    static final short KEY_SOFT_LEFT = -6;
    static final short KEY_SOFT_RIGHT = -7;
    static final short KEY_UP = -1;
    static final short KEY_DOWN = -2;
    static final short KEY_LEFT = -3;
    static final short KEY_RIGHT = -4;
    static final short KEY_FIRE = -5;
    static final short KEY_OTHER = -10;

    /**
     * Builds the canvas before the screens so the static screen size is known when they are
     * constructed. init() here starts the 6000 ms splash timer, so the splash is timed from
     * construction, and the loop never calls the splash's init again because its first frame
     * causes no screen change.
     */
    public GameMIDlet() {                                           
        random = new Random(System.currentTimeMillis());                                      
        canvas = new MenuCanvas();                                   
        canvas.setMidlet(this);                                      
        screenWidth = canvas.getWidth();                                   
        screenHeight = canvas.getHeight();                                   
        gameThread = null;                                   
        running = true;                                    
        frameCount = 0;
        menuScreen = new MenuScreen(this);                                   
        gameScreen = new GameScene(this);                                   
        state = 0;
        init();                                  
        Bootstrap.init();                     
    }
   
    // ============================================================
    // MIDlet lifecycle
    // ============================================================
    protected void startApp() {                            
        // startApp also runs on resume, so the thread is created only the first time.
        if(gameThread == null) {                                   
            gameThread = new Thread(this);                                   
            gameThread.start();                                  
        }               
        if(canvas != null) {                                        
            canvas.show(true);                                    
        }
    }
    
    protected void pauseApp() {
        // The loop keeps running but skips updates and paints the interrupted panel until '*' is
        // pressed.
        pauseState = 1;
        suspendSound();
    }
    
    protected void destroyApp(boolean unconditional) {
        // Stops sound and the loop; run then calls notifyDestroyed and destroyApp again, repeating
        // the same stop steps.
        stopGame();
    }
    /**
     * Forwards to the sound player only while sound is on; the mode value is passed through
     * unchanged.
     */
    public void sendSoundEvent(int soundIndex, int mode) {
       if(!soundOn ) {
           return;
       }
       if(soundManager != null) {
            soundManager.play(soundIndex, mode);       
       }
       
    }
   
    public void suspendSound() {
        if(soundManager != null) {
            soundManager.stop();                                   
        }
    }
   
    public void stopGame() {
        suspendSound();                                  
        running = false;                                   
    }
   
    /**
     * Loads saved data once before the first frame, so the stored sound flag, scores and level are
     * in place before any screen updates.
     */
    public void run() {                                
       loadSettings();                                   
       while(running) {   
           if(pauseState == 0) {
               now = System.currentTimeMillis();                                          
               frameCount++;
               // The screen is chosen before and after beginFrame because beginFrame may change
               // state; if it did, the new screen gets init and a cleared key state before its
               // first update in this same frame.
               currentScreen = selectScreen();                
               if(currentScreen != null) {              
                   currentScreen.beginFrame();                               
                   Screen newScreen = selectScreen();                   
                   if(currentScreen != newScreen) {                  
                       currentScreen = newScreen;                                        
                       currentScreen.init();                 
                       clearKeys();                            
                   }                                                    
                   currentScreen.update(frameCount, now);                            
               }     
           // Ages key states after update, so a new press is normally seen as 1 by exactly one
           // update before it becomes held.
           updateKeys();                         
           }
           // Repainting also happens while paused, which is how the interrupted panel appears.
           repaintCanvas();      
           while(repainting) {
               Thread.yield();
           }      
           try {
                // Example: the frame began at 1000 and the work ends at 1030, so slack is -30 and
                // the loop sleeps 20 ms; if the work took 50 ms or more there is no sleep, and an
                // interrupt during sleep is ignored.
                frameSlack = now - System.currentTimeMillis();                      
                if(Math.abs(frameSlack) < frameDelay) {
                    Thread.sleep(frameDelay - Math.abs(frameSlack));                           
                }               
            }catch(Exception e){}          
       }                                                                                       
       // Reached only after running is cleared.
       notifyDestroyed();                                  
       destroyApp(true);
    }   
   
    /**
     * Commands go to whichever screen the loop last selected; the splash screen ignores them.
     */
    public void commandAction(Command command, Displayable displayable) {                         
        if(currentScreen != null) {                                   
            currentScreen.handleCommand(command);                                
        }        
    }   
   
    public void onKeyPressed(int keyCode) {
        // While paused only '*' does anything: it unpauses, replays sound 0 on the menu or sound 1
        // when the game is in state 2 with battleResult 0, and calls startApp, which just reshows
        // the canvas because the thread already exists.
        if(pauseState == 1) {
            if(keyCode == Canvas.KEY_STAR) {
                pauseState = 0;
                if(currentScreen.equals(menuScreen)) {
                    sendSoundEvent(0, -1);
                }
                if(currentScreen.equals(gameScreen)) {
                    if(gameScreen.state == 2 && gameScreen.battleResult == 0) {
                        sendSoundEvent(1, -1);
                    }
                }
                startApp();
            }
            return;
        }
        if(state == 0) {
            // a key press shortens the splash screen
            if(splashUntil - now > 3000L) {
                splashUntil = now + 3000L;
            } else if((splashUntil - now < 3000L) && (splashUntil - now > 0)) {
                splashUntil = now;
            }
        }
        if(inputLocked) {
            return;
        }
        // While any key is held (state 2 or 3), every new press, digits included, is ignored, so
        // only one key counts as held at a time.
        for(int k = 0; k < keyStates.length; k++) {
            if(keyStates[k] >= 2) {
                return; 
            }
        }
        int keyIndex = -1;
        // Maps the directions and the digits 2, 4, 5, 6 and 8 onto indexes 0 to 4, and the soft
        // keys onto 5 and 6; any other code leaves keyIndex at -1.
        switch(keyCode) {
            case KEY_SOFT_RIGHT:
                keyIndex = 6;
                break;
            case KEY_SOFT_LEFT:
                keyIndex = 5;
                break;
            case KEY_FIRE:
            case Canvas.KEY_NUM5:
                keyIndex = 4;
                break;
            case KEY_RIGHT:
            case Canvas.KEY_NUM6:
                keyIndex = 2;
                break;
            case KEY_LEFT:
            case Canvas.KEY_NUM4:
                keyIndex = 0;
                break;
            case KEY_DOWN:
            case Canvas.KEY_NUM8:
                keyIndex = 3;
                break;
            case KEY_UP:
            case Canvas.KEY_NUM2:
                keyIndex = 1;
                break;
            default:
                break;
        }
        if(keyIndex > -1) {
            if(lastKeyIndex == keyIndex && (keyIndex == 4 || keyIndex == 0 || keyIndex == 2) && keyHoldFrames < 0) {
                keyStates[keyIndex] = 3;                                       
            } else {
                // A new press restarts the hold counter and becomes the key that a repeat is
                // compared against.
                lastKeyIndex = (byte)keyIndex;                                  
                keyHoldFrames = 0;                                   
                // If the key's release has not yet been seen by an update, the press is queued, so
                // update first sees -1 and then sees 1 on the next frame.
                if(keyStates[keyIndex] == -1) {                                
                    keyPending[keyIndex] = 1;                                
                } else {                               
                    keyStates[keyIndex] = 1;                                    
                    keyPending[keyIndex] = 0;                                                   
                }                                         
            }                                        
        }
        // Digit codes run consecutively from KEY_NUM0, so the '7' key gives 7; the negative
        // game-action codes fall outside 0 to 9.
        int numberIndex = keyCode - Canvas.KEY_NUM0;
        if(numberIndex >= 0 && numberIndex < 10) {
            if(digitStates[numberIndex] == -1) {                               
                digitPending[numberIndex] = 1;                                   
            } else {                                  
                digitStates[numberIndex] = 1;                                    
                digitPending[numberIndex] = 0;                                       
             }                                               
        }        
    }
    
    public void onKeyReleased(int keyCode) {
        if(inputLocked) {
            return;
        }
        int keyIndex = -1;
        // Soft keys are not mapped here; updateKeys clears them every frame instead.
        switch(keyCode) {
        case KEY_FIRE:
        case Canvas.KEY_NUM5:
                keyIndex = 4;
                break;
        case KEY_RIGHT:
        case Canvas.KEY_NUM6:
                keyIndex = 2;
                break;
        case KEY_LEFT:
        case Canvas.KEY_NUM4:
                keyIndex = 0;
                break;
        case KEY_DOWN:
        case Canvas.KEY_NUM8:
                keyIndex = 3;
                break;
        case KEY_UP:
        case Canvas.KEY_NUM2:
                keyIndex = 1;
                break;
        default:
                break;
        }
        if(keyIndex > -1) {
            // A press that has not yet aged to held is kept for one more update by queuing the
            // release. Example: a press and release between frames leaves 1 with -1 pending; the
            // next update sees 1, updateKeys sets -1, the following update sees -1, and then it
            // becomes 0.
            if(keyStates[keyIndex] == 1) {                              
                keyPending[keyIndex] = -1;                                 
            } else {                                        
                keyStates[keyIndex] = -1;                                 
                keyPending[keyIndex] = 0;                                      
            }                                   
        }
        int digitIndex = keyCode - Canvas.KEY_NUM0;
        if(digitIndex >= 0 && digitIndex < 10) {
            if(digitStates[digitIndex] == 1) {                               
                digitPending[digitIndex] = -1;                                  
            } else {                                  
                digitStates[digitIndex] = -1;                                
                digitPending[digitIndex] = 0;                           
            }                                         
        }        
    }
   
    /**
     * Called once per unpaused frame after update: pressed (1) becomes held (2), released (-1)
     * becomes idle (0), and a queued change replaces the state and is cleared, without being aged
     * in the same call.
     */
    static void updateKeys() {
        if(keyHoldFrames < Byte.MAX_VALUE) keyHoldFrames++;                           
        for(int k = 0; k < keyStates.length; k++) {                            
            // Soft keys are skipped here and zeroed below, so a soft-key press is visible to
            // exactly one update.
            if(k == 5 || k == 6) {                                      
                continue;                                    
            }                                       
            if(keyPending[k] == 0) {                                       
                if(keyStates[k] == 1) {                                 
                    keyStates[k] = 2;                                
                } else if(keyStates[k] == -1) {                                 
                    keyStates[k] = 0;                                
                }                                  
            } else {                                       
                keyStates[k] = keyPending[k];                                  
                keyPending[k] = 0;                                
            }                                     
        }
        keyStates[5] = 0;
        keyStates[6] = 0;        
        for(int i = 0; i < digitStates.length; i++) {                                
            if(digitPending[i] == 0) {                                       
                if(digitStates[i] == 1) {                                   
                    digitStates[i] = 2;                                
                } else if(digitStates[i] == -1) {                                  
                    digitStates[i] = 0;                                   
                }                                         
            } else {                                        
                digitStates[i] = digitPending[i];                                    
                digitPending[i] = 0;                                         
            }                
        }                
    }
    
    /**
     * Resets only the seven action keys, not the digit arrays; it is called when the screen
     * changes and after the sound choice.
     */
    static void clearKeys() {
        for(int i = 0; i < keyStates.length; i++) {                                 
            keyStates[i] = 0;                                    
            keyPending[i] = 0;                                
        }                               
        lastKeyIndex = -1;                                   
        keyHoldFrames = 0;                                    
    }
   
    public boolean isMenuReady() {                                    
        // False when there is no menu screen.
        return menuScreen != null ? menuScreen.newGameRequested : false;                
    } 
   
    /**
     * Paused frames show the interrupted panel instead of the active screen.
     */
    public void paintFrame(Graphics g) {                                    
        if(pauseState == 0) {
            if(currentScreen != null) {
                currentScreen.render(g, true);
            }
        } else {
            drawInterrupted(g);                        
        }
    }    
    
    // ============================================================
    // Screen implementation (splash screen)
    // ============================================================
    public void beginFrame() {                        
        // Applies the choice made in update on the previous frame; the logos are released because
        // the splash is not shown again.
        if(pendingState) {                                   
            state = 1;                                    
            pendingState = false;                                   
            logoImage = null;                                   
            logoOtherImage = null;                                  
        }                    
    }
    
    public void init() {                                
        // Total splash length: the first logo for 3000 ms, the second for 3000 ms, then the sound
        // prompt.
        splashUntil = System.currentTimeMillis() + 6000L;                        
        try {                               
            logoImage = Image.createImage("/logo.png");                                    
            logoOtherImage = Image.createImage("/logo_other.png");                              
        } catch(Exception e) {                                       
            fallbackText = "GAMESTUDIO.EXAMPLE";                            
        }                                  
    }
    
    public void update(int frame, long time) {                                     
        // Soft keys count only after the splash time has passed, while the prompt is on screen;
        // the left key is checked first, so it wins if both are set.
        if(now > splashUntil && (keyStates[5] >= 1 || keyStates[6] >= 1)) {
            if(keyStates[5] >= 1) {
                soundOn = true;            
            }
            else if(keyStates[6] >= 1) {
                soundOn = false;            
            }         
            pendingState = true;                                   
            // Clearing the keys stops the soft-key press from reaching the menu.
            clearKeys();                                
        }                             
    }
    
    public void render(Graphics g, boolean fullRedraw) {                               
        drawSplash(g);                              
    }
    
    public void handleCommand(Command command) {                               
    }   
    
    public void repaintCanvas() {
        // serviceRepaints blocks until the pending paint has run, so the frame is drawn before the
        // loop sleeps.
        repainting = true;
        canvas.repaint();
        canvas.serviceRepaints();
        repainting = false;
    }
    
    /**
     * Any state other than 1 or 2 maps back to this splash screen.
     */
    private Screen selectScreen() {                            
        if(state == 1) {                                
            return menuScreen;                                
        }                           
        if(state == 0) {                                    
            return this;                                
        } else {                           
            return state == 2 ? gameScreen : this;                           
        }    
    }   
    
    private void drawSplash(Graphics g) {                              
        // setColor uses only the low 24 bits, so -1 is white.
        g.setColor(-1);                                   
        g.fillRect(0, 0, screenWidth, screenHeight);                                   
        g.setColor(0);                                   
        if(splashUntil - now > 3000L) {                              
            if(logoImage != null) {                                 
                // Subtraction binds before >>, so this centres the image: a screen width of 176
                // and an image width of 100 give x = 38.
                g.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1, screenHeight - logoImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString(fallbackText, screenWidth - Font.getDefaultFont().stringWidth(fallbackText) >> 1, screenHeight - Font.getDefaultFont().getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
            }                                                    
        } else if(logoOtherImage != null) {       
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(logoOtherImage, screenWidth - logoOtherImage.getWidth() >> 1, screenHeight - logoOtherImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(-1);
            // blink part of the second logo
            if(frameCount % 10 > 2) {
                // The white bar covers a 103-pixel-wide lower half that starts 73 pixels into the
                // image on 7 of every 10 frames, so that part shows for 3 frames in 10, about 150
                // ms of each 500 ms at the target rate.
                g.fillRect((screenWidth - logoOtherImage.getWidth() >> 1) + 73, (screenHeight - logoOtherImage.getHeight() >> 1) + (logoOtherImage.getHeight() / 2), 103, logoOtherImage.getHeight() / 2);
            }
        }
        // After the splash time, the prompt replaces the logos; YES sits over the left soft key
        // and NO over the right, matching the keys that update checks.
        if(splashUntil <  now){
            g.setColor(-1);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.drawString(LocaleText.lookup("SOUND_CHOICE"),screenWidth >> 1,screenHeight/2, Graphics.HCENTER | Graphics.TOP);
            g.drawString(LocaleText.lookup("YES"),3,screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(LocaleText.lookup("NO"),screenWidth -3,screenHeight - 2,Graphics.RIGHT | Graphics.BOTTOM );
        }
    }
    /**
     * 小程序暂停时绘制中断画面
     */
    private void drawInterrupted(Graphics g) {
        // Draws a black panel inset 10 pixels with two white borders and two fixed lines of text;
        // the '*' handling in onKeyPressed ends the pause.
        g.setColor(0);
        g.setClip(0,0, screenWidth, screenHeight);
        
        g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);        
        g.setColor(0xFFFFFF);
        g.drawRect(10, 10, screenWidth - 20, screenHeight - 20);                
        g.drawRect(12, 12, screenWidth - 24, screenHeight - 24);                                
        g.setFont(MenuCanvas.smallFont);                                                                
        g.drawString("\u4e2d\u65ad\u72b6\u6001", screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP);                                                                                 
        g.drawString("\u6309'*'\u952e\u8fd4\u56de", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP); 
    }
    
    public void saveHighScores()
    {
        RecordStore rs = null;
        try {                
            // setRecord needs record 2 to exist, which loadSettings creates on an empty store; any
            // failure is swallowed.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);
            // Writes scoreCount pairs of score and name, the layout that loadSettings reads back.
            for (int i = 0; i < menuScreen.scoreCount; i++) {
                ds.writeInt(menuScreen.scores[i]);
                ds.writeUTF(menuScreen.scoreNames[i]);
            }
            ds.flush();
            ds.close();
            byte[] inBytes = bas.toByteArray();
            rs.setRecord(2, inBytes, 0, inBytes.length);
        } catch(Exception e){
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    } 
    /**
     * Also updates the in-memory level; record 3 holds only that single byte.
     */
    public void saveLevel(byte level, int score) {
        this.level = level;
        
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);
            ds.writeByte(level);
            ds.flush();
            ds.close();
            byte[] inBytes = bas.toByteArray();
            rs.setRecord(3, inBytes, 0, inBytes.length);
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
    // records: 1 = settings, 2 = high scores, 3 = level
    private void loadSettings() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // An existing store is read back; an empty one is seeded with defaults.
            if (rs.getNumRecords() > 0) {
                byte[] recData = null;
                ByteArrayInputStream bis = null;
                DataInputStream dis = null;
                // Walks record IDs upward from 1; any read error, such as a record that is too
                // short, stops the load there and leaves the remaining fields as they were.
                for (int i = 1; i < rs.getNextRecordID(); i++) {
                    recData = rs.getRecord(i);
                    bis = new ByteArrayInputStream(recData, 0, recData.length);
                    dis = new DataInputStream(bis);
                    if(i == 1) {
                        soundOn = dis.readBoolean();
                        menuScreen.lastAction = dis.readInt();
                    }
                    if(i == 2) {
                        for(int  j = 0; j < menuScreen.scoreCount; j++) {
                            menuScreen.scores[j] = dis.readInt();
                            menuScreen.scoreNames[j] = dis.readUTF();
                        }
    
                    }
                    if(i == 3) {
                        level = dis.readByte();
                        // A saved level above zero marks a game in progress and hands that level
                        // to the game screen.
                        if(level > 0) {
                            MenuScreen.gameInProgress = true;
                            gameScreen.level = level;
                        }
    
                    }                
                }                
            } else {
                byte[] inBytes = null;
                ByteArrayOutputStream bas = null;
                DataOutputStream ds = null;
                // Adding the three records in order to an empty store gives them IDs 1, 2 and 3,
                // matching the IDs read above and written by the save methods.
                for (int i = 1; i <= 3; i++) {
                    bas = new ByteArrayOutputStream();
                    ds = new DataOutputStream(bas);
                    if(i == 1) {
                        ds.writeBoolean(soundOn);
                        // Default for the int that is read back into lastAction.
                        ds.writeInt(1);
                    }
                    if(i == 2) {
                        for(int  j = 0; j < menuScreen.scoreCount; j++) {
                            menuScreen.scores[j] = 0;
                            // Default scores are zero with placeholder names, set in memory as
                            // well as written to the store.
                            menuScreen.scoreNames[j] = "XXX";
                            ds.writeInt(menuScreen.scores[j]);
                            ds.writeUTF(menuScreen.scoreNames[j]);
                        }
    
                    }
                    if(i == 3) {
                        // Writes the in-memory level as record 3's default.
                        ds.writeByte(level);
                    }
                    ds.flush();
                    ds.close();
                    inBytes = bas.toByteArray();
                    rs.addRecord(inBytes, 0, inBytes.length);
                }                
            }
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * 保存声音设置和菜单状态到第1条记录，记录库为空时新建该记录。
     */
    public void saveSettings() {
        RecordStore rs = null;
        try {                
            rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);
            ds.writeBoolean(soundOn);
            ds.writeInt(menuScreen.lastAction);
            ds.flush();
            ds.close();
            byte[] inBytes = bas.toByteArray();
            // Errors are printed to the console rather than raised to the caller.
            if(rs.getNumRecords() > 0) {
                rs.setRecord(1, inBytes, 0, inBytes.length);            
            }
            else {
                rs.addRecord(inBytes, 0, inBytes.length);
            }
        } catch(Exception e){
            if(rs != null) {
                try {
                    rs.closeRecordStore();
                } catch(Exception ex) {
                    System.out.println("closeRecordStroe fail!" + ex);    
                }            
            }
            System.out.println("Error:" + e.getMessage());    
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    System.out.println("Error:" + e.getMessage());    
                }
            }
        }
    }
}
