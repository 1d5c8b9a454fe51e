/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: getDirectGraphics
 * wraps a MIDP 2.0 Graphics, and the transforms become javax.microedition.lcdui.game.Sprite ones.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    // indexed by the DirectGraphics flags; ROTATE_270 turns counter-clockwise, a Sprite turns clockwise
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT270
    };

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int transform) {
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        TRANSFORMS[transform & 7], x, y, anchor);
            }
        };
    }
}
