/*
 * Runs one continuous game on the shared MIDlet, with the tests taken in name order so that each
 * one starts where the previous one left the walker and the game state. It starts a new game from
 * the menu and walks level 0's first pickups. Then it leaves and resumes through the menu,
 * restarts, loses every heart, and finally wins levels 0 and 1, checking the saved level record
 * after each win. Keys go through Phone, which presses them between frames; private fields and
 * methods are reached through reflection.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A new game and its jobs, in the order a player meets them, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /**
     * Set by the first test and used by all later ones, so a later test run on its own finds them
     * null.
     */
    static GameMIDlet midlet;
    static GameScene game;

    /**
     * The face shown with the dialog, read through GameScene's private readCharacterIndex; it
     * changes from 0 to 1 when the dialog turns to its second page.
     */
    static int face() throws Exception {
        return ((Integer) Phone.call(game, "readCharacterIndex")).intValue();
    }

    @Test
    public void a_newGameFadesLoadsTurnsTheIntroShowsTheMapAndTheStartDialog() throws Exception {
        midlet = Phone.toMenu();
        game = midlet.gameScreen;
        Phone.press(Phone.FIRE);
        // Fire starts the menu's fade before the game screen takes over.
        assertTrue(MenuCanvas.fadeLevel > 0);
        Phone.waitFor(() -> GameMIDlet.state == 2 && game.state == 0);
        Phone.waitFor(() -> game.state == 1);
        assertEquals(0, game.illusIndex);
        // DOWN and FIRE both turn the intro pages: down, fire, down move from page 0 to 3, and one
        // more DOWN past the last page moves on to the level map.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        assertEquals(3, game.illusIndex);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.state == 6);
        assertEquals(0, game.level);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 5 && game.introPhase == 1);
        assertEquals(0, face());
        Phone.press(Phone.DOWN);
        assertEquals(1, Bootstrap.pageIndex);
        assertEquals(1, face());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 2);
        // Clip 1 plays once play begins, where the menu's clip was 0.
        assertEquals(1, Phone.sound());
        assertEquals(6, Phone.tileX());
        assertEquals(45, Phone.tileY());
    }

    @Test
    public void b_arrowKeysWalkAndPickupsFlyToTheBarAndCountWithTheirExplanations() throws Exception {
        // Kept to check later that the view scrolled: mapOffsetY must fall as the walker climbs
        // from row 45 to row 36.
        int viewY = GameScene.mapOffsetY;
        Phone.holdUntil(Phone.UP, () -> game.state == 7);
        assertEquals(44, Phone.tileY());
        assertEquals(1, game.scorePickups);
        assertEquals(0, game.explanationIndex);
        // effects[0][0] is 1 while the pickup flies to the bar and returns to 0 when it is done.
        assertEquals(1, game.effects[0][0]);
        Phone.waitFor(() -> game.explanationPhase == 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 2);
        Phone.waitFor(() -> game.effects[0][0] == 0);
        Phone.holdUntil(Phone.UP, () -> game.state == 7);
        // One heart above the six a game starts with, so this pickup added a heart.
        assertEquals(7, game.hearts);
        Phone.closeExplanation();
        Phone.holdUntil(Phone.UP, () -> game.state == 7);
        assertEquals(1, game.pickups);
        // the explanation of the required pickup has two pages: fire turns, then closes
        Phone.waitFor(() -> game.explanationPhase == 1);
        Phone.press(Phone.FIRE);
        assertEquals(7, game.state);
        assertEquals(1, Bootstrap.pageIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 2);
        Phone.walk(Phone.UP, () -> Phone.tileY() == 36);
        assertEquals(6, Phone.tileX());
        assertTrue(GameScene.mapOffsetY < viewY);
        assertEquals(1, game.pickups);
    }

    @Test
    public void c_theMenuKeyLeavesForTheMenuAndContinueReturnsToTheSameState() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameMIDlet.state == 1);
        // With a game in progress, the first item shown is 1 instead of the 0 seen before any
        // game; FIRE opens it and returns to play.
        assertEquals(1, MenuScreen.visibleItems[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameMIDlet.state == 2 && game.state == 2);
        assertEquals(36, Phone.tileY());
        assertEquals(1, game.pickups);
        // Music comes back within two frames of the return, with the same clip 1 as before
        // leaving.
        Phone.waitFrames(2);
        assertEquals(1, Phone.sound());
    }

    @Test
    public void d_aNewGameInProgressAsksFirst() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameMIDlet.state == 1);
        // DOWN reaches the new-game item. With a game in progress it first opens screen 4, the
        // warning, where the right soft key cancels and the left soft key confirms.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.menuScreen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.menuScreen());
        assertTrue(MenuScreen.gameInProgress);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.menuScreen());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameMIDlet.state == 2 && game.state == 1);
        assertEquals(0, game.pickups);
        assertEquals(6, game.hearts);
    }

    @Test
    public void e_zeroHeartsShowTheFailureBannerAndFireRestartsTheLevel() throws Exception {
        Phone.toPlay();
        // With one heart left, walking right to column 10 costs the last heart.
        game.hearts = 1;
        Phone.holdUntil(Phone.RIGHT, () -> Phone.tileX() == 10);
        Phone.waitFor(() -> game.state == 8);
        // battleResult is -1 for this loss; the win in the next test gives 1.
        assertEquals(-1, game.battleResult);
        assertEquals(3, Phone.sound());
        Phone.waitFrames(31);
        // After 31 frames, fire restarts the level at its map, with level still 0 and six hearts
        // again.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 6);
        assertEquals(0, game.level);
        assertEquals(6, game.hearts);
    }

    @Test
    public void f_winningShowsTheResultSavesTheNextLevelAndGoesOnToIt() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.readDialog();
        Phone.walk(Phone.UP, () -> Phone.tileY() == 6);
        Phone.walk(Phone.RIGHT, () -> game.state == 8);
        assertEquals(44, Phone.tileX());
        assertEquals(1, game.battleResult);
        assertTrue(game.resultShown);
        // The score is 2000 plus 10 per score pickup, 200 per heart and the time bonus. For
        // example, 4 score pickups, 5 hearts and no bonus give 2000 + 40 + 1000 = 3040.
        assertEquals(2000 + game.scorePickups * 10 + game.hearts * 200 + game.timeBonus, game.score);
        assertEquals(2, Phone.sound());
        Phone.press(Phone.FIRE);
        assertFalse(game.resultShown);
        Phone.waitFrames(31);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 9);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 6);
        assertEquals(1, game.level);
        // Record 3 holds the level reached as one byte: 1 once level 0 is won.
        assertEquals(1, Phone.record(3).readByte());
        // level 1 is won through its end dialog
        Phone.press(Phone.FIRE);
        Phone.readDialog();
        Phone.walk(Phone.DOWN, () -> Phone.tileY() == 36);
        // past the level's time no time bonus is given, whatever the level before gave
        GameMIDlet.frameDelay = 1L;
        Phone.waitFor(() -> game.levelTicks > game.levelTimes[1] * 10);
        GameMIDlet.frameDelay = 10L;
        Phone.walk(Phone.RIGHT, () -> game.state != 2);
        assertEquals(5, game.state);
        assertEquals(1, game.battleResult);
        assertEquals(0, game.timeBonus);
        // The dialog now open is the level's end dialog; its first line begins like DIALOG_END_1.
        assertEquals(LocaleText.lookup("DIALOG_END_1").substring(0, 4), Bootstrap.pageLines[0][0].substring(0, 4));
        Phone.readDialog();
        assertEquals(8, game.state);
        Phone.press(Phone.FIRE);
        Phone.waitFrames(31);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 9);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> game.state == 6);
        assertEquals(2, Phone.record(3).readByte());
    }
}
