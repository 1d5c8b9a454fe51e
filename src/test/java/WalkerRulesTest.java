/*
 * Builds small maps in TileMap's static fields and drives a Walker, and some MovingEntity objects,
 * by calling update directly, one call per frame. Arrow keys are written straight into
 * GameMIDlet.keyStates. Each test gets a fresh GameScene and cleared keys, while TileMap's shared
 * statics are replaced by each call to map. The tests cover blocking, pushing rocks, switches,
 * spikes, monsters, water, throws, a flying stone, monsters' paths, the goal's score, and loading
 * level 1's props from the game's own data.
 */
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the levels rest on, on small maps made here: the walker is updated directly while the
 * MIDlet stays on its splash, which touches neither the map nor the arrow keys.
 */
public class WalkerRulesTest {

    /**
     * Indexes into GameMIDlet.keyStates for the four arrows, as walk uses them.
     */
    static final int LEFT = 0, UP = 1, RIGHT = 2, DOWN = 3;

    GameScene scene;
    Walker walker;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void newScene() {
        scene = new GameScene(Phone.midlet);
        // keyStates is static and shared with the running MIDlet, so keys left over from an
        // earlier test would otherwise move the walker.
        Arrays.fill(GameMIDlet.keyStates, (byte) 0);
    }

    /**
     * Lays out the map, one string a row: '.' floor, '#' wall, '~' water, '>' arrow, 'L' a ledge
     * over floor, '^' spikes, 'r' a rock of group 0, 'q' a rock of group 1, 's' the switch of group 0;
     * 'w' marks the walker's cell.
     */
    void map(String... rows) {
        // tile numbers 1..5: floor, wall, water, arrow to the right, ledge
        byte[] attributes = {64, 65, 86, 32, 115};
        // The five attributes fill slots 0 to 4 of the shared table, one below the tile numbers 1
        // to 5 that the layers hold.
        System.arraycopy(attributes, 0, TileMap.tileAttributes, 0, attributes.length);
        TileMap.width = rows[0].length();
        TileMap.height = rows.length;
        TileMap.baseLayer = new short[TileMap.width * TileMap.height];
        TileMap.overlayLayer = new short[TileMap.width * TileMap.height];
        // Three props per cell: a kind, then two values. For spikes the second value is 1 when
        // raised, and a test lowers one by setting it to 0. For a rock the second value is its own
        // start cell and the third its group.
        TileMap.cellProps = new short[TileMap.width * TileMap.height][3];
        int walkerX = 0, walkerY = 0;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < TileMap.width; x++) {
                int j = y * TileMap.width + x;
                char c = rows[y].charAt(x);
                TileMap.baseLayer[j] = (short) (c == '#' ? 2 : c == '~' ? 3 : c == '>' ? 4 : 1);
                TileMap.overlayLayer[j] = (short) (c == 'L' ? 5 : 0);
                short[] prop = TileMap.cellProps[j];
                if (c == '^') { prop[0] = 4; prop[1] = 1; }
                // A rock's start cell is j = y * width + x; for example, 1 for (1, 0) on a
                // four-wide map. A switch sends the rocks of its group back there.
                if (c == 'r' || c == 'q') { prop[0] = (short) (c == 'r' ? 5 : 6); prop[1] = (short) j; prop[2] = (short) (c == 'r' ? 0 : 1); }
                if (c == 's') prop[0] = 11;
                if (c == 'w') { walkerX = x; walkerY = y; }
            }
        }
        // The walker starts on the 'w' cell, or on (0, 0) if no cell is marked.
        walker = new Walker((byte) walkerX, (byte) walkerY, scene);
    }

    void run(int updates) {
        for (int i = 0; i < updates; i++) walker.update();
    }

    void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) walker.update();
        assertTrue(condition.getAsBoolean());
    }

    /** Holds the arrow key for one walk: the turn or the start, then four steps. */
    void walk(int key) {
        // 2 is the held state. Five updates cover the turn or start and four steps, and one more
        // update with the key released lets the walker settle.
        GameMIDlet.keyStates[key] = 2;
        run(5);
        GameMIDlet.keyStates[key] = 0;
        run(1);
    }

    void place(int x, int y) {
        // Cells are 16 pixels: x is the cell's centre and y its bottom edge, so (2, 0) is (40,
        // 16).
        walker.setPosition(x * 16 + 8, (y + 1) * 16);
    }

    void assertAt(int x, int y) {
        assertEquals("x", x, walker.posX / 16);
        assertEquals("y", y, walker.posY / 16 - 1);
        // The remainders check that the walker stands exactly on a cell, not between two.
        assertEquals(8, walker.posX % 16);
        assertEquals(0, walker.posY % 16);
    }

    @Test
    public void wallsAndTheMapEdgeBlockAndFloorLetsTheWalkerStepOneCell() {
        map("w#..");
        // The wall at (1, 0) blocks the first step. From (2, 0) one step reaches (3, 0), the last
        // column, and then the map's right and top edges block.
        walk(RIGHT);
        assertAt(0, 0);
        place(2, 0);
        walk(RIGHT);
        assertAt(3, 0);
        walk(RIGHT);
        assertAt(3, 0);
        walk(UP);
        walk(UP);
        assertAt(3, 0);
    }

    @Test
    public void aRockIsPushedIntoAFreeCellButNotIntoAWallOrAnotherRock() {
        map("wr..#",
            ".rr..");
        // Two pushes move the rock from column 1 to column 3 and the walker to column 2. The third
        // push fails because the wall at column 4 is behind the rock.
        walk(RIGHT);
        walk(RIGHT);
        assertAt(2, 0);
        assertEquals(5, TileMap.getCellValue(2, 3, 0));
        walk(RIGHT);
        assertAt(2, 0);
        assertEquals(5, TileMap.getCellValue(2, 3, 0));
        place(0, 1);
        // On row 1 the rock at (1, 1) has another rock behind it, so it does not move and neither
        // does the walker.
        walk(RIGHT);
        assertAt(0, 1);
        assertEquals(5, TileMap.getCellValue(2, 1, 1));
    }

    @Test
    public void aSwitchReturnsTheRocksOfItsGroupOnly() {
        map("wr..",
            ".q..",
            "s...");
        walk(RIGHT);
        place(0, 1);
        walk(RIGHT);
        // After one push each, group 0's rock is at (2, 0) and group 1's rock at (2, 1).
        assertEquals(5, TileMap.getCellValue(2, 2, 0));
        assertEquals(6, TileMap.getCellValue(2, 2, 1));
        place(0, 2);
        // One update on the switch at (0, 2) returns group 0's rock to (1, 0) and clears (2, 0);
        // group 1's rock stays where it was.
        run(1);
        assertEquals(5, TileMap.getCellValue(2, 1, 0));
        assertEquals(0, TileMap.getCellValue(2, 2, 0));
        assertEquals(6, TileMap.getCellValue(2, 2, 1));
    }

    @Test
    public void raisedSpikesAndMonstersCostAHeartAndSendTheWalkerToItsRegionsRespawnPoint() {
        // Seventeen rows of nineteen columns, so the map spans rows 0 to 16 and reaches the
        // respawn cell (18, 14).
        String[] rows = new String[17];
        Arrays.fill(rows, "...................");
        rows[5] = "....w^..^..........";
        map(rows);
        // level 0: cells in rows 0..16 respawn at (18, 14)
        TileMap.cellProps[5 * TileMap.width + 8][1] = 0;
        // The lowered spikes at (8, 5) cost nothing: after 20 more updates on them the walker
        // still has six hearts.
        place(7, 5);
        walk(RIGHT);
        run(20);
        assertEquals(6, scene.hearts);
        assertAt(8, 5);
        // The raised spikes at (5, 5) cost a heart and send the walker to (18, 14), not back to
        // (4, 5).
        place(4, 5);
        walk(RIGHT);
        runUntil(() -> scene.hearts == 5 && walker.animIndex < 12);
        assertAt(18, 14);
        // The monster placed on the respawn cell leaves the walker alone at (10, 10). Once the
        // walker is put on the monster's cell it costs a heart, and the respawn is again (18, 14).
        scene.spawnEntity((byte) 0, 18, 14, (byte) 1);
        place(10, 10);
        run(20);
        assertEquals(5, scene.hearts);
        place(18, 14);
        runUntil(() -> scene.hearts == 4 && walker.animIndex < 12);
        assertAt(18, 14);
    }

    @Test
    public void waterCostsAHeartAndReturnsTheWalkerToTheCellItLastLeft() {
        map("w..~");
        // The third step right goes into the water at (3, 0), which costs a heart and returns the
        // walker to (2, 0).
        walk(RIGHT);
        walk(RIGHT);
        walk(RIGHT);
        runUntil(() -> scene.hearts == 5 && walker.animIndex < 12);
        assertAt(2, 0);
    }

    @Test
    public void anArrowTileThrowsTheWalkerThreeCellsItsWay() {
        map(".....",
            "w....");
        // One update with UP held turns the walker to face up before it is put on the arrow; the
        // arrow still throws it right, to (3, 0).
        GameMIDlet.keyStates[UP] = 2;
        run(1);
        GameMIDlet.keyStates[UP] = 0;
        place(0, 0);
        // Tile 4, the arrow, is written into cell 0 only after the walker stands there.
        TileMap.baseLayer[0] = 4;
        runUntil(() -> walker.animIndex == 8);
        runUntil(() -> walker.animIndex == 6);
        assertAt(3, 0);
    }

    @Test
    public void aThrowOntoALedgeLandsOneCellHigherUpOnIt() {
        map(".....",
            ">..L.",
            "w....");
        // Put on the arrow at (0, 1), the walker is thrown right. The landing cell (3, 1) has a
        // ledge, so it ends one row up at (3, 0) with phase 1.
        place(0, 1);
        runUntil(() -> walker.animIndex == 8);
        runUntil(() -> walker.animIndex == 6);
        run(1);
        assertAt(3, 0);
        assertEquals(1, walker.phase);
    }

    @Test
    public void aFlyingStoneCarriesTheWalkerAndMonstersWalkTheirSquare() {
        map("w.......");
        // A stone spawned on the walker's cell moves one pixel per update: 64 updates take it from
        // x = 8 to 4 * 16 + 8 = 72, carrying the walker with no heart lost.
        scene.spawnEntity((byte) 3, 0, 0, (byte) 2);
        MovingEntity stone = scene.entities[0];
        for (int i = 0; i < 64; i++) {
            stone.update();
            walker.update();
        }
        assertEquals(4 * 16 + 8, stone.x);
        assertEquals(stone.x, walker.posX);
        assertEquals(6, scene.hearts);
        // Twelve updates and then 64 more bring the stone back to x = 8, its start.
        for (int i = 0; i < 12 + 64; i++) stone.update();
        assertEquals(8, stone.x);
        scene.spawnEntity((byte) 0, 5, 5, (byte) 1);
        MovingEntity monster = scene.entities[1];
        // A monster spawned at (5, 5) moves two pixels per update. After 32 updates it is four
        // cells up, at y = 1 * 16 + 8 = 24, with dir 2. Ninety-six more finish a square of four
        // 32-update sides, back at (5, 5).
        for (int i = 0; i < 32; i++) monster.update();
        assertEquals(5 * 16 + 8, monster.x);
        assertEquals(1 * 16 + 8, monster.y);
        assertEquals(2, monster.dir);
        for (int i = 0; i < 96; i++) monster.update();
        assertEquals(5 * 16 + 8, monster.x);
        assertEquals(5 * 16 + 8, monster.y);
    }

    @Test
    public void theGoalWinsWithEnoughRequiredPickupsAndSumsTheScore() throws Exception {
        map("w");
        // evaluateBattle reads the scene's private player, so this test's walker is set there by
        // reflection.
        java.lang.reflect.Field player = GameScene.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(scene, walker);
        // Cell (44, 5): x at the cell's centre, y at the bottom edge 6 * 16, where evaluateBattle
        // finds the goal.
        walker.setPosition(44 * 16 + 8, 6 * 16);
        scene.pickups = 2;
        // Two required pickups are too few: the result is 0 with explanation 3. Three are enough
        // to win.
        assertEquals(0, ((Integer) Phone.call(scene, "evaluateBattle")).intValue());
        assertEquals(3, scene.explanationIndex);
        scene.pickups = 3;
        scene.scorePickups = 4;
        scene.hearts = 5;
        scene.levelTicks = 600;
        assertEquals(1, ((Integer) Phone.call(scene, "evaluateBattle")).intValue());
        // 60 of the level's 120 seconds left give 50 points each
        assertEquals(2000 + 40 + 1000 + 3000, scene.score);
        scene.score = 0;
        scene.timeBonus = 0;
        // 1300 ticks is past the 120 seconds (1200 ticks), so the bonus is 0: 2000 + 40 + 1000 =
        // 3040. Score and bonus are reset first so this sum stands alone.
        scene.levelTicks = 1300;
        assertEquals(1, ((Integer) Phone.call(scene, "evaluateBattle")).intValue());
        assertEquals(2000 + 40 + 1000, scene.score);
        scene.hearts = 0;
        // With zero hearts the result is -1 even on the goal. Away from it, at (10, 10), with
        // hearts left the result is 0.
        assertEquals(-1, ((Integer) Phone.call(scene, "evaluateBattle")).intValue());
        walker.setPosition(10 * 16 + 8, 10 * 16);
        scene.hearts = 5;
        assertEquals(0, ((Integer) Phone.call(scene, "evaluateBattle")).intValue());
    }

    @Test
    public void loadPropsTurnsTheLevelsCodesIntoPropsAndMonsters() {
        TileMap tileMap = new TileMap(scene);
        // Loads level 1's map and props from the game's data into TileMap's shared statics: 33 by
        // 39 cells.
        assertTrue(tileMap.loadMap(1));
        tileMap.loadProps(1);
        assertEquals(33, TileMap.width);
        assertEquals(39, TileMap.height);
        assertEquals(1, TileMap.bit0(TileMap.getTileAttribute(0, 0, 0)));
        assertEquals(0, TileMap.bit0(TileMap.getTileAttribute(0, 18, 2)));
        assertEquals(1, TileMap.getCellValue(2, 18, 3));
        assertEquals(2, TileMap.getCellValue(2, 18, 4));
        assertEquals(3, TileMap.getCellValue(2, 18, 8));
        assertEquals(4, TileMap.getCellValue(2, 24, 3));
        short[] rock = TileMap.cellProps[10 * 33 + 22];
        // The rock at (22, 10) keeps 10 * 33 + 22 = 352 as its start cell and belongs to group 0;
        // (25, 12) holds the switch.
        assertArrayEquals(new short[] {5, 10 * 33 + 22, 0}, rock);
        assertArrayEquals(new short[] {11, 0, 0}, TileMap.cellProps[12 * 33 + 25]);
        assertEquals(0, scene.entities[0].mode);
        assertEquals(1, scene.entities[0].dir);
        assertEquals(1, scene.entities[1].mode);
        // The level's codes also spawn the entities; the second one, mode 1, stands at cell (5,
        // 25), shown here by its centre coordinates.
        assertEquals(5 * 16 + 8, scene.entities[1].x);
        assertEquals(25 * 16 + 8, scene.entities[1].y);
    }
}
