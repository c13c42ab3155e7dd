/*
 * Draws one menu page from static state that every caller shares. A setItems overload or setup
 * first flushes the previous page and sets the area. addItem then fills the list rows, or
 * setTitle(String) supplies the page text. paint draws the background or panel, then the heading,
 * image, list rows or wrapped text, and the footer, in that order. moveCursor and isAtEnd scroll
 * through top. The text is wrapped lazily into lines on first use and rewrapped only after
 * setTitle or flush clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget: a list (rows, the highlighted one RecordStorage.index),
 * a message page (image and text) or a scrolling text page in a panel.
 * The look is the nine header ints of "m": background, text, highlight bar,
 * highlighted text, disabled text, heading and panel frame colours, the
 * panel fill colour and the line spacing.
 */
public final class ListMenu
{
    /**
     * Used until setTitle(int[]) replaces it. Every row's height is the font height plus look[8].
     */
    private static int[] look = {0, 0xFFFFFF, 0x806020, 0xFFFFFF, 0x808080, 0xFFD040, 0xFFFFFF, 0x302010, 2};
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Set by setItems, where a width or height of -1 becomes the screen's.
     */
    private static int areaX, areaY, areaWidth, areaHeight;
    private static int type;
    private static boolean panel;
    private static int[] panelColors;
    private static int opacity;
    private static Image image;
    private static String heading;
    private static String footer;
    private static String[] items;
    private static Image[] itemImages;
    private static int[] itemStates;
    private static String text;
    private static String[] lines;
    /**
     * The first visible list row or text line. Both flush and setTitle(String) reset it to 0.
     */
    private static int top;

    public static final void setTitle(int[] header)
    {
        look = header;
    }

    // the page's text: the message under the image, or the scrolling text
    public static final void setTitle(String title)
    {
        text = title;
        // Clearing lines makes lines() wrap the new text on its next use.
        lines = null;
        top = 0;
    }

    // a list of count rows; w and h -1 mean the whole screen
    public static final void setItems(int count, Image listImage, String title, int listType, int x, int y, int w, int h, String footerText)
    {
        // The arrays are allocated after the page setup because that setup calls flush, which
        // would null them.
        setItems(listImage, title, listType, x, y, w, h, footerText);
        items = new String[count];
        itemImages = new Image[count];
        itemStates = new int[count];
    }

    // a message page: image and text
    public static final void setItems(Image pageImage, String title, int pageType, int x, int y, int w, int h, String footerText)
    {
        // Every page starts with no list, no text, no panel and top 0. setup and the list overload
        // depend on this and add their own parts afterwards.
        flush();
        areaX = x;
        areaY = y;
        areaWidth = w == -1 ? GameMIDlet.screenWidth : w;
        areaHeight = h == -1 ? GameMIDlet.screenHeight : h;
        type = pageType;
        image = pageImage;
        heading = title;
        footer = footerText;
    }

    // state 0 normal, 1 hidden, 2 shown but not selectable
    public static final void addItem(int index, Image itemImage, String label, int state)
    {
        // Requires the list overload of setItems first, with index below its count.
        items[index] = label;
        itemImages[index] = itemImage;
        itemStates[index] = state;
    }

    // a scrolling text page in a panel; colors (fill, text, frame), -1 for the look's
    public static final void setup(int x, int y, int w, int h, int panelOpacity, int pageType, int[] colors)
    {
        setItems(null, null, pageType, x, y, w, h, null);
        panel = true;
        // Only 255 makes paint fill the panel. Any other opacity draws just the frame.
        opacity = panelOpacity;
        panelColors = colors;
    }

    // lists: keeps the highlighted row in view; text: scrolls by lines
    public static final void moveCursor(int delta)
    {
        if (items != null)
        {
            // rows is how many fit below the heading and image. If the highlight falls past the
            // window, the window moves down. For example, with 4 rows, top 0 and index 5, top
            // becomes 5 - 4 + 1 = 2. delta only matters for text pages.
            int rows = visibleRows(listTop());
            if (RecordStorage.index < top)
            {
                top = RecordStorage.index;
            }
            else if (RecordStorage.index >= top + rows)
            {
                top = RecordStorage.index - rows + 1;
            }
        }
        else if (text != null)
        {
            // Clamps top between 0 and lines minus visible rows. With 10 lines, 4 rows and top 5,
            // delta +3 gives min(8, 6) = 6. When the text is shorter than the window, max makes
            // top 0.
            top = Math.max(0, Math.min(top + delta, lines().length - visibleRows(listTop())));
        }
    }

    // the text page shows its last line
    public static final boolean isAtEnd()
    {
        // Also true when there is no text page at all.
        return text == null || top + visibleRows(listTop()) >= lines().length;
    }

    public static final void flush()
    {
        items = null;
        itemImages = null;
        itemStates = null;
        image = null;
        heading = null;
        footer = null;
        text = null;
        lines = null;
        panel = false;
        top = 0;
    }

    public static final void paint(Graphics g)
    {
        g.setFont(font);
        if (panel)
        {
            if (opacity == 255)
            {
                g.setColor(color(0, look[7]));
                g.fillRect(areaX, areaY, areaWidth, areaHeight);
            }
            // Panel colour index 2 is the frame, falling back to look[6].
            g.setColor(color(2, look[6]));
            g.drawRect(areaX, areaY, areaWidth - 1, areaHeight - 1);
        }
        else
        {
            g.setColor(look[0]);
            g.fillRect(areaX, areaY, areaWidth, areaHeight);
        }
        int y = areaY + 2;
        if (heading != null && heading.length() > 0)
        {
            g.setColor(look[5]);
            g.drawString(heading, areaX + areaWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight();
        }
        if (image != null)
        {
            g.drawImage(image, areaX + areaWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += image.getHeight() + 2;
        }
        if (items != null)
        {
            paintRows(g, y);
        }
        else if (text != null)
        {
            paintText(g, y);
        }
        if (footer != null)
        {
            g.setColor(look[1]);
            g.drawString(footer, areaX + areaWidth / 2, bottom(), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static void paintRows(Graphics g, int y)
    {
        int rows = visibleRows(y);
        // Hidden rows use continue before y advances, so they take no space. They still count
        // toward the slots that visibleRows allows.
        for (int i = top; i < items.length && i < top + rows; i++)
        {
            if (items[i] == null || itemStates[i] == 1)
            {
                continue;
            }
            if (i == RecordStorage.index)
            {
                g.setColor(look[2]);
                // The bar is inset 4 pixels on each side and starts 1 pixel above the text.
                g.fillRect(areaX + 4, y - 1, areaWidth - 8, lineHeight());
                g.setColor(look[3]);
            }
            else
            {
                g.setColor(itemStates[i] == 2 ? look[4] : look[1]);
            }
            int x = type == 1 ? areaX + areaWidth / 2 : areaX + 8;
            if (itemImages[i] != null)
            {
                // Item images always sit at the left margin, even on centred lists. The label then
                // moves right by the image width plus 2.
                g.drawImage(itemImages[i], areaX + 8, y, Graphics.TOP | Graphics.LEFT);
                x += itemImages[i].getWidth() + 2;
            }
            g.drawString(items[i], x, y, Graphics.TOP | (type == 1 ? Graphics.HCENTER : Graphics.LEFT));
            y += lineHeight();
        }
    }

    private static void paintText(Graphics g, int y)
    {
        g.setColor(color(1, look[1]));
        int rows = visibleRows(y);
        for (int i = top; i < lines().length && i < top + rows; i++)
        {
            int x = type == 1 ? areaX + areaWidth / 2 : areaX + 6;
            g.drawString(lines[i], x, y, Graphics.TOP | (type == 1 ? Graphics.HCENTER : Graphics.LEFT));
            y += lineHeight();
        }
    }

    private static String[] wrap(String source, int width)
    {
        Vector result = new Vector();
        int start = 0;
        // The <= means empty text yields one empty line, and text ending in '\n' yields a trailing
        // empty line.
        while (start <= source.length())
        {
            int end = source.indexOf('\n', start);
            if (end == -1)
            {
                end = source.length();
            }
            String paragraph = source.substring(start, end);
            while (font.stringWidth(paragraph) > width)
            {
                int cut = paragraph.length();
                // Scans back to a space whose preceding text fits the width. cut is the index just
                // after that space. For "aa bb cc" where only "aa bb" fits, cut is 6: "aa bb" is
                // emitted and "cc" remains.
                while (cut > 0 && (paragraph.charAt(cut - 1) != ' ' || font.stringWidth(paragraph.substring(0, cut - 1)) > width))
                {
                    cut--;
                }
                if (cut == 0)
                {
                    // With no space that fits, the rest of the paragraph goes on one overflowing
                    // line.
                    break;
                }
                result.addElement(paragraph.substring(0, cut - 1));
                paragraph = paragraph.substring(cut);
            }
            result.addElement(paragraph);
            start = end + 1;
        }
        String[] wrapped = new String[result.size()];
        result.copyInto(wrapped);
        return wrapped;
    }

    private static int color(int index, int fallback)
    {
        // colors holds fill, text and frame at indices 0, 1 and 2. A null array or an entry of -1
        // means the look's colour is used.
        return panelColors == null || panelColors[index] == -1 ? fallback : panelColors[index];
    }

    private static int lineHeight()
    {
        return font.getHeight() + look[8];
    }

    private static int listTop()
    {
        // Repeats paint's y steps for the heading and image, so scrolling agrees with where rows
        // are drawn.
        return areaY + 2 + (heading != null && heading.length() > 0 ? lineHeight() : 0) + (image != null ? image.getHeight() + 2 : 0);
    }

    // the text, wrapped to the page's width
    private static String[] lines()
    {
        if (lines == null)
        {
            // Twelve pixels narrower than the area, matching the 6-pixel left margin in paintText
            // and an equal right margin.
            lines = wrap(text, areaWidth - 12);
        }
        return lines;
    }

    // the soft key labels take the screen's last line
    private static int bottom()
    {
        // Pages stop above the screen's last font line plus 6 pixels, even when their area reaches
        // lower.
        return Math.min(areaY + areaHeight, GameMIDlet.screenHeight - font.getHeight() - 6);
    }

    private static int visibleRows(int y)
    {
        // At least 1, so list scrolling still keeps the highlighted row visible when the space is
        // smaller than a line.
        return Math.max(1, (bottom() - y) / lineHeight());
    }
}
