/*
 * Checks the help and about dialogs and the wrapping done by App.loadText, driving the menu
 * through Phone to choose entries, hold and press keys and read the state.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;
import org.junit.Test;

public class HelpTest extends Phone
{
    private static TextBlock block(int index)
    {
        return (TextBlock)Phone.menu().dialog.blocks.elementAt(index);
    }

    @Test
    public void helpShowsItsSectionsAndScrollsWithinThem() throws Exception
    {
        MenuScreen menu = Phone.menu();
        Phone.choose(2);
        assertEquals(3, Phone.state());
        assertEquals("Help", menu.statusText);
        Dialog dialog = menu.dialog;
        assertEquals(8, dialog.blocks.size());
        assertTrue(block(0).lines[0].startsWith("Lead a country"));
        assertEquals("World Cup", block(1).lines[1]);
        assertEquals(1, block(1).alignment);
        assertEquals(11207941, block(1).color);
        assertEquals("Playing|Options|Saved games", block(2).lines[0] + "|" + block(4).lines[0] + "|" + block(6).lines[0]);
        assertEquals(6423042, block(6).color);

        // Every wrapped line of every block must fit within screenWidth - 10.
        for (int index = 0; index < 8; ++index)
            for (int line = 0; line < block(index).lines.length; ++line)
                assertTrue(menu.font.font.stringWidth(block(index).lines[line]) <= menu.screenWidth - 10);

        // Held long enough, DOWN must stop exactly at contentY - height, and UP must bring scrollY
        // back to 0.
        Phone.hold(Phone.DOWN, 300);
        assertTrue(dialog.scrollY > 0);
        assertEquals("scrolled to the end and no further", dialog.contentY - dialog.height, dialog.scrollY);
        Phone.hold(Phone.UP, 300);
        assertEquals(0, dialog.scrollY);
        // The right soft key leaves the dialog for state 1, with the list back at its first entry.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state());
        assertEquals(0, menu.firstIndex);
    }

    @Test
    public void aboutShowsItsText() throws Exception
    {
        Phone.choose(3);
        assertEquals(3, Phone.state());
        assertEquals("About", Phone.menu().statusText);
        assertEquals(1, Phone.menu().dialog.blocks.size());
        assertEquals("World Cup", block(0).lines[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state());
    }

    @Test
    public void linesWrapAtSpacesWithinTheWidth()
    {
        BitmapFont font = Phone.menu().font;
        int width = font.font.stringWidth("one two");
        // With width that of "one two", "one two three" is cut at its second space; the empty line
        // stays ""; "unbreakable-word" is wider than width with no earlier space, so it stands
        // alone before "x".
        String[] lines = App.loadText(null, font, width, "one two three\n\nunbreakable-word x");
        assertEquals("one two|three||unbreakable-word|x", String.join("|", lines));
        // A lone newline gives one empty line, because the loop ends once start reaches the text
        // length.
        assertEquals(1, App.loadText(null, font, width, "\n").length);
    }
}
