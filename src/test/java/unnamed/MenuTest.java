/*
 * Drives the main menu of the running MIDlet: the start-up states, the item labels and soft keys,
 * the cursor under held keys, the sound toggle, exiting, and pausing of the canvas loop. Tests
 * that close the MIDlet restart it, so later tests find it running.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone
{
    @Test
    public void startsThroughTheLogoAndSplashOnTheMainMenu()
    {
        // Each distinct state seen while starting is added after a space, so state -1 came first,
        // then 0, before the menu reached state 1.
        assertEquals("the operator logo, then the splash", " -1 0", Phone.startStates);
        MenuScreen menu = Phone.menu();
        assertEquals("Play|Sound: On|Help|About|Exit", menu.texts[0] + "|" + menu.texts[1] + "|" + menu.texts[2] + "|" + menu.texts[3] + "|" + menu.texts[4]);
        // Select on the left soft key, Exit on the right
        assertEquals(5, menu.overlayMask);
    }

    @Test
    public void heldKeysMoveTheCursorFirstThenEveryFifthFrame()
    {
        MenuScreen menu = Phone.menu();
        menu.goToState(0, 4, 0);
        Phone.frames(1);
        assertTrue("the buttons open one after another", menu.slideOffsets[0] > menu.slideOffsets[1] && menu.slideOffsets[1] > menu.slideOffsets[2]);
        // The first frame of a hold moves the cursor, and so does every fifth frame after it, so
        // six frames take it from 0 to 2 and three frames take it from 2 to 1.
        Phone.hold(Phone.DOWN, 6);
        assertEquals(2, menu.cursor);
        Phone.hold(Phone.UP, 3);
        assertEquals(1, menu.cursor);
        Phone.press(Phone.UP);
        // From 0, UP wraps to the last of the five items.
        Phone.press(Phone.UP);
        assertEquals(4, menu.cursor);
    }

    @Test
    public void soundFlipsItsLabel()
    {
        Phone.choose(1);
        assertFalse(App.soundOn);
        assertEquals("Sound: Off", Phone.menu().texts[1]);
        // FIRE on the same item flips it back on, leaving the setting as the first test expects
        // it.
        Phone.press(Phone.FIRE);
        assertTrue(App.soundOn);
        assertEquals("Sound: On", Phone.menu().texts[1]);
    }

    @Test
    public void exitAndTheRightSoftKeyEndTheMidlet() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof App);
        // The FIRE inside restart runs no frame here, since frames() stops once the MIDlet is
        // closed.
        Phone.restart();
        Phone.choose(4);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof App);
        Phone.restart();
    }

    @Test
    public void pauseHoldsTheLoopUntilResumed() throws Exception
    {
        GameCanvas canvas = GameCanvas.canvas;
        // With paused cleared, the canvas's own loop runs in real time, and pauseApp must then
        // hold it.
        canvas.paused = false;
        MIDletBridge.getMIDletAccess().pauseApp();
        canvas.keyPressed(canvas.keyCodes[Phone.DOWN]);
        Thread.sleep(400);
        assertEquals("held while paused", 0, Phone.menu().cursor);
        MIDletBridge.getMIDletAccess().startApp();
        canvas.keyPressed(canvas.keyCodes[Phone.DOWN]);
        Thread.sleep(150);
        canvas.keyReleased(canvas.keyCodes[Phone.DOWN]);
        assertEquals(1, Phone.menu().cursor);
        canvas.hideNotify();
        assertTrue(canvas.paused);
        canvas.showNotify();
        assertFalse(canvas.paused);
        // Paused again so that only Phone's frames() turn the loop.
        canvas.paused = true;
    }
}
