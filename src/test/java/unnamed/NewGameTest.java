/*
 * Checks the new-game screens and the GameData they fill: option lists that return to the options
 * with their choice kept, the team grid, a friendly played to its result, the packed form of a
 * match, and the level's effect on the opponent. Items are addressed by index, and firstIndex
 * names the block the menu shows.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;
import org.junit.Test;

public class NewGameTest extends Phone
{
    @Test
    public void optionsKeepTheirValues() throws Exception
    {
        MenuScreen menu = Phone.menu();
        // Play then New game opens the options block at 11; item 13 opens its list at 19.
        Phone.choose(0);
        Phone.choose(8);
        assertEquals(11, menu.firstIndex);
        Phone.choose(13);
        assertEquals(19, menu.firstIndex);
        // Choosing 21, the third entry from 19, returns to the options with the cursor on 13 and
        // level 2.
        Phone.choose(21);
        assertEquals(11, menu.firstIndex);
        assertEquals(13, menu.cursor);
        assertEquals(2, menu.selectedLevel);
        Phone.choose(14);
        Phone.choose(25);
        Phone.choose(15);
        Phone.press(Phone.DOWN);
        // Back from the draw list after moving down keeps the earlier draw.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Back leaves the draw unchanged", 0, menu.selectedDraw);
        menu.cursor = 11;
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, menu.firstIndex);
        Phone.press(Phone.RIGHT_SOFT);
        // Reopening a list puts the cursor on the value chosen before.
        Phone.choose(8);
        Phone.choose(13);
        assertEquals(21, menu.cursor);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(14);
        assertEquals(25, menu.cursor);
    }

    @Test
    public void theGridWrapsAndTakesEachCellOnce() throws Exception
    {
        Phone.newGame(18, 23, 26);
        MenuScreen menu = Phone.menu();
        assertEquals(8, Phone.state());
        assertEquals("Pick your team", menu.statusText);
        // The grid has eight columns, so LEFT from cell 0 wraps to 7 and UP from it goes to 24,
        // the same column in the last row.
        Phone.press(Phone.LEFT);
        assertEquals(7, menu.cursor);
        Phone.press(Phone.RIGHT);
        assertEquals(0, menu.cursor);
        Phone.press(Phone.UP);
        assertEquals(24, menu.cursor);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.cursor);
        Phone.press(Phone.FIRE);
        assertEquals("Pick the opponent", menu.statusText);
        // FIRE on the cell already taken keeps the grid up with one pick.
        Phone.press(Phone.FIRE);
        assertEquals("a taken cell is not taken again", 8, Phone.state());
        assertEquals(1, menu.pickCount);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, menu.firstIndex);
    }

    @Test
    public void aFriendlyIsPlayedToItsResult() throws Exception
    {
        Phone.newGame(18, 23, 26);
        // Picks cells 1 and 9, which the first fixture holds below as its two codes.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("the preview", 11, Phone.state());
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.state());
        assertEquals("Result", Phone.menu().statusText);
        GameData.unpackMatch(GameData.matchParts, 0, 0);
        assertEquals(1, GameData.matchParts[0]);
        assertEquals(9, GameData.matchParts[1]);
        // result gives 1 for a home win, 2 for an away win and 0 for a draw.
        assertEquals(GameData.matchParts[2] > GameData.matchParts[3] ? 1 : GameData.matchParts[2] < GameData.matchParts[3] ? 2 : 0, GameData.result(0, 0));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.state());
        assertEquals(0, Phone.menu().firstIndex);
    }

    @Test
    public void onlyAFriendlyNeedsTwoPicks()
    {
        App.game.gameMode = 0;
        // addPick returns whether the picks are complete: one pick completes them in mode 0, the
        // second in mode 2.
        assertTrue(App.game.addPick(3, 0));
        App.game.gameMode = 2;
        assertFalse(App.game.addPick(3, 0));
        assertTrue(App.game.addPick(4, 1));
    }

    @Test
    public void unpackMatchSplitsItIntoCodesAndGoals()
    {
        // Team codes fill the top two bytes and goals the lower two.
        GameData.fixtures = new int[][] { { 31 << 24 | 2 << 16 | 5 << 8 | 3 } };
        byte[] codes = new byte[4];
        GameData.unpackMatch(codes, 0, 0);
        assertArrayEquals(new byte[] { 31, 2, 5, 3 }, codes);
    }

    @Test
    public void aHigherLevelMakesTheOpponentStronger()
    {
        int easy = opponentGoals(0);
        int expert = opponentGoals(3);
        // Over 600 seeded matches, the expert opponent must score more than 1.4 times the goals of
        // the easy one.
        assertTrue(easy + " then " + expert, expert * 10 > easy * 14);
    }

    private static int opponentGoals(int level)
    {
        App.game.setOptions(2, level, 0, 0);
        int goals = 0;

        for (int match = 0; match < 600; ++match)
        {
            GameData.userTeam = 0;
            GameData.fixtures = new int[][] { { 0 << 24 | 1 << 16 } };
            App.game.perform((byte)2);
            App.game.perform((byte)10);
            // The low byte holds the goals of team 1, the opponent of user team 0; each match
            // starts from a fresh fixture with no goals.
            goals += GameData.fixtures[0][0] & 255;
        }

        return goals;
    }
}
