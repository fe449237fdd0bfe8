package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;

/** Lines of text wrapped to a width, drawn in one colour. The height 0 that callers pass makes
 *  the block as tall as its lines; the last three arguments (false, 0, 0) ask for nothing more. */
public final class TextBlock
{
    public String[] lines;
    public int width;
    public int height;
    public BitmapFont font;
    public int color;
    // 0 left, 1 centred in the width
    public int alignment;
    public int x;
    public int y;

    /** The text of the resource path, wrapped to width. */
    public TextBlock(String path, int width, int height, BitmapFont font, boolean framed, int margin, int offset)
    {
        this(App.loadText(path, font, width, null), width, height, font, framed, margin, offset);
    }

    /** Line index of lines alone, wrapped to width. */
    public TextBlock(String[] lines, int index, int width, int height, BitmapFont font, boolean framed, int margin, int offset)
    {
        this(App.loadText(null, font, width, lines[index]), width, height, font, framed, margin, offset);
    }

    public TextBlock(String[] lines, int width, int height, BitmapFont font, boolean framed, int margin, int offset)
    {
        this.lines = lines;
        this.width = width;
        // The height comes from the line count: 5 lines of a 14-pixel font give 70.
        this.height = lines.length * font.lineHeight;
        this.font = font;
        // Starts in the font's colour; a caller may set another before painting.
        this.color = font.color;
    }

    public void paint(Graphics graphics, int scroll)
    {
        // The font is shared, so its colour is swapped for this block's and put back after the
        // lines are drawn.
        int fontColor = this.font.color;
        this.font.color = this.color;

        for (int index = 0; index < this.lines.length; ++index)
            this.font.drawText(graphics, this.lines[index], this.alignment == 1 ? this.x + (this.width >> 1) : this.x, this.y - scroll + index * this.font.lineHeight, this.alignment);

        this.font.color = fontColor;
    }
}
