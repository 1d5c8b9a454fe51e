/*
 * Draws menus, titled header strips and paged text for a MIDP screen, all through static state
 * shared by every method. Call init first to get fonts, screen size and the arrow strip. Next call
 * setup or setupWithColor, which clear the previous content and set the box geometry. Then fill
 * content with addItem or one of the set*Text methods, which split strings into pageLines through
 * wrapText. The draw methods run once per frame and also move the animations forward: scrollStep,
 * scrollOffset, the typewriter counters and the header cycle. The result therefore depends on how
 * many frames have been drawn, not only on the current state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bootstrap{
	
	/**
	 * Drawn at the top of the header by drawHeader whenever it is non-null; reset clears it.
	 */
	private static Image backgroundImage = null;
	/**
	 * Header titles. A single entry is drawn still; two or more cycle, each shown for 1500 ms
	 * including a 500 ms scroll.
	 */
	private static String[] scrollTexts = null;
	/**
	 * RGB palette. Index 6 colours menu text and index 7 fills the highlight bar when no selection
	 * image is given.
	 */
	private static int[] colors = {
		0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 
		0xff00ff, 0x888888, 0xFF8844, 0x4488FF, 0x444444
	};
	/**
	 * Vertical strip of three equal frames; drawArrow and drawScrollArrow clip it to one third of
	 * its height. It stays null if the load in init fails.
	 */
	private static Image arrowImage = null;
	
	// 选项相关
	private static int itemCount = 0;
	/**
	 * -1, or any value that matches no item, means no row is highlighted.
	 */
	private static int selectedIndex = 0;
	/**
	 * 0 means the header cycle has not started; drawHeader records the current time on its first
	 * multi-title frame.
	 */
	private static long scrollStartTime = 0;
	
	/**
	 * Per-item arrays sized by setup and filled by addItem; each itemLines entry holds the wrapped
	 * lines of one item.
	 */
	private static Image[] itemIcons = null;
	private static String[][] itemLines = null;
	private static int[] itemTypes = null;
	
	/**
	 * reset sets this to 16. addItem raises it to the tallest icon, and it sets the minimum row
	 * height in the menus.
	 */
	private static int maxIconHeight = 10;
	/**
	 * Widest icon so far. It shifts the menu text column right and narrows the wrap width for
	 * items added later.
	 */
	private static int maxIconWidth = 0;
	
	/**
	 * Wrapped text as [page][line], written by the set*Text methods and read at pageIndex by the
	 * text drawers.
	 */
	static String[][] pageLines = null;
	static int pageIndex = 0;
	
	// 布局相关
	private static int textWidth = -1;
	/**
	 * All geometry fields are -1 after reset until setup or layoutBox assigns them.
	 */
	private static int boxHeight = -1;
	private static int boxX = -1;
	private static int boxY = -1;
	private static int boxWidth = -1;
	private static int itemOffset = -1;
	/**
	 * Y of the first line in drawScrollingLines; it drops by one pixel per frame while scrolling.
	 */
	private static int scrollOffset = 0;
	/**
	 * Horizontal slide in pixels for drawSlidingPages, growing by one per frame until the limit is
	 * reached.
	 */
	private static int scrollStep = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	
	// 显示模式
	private static int layoutMode = 0;  // 0-左对齐, 1-居中
	/**
	 * -1 means the text drawers use white.
	 */
	private static int textColor = -1;
	private static boolean hasBackground = false;
	/**
	 * True only when wrapping produced more than one page; scrollPage and the page arrows depend
	 * on it.
	 */
	private static boolean multiPage = false;
	/**
	 * True on the last page, and also right away when the content fits on one page.
	 */
	private static boolean atEnd = false;
	public static Font boldFont = null;
	public static Font textFont = null;
	
	// 滚动与打字机效果
	static boolean scrollDone = false;
	/**
	 * Frames counted after a scroll finishes when showHint is on; it returns to 0 at 30, so the
	 * byte never overflows.
	 */
	static byte pauseTicks = 0;
	/**
	 * Typewriter progress: visibleChars characters of line visibleLine are shown, and typeDone
	 * marks the whole page as shown. reset and scrollPage reset these.
	 */
	static int visibleChars = 0;
	static int visibleLine = 0;
	static String currentText = null;
	static boolean typeDone = false;
	
	
	/**
	 * Must run before any setup or wrapping, because layout uses textFont and the screen size
	 * copied here. A failed arrow load is swallowed and leaves arrowImage null.
	 */
	public static void init(){
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		screenWidth = GameMIDlet.screenWidth;
		screenHeight = GameMIDlet.screenHeight;
		
		try{
			arrowImage = Image.createImage("/arrow.png");
		}catch(Exception e){}
	}

	// 选项相关
	public static void setup(int itemCount, Image bg, int x1, int mode, int x, int y, int width, int height) {
		// The arrays are sized by the itemCount parameter, while the field of the same name
		// restarts at 0 and is counted up by addItem. A width of -1 means full screen width, and
		// the box is clamped so it ends at the right edge: screenWidth 240, x 20, width -1 gives
		// min(240, 220) = 220.
		Bootstrap.itemCount = 0;	
		reset();
		
		// 初始化选项数组
		itemIcons = new Image[itemCount];
		itemLines = new String[itemCount][];
		itemTypes = new int[itemCount];
		
		// 初始化位置
		boxX = x;
		boxY = y;
		boxWidth = width;
		if (boxWidth == -1) {
			boxWidth = screenWidth;
		}

		// 限制宽度和高度
		boxWidth = Math.min(boxWidth, screenWidth - boxX);
		boxHeight = Math.min(boxHeight, screenHeight - boxY);
		
		// 设置宽高
		boxHeight = height;
		if(boxHeight == -1) {
			boxHeight = screenHeight;
		}
		
		// mode becomes layoutMode: 0 for left-aligned text, 1 for centred text.
		layoutMode = mode;

		// Makes the header title cycle restart from its first text.
		scrollStartTime = 0;
	}
	
	public static void setupWithColor(int x, int y, int width, int height, int offset, int mode, int textColor) {
		// reset runs first because it clears the layout; textColor is assigned last because reset
		// sets it back to -1.
		reset();
		layoutBox(x, y, width, height, offset, mode);
		Bootstrap.textColor = textColor;
	}
	
	public static void addItem(int index, Image icon, String text, int type) {
		// Items should be added with ascending indexes starting at 0, since itemCount grows by
		// only one per call. Each item is wrapped to the box width minus the two 8 px margins and
		// the icon column, and only its first page is kept.
		if (icon != null) {
			maxIconHeight = Math.max(maxIconHeight, icon.getHeight());
			maxIconWidth = Math.max(maxIconWidth, icon.getWidth());
		}
		if (index + 1 > itemCount) {
			itemCount++;
		}
		itemIcons[index] = icon;
		itemLines[index] = wrapFirstLine(text, boxWidth - 16 - maxIconWidth, textFont);
		itemTypes[index] = type;
	}
	
	public static void setWrappedTextWithPadding(String text, boolean withArrows) {
		// Lines per page equal the usable height divided by the font height. For example,
		// boxHeight 200 with withArrows true and a 16 px font gives (200 - 8 - 24) / 16 = 10 lines.
		// textWidth must already come from layoutBox, so setupWithColor has to be called first.
		int spaceBottom = boxHeight - 8;
		if (withArrows) {
			spaceBottom -= 24;
		}
		pageLines = wrapText(text, spaceBottom / Bootstrap.textFont.getHeight(), textWidth, Bootstrap.textFont);
		int maxWidth = 0;
		for (int i = 0; i < pageLines.length; i++) {
			if (pageLines[i].length > maxWidth) {
				maxWidth = pageLines[i].length;
			}
		}
		// multiPage stays false from reset for single-page text, so scrollPage and isLastPage
		// treat that text as fixed.
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atEnd = true;
		}
	}
	
	public static void setWrappedText(String text) {
		// maxLines is -1, so pages break only at "\p" markers, never because the box is full.
		int space = boxHeight - 16;
		pageLines = wrapText(text, -1, textWidth, textFont);
		int maxWidth = 0;
		for (int i = 0; i < pageLines.length; i++) {
			if (pageLines[i].length > maxWidth) {
				maxWidth = pageLines[i].length;
			}
		}
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atEnd = true;
		}
	}
	
	public static void setCenteredText(String text) {
		// The wrap width is one character width plus 1, so each line holds a single character of
		// that width, forming a vertical column. Lines per column equal boxHeight divided by the
		// font height. drawSlidingPages draws these pages as side-by-side columns.
		pageLines = wrapText(text, boxHeight / textFont.getHeight(), textFont.stringWidth("中") + 1, textFont);
		int maxWidth = 0;
		for (int i = 0; i < pageLines.length; i++) {
			if (pageLines[i].length > maxWidth) {
				maxWidth = pageLines[i].length;
			}
		}
		if (pageLines.length > 1) {
			multiPage = true;
			pageIndex = 0;
		} else {
			atEnd = true;
		}
	}
	
	public static void scrollPage(int amount) {
		// Clamps the index into range: with 3 pages at index 2, an amount of +1 gives 3, clamped
		// to 2, and atEnd becomes true. It also resets the typewriter so the new page types from
		// its start. It does nothing for single-page text.
		if (multiPage) {
			pageIndex += amount;
			pageIndex = Math.max(0, pageIndex);
			pageIndex = Math.min(pageLines.length-1, pageIndex);
			atEnd = (pageIndex == pageLines.length - 1);
			// reset
			visibleChars = 0;
			visibleLine = 0;
			typeDone = false;
		}
	}
	
	public static boolean isLastPage() {
		// Returns false for single-page text even though isAtEnd returns true there.
		if (multiPage) {
			return pageIndex == pageLines.length - 1;
		}
		return false;
	}
	
	public static boolean isAtEnd() {
		return atEnd;
	}
	
	public static String getTitle() {
		String title = null;
		// The title is the text before the first full-width colon on the page's first line. For
		// "A：hi" it returns "A"; it returns null when there is no colon or the colon is the first
		// character.
		int titleEnd = pageLines[pageIndex][0].indexOf("：");
		if (titleEnd > 0) {
			title = pageLines[pageIndex][0].substring(0, titleEnd);
		}
		return title;
	}
	
	// ==================== 私有方法 ====================
	private static void layoutBox(int x, int y, int width, int height, int offset, int mode) {
		// Clamps the box inside the screen. textWidth keeps an 8 px margin on each side, matching
		// the xStart = boxX + 8 used by the drawers. scrollOffset starts one line (font height +
		// 3) above the box bottom, so scrolled text rises from there. The slide and scroll
		// animation state is reset for the new content.
		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		itemOffset = offset;
		layoutMode = mode;
		boxWidth = Math.min(boxWidth, screenWidth - boxX);
		boxHeight = Math.min(boxHeight, screenHeight - boxY);
		
		textWidth = boxWidth - 16;
		scrollOffset = boxY + boxHeight - (textFont.getHeight()+3);
		
		scrollDone = false;
		scrollStep = 0;
	}
	
	private static void reset() {
		// Clears content, paging, the typewriter counters and geometry for the next setup. It does
		// not touch scrollDone or scrollStep; layoutBox resets those.
		backgroundImage = null;
		scrollTexts = null;
		atEnd = false;
		pageIndex = 0;
		
		itemCount = 0;
		selectedIndex = 0;
		itemIcons = null;
		itemLines = null;
		itemTypes = null;
		maxIconHeight = 16;
		maxIconWidth =0;
		
		atEnd = false;
		pageIndex = 0;
		pageLines = null;

		textWidth = -1;
		boxX = -1;
		boxY = -1;
		boxWidth = -1;
		boxHeight = -1;
		itemOffset = -1;
		textColor = -1;
		multiPage = false;
		visibleChars = 0;
		visibleLine = 0;
		typeDone = false;
	}
	
	// 选项相关
	public static void setSelectedIndex(int index) {
		// Not range-checked. drawMenu overwrites this with -1 whenever it is drawn as not
		// selectable.
		selectedIndex = index;
	}
	
	public static void drawMenu(Graphics g, boolean selectable, Image selectedImage) {
		// Draws the header, then a vertically scrolled item list that keeps the selection near the
		// middle, with arrows when rows are hidden above or below.
		drawHeader(g);
		if(!selectable) {
			// This -1 persists after the call, until setSelectedIndex is called again.
			selectedIndex = -1;
		}
		
		// A row is as tall as the font or the tallest icon plus 2, whichever is greater.
		int itemHeight = Math.max(textFont.getHeight(), maxIconHeight + 2);
		g.setFont(textFont);

		// The text column follows an 8 px margin, the icon column and an 8 px gap. In centred mode
		// textX is the box centre and strings are anchored HCENTER.
		int textX = boxX + 8*2 + maxIconWidth;
		int iconOffsetX = boxX + 8;
		if(layoutMode == 1) {
			textX = boxX + (boxWidth >> 1);
		}

		// This permanently moves boxY below the 30 px header strip, and below the background image
		// when one is shown.
		boxY = Math.max(boxY, 30);
		if(hasBackground) {
			boxY = Math.max(boxY, backgroundImage.getHeight());
		}
		// The 12 + 8 px gap leaves room for the up arrow drawn at boxY + 8.
		int itemY = boxY + 12 + 8;
		// The box ends 10 px above the screen bottom, and 40 px of it are kept free of rows for
		// the arrows.
		boxHeight = Math.min(screenHeight - (boxY + 10), boxHeight);
		int visibleHeight = boxHeight - 40;
		
		// For example, boxHeight 200 and itemHeight 20 give 160 / 20 = 8 visible rows, with
		// halfCount = 3 rows kept above the selection.
		int visibleCount = (boxHeight - 40) / itemHeight;
		int halfCount = visibleCount - 1 >> 1;
		int iconHeight = (itemHeight - maxIconHeight) >> 1;
		int textHeight = ((itemHeight - textFont.getHeight()) >> 1);

		int selectY = itemHeight;
		int contentHeight = 0;
		int lineCount = 0;
		// This first pass sums the full content height (each extra wrapped line adds one font
		// height) and finds the top of the selected item. If nothing is selected, selectY stays at
		// one row.
		for(int i = 0; i < itemCount; i++){
			String[] lines = itemLines[i];
			if(i == selectedIndex){
				selectY = contentHeight;
			}
			if(i < selectedIndex){
				lineCount += lines.length;
			}
			contentHeight += itemHeight + textFont.getHeight()*(lines.length - 1);
		}
		// The scroll amount is clamped between 0 and the overflow. Example: 12 single-line items
		// of 20 px, 8 visible, selection 6: selectY 120, base 120 - 60 = 60, limit 240 - 160 = 80,
		// scroll 60, so the selection lands on the fourth visible row. When the content fits, the
		// limit is negative and the scroll is 0.
		int scrollBase = selectY - halfCount*itemHeight;
		int scrollLimit = contentHeight - visibleCount*itemHeight;
		int startY = itemY - Math.max(0, Math.min(scrollBase, scrollLimit));
		int drawY = startY;
		boolean hasAbove = false;
		boolean hasBelow = false;	
		for(int i = 0; i < itemCount; i++){
			String[] lines = itemLines[i];

			//画选择图片
			if(i == selectedIndex){
				// Without a selection image, a bar covers the whole item from 35 px in on each
				// side. Otherwise the image is centred horizontally and vertically on the item.
				if(selectedImage==null){
					g.setColor(colors[7]);
					g.fillRect(35, 
					drawY, 
					screenWidth - 70, 
					itemHeight + textFont.getHeight()*(lines.length - 1));
				}else{
					g.drawImage(selectedImage, 
					screenWidth - selectedImage.getWidth() >> 1, 
					drawY + ((itemHeight + textFont.getHeight()*(lines.length - 1)) >> 1) - (selectedImage.getHeight() >> 1), 
					Graphics.LEFT | Graphics.TOP);
				}
				
			}
 
			//选项颜色
			if(itemTypes[i] == 2){
				// Type 2 items keep colour 6 even when selected; other items turn white when
				// selected.
				g.setColor(colors[6]);
			}else{
				g.setColor(colors[6]);
				if(i == selectedIndex){
					g.setColor(0xFFFFFF);
				}
			}
			int anchor = Graphics.TOP | Graphics.HCENTER;
			if(layoutMode == 0){
				anchor = Graphics.TOP | Graphics.LEFT;
			}
			for(int j = 0; j < lines.length; j++){
				//画文字和图片
				if(drawY >= itemY && drawY + itemHeight <= itemY + visibleHeight){
					// The icon goes with the first line only. In centred mode it is shifted to sit
					// just left of the centred text, using the item's widest line.
					if(itemIcons[i] != null && j == 0){
						int itemOffset = 0;
						if(layoutMode == 1){
							int itemWidth = 0;
							for(int k = 0; k < lines.length; k++){
								itemWidth = Math.max(itemWidth, textFont.stringWidth(lines[k]));
							}
							itemOffset = textX - (maxIconWidth + 8 + (itemWidth >> 1));
						}
						g.drawImage(itemIcons[i], iconOffsetX + itemOffset, drawY + iconHeight, Graphics.TOP | Graphics.LEFT);
					}
					g.drawString(lines[j], textX, drawY + textHeight, anchor);
				}
				else if(i < selectedIndex){
					hasAbove = true;
				}
				else{
					hasBelow = true;
				}
				// Extra lines advance by the font height and the item then advances by a full row,
				// matching the sum in the first pass.
				if(j < lines.length - 1){
					drawY += textFont.getHeight();
				}
			}
			drawY += itemHeight;
		}
		// drawArrow is passed true here, so it restores the full-screen clip before the down arrow
		// is drawn.
		if(hasAbove){
			drawArrow(g, boxX + boxWidth/2 - 6, boxY + 8, true);
		}
		if(hasBelow){
			drawScrollArrow(g, boxX + boxWidth/2 - 6, boxY + boxHeight - 12 - 8, false);
		}
	}
	
	/**
	 * Uses the same scroll placement as drawMenu but over the whole box, with no 40 px reserve, no
	 * highlight and no arrows. A non-null image replaces each visible line with one frame of a
	 * vertical strip of frameCount frames.
	 */
	public static void drawMenuWithSprites(Graphics g, Image image, int frameCount,
			boolean selectable, boolean hasDivider, Image selectedImage) {
		
		drawHeader(g);
		if(!selectable){
			selectedIndex = -1;
		}
		
		// Rows here get 3 px of icon padding, not 2.
		int itemHeight = Math.max(textFont.getHeight(), maxIconHeight + 3);

		//画文字和图片
		g.setFont(textFont);
		int textX = boxX + 8*2 + maxIconWidth;
		int iconOffsetX = boxX + 8;
		if(layoutMode == 1){
			textX = boxX + (boxWidth >> 1);
		}

		boxY = Math.max(boxY, 30);
		if(hasBackground){
			boxY = Math.max(boxY, backgroundImage.getHeight());
		}
		// Rows start at boxY itself, because no arrow space is reserved.
		int itemY = boxY;
		boxHeight = Math.min(GameMIDlet.screenHeight - (boxY + 10), boxHeight);
		int visibleHeight = boxHeight;

		int visibleCount = boxHeight / itemHeight;
		int halfCount = visibleCount - 1 >> 1;
		int iconHeight = (itemHeight - maxIconHeight) >> 1;
		int textHeight = ((itemHeight - textFont.getHeight()) >> 1);

		int selectY = itemHeight;
		int contentHeight = 0;
		int lineCount = 0;
		for(int i = 0; i < itemCount; i++){
			String[] lines = itemLines[i];
			if(i == selectedIndex){
				selectY = contentHeight;
			}
			if(i < selectedIndex){
				lineCount += lines.length;
			}
			contentHeight += itemHeight + textFont.getHeight()*(lines.length - 1);
		}
		int scrollBase = selectY - halfCount*itemHeight;
		int scrollLimit = contentHeight - visibleCount*itemHeight;
		int startY = itemY - Math.max(0, Math.min(scrollBase, scrollLimit));
		int drawY = startY;
		boolean hasAbove = false;
		boolean hasBelow = false;	
		for(int i = 0; i < itemCount; i++){
			String[] lines = itemLines[i];
			
			if(i == selectedIndex && selectedImage == null){}

			//选项颜色
			if(itemTypes[i] == 2)
			{
				g.setColor(colors[6]);
			}
			else
			{
				g.setColor(colors[6]);
				if(i == selectedIndex)
				{
					g.setColor(0xFFFFFF);
				}
			}
			int anchor = Graphics.TOP | Graphics.HCENTER;
			if(layoutMode == 0)
			{
				anchor = Graphics.TOP | Graphics.LEFT;
			}
			for(int j = 0; j < lines.length; j++){
				//文字&图片
				if(drawY >= itemY && drawY + itemHeight <= itemY + visibleHeight ){
					if(itemIcons[i] != null && j == 0){
						int itemOffset = 0;
						if(layoutMode == 1){
							int itemWidth = 0;
							for(int k = 0; k < lines.length; k++){
								itemWidth = Math.max(itemWidth, textFont.stringWidth(lines[k]));
							}
							itemOffset = textX - (maxIconWidth + 8 + (itemWidth >> 1));
						}
						g.drawImage(itemIcons[i],
						iconOffsetX + itemOffset, 
						drawY + iconHeight, 
						Graphics.TOP | Graphics.LEFT);
					}

					// With no image, lines are drawn in the bold font. The font is not set back
					// for later items.
					if(image == null) {		//图片为空, 画普通文字
						g.setFont(boldFont);
						g.drawString(lines[j], textX, drawY + textHeight, anchor);	
					}
					else				  	//画动画
					{	
						// A clip one frame high shows a single frame, and the strip is drawn
						// shifted up by frameIndex × frameHeight. For example, a 60 px image with
						// 3 frames has 20 px frames, so frame 2 is drawn 40 px up. Left mode picks
						// the frame from the line index; centred mode picks it per item from
						// MenuScreen.visibleItems.
						int imageWidth = image.getWidth();
						int frameHeight = image.getHeight()/frameCount;
						if(anchor == (Graphics.TOP|Graphics.LEFT))
 						{
 							g.setClip(textX, drawY + textHeight, imageWidth, frameHeight);
 							g.drawImage(image, textX, drawY + textHeight - j*frameHeight, anchor);
   						}if(anchor == (Graphics.TOP|Graphics.HCENTER))
   						{
   							// The clip starts half the image width left of textX, because the
   							// image is anchored HCENTER there.
   							g.setClip(textX - imageWidth/2, drawY + textHeight, imageWidth, frameHeight);
    						g.drawImage(image, textX, drawY + textHeight - MenuScreen.visibleItems[i]*frameHeight, anchor);
   						}
						g.setClip(0, 0, screenWidth, screenHeight);
					}
					
				}
				else if(i < selectedIndex)
				{
					hasAbove = true;
				}
				else
				{
					hasBelow = true;
				}
				if(j < lines.length - 1)
				{
					drawY += textFont.getHeight();
				}
			}
			drawY += itemHeight;
		}
	}
	
	
	//绘制最上边块的标题
	private static void drawHeader(Graphics g) {
		// The header strip is 30 px tall, and text is centred in it vertically. The same margin is
		// used as the left x: an 18 px font gives (30 - 18) / 2 = 6.
		int offsetY = (30 - boldFont.getHeight()) >> 1;
		int startX = offsetY;
		int startY = 0;
		// With hasBackground the image is centred at the top of the screen; otherwise it is drawn
		// at (1, 1).
		if(backgroundImage != null) {
			if(hasBackground){
				g.drawImage(backgroundImage, 
				screenWidth / 2 - backgroundImage.getWidth() / 2, 1, Graphics.TOP | Graphics.LEFT);
			}
			else{
				g.drawImage(backgroundImage, 1, 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(scrollTexts != null){
			g.setColor(0x000000);
			g.setFont(boldFont);
			if(scrollTexts.length > 1){
				if(scrollStartTime == 0){
					scrollStartTime = System.currentTimeMillis();
				}
				// The period is 1500 ms per text plus 500 ms. Each text holds still for 1000 ms,
				// then scrolls up for 500 ms while the next rises into view. With 2 texts at t =
				// 1200: text 0, 200 ms into its scroll, scrollY = 30 × 200 / 500 = 12. In the
				// final 500 ms the index equals the length and becomes -1, so only text 0 scrolls
				// in, closing the loop.
				int totalTime = (int)(System.currentTimeMillis() - scrollStartTime)%(1500*scrollTexts.length + 500);
 				int currentText = totalTime/1500;
				int timeInText = totalTime%1500;
				 
				if(currentText < scrollTexts.length){
					timeInText -= 1000;
				}else{
					currentText = -1;
				}
				int clipWidth = screenWidth - 27;
				int clipHeight = 30;
				// The caller's clip is saved so it can be restored after narrowing to the header
				// strip.
				int oldClipX = g.getClipX();
				int oldClipY = g.getClipY();
				int oldClipWidth = g.getClipWidth();
				int oldClipHeight = g.getClipHeight();
				g.setClip(startX, startY, clipWidth, clipHeight);
				String text1 = null;
				if(currentText >= 0){
					text1 = scrollTexts[currentText];
				}	
				if(timeInText < 0){
					if(text1 != null){
						g.drawString(text1, startX, startY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
				else{
					String text2 = null;
					if(currentText + 1 < scrollTexts.length){
						text2 = scrollTexts[currentText+1];
					}
					int scrollY = clipHeight*timeInText/500;
					if(text1 != null){
						g.drawString(text1, startX, startY + offsetY - scrollY, Graphics.TOP | Graphics.LEFT);
					}
					if(text2 != null ){
						g.drawString(text2, startX, startY + offsetY + clipHeight - scrollY, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			}else{g.drawString(scrollTexts[0], startX, startY + offsetY, Graphics.TOP | Graphics.LEFT);}
		}
	}
	
	
	// ================== 滚动效果 =====================
	public static void drawSlidingPages(Graphics g, boolean isInMenu) {
		// Each page from setCenteredText is one column. Columns are spaced 1.5 character widths
		// apart, and column j sits at boxX + scrollStep - j × pageWidth, so the columns slide
		// right with page 0 leading. Example: a 12 px character gives pageWidth 18; at scrollStep
		// 40 the first three columns sit at +40, +22 and +4.
		if(pageLines == null){
			return;
		}
		int pageWidth = textFont.stringWidth("中") *3/2;
		for(int j = 0; j < pageLines.length; j++){
			//画文字
			//裁剪范围
			int clipX1 = boxX; 
			int clipX2 = boxX + boxWidth;
			int centerX = boxX + boxWidth/2;
			int clipY1 = boxY;
			int clipY2 = boxY + boxHeight;
			int yStart = clipY1;
			int yStart1 = clipX1 + scrollStep - j*pageWidth;//每页开始位置
			int lineHeight = textFont.getHeight() + 1;
			int yEnd = clipY2 - lineHeight;
			if(textColor == -1){
				g.setColor(0xFFFFFF);
			}
			else{
				g.setColor(textColor);
			}
			g.setFont(textFont);

			yStart += 8;
			if(yStart1 > clipY2){
				continue;
			}
			// Later columns lie even further left, so once one ends left of the box the loop
			// stops.
			if(yStart1 + pageWidth < clipX1){
				break;
			}
			g.setClip(clipX1, clipY1, boxWidth, boxHeight);
			//画每一页
			for(int k = 0; k < pageLines[j].length; k++){
				//画每一行
				if(yStart1 < clipX2){
					g.drawString(pageLines[j][k], yStart1, yStart, Graphics.TOP|Graphics.LEFT);
				}
				yStart += lineHeight;
				
			}
		}
		// Resets the clip to the full screen after the column clips.
		g.setClip(0, 0, screenWidth, screenHeight);

		// In a menu the slide runs until the last column has crossed the whole box (pages ×
		// pageWidth + boxWidth); otherwise it stops once every column has entered. For example, 4
		// pages, pageWidth 18 and boxWidth 200 give 272 or 72. scrollDone jumps straight to that
		// limit.
		if(isInMenu){
			if(Bootstrap.scrollStep < pageLines.length*pageWidth + boxWidth)
				Bootstrap.scrollStep++;
			if(Bootstrap.scrollDone){
				Bootstrap.scrollStep = pageLines.length*pageWidth + boxWidth;
			}
			if(Bootstrap.scrollStep == pageLines.length*pageWidth + boxWidth){
				Bootstrap.markScrollDone();
			}
		}
		else
		{
			if(Bootstrap.scrollStep < pageLines.length*pageWidth)
			Bootstrap.scrollStep++;
			if(Bootstrap.scrollDone){
				Bootstrap.scrollStep = pageLines.length*pageWidth;
			}
			if(Bootstrap.scrollStep == pageLines.length*pageWidth){
				Bootstrap.markScrollDone();
			}

		}
	}
		
	/**
	 * Callers can set this to skip an animation; the draw methods snap to the end on their next
	 * frame.
	 */
	static void markScrollDone(){
		scrollDone = true;
	}
	
	static boolean isScrollDone(){
		return scrollDone;
	}
	
	// ================== 绘制滚动效果 =====================
	public static void drawScrollingLines(Graphics g, boolean direction, Image footerImage,
			boolean showFooterImage, int footerHeight, boolean showHint) {
		
		//裁剪范围
		int clipX1 = boxX; 
		// Rolls the current page upward one pixel per frame, starting from scrollOffset. When
		// showFooterImage is true, the footerHeight argument is used as the outline colour.
		int clipX2 = boxX + boxWidth;
		int centerX = boxX + boxWidth/2;
		int clipY1 = boxY;
		int clipY2 = boxY + boxHeight;
		int yStart = clipY1;
		int yStart1 = scrollOffset;//当前行位置
		int lineHeight = textFont.getHeight() + 3;
		int xStart = clipX1 + 8;
		int yEnd = clipY2 - lineHeight;
		if(textColor == -1){
			g.setColor(0xFFFFFF);
		}
		else{
			g.setColor(textColor);
		}
		g.setFont(textFont);

		// Text begins 8 px below scrollOffset; only lines that overlap the box vertically are
		// drawn.
		yStart1 += 8;
		yEnd -= 8*2;
		g.setClip(clipX1, clipY1, boxWidth, boxHeight);
		//画每一页
		for(int j = 0; j < pageLines[pageIndex].length; j++){
			//画每一行
			if(yStart1 > clipY1 - lineHeight && yStart1 < clipY1+boxHeight){
				if(Bootstrap.layoutMode == 1)
				{
					// The outline comes from four copies offset diagonally by one pixel, with the
					// main colour drawn on top.
					if(showFooterImage){
						g.setColor(footerHeight);
						g.drawString(pageLines[pageIndex][j], centerX-1, yStart1-1, Graphics.TOP|Graphics.HCENTER);
						g.drawString(pageLines[pageIndex][j], centerX-1, yStart1+1, Graphics.TOP|Graphics.HCENTER);
						g.drawString(pageLines[pageIndex][j], centerX+1, yStart1+1, Graphics.TOP|Graphics.HCENTER);
						g.drawString(pageLines[pageIndex][j], centerX+1, yStart1-1, Graphics.TOP|Graphics.HCENTER);
					}
					if(textColor == -1){
						g.setColor(0xFFFFFF);
					}
					else{
						g.setColor(textColor);
					}
					g.drawString(pageLines[pageIndex][j], centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
				}
				else
				{
					if(showFooterImage){
						g.setColor(footerHeight);
						g.drawString(pageLines[pageIndex][j], xStart-1, yStart1-1, Graphics.TOP|Graphics.LEFT);
						g.drawString(pageLines[pageIndex][j], xStart-1, yStart1+1, Graphics.TOP|Graphics.LEFT);
						g.drawString(pageLines[pageIndex][j], xStart+1, yStart1-1, Graphics.TOP|Graphics.LEFT);
						g.drawString(pageLines[pageIndex][j], xStart+1, yStart1+1, Graphics.TOP|Graphics.LEFT);
					}
					if(textColor == -1){
						g.setColor(0xFFFFFF);
					}
					else{
						g.setColor(textColor);
					}
					g.drawString(pageLines[pageIndex][j], xStart, yStart1, Graphics.TOP|Graphics.LEFT);
				}
			}
			yStart1 += lineHeight;
		}
		
		// Direction false stops once the block of lines + 1 rows ends at the box bottom. Example:
		// 5 lines of 19 px with clipY2 300 stops at scrollOffset 186. Direction true runs until
		// the block is fully above the top, then centres footerImage in the box.
		if(!direction){
			if(Bootstrap.scrollDone){
				scrollOffset = clipY2 - (pageLines[pageIndex].length+1)*lineHeight;
			}
			else{
				if(scrollOffset + (pageLines[pageIndex].length + 1)*lineHeight <=clipY2){
					markScrollDone();
				}else{
					scrollOffset--;
				}
			}
		}else{
			if(Bootstrap.scrollDone){
				scrollOffset = clipY1 - (pageLines[pageIndex].length+1)*lineHeight;
			}else{
				if(scrollOffset + (pageLines[pageIndex].length + 1)*lineHeight <=clipY1){ 
					markScrollDone();
				}else{scrollOffset--;}
			}
			// 滚动结束后在区域中央画图片
			if(Bootstrap.scrollDone && footerImage != null){
				int imageCenterX = centerX;
				int imageCenterY = boxY + boxHeight/2;
				int imageWidth = footerImage.getWidth();
				int imageHeight = footerImage.getHeight();
				int x = imageCenterX - (imageWidth>>1);
				int y = imageCenterY - (imageHeight>>1);
				g.setClip(x, y, imageWidth, imageHeight);
				g.drawImage(footerImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// With showHint, after 30 finished frames the text restarts from the box bottom, so the
		// scroll loops.
		if(showHint){
			if(Bootstrap.scrollDone){
				pauseTicks++;
				if(pauseTicks >= 30){
					pauseTicks = 0;
					Bootstrap.scrollOffset = boxY + boxHeight;
					Bootstrap.scrollDone = false;
				}
			}
		}
		
		g.setClip(0, 0, screenWidth, screenHeight);
	}


	
	// ================== 绘制打字机效果 =====================
	public static void drawTypewriterText(Graphics g, boolean isEndPage, boolean showArrows, boolean isTyping) {
		
		
		if(isTyping && !typeDone){
			visibleChars++;
			if(visibleChars > pageLines[pageIndex][visibleLine].length()){
				visibleChars = 1;
				visibleLine++;
			}
			if(visibleLine >= pageLines[pageIndex].length){
				typeDone = true;
			}
		}
			
		//裁剪范围
		int clipX1 = boxX; 
		int clipX2 = boxX + boxWidth;
		int centerX = boxX + boxWidth/2;
		int clipY1 = boxY;
		int clipY2 = boxY + boxHeight;
		int yStart1 = clipY1;//当前行位置
		// With arrows the text drops 8 px to make room for the top arrow, plus 8 more below.
		if(showArrows){
			yStart1 += 8;
		}
		int lineHeight = textFont.getHeight() + 1;
		int xStart = clipX1 + 8;
		int yEnd = clipY2 - lineHeight;
		if(textColor == -1){
			g.setColor(0xFFFFFF);
		}
		else{
			g.setColor(textColor);
		}
		g.setFont(textFont);
		
		if(showArrows){
			if(multiPage && pageIndex > 0){
				drawArrow(g, centerX-6, clipY1+2, false);
			}
		}
		
		yStart1 += 8;
		yEnd -= 8*2;
		g.setClip(clipX1, clipY1, boxWidth, boxHeight);
		
		//画每一页
		for(int j = 0; j < pageLines[pageIndex].length; j++){
			// Lines before visibleLine are drawn whole and visibleLine is drawn partially; the
			// break hides later lines. On the frame that sets typeDone the whole page is drawn.
			if(isTyping && !typeDone){
				if(j >= visibleLine){
					currentText = pageLines[pageIndex][j].substring(0, Math.min(visibleChars, pageLines[pageIndex][j].length()));
					if(Bootstrap.layoutMode == 1){
						g.drawString(currentText, centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
					}else{	
						g.drawString(currentText, xStart, yStart1, Graphics.TOP|Graphics.LEFT);
					}
					break;
				}
				if(Bootstrap.layoutMode == 1){
					g.drawString(pageLines[pageIndex][j], centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
				}else{	
					g.drawString(pageLines[pageIndex][j], xStart, yStart1, Graphics.TOP|Graphics.LEFT);
				}
			}
			else{
				if(Bootstrap.layoutMode == 1){
					g.drawString(pageLines[pageIndex][j], centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
				}else{	
					g.drawString(pageLines[pageIndex][j], xStart, yStart1, Graphics.TOP|Graphics.LEFT);
				}
			}
			yStart1 += lineHeight;
		}
		

		// On the last page the end arrow appears only if isEndPage; on other pages the next-page
		// arrow appears when there are several pages.
		if(showArrows){
			if(atEnd){
				if(isEndPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, true);
				}
			}
			else{
				if(multiPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, false);
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);

	}
	
	// ================== 绘制静态文字 =====================
	public static void drawText(Graphics g, boolean isEndPage, boolean showArrows) {
			
		//裁剪范围
		int clipX1 = boxX; 
		// Uses the same layout and arrows as drawTypewriterText, but the whole page is drawn every
		// frame.
		int clipX2 = boxX + boxWidth;
		int centerX = boxX + boxWidth/2;
		int clipY1 = boxY;
		int clipY2 = boxY + boxHeight;
		int yStart1 = clipY1;//当前行位置
		if(showArrows){
			yStart1 += 8;
		}
		int lineHeight = textFont.getHeight() + 1;
		int xStart = clipX1 + 8;
		int yEnd = clipY2 - lineHeight;
		if(textColor == -1){
			g.setColor(0xFFFFFF);
		}
		else{
			g.setColor(textColor);
		}
		g.setFont(textFont);

		if(showArrows){
			if(multiPage && pageIndex > 0){
				drawArrow(g, centerX-6, clipY1+2, false);
			}
		}
		
		yStart1 += 8;
		yEnd -= 8*2;
		g.setClip(clipX1, clipY1, boxWidth, boxHeight);
		
		//画每一页
		for(int j = 0; j < pageLines[pageIndex].length; j++){
			//画每一行
			if(Bootstrap.layoutMode == 1){
				g.drawString(pageLines[pageIndex][j], centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
			}
			else{
				g.drawString(pageLines[pageIndex][j], xStart, yStart1, Graphics.TOP|Graphics.LEFT);
			}
			yStart1 += lineHeight;
		}

		if(showArrows){
			if(atEnd){
				if(isEndPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, true);
				}
			}
			else{
				if(multiPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, false);
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		
	}
	
	
	// ================== 绘制文字支持4个方向的描边 =====================
	public static void drawTextWithShadow(Graphics g, boolean isEndPage, 
			boolean showArrows, boolean showHint, int offsetColor) {
		
		//裁剪范围
		int clipX1 = boxX; 
		// Same layout as drawText. With showHint each line gets a one-pixel diagonal outline in
		// offsetColor under the text colour.
		int clipX2 = boxX + boxWidth;
		int centerX = boxX + boxWidth/2;
		int clipY1 = boxY;
		int clipY2 = boxY + boxHeight;
		int yStart1 = clipY1;//当前行位置
		if(showArrows){
			yStart1 += 8;
		}
		int lineHeight = textFont.getHeight() + 1;
		int xStart = clipX1 + 8;
		int yEnd = clipY2 - lineHeight;
		if(textColor == -1){
			g.setColor(0xFFFFFF);
		}
		else{
			g.setColor(textColor);
		}
		g.setFont(textFont);

		if(showArrows){
			if(multiPage && pageIndex > 0){
				drawArrow(g, centerX-6, clipY1+2, false);
			}
		}
		
		yStart1 += 8;
		yEnd -= 8*2;
		g.setClip(clipX1, clipY1, boxWidth, boxHeight);
		
		//画每一页
		for(int j = 0; j < pageLines[pageIndex].length; j++){
			//画每一行
			if(Bootstrap.layoutMode == 1){
				if(showHint){
					g.setColor(offsetColor);					
					g.drawString(pageLines[pageIndex][j], centerX-1, yStart1-1, Graphics.TOP|Graphics.HCENTER);
					g.drawString(pageLines[pageIndex][j], centerX-1, yStart1+1, Graphics.TOP|Graphics.HCENTER);
					g.drawString(pageLines[pageIndex][j], centerX+1, yStart1+1, Graphics.TOP|Graphics.HCENTER);
					g.drawString(pageLines[pageIndex][j], centerX+1, yStart1-1, Graphics.TOP|Graphics.HCENTER);
				}
				if(textColor == -1){
					g.setColor(0xFFFFFF);
				}
				else{
					g.setColor(textColor);
				}
				g.drawString(pageLines[pageIndex][j], centerX, yStart1, Graphics.TOP|Graphics.HCENTER);
			}
			else{
				if(showHint){
					g.setColor(offsetColor);
					g.drawString(pageLines[pageIndex][j], xStart-1, yStart1-1, Graphics.TOP|Graphics.LEFT);
					g.drawString(pageLines[pageIndex][j], xStart-1, yStart1+1, Graphics.TOP|Graphics.LEFT);
					g.drawString(pageLines[pageIndex][j], xStart+1, yStart1-1, Graphics.TOP|Graphics.LEFT);
					g.drawString(pageLines[pageIndex][j], xStart+1, yStart1+1, Graphics.TOP|Graphics.LEFT);
				}
				if(textColor == -1){
					g.setColor(0xFFFFFF);
				}
				else{
					g.setColor(textColor);
				}
				g.drawString(pageLines[pageIndex][j], xStart, yStart1, Graphics.TOP|Graphics.LEFT);
			}

			yStart1 += lineHeight;
			
		}
		if(showArrows){
			if(atEnd){
				if(isEndPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, true);
				}
			}
			else{
				if(multiPage){
					drawScrollArrow(g, centerX-6, clipY2-12-1, false);
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);

	}
	
	// =========================== 画箭头 ======================================
	public static void drawArrow(Graphics g, int x, int y, boolean down) {
		// Shows the strip's top frame by clipping to one frame at y. With down false the clip
		// stays narrowed; the callers that pass false set their own clip right afterwards.
		int arrowWidth = arrowImage.getWidth();
		int arrowHeight = arrowImage.getHeight()/3;
		g.setClip(x, y, arrowWidth, arrowHeight);
		g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
		if(down){
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
	
	public static void drawScrollArrow(Graphics g, int x, int y, boolean down) {
		// The clip shows one frame at y, and the strip is shifted up to choose the frame: 24 px
		// when down is true, one frame height when it is false. The full-screen clip is always
		// restored.
		int arrowWidth = arrowImage.getWidth();
		int arrowHeight = arrowImage.getHeight()/3;
		if(down){
			int offsetY = y - 24;
			g.setClip(x, y, arrowWidth, arrowHeight);
			g.drawImage(arrowImage, x, offsetY, Graphics.TOP | Graphics.LEFT);
		}else{
			g.setClip(x, y, arrowWidth, arrowHeight);
			g.drawImage(arrowImage, x, y - arrowHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	// =========================== 文字换行, 取第一页 ======================================
	public static String[] wrapFirstLine(String input, int width, Font font){
		// With no line limit this is a single page unless the text holds a "\p" marker.
		return wrapText(input, -1, width, font)[0];
	}
	
	// 按宽度换行并按最大行数分页, 支持 "\n" 换行和 "\p" 分页标记
	public static String[][] wrapText(String input, int maxLines, int width, Font font){
		// The markers are two-character sequences, a backslash followed by n or p, not control
		// characters. Each pass takes one line, ending at a marker or at the last space that keeps
		// the width under the limit, and falls back to breaking by character. A page closes at
		// "\p" or after maxLines lines. Empty input gives one page holding one empty line.
		int length = input.length();
		Vector result = new Vector();
		Vector lines = null;
		int pos = 0;
		int lineCount = 0;
		int lineWidth = 0;
		int newlinePos = 0;
		int pagePos = 0;
		String wordBuffer = null;
		
		do{
			boolean isNewPage = false; 	//新一页
			boolean isLineEnd = false; 	//本行结束
			boolean skipChar = false;
			boolean noWrap = false;
			if(lines == null){
				if(maxLines != -1){
					lines = new Vector(maxLines);
				}
				else{
					lines = new Vector();
				}
				lineCount = 0;
			}
			
			// "\n"
			if(newlinePos <= pos){
				newlinePos = input.indexOf("\\n", pos);
				if(newlinePos == -1){
					newlinePos = length;
				}
			}
			// "\p"
			if(pagePos <= pos){
				pagePos = input.indexOf("\\p", pos);
				if(pagePos == -1){
					pagePos = length;
				}
			}
			int searchStart;
			int linePos;
			int endPos;
			// The two positions are equal only when both markers are absent, so the line then runs
			// to the end of the input.
			if(pagePos < newlinePos){
				searchStart = pos;
				linePos = pagePos;
				endPos = pagePos + "\\p".length();
				isNewPage = true;
				isLineEnd = true;
			}
			else if(newlinePos < pagePos){
				searchStart = pos;
				linePos = newlinePos;
				endPos = newlinePos + "\\n".length();
				isLineEnd = true;
			}
			else{
				searchStart = pos;
				linePos = length;
				endPos = length;
			}
			// 找出空格
			int wordEnd = input.indexOf(' ', searchStart);
			if(wordEnd == -1){
				wordEnd = length;
			}
			int spacePos = Math.min(wordEnd, linePos);
			int testWidth = lineWidth + font.substringWidth(input, pos, spacePos - pos);
			int lastSpace = -1;

			// 添加到最后一个放得下的空格
			while(testWidth < width && spacePos != -1){
				lastSpace = spacePos;
				if(lastSpace == linePos){
					break;
				}
				spacePos = input.indexOf(' ', spacePos+1);
				if(spacePos > linePos || spacePos == -1){
						spacePos = linePos;
				}
				testWidth = lineWidth + font.substringWidth(input, pos, spacePos - pos);
			}

			// No candidate fits, so character mode is used. A break at an earlier space cancels
			// the page flag; the pending "\p" is still ahead and closes the page on a later pass.
			if(lastSpace == -1){
				noWrap = true;
			}
			else if(lastSpace < linePos){
				linePos = lastSpace;
				endPos = lastSpace + 1; 		//跳过空格
				isLineEnd = true;
				isNewPage = false;
			}
			
			int newWidth = lineWidth + font.substringWidth(input, pos, linePos - pos);  //添加单词的宽度
			wordBuffer = input.substring(pos, linePos);

			// 长行按字符截断
			if(noWrap){
				endPos = pos;
				while(true){
					endPos++;
					String line = input.substring(pos, endPos);
					if(font.stringWidth(line) < width){
						wordBuffer = line;
						if(endPos < length){
							continue;
						}
					}
					else{
						isNewPage = false;
						endPos--;
					}
					isLineEnd = true;
					break;
				}
			}
			lineWidth = newWidth;
					
			//添加文字和行
			if(isLineEnd){
				lines.addElement(wordBuffer);

				wordBuffer = null;
				lineCount++;
				lineWidth = 0;
				
				if(maxLines != -1 && lineCount >= maxLines){
					isNewPage = true;
				
				}
			}
			
			// Setting lines to null makes the next pass start a fresh page.
			if(isNewPage){
				result.addElement(lines);
				lines = null;
			}
			if(skipChar){
				endPos++;
			}
			pos = endPos;
		}while(pos < length);
		// lines is null when the last line closed a page, so no empty trailing page is added;
		// otherwise the unfinished text becomes the final line.
		if(lines != null){
			if(wordBuffer != null){
				lines.addElement(wordBuffer);
			}
			result.addElement(lines);
		}
		// Copies the nested Vectors into the [page][line] array the callers index.
		String[][] ret = new String[result.size()][];
		for(int i = 0; i < result.size(); i++){
			Vector v = (Vector)result.elementAt(i);
			int size = v.size();
			ret[i] = new String[size];
			for(int j = 0; j < size; j++){
				ret[i][j] = (String)v.elementAt(j);
			}
		}
		return ret;
	}
	
	
	
}
