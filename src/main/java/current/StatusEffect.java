/*
 * Loads battle state definitions from binary resources and applies them to a combatant's effect
 * list. A state is read once when applyEffects adds it and is stamped with the round it began in.
 * Static helpers then scan a Vector of StatusEffect objects: getEffectModifier chains percentage
 * modifiers, applyDrain adds per-effect amounts to the target's HP, hasNoEvasion and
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
    public boolean changesHp;
    public byte kind;
    public int amount;
    public boolean fatal;
    /**
     * expire uses this as the number of rounds that must pass before removal can be rolled.
     */
    public int minRounds;
    /**
     * Percent chance, checked against a 1..100 roll, that expire removes the state once it is old
     * enough.
     */
    public int expireChance;
    public int hitExpireChance;
    public int value;
    public boolean forcesLowHpState;
    /**
     * Holds the round number in which the state was added, not a length; expire measures the
     * state's age from it.
     */
    public int startRound;
    private int stateId;
    private boolean noEvasion;
    private int mode;
    /**
     * This and the following shorts are percentages that getEffectModifier multiplies in, one for each
     * stat index 0..12 in declaration order.
     */
    private int maxHpPercent;
    private int maxMpPercent;
    private int strengthPercent;
    private int constitutionPercent;
    private int agilityPercent;
    private int wisdomPercent;
    private int attackPercent;
    private int defensePercent;
    private int accuracyPercent;
    private int evasionPercent;
    private int critPercent;
    private int magicAttackPercent;
    private int magicDefensePercent;
    /**
     * Parallel arrays: each id is tried with the byte at the same index as its percent chance;
     * both stay null when the resource lists none.
     */
    private int[] addStateIds;
    private byte[] addStateChances;
    private int[] removeStateIds;
    private byte[] removeStateChances;

    /**
     * Reads a state record from /text/State/<id> in a fixed field order, so the reads must match
     * the file layout exactly. On an IOException, or a missing record, the unread fields keep their
     * defaults and the object is still returned.
     */
    private StatusEffect(int stateIndex, int startRound) {
        DataInputStream ds = new DataInputStream(StatusEffect.class.getResourceAsStream(new StringBuffer().append("/text/State/").append(stateIndex).toString()));

        try {
                this.startRound = startRound;
            stateId = stateIndex;
             // Skips the leading string, which this class does not keep.
             ds.readUTF();
          changesHp = ds.readBoolean();
           kind = ds.readByte();
             amount = ds.readShort();
         fatal = ds.readBoolean();
            noEvasion = ds.readBoolean();
                         // Skips one boolean between noEvasion and mode to stay aligned with the
                         // record.
                         ds.readBoolean();
             mode = ds.readByte();
               minRounds = ds.readByte();
                 expireChance = ds.readByte();
                   hitExpireChance = ds.readByte();
                  value = ds.readByte();
              forcesLowHpState = ds.readBoolean();
               maxHpPercent = ds.readShort();
                   maxMpPercent = ds.readShort();
                strengthPercent = ds.readShort();
                constitutionPercent = ds.readShort();
            agilityPercent = ds.readShort();
             wisdomPercent = ds.readShort();
            attackPercent = ds.readShort();
           defensePercent = ds.readShort();
             accuracyPercent = ds.readShort();
               evasionPercent = ds.readShort();
               critPercent = ds.readShort();
         magicAttackPercent = ds.readShort();
              magicDefensePercent = ds.readShort();

            int i;
                              int addCount;
           // A count of zero or less leaves both arrays null, which applyEffects treats as nothing
           // to do.
           if ((addCount = ds.readByte()) > 0) {
                  addStateIds = new int[addCount];
                addStateChances = new byte[addCount];

                for (i = 0; i < addCount; ++i) {
                 addStateIds[i] = ds.readInt();
                addStateChances[i] = ds.readByte();
             }
          }

                 int removeCount;
           if ((removeCount = ds.readByte()) > 0) {
                 removeStateIds = new int[removeCount];
              removeStateChances = new byte[removeCount];

               for (i = 0; i < removeCount; ++i) {
                removeStateIds[i] = ds.readInt();
               removeStateChances[i] = ds.readByte();
            }
           }
       } catch (Exception ignored) {
       } finally {
          // Closing in finally releases the resource even when a read fails partway.
          try { ds.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Returns true as soon as any effect in the list has noEvasion set; a null or empty list gives
     * false.
     */
    public static boolean hasNoEvasion(Vector effectList) {
          int i;
            StatusEffect se;

        if (effectList != null && effectList.size() > 0)
                  for (i = 0; i < effectList.size(); ++i) {
              se = (StatusEffect)effectList.elementAt(i);
               if (se.noEvasion) {
                      return true;
               }
            }

         return false;
         }

    /**
     * For each effect with changesHp set, kind 0 adds amount percent of the target's max HP to
     * target.stats HP, and kind 1 adds amount as a flat value; other kinds add nothing. Example: max HP 200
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
                if (se.changesHp) {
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
     * Example: a state added in round 2 with minRounds 3 becomes eligible at round 5, because
     * 5-2 >= 3; with expireChance 40, a roll of 1..40 removes it.
     */
    public static void expire(Vector effectList, int currentRound) {
        if (effectList != null && effectList.size() > 0) {
                  for (int i = 0; i < effectList.size(); ++i) {
                StatusEffect se = (StatusEffect)effectList.elementAt(i);
                    if (currentRound - se.startRound >= se.minRounds) {
                      // The unsigned shift by 16 gives a non-negative 0..65535, so the result
                      // lands in 1..100.
                      int roll = (LayoutConstants.random.nextInt() >>> 16) % 100 + 1;
                    if (roll <= se.expireChance) {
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
    * division, never dropping below 1. Example: maxMpPercent values 150 then 50 give
    * 100*150/100 = 150, then 150*50/100 = 75. An empty list or an index outside 0..12 returns 100.
    */
   public static int getEffectModifier(Vector effectList, int statIndex) {
             int multiplier = 100;
           int i;
            if (effectList != null && effectList.size() > 0) {
                   for (i = 0; i < effectList.size(); ++i) {
                 switch (statIndex) {
              case 0:
                   multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).maxHpPercent * multiplier / 100, 1);
                    break;
              case 1:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).maxMpPercent * multiplier / 100, 1);
                break;
            case 2:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).strengthPercent * multiplier / 100, 1);
                 break;
              case 3:
                      multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).constitutionPercent * multiplier / 100, 1);
              break;
                  case 4:
                          multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).agilityPercent * multiplier / 100, 1);
                  break;
            case 5:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).wisdomPercent * multiplier / 100, 1);
                  break;
               case 6:
               multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).attackPercent * multiplier / 100, 1);
                    break;
               case 7:
                    multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).defensePercent * multiplier / 100, 1);
                    break;
                case 8:
                     multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).accuracyPercent * multiplier / 100, 1);
                  break;
          case 9:
                    multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).evasionPercent * multiplier / 100, 1);
                 break;
             case 10:
                   multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).critPercent * multiplier / 100, 1);
                   break;
          case 11:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).magicAttackPercent * multiplier / 100, 1);
                    break;
                 case 12:
                 multiplier = Math.max(((StatusEffect)effectList.elementAt(i)).magicDefensePercent * multiplier / 100, 1);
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
                        // The new state's startRound field receives the current round, not a length.
                        se = new StatusEffect(addIds[i], roundCount);
                               target.effects.addElement(se);
                                // The recursive call passes the new state's removeStateIds as
                                // removals and its addStateIds as additions, with their chances; the
                                // duplicate check above stops a state already present from being
                                // added again.
                                applyEffects(target, se.removeStateIds, se.removeStateChances, se.addStateIds, se.addStateChances);
                       }
                  }
        }

    }
}
