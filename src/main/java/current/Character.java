/*
 * Holds one hero's loaded data and stats, plus five equipment slots whose Equipment objects are
 * looked up from RPGMIDlet.instance.inventory when a slot is set. Each total method sums one
 * Equipment field over the filled slots and adds one of the hero's own stat fields, and most then
 * clamp the result to a fixed range. Totals therefore change as soon as setEquipment replaces a
 * slot. The learned-skill and pending-event Vectors are created on first access.
 */
package current;

import java.util.Vector;

public final class Character {
    private int hp;
    private int baseMaxHp;
    private int mp;
    private int baseMaxMp;
    private int gold;
    private int nextExp;
    private int level;
    private int maxLevel;
    private int baseStrength;
    private int baseAgility;
    private int baseConstitution;
    private int wisdom;
    private int baseAttack;
    private int baseDefense;
    private int baseAccuracy;
    private int baseEvasion;
    private int baseMagicAttack;
    private int baseMagicDefense;
    private int critRate;
    private int dropItemId;
    private int exp;
    private boolean enabled;
    /**
     * Not tied to the array sizes below, which are fixed at 5.
     */
    public static int slotCount = 5;
    /**
     * Slot ids start at 0; setEquipment keeps equipped[i] in step with equipmentIds[i].
     */
    private int[] equipmentIds = new int[5];
    private Equipment[] equipped = new Equipment[5];
    public String name;
    public String spriteSheet;
    public String face;
    public String portrait;
    public int idleAnimId;
    public int lowHpAnimId;
    public int deadAnimId;
    public int attackSkillId;
    public int speed;
    public int magic;
    public int id;
    public String key;
    /**
     * Rows of three ints each, filled by LevelTable.loadHero.
     */
    int[][] skillTable;
    int[] levelStats;
    public int[] spellIds;
    public int[] itemIds;
    public int[] equipIds;
    public int[] immuneStateIds;
    private Vector learnedSkills;
    private Vector pendingEvents;

    public Character() {
        spriteSheet = "";
        face = "none_face";
        portrait = "";
        // These stay -1 until LevelTable.loadHero overwrites them.
        idleAnimId = lowHpAnimId = deadAnimId = attackSkillId = speed = magic = -1;
    }

    public final int[][] getSkillTable() { return skillTable; }
    public final int[] getLevelStats() { return levelStats; }
    public final int getNoneId() { return 0; }
    public final void setCritRate(int val) { critRate = val; }
    public final int getCritRate() { return critRate; }
    public final void setExp(int val) { exp = val; }
    public final int getExp() { return exp; }

    /**
     * Created lazily, so callers always get a non-null list, shared by reference.
     */
    public final Vector getPendingEvents() {
        if (pendingEvents == null) pendingEvents = new Vector();
        return pendingEvents;
    }

    public final void setDropItemId(int val) { dropItemId = val; }
    public final int getDropItemId() { return dropItemId; }
    public final void setEnabled(boolean val) { enabled = val; }
    public final boolean isEnabled() { return enabled; }
    public final int getBaseAttack() { return baseAttack; }
    public final void setBaseAttack(int val) { baseAttack = val; }
    public final int getBaseMagicAttack() { return baseMagicAttack; }
    public final void setBaseMagicAttack(int val) { baseMagicAttack = val; }
    public final int getBaseMagicDefense() { return baseMagicDefense; }
    public final void setBaseMagicDefense(int val) { baseMagicDefense = val; }
    public final int getBaseDefense() { return baseDefense; }
    public final void setBaseDefense(int val) { baseDefense = val; }
    public final int getBaseEvasion() { return baseEvasion; }
    public final void setBaseEvasion(int val) { baseEvasion = val; }
    public final int getGold() { return gold; }
    public final void setGold(int val) { gold = val; }
    public final int getBaseAccuracy() { return baseAccuracy; }
    public final void setBaseAccuracy(int val) { baseAccuracy = val; }
    public final int getHp() { return hp; }
    public final void setHp(int val) { hp = val; }
    public final int getLevel() { return level; }
    public final void setLevel(int val) { level = val; }
    public final int getNextExp() { return nextExp; }
    public final void setNextExp(int val) { nextExp = val; }
    public final int getBaseMaxHp() { return baseMaxHp; }
    public final void setBaseMaxHp(int val) { baseMaxHp = val; }
    public final int getMaxLevel() { return maxLevel; }
    public final void setMaxLevel(int val) { maxLevel = val; }
    public final int getBaseMaxMp() { return baseMaxMp; }
    public final void setBaseMaxMp(int val) { baseMaxMp = val; }
    public final int getMp() { return mp; }
    public final void setMp(int val) { mp = val; }
    public final int getBaseConstitution() { return baseConstitution; }
    public final void setBaseConstitution(int val) { baseConstitution = val; }
    public final int getAgility() { return baseAgility; }
    public final void setAgility(int val) { baseAgility = val; }
    public final int getBaseStrength() { return baseStrength; }
    public final void setBaseStrength(int val) { baseStrength = val; }

    /**
     * Same lazy creation; setSkills can replace the Vector with one loaded from a hero file.
     */
    public final Vector getSkills() {
        if (learnedSkills == null) learnedSkills = new Vector();
        return learnedSkills;
    }

    public final void setSkills(Vector val) { learnedSkills = val; }

    /**
     * Reads the learnedSkills field directly, so the list must already exist through getSkills or
     * setSkills. The skill id is added only if no equal string is present, which keeps the list
     * free of duplicates.
     */
    public final void addSkill(String skillId) {
        int i;
           String e;
        for (i = 0; i < learnedSkills.size(); ++i) {
            e = (String)learnedSkills.elementAt(i);
               if (e.equals(skillId)) return;
         }
          learnedSkills.addElement(skillId);
      }

     /**
      * Removes only the first equal entry and stops; learnedSkills must also be non-null here.
      */
     public final void removeSkill(String skillId) {
            for (int i = 0; i < learnedSkills.size(); ++i) {
                 String e = (String)learnedSkills.elementAt(i);
           if (e.equals(skillId)) { learnedSkills.removeElementAt(i); return; }
           }
     }

    public final int getWisdom() { return wisdom; }
    public final void setWisdom(int val) { wisdom = val; }
    public final int[] getEquipmentIds() { return equipmentIds; }

    /**
     * Empty slots hold 0, so hasEquipped(0) is true while any slot is unset.
     */
    public final boolean hasEquipped(int equipmentId) {
            for (int i = 0; i < equipmentIds.length; ++i)
                  if (equipmentIds[i] == equipmentId) return true;
          return false;
   }

    /**
     * index must be 0..4 or the array access throws; the inventory must already exist, because the
     * Equipment is fetched from it right away.
     */
    public final void setEquipment(int index, int equipmentId) {
         equipmentIds[index] = equipmentId;
       equipped[index] = RPGMIDlet.instance.inventory.getEquipment(equipmentIds[index]);
   }

   public final Equipment getEquipment(int index) { return equipped[index]; }

    /**
     * A null slot adds 0. Example: magicDefenseMod values 3 and 5 in two slots with
     * baseMagicDefense 10 give 18; this total is not clamped.
     */
    public final int getMagicDefense() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
           total += (equipped[i] != null ? equipped[i].magicDefenseMod : 0);
          return total + baseMagicDefense;
    }

    public final int getMagicAttack() {
            int total = 0;
           for (int i = 0; i < equipped.length; ++i)
               total += (equipped[i] != null ? equipped[i].magicAttackMod : 0);
          return total + baseMagicAttack;
   }

   /**
    * Sums attackMod over the slots and adds baseAttack, with no clamp.
    */
   public final int getAttack() {
           int total = 0;
           for (int i = 0; i < equipped.length; ++i)
               total += (equipped[i] != null ? equipped[i].attackMod : 0);
          return total + baseAttack;
   }

    /**
     * Sums defMod over the slots and adds baseDefense, with no clamp.
     */
    public final int getDefense() {
        int total = 0;
           for (int i = 0; i < equipped.length; ++i)
            total += (equipped[i] != null ? equipped[i].defMod : 0);
          return total + baseDefense;
    }

   /**
    * Sums each slot's strengthMod, adds baseStrength and clamps to 1..999; a total of 1200 gives
    * 999, and a negative total gives 1.
    */
   public final int getStrength() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].strengthMod : 0);
          return Math.min(Math.max(total + baseStrength, 1), 999);
    }

   public final int getConstitution() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
            total += (equipped[i] != null ? equipped[i].constitutionMod : 0);
          return Math.min(Math.max(total + baseConstitution, 1), 999);
  }

   public final int getSpeed() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].agilityMod : 0);
          return Math.min(Math.max(total + baseAgility, 1), 999);
  }

    public final int getAccuracy() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].accuracyMod : 0);
          return Math.min(Math.max(total + baseAccuracy, 1), 999);
    }

    public final int getEvasion() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].evasionMod : 0);
          return Math.min(Math.max(total + baseEvasion, 1), 999);
    }

   /**
    * Clamped to 1..100 rather than 1..999; example: critMod 30 and 50 plus critRate 40 give 120,
    * returned as 100.
    */
   public final int getTotalCrit() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].critMod : 0);
          return Math.min(Math.max(total + critRate, 1), 100);
  }

    /**
     * mode 0 caps the total at 9999 and any other mode at 99999, and both floor it at 1; a maxHpMod
     * sum of 9000 plus baseMaxHp 2000 gives 9999 for mode 0 and 11000 otherwise.
     */
    public final int getMaxHp(int mode) {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].maxHpMod : 0);
           total += baseMaxHp;
           return mode == 0 ? Math.min(Math.max(total, 1), 9999) : Math.min(Math.max(total, 1), 99999);
    }

    /**
     * Sums the maxMpMod fields with baseMaxMp and clamps the result to 1..9999.
     */
    public final int getMaxMp() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].maxMpMod : 0);
           total += baseMaxMp;
          return Math.min(Math.max(total, 1), 9999);
    }
}
