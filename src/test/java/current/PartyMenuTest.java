/*
 * Drives the in-game party menu of a new game with Phone's key taps and fixed-pixel colour checks,
 * then asserts the game state each action changes: money and the saved game, HP, MP, item stacks,
 * worn equipment and an event's slot value. Each test starts with Phone.newGame, which ends any
 * game an earlier test left running. Commands are reached by RIGHT or LEFT taps from the first
 * command of the bar. Each press waits 400 ms, so the value checks after a press read state the
 * game has already updated.
 */
package current;

import static current.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;

/** PartyStatusMenu, the game's in-game menu (/text/set picks it), on the field of a new game. */
public class PartyMenuTest {

    @Test
    public void topScreenShowsThePartyAndMoneyAndTheOptionsSave() throws Exception {
        Phone p = Phone.newGame();
        // Set before the menu opens, so the money box and the saved game both carry a known value,
        // 4321.
        RPGMIDlet.instance.inventory.gold = 4321;
        // Guards the premise: the pixel positions below belong to style 0.
        assertEquals("/text/set picks PartyStatusMenu", 0, GameData.menuStyle);
        // openMenu taps SOFT2 up to three times until CMD_BAR shows at (40,5), and fails
        // otherwise.
        p.openMenu(40, 5, CMD_BAR);
        assertEquals("member panel", PANEL, p.rgb(170, 30));
        assertEquals("hero one's face", 0xDC2828, p.rgb(10, 30));
        assertEquals("full HP bar", RED_BAR, p.rgb(57 + 74, 51));
        assertEquals("money box", MONEY_BG, p.rgb(116, 179));
        p.save("menu-status");
        p.press(Phone.FIRE);
        assertTrue("Status: the stat labels", p.waitFor(8, 80, 0x78783C, 2000));
        p.press(Phone.SOFT2);
        assertTrue("back on the top screen", p.waitFor(116, 179, MONEY_BG, 2000));
        // LEFT wraps from the first command to Options, the same move GameEndTest uses. Five DOWNs
        // then reach the row whose FIRE saves, and assertSavedMoney checks that save against the
        // 4321 set above.
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        for (int i = 0; i < 5; i++) {
            p.press(Phone.DOWN);
        }
        p.save("menu-options");
        p.press(Phone.FIRE);
        assertSavedMoney(p, 4321);
    }

    @Test
    public void potionHealsOneMemberAndKeyItemStartsItsEvent() throws Exception {
        Phone p = Phone.newGame();
        Inventory inv = RPGMIDlet.instance.inventory;
        // Two potions, so using one leaves a count of 1 instead of an empty slot.
        inv.addItemAmount(POTION, 2);
        inv.addItemAmount(KEY_ITEM, 1);
        // HP 1 leaves room for the whole heal to show: 1 + 50 = 51.
        hero().setHp(1);
        p.openMenu(40, 5, CMD_BAR);
        // Two RIGHTs reach Items. The FIREs below pick the first item, the potion, and then the
        // first member.
        p.press(Phone.RIGHT);
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        assertTrue("item list", p.waitFor(170, 30, PANEL, 2000));
        p.save("menu-items");
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        assertEquals("HP 1 + 50", 51, hero().getHp());
        // Index 1 of the found slot holds the count. findItemSlot gives null once the stack is
        // gone, as checked at the end.
        assertEquals("one potion used", 1, inv.findItemSlot(POTION)[1]);

        Thread.sleep(500);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertTrue("the menu closes for the item's event", p.waitFor(40, 5, FLOOR, 2000));
        Thread.sleep(500);
        // The same slot value FieldTest checks after common event 1.
        assertEquals("common event 1 ran", 7, GameScreen.instance.gameState.slots[1]);
        assertNull("the key item is used up", inv.findItemSlot(KEY_ITEM));
    }

    @Test
    public void equipRefusesALevelTooLowThenEquipsTheSword() throws Exception {
        Phone p = Phone.newGame();
        Inventory inv = RPGMIDlet.instance.inventory;
        // The great sword is added first so it is the first weapon candidate, the one the level
        // check refuses.
        inv.addEquipmentAmount(GREAT_SWORD, 1);
        inv.addEquipmentAmount(SWORD, 1);
        int atk = hero().getAttack();
        p.openMenu(40, 5, CMD_BAR);
        // Three RIGHTs reach Equip. Two FIREs pick the member and then the weapon slot.
        for (int i = 0; i < 3; i++) {
            p.press(Phone.RIGHT);
        }
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        assertTrue("the weapon candidates", p.waitFor(72, 90, POPUP, 2000));
        p.save("menu-equip");
        p.press(Phone.FIRE);
        assertTrue("level too low message", p.waitFor(40, 81, POPUP, 2000));
        // Id 0 in slot 0 means no weapon is worn.
        assertEquals("great sword refused", 0, hero().getEquipmentIds()[0]);
        assertEquals(1, inv.findEquipmentSlot(GREAT_SWORD)[1]);
        // After the refusal, LEFT and DOWN bring the cursor to the sword, the second candidate.
        p.press(Phone.LEFT);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertEquals("sword worn", SWORD, hero().getEquipmentIds()[0]);
        assertEquals("ATK +5", atk + 5, hero().getAttack());
        assertNull("the sword left the inventory", inv.findEquipmentSlot(SWORD));
    }

    @Test
    public void healSkillCostsMp() throws Exception {
        Phone p = Phone.newGame();
        // HP 1 lets Heal's full 30 show: 1 + 30 = 31.
        hero().setHp(1);
        int mp = hero().getMp();
        p.openMenu(40, 5, CMD_BAR);
        // One RIGHT reaches Skills. The four FIREs confirm the first entry of each screen that
        // follows.
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        assertEquals("Heal costs 4 MP", mp - 4, hero().getMp());
        assertEquals("and heals 30 HP", 31, hero().getHp());
    }
}
