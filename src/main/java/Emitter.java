/*
 * Draws the score card as a table under a title, with one column for each title that getText
 * answers for row -1, and hands control back to the menus through a flag. The key and command
 * handlers only set backPending. update acts on it in the next frame, removing the soft key and
 * calling menus.handleSoftKey(2) there. leave() must run before paint, because it fills rows and
 * creates the back command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The score card (screen 2): one row a hole of the current or last round,
 * from GameMIDlet.getLevelData(), each cell's text from getText(row, column,
 * value), row -1 giving the column titles (null past the last one); the back soft key, or select,
 * returns to the menus.
 */
public final class Emitter implements GameView
{
    private static final int TEXT_TITLE = 3;
    private static final int TEXT_BACK = 9;
    private GameMIDlet midlet;
    private PageScreen menus;
    private SoftkeyCanvas canvas;
    private Command back;
    private int[][] rows;
    private boolean backPending;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public final void init(GameMIDlet midlet, PageScreen menus, SoftkeyCanvas canvas)
    {
        this.midlet = midlet;
        this.menus = menus;
        this.canvas = canvas;
    }

    // the card changes screens in update, as PageScreen does
    public final void enter()
    {
    }

    public final void leave()
    {
        // Copies the rows once, when the card becomes current. getLevelData builds a new array on
        // each call, so holes played afterwards only appear the next time the card becomes
        // current.
        this.rows = this.midlet.getLevelData();
        this.back = new Command(ImageLoader.loadText(TEXT_BACK), Command.BACK, 1);
        this.canvas.setSoftKey(this.back, null);
        // Drops any press left over from an earlier visit, so the card does not close on its first
        // frame.
        this.backPending = false;
    }

    public final void update(int frameTime, int elapsed)
    {
        if (this.backPending)
        {
            // Cleared before the handoff so it happens once per press, even if several presses
            // arrived within one frame.
            this.backPending = false;
            this.canvas.removeSoftKey(this.back);
            this.menus.handleSoftKey(2);
        }
    }

    public final void paint(Graphics g, boolean repainting)
    {
        int[] look = this.menus.getHeader();
        int width = GameMIDlet.screenWidth;
        // The same row pitch ListMenu uses: font height plus the look's line spacing, look[8].
        int lineHeight = this.font.getHeight() + look[8];
        g.setFont(this.font);
        g.setColor(look[0]);
        g.fillRect(0, 0, width, GameMIDlet.screenHeight);
        g.setColor(look[5]);
        g.drawString(ImageLoader.loadText(TEXT_TITLE), width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        int columns = 0;
        // Counts columns by asking for titles until null comes back. With titles for columns 0 and
        // 1 and null for 2, columns ends at 2.
        while (this.midlet.getText(-1, columns, 0) != null)
        {
            columns++;
        }
        for (int row = -1; row < this.rows.length; row++)
        {
            // Row -1, the titles, lands at 2 + lineHeight, below the heading line. Row 0 sits one
            // line lower.
            int y = 2 + (row + 2) * lineHeight;
            for (int column = 0; column < columns; column++)
            {
                g.setColor(row == -1 ? look[5] : look[1]);
                // Each cell is centred at (2c+1)/(2n) of the width. With width 176 and 2 columns,
                // the centres are 44 and 132. Title cells pass 0 as the value.
                g.drawString(this.midlet.getText(row, column, row == -1 ? 0 : this.rows[row][column]), (2 * column + 1) * width / (2 * columns), y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public final void handleKey(int keyCode, int gameAction)
    {
        if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
        {
            this.backPending = true;
        }
    }

    public final void releaseKey(int keyCode, int gameAction)
    {
    }

    public final void command(Command command)
    {
        if (command == this.back)
        {
            this.backPending = true;
        }
    }
}
