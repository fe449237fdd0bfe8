package unnamed;

import javax.microedition.lcdui.Graphics;

/** A screen that the canvas drives: its loop, its painting and its keys. */
public abstract class BaseScreen
{
    /**
     * Called once each tick of the canvas loop, before the repaint.
     */
    public abstract void update();

    public abstract void paint(Graphics graphics);

    public abstract void handleKey(int keyCode);

    public abstract void onPause();

    public abstract boolean resume();

    /**
     * Called with false on pause and true on return.
     */
    public abstract void setRunning(boolean running);

    public void onStart()
    {
    }

    public void onStop()
    {
    }
}
