/*
 * Checks Bootstrap's static text layout directly. wrapText splits a string into pages of lines at
 * the two-character markers \n and \p, at a pixel width and at a line limit. The paging and
 * typewriter calls then work on the page state that setWrappedText leaves in Bootstrap's static
 * fields, so each of those tests first sets the box with setupWithColor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Bootstrap's wrapping and paging; the MIDlet stays on its splash, which draws no Bootstrap text. */
public class BootstrapTest {

    /**
     * Bootstrap's own text font, so the widths measured here are the ones wrapText measures with.
     */
    static Font font;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        font = Bootstrap.textFont;
    }

    @Test
    public void markersBreakLinesAndPages() {
        // In the Java source, \\n is a backslash followed by n, not a newline; wrapText reads
        // those two characters as its line marker. With -1 these lines stay on one page unless \p
        // breaks it.
        String[][] pages = Bootstrap.wrapText("一行\\n二行\\p三行", -1, 200, font);
        assertEquals(2, pages.length);
        assertArrayEquals(new String[] {"一行", "二行"}, pages[0]);
        assertArrayEquals(new String[] {"三行"}, pages[1]);
    }

    @Test
    public void widthBreaksAtTheLastFittingSpaceOrElseByCharacter() {
        // One pixel over the width of "aaa bbb" fits that pair but not "aaa bbb ccc", so the break
        // falls at the second space.
        int width = font.stringWidth("aaa bbb") + 1;
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, Bootstrap.wrapText("aaa bbb ccc", -1, width, font)[0]);
        String text = "一二三四五六七八九十";
        // The CJK text has no spaces and a width of three characters plus one pixel, so it breaks
        // after every third character and leaves 十 alone.
        String[] lines = Bootstrap.wrapText(text, -1, font.stringWidth("一二三") + 1, font)[0];
        assertArrayEquals(new String[] {"一二三", "四五六", "七八九", "十"}, lines);
    }

    @Test
    public void aFullPageClosesAtMaxLines() {
        // Five lines at two a page give {1,2}, {3,4} and {5}: three pages, the last holding one
        // line.
        String[][] pages = Bootstrap.wrapText("1\\n2\\n3\\n4\\n5", 2, 200, font);
        assertEquals(3, pages.length);
        assertArrayEquals(new String[] {"5"}, pages[2]);
    }

    @Test
    public void scrollPageClampsAndMarksTheEnd() {
        Bootstrap.setupWithColor(20, 40, 200, 240, 0xff, 0, 0x444F5A);
        // Three \p-separated pages give pageIndex 0 to 2; scrolling by 5 stops at 2 and scrolling
        // by -9 stops at 0.
        Bootstrap.setWrappedTextWithPadding("一\\p二\\p三", true);
        assertFalse(Bootstrap.isAtEnd());
        Bootstrap.scrollPage(5);
        assertEquals(2, Bootstrap.pageIndex);
        assertTrue(Bootstrap.isAtEnd());
        Bootstrap.scrollPage(-9);
        assertEquals(0, Bootstrap.pageIndex);
        assertFalse(Bootstrap.isAtEnd());
    }

    @Test
    public void singlePageTextIsAtItsEndAndDoesNotScroll() {
        Bootstrap.setupWithColor(20, 40, 200, 240, 0xff, 0, 0x444F5A);
        Bootstrap.setWrappedTextWithPadding("一页", true);
        assertTrue(Bootstrap.isAtEnd());
        Bootstrap.scrollPage(1);
        assertEquals(0, Bootstrap.pageIndex);
    }

    @Test
    public void theTypewriterPassesAnEmptyLineAndStartsOverForNewText() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
        Bootstrap.setWrappedText("一\\n\\n二");
        // At most six frames for 一, the empty line and 二; the empty line must not hold the typing
        // back.
        for (int i = 0; i < 6 && !Bootstrap.typeDone; i++) Bootstrap.drawTypewriterText(g, false, false, true);
        assertTrue(Bootstrap.typeDone);
        Bootstrap.setupWithColor(20, 170, 200, 120, 255, 0, -1);
        Bootstrap.setWrappedText("三四");
        Bootstrap.drawTypewriterText(g, false, false, true);
        // After new text the typewriter starts again from its first character, not from where the
        // old text ended.
        assertEquals("三", Bootstrap.currentText);
    }

    @Test
    public void theLastLineOfTheLocaleFileCountsWithoutANewline() {
        // RESULT_STR_4 is the entry the test expects on the locale file's last line, which has no
        // newline after it.
        assertEquals("总分", LocaleText.lookup("RESULT_STR_4"));
    }
}
