/*
 * Plays a new game on map 3 and checks the field: walking into a wall, the cat's route, pushing
 * the crate, the elder's choice, a villager whose conditional event changes switches, gold, items
 * and the party across three talks, and a transfer to map 5 and back. The helpers read
 * GameScreen.instance directly: at compares the map index and the hero's tile, message waits for a
 * message box and closes it, and member finds an active party member by id. BattleTest,
 * EncounterTest and GameEndTest reuse these helpers and colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import current.Character;
import current.Phone;
import current.RPGMIDlet;

/** New game and the field map /text/3: walking, talking, script commands, transfer. */
public class FieldTest {

    /**
     * Colours sampled at fixed pixels: the message frame, the name frame, the choice cursor, the
     * field floor, the menu's command bar, the title menu and a message page.
     */
    static final int SPEAK = 0x141464, NAME = 0x781478, GOLD = 0xDCB428, FLOOR = 0x468C46, CMD_BAR = 0x6E1E6E,
            TITLE_BLUE = 0x283CA0, WHITE = 0xF0F0F0;

    static Hero hero() {
        return GameScreen.instance.hero;
    }

    static void at(int map, int x, int y) {
        // stageIndex is the map number, so at(3, 4, 5) means map 3, column 4, row 5.
        assertEquals("map", map, GameScreen.instance.worldMap.stageIndex);
        assertEquals("hero column", x, hero().tileX);
        assertEquals("hero row", y, hero().tileY);
    }

    static void walk(Phone p, int... keys) throws Exception {
        for (int k : keys) {
            p.press(k);
        }
    }

    /** Waits for a message box (with a name frame when named), lets it finish typing and closes it. */
    static void message(Phone p, boolean named) throws Exception {
        assertTrue("message frame", p.waitFor(1, 150, SPEAK, 4000));
        // The name frame colour at (1,125) must show exactly when the message is named.
        assertEquals("name frame", named, p.rgb(1, 125) == NAME);
        // Lets the text finish typing, so FIRE closes the box.
        Thread.sleep(1500);
        p.press(Phone.FIRE);
    }

    /**
     * Searches only activeHeroes. It returns null when no active member has the id, so it also
     * serves for "not joined".
     */
    static Character member(int id) {
        List<?> party = RPGMIDlet.instance.party.activeHeroes;
        for (Object c : party) {
            if (((Character) c).id == id) {
                return (Character) c;
            }
        }
        return null;
    }

    @Test
    public void newGameOpensMap3AndTheHeroWalksUntilBlockedAndPushesTheCrate() throws Exception {
        Phone p = Phone.newGame();
        p.save("field");
        at(3, 4, 5);
        // A new game leaves these three record stores in place.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("myRPG", "uprms", "initrms")));
        assertEquals(2, RPGMIDlet.instance.party.heroes.size());
        assertNotNull("hero one joined by the autorun event", member(1001001));
        assertEquals("hero.png", hero().imagePath);
        walk(p, Phone.LEFT);
        at(3, 3, 5);
        walk(p, Phone.LEFT);
        at(3, 3, 5);                                     // wall at (2,5)
        walk(p, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.UP);
        at(3, 5, 4);                                     // the elder stands at (5,3)
        assertEquals(3, hero().facing);
        // Group 4 holds the cat's event list. Its sprite's movingRight and movingLeft flags show
        // which leg of the route it is on.
        TileSprite cat = ((EventList) GameScreen.instance.worldMap.groups.elementAt(4)).sprite;
        Phone.until("the cat's route, through obstacles: right", () -> cat.movingRight, 5000);
        Phone.until("the cat at (8,2)", () -> !cat.movingRight && cat.tileX == 8, 1000);
        long arrived = System.currentTimeMillis();
        Phone.until("the cat's route: left", () -> cat.movingLeft, 3000);
        assertTrue("it waited 5 ticks first", System.currentTimeMillis() - arrived > 700);

        walk(p, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        at(3, 5, 6);                                     // the crate at (6,6) blocks
        walk(p, Phone.FIRE, Phone.RIGHT);                // grab it and push it right
        at(3, 6, 6);
        // One tile past the crate's start at 6, so the push moved it by one.
        assertEquals("the crate went ahead", 7, ((EventList) GameScreen.instance.worldMap.groups.elementAt(6)).sprite.tileX);
    }

    @Test
    public void talkingToTheElderShowsANamedMessageAndTheChoiceTravels() throws Exception {
        Phone p = Phone.newGame();
        walk(p, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        message(p, true);
        assertTrue("choice cursor on the first row", p.waitFor(2, 145, GOLD, 3000));
        // Two DOWNs pick the third row, Travel, which moves the hero to map 5 at (3,3). BattleTest
        // picks Fight with one DOWN.
        walk(p, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // Gives the transfer time to finish before the tile is read.
        Thread.sleep(1000);
        at(5, 3, 3);
    }

    @Test
    public void theVillagersConditionTakesElseThenThenAndHisSelfSwitchPage() throws Exception {
        Phone p = Phone.newGame();
        GameScreen game = GameScreen.instance;
        GameData state = game.gameState;
        TileSprite villager = ((EventList) game.worldMap.groups.elementAt(0)).sprite;
        walk(p, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.until("a picture and rain", () -> game.overlaySprite != null && game.weatherType == 2, 2000);
        message(p, true);                                // the else branch: gifts, then its message
        Phone.until("picture cleared, weather off, the route's last step: face up", () -> game.overlaySprite == null
                && game.weatherType == 0 && villager.facing == 3, 2000);
        assertEquals("the route came back toward the hero", 5, villager.tileY);
        // The first talk takes the else branch: slot 0 becomes 1, switch 1 turns on, and gold,
        // potions, a second hero, a level and skill 3 are given. Self switch 0 stays off.
        assertEquals(1, state.slots[0]);
        assertEquals("common event 1", 7, state.slots[1]);
        assertTrue(state.flags[1]);
        assertEquals(100, RPGMIDlet.instance.inventory.gold);
        assertEquals(2, RPGMIDlet.instance.inventory.findItemSlot(1100001)[1]);
        assertNotNull("hero two joined", member(1001002));
        assertEquals(2, member(1001001).getLevel());
        assertTrue(member(1001001).getSkills().contains("3"));
        assertEquals(0, game.worldMap.selfSwitches[0]);

        // Talking again after those changes takes the then branch, and slot 0 goes from 1 to 2
        // while gold stays at 100.
        walk(p, Phone.FIRE);
        message(p, true);                                // the then branch sets self switch 0
        Phone.until("then branch: self switch 0 on", () -> game.worldMap.selfSwitches[0] == 1, 3000);
        assertEquals(2, state.slots[0]);
        assertEquals(100, RPGMIDlet.instance.inventory.gold);

        walk(p, Phone.FIRE);
        message(p, true);                                // page 1, shown while self switch 0 is on, clears it
        Phone.until("self switch off", () -> game.worldMap.selfSwitches[0] == 0, 2000);
        assertEquals(2, state.slots[0]);
    }

    @Test
    public void theTransferTileLeadsToMap5AndItsTileBack() throws Exception {
        Phone p = Phone.newGame();
        // Three DOWNs and four RIGHTs end on the transfer tile, arriving on map 5 at (2,2).
        walk(p, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        Thread.sleep(1000);
        at(5, 2, 2);
        // Two DOWNs on map 5 reach the tile back to map 3, arriving at (7,8) facing 6.
        walk(p, Phone.DOWN, Phone.DOWN);
        Thread.sleep(1000);
        at(3, 7, 8);
        assertEquals(6, hero().facing);
        assertEquals("the sprite stays", "hero.png", hero().imagePath);
    }
}
