/**
 * Class used to simulate crude entity motions
 */
public class MovingEntity {

    byte mode = 0;
    int x, y;
    byte dir = 1;
    byte speed = 4;
    byte step = 2;
    int prevX, prevY;

    // sprite phase is the type of the sprite, according to the view direction
    // the character waggle animation uses phases [0 .. 2]
    int phase = 0;

    // sequence of indices to use in waggling the sprite
    int[] frameSeq = new int[] { 1, 0, 1, 2 };

    // index of current waggle frame
    int frameIndex = 0;

    byte[] hitBox = {-6, -6, 6, 6};

    // used by mode 3
    int waitTicks = 0;

    public void setMotion(byte mode, int x, int y, byte dir) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.dir = dir;

        // prevCoords are used by update() to detect the distance traveled
        prevY = y;
        prevX = x;

        // mode 1 moves faster
        step = 2;
        if (mode == 1) {
            step = 4;
        }

        if (mode == 3) {
            step = 1;
        }
    }

    public void update() {

        // don't move if stopped temporarily
        if (waitTicks == 0) {

            switch (dir) {
                case 0: // left
                    x -= step;
                    break;

                case 1: // up
                    y -= step;
                    break;

                case 2: // right
                    x += step;
                    break;

                case 3: // down
                    y += step;
                    break;
            }
        }

        switch (mode) {

            case 0:
            case 1:
                int dx = Math.abs(x - prevX);
                int dy = Math.abs(y - prevY);

                if (dx == TileMap.tileWidth * speed || dy == TileMap.tileHeight * speed) {

                    dir++;

                    if (dir > 3) {
                        dir = 0;
                    }

                    prevY = y;
                    prevX = x;
                }

                frameIndex++;

                if (frameIndex >= frameSeq.length) {
                    frameIndex = 0;
                }

                phase = dir * 3 + frameSeq[frameIndex];
                break;

            case 3:
                int cx = Math.abs(x - prevX);
                int cy = Math.abs(y - prevY);

                // if the full distance was traveled
                if (cx == TileMap.tileWidth * speed || cy == TileMap.tileHeight * speed) {

                    // for a number of game ticks, wait before turning around
                    if (waitTicks > 10) {
                        dir += 2;
                        dir %= 4;
                        prevY = y;
                        prevX = x;
                        waitTicks = 0;
                    } else {
                        waitTicks++;
                    }
                }

                break;
        }
    }
}
