/*
 * Writes a saved level into record 3, reloads the settings and continues from the menu, so the
 * game starts at that level as it would after a restart. Then, with the tests taken in name order
 * on level 4, it places the walker on chosen cells and checks spikes, a monster, water, a throwing
 * cell, a flying stone and the goal. EndingTest reuses the restart helper for level 5.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Continue from a saved level after a restart, then the rules of that level's things, on level 4. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelRulesTest {

    static GameMIDlet midlet;
    static GameScene game;

    /** Saves the level reached and starts again from the record store, as the next start does. */
    static void restartAtSavedLevel(int level) throws Exception {
        midlet = Phone.start();
        game = midlet.gameScreen;
        RecordStore rs = RecordStore.openRecordStore(GameMIDlet.recordStoreName, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeByte(level);
        // Record 3 is a single byte, the level index. setRecord overwrites it in place, so the
        // record must already exist from the first start.
        rs.setRecord(3, bytes.toByteArray(), 0, 1);
        rs.closeRecordStore();
        // loadSettings reads the store again as a new start does, so the menu then offers item 1
        // first.
        Phone.call(midlet, "loadSettings");
        Phone.toMenu();
        assertEquals(1, MenuScreen.visibleItems[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameMIDlet.state == 2 && game.state == 1);
        Phone.toPlay();
        assertEquals(level, game.level);
        assertEquals(2, game.state);
    }

    /** Waits for the walker to stand still again after a hit or a fall. */
    static void waitForHeartLost(int hearts) {
        // The heart count alone is not enough: the walker must also have left the animations
        // numbered 12 and above before its cell is checked.
        Phone.waitFor(() -> game.hearts == hearts - 1 && Phone.walker().animIndex < 12);
    }

    @Test
    public void a_continueAfterARestartGoesOnAtTheSavedLevel() throws Exception {
        restartAtSavedLevel(4);
        assertEquals(5, Phone.tileX());
        assertEquals(1, Phone.tileY());
    }

    @Test
    public void b_spikesAndMonstersCostAHeartAndRespawnInTheirRegion() throws Exception {
        int hearts = game.hearts;
        Phone.place(20, 2);
        // Stepping from row 2 onto the spikes in row 3 sends the walker to (24, 5), its region's
        // respawn point, not to where it was hit.
        Phone.holdUntil(Phone.DOWN, () -> Phone.tileY() == 3);
        waitForHeartLost(hearts);
        assertEquals(24, Phone.tileX());
        assertEquals(5, Phone.tileY());
        MovingEntity monster = game.entities[1];
        assertEquals(1, monster.mode);
        // posY marks the bottom edge of the walker's cell and monster.y a cell's centre, so adding
        // half a tile puts the walker in the monster's cell.
        Phone.walker().setPosition(monster.x, monster.y + TileMap.tileHeight / 2);
        waitForHeartLost(hearts - 1);
        assertEquals(22, Phone.tileX());
        assertEquals(20, Phone.tileY());
    }

    @Test
    public void c_waterCostsAHeartAndReturnsToTheLastSafeCell() throws Exception {
        int hearts = game.hearts;
        Phone.place(44, 18);
        Phone.holdUntil(Phone.RIGHT, () -> Phone.tileX() == 46);
        waitForHeartLost(hearts);
        // Entering the water at column 46 brings the walker back to column 45, the cell it last
        // stood on.
        assertEquals(45, Phone.tileX());
        assertEquals(18, Phone.tileY());
    }

    @Test
    public void d_aTelewellThrowsTheWalkerThreeCells() throws Exception {
        Phone.place(19, 10);
        // animIndex goes to 8 as the throw starts and back to 6 on landing, three cells on at
        // column 23.
        Phone.holdUntil(Phone.RIGHT, () -> Phone.walker().animIndex == 8);
        Phone.waitFor(() -> Phone.walker().animIndex == 6);
        assertEquals(23, Phone.tileX());
        assertEquals(10, Phone.tileY());
    }

    @Test
    public void e_aFlyingStoneCarriesTheWalkerOverWater() throws Exception {
        int hearts = game.hearts;
        MovingEntity stone = game.entities[0];
        assertEquals(3, stone.mode);
        Phone.place(44, 20);
        Phone.holdUntil(Phone.RIGHT, () -> Phone.tileX() == 45);
        // Column 49's centre is 49 * 16 + 8 = 792; the walker's posX matching the stone's x shows
        // it rides the stone.
        Phone.waitFor(() -> stone.x == 49 * 16 + 8 && Phone.walker().posX == stone.x);
        Phone.holdUntil(Phone.RIGHT, () -> Phone.tileX() == 50);
        Phone.waitFor(() -> Phone.walker().animIndex == 6);
        assertEquals(20, Phone.tileY());
        assertEquals(hearts, game.hearts);
    }

    @Test
    public void f_theGoalWithoutEnoughRequiredPickupsExplains() throws Exception {
        Phone.place(53, 3);
        Phone.holdUntil(Phone.UP, () -> game.state == 7);
        // Explanation 3 is the one the goal gives without enough required pickups, with
        // battleResult still 0.
        assertEquals(3, game.explanationIndex);
        assertEquals(0, game.battleResult);
        Phone.closeExplanation();
        assertEquals(2, game.state);
    }
}
