/*
 * Loads battle state definitions from binary resources and applies them to a combatant's effect
 * list. A state is read once when applyEffects adds it and is stamped with the round it began in.
 * Static helpers then scan a Vector of StatusEffect objects: scaleStat chains percentage
 * modifiers, applyDrain adds per-effect amounts to the target's exp counter, hasFlagged and
 * hasSealed test marker fields, and expire removes states by chance once they have lasted long
 * enough. BattleScene.instance must exist when applyEffects runs, because it supplies the round
 * number.
 */
package current;

import java.io.DataInputStream;
import java.util.Vector;

import unnamed.BattleScene;
import unnamed.CombatEngine;
import unnamed.Combatant;
import unnamed.LayoutConstants;

public class StatusEffect {
    public boolean enabled;
    public byte kind;
    public int amount;
    public boolean stackable;
    /**
     * expire uses this as the number of rounds that must pass before removal can be rolled.
     */
    public int chance;
    /**
     * Percent chance, checked against a 1..100 roll, that expire removes the state once it is old
     * enough.
     */
    public int rate;
    public int extra;
    public int value;
    public boolean onceOnly;
    /**
     * Holds the round number in which the state was added, not a length; expire measures the
     * state's age from it.
     */
    public int duration;
    private int stateId;
    private boolean flagged;
    private int mode;
    /**
     * This and the following shorts are percentages that scaleStat multiplies in, one for each
     * stat index 0..12 in declaration order.
     */
    private int hpMultiplier;
    private int atkBonus;
    private int defBonus;
    private int spdBonus;
    private int magBonus;
    private int resBonus;
    private int luckBonus;
    private int vitBonus;
    private int agiBonus;
    private int mpBonus;
    private int hpBonus;
    private int skillPointBonus;
    private int levelBonus;
    /**
     * Parallel arrays: each id is tried with the byte at the same index as its percent chance;
     * both stay null when the resource lists none.
     */
    private int[] eventIds;
    private byte[] eventChances;
    private int[] linkIds;
    private byte[] linkChances;

    /**
     * Reads a state record from /text/State/<id> in a fixed field order, so the reads must match
     * the file layout exactly. On an IOException, or a missing record, the unread fields keep their
     * defaults and the object is still returned.
     */
    private StatusEffect(int stateIndex, int duration) {
        Class cls = StatusEffect.class;

        DataInputStream ds = new DataInputStream(cls.getResourceAsStream(new StringBuffer().append("/text/State/").append(stateIndex).toString()));

        try {
                this.duration = duration;
            stateId = stateIndex;
             // Skips the leading string, which this class does not keep.
             ds.readUTF();
          enabled = ds.readBoolean();
           kind = ds.readByte();
             amount = ds.readShort();
         stackable = ds.readBoolean();
            flagged = ds.readBoolean();
                         // Skips one boolean between flagged and mode to stay aligned with the
                         // record.
                         ds.readBoolean();
             mode = ds.readByte();
               chance = ds.readByte();
                 rate = ds.readByte();
                   extra = ds.readByte();
                  value = ds.readByte();
              onceOnly = ds.readBoolean();
               hpMultiplier = ds.readShort();
                   atkBonus = ds.readShort();
                defBonus = ds.readShort();
                spdBonus = ds.readShort();
            magBonus = ds.readShort();
             resBonus = ds.readShort();
            luckBonus = ds.readShort();
           vitBonus = ds.readShort();
             agiBonus = ds.readShort();
               mpBonus = ds.readShort();
               hpBonus = ds.readShort();
         skillPointBonus = ds.readShort();
              levelBonus = ds.readShort();

            int i;
                              int eventCount;
           // A count of zero or less leaves both arrays null, which applyEffects treats as nothing
           // to do.
           if ((eventCount = ds.readByte()) > 0) {
                  eventIds = new int[eventCount];
                eventChances = new byte[eventCount];

                for (i = 0; i < eventCount; ++i) {
                 eventIds[i] = ds.readInt();
                eventChances[i] = ds.readByte();
             }
          }

                 int linkCount;
           if ((linkCount = ds.readByte()) > 0) {
                 linkIds = new int[linkCount];
              linkChances = new byte[linkCount];

               for (i = 0; i < linkCount; ++i) {
                linkIds[i] = ds.readInt();
               linkChances[i] = ds.readByte();
            }
           }
       } catch (Exception ignored) {
       } finally {
          // Closing in finally releases the resource even when a read fails partway.
          try { ds.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Returns true as soon as any effect in the list has flagged set; a null or empty list gives
     * false.
     */
    public static boolean hasFlagged(Vector effectList) {
          int i;
            StatusEffect se;

        if (effectList != null && effectList.size() > 0)
                  for (i = 0; i < effectList.size(); ++i) {
              se = (StatusEffect)effectList.elementAt(i);
               if (se.flagged) {
                      return true;
               }
            }

         return false;
         }

    /**
     * For each enabled effect, kind 0 adds amount percent of the target's max HP to target.stats
     * exp, and kind 1 adds amount as a flat value; other kinds add nothing. Example: max HP 200
     * and amount 10 give 200*10/100 = 20. The sum is returned negated, so two such effects yield
     * -40.
     */
    public static int applyDrain(Combatant target) {
             int totalDrain = 0;
            int max = target.effects.size();

         if (target.effects != null && max > 0) {
                  StatusEffect se;

            for (int i = 0; i < max; ++i) {
                   se = (StatusEffect)target.effects.elementAt(i);
                if (se.enabled) {
                        switch (se.kind) {
                   case 0:
                          int drainAmount = target.getMaxHp() * se.amount / 100;
                        target.stats.setHp(target.stats.getHp() + drainAmount);
                     totalDrain += drainAmount;
                    break;
              case 1:
                target.stats.setHp(target.stats.getHp() + se.amount);
                     totalDrain += se.amount;
              default: break;
          }
        }
      }
           }

        return -totalDrain;
       }

    /**
     * Example: a state added in round 2 with chance 3 becomes eligible at round 5, because 5-2 >=
     * 3; with rate 40, a roll of 1..40 removes it.
     */
    public static void expire(Vector effectList, int currentRound) {
        if (effectList != null && effectList.size() > 0) {
                  for (int i = 0; i < effectList.size(); ++i) {
                StatusEffect se = (StatusEffect)effectList.elementAt(i);
                    if (currentRound - se.duration >= se.chance) {
                      // The unsigned shift by 16 gives a non-negative 0..65535, so the result
                      // lands in 1..100.
                      int roll = (LayoutConstants.random.nextInt() >>> 16) % 100 + 1;
                    if (roll <= se.rate) {
                    effectList.removeElementAt(i--);
                    }
                }
            }
         }
     }

    /**
     * Returns true if any effect in the list has mode 1; a null or empty list gives false.
     */
    public static boolean hasSealed(Vector effectList, int slot) {
         int i;
            StatusEffect se;
            if (effectList != null && effectList.size() > 0) {
                 for (i = 0; i < effectList.size(); ++i) {
               se = (StatusEffect)effectList.elementAt(i);
                 if (se.mode == 1) {
                   return true;
                }
            }
      }

          return false;
      }

   /**
    * Starts at 100 and multiplies in each effect's percentage for the chosen stat with integer
    * division, never dropping below 1. Example: atkBonus values 150 then 50 give 100*150/100 =
    * 150, then 150*50/100 = 75. An empty list or an index outside 0..12 returns 100.
    */
   public static int getEffectModifier(Vector effectList, int statIndex) {
             int multiplier = 100;
           int i;
            if (effectList != null && effectList.size() > 0) {
                   for (i = 0; i < effectList.size(); ++i) {
                 switch (statIndex) {
              case 0:
                   multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).hpMultiplier * multiplier / 100, 1);
                    break;
              case 1:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).atkBonus * multiplier / 100, 1);
                break;
            case 2:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).defBonus * multiplier / 100, 1);
                 break;
              case 3:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).spdBonus * multiplier / 100, 1);
              break;
                  case 4:
                          multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).magBonus * multiplier / 100, 1);
                  break;
            case 5:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).resBonus * multiplier / 100, 1);
                  break;
               case 6:
               multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).luckBonus * multiplier / 100, 1);
                    break;
               case 7:
                    multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).vitBonus * multiplier / 100, 1);
                    break;
                case 8:
                     multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).agiBonus * multiplier / 100, 1);
                  break;
          case 9:
                    multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).mpBonus * multiplier / 100, 1);
                 break;
             case 10:
                   multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).hpBonus * multiplier / 100, 1);
                   break;
          case 11:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).skillPointBonus * multiplier / 100, 1);
                    break;
                 case 12:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).levelBonus * multiplier / 100, 1);
                    break;
            }
         }
       }

         return multiplier;
            }

     // Removes and then adds states by chance; each added state applies its own linked states in turn.
     public static void applyEffects(Combatant target, int[] removeIds, byte[] removeChances, int[] addIds, byte[] addChances) {
              int i;
            int index;
         int size;
           int j;
            // Every state added in this call, including linked ones, records this same round as
            // its start.
            int roundCount = BattleScene.instance.roundNo;
            StatusEffect se;
          if (removeIds != null) {
               size = removeIds.length;

              // A null chances array removes every listed id without a roll; the loop stops once
              // the target has no effects left, and index holds the current count for the inner
              // scan.
              for (i = 0; i < size && (index = target.effects.size()) != 0; ++i)
                   if (removeChances == null || (LayoutConstants.random.nextInt() >>> 16) % 100 + 1 <= removeChances[i])
                      for (j = 0; j < index; ++j) {
                        se = (StatusEffect)target.effects.elementAt(j);
                       if (se.stateId == removeIds[i]) {
                        // Only the first effect with a matching id is removed for each entry, and
                        // the break ends the scan right after the elements shift.
                        target.effects.removeElementAt(j);
                          break;
                    }
                }
      }

          if (addIds != null) {
             size = addIds.length;

             for (i = 0; i < size; ++i)
                       if (addChances == null || (LayoutConstants.random.nextInt() >>> 16) % 100 + 1 <= addChances[i]) {
                      // Adding is refused when the target already has that state, so the same id
                      // never appears twice in the list.
                      boolean canAdd = true;
                        if ((index = target.effects.size()) != 0)
                          for (j = 0; j < index; ++j) {
                           se = (StatusEffect)target.effects.elementAt(j);
                                 if (se.stateId == addIds[i]) {
                                      canAdd = false;
                                  break;
                                }
                         }
                       else canAdd = true;

                       // A state whose id is listed in the target's immuneStateIds is blocked, and
                       // CombatEngine.stateBlocked is set to true.
                       if (canAdd && target.stats.immuneStateIds != null) {
                          index = target.stats.immuneStateIds.length;

                                for (j = 0; j < index; ++j)
                                   if (target.stats.immuneStateIds[j] == addIds[i]) {
                                 canAdd = false;
                                   CombatEngine.stateBlocked = true;
                                          break;
                                   }
                            }

                       if (canAdd) {
                        // The new state's duration field receives the current round, not a length.
                        se = new StatusEffect(addIds[i], roundCount);
                               target.effects.addElement(se);
                                // The recursive call passes the new state's linkIds as removals
                                // and its eventIds as additions, with their chances; the duplicate
                                // check above stops a state already present from being added
                                // again.
                                applyEffects(target, se.linkIds, se.linkChances, se.eventIds, se.eventChances);
                       }
                  }
        }

    }
}
