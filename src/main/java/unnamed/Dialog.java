/*
 * Holds text blocks stacked under a header and shows them in a clipped area, shifted up by
 * scrollY; update moves scrollY 4 pixels a frame while key index 8 (UP) or 9 (DOWN) is held.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** Text blocks below the screen's header, scrolled with held UP and DOWN. */
public final class Dialog
{
    public int width;
    public int height;
    // the fill colour, -1 for none
    public int background;
    // the y just below the last block added
    public int contentY;
    public int top;
    public int scrollY;
    public Vector blocks = new Vector();

    public Dialog(int width, int height, int background)
    {
        this.width = width;
        this.height = height;
        this.background = background;
    }

    public void addBlock(TextBlock block, int x, int y)
    {
        // The first block's y becomes the top of the clipped and filled area, so the header above
        // it is left as it is.
        if (this.blocks.isEmpty())
            this.top = y;

        block.x = x;
        block.y = y;
        this.blocks.addElement(block);
        // contentY follows the block added last, not the lowest one, so the scroll limit assumes
        // blocks arrive top to bottom.
        this.contentY = y + block.height;
    }

    public void update()
    {
        if (GameCanvas.canvas.isKeyDown(8))
            this.scrollY = Math.max(0, this.scrollY - 4);
        else if (GameCanvas.canvas.isKeyDown(9))
            this.scrollY = Math.max(0, Math.min(this.contentY - this.height, this.scrollY + 4));
    }

    public void paint(Graphics graphics)
    {
        graphics.setClip(0, this.top, this.width, this.height - this.top);

        if (this.background != -1)
        {
            graphics.setColor(this.background);
            graphics.fillRect(0, this.top, this.width, this.height - this.top);
        }

        for (int index = 0; index < this.blocks.size(); ++index)
            ((TextBlock)this.blocks.elementAt(index)).paint(graphics, this.scrollY);

        // Restores the clip to the whole area so later drawing is not cut.
        graphics.setClip(0, 0, this.width, this.height);
    }
}
