import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *This class has all the code implementing menus.
 */
public class MenuCanvas extends Canvas {
    
    protected GameMIDlet midlet = null;
    private Command leftCommand = null;
    private Command rightCommand = null;
    private Image leftIcon = null;
    private Image rightIcon = null;
    static Image menuBackground = null;
    private int textColor = 0;
    private Font font = null;
    private int leftY = 0;
    private int rightY = 0;
    static Font smallFont = null;
    static Font largeFont = null;
    static Command exitCommand = null;
    static Command backCommand = null;
    static Command okCommand = null;
    static Command cancelCommand = null;
    static Command menuCommand = null;
    static Image selectImage = null;
    static Image backImage = null;
    static int[] pixels = null;
    static Image screenSnapshot = null;
    static Graphics snapshotGraphics = null;
    static int fadeLevel = 0;
    
    
    public MenuCanvas() {
        setFullScreenMode(true);
        midlet = null;
        leftCommand = null;
        rightCommand = null;
        leftIcon = null;
        rightIcon = null;
        setTextColor(-1);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        largeFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        try {
            menuBackground  = Image.createImage("/menubg.png");
            selectImage     = Image.createImage("/cmdSelect.png");
            backImage       = Image.createImage("/cmdBack.png");
        } catch(Exception e) {}
        exitCommand =   new Command("\u9000\u51fa", Command.EXIT, 1);
        backCommand =   new Command("\u8fd4\u56de", Command.BACK, 1);
        okCommand =     new Command("\u78ba\u5b9a", Command.OK, 1);
        cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
        menuCommand =   new Command("\u83dc\u55ae", Command.BACK, 1);
    }
    
    
    public void setMidlet(GameMIDlet midlet) {
        this.midlet = midlet;
    }
    
    
    public void paint(Graphics graphics) {
        try {
            midlet.paintFrame(graphics);
            if(midlet.pauseState == 0)
                paintSoftKeys(graphics);
        } catch(Throwable t) {}
    }
    
    
    protected void keyPressed(int keyCode) {
        try {
            // Soft keys trigger their commands
            if(keyCode == GameMIDlet.KEY_SOFT_LEFT && leftCommand != null)
                midlet.commandAction(leftCommand, this);
            else if(keyCode == GameMIDlet.KEY_SOFT_RIGHT && rightCommand != null)
                midlet.commandAction(rightCommand, this);
            midlet.onKeyPressed( keyCode );
        } catch(Throwable e) {}
    }
    
    
    protected void keyReleased(int keyCode) {
        try {
            // Ignore soft keys
            if(keyCode != GameMIDlet.KEY_SOFT_LEFT && keyCode != GameMIDlet.KEY_SOFT_RIGHT)
                midlet.onKeyReleased( keyCode );
        } catch(Throwable e) {}
    }
    
    
    protected void hideNotify() {
        midlet.pauseApp();
    }
    
    
    protected void showNotify() {
    }
    
    
    /*
     * Show method - Sets midlet's current item onto the Display.
     */
    public void show(boolean repaint) {
        // setting the current canvas again hides it first, and hideNotify pauses the game
        if(Display.getDisplay(midlet).getCurrent() != this)
            Display.getDisplay(midlet).setCurrent(this);
    }
    
    
    /*
     * setSoftKeys - Sets soft keys for display when canvas is next repainted.
     */
    public void setSoftKeys(Command leftCmd, Image leftIcon, Command rightCmd, Image rightIcon) {
        // soft key bar is 20 pixels high at the bottom of the screen
        int y = GameMIDlet.screenHeight - 20;
        if(leftIcon == null) {
            y += (20-font.getHeight()) >> 1;
        } else {
            y += (20-leftIcon.getHeight()) >> 1;
        }
        leftCommand = leftCmd;
        this.leftIcon = leftIcon;
        leftY = y;
        
        y = GameMIDlet.screenHeight - 20;
        if(rightIcon == null) {
            y += (20-font.getHeight()) >> 1;
        } else {
            y += (20-rightIcon.getHeight()) >> 1;
        }
        rightCommand = rightCmd;
        this.rightIcon = rightIcon;
        rightY = y;
    }
    
    
    /*
     * clearSoftKeys - Clears soft keys used for canvas when it is next redrawn.
     */
    public void clearSoftKeys() {
        rightCommand = null;
        rightIcon = null;
        leftCommand = null;
        leftIcon = null;
    }
    
    
    public void setTextColor(int color) {
        textColor = color;
    }
    
    
    /*
     * paintSoftKeys - Paints a soft keys scheme onto the designated canvas.
     */
    private void paintSoftKeys(Graphics g) {
        int t = Math.min(leftY, rightY)-1;
        g.setClip(0, t, GameMIDlet.screenWidth, GameMIDlet.screenHeight-t);
        g.setFont(font);
        g.setColor(textColor);
        if(leftCommand != null) {
            if(leftIcon != null) {
                g.drawImage(leftIcon, 2, leftY, Graphics.LEFT | Graphics.TOP);
            } else {
                // label with a black outline
                int stroke_x = 3;
                int stroke_y = leftY;
                g.setColor(0);
                g.drawString(leftCommand.getLabel(), stroke_x - 1, stroke_y, Graphics.LEFT | Graphics.TOP);
                g.drawString(leftCommand.getLabel(), stroke_x, stroke_y - 1, Graphics.LEFT | Graphics.TOP);
                g.drawString(leftCommand.getLabel(), stroke_x + 1, stroke_y, Graphics.LEFT | Graphics.TOP);
                g.drawString(leftCommand.getLabel(), stroke_x, stroke_y + 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString(leftCommand.getLabel(), stroke_x, stroke_y, Graphics.LEFT | Graphics.TOP);
            }
        }
        if(rightCommand != null) {
            if(rightIcon != null) {
                g.drawImage(rightIcon, GameMIDlet.screenWidth-2, rightY, Graphics.RIGHT | Graphics.TOP);
            } else {
                // label with a black outline
                int stroke_x = GameMIDlet.screenWidth-2;
                int stroke_y = rightY;
                g.setColor(0);
                g.drawString(rightCommand.getLabel(), stroke_x - 1, stroke_y, Graphics.RIGHT|Graphics.TOP);
                g.drawString(rightCommand.getLabel(), stroke_x, stroke_y - 1, Graphics.RIGHT|Graphics.TOP);
                g.drawString(rightCommand.getLabel(), stroke_x + 1, stroke_y, Graphics.RIGHT|Graphics.TOP);
                g.drawString(rightCommand.getLabel(), stroke_x, stroke_y + 1, Graphics.RIGHT|Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString(rightCommand.getLabel(), stroke_x, stroke_y, Graphics.RIGHT|Graphics.TOP);
            }
        }
    }
    
    
    /********************************************************************************
     *  MENU IMPLEMENTATION CODE
     ********************************************************************************/
    
    /*
     *Draws a menu panel with the given dimensions on the Graphics Object.
     *@param x X coordinate where the panel has to be drawn on the graphics object.
     *@param y Y coordinate where the panel has to be drawn on the graphics object.
     *@param w Width of the panel.
     *@param h Height  of the panel.
     */
    static void drawMenuPanel(Graphics g, int x, int y, int w, int h) {
        drawNinePatch (g, menuBackground, x, y, w, h);
    }
    
    
    /**
     *Draws a 9 Patch on the graphics object.
     *@param x X coordinate where the panel has to be drawn on the graphics object.
     *@param y Y coordinate where the panel has to be drawn on the graphics object.
     *@param w Width of the panel.
     *@param h Height  of the panel.
     */
    static void drawNinePatch (Graphics g, Image image, int x, int y, int w, int h) {
        if (image == null) {
            // just draw a rectangle
            g.setColor(0x44FF);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.fillRect(x, y, w, h);
            g.setColor(0xFFFFFF);
            g.drawRect(x, y, w, h);
            return;
        }
        int _x = x, _y = y;
        int patch_width = image.getWidth() / 3;
        int patch_height = image.getHeight() / 3;
        
        if (w < patch_width * 2 && h < patch_height * 2) {
            // draw the 4 corners
            g.setClip(_x, _y, w >> 1, h >> 1);
            g.drawImage(image, _x, _y, Graphics.LEFT | Graphics.TOP);
            g.setClip(_x + (w >> 1), _y, w >> 1, h >> 1);
            g.drawImage(image, _x + w, _y, Graphics.RIGHT | Graphics.TOP);
            g.setClip(_x, _y + (h >> 1), w >> 1, h >> 1);
            g.drawImage(image, _x, _y + h, Graphics.LEFT | Graphics.BOTTOM);
            g.setClip(_x + (w >> 1), _y + (h >> 1), w >> 1, h >> 1);
            g.drawImage(image, _x + w, _y + h, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        
        if (w < patch_width * 2) {
            // draw the sides
            while (_y < y + h - patch_height) {
                int yoff = (_y == y) ? 0 : 1;
                int offset =
                        _y + patch_height > y + h - patch_height ?
                            _y + patch_height - (y + h - patch_height) : 0;
                g.setClip(_x, _y, w >> 1, patch_height - offset);
                g.drawImage(image, _x, _y - yoff * patch_height, Graphics.LEFT | Graphics.TOP);
                g.setClip(_x + (w >> 1), _y, w >> 1, patch_height - offset);
                g.drawImage(image, _x + w, _y - yoff * patch_height, Graphics.RIGHT | Graphics.TOP);
                _y += patch_height;
            }
            g.setClip(x, y + h - patch_height, w >> 1, patch_height);
            g.drawImage(image, x, y + h - patch_height - (2 * patch_height), Graphics.LEFT | Graphics.TOP);
            g.setClip(x + (w >> 1), y + h - patch_height, w >> 1, patch_height);
            g.drawImage(image, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        
        if (h < patch_height * 2) {
            // draw the top and bottom
            while (_x < x + w - patch_width) {
                int xoff = (_x == x) ? 0 : 1;
                int offset =
                        _x + patch_width > w - patch_width ?
                            _x + patch_width - (x + w - patch_width) : 0;
                g.setClip(_x, _y, patch_width, h >> 1);
                g.drawImage(image, _x - xoff * patch_width, _y, Graphics.LEFT | Graphics.TOP);
                g.setClip(_x, _y + (h >> 1), patch_width, h >> 1);
                g.drawImage(image, _x - xoff * patch_width, _y + h, Graphics.LEFT | Graphics.BOTTOM);
                _x += patch_width;
            }
            g.setClip(x + w - patch_width, y, patch_width, h >> 1);
            g.drawImage(image, x + w, y, Graphics.RIGHT | Graphics.TOP);
            g.setClip(x + w - patch_width, y + (h >> 1), patch_width, h >> 1);
            g.drawImage(image, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        
        // draw the full grid of patches, row by row
        while (_y < y + h - patch_height) {
            int yoff = (_y == y) ? 0 : 1;
            while (_x < x + w - patch_width) {
                int xoff = (_x == x) ? 0 : 1;
                int offset =
                        _x + patch_width > w - patch_width ?
                            _x + patch_width - (x + w - patch_width) : 0;
                g.setClip(_x, _y, patch_width - offset, patch_height);
                g.drawImage(image, _x - xoff * patch_width, _y - yoff * patch_height, Graphics.LEFT | Graphics.TOP);
                _x += patch_width;
            }
            int offset =
                    _y + patch_height > y + h - patch_height ?
                        _y + patch_height - (y + h - patch_height) : 0;
            g.setClip(x + w - patch_width, _y, patch_width, patch_height - offset);
            g.drawImage(image, x + w - patch_width - (2 * patch_width), _y - yoff * patch_height, Graphics.LEFT | Graphics.TOP);
            _y += patch_height;
            _x = x;
        }
        
        while (_x < x + w - patch_width) {
            int xoff = (_x == x) ? 0 : 1;
            int offset =
                    _x + patch_width > w - patch_width ?
                        _x + patch_width - (x + w - patch_width) : 0;
            g.setClip(_x, y + h - patch_height, patch_width - offset, patch_height);
            g.drawImage(image, _x - xoff * patch_width, y + h - patch_height - (2 * patch_height), Graphics.LEFT | Graphics.TOP);
            _x += patch_width;
        }
        g.setClip(x + w - patch_width, y + h - patch_height, patch_width, patch_height);
        g.drawImage(image, x + w - patch_width - (2 * patch_width), y + h - patch_height - (2 * patch_height), Graphics.LEFT | Graphics.TOP);
    }
    
    
    /**
     *Blends the screen snapshot towards the given color with the given intensity.
     */
    static void fadeScreen(int alpha, int rgb, Graphics g) {
        if (alpha > 0) {
            if (alpha > 255)
                alpha = 255;
            
            // Read the pixels of the screen snapshot
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            screenSnapshot.getRGB(pixels,0,GameMIDlet.screenWidth,0,0,GameMIDlet.screenWidth,GameMIDlet.screenHeight);
            
            int srcAlpha = alpha;
            int dstAlpha = 255 - alpha;
            int and = 255 << 16;
            int r = ((((rgb & 0x00ff0000) * srcAlpha) >> 8) & and);
            int g2 = (((rgb & 0x0000ff00) * srcAlpha) >> 8) & (and >> 8);
            int b = (((rgb & 0x000000ff) * srcAlpha) >> 8) & (and >> 16);
            
            // Blend every pixel with the color
            int pixelCount = GameMIDlet.screenWidth*GameMIDlet.screenHeight;
            for (int i = 0; i < pixelCount; i++) {
                rgb = pixels[i];
                int _r = ((((rgb & 0x00ff0000) * dstAlpha) >> 8) & and);
                int _g = (((rgb & 0x0000ff00) * dstAlpha) >> 8) & (and >> 8);
                int _b = (((rgb & 0x000000ff) * dstAlpha) >> 8) & (and >> 16);
                pixels[i] = (_r + r) | (_g + g2) | (_b + b);
            }
            g.drawRGB(pixels,0, GameMIDlet.screenWidth,0,0,GameMIDlet.screenWidth,GameMIDlet.screenHeight,false);
        }
    }
    
    
    /**
     *Draws a number at the given position.
     *@param x X coordinate of the position at which the number has to be drawn.
     *@param y Y coordinate of the position at which the number has to be drawn.
     *@param number Number to drawn.
     *@param image Image strip which contains the digits
     *@param fontSize Number of glyphs in the image strip
     *@param digit   Minimum number of digits to draw, padded with zeros.
     *@param pitch Minimum distance between two digits.
     *@param allign Alignment of the digits: 0 center, 1 right, otherwise left.
     */
    static void drawNumber (Graphics g, int x , int y, int number, Image image, int fontSize, int digit, int pitch, int allign) {
        
        //Convert the number to a string since it is easy to work with
        String str = Integer.toString(number);
        
        int len = str.length();
        
        if (digit > 0) {
            if (len < digit) {
                for(int i = 0; i < digit - len; i++)
                    str = "0" + str;
                len = digit;
            }
        }
        
        // the width of a digit
        int charWidth = image.getWidth() / fontSize;
        int charHeight = image.getHeight();
        int pitchAvoidingOverlap = Math.max(charWidth, pitch);
        if (allign == 0) {
            x -= len * pitchAvoidingOverlap / 2;
        } else if(allign == 1) {
            x -= len * pitchAvoidingOverlap;
        }
        
        for (int i = 0; i < len; i++) {
            int integer = str.charAt(i) - '0';
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.clipRect(x + i * pitchAvoidingOverlap, y, charWidth, charHeight);
            g.drawImage(image, x + i * pitchAvoidingOverlap - integer * charWidth , y, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    
    /**
     *Draws a character at the given position.
     *@param c The character to be drawn.
     *@param image Image strip containing the letters A-Z.
     *@param x X coordinate of the position
     *@param y Y coordinate of the position
     *@param allign Alignment of the text.
     */
    
    static void drawChar (Graphics g, char c, Image image, int x, int y, int allign) {
        String text = "" + c;
        drawText (g, text, image, x, y, allign);
    }
    
    
    /**
     *Draws the text at the given position.
     *@param text The text to be drawn.
     *@param image Image strip containing the letters A-Z.
     *@param x X coordinate of the position
     *@param y Y coordinate of the position
     *@param allign Alignment of the text: 0 center, 1 right, otherwise left.
     */
    static void drawText (Graphics g, String text, Image image, int x , int y, int allign) {
        if (text == null)
            text = "AAA";
        byte[] stringBytes = text.getBytes();
        int len = stringBytes.length;
        int char_width = image.getWidth() / 26;
        int char_height = image.getHeight();
        
        if (allign == 0) {
            x -= len * char_width / 2;
        } else if (allign == 1) {
            x -= len * char_width;
        }
        
        for (int i = 0; i < stringBytes.length; i++) {
            int integer = stringBytes[i] - 'A';
            if (integer >= 0 && integer <= 25) {
                // clip to the letter's cell and draw the letter from the strip
                g.setClip(x + i * char_width, y, char_width, char_height);
                g.drawImage(image, x + i * char_width - integer * char_width , y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
