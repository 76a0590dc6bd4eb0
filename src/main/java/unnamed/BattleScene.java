/*
 * The battle screen. The constructors pick a troop; run() loads it with PartyLoader, builds a
 * Combatant for every active hero and every monster, loads the troop events, starts the troop's
 * music and then plays rounds until one side is gone or the party flees. A round builds turnOrder
 * by agility, runs the troop events that are met, lets each party member pick one of the
 * Text.getActionName commands with the keys, lets the enemies pick, and then steps every actor
 * through updateAction (fightStep 0 to 3, the caller sets 4). At the end of a round states drain
 * and expire. UnitActions drives the same fields while a troop event runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import current.Ability;
import current.Character;
import current.Inventory;
import current.Item;
import current.LevelTable;
import current.RPGMIDlet;
import current.StatusEffect;

public final class BattleScene {
    public static BattleScene instance;    // set first in the constructor

    GameCanvas canvas;
    Graphics graphics;
    public boolean partySurvived = true;   // false only after a wipe-out
    public boolean battleWon;
    public int roundNo;
    boolean showTextOnly;                  // the troop has events but no fight
    Combatant[] party;
    Combatant[] enemies;
    int partySize;
    int enemyCount;
    Ability pendingSkill;
    Item pendingItem;
    int levelUpStart;                      // where levelUp's lines start among the victory lines
    int[][] turnOrder;                     // {side 0 party / 1 enemy, index}, fastest first
    int turnIndex;
    int fightStep;                         // 0 start, 1 effect, 2 results, 3 done, 4 next
    int phase;                             // 0 commands, 2 actions, 3 victory, 4 wipe-out or escape
    Player bgmPlayer;
    Sprite backgroundSprite;
    int maxTextChars;
    String message = "";
    int activeIndex = -1;

    private int troopId;
    private Vector events;
    private final CombatEngine engine = new CombatEngine();
    private int waitTicks;
    private int lastKey;
    private boolean autoMode;
    private Combatant[] targets = new Combatant[0];
    private String[] results;
    private Animation[] effectTargets;
    private String[] menu;
    private boolean[] menuOff;
    private int menuCursor;
    private Combatant[] cursor;

    public BattleScene(GameCanvas canvas, Graphics g, int[] troopIds) {
        instance = this;
        this.canvas = canvas;
        this.graphics = g;
        this.troopId = troopIds[(LayoutConstants.random.nextInt() >>> 16) % troopIds.length];
    }

    /**
     * Random encounter from a map's table: one troop is drawn among the entries whose condition is
     * -1 or a set game flag, each weighted by its weight (1 at least).
     */
    public BattleScene(GameCanvas canvas, Graphics g, int[] troopIds, int[] weights, int[] conditions) {
        this(canvas, g, troopIds);
        int total = 0;
        for (int i = 0; i < troopIds.length; i++)
            if (eligible(conditions[i])) total += Math.max(weights[i], 1);
        int roll = (LayoutConstants.random.nextInt() >>> 16) % Math.max(total, 1);
        for (int i = 0; i < troopIds.length; i++) {
            if (eligible(conditions[i]) && (roll -= Math.max(weights[i], 1)) < 0) {
                troopId = troopIds[i];
                break;
            }
        }
    }

    private static boolean eligible(int flag) { return flag == -1 || GameScreen.instance.gameState.flags[flag]; }

    /** Monsters are stored as hero records: /text/Hero/<id> and /text/Lv/<id>. */
    static Character loadMonster(int id) { return new LevelTable().loadHero(id); }

    static Sprite loadSprite(Sprite sprite, String folder, String name, int frameWidth, int frameHeight) {
        return PartyStatusMenu.loadSprite(sprite, folder, name, frameWidth, frameHeight);
    }

    /**
     * Blocks until the battle is over. A missing troop ends it at once; any other failure is
     * printed and ends it too, with partySurvived still true.
     */
    public void run() {
        try {
            if (setUp()) {
                while (phase < 3) playRound();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bgmPlayer != null) bgmPlayer.close();
        }
    }

    /**
     * The troop is {int[] {n, id, x, y, ...}, background image, music}. The events are loaded
     * only after the enemies and their animations exist, because PartyLoader touches them.
     */
    private boolean setUp() {
        Vector troop = new PartyLoader().loadParty(troopId);
        if (troop == null) return false;
        int[] data = (int[]) troop.elementAt(0);
        Vector heroes = RPGMIDlet.instance.party.activeHeroes;
        partySize = heroes.size();
        party = new Combatant[partySize];
        for (int i = 0; i < partySize; i++) {
            party[i] = new Combatant();
            party[i].stats = (Character) heroes.elementAt(i);
            party[i].setSide(0);
            party[i].setPosX(Screen.originX + Screen.screenWidth - 28);
            party[i].setPosY(LayoutConstants.baseY + 44 + i * 36);
            party[i].update();
        }
        enemyCount = data[0];
        enemies = new Combatant[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new Combatant();
            enemies[i].stats = loadMonster(data[i * 3 + 1]);
            enemies[i].setSide(1);
            enemies[i].setPosX(Screen.originX + data[i * 3 + 2]);
            enemies[i].setPosY(LayoutConstants.baseY + data[i * 3 + 3]);
            enemies[i].update();
        }
        maxTextChars = (Screen.screenWidth - 2 * LayoutConstants.layoutPoints[4]) / Math.max(Screen.charWidth, 1);
        String background = (String) troop.elementAt(1);
        if (background.length() > 0 && (backgroundSprite = loadSprite(null, "", background, 0, 0)) != null)
            backgroundSprite.setPosition(Screen.originX, LayoutConstants.baseY);
        events = new PartyLoader().loadPartyEvents(troopId);
        lastKey = canvas.getKeyStates();    // a key still held from the field does not pick a command
        String music = (String) troop.elementAt(2);
        if (Settings.musicOn && music.length() > 0) {
            try {
                bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + music), "audio/midi");
                bgmPlayer.prefetch();
                bgmPlayer.setLoopCount(-1);
                Settings.setVolume(bgmPlayer, Settings.getVolume());
                bgmPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void playRound() {
        roundNo++;
        buildTurnOrder();
        runEvents();
        if (showTextOnly) {
            phase = 4;
            return;
        }
        if (phase < 3) {
            chooseCommands();
            chooseEnemyActions();
        }
        for (turnIndex = 0; turnIndex < turnOrder.length && phase < 3; turnIndex++) {
            fightStep = 0;
            while (fightStep < 3) {
                if (autoMode && canvas.getKeyStates() != 0) autoMode = false;
                updateAction();
                pause(1);
            }
            fightStep = 4;
            runEvents();
        }
        // End of the round: regeneration or poison, then the timed states.
        for (int i = 0; i < turnOrder.length && phase < 3; i++) {
            Combatant c = unit(turnOrder[i]);
            if (c.getState() == 2) continue;
            StatusEffect.applyDrain(c);
            StatusEffect.expire(c.effects, roundNo);
            c.update();
        }
        checkEnd();
    }

    private Combatant unit(int[] entry) { return (entry[0] == 0 ? party : enemies)[entry[1]]; }

    private void buildTurnOrder() {
        int n = 0;
        turnOrder = new int[partySize + enemyCount][];
        for (int i = 0; i < partySize; i++) turnOrder[n++] = new int[] {0, i};
        for (int i = 0; i < enemyCount; i++) turnOrder[n++] = new int[] {1, i};
        for (int i = 1; i < n; i++) {
            int[] entry = turnOrder[i];
            int j = i;
            for (; j > 0 && unit(turnOrder[j - 1]).getSpeed() < unit(entry).getSpeed(); j--)
                turnOrder[j] = turnOrder[j - 1];
            turnOrder[j] = entry;
        }
        turnIndex = 0;
    }

    /** Each event action runs once; the actions are dispatched by their type. */
    private void runEvents() {
        for (int i = 0; events != null && i < events.size() && phase < 3; i++) {
            QuestCondition condition = (QuestCondition) events.elementAt(i);
            if (condition.actions == null || !condition.isMet()) continue;
            for (int j = 0; j < condition.actions.size() && phase < 3; j++) {
                UnitActions action = (UnitActions) condition.actions.elementAt(j);
                if (!action.isEnabled()) continue;
                action.disable(true);
                switch (action.type) {
                    case 1: action.showText(); Screen.waitKeysReleased(canvas); break;    // the closing key picks no command
                    case 2: action.playSound(); break;
                    case 3: action.changeBackground(); break;
                    case 6: action.adjustPartyHp(); break;
                    case 7: action.adjustPartyMp(); break;
                    case 8: action.changeMonster(); break;
                    case 10: action.adjustEnemyHp(); break;
                    case 11: action.adjustEnemyMp(); break;
                    case 15: action.reviveEnemy(); break;
                    case 20: action.playSprite(); break;
                    case 21: action.shakeLayer(); break;
                    case 22: action.forceAction(); break;
                    default: break;
                }
                checkEnd();
            }
        }
    }

    /**
     * Party members whose kind is still 5 (no action) pick a command; a troop event may already
     * have given one. The back key returns to the previous member who picked. A state that seals
     * (StatusEffect.hasSealed) greys out the skill command.
     */
    private void chooseCommands() {
        phase = 0;
        boolean[] picked = new boolean[partySize];
        for (activeIndex = 0; activeIndex < partySize && phase == 0; ) {
            Combatant c = party[activeIndex];
            if (c.getState() == 2 || c.kind != 5) {
                activeIndex++;
                continue;
            }
            message = c.stats.name;
            String[] commands = new String[5];
            boolean[] sealed = new boolean[5];
            for (int i = 0; i < 5; i++) {
                commands[i] = Text.getActionName(i);
                sealed[i] = i == 1 && StatusEffect.hasSealed(c.effects, i);
            }
            int command = autoMode ? 4 : selectFromList(commands, sealed);
            if (command < 0) {
                int j = activeIndex - 1;
                while (j >= 0 && !picked[j]) j--;
                if (j >= 0) {
                    party[j].kind = 5;
                    picked[j] = false;
                    activeIndex = j;
                }
            } else if (pickCommand(c, command) && activeIndex < partySize) {
                picked[activeIndex++] = true;
            }
        }
        activeIndex = -1;
        if (phase == 0) phase = 2;
    }

    /** Sets kind, itemId and targetIndex (-1 for all) of a member, false on cancel. */
    private boolean pickCommand(Combatant c, int command) {
        Vector usable = new Vector();
        Vector lines = new Vector();
        int k = 0;
        switch (command) {
            case 1:
                Vector ids = c.stats.getSkills();
                for (int i = 0; i < ids.size(); i++) {
                    Ability skill = new Ability(Integer.parseInt((String) ids.elementAt(i)));
                    if (skill.useScope != 2) {
                        usable.addElement(skill);
                        lines.addElement(skill.name + " " + skill.mpCost);
                    }
                }
                boolean[] off = new boolean[usable.size()];
                for (int i = 0; i < off.length; i++) off[i] = c.stats.getMp() < ((Ability) usable.elementAt(i)).mpCost;
                k = selectFromList(toArray(lines), off);
                break;
            case 2:
                Inventory inventory = RPGMIDlet.instance.inventory;
                for (int i = 0; i < inventory.itemSlots.size(); i++) {
                    int[] slot = (int[]) inventory.itemSlots.elementAt(i);
                    Item item = inventory.getItem(slot[0]);
                    if (item != null && slot[1] > 0 && item.target > 0) {
                        usable.addElement(item);
                        lines.addElement(item.name + " " + slot[1]);
                    }
                }
                k = selectFromList(toArray(lines), null);
                break;
            case 3:
                if (CombatEngine.tryEscape(party, enemies)) {
                    message = Text.escapeSuccessMessage();
                    phase = 4;
                } else {
                    // a failed escape costs the whole party its turn
                    message = Text.escapeFailedMessage();
                    for (int i = 0; i < partySize; i++) party[i].kind = 5;
                    activeIndex = partySize;
                }
                pause(20);
                return true;
            case 4:
                // auto attacks a random enemy, this round and the next ones until a key is pressed
                autoMode = true;
                break;
        }
        if (k < 0) return false;
        Object chosen = command == 1 || command == 2 ? usable.elementAt(k) : null;
        int type = chosen instanceof Ability ? ((Ability) chosen).target : chosen instanceof Item ? ((Item) chosen).target : 5;
        int target = autoMode ? randomPresent(enemies) : selectTarget(type);
        if (target == -2) return false;
        c.kind = (byte) (command == 4 ? 0 : command);
        c.itemId = chosen instanceof Ability ? ((Ability) chosen).id : chosen instanceof Item ? ((Item) chosen).id : c.stats.attackSkillId;
        c.targetIndex = target;
        return true;
    }

    private static String[] toArray(Vector lines) {
        String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }

    /** Enemies attack a random party member, or now and then use one of their skills. */
    private void chooseEnemyActions() {
        for (int i = 0; i < enemyCount && phase < 3; i++) {
            Combatant e = enemies[i];
            if (!valid(e, false) || e.kind != 5) continue;
            e.kind = 0;
            e.itemId = e.stats.attackSkillId;
            e.targetIndex = randomPresent(party);
            Vector ids = e.stats.getSkills();
            if (ids.size() > 0 && (LayoutConstants.random.nextInt() >>> 16) % 3 == 0) {
                Ability skill = new Ability(Integer.parseInt((String) ids.elementAt((LayoutConstants.random.nextInt() >>> 16) % ids.size())));
                if (e.stats.getMp() >= skill.mpCost) {
                    e.kind = 1;
                    e.itemId = skill.id;
                    if (skill.target >= 1 && skill.target <= 4 || skill.target == 8) e.targetIndex = i;
                }
            }
        }
    }

    /**
     * One step of the actor at turnOrder[turnIndex]: 0 pays the MP or the item and names the
     * action, 1 plays the effect animation and resolves every target, 2 ends the turn once the
     * results were shown. An actor that cannot act goes straight to 3.
     */
    final void updateAction() {
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        Combatant actor = unit(turnOrder[turnIndex]);
        switch (fightStep) {
            case 0:
                pendingSkill = null;
                pendingItem = null;
                if (prepare(actor, turnOrder[turnIndex][0])) {
                    waitTicks = 8;
                    fightStep = 1;
                } else {
                    actor.kind = 5;
                    fightStep = 3;
                }
                break;
            case 1:
                playEffect(actor.kind == 2 ? pendingItem.eventId : pendingSkill.effectId);
                results = new String[targets.length];
                for (int i = 0; i < targets.length; i++) {
                    engine.attack(actor, targets[i]);
                    results[i] = "Miss";
                    if (engine.isHit()) {
                        engine.applyEffects(actor, targets[i]);
                        int damage = engine.getDamage();
                        results[i] = (engine.isCritical() ? Text.criticalHitMessage() + " " : "") + (damage < 0 ? "+" + -damage : String.valueOf(damage));
                    }
                    targets[i].update();
                }
                actor.update();
                waitTicks = 15;
                fightStep = 2;
                break;
            case 2:
                actor.kind = 5;
                targets = new Combatant[0];
                checkEnd();
                fightStep = 3;
                break;
            default:
                break;
        }
    }

    /** Finds the targets of the actor's action, then pays its MP or uses up its item; false if it cannot act. */
    private boolean prepare(Combatant actor, int side) {
        int type = 5;
        String what = Text.getActionName(0);
        Inventory inventory = RPGMIDlet.instance.inventory;
        if (actor.getState() == 2 || actor.kind > 2 || !actor.animation.visible) return false;
        if (actor.kind == 1) {
            pendingSkill = new Ability(actor.itemId);
            if (actor.stats.getMp() < pendingSkill.mpCost) return false;
            type = pendingSkill.target;
            what = pendingSkill.name;
        } else if (actor.kind == 2) {
            if ((pendingItem = inventory.getItem(actor.itemId)) == null) return false;
            type = pendingItem.target;
            what = pendingItem.name;
        } else {
            // the default attack skill, which a weaponless attack takes its states from
            pendingSkill = new Ability(actor.stats.attackSkillId);
        }
        if ((targets = findTargets(actor, side, type)).length == 0) return false;
        if (actor.kind == 1) actor.stats.setMp(actor.stats.getMp() - pendingSkill.mpCost);
        else if (actor.kind == 2 && inventory.removeItemAmount(actor.itemId, 1) <= 0) return false;
        message = actor.stats.name + " " + what;
        return true;
    }

    /**
     * Targets by the skill or item target type: 1 to 4 and 8 act on the actor's side (3 and 4 on
     * fallen members, 8 on the actor), the others on the opposing side; 2, 4, 6 and 7 and a targetIndex
     * of -1 take all of them. A chosen target that is gone is replaced by the first one left.
     */
    private Combatant[] findTargets(Combatant actor, int side, int type) {
        if (type == 8) return new Combatant[] {actor};
        Combatant[] list = (type >= 1 && type <= 4) == (side == 0) ? party : enemies;
        boolean fallen = type == 3 || type == 4;
        boolean all = type == 2 || type == 4 || type == 6 || type == 7 || actor.targetIndex < 0;
        Vector found = new Vector();
        for (int i = 0; i < list.length; i++)
            if (valid(list[i], fallen) && (all || i == actor.targetIndex)) found.addElement(list[i]);
        for (int i = 0; i < list.length && found.size() == 0; i++)
            if (valid(list[i], fallen)) found.addElement(list[i]);
        Combatant[] result = new Combatant[found.size()];
        found.copyInto(result);
        return result;
    }

    /** A hidden enemy slot (animation not visible) is neither a target nor an actor. */
    private static boolean valid(Combatant c, boolean fallen) { return c.animation.visible && (c.getState() == 2) == fallen; }

    private static int randomPresent(Combatant[] side) {
        int[] index = new int[side.length];
        int n = 0;
        for (int i = 0; i < side.length; i++)
            if (valid(side[i], false)) index[n++] = i;
        return n == 0 ? -1 : index[(LayoutConstants.random.nextInt() >>> 16) % n];
    }

    private void playEffect(int animationId) {
        try {
            BattleRenderer renderer = BattleRenderer.loadAnimation(animationId);
            if (renderer != null) {
                effectTargets = new Animation[targets.length];
                for (int i = 0; i < targets.length; i++) effectTargets[i] = targets[i].animation;
                renderer.setSprites(effectTargets);
                renderer.render(canvas, graphics, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        effectTargets = null;
    }

    private void checkEnd() {
        if (phase >= 3) return;
        if (randomPresent(party) < 0) {
            partySurvived = false;
            phase = 4;
        } else if (randomPresent(enemies) < 0) {
            phase = 3;
        }
    }

    /**
     * Victory: the fallen enemies give EXP (their EXP-to-next value), gold (hero int gold)
     * and a drop (hero int dropItemId, an item id), then the living members level up. A wipe-out
     * shows its message. The lines are shown five at a time, the first page ending where the
     * level-up lines start.
     */
    private void finish() {
        Vector lines = new Vector();
        levelUpStart = 0;
        if (phase == 3) {
            battleWon = true;
            Inventory inventory = RPGMIDlet.instance.inventory;
            int exp = 0;
            int gold = 0;
            lines.addElement(Text.victoryMessage());
            for (int i = 0; i < enemyCount; i++) {
                if (enemies[i].getState() != 2) continue;
                exp += enemies[i].stats.getNextExp();
                gold += enemies[i].stats.getGold();
            }
            lines.addElement(Text.expPrefix() + exp);
            lines.addElement(Text.goldPrefix() + gold);
            inventory.addGold(gold);
            for (int i = 0; i < enemyCount; i++) {
                Item drop;
                int id = enemies[i].stats.getDropItemId();
                if (enemies[i].getState() == 2 && id > 0 && (drop = inventory.getItem(id)) != null) {
                    inventory.addItemAmount(id, 1);
                    lines.addElement(Text.obtainedPrefix() + drop.name);
                }
            }
            for (int i = 0; i < partySize; i++) {
                if (party[i].getState() == 2) continue;
                party[i].stats.setExp(party[i].stats.getExp() + exp);
                CombatEngine.levelUp(party[i].stats, lines);
            }
        } else if (!partySurvived) {
            lines.addElement(Text.wipeOutMessage());
        }
        message = "";
        for (int start = 0, end; start < lines.size(); start = end) {
            end = Math.min(start + 5, start < levelUpStart ? levelUpStart : lines.size());
            menu = new String[end - start];
            for (int i = start; i < end; i++) menu[i - start] = (String) lines.elementAt(i);
            menuCursor = -1;
            int key;
            do {
                key = waitKey();
            } while (!isFire(key) && !isBack(key));
        }
        menu = null;
    }

    // ----- keys: game keys as GameCanvas states, soft keys as -6/-7 (Screen.getKeyStates) -----

    private int waitKey() {
        int key;
        do {
            pause(1);
            key = canvas.getKeyStates();
            int pressed = key != lastKey ? key : 0;
            lastKey = key;
            key = pressed;
        } while (key == 0);
        return key;
    }

    private static boolean isFire(int key) { return key == GameCanvas.FIRE_PRESSED || key == -6; }

    private static boolean isBack(int key) { return key == -7 || key == Canvas.KEY_STAR; }

    /** Up and down move, fire picks a line that is not greyed out; -1 for back or an empty list. */
    private int selectFromList(String[] lines, boolean[] off) {
        if (lines.length == 0) return -1;
        menu = lines;
        menuOff = off;
        menuCursor = 0;
        try {
            while (true) {
                int key = waitKey();
                if (key == GameCanvas.UP_PRESSED) menuCursor = (menuCursor + lines.length - 1) % lines.length;
                else if (key == GameCanvas.DOWN_PRESSED) menuCursor = (menuCursor + 1) % lines.length;
                else if (isFire(key) && (off == null || !off[menuCursor])) return menuCursor;
                else if (isBack(key)) return -1;
            }
        } finally {
            menu = null;
            menuOff = null;
        }
    }

    /** Target of the active member for a target type: an index, -1 for all of them, -2 to cancel. */
    private int selectTarget(int type) {
        if (type == 8) return activeIndex;
        boolean ally = type >= 1 && type <= 4;
        boolean all = type == 2 || type == 4 || type == 6 || type == 7;
        Combatant[] side = ally ? party : enemies;
        int[] index = new int[side.length];
        int n = 0;
        for (int i = 0; i < side.length; i++)
            if (valid(side[i], type == 3 || type == 4)) index[n++] = i;
        if (n == 0) {
            message = Text.invalidTargetMessage();
            return -2;
        }
        String name = message;
        int k = 0;
        try {
            while (true) {
                cursor = new Combatant[all ? n : 1];
                for (int i = 0; i < cursor.length; i++) cursor[i] = side[index[all ? i : k]];
                message = !all ? Text.targetLabel() + cursor[0].stats.name : ally ? Text.allyAllLabel() : Text.enemyAllLabel();
                int key = waitKey();
                if (key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED) k = (k + n - 1) % n;
                else if (key == GameCanvas.DOWN_PRESSED || key == GameCanvas.RIGHT_PRESSED) k = (k + 1) % n;
                else if (isFire(key)) return all ? -1 : index[k];
                else if (isBack(key)) return -2;
            }
        } finally {
            cursor = null;
            message = name;
        }
    }

    /** Draws and shows the scene for the given number of 33 ms ticks. */
    private void pause(int ticks) {
        while (ticks-- > 0) {
            renderBattle();
            canvas.flushGraphics();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // ----- drawing: the troop's background, the combatants' animations, text and rectangles -----

    /** Draws the whole scene into graphics, without flushing. */
    final void renderBattle() {
        drawBackground(graphics);
        drawEnemies();
        drawPartyUnits();
        drawResults(graphics);
        drawPartyRoster(graphics, activeIndex);
        drawMenu();
        drawMessage(graphics);
    }

    /** Overlay of an effect animation: everything but the background and the targets. */
    final void paint(Graphics g) {
        drawUnits(enemies, g);
        drawUnits(party, g);
        drawPartyRoster(g, activeIndex);
        drawMessage(g);
    }

    final void drawBackground(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (backgroundSprite != null) backgroundSprite.paint(g);
    }

    final void drawPartyUnits() { drawUnits(party, graphics); }

    final void drawEnemies() { drawUnits(enemies, graphics); }

    /**
     * Each unit steps through its frame schedule, one entry per 33 ms tick: the idle one, or for a
     * hero at low HP the low-HP one. Fallen enemies and the targets of a playing effect are skipped.
     */
    private void drawUnits(Combatant[] side, Graphics g) {
        for (int i = 0; side != null && i < side.length; i++) {
            Combatant c = side[i];
            Animation anim = c.animation;
            boolean target = anim == null || c.getSide() == 1 && c.getState() == 2;
            for (int j = 0; effectTargets != null && j < effectTargets.length; j++) target |= effectTargets[j] == anim;
            if (target) continue;
            int[] schedule = c.getSide() == 1 || c.getState() == 0 ? c.frames : c.getState() == 1 ? c.lowHpFrames : null;
            if (schedule != null && schedule.length > 0) {
                anim.frameIndex = schedule[c.getFrameIndex() % schedule.length];
                c.setFrameIndex(c.getFrameIndex() + 1);
            }
            anim.setOffset(anim.getLeft(), anim.getTop());
            anim.draw(g);
        }
    }

    /** The target cursor, and the damage over each target while fightStep is 2. */
    private void drawResults(Graphics g) {
        g.setColor(0x00FFFF00);
        for (int i = 0; cursor != null && i < cursor.length; i++) {
            Animation anim = cursor[i].animation;
            g.drawRect(anim.getLeft() - 1, anim.getTop() - 1, anim.width + 1, anim.height + 1);
        }
        g.setColor(0x00FFFFFF);
        for (int i = 0; fightStep == 2 && results != null && i < targets.length && i < results.length; i++)
            g.drawString(results[i], targets[i].animation.posX, targets[i].animation.getTop(), Graphics.HCENTER | Graphics.TOP);
    }

    /** HP and MP of every member in a panel at the bottom; the member picking a command is yellow. */
    final void drawPartyRoster(Graphics g, int active) {
        int h = g.getFont().getHeight();
        int x = Screen.originX;
        int y = rosterTop(g);
        g.setColor(0x00000040);
        g.fillRect(x, y, Screen.screenWidth, partySize * h + 4);
        g.setColor(0x00FFFFFF);
        g.drawRect(x, y, Screen.screenWidth - 1, partySize * h + 3);
        for (int i = 0; i < partySize; i++) {
            Combatant c = party[i];
            g.setColor(i == active ? 0x00FFFF00 : c.getState() == 2 ? 0x00808080 : 0x00FFFFFF);
            g.drawString(c.stats.name, x + 4, y + 2 + i * h, Graphics.LEFT | Graphics.TOP);
            g.drawString(c.stats.getHp() + "/" + c.getMaxHp(), x + Screen.screenWidth * 5 / 8, y + 2 + i * h, Graphics.RIGHT | Graphics.TOP);
            g.drawString(c.stats.getMp() + "/" + c.getMaxMp(), x + Screen.screenWidth - 4, y + 2 + i * h, Graphics.RIGHT | Graphics.TOP);
        }
    }

    private int rosterTop(Graphics g) {
        return LayoutConstants.baseY + Screen.screenHeight - partySize * g.getFont().getHeight() - 4;
    }

    /** The open command, skill, item or result list, five lines at a time, above the roster. */
    final void drawMenu() {
        if (menu == null) return;
        Graphics g = graphics;
        int h = g.getFont().getHeight();
        int rows = Math.min(menu.length, 5);
        int top = menuCursor < rows ? 0 : menuCursor - rows + 1;
        int w = 0;
        for (int i = 0; i < menu.length; i++) w = Math.max(w, g.getFont().stringWidth(menu[i]));
        w = Math.min(w + 12, Screen.screenWidth - 8);
        int x = Screen.originX + 4;
        int y = rosterTop(g) - rows * h - 6;
        g.setColor(0x00000040);
        g.fillRect(x, y, w, rows * h + 4);
        g.setColor(0x00FFFFFF);
        g.drawRect(x, y, w - 1, rows * h + 3);
        for (int r = 0; r < rows; r++) {
            int i = top + r;
            if (i == menuCursor) {
                g.setColor(0x004060C0);
                g.fillRect(x + 1, y + 2 + r * h, w - 2, h);
            }
            g.setColor(menuOff != null && menuOff[i] ? 0x00808080 : 0x00FFFFFF);
            g.drawString(menu[i], x + 6, y + 2 + r * h, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawMessage(Graphics g) {
        if (message == null || message.length() == 0) return;
        g.setColor(0x00000040);
        g.fillRect(Screen.originX, LayoutConstants.baseY, Screen.screenWidth, g.getFont().getHeight() + 4);
        g.setColor(0x00FFFFFF);
        g.drawString(message, LayoutConstants.layoutPoints[4], LayoutConstants.layoutPoints[5], Graphics.LEFT | Graphics.TOP);
    }
}
