/*
 * Loads a sprite atlas image and its binary layout table, then draws frames built from rectangles
 * of that atlas, with optional mirroring and rotation. load must run first: it fills the source
 * rectangles, the frames (each a list of parts referencing a rectangle, a flip mode and an
 * offset), per-frame anchor data and the animations (pairs of frame index and tick count).
 * getFrame and getFrameTicks look up an animation step, and drawFrame draws one frame relative to
 * an anchor point.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    Image atlas = null;
    /**
     * Four shorts per source rectangle in atlas pixels: x, y, width, height.
     */
    short[] rects = null; 
    /**
     * Per frame, four shorts per part: rectangle index, flip mode, x offset and y offset.
     */
    short[][] frames = null;

    /**
     * Per animation, alternating frame index and tick count, so step k sits at 2k and 2k + 1.
     */
    short[][] animations = null; 
    short[] animationLengths = null; 
    short[][] anchors = null; 
    short[][] altAnchors = null; 
    int[][] extraInts = null; 
    
    /**
     * Reads baseName.png and baseName.bin; the fields must be read in exactly this order, because
     * the file has no markers and DataInputStream reads big-endian values in sequence.
     */
    public void load(String baseName) throws Exception {
        atlas = Image.createImage("/" + baseName + ".png");
        InputStream resourceStream = this.getClass().getResourceAsStream("/" + baseName + ".bin");
        DataInputStream stream = new DataInputStream(resourceStream);
        // The first two bytes are skipped unread.
        stream.skip(2);
        short rectCount = stream.readShort();
        rects = new short[rectCount * 4];
        for (int i = 0; i < rectCount * 4; i++) {
            rects[i] = stream.readShort();
        }
        short frameCount = stream.readShort();
        anchors = new short[frameCount][4];
        altAnchors = new short[frameCount][4];
        frames = new short[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            for (int j = 0; j < 4; j++) {
                // Anchor values are single signed bytes widened to short.
                anchors[i][j] = stream.readByte();
            }
            // Only a flag byte of 1 makes the four override shorts present; otherwise that frame's
            // altAnchors row stays zero.
            boolean hasOverride = stream.readByte() == 1;
            if (hasOverride) {
                for (int j = 0; j < 4; j++) {
                    altAnchors[i][j] = stream.readShort();
                }
            }
            short partCount = stream.readShort();
            frames[i] = new short[partCount * 4];
            for (int j = 0; j < partCount * 4; j++) {
                frames[i][j] = stream.readShort();
            }
        }
        short animationCount = stream.readShort();
        extraInts = new int[animationCount][4];
        animations = new short[animationCount][];
        animationLengths = new short[animationCount];
        for (int i = 0; i < animationCount; i++) {
            // Same optional layout for animations: a flag of 1 means four ints follow, else
            // extraInts stays zero.
            boolean hasExtra = stream.readByte() == 1;
            if (hasExtra) {
                for (int j = 0; j < 4; j++) {
                    extraInts[i][j] = stream.readInt();
                }
            }
            short count = stream.readShort();
            animationLengths[i] = count;
            animations[i] = new short[count * 2];
            for (int j = 0; j < count * 2; j++) {
                animations[i][j] = stream.readShort();
            }
        }
        stream.close();
    }	
	
    /**
     * Returns -1 for an unknown animation or step; with animation data {3, 2, 7, 4}, step 1 yields
     * 4 ticks and getFrame yields frame 7.
     */
    public int getFrameTicks(int index, int frameIdx) {
        if (index < 0 || index >= animationLengths.length) {
            return -1;
        }
        if (frameIdx < 0 || frameIdx >= animationLengths[index]) {
            return -1;
        }
        return animations[index][frameIdx * 2 + 1];
    }
	
    public int getFrame(int index, int frameIdx) {
        if (index < 0 || index >= animationLengths.length) {
            return -1;
        }
        if (frameIdx < 0 || frameIdx >= animationLengths[index]) {
            return -1;
        }
        return animations[index][frameIdx * 2 + 0];
    }
	
    /**
     * Draws each part by clipping to its destination rectangle and drawing the whole atlas shifted
     * so the source rectangle lands inside the clip.
     */
    public void drawFrame(Graphics graphics, int anchorX, int anchorY,
            int frameIndex, boolean flipX, boolean flipY) {
        if (frameIndex < 0 || frameIndex >= frames.length) {
            System.out.println(" frameIndex error");
            return;
        }
        short[] partList = frames[frameIndex];
        for (int i = 0; i < partList.length; i += 4) {
            short rectIndex = partList[i];
            short flipMode = partList[i + 1];
            short offsetX = partList[i + 2];
            short offsetY = partList[i + 3];
            int sx = rects[rectIndex * 4 + 0];
            int sy = rects[rectIndex * 4 + 1];
            short w = rects[rectIndex * 4 + 2];
            short h = rects[rectIndex * 4 + 3];
            boolean fx = flipX;
            boolean fy = flipY;
            // When the frame is flipped, the part offset is mirrored about the anchor before the
            // part's own flip mode is applied.
            int dx = anchorX + (fx ? -offsetX : offsetX);
            int dy = anchorY + (fy ? -offsetY : offsetY);
            int transform = 0;
            // Modes 1 to 3 toggle horizontal, vertical or both axes on top of the frame flip; mode
            // 4 adds a 270-degree rotation.
            if (flipMode == 1) {
                fx = !fx;
            }
            if (flipMode == 2) {
                fy = !fy;
            }
            if (flipMode == 3) {
                fx = !fx;
                fy = !fy;
            }
            if (flipMode == 4) {
                transform = DirectGraphics.ROTATE_270;
            }
            // Flipping mirrors the whole atlas, so the source x moves to its mirror position: in a
            // 100-wide atlas a 20-wide rectangle at x 10 is found at x 70, and the part extends
            // left of the mirrored offset by its width.
            if (fx) {
                transform |= DirectGraphics.FLIP_HORIZONTAL;
                dx -= w;
                sx = atlas.getWidth() - sx - w;
            }
            if (fy) {
                transform |= DirectGraphics.FLIP_VERTICAL;
                dy -= h;
                sy = atlas.getHeight() - sy - h;
            }
            // A pure rotation swaps the source rectangle's axes
            if (transform == DirectGraphics.ROTATE_270) {
                dx -= h;
                int tempX = sx;
                sx = atlas.getHeight() - sy - h;
                sy = tempX;
                short tempW = w;
                w = h;
                h = tempW;
            }
            graphics.setClip(dx, dy, w, h);
            if (transform == 0) {
                graphics.drawImage(atlas, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
            } else {
                DirectUtils.getDirectGraphics(graphics).drawImage(atlas, dx - sx, dy - sy,
                        Graphics.LEFT | Graphics.TOP, transform);
            }
        }
        // Leaves the clip at the full screen for the next drawing.
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }
}
