/*
 * Covers keeping a tournament across restarts of the MIDlet: Continue on an unfinished tournament,
 * saving to and loading from the slots, and the menu shown once the record store is deleted.
 * Restarts go through Phone.restart, which also leaves the MIDlet running at the end.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavedGameTest extends Phone
{
    @Test
    public void continueBringsBackTheGameAfterARestart() throws Exception
    {
        Phone.newGame(16, 23, 26);
        Phone.pick(5);
        Phone.playRound();
        // Kept to show that the restored tables are new arrays with the same contents.
        int[][] table = GameData.fixtures;
        byte[] results = GameData.results[0];
        MenuScreen menu = Phone.restart();
        Phone.choose(0);
        // The Play block starts at 7 when Continue is offered and at 8 when it is not.
        assertEquals("Continue offered", 7, menu.firstIndex);
        Phone.choose(7);
        assertEquals(39, menu.firstIndex);
        assertEquals("Round 2|Group B", menu.texts[39] + "|" + menu.texts[40]);
        assertNotSame(table, GameData.fixtures);
        assertArrayEquals(table, GameData.fixtures);
        assertArrayEquals(results, GameData.results[0]);
        assertNull(GameData.results[1]);

        Phone.mainMenu();
        // Team 3 is made the weakest, so in the knockout its first round ends the tournament.
        Phone.stats(3, 0, 0xAA);
        Phone.newGame(17, 25, 26);
        Phone.pick(3);
        Phone.playRound();
        assertTrue(GameData.complete);
        Phone.restart();
        Phone.choose(0);
        assertEquals("a finished tournament is not offered", 8, Phone.menu().firstIndex);
    }

    @Test
    public void saveAndLoadUseTheSlots() throws Exception
    {
        MenuScreen menu = Phone.menu();
        Phone.newGame(16, 23, 26);
        Phone.pick(0);
        Phone.choose(43);
        assertEquals(28, menu.firstIndex);
        assertEquals("Empty", menu.texts[28]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Back saves nothing", 0, App.game.slotModes[0]);
        assertEquals(43, menu.cursor);
        // FIRE reopens the slots, FIRE on the first slot saves and returns to the hub, and FIRE on
        // 43 again lists that slot by its mode.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(39, menu.firstIndex);
        Phone.press(Phone.FIRE);
        assertEquals("World Cup|Empty", menu.texts[28] + "|" + menu.texts[29]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.playRound();

        Phone.mainMenu();
        Phone.choose(0);
        Phone.choose(9);
        Phone.choose(29);
        assertEquals("an empty slot goes back to the Play menu", 7, menu.firstIndex);
        // The save was made before the round was played, so loading brings back round 1 with no
        // results and empties the slot.
        Phone.choose(9);
        Phone.press(Phone.FIRE);
        assertEquals(39, menu.firstIndex);
        assertEquals("Round 1", menu.texts[39]);
        assertNull(GameData.results[0]);
        assertEquals("the slot is emptied", 0, App.game.slotModes[0]);
    }

    @Test
    public void theFirstRunMenuPlaysTheIntro() throws Exception
    {
        try
        {
            // Removing the store makes the next start a first run; if the store is missing, the
            // call only throws, and that is ignored.
            RecordStore.deleteRecordStore("worldcup");
        }
        catch (Exception none)
        {
        }

        MenuScreen menu = Phone.restart();
        Phone.newGame(16, 23, 26);
        Phone.pick(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(0);
        Phone.choose(7);
        // Continue now opens a block at 53 whose items play the intro, go to the main menu or
        // exit.
        assertEquals(53, menu.firstIndex);
        Phone.choose(54);
        assertEquals(12, Phone.state());
        Phone.frames(40);
        assertEquals("the cup rises to the centre", 110, menu.animation.y);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.state());
        assertEquals(53, menu.firstIndex);
        Phone.choose(55);
        assertEquals(0, menu.firstIndex);
        Phone.choose(0);
        Phone.choose(7);
        Phone.choose(56);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof App);
        Phone.restart();
    }
}
