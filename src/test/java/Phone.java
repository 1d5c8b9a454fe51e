import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, once a JVM, and drives it through the
 * canvas's own key handling, as the phone's keys do.
 */
public class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static GameMIDlet midlet;

    static GameMIDlet start() throws Exception {
        if (midlet == null) {
            new Thread() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "--resizableDevice", "240", "320", "GameMIDlet"});
                }
            }.start();
            waitFor(() -> GameMIDlet.screenWidth == 240 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            waitFrames(2);
        }
        return midlet;
    }

    /** Starts the MIDlet and answers the splash's sound question with yes. */
    static GameMIDlet toMenu() throws Exception {
        start();
        GameMIDlet.frameDelay = 10L;
        press(Canvas.KEY_NUM0);
        press(Canvas.KEY_NUM0);
        press(LEFT_SOFT);
        waitFor(() -> GameMIDlet.state == 1);
        waitFrames(2);
        return midlet;
    }

    /**
     * Waits for the game loop to sleep between two frames: a key that comes between a screen's
     * update and the loop's updateKeys is never seen as just pressed, on a phone too.
     */
    static void betweenFrames() {
        Thread loop = (Thread) get(midlet, "gameThread");
        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
    }

    static void press(int keyCode) {
        betweenFrames();
        midlet.canvas.keyPressed(keyCode);
        waitFrames(1);
        betweenFrames();
        midlet.canvas.keyReleased(keyCode);
        waitFrames(2);
    }

    /** Holds the key until the condition holds. */
    static void holdUntil(int keyCode, BooleanSupplier done) {
        betweenFrames();
        midlet.canvas.keyPressed(keyCode);
        waitFor(done);
        midlet.canvas.keyReleased(keyCode);
        waitFrames(2);
    }

    static void waitFrames(int frames) {
        int end = GameMIDlet.frameCount + frames;
        waitFor(() -> GameMIDlet.frameCount >= end);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object owner, String name) {
        try {
            Method method = owner.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static GameScene game() {
        return midlet.gameScreen;
    }

    static Walker walker() {
        return (Walker) get(game(), "player");
    }

    static int tileX() {
        return walker().posX / TileMap.tileWidth;
    }

    static int tileY() {
        return walker().posY / TileMap.tileHeight - 1;
    }

    /** Puts the walker, standing still, on a cell. */
    static void place(int x, int y) {
        walker().setPosition(x * TileMap.tileWidth + TileMap.tileWidth / 2, (y + 1) * TileMap.tileHeight);
        waitFrames(2);
    }

    /** From the intro pages or the level map on to play: the pages, the map, the start dialog. */
    static void toPlay() {
        for (int i = 0; i < 8 && game().state == 1; i++) press(DOWN);
        waitFor(() -> game().state == 6);
        press(FIRE);
        readDialog();
    }

    /** Turns the pages of a dialog until it has gone. */
    static void readDialog() {
        waitFor(() -> game().state == 5 && game().introPhase == 1);
        for (int i = 0; i < 8 && game().introPhase == 1; i++) press(DOWN);
        waitFor(() -> game().state != 5);
    }

    /** Holds the key until the walker has arrived, closing the explanations that stop it on the way. */
    static void walk(int keyCode, BooleanSupplier arrived) {
        for (int i = 0; i < 10 && !arrived.getAsBoolean(); i++) {
            holdUntil(keyCode, () -> arrived.getAsBoolean() || game().state != 2);
            if (game().state == 7) closeExplanation();
        }
        assertTrue(arrived.getAsBoolean());
    }

    /** Turns the pages of an explanation with fire until it has gone. */
    static void closeExplanation() {
        for (int i = 0; i < 200 && game().state == 7; i++) {
            if (game().explanationPhase == 1) press(FIRE); else waitFrames(1);
        }
        assertEquals(2, game().state);
    }

    /** The menu's screen: 0 main, 1 settings, 2 help, 3 about, 4 warning, 6 high scores. */
    static int menuScreen() {
        return ((Integer) get(midlet.menuScreen, "screen")).intValue();
    }

    static DataInputStream record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(GameMIDlet.recordStoreName, false);
        byte[] data = rs.getRecord(id);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** The clip SoundPlayer was last asked to play, -1 when stopped. */
    static int sound() throws Exception {
        return ((Integer) get(get(midlet, "soundManager"), "currentSound")).intValue();
    }
}
