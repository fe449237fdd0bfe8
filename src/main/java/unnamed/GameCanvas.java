/*
 * Drives the current screen: a thread updates and repaints it every 66 ms, about fifteen frames a
 * second, unless paused. Key events set and clear bits of a held-key mask that screens read
 * through isKeyDown, and each press also goes straight to the screen. The static canvas lets other
 * classes reach this canvas and its screen.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public static GameCanvas canvas;
    public BaseScreen screen;
    public App midlet;
    // 0-7 the keys 1 to 8, then up, down, left, right, fire, left and right soft keys
    public int[] keyCodes = new int[15];
    public int keyHold;
    // Set while the game is held; the loop neither updates nor repaints then.
    public boolean paused;
    private boolean running = true;

    public GameCanvas(App midlet, BaseScreen screen)
    {
        canvas = this;
        this.midlet = midlet;
        this.screen = screen;
        this.setFullScreenMode(true);

        // Keys 1 to 8 have consecutive codes from KEY_NUM1, so index 0 holds key 1 and index 7 key
        // 8.
        for (int index = 0; index < 8; ++index)
            this.keyCodes[index] = Canvas.KEY_NUM1 + index;

        this.keyCodes[8] = this.getKeyCode(Canvas.UP);
        this.keyCodes[9] = this.getKeyCode(Canvas.DOWN);
        this.keyCodes[10] = this.getKeyCode(Canvas.LEFT);
        this.keyCodes[11] = this.getKeyCode(Canvas.RIGHT);
        this.keyCodes[12] = this.getKeyCode(Canvas.FIRE);
        this.keyCodes[13] = -6;
        this.keyCodes[14] = -7;
        screen.onStart();
    }

    public void run()
    {
        while (this.running)
        {
            if (!this.paused)
            {
                this.screen.update();
                this.repaint();
                // serviceRepaints waits for the pending paint, so each frame is drawn before the
                // sleep starts.
                this.serviceRepaints();
            }

            try
            {
                Thread.sleep(66L);
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }

    protected void paint(Graphics graphics)
    {
        this.screen.paint(graphics);
    }

    public boolean isKeyDown(int index)
    {
        // Bit index of keyHold stands for keyCodes[index]; DOWN, index 9, is bit 512.
        return (this.keyHold & 1 << index) != 0;
    }

    protected void keyPressed(int keyCode)
    {
        // Every entry with this code gets its bit, and the raw code reaches the screen even when
        // no entry matches.
        for (int index = 0; index < 15; ++index)
            if (this.keyCodes[index] == keyCode)
                this.keyHold |= 1 << index;

        this.screen.handleKey(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        for (int index = 0; index < 15; ++index)
            if (this.keyCodes[index] == keyCode)
                this.keyHold &= ~(1 << index);
    }

    protected void hideNotify()
    {
        this.screen.onPause();
        this.screen.setRunning(false);
    }

    protected void showNotify()
    {
        this.screen.setRunning(true);
        this.screen.resume();
    }

    public void exit(boolean unconditional)
    {
        // Clearing running ends the loop after its current sleep, so no update follows the stop.
        this.running = false;
        this.screen.onStop();
        this.midlet.destroyApp(unconditional);
        this.midlet.notifyDestroyed();
    }

    public static Image loadImage(String name)
    {
        try
        {
            // name comes without extension; a missing or unreadable image gives null instead of an
            // exception.
            return Image.createImage(name + ".png");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
