/*
 * Plays the sixth level (index 5) to its end on the running MIDlet. The walker goes to the goal
 * with four pickups, the end dialog is read, and fire steps through the result and then the three
 * ending pages, one page per passCount. The menu must then open on the high-score screen with the
 * new score first, and leaving it with the right soft key puts that score at the head of record 2.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The last level won: its end dialog, the three ending pages, the high-score table, the menu. */
public class EndingTest {

    @Test
    public void theSixthLevelWonEndsWithTheEndingPagesAndTheNewHighScore() throws Exception {
        LevelRulesTest.restartAtSavedLevel(5);
        GameMIDlet midlet = Phone.midlet;
        GameScene game = midlet.gameScreen;
        Phone.walk(Phone.RIGHT, () -> Phone.tileX() == 30);
        Phone.walk(Phone.UP, () -> game.state != 2);
        assertEquals(4, game.pickups);
        Phone.readDialog();
        Phone.press(Phone.FIRE);
        Phone.waitFrames(31);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 9);
        Phone.press(Phone.FIRE);
        for (int page = 0; page < 3; page++) {
            assertEquals(3, game.state);
            assertEquals(page, game.passCount);
            // Each ending page is turned only after its scroll has finished.
            Phone.waitFor(() -> Bootstrap.scrollDone);
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor(() -> GameMIDlet.state == 1);
        assertEquals(6, Phone.menuScreen());
        assertEquals(game.score, midlet.menuScreen.scores[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        // The first int in record 2 is the top score, written once the high-score screen is left.
        assertEquals(game.score, Phone.record(2).readInt());
    }
}
