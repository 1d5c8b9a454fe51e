import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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

    static void press(int keyCode) {
        midlet.canvas.keyPressed(keyCode);
        waitFrames(1);
        midlet.canvas.keyReleased(keyCode);
        waitFrames(2);
    }

    /** Holds the key until the condition holds. */
    static void holdUntil(int keyCode, BooleanSupplier done) {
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

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Object call(Object owner, String name) throws Exception {
        Method method = owner.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(owner);
    }

    /** The clip SoundPlayer was last asked to play, -1 when stopped. */
    static int sound() throws Exception {
        return ((Integer) get(get(midlet, "soundManager"), "currentSound")).intValue();
    }
}
