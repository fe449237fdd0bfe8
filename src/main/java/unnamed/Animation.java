package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The intro: the cup rising to the centre of the screen until a key ends it. */
public final class Animation
{
    public Image image;
    public int y;

    public void start()
    {
        this.image = GameCanvas.loadImage("/copa");
        // Anchored at its centre, the cup starts half its height below the bottom edge, fully out
        // of sight.
        this.y = GameCanvas.canvas.getHeight() + (this.image.getHeight() >> 1);
    }

    public void draw(Graphics graphics)
    {
        // Rises 4 pixels a frame and stops with its centre at the middle of the screen.
        this.y = Math.max(GameCanvas.canvas.getHeight() >> 1, this.y - 4);
        graphics.drawImage(this.image, GameCanvas.canvas.getWidth() >> 1, this.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void handleKey(int keyCode)
    {
        // Any key ends the intro.
        this.image = null;
        ((MenuScreen)GameCanvas.canvas.screen).setState(1);
    }
}
