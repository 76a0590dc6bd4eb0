/*
 * Resolves one battle action between two Combatants and keeps its outcome in three instance
 * fields, which getDamage, isCritical and isHit read back. attack branches on the attacker's kind
 * byte: 0 rolls accuracy against evasion and attack against defense, 1 uses the skill pending on
 * BattleScene.instance, and 2 uses the pending item. Every roll draws from the shared
 * LayoutConstants.random. applyEffects reads the same pending skill or item to expire, add and
 * remove states. The static levelUp spends experience against LevelTable rows and appends report
 * lines to a Vector, and the static tryEscape compares average speeds.
 */
package unnamed;

import current.Ability;
import current.Character;
import current.Equipment;
import current.Item;
import current.LevelTable;
import current.RPGMIDlet;
import current.StatusEffect;

import java.util.Vector;

/**
 * Combat resolution: hit chance, critical hits, damage and status effects.
 * Damage uses attack and defense totals with random variance.
 */
public final class CombatEngine {
    /** Last calculated damage/healing value */
    private int damage;
    /** Whether the last attack was a critical hit */
    private boolean critical = false;
    /** Whether the last attack hit the target */
    private boolean hit = false;
    /** Cleared whenever effects are applied */
    public static boolean stateBlocked = false;

    /**
     * Resolves an attack from one combatant to another.
     * Calculates hit chance, critical chance, and damage.
     *
     * @param attacker the attacking combatant
     * @param target   the target of the attack
     */
    public final void attack(Combatant attacker, Combatant target) {
        System.out.println(attacker.stats.name + "攻擊 " + target.stats.name);
        // Reset first so the getters describe only this call; on a miss, damage stays 0.
        hit = false;
        critical = false;
        damage = 0;
        byte attackType = attacker.kind;

        Combatant src = attacker;
        Combatant dst = target;

        // --- hit chance ---
        int hitThreshold = 0;
        // The value of nextInt() >>> 16 lies in 0..65535, so the remainder is 0..99 and the roll
        // is 1..100.
        int hitRoll = ((LayoutConstants.random.nextInt() >>> 16) % 100) + 1;
        System.out.println(">命中落點：" + hitRoll);
        // When this is true, a barehand attack or a skill with non-negative power hits without a
        // roll.
        boolean targetAlwaysHit = StatusEffect.hasNoEvasion(target.effects);

        switch (attackType) {
            case 0: // barehand attack
                if (targetAlwaysHit) {
                    hit = true;
                    break;
                }
                // Effect modifiers are percentages, where 100 leaves a stat unchanged; accuracy 90
                // at modifier 100 and evasion 20 at modifier 50 give 90 - 10 = 80, so rolls of
                // 1..80 hit.
                hitThreshold = src.stats.getAccuracy()
                        * StatusEffect.getEffectModifier(attacker.effects, 8) / 100
                        - dst.stats.getEvasion()
                        * StatusEffect.getEffectModifier(target.effects, 9) / 100;
                System.out.println(">>命中機率：" + hitThreshold);
                // falls through
            default:
                // Barehand attacks fall through to here, and any other kind also lands here with a
                // threshold of 0, which no roll of 1 or more can meet.
                hit = hitRoll <= hitThreshold;
                break;

            case 1:
                Ability skl = BattleScene.instance.pendingSkill;
                if (skl.power >= 0) {
                    if (targetAlwaysHit) {
                        hit = true;
                        break;
                    }
                    StatusEffect.getEffectModifier(attacker.effects, 8);
                    StatusEffect.getEffectModifier(target.effects, 9);
                }
                // Skills hit whatever their power.
                hit = true;
                break;

            case 2:
                Item itm = BattleScene.instance.pendingItem;
                // Items with target 3 or 4 hit only a target at 0 HP, items with target 1 or 2 hit
                // only a target above 0 HP, and every other target value hits.
                if (itm.target == 3 || itm.target == 4)
                    hit = target.stats.getHp() == 0;
                else if (itm.target == 1 || itm.target == 2)
                    hit = target.stats.getHp() != 0;
                else
                    hit = true;
                break;
        }

        // An exception skips the assignment to damage, so it keeps 0 even if HP was already
        // changed.
        try {
            if (hit) {
                // --- critical hit chance ---
                int critThreshold = 0;
                int critRoll = ((LayoutConstants.random.nextInt() >>> 16) % 100) + 1;
                // Only kind 0 gets a threshold; for every other kind it stays 0, so critical is
                // always false there.
                switch (attackType) {
                    case 0:
                        // Total crit 10 at modifier 100 gives a threshold of 10, so rolls of 1..10
                        // are critical.
                        critThreshold = src.stats.getTotalCrit()
                                * StatusEffect.getEffectModifier(attacker.effects, 10) / 100;
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                critical = critRoll <= critThreshold;

                // --- damage calculation ---
                int itemId = attacker.itemId;
                int adjustedPower = 0, mdefPercent = 0, totalDamage = 0;
                int variance = 0;

                switch (attackType) {
                    case 0:
                        // Both totals sum two stats, each scaled by its own effect modifier;
                        // defense pairs defense with constitution just as attack pairs attack with
                        // strength.
                        int convertedAttack = src.stats.getAttack()
                                * StatusEffect.getEffectModifier(attacker.effects, 6) / 100
                                + src.stats.getStrength()
                                * StatusEffect.getEffectModifier(attacker.effects, 2) / 100;
                        int convertedDefense = dst.stats.getDefense()
                                * StatusEffect.getEffectModifier(target.effects, 7) / 100
                                + dst.stats.getConstitution()
                                * StatusEffect.getEffectModifier(target.effects, 3) / 100;

                        // Example: attack 60 and defense 40 give a balance of 60 - 20 = 40, bp 20,
                        // and fluctuation 40*8/2 = 160, then 160/7 = 22 in integer division.
                        int attackBalance = convertedAttack - convertedDefense / 2;
                        int bp = attackBalance / 2;
                        int fluctuation = convertedDefense * 8 / 2;
                        fluctuation /= 7;
                        if (attackBalance >= 0) {
                            // If the attack total is below about 4/7 of the defense total, damage
                            // is random below attack/16 - 1; attack 10 gives a modulus of 1 and so
                            // 0 damage. Otherwise, with bp 20, bp/16 = 1 makes the middle term 0,
                            // and damage is 20 plus one of -1, 0 or 1.
                            if (convertedAttack < fluctuation)
                                variance = (LayoutConstants.random.nextInt() >>> 16) % (convertedAttack / 16 - 1 > 0 ? convertedAttack / 16 - 1 : 1);
                            else
                                variance = bp
                                        + (LayoutConstants.random.nextInt() >>> 16) % (bp > 16 ? bp / 16 : 1)
                                        * ((LayoutConstants.random.nextInt() >>> 16) % 3 - 1)
                                        + (LayoutConstants.random.nextInt() >>> 16) % 3 - 1;
                        } else if (attackBalance < 0) {
                            // When the attack total is under half the defense total, damage is a
                            // flat 1.
                            variance = 1;
                        }
                        // A critical hit doubles the damage.
                        if (critical)
                            variance = variance << 1;
                        // Negative damage is raised to 0, so a barehand attack never raises HP.
                        variance = variance >= 0 ? variance : 0;
                        dst.stats.setHp(dst.stats.getHp() - variance);
                        System.out.println("攻擊總值=" + convertedAttack + " 防禦總值=" + convertedDefense + " BP=" + bp + " 傷害值=" + variance);
                        break;

                    case 1:
                        // The skill is built fresh from the attacker's itemId, not taken from the
                        // pendingSkill used in the hit check.
                        Ability skillData = new Ability(itemId);
                        if (skillData.power > 0) {
                            // Power 50, magic attack 20 and modifier 100 give 50*120*100/10000 =
                            // 60.
                            adjustedPower = skillData.power * (100 + src.stats.getMagicAttack())
                                    * StatusEffect.getEffectModifier(attacker.effects, 11) / 10000;
                            // Magic defense is a percentage capped at 100, so it can cancel damage
                            // but never reverse its sign.
                            mdefPercent = dst.stats.getMagicDefense()
                                    * StatusEffect.getEffectModifier(target.effects, 12) / 100;
                            if (mdefPercent > 100) mdefPercent = 100;
                        } else if (skillData.power < 0) {
                            // Negative power skips magic defense, and the negative result raises
                            // HP when subtracted below.
                            adjustedPower = skillData.power * (100 + src.stats.getMagicAttack())
                                    * StatusEffect.getEffectModifier(attacker.effects, 11) / 10000;
                            mdefPercent = 0;
                        }

                        if (skillData.spread == 0) {
                            variance = 0;
                        } else {
                            // A spread of s picks a percentage in -s..s; for s = 10 that is r % 21
                            // - 10.
                            variance = (LayoutConstants.random.nextInt() >>> 16) % ((skillData.spread << 1) + 1) - skillData.spread;
                        }

                        // Example: 60 at a variance of +5 becomes 60 + 3 = 63, and a magic defense
                        // of 25 then leaves 63*75/100 = 47.
                        totalDamage = adjustedPower + adjustedPower * variance / 100;
                        variance = totalDamage * (100 - mdefPercent) / 100;
                        System.out.println("iPower = " + totalDamage + "  " + "  iMDef = " + mdefPercent + "  iTotal = " + variance);

                        // Targets 3 and 4 take the change even at 0 HP; any other target takes it
                        // only while HP is nonzero.
                        if (skillData.target == 3 || skillData.target == 4 ||
                                dst.stats.getHp() != 0) {
                            dst.stats.setHp(dst.stats.getHp() - variance);
                        }
                        break;

                    case 2:
                        // The item comes from the inventory by itemId, while the hit check used
                        // BattleScene's pendingItem.
                        Item consumable = RPGMIDlet.instance.inventory.getItem(itemId);
                        // Positive power turns into a negative amount that raises HP. Negative
                        // power becomes positive damage reduced by defense*rate/20.
                        if (consumable.power > 0)
                            totalDamage = -1 * consumable.power;
                        else if (consumable.power < 0)
                            totalDamage = -1 * consumable.power - dst.stats.getDefense() * consumable.rate / 20;

                        // Critical is always false for items, so only the halving of positive
                        // damage takes effect; power -30, defense 10 and rate 2 give 30 - 1 = 29,
                        // halved to 14.
                        totalDamage = (totalDamage * 20 / 20) * (critical ? 2 : 1) / (totalDamage > 0 ? 2 : 1);
                        fluctuation = (LayoutConstants.random.nextInt() >>> 16);
                        variance = totalDamage + totalDamage * 0 / 100;
                        dst.stats.setHp(dst.stats.getHp() - variance);
                        if (consumable.mpBonus != 0)
                            dst.stats.setMp(dst.stats.getMp() + consumable.mpBonus);
                        // For a zero-power item, HP is left unchanged, and the reported value
                        // becomes the negated MP bonus.
                        if (consumable.power == 0)
                            variance = -1 * consumable.mpBonus;
                        break;

                    default:
                        break;
                }
                // This is reached only on a hit that raised no exception.
                damage = variance;
            }
        } catch (Exception e) {
            System.err.println("second hit check err!!");
            e.printStackTrace();
        }
    }

    /**
     * Applies status effects after an attack is resolved.
     * Attacks and skills with positive power may first expire effects on the target.
     * @param src  the attacking combatant
     * @param dst  the target combatant
     */
    public final void applyEffects(Combatant src, Combatant dst) {
        // The static flag is cleared on each call, whatever the attacker kind.
        CombatEngine.stateBlocked = false;
        Equipment weapon;

        // Kind 0 always rolls expiry on the target's effects. Kind 1 does so only when the pending
        // skill has positive power; otherwise control falls into case 2 and nothing expires.
        switch (src.kind) {
            case 0:
                expireEffects(dst);
                break;
            case 1:
                Ability skl = BattleScene.instance.pendingSkill;
                if (skl.power > 0) {
                    expireEffects(dst);
                    break;
                }
            case 2:
                break;
        }

        switch (src.kind) {
            case 0:
                // A barehand attack uses the state lists of equipment slot 0, and the pending
                // skill's lists when that slot is empty.
                if ((weapon = src.stats.getEquipment(0)) != null) {
                    StatusEffect.applyEffects(dst, weapon.removeStateIds, weapon.removeStateChances,
                            weapon.addStateIds, weapon.addStateChances);
                } else {
                    Ability skl = BattleScene.instance.pendingSkill;
                    StatusEffect.applyEffects(dst, skl.removeStateIds, skl.removeStateChances, skl.addStateIds, skl.addStateChances);
                }
                break;
            case 1:
                Ability skl = BattleScene.instance.pendingSkill;
                StatusEffect.applyEffects(dst, skl.removeStateIds, skl.removeStateChances, skl.addStateIds, skl.addStateChances);
                break;
            case 2:
                // For items this uses BattleScene's pendingItem, not the inventory lookup that
                // attack uses.
                Item consumable = BattleScene.instance.pendingItem;
                StatusEffect.applyEffects(dst, consumable.removeStateIds, consumable.removeStateChances,
                        consumable.addStateIds, consumable.addStateChances);
                break;
        }
    }

    /**
     * Removes status effects from the target, each with its own expire chance.
     * @param target the combatant whose effects are being evaluated
     */
    private static void expireEffects(Combatant target) {
        Vector activeEffects = target.effects;
        int effectCount = activeEffects.size();

        if (activeEffects == null || effectCount <= 0) return;

        StatusEffect effect = null;
        for (int i = 0; i < effectCount; i++) {
            effect = (StatusEffect) activeEffects.elementAt(i);
            if (effect != null) {
                // Each effect is rolled on its own and removed when the roll is at most
                // hitExpireChance, so a chance of 0 never expires and 100 always does.
                int expireRoll = ((LayoutConstants.random.nextInt() >>> 16) % 100) + 1;
                if (expireRoll <= effect.hitExpireChance) {
                    // After a removal the next element shifts into slot i; decrementing i and the
                    // count checks it next and keeps the loop inside the shrunken Vector.
                    activeEffects.removeElementAt(i);
                    i--;
                    effectCount--;
                }
            }
        }
    }

    /**
     * Levels up a character if they have enough experience.
     * Loops while experience threshold is exceeded.
     * Applies stat gains, reports changes, and learns new abilities.
     * @param ch       the character to level up
     * @param dialogVec vector to collect level-up report messages
     */
    public static void levelUp(Character ch, Vector dialogVec) {
        int prevVitBonus, prevSpirit, prevAgility, prevSkillPoints, prevBaseAtk, prevBaseDef, prevBaseSpd;
        boolean cont = false;

        // A character already at the cap adds no report lines at all.
        if (ch.getLevel() >= ch.getMaxLevel()) return;

        // Labels 0..8 prefix the nine stat-change lines below, in order.
        String[] statMsg = Text.statLabels();

        try {
            // Each pass gains at most one level; the loop repeats only while the previous pass
            // ended with cont true.
            do {
                // the cap is checked again for every level gained, not only for the first
                if (ch.getLevel() >= ch.getMaxLevel()) break;
                int[] rec;
                // The row for the current level gives in rec[0] the experience needed to leave it;
                // a missing row stops leveling.
                if ((rec = new LevelTable().loadLevelStats(ch.id, ch.getLevel())) == null)
                    break;

                // The continue jumps to the while test, which sees cont false and exits.
                if (ch.getExp() < rec[0]) {
                    cont = false;
                    continue;
                }
                // Surplus experience carries over: 150 exp against a cost of 100 leaves 50 for the
                // next pass.
                ch.setExp(ch.getExp() - rec[0]);
                ch.setLevel(ch.getLevel() + 1);

                // The heading is only added for the first level gained in this call
                if (!cont) {
                    // levelUpStart is set only while it is 0, so it keeps the dialog index of the
                    // first heading recorded.
                    if (BattleScene.instance.levelUpStart == 0)
                        BattleScene.instance.levelUpStart = dialogVec.size();
                    dialogVec.addElement(ch.name + Text.levelUpLabel());
                }

                // The new level's row supplies the next cost in rec[0] and absolute stat values in
                // rec[1..9].
                rec = new LevelTable().loadLevelStats(ch.id, ch.getLevel());

                ch.setNextExp(rec[0]);
                // Each stat follows the same pattern: read the old value, store the new base, and
                // report any nonzero difference; a max HP of 120 rising to 135 adds statMsg[0] +
                // 15.
                int prevMaxHp = ch.getMaxHp(0);
                ch.setBaseMaxHp(rec[1]);
                // Leveling refills HP and MP to their new maximums.
                ch.setHp(ch.getMaxHp(0));
                int delta = ch.getMaxHp(0) - prevMaxHp;
                if (delta != 0)
                    dialogVec.addElement(statMsg[0] + delta);

                int prevMaxMp = ch.getMaxMp();
                ch.setBaseMaxMp(rec[2]);
                ch.setMp(ch.getMaxMp());
                delta = ch.getMaxMp() - prevMaxMp;
                if (delta != 0)
                    dialogVec.addElement(statMsg[1] + delta);

                prevVitBonus = ch.getBaseStrength();
                ch.setBaseStrength(rec[3]);
                delta = ch.getBaseStrength() - prevVitBonus;
                if (delta != 0)
                    dialogVec.addElement(statMsg[2] + delta);

                prevSpirit = ch.getConstitution();
                ch.setBaseConstitution(rec[4]);
                delta = ch.getConstitution() - prevSpirit;
                if (delta != 0)
                    dialogVec.addElement(statMsg[3] + delta);

                prevAgility = ch.getAgility();
                ch.setAgility(rec[5]);
                delta = ch.getAgility() - prevAgility;
                if (delta != 0)
                    dialogVec.addElement(statMsg[4] + delta);

                prevSkillPoints = ch.getWisdom();
                ch.setWisdom(rec[6]);
                delta = ch.getWisdom() - prevSkillPoints;
                if (delta != 0)
                    dialogVec.addElement(statMsg[5] + delta);

                prevBaseAtk = ch.getBaseAccuracy();
                ch.setBaseAccuracy(rec[7]);
                delta = ch.getBaseAccuracy() - prevBaseAtk;
                if (delta != 0)
                    dialogVec.addElement(statMsg[6] + delta);

                prevBaseDef = ch.getBaseEvasion();
                ch.setBaseEvasion(rec[8]);
                delta = ch.getBaseEvasion() - prevBaseDef;
                if (delta != 0)
                    dialogVec.addElement(statMsg[7] + delta);

                prevBaseSpd = ch.getBaseMagicAttack();
                ch.setBaseMagicAttack(rec[9]);
                delta = ch.getBaseMagicAttack() - prevBaseSpd;
                if (delta != 0)
                    dialogVec.addElement(statMsg[8] + delta);

                int[][] learnSet;
                // Each row is read as {level, skill id to add, skill id to remove or 0}, and every
                // row matching the new level is applied.
                if ((learnSet = ch.getSkillTable()) != null) {
                    for (int i = 0; i < learnSet.length; i++) {
                        if (learnSet[i][0] == ch.getLevel()) {
                            Ability sk;
                            if (learnSet[i][2] != 0) {
                                // The removed skill is named by the string form of the loaded
                                // Ability's id, the same form addSkill receives.
                                ch.removeSkill(String.valueOf(new Ability(learnSet[i][2]).id));
                            }
                            sk = new Ability(learnSet[i][1]);
                            ch.addSkill(String.valueOf(sk.id));
                            dialogVec.addElement(Text.learnedLabel() + sk.name);
                        }
                    }
                }
                // Setting cont makes the loop try one more level.
                cont = true;
            } while (cont);
        } catch (Exception e) {
            // Levels gained before an exception are kept.
            e.printStackTrace();
        }
    }

    /**
     * Attempts to escape from combat based on party vs enemy speed.
     * Higher party speed relative to enemies improves escape chance.
     * @param party   the party combatants
     * @param enemies the enemy combatants
     * @return true if escape was successful
     */
    public static boolean tryEscape(Combatant[] party, Combatant[] enemies) {
        int sumParty = 0;
        int sumEnemy = 0;
        int successRate;
        int avgParty, avgEnemy;
        for (int i = 0; i < party.length; i++) {
            sumParty += party[i].stats.getSpeed();
        }
        for (int i = 0; i < enemies.length; i++) {
            sumEnemy += enemies[i].stats.getSpeed();
        }
        // An empty party or enemy array makes this integer division throw ArithmeticException.
        avgParty = sumParty / party.length;
        avgEnemy = sumEnemy / enemies.length;
        int escapeRoll = (((LayoutConstants.random.nextInt() >>> 16) % 100) + 1);
        // Average speeds of 30 against 20 give 75, 10 against 40 give 12, and a party twice as
        // fast reaches 100, which always succeeds; a zero average on either side gives 50.
        successRate = (avgParty == 0 || avgEnemy == 0) ? 50 : avgParty * 50 / avgEnemy;
        return escapeRoll <= successRate;
    }

    /**
     * Returns the damage dealt in the last attack.
     * @return the damage value
     */
    public final int getDamage() {
        // This is 0 after a miss, and it is negative when the action raised HP.
        return damage;
    }

    /**
     * Returns whether the last attack was a critical hit.
     * @return true if critical
     */
    public final boolean isCritical() {
        // This can be true only after a barehand attack.
        return critical;
    }

    /**
     * Returns whether the last attack hit the target.
     * @return true if hit
     */
    public final boolean isHit() {
        // This reflects only the most recent call to attack.
        return hit;
    }
}
