/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * what SpriteSheet uses: the transform flags and drawImage, handed on to MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 1;
    int FLIP_VERTICAL = 2;
    int ROTATE_270 = 4;

    /** Draws the whole image, flipped first and then turned, its transformed box anchored at x, y. */
    void drawImage(Image image, int x, int y, int anchor, int transform);
}
