package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Frames cut from one image; the .s resource names the image, then gives one rectangle
 *  (x y w h) a line for each frame. */
public final class SpriteSheet
{
    public Image image;
    public int[][] frames;

    public SpriteSheet load(String path)
    {
        String[] lines = App.loadText(path, null, 0, null);
        // The first line is the image name, without .png.
        this.image = GameCanvas.loadImage(lines[0]);
        // A resource with only the image line gives no frames.
        this.frames = new int[lines.length - 1][4];

        for (int frame = 0; frame < this.frames.length; ++frame)
        {
            String line = lines[frame + 1];

            for (int index = 0, start = 0; index < 4; ++index)
            {
                // Numbers are split by single spaces; the fourth runs to the end of the line.
                int end = index < 3 ? line.indexOf(' ', start) : line.length();
                this.frames[frame][index] = Integer.parseInt(line.substring(start, end));
                start = end + 1;
            }
        }

        return this;
    }

    /** Draws a frame with its top-left at x, y; flags is the lcdui transform (0: as it is). */
    public void drawFrame(Graphics graphics, int frame, int x, int y, int flags)
    {
        int[] rect = this.frames[frame];
        // Width and height come from the frame; flags may rotate or mirror it.
        graphics.drawRegion(this.image, rect[0], rect[1], rect[2], rect[3], flags, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release()
    {
        // The sheet cannot draw after this until load is called again.
        this.image = null;
        this.frames = null;
    }
}
