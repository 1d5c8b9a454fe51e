/*
 * Starts the MIDlet once and works through its menus, with the tests taken in name order. It
 * covers the splash and its sound question, moving in the menu, settings, the help and about
 * pages, high scores, a pause and resume, a key pressed after long idling, and exit. Each test
 * depends on the MIDlet, the record store and the menu screen the earlier ones leave behind.
 * Private menu fields are read through Phone's reflection.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The start and menu jobs, in the order a player meets them, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    static GameMIDlet midlet;

    /**
     * selectedIndex is a position in the list shown, not an item number from visibleItems.
     */
    static int selected() throws Exception {
        return ((Integer) Phone.get(midlet.menuScreen, "selectedIndex")).intValue();
    }

    /** Opens the menu item at the given position of the list shown. */
    static void open(int index) throws Exception {
        // Moves one step at a time toward the index, at most six presses, enough for the six-item
        // list, which stops at its ends as test b shows.
        for (int i = 0; i < 6 && selected() != index; i++) Phone.press(selected() > index ? Phone.UP : Phone.DOWN);
        assertEquals(index, selected());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_splashThenSoundQuestionThenMenuWithMusic() throws Exception {
        midlet = Phone.start();
        assertEquals(0, GameMIDlet.state);
        assertNotNull(Phone.get(midlet, "logoOtherImage"));
        // the three records are made on the first start
        assertEquals(0, Phone.record(3).readByte());
        // a key shortens the first logo to the second's three seconds, then ends the second
        long until = ((Long) Phone.get(midlet, "splashUntil")).longValue();
        assertTrue(until - System.currentTimeMillis() > 3000);
        Phone.press(Canvas.KEY_NUM0);
        long second = ((Long) Phone.get(midlet, "splashUntil")).longValue();
        assertTrue(second < until && second > System.currentTimeMillis());
        Phone.press(Canvas.KEY_NUM0);
        // LEFT_SOFT answers the sound question with yes, so soundOn is true and menu clip 0 plays.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameMIDlet.state == 1);
        assertTrue(GameMIDlet.soundOn);
        Phone.waitFrames(2);
        assertEquals(0, Phone.sound());
        assertEquals(0, Phone.menuScreen());
        // frameDelay is static, so the 10 ms delay holds for every later test and speeds up their
        // waits.
        GameMIDlet.frameDelay = 10L;
    }

    @Test
    public void b_menuMovesBothWaysAndSelects() throws Exception {
        // new game, settings, high scores, help, about, exit: no game to continue yet
        assertArrayEquals(new int[] {0, 3, 2, 4, 6, 5}, MenuScreen.visibleItems);
        // DOWN and RIGHT both move down the list, and UP and LEFT both move up. Two LEFTs from
        // position 1 stop at 0, and eight DOWNs stop at 5 without wrapping.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(2, selected());
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(0, selected());
        for (int i = 0; i < 8; i++) Phone.press(Phone.DOWN);
        assertEquals(5, selected());
        // Position 2 is the high scores, which open as screen 6.
        open(2);
        assertEquals(6, Phone.menuScreen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        // the left soft key selects too
        Phone.press(Phone.UP);
        // From position 2, UP reaches position 1, settings, which the left soft key opens as
        // screen 1 just as FIRE would.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuScreen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void c_settingsToggleSoundAndTheStoreKeepsIt() throws Exception {
        open(1);
        assertEquals(1, Phone.menuScreen());
        // After FIRE toggles sound and the right soft key returns to the main screen, soundOn is
        // false, the music has stopped (-1) and record 1 holds false.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        assertFalse(GameMIDlet.soundOn);
        assertEquals(-1, Phone.sound());
        assertFalse(Phone.record(1).readBoolean());
        // the next start reads the record before anything else
        GameMIDlet.soundOn = true;
        // loadSettings replaces the true set just above with the stored false, which shows the
        // flag really comes from record 1.
        Phone.call(midlet, "loadSettings");
        assertFalse(GameMIDlet.soundOn);
        open(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameMIDlet.soundOn);
        assertTrue(Phone.record(1).readBoolean());
        assertEquals(0, Phone.sound());
    }

    @Test
    public void d_helpAndAboutTurnPagesAndGoBack() throws Exception {
        open(3);
        assertEquals(2, Phone.menuScreen());
        // The help text wraps to exactly two pages, so the second DOWN stays on page 1 and UP goes
        // back to 0.
        assertEquals(2, Bootstrap.pageLines.length);
        // Only the first four characters are compared, because a page's first line is just the
        // first wrapped part of the text.
        assertTrue(Bootstrap.pageLines[0][0].startsWith(LocaleText.lookup("HELP_STR").substring(0, 4)));
        Phone.press(Phone.DOWN);
        assertEquals(1, Bootstrap.pageIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, Bootstrap.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(0, Bootstrap.pageIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        open(4);
        assertEquals(3, Phone.menuScreen());
        assertTrue(Bootstrap.pageLines[0][0].startsWith(LocaleText.lookup("ABOUT_STR").substring(0, 4)));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void e_highScoresComeFromTheStoreAndAreSavedOnBack() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(GameMIDlet.recordStoreName, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            // Five entries, each an int score followed by a UTF name, highest first: 900 down to
            // 500.
            out.writeInt(900 - i * 100);
            out.writeUTF("P" + i);
        }
        rs.setRecord(2, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        Phone.call(midlet, "loadSettings");
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, midlet.menuScreen.scores);
        open(2);
        assertEquals(6, Phone.menuScreen());
        // 750 goes in between 800 and 700 and pushes 500 off the five-entry table; leaving the
        // screen writes the table to record 2.
        midlet.menuScreen.addScore(750, "NEW");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        DataInputStream in = Phone.record(2);
        int[] saved = new int[5];
        for (int i = 0; i < 5; i++) {
            saved[i] = in.readInt();
            in.readUTF();
        }
        assertArrayEquals(new int[] {900, 800, 750, 700, 600}, saved);
    }

    @Test
    public void f_pauseShowsTheInterruptionAndStarResumesWithMusic() throws Exception {
        // pauseApp, called as the host would call it, shows the interruption (pauseState 1) and
        // stops the music.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(1, midlet.pauseState);
        assertEquals(-1, Phone.sound());
        // While paused, frameCount does not move for 200 ms even after FIRE, so no frames run and
        // FIRE does not resume.
        int frame = GameMIDlet.frameCount;
        midlet.canvas.keyPressed(Phone.FIRE);
        midlet.canvas.keyReleased(Phone.FIRE);
        Thread.sleep(200);
        assertEquals(frame, GameMIDlet.frameCount);
        // startApp alone keeps the interruption up; only the star key clears pauseState and brings
        // back menu clip 0.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(1, midlet.pauseState);
        midlet.canvas.keyPressed(Canvas.KEY_STAR);
        midlet.canvas.keyReleased(Canvas.KEY_STAR);
        Phone.waitFrames(5);
        assertEquals(0, midlet.pauseState);
        assertEquals(0, Phone.sound());
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void g_fireAfterMoreThan128IdleFramesIsJustPressed() throws Exception {
        open(1);
        // FIRE on settings turns optionIndex to 1. After 140 idle frames, more than 128, a second
        // FIRE must still count as just pressed and turn it back to 0.
        Phone.press(Phone.FIRE);
        assertEquals(1, ((Integer) Phone.get(midlet.menuScreen, "optionIndex")).intValue());
        Phone.waitFrames(140);
        Phone.press(Phone.FIRE);
        assertEquals(0, ((Integer) Phone.get(midlet.menuScreen, "optionIndex")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
    }

    @Test
    public void z_exitEndsTheMidletAndTheHostShowsItsLauncher() throws Exception {
        // Six DOWNs reach the last item, exit, from any position. FIRE is sent without a release
        // because the MIDlet ends and the host moves on to its launcher.
        for (int i = 0; i < 6; i++) Phone.press(Phone.DOWN);
        midlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse(GameMIDlet.running);
    }
}
