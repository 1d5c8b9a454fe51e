import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileMap {

    GameScene gameScene = null;

    Image backgroundBuffer = null;

    static Image tiles[] = new Image[200];
    static byte[] tileAttributes = new byte[200];

    // tile attributes of each tile image
    byte[][] sheetAttributes = {
        {},
        {112, 112, 112, 65, 65, 65, 115, 115, 115, 65, 65, 65, 115, 115, 115, 65, 65, 65, 64, 65, 65, 64, 64, 64, 83, 83,
        65, 0, 65, 65, 83, 83, 64, 32, 65, 65, 65, 65, 65, 65, 65, 65, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82,
        82, 82, 82, 16, 48},
        {66, 82, 86, 82, 86, 82, 66, 66, 66, 82, 83, 83, 66, 66, 70, 82, 83, 83, 83, 83, 83, 83, 82, 82, 66, 66, 67, 67,
        67, 67},
        {67, 66, 66, 67, 67, 83, 67, 67, 67, 67, 67, 67, 66, 66, 66, 66, 66, 82},
        {67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 66, 66, 67, 67, 67, 67, 66, 66, 66, 66, 66, 66, 66, 66, 66,
        66, 66},
        {66, 66, 82, 83, 82, 82, 66, 66, 82, 83, 82, 86, 66, 66, 82, 83, 82, 86, 82, 86, 82, 86, 82, 82},
        {80, 80, 83, 83, 80, 64, 83, 83, 83, 83, 83, 83, 83, 83, 65, 64, 64, 98},
        {82, 82, 83, 82, 82, 82, 82, 82, 82, 82, 82, 86, 82, 82, 82, 70, 83, 83},
        {67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67},
        {64, 64, 112, 112, 112, 83, 65, 65, 65, 65, 65, 65},
        {83, 83, 83, 83, 83, 80}
    };

    // tile image files used by each map
    byte[][] mapIndex = {
        {1, 6, 9},
        {4, 8, 10},
        {5, 7},
        {3},
        {2, 6},
        {1, 6, 9, 8, 10}
    };

    // prop codes of each map
    byte[][] propCodes = {
        {0, 96, 97, 98, 92},
        {0, 36, 37, 38, 32, 60, 61, 62, 63, 64, 65, 54, 55, 56, 57, 58, 59},
        {0, 48, 49, 50, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 43},
        {0, 24, 25, 26, 20, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 54, 55, 56, 50, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 49},
        {0, 96, 97, 98, 92, 93, -1, -1, -1, -1, -1, 95, -1, -1, -1, -1, -1}
    };

    byte[][] itemCodes = {
        {-1, 101},
        {48, 41, 49, 50, 51, 42, 52, 53},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 55, 56, 57, 58},
        {31, 29, 32, 33, 34, 30, 35, 36},
        {-1, -1, -1, -1, 64, 60, 65, 66, -1, -1, 67, 68, 69, 70},
        {108, 101, 109, 110, 111, 102, 112, 113}
    };

    // per-cell properties: [0] - prop index, [1] and [2] - extra data
    static short[][] cellProps = null;

    // Map data. Each array element represents a map tile
    // The shown layer
    static short overlayLayer[] = null;

    // The base layer of the map
    static short baseLayer[] = null;

    // Map width and height, in tiles
    static int width = 0;
    static int height = 0;

    static int tileWidth = 16;
    static int tileHeight = 16;

    // flag to indicate that the buffer has to be recalculated
    static boolean needRepaint = false;
    static int time = 0;
    int reservedValue = 0;

    // [0] - last first tile x, [1] - last first tile y
    // [2] - last last tile x, [3] - last last tile y
    int lastTiles[] = { 0, 0, 0, 0 };

    // width and height of the background buffer
    int bgBufferWidth = 0, bgBufferHeight = 0;

    // regions of each map, given as tile rectangles
    static byte[][][] regions = {
        { { 0, 17, 49, 48 }, { 0, 0, 49, 16 } },
        {
            { 0, 0, 13, 38 }, { 13, 0, 32, 6 }, { 13, 7, 32, 18 },
            { 13, 19, 32, 38 }, },
        { { 0, 0, 0, 0 } },
        {
            { 0, 0, 22, 13 }, { 23, 0, 49, 13 }, { 0, 14, 20, 27 }, { 0, 28, 20, 41 },
            { 21, 14, 33, 41 }, { 34, 14, 49, 25 },
            { 34, 26, 49, 41 } },
        {
            { 0, 0, 14, 7 }, { 17, 0, 29, 7 }, { 47, 0, 59, 13 },
            { 0, 17, 28, 29 }, { 36, 19, 48, 28 }, },
        {
            { 0, 0, 17, 48 }, { 18, 0, 29, 22 }, { 30, 0, 44, 22 }, { 18, 23, 44, 48 }
        }
    };

    // respawn point of each region, given as tile coordinates
    static byte respawnPoints[][][] = {
        { { 7, 41 }, { 18, 14 }, },
        { { 8, 27 }, { 19, 4 }, { 29, 10 },
            { 16, 25 }, },
        { { 14, 58 } },
        { { 14, 12 }, { 23, 7 }, { 14, 26 }, { 19, 36 },
            { 32, 20 }, { 41, 24 }, { 42, 40 }, },
        { { 5, 1 }, { 24, 5 }, { 56, 11 },
            { 22, 20 }, { 39, 24 } },
        { { 1, 20 }, { 18, 8 }, { 33, 21 }, { 24, 23 }, },
    };

    static byte[][] startPoints = {
        { 6, 45 }, {18, 2}, {14, 58}, {42, 40}, {5, 1}, {1, 20}
    };

    static byte[][] goalRects = {
        { 44, 5, 45, 8 }, { 28, 36, 29, 37 }, { 9, 3, 9, 3 },
        { 42, 5, 44, 7 }, { 53, 0, 54, 1 }, { 29, 3, 31, 5 }
    };

    /** Creates a new instance of TileMap */
    public TileMap(GameScene gs) {
        gameScene = gs;
    }

    boolean loadMap(int level) {

        int index = 0;
        Image source = null;

        InputStream is;
        DataInputStream dis;

        // free old tiles
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i] = null;
            }
        }

        System.gc();

        // load needed tiles
        try {
            for (int j = 0; j < mapIndex[level].length; j++) {

                source = Image.createImage("/" + mapIndex[level][j]
                        + ".png");
                int xCount = source.getWidth() / tileWidth;
                int yCount = source.getHeight() / tileHeight;

                // find tiles in the image and cut them
                for (int y = 0; y < yCount; y++) {
                    for (int x = 0; x < xCount; x++) {

                        tileAttributes[index + y * xCount + x] = sheetAttributes[mapIndex[level][j]][y * xCount + x];
                        tiles[index + y * xCount + x] = Image.createImage(source, tileWidth * x,
                                tileHeight * y, tileWidth, tileHeight, Sprite.TRANS_NONE);
                    }
                }
                // the next image will be appended
                index += xCount * yCount;
            }

            // load overlay layer
            is = this.getClass().getResourceAsStream(
                    "/map" + level + "1.map");
            dis = new DataInputStream(is);

            // get map width and height
            width = dis.readUnsignedByte();
            height = dis.readUnsignedByte();

            // create new array
            overlayLayer = new short[width * height];

            for (int i = 0; i < overlayLayer.length; i++) {

                overlayLayer[i] = (short) dis.readUnsignedByte();
            }

            dis.close();

            // load base layer
            is = this.getClass().getResourceAsStream(
                    "/map" + level + "0.map");
            dis = new DataInputStream(is);

            // skip the map width and height
            dis.readUnsignedByte();
            dis.readUnsignedByte();

            // create new array
            baseLayer = new short[width * height];

            for (int i = 0; i < baseLayer.length; i++) {

                baseLayer[i] = (short) dis.readUnsignedByte();
            }

            // close stream
            dis.close();
            return true;

        } catch (Exception e) {
            System.out.println("load map error" + e);
        }
        return false;
    }

    void loadProps(int level) {

        InputStream is;
        DataInputStream dis;

        try {
            is = this.getClass().getResourceAsStream(
                    "/map" + level + "2.map");
            dis = new DataInputStream(is);

            // ignore the map sizes
            dis.readUnsignedByte();
            dis.readUnsignedByte();

            // create new array
            cellProps = new short[width * height][];

            int kind;
            int k = 0;

            for (int j = 0; j < cellProps.length; j++) {

                // read the cell code
                short code = (short) dis.readUnsignedByte();
                kind = code;

                // check if the code matches an item
                if (kind > 0) {
                    boolean found = false;

                    for (k = 0; k < itemCodes[level].length; k++) {
                        if (kind == itemCodes[level][k]) {
                            found = true;
                            kind = k;
                            break;
                        }
                    }

                    if (found) {
                        if (kind < 4) {
                            gameScene.spawnEntity((byte) 0, j % width, j / width, (byte) kind);
                        } else {
                            if (kind < 8) {
                                gameScene.spawnEntity((byte) 1, j % width, j / width, (byte) (kind - 4));
                            } else {
                                if (kind >= 10 && kind < 14) {
                                    gameScene.spawnEntity((byte) 3, j % width, j
                                            / width, (byte) (kind - 10));
                                }
                            }
                        }
                    }
                }

                kind = code;

                // map the code to its prop index
                if (kind > 0) {
                    for (k = 1; k < propCodes[level].length; k++) {

                        if (kind == propCodes[level][k]) {
                            kind = k;
                            break;
                        }
                    }
                }

                if (kind < propCodes[level].length) {
                    if (kind < 4) {
                        cellProps[j] = new short[3];
                    } else if (kind == 4) {
                        cellProps[j] = new short[3];
                    } else if (kind <= 10) {
                        cellProps[j] = new short[3];
                        cellProps[j][1] = (short) j;
                        cellProps[j][2] = (short) (kind - 5);

                    } else if (kind <= 16) {

                        cellProps[j] = new short[3];
                        cellProps[j][1] = 0;
                        cellProps[j][2] = (short) (kind - 11);

                    } else if (kind == 17) {

                        cellProps[j] = new short[3];
                    }

                    // set the prop index
                    cellProps[j][0] = (short) kind;
                } else {

                    cellProps[j] = new short[3];
                    cellProps[j][0] = 0;
                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("load prop error " + e);
        }
    }

    // creates a buffer for background, two tiles larger than the screen in each direction
    void initBuffer() {
        bgBufferWidth = (GameMIDlet.screenWidth + tileWidth * 2) & ~(tileWidth - 1);
        bgBufferHeight = (GameMIDlet.screenHeight + tileHeight * 2) & ~(tileHeight - 1);

        backgroundBuffer = Image.createImage(bgBufferWidth, bgBufferHeight);
        needRepaint = true;
    }

    // draws the background tilemap
    void draw(Graphics g, int viewX, int viewY) {

        Graphics bgG = backgroundBuffer.getGraphics();

        int firstTileX = viewX / tileWidth;
        int firstTileY = viewY / tileHeight;
        int lastTileX = firstTileX + GameMIDlet.screenWidth / tileWidth + 1;
        int lastTileY = firstTileY + GameMIDlet.screenHeight / tileHeight + 1;

        if (needRepaint) {
            needRepaint = false;
            drawTiles(bgG, firstTileX, firstTileY, lastTileX, lastTileY);
            lastTiles[0] = firstTileX;
            lastTiles[1] = firstTileY;
            lastTiles[2] = lastTileX;
            lastTiles[3] = lastTileY;
        }

        if(lastTiles[0] != firstTileX) {
            if(lastTiles[0] < firstTileX) {
                // draw right
                drawTiles(bgG, lastTiles[2] + 1, firstTileY, lastTileX, lastTileY);
            } else {
                // draw left
                drawTiles(bgG, firstTileX, firstTileY, lastTiles[0] - 1, lastTileY);
            }

            lastTiles[0] = firstTileX;
            lastTiles[2] = lastTileX;
        }

        if(lastTiles[1] != firstTileY) {
            if(lastTiles[1] < firstTileY) {
                // draw bottom
                drawTiles(bgG, firstTileX, lastTiles[3] + 1, lastTileX, lastTileY);
            } else {
                // draw up
                drawTiles(bgG, firstTileX, firstTileY, lastTileX, lastTiles[1] - 1);
            }

            lastTiles[1] = firstTileY;
            lastTiles[3] = lastTileY;
        }

        int left = viewX % bgBufferWidth;
        int top = viewY % bgBufferHeight;
        int right = (viewX + GameMIDlet.screenWidth) % bgBufferWidth;
        int bottom = (viewY + GameMIDlet.screenHeight) % bgBufferHeight;
        
        // set the bg buffer as the source for drawing
        if (right > left) { // no x wrap
            if (bottom > top) { // no split is needed
                drawPart(g, left, top, GameMIDlet.screenWidth, GameMIDlet.screenHeight, 0, 0);
            } else { // y split
                drawPart(g, left, top, GameMIDlet.screenWidth, GameMIDlet.screenHeight - bottom, 0, 0);
                drawPart(g, left, 0, GameMIDlet.screenWidth, bottom, 0, GameMIDlet.screenHeight - bottom);
            }
        } else { // x wrap
            if (bottom > top) { // x split
                drawPart(g, left, top, GameMIDlet.screenWidth - right, GameMIDlet.screenHeight, 0, 0);
                drawPart(g, 0, top, right, GameMIDlet.screenHeight, GameMIDlet.screenWidth - right, 0);
            } else { // both splits
                // draw upper left corner
                drawPart(g, left, top, GameMIDlet.screenWidth - right, GameMIDlet.screenHeight - bottom,
                        0, 0);
                // draw bottom left corner
                drawPart(g, left, 0, GameMIDlet.screenWidth - right, bottom, 0,
                        GameMIDlet.screenHeight - bottom);
                // draw upper right corner
                drawPart(g, 0, top, right, GameMIDlet.screenHeight - bottom, GameMIDlet.screenWidth
                        - right, 0);
                // draw bottom right corner
                drawPart(g, 0, 0, right, bottom, GameMIDlet.screenWidth - right,
                        GameMIDlet.screenHeight - bottom);
            }
        }
    }

    // copies the image data from the bg buffer into g
    void drawPart(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(backgroundBuffer, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
    }

    // draws the tiles between the given tile coordinates into the bg buffer
    void drawTiles(Graphics g, int x1, int y1, int x2, int y2) { 

        int destX = 0;
        int destY = y1 * tileHeight % bgBufferHeight;

        for (int j = y1; j <= y2; j++) {

            if (j >= height) {
                break;
            }

            destX = x1 * tileWidth % bgBufferWidth;

            for (int i = x1; i <= x2; i++) {

                if (i >= width) {
                    break;
                }

                int z = cellIndex(i, j);
                g.setClip(destX, destY, tileWidth, tileHeight);
                g.drawImage(tiles[baseLayer[z] - 1],
                        destX, destY,
                        Graphics.LEFT | Graphics.TOP);

                // check if the overlay layer data exists at the current position
                if (z >= 0 && overlayLayer[z] > 0) { // Tile 0 is no tile

                    // Draw the tile
                    int addr = overlayLayer[z] - 1;
                    g.drawImage(tiles[addr],
                            destX, destY,
                            Graphics.LEFT | Graphics.TOP);
                }

                destX += tileWidth;

                if (destX >= bgBufferWidth) {
                    destX -= bgBufferWidth;
                }
            }

            destY += tileHeight;

            if (destY >= bgBufferHeight) {
                destY -= bgBufferHeight;
            }
        }
    }

    // returns the index of the given cell in the map array (used by tiles and props)
    int cellIndex(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return -1;
        }

        return x + (y * width);
    }

    // returns the attributes of the tile at the given position
    static byte getTileAttribute(int layer, int x, int y) {

        short cell;

        // check if the layer data is located at the given position
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return 1;
        }

        cell = 0;

        // determine the tile number
        if (layer == 0) { // the base layer
            cell = baseLayer[x + (y * width)];
        } else if (layer == 1) { // the overlay layer
            cell = overlayLayer[x + (y * width)];
        }

        if (cell > 0) {
            return tileAttributes[cell - 1];
        }

        return 0; // no data
    }

    // returns the tile/prop index at the given position
    static byte getCellValue(int layer, int x, int y) {
        // check if the layer data is located at the given position
        short cell;

        if (x < 0 || x >= width || y < 0 || y >= height) {
            return 1;
        }

        cell = 0;

        // determine the tile number
        if (layer == 0) { // the base layer
            cell = baseLayer[x + (y * width)];
        } else if (layer == 1) { // the overlay layer
            cell = overlayLayer[x + (y * width)];
        } else if (layer == 2) { // props
            cell = cellProps[x + (y * width)][0];
        }

        return (byte) cell;
    }

    static void setCellValue(int layer, int x, int y, short to) {
        // check if the layer data is located at the given position
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return;
        }

        if (layer == 0) { // the base layer
            baseLayer[x + (y * width)] = to;
        } else if (layer == 1) { // the overlay layer
            overlayLayer[x + (y * width)] = to;
        } else if (layer == 2) { // the prop layer
            cellProps[x + (y * width)][0] = to;

        }
    }

    // returns the top four bits of value
    static byte highNibble(byte value) {
        return (byte) ((value & 0xF0) >> 4);
    }

    // accessor methods for single bits in byte values
    
    static byte bit0(byte value) {
        return (byte) (value & 0x01);
    }

    static byte bit1(byte value) {
        return (byte) ((value & 0x02) >> 1);
    }

    static byte bit2(byte value) {
        return (byte) ((value & 0x04) >> 2);
    }
}
