package unnamed;

import static org.junit.Assert.assertEquals;

import app.App;
import java.lang.reflect.Field;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the real MIDlet headless in MicroEmulator and drives it through its canvas: once the
 *  main menu is up, the canvas's loop is held and each frame() is one turn of it. The tests of a
 *  class extending it share one MIDlet, and each begins on the main menu. */
public abstract class Phone
{
    /**
     * Indices into the canvas's keyCodes, not key codes.
     */
    public static final int UP = 8, DOWN = 9, LEFT = 10, RIGHT = 11, FIRE = 12, RIGHT_SOFT = 14;
    private static Graphics screen;
    // the states that the menu was seen in while the MIDlet started
    public static String startStates;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        start();
    }

    @Before
    public void backToTheMainMenu()
    {
        mainMenu();
        // A fixed seed makes the simulated matches of each test repeat from run to run.
        GameData.random = new Random(5);
    }

    public static MenuScreen start() throws Exception
    {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "app.App" });
        return waitForMainMenu(null);
    }

    /** Exits with the Exit item and starts the MIDlet again, as MicroEmulator's launcher does. */
    public static MenuScreen restart() throws Exception
    {
        MenuScreen old = menu();
        // Puts the cursor on Exit, item 4, which FIRE then chooses.
        old.goToState(0, 4, 4);
        press(FIRE);
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return waitForMainMenu(old);
    }

    private static MenuScreen waitForMainMenu(MenuScreen old) throws Exception
    {
        startStates = "";

        // Waits up to 200 * 50 ms = 10 s for a menu that is not the one from before the restart,
        // in state 1.
        for (int wait = 0; wait < 200 && (GameCanvas.canvas == null || menu() == old || state() != 1); ++wait)
        {
            // Adds a state only when it differs from the last one seen, so a state held across
            // several polls is listed once.
            if (GameCanvas.canvas != null && menu() != old && !startStates.endsWith(" " + state()))
                startStates += " " + state();

            Thread.sleep(50);
        }

        // Holds the canvas's own loop, so that from here only frames() turns it.
        GameCanvas.canvas.paused = true;
        // An offscreen 176 x 220 screen for paint().
        screen = Image.createImage(176, 220).getGraphics();
        Thread.sleep(100);
        frames(10);
        return menu();
    }

    public static MenuScreen menu()
    {
        return (MenuScreen)GameCanvas.canvas.screen;
    }

    public static int state() throws Exception
    {
        Field field = MenuScreen.class.getDeclaredField("state");
        field.setAccessible(true);
        // The state is a private byte and can be negative, as the -1 of the start shows.
        return field.getByte(menu());
    }

    /** Runs count turns of the loop, none once the MIDlet has been closed. */
    public static void frames(int count)
    {
        // Stops once the MIDlet has exited, because a closed MIDlet's menu is no longer turned by
        // its canvas.
        for (int frame = 0; frame < count && MIDletBridge.getCurrentMIDlet() == GameCanvas.canvas.midlet; ++frame)
        {
            menu().update();
            menu().paint(screen);
        }
    }

    public static void press(int key)
    {
        hold(key, 1);
    }

    /** Holds the key of index key for count frames. */
    public static void hold(int key, int count)
    {
        GameCanvas.canvas.keyPressed(GameCanvas.canvas.keyCodes[key]);
        frames(count);
        GameCanvas.canvas.keyReleased(GameCanvas.canvas.keyCodes[key]);
        // One more frame lets the release be handled before the next key, so a press takes two
        // frames.
        frames(1);
    }

    /** Leaves whatever screen is shown for the main menu, as its Back items do. */
    public static MenuScreen mainMenu()
    {
        menu().background = null;
        menu().goToState(0, 4, 0);
        frames(10);
        return menu();
    }

    /** Play, New game, the given mode, length and draw, then Start: the team grid. */
    public static void newGame(int modeItem, int lengthItem, int drawItem)
    {
        choose(0);
        choose(8);
        choose(12);
        choose(modeItem);
        choose(14);
        choose(lengthItem);
        choose(15);
        choose(drawItem);
        choose(11);
    }

    /** Moves the grid's cursor from the first cell to cell and takes it. */
    public static void pick(int cell)
    {
        // Cell = row * 8 + column: for cell 13, one DOWN and five RIGHT.
        for (int row = 0; row < cell / 8; ++row)
            press(DOWN);

        for (int column = 0; column < cell % 8; ++column)
            press(RIGHT);

        press(FIRE);
    }

    /** From the hub: Play, the preview, the result, and back to the hub. */
    public static void playRound()
    {
        choose(44);
        press(FIRE);
        press(FIRE);
    }

    /** Gives team the stats given (two nibbles a byte) and every other country the others. */
    public static void stats(int team, int teamStats, int others)
    {
        for (int country = 0; country < 32; ++country)
            App.game.stats[2 * country] = App.game.stats[2 * country + 1] = (byte)(country == team ? teamStats : others);
    }

    /** Moves the menu's cursor down to item and presses FIRE on it. */
    public static void choose(int item)
    {
        // The cursor wraps, so a reachable item comes up within 60 presses. An unreachable one
        // fails the assert instead of looping forever.
        for (int step = 0; step < 60 && menu().cursor != item; ++step)
            press(DOWN);

        assertEquals("item " + item, item, menu().cursor);

        press(FIRE);
    }
}
