package app;

import unnamed.BitmapFont;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.MenuScreen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: the start that the phone calls. */
public final class App extends MIDlet
{
    /**
     * No code here reads or writes game; it is built at start from the records.
     */
    public static GameData game;
    public static boolean soundOn = true;
    // the game in progress as read from the record store at start, null when none
    public static byte[] savedGame;
    public static Object cachedData;
    // the key index of FIRE in GameCanvas.keyCodes
    public static int actionKey = 12;
    private static Player music;
    private GameCanvas canvas;

    protected void startApp()
    {
        if (this.canvas == null)
        {
            // Read before GameData is built, because its constructor restores the game in progress
            // from savedGame.
            savedGame = GameData.readRecord(1);
            game = new GameData();
            this.canvas = new GameCanvas(this, new MenuScreen());
            Display.getDisplay(this).setCurrent(this.canvas);
            // The canvas runs its own update and repaint loop on this thread.
            new Thread(this.canvas).start();
        }
        else
        {
            // On a return from pause the existing canvas and screen are reused; running is set
            // before resume, the reverse of pauseApp.
            this.canvas.screen.setRunning(true);
            this.canvas.screen.resume();
        }
    }

    protected void pauseApp()
    {
        this.canvas.screen.onPause();
        this.canvas.screen.setRunning(false);
    }

    public void destroyApp(boolean unconditional)
    {
        stopSounds();
    }

    /** The lines of the resource path, or of text when path is null; with a font, each line is
     *  also wrapped at spaces to fit width pixels. */
    public static String[] loadText(String path, BitmapFont font, int width, String text)
    {
        if (path != null)
            try
            {
                InputStream in = App.class.getResourceAsStream(path);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                // Reads one byte at a time until read returns -1 at the end of the stream.
                for (int value = in.read(); value >= 0; value = in.read())
                    bytes.write(value);

                in.close();
                text = new String(bytes.toByteArray(), "UTF-8");
            }
            catch (Exception e)
            {
                // A missing resource makes getResourceAsStream return null, so read throws; any
                // failure gives no lines.
                return new String[0];
            }

        Vector lines = new Vector();

        // Empty text gives no lines, and a final newline adds no empty last line: "a\n\nb" gives
        // "a", "", "b", and "\n" gives one empty line.
        for (int start = 0, end; start < text.length(); start = end + 1)
        {
            end = text.indexOf('\n', start);

            if (end < 0)
                end = text.length();

            String rest = text.substring(start, end);

            // Each line is cut at the last space that keeps it within the width; a word longer
            // than the width stays whole on a line of its own.
            while (font != null && font.font.stringWidth(rest) > width && rest.indexOf(' ') > 0)
            {
                // Starting at the first space makes the line break after the first word even when
                // that word alone is too wide.
                int cut = rest.indexOf(' ');

                // Stops at the last space whose prefix still fits, or when no space is left
                // (indexOf gives -1).
                for (int next = cut; next > 0 && font.font.stringWidth(rest.substring(0, next)) <= width; next = rest.indexOf(' ', next + 1))
                    cut = next;

                lines.addElement(rest.substring(0, cut));
                // The space at the cut is dropped from both lines.
                rest = rest.substring(cut + 1);
            }

            lines.addElement(rest);
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static BitmapFont createFont()
    {
        return new BitmapFont("/font.fnt");
    }

    /** Plays /name.mid when the sound is on, replacing the track playing; loops -1 for ever. */
    public static void playTrack(String name, int loops)
    {
        // With the sound off, the track already playing is left as it is.
        if (!soundOn)
            return;

        // The previous player is closed before a new one is made.
        stopSounds();

        // A device without sound plays on in silence.
        try
        {
            music = Manager.createPlayer(App.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
            music.setLoopCount(loops);
            music.start();
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Stops the track but keeps the player; stopSounds closes it and drops it.
     */
    public static void stopMusic()
    {
        try
        {
            if (music != null)
                music.stop();
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void stopSounds()
    {
        if (music != null)
            music.close();

        music = null;
    }
}
