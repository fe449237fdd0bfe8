package unnamed;

import app.App;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's font. Its glyph art is missing, so it draws with a host font; the .fnt resource is
 *  one line: that font's size, style and colour. */
public final class BitmapFont
{
    public Font font;
    public int color;
    public int lineHeight;

    public BitmapFont(String path)
    {
        // The line holds the size, then the style, then the colour as a decimal int, split by
        // single spaces.
        String line = App.loadText(path, null, 0, null)[0];
        int first = line.indexOf(' ');
        int second = line.indexOf(' ', first + 1);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Integer.parseInt(line.substring(first + 1, second)), Integer.parseInt(line.substring(0, first)));
        this.color = Integer.parseInt(line.substring(second + 1).trim());
        this.lineHeight = this.font.getHeight();
    }

    public void release()
    {
        this.font = null;
    }

    /** Anchors: 1 centre and 2 right (else left) on x; 16 middle and 32 bottom (else top) on y. */
    public void drawText(Graphics graphics, String text, int x, int y, int anchor)
    {
        // Centring wins when both x bits are set; middle wins over bottom on y.
        if ((anchor & 1) != 0)
            x -= this.font.stringWidth(text) >> 1;
        else if ((anchor & 2) != 0)
            x -= this.font.stringWidth(text);

        if ((anchor & 16) != 0)
            y -= this.lineHeight >> 1;
        else if ((anchor & 32) != 0)
            y -= this.lineHeight;

        // The font and colour stay set on graphics after the call.
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // The offsets are already applied, so the string is always drawn top-left.
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
