package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import current.Character;
import current.Phone;
import current.RPGMIDlet;

/** The elder's event battle (troop 1: slime and bat, a text on round 1) from a new game. */
public class BattleTest {

    static final int WAIT_MARK = 0xF0F0F0, CURSOR = 0x4060C0;

    static BattleScene scene() {
        return BattleScene.instance;
    }

    static Character heroOne() {
        return FieldTest.member(1001001);
    }

    /** Waits until the first member picks a command (or the battle is over). */
    static void commands() throws Exception {
        Phone.until("command menu", () -> scene().activeIndex == 0 || scene().phase >= 3, 20000);
    }

    /** Picks the command at row, then confirms the first entries of the lists that follow (skill or item, target). */
    static void pick(Phone p, int row, int lists) throws Exception {
        commands();
        for (int i = 0; i < row; i++) {
            p.press(Phone.DOWN);
        }
        for (int i = 0; i <= lists; i++) {
            p.press(Phone.FIRE);
        }
    }

    /** From a new game: the elder's Fight branch, the troop's round-1 text closed by a FIRE held down past it. */
    static Phone fight(Runnable prepare) throws Exception {
        Phone p = Phone.newGame();
        prepare.run();
        FieldTest.walk(p, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        FieldTest.message(p, true);
        assertTrue("choice", p.waitFor(2, 145, FieldTest.GOLD, 3000));
        FieldTest.walk(p, Phone.DOWN, Phone.FIRE);
        Phone.until("battle", () -> scene() != null, 5000);
        Phone.until("round 1 text", () -> "Monsters!".equals(scene().message), 5000);
        assertEquals(1, scene().roundNo);
        assertEquals("no command yet", -1, scene().activeIndex);
        assertTrue("wait mark", p.waitFor(160, 12, WAIT_MARK, 2000));
        Thread.sleep(700);
        p.hold(Phone.FIRE, 500);                          // kept down until the text is gone
        commands();
        assertEquals("no target prompt", heroOne().name, scene().message);
        assertTrue("command menu, cursor on the first command", p.waitFor(6, 121, CURSOR, 1000));
        return p;
    }

    /** Closes the result pages until the battle has returned. */
    static void close(Phone p) throws Exception {
        for (int i = 0; i < 10 && scene() != null; i++) {
            p.press(Phone.FIRE);
        }
        assertNull("battle over", scene());
    }

    @Test
    public void anEventBattleWonByAttacksGivesExpGoldADropAndALevel() throws Exception {
        Phone p = fight(() -> { });
        p.save("battle");
        Character hero = heroOne();
        int maxHp = hero.getMaxHp(0);
        for (int round = 0; round < 30 && scene().phase < 3; round++) {
            pick(p, 0, 1);
            commands();
        }
        Phone.until("won", () -> scene().battleWon, 3000);
        close(p);
        assertEquals("gold 5 + 7", 12, RPGMIDlet.instance.inventory.gold);
        assertEquals("level 2", 2, hero.getLevel());
        assertEquals("EXP 6 + 8 - 10", 4, hero.getExp());
        assertEquals(maxHp + 10, hero.getMaxHp(0));
        assertTrue("learned fire 2", hero.getSkills().contains("3"));
        assertEquals("the bat's drop", 1, RPGMIDlet.instance.inventory.findItemSlot(1100001)[1]);
        FieldTest.message(p, true);                       // the won branch
    }

    @Test
    public void fireCostsMpAndPoisonsThenAPotionHealsAndIsUsedUp() throws Exception {
        Phone p = fight(() -> {
            RPGMIDlet.instance.inventory.addItemAmount(1100001, 1);
            heroOne().setHp(5);
        });
        Combatant slime = scene().enemies[0];
        int mp = heroOne().getMp();
        pick(p, 1, 2);
        commands();
        assertEquals(mp - 5, heroOne().getMp());
        assertEquals("poisoned", 1, slime.effects.size());
        assertEquals("24 - 16 by fire, - 2 by poison at the round's end", 6, slime.stats.getHp());
        int hp = heroOne().getHp();
        pick(p, 2, 2);
        commands();
        assertNull("used up", RPGMIDlet.instance.inventory.findItemSlot(1100001));
        assertTrue("healed by 50, less the bites", heroOne().getHp() >= hp + 48);
    }
}
