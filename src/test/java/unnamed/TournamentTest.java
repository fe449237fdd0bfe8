/*
 * Runs tournaments through the hub and through GameData directly: the draw, the round and group
 * items, the matches list and table, group standings and last-16 pairings, penalties, and the two
 * endings. The team strengths in App.game.stats are copied once per class and restored after each
 * test, since Phone.stats overwrites them.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TournamentTest extends Phone
{
    private static byte[] stats;

    @BeforeClass
    public static void keepStats()
    {
        stats = App.game.stats.clone();
    }

    @After
    public void restoreStats()
    {
        // A fresh clone each time, so a test that changes the array leaves the kept copy intact.
        App.game.stats = stats.clone();
    }

    private static String codes(int round, int match)
    {
        // Returns the two team codes of a fixture as home-away.
        GameData.unpackMatch(GameData.matchParts, round, match);
        return GameData.matchParts[0] + "-" + GameData.matchParts[1];
    }

    @Test
    public void theDrawOpensTheHubOnTheUsersGroup() throws Exception
    {
        // With draw 26 the teams stay in order, four to a group, so cell 6 is in group B and meets
        // 7.
        Phone.newGame(16, 23, 26);
        Phone.pick(6);
        MenuScreen menu = Phone.menu();
        assertEquals(1, Phone.state());
        assertEquals(39, menu.firstIndex);
        assertEquals("Round 1|Group B", menu.texts[39] + "|" + menu.texts[40]);
        assertEquals(16, GameData.fixtures[0].length);
        assertEquals("6-7", codes(0, App.game.userMatch()));

        Phone.mainMenu();
        // With draw 27 the order is shuffled, and the hub opens on the group that holds the user's
        // place in it.
        Phone.newGame(16, 23, 27);
        Phone.pick(6);
        int place = 0;

        while (GameData.order[place] != 6)
            ++place;

        assertEquals(place / 4, GameData.shownGroup);
        assertNotEquals("shuffled", "0-1", codes(0, 0));
    }

    @Test
    public void roundAndGroupItemsStepAndHide() throws Exception
    {
        // Team 0 is made the strongest, so the user wins through to the knockouts.
        Phone.stats(0, 0xAA, 0);
        Phone.newGame(16, 25, 26);
        Phone.pick(0);
        MenuScreen menu = Phone.menu();
        menu.cursor = 40;
        Phone.press(Phone.RIGHT);
        assertEquals("Group B", menu.texts[40]);
        // Item 40 steps through the groups; LEFT from A wraps to H.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals("Group H", menu.texts[40]);

        for (int round = 0; round < 3; ++round)
            Phone.playRound();

        assertEquals("Round 4", menu.texts[39]);
        assertEquals("past the groups, no group items", 1, menu.itemDisabled[40]);
        menu.cursor = 39;
        // LEFT shows an earlier round, where Play is hidden and the group items return; RIGHT past
        // the latest round wraps to round 1.
        Phone.press(Phone.LEFT);
        assertEquals("Round 3", menu.texts[39]);
        assertEquals("Play hidden on an earlier round", 1, menu.itemDisabled[44]);
        assertEquals(0, menu.itemDisabled[40]);
        Phone.press(Phone.RIGHT);
        assertEquals(1, menu.itemDisabled[40]);
        assertEquals(1, menu.itemDisabled[42]);
        assertEquals(0, menu.itemDisabled[44]);
        Phone.press(Phone.RIGHT);
        assertEquals("wraps to the first round", "Round 1", menu.texts[39]);
    }

    @Test
    public void matchesTableAndPlay() throws Exception
    {
        Phone.newGame(16, 23, 26);
        Phone.pick(0);
        MenuScreen menu = Phone.menu();
        Phone.playRound();
        assertEquals("Round 2", menu.texts[39]);
        menu.cursor = 39;
        Phone.press(Phone.LEFT);
        Phone.choose(41);
        assertEquals(9, Phone.state());
        // The matches list scrolls by one each frame.
        int scroll = menu.scrollY;
        Phone.frames(10);
        assertEquals("the list scrolls", scroll + 10, menu.scrollY);

        for (int match = 0; match < 16; ++match)
        {
            GameData.unpackMatch(GameData.matchParts, 0, match);
            // Maps the result codes 0, 1 and 2 (draw, home, away) to the sign of the goal
            // difference.
            assertEquals(Integer.signum(GameData.matchParts[2] - GameData.matchParts[3]), new int[] { 0, 1, -1 }[GameData.result(0, match)]);
        }

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(42);
        assertEquals(10, Phone.state());
        assertNotNull(App.game.tableImage);
        Phone.press(Phone.RIGHT_SOFT);
        menu.cursor = 39;
        Phone.press(Phone.RIGHT);
        Phone.choose(44);
        assertEquals("the preview", 11, Phone.state());
        // In round 2 the user's team 0 meets team 2.
        assertEquals("0-2", codes(1, App.game.userMatch()));
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.state());
        assertNotNull(GameData.results[1]);
        Phone.press(Phone.FIRE);
        assertEquals("Round 3", menu.texts[39]);
    }

    @Test
    public void tablesOrderByPointsThenGoalDifferenceAndPairTheLast16() throws Exception
    {
        // Sets up a mode-0 tournament with team 0 picked; perform(6) fills the fixtures.
        App.game.setOptions(0, 0, 0, 0);
        GameData.picks[0] = 0;
        App.game.perform((byte)6);
        // group A: 2 and 1 on 7 points, 2 with the better goal difference; 0 with a larger
        // goal difference than both but 3 points; in every other group the team listed first wins
        int[] groupA = { 0x0001, 0x0300, 0x0001, 0x0100, 0x0900, 0x0101 };

        // Each groupA value puts the home goals in its high byte and the away goals in its low
        // byte, for group A's two matches in each of the three rounds.
        for (int round = 0; round < 3; ++round)
        {
            for (int match = 0; match < 16; ++match)
                GameData.fixtures[round][match] |= match < 2 ? groupA[round * 2 + match] : 0x0100;

            GameData.results[round] = new byte[16];
            ++GameData.lastRound;
            // perform(7) runs once each round has its results array and lastRound is advanced;
            // after the third, round 3 holds the last-16 pairs.
            App.game.perform((byte)7);
        }

        // The winners of each group meet the runners-up of the neighbouring group: 1A-2B, 1B-2A,
        // and so on to 1H-2G.
        assertEquals("1A-2B", "2-5", codes(3, 0));
        assertEquals("1B-2A", "4-1", codes(3, 1));
        assertEquals("1C-2D", "8-13", codes(3, 2));
        assertEquals("1H-2G", "28-25", codes(3, 7));
    }

    @Test
    public void aDrawIsWonOnPenaltiesOnlyInAKnockoutRound()
    {
        int draws = 0;

        for (int mode = 0; mode < 2; ++mode)
            for (int cup = 0; cup < 10; ++cup)
            {
                // Mode 0 starts with groups, where a draw keeps result 0; in mode 1 a draw must
                // still get a winner.
                App.game.setOptions(mode, 0, 0, 0);
                App.game.perform((byte)6);
                App.game.perform((byte)10);

                for (int match = 0; match < 16; ++match)
                {
                    GameData.unpackMatch(GameData.matchParts, 0, match);

                    if (GameData.matchParts[2] == GameData.matchParts[3])
                    {
                        ++draws;
                        assertEquals(mode == 0, GameData.result(0, match) == 0);
                    }
                }
            }

        // Makes sure the draw check ran more than ten times.
        assertTrue(draws > 10);
    }

    @Test
    public void theUserKnockedOutSeesTheEnd() throws Exception
    {
        // Team 3 is the weakest, so the knockout ends its cup in round 1 against team 2.
        Phone.stats(3, 0, 0xAA);
        Phone.newGame(17, 25, 26);
        Phone.pick(3);
        MenuScreen menu = Phone.menu();
        assertEquals("knockout: no group items", 1, menu.itemDisabled[40]);
        assertEquals(1, menu.itemDisabled[42]);
        assertEquals("2-3", codes(0, 1));
        Phone.playRound();
        assertTrue(GameData.complete);
        Phone.choose(44);
        // Play on a finished tournament opens the end screen, state 14 for a knocked-out user;
        // FIRE then returns to the main menu.
        assertEquals(14, Phone.state());
        assertEquals("Out of the cup", menu.texts[58]);
        Phone.press(Phone.FIRE);
        assertEquals(0, menu.firstIndex);
    }

    @Test
    public void winningTheFinalShowsTheChampions() throws Exception
    {
        Phone.stats(3, 0xAA, 0);
        Phone.newGame(17, 25, 26);
        Phone.pick(3);

        // With team 3 the strongest, five knockout rounds take it through the final, and the
        // finished cup leaves no save.
        for (int round = 0; round < 5; ++round)
        {
            assertFalse(GameData.complete);
            Phone.playRound();
        }

        assertTrue(GameData.complete && GameData.userWon);
        Phone.choose(44);
        assertEquals(15, Phone.state());
        assertEquals("Champions!", Phone.menu().statusText);
        assertFalse(App.game.hasSave);
    }
}
