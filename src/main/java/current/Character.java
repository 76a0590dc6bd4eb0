/*
 * Holds one hero's loaded data and stats, plus five equipment slots whose Equipment objects are
 * looked up from RPGMIDlet.instance.gameData when a slot is set. Each total method sums one
 * Equipment field over the filled slots and adds one of the hero's own stat fields, and most then
 * clamp the result to a fixed range. Totals therefore change as soon as setEquipment replaces a
 * slot. The learned-skill and pending-event Vectors are created on first access.
 */
package current;

import java.util.Vector;

public final class Character {
    private int hp;
    private int hpBonus;
    private int defBonus;
    private int atkBonus;
    private int speedBonus;
    private int magBonus;
    private int resBonus;
    private int luckBonus;
    private int vitBonus;
    private int agiBonus;
    private int mpBonus;
    private int skillPoints;
    private int baseHp;
    private int mpBase;
    private int baseAtk;
    private int baseDef;
    private int baseSpd;
    private int baseMag;
    private int critRate;
    private int guard;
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
    public String description;
    public String face;
    public String portrait;
    public int maxHp;
    public int maxMp;
    public int attack;
    public int defense;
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
    public int[] passiveIds;
    private Vector learnedSkills;
    private Vector pendingEvents;

    public Character() {
        description = "";
        face = "none_face";
        portrait = "";
        // These stay -1 until LevelTable.loadHero overwrites them.
        maxHp = maxMp = attack = defense = speed = magic = -1;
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

    public final void setGuard(int val) { guard = val; }
    public final int getGuard() { return guard; }
    public final void setEnabled(boolean val) { enabled = val; }
    public final boolean isEnabled() { return enabled; }
    public final int getBaseHp() { return baseHp; }
    public final void setBaseHp(int val) { baseHp = val; }
    public final int getBaseSpd() { return baseSpd; }
    public final void setBaseSpd(int val) { baseSpd = val; }
    public final int getBaseMag() { return baseMag; }
    public final void setBaseMag(int val) { baseMag = val; }
    public final int getMpBase() { return mpBase; }
    public final void setMpBase(int val) { mpBase = val; }
    public final int getBaseDef() { return baseDef; }
    public final void setBaseDef(int val) { baseDef = val; }
    public final int getSpeedBonus() { return speedBonus; }
    public final void setSpeedBonus(int val) { speedBonus = val; }
    public final int getBaseAtk() { return baseAtk; }
    public final void setBaseAtk(int val) { baseAtk = val; }
    public final int getHp() { return hp; }
    public final void setHp(int val) { hp = val; }
    public final int getLevel() { return resBonus; }
    public final void setLevel(int val) { resBonus = val; }
    public final int getMagBonus() { return magBonus; }
    public final void setMagBonus(int val) { magBonus = val; }
    public final int getHpBonus() { return hpBonus; }
    public final void setHpBonus(int val) { hpBonus = val; }
    public final int getMaxLevel() { return luckBonus; }
    public final void setLuckBonus(int val) { luckBonus = val; }
    public final int getAtkBonus() { return atkBonus; }
    public final void setAtkBonus(int val) { atkBonus = val; }
    public final int getMp() { return defBonus; }
    public final void setMp(int val) { defBonus = val; }
    public final int getMpBonus() { return mpBonus; }
    public final void setMpBonus(int val) { mpBonus = val; }
    public final int getAgility() { return agiBonus; }
    public final void setAgility(int val) { agiBonus = val; }
    public final int getVitBonus() { return vitBonus; }
    public final void setVitBonus(int val) { vitBonus = val; }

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

    public final int getSkillPoints() { return skillPoints; }
    public final void setSkillPoints(int val) { skillPoints = val; }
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
     * index must be 0..4 or the array access throws; gameData must already be loaded, because the
     * Equipment is fetched from it right away.
     */
    public final void setEquipment(int index, int equipmentId) {
         equipmentIds[index] = equipmentId;
       equipped[index] = RPGMIDlet.instance.gameData.getTerrain(equipmentIds[index]);
   }

   public final Equipment getEquipment(int index) { return equipped[index]; }

    /**
     * A null slot adds 0. Example: mpMod values 3 and 5 in two slots with baseMag 10 give 18; this
     * total is not clamped.
     */
    public final int getLuck() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
           total += (equipped[i] != null ? equipped[i].mpMod : (short)0);
          return total + baseMag;
    }

    public final int getAttackBonus() {
            int total = 0;
           for (int i = 0; i < equipped.length; ++i)
               total += (equipped[i] != null ? equipped[i].agiMod : (short)0);
          return total + baseSpd;
   }

   /**
    * Sums speedMod over the slots and adds baseHp, with no clamp.
    */
   public final int getSpeedTotal() {
           int total = 0;
           for (int i = 0; i < equipped.length; ++i)
               total += (equipped[i] != null ? equipped[i].speedMod : (short)0);
          return total + baseHp;
   }

    /**
     * Sums defMod over the slots and adds mpBase, with no clamp.
     */
    public final int getDefense() {
        int total = 0;
           for (int i = 0; i < equipped.length; ++i)
            total += (equipped[i] != null ? equipped[i].defMod : (short)0);
          return total + mpBase;
    }

   /**
    * Sums each slot's range, adds vitBonus and clamps to 1..999; a total of 1200 gives 999, and a
    * negative total gives 1.
    */
   public final int getVitality() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].range : (short)0);
          return Math.min(Math.max(total + vitBonus, 1), 999);
    }

   public final int getSpirit() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
            total += (equipped[i] != null ? equipped[i].hitRate : (short)0);
          return Math.min(Math.max(total + mpBonus, 1), 999);
  }

   public final int getSpeed() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].duration : (short)0);
          return Math.min(Math.max(total + agiBonus, 1), 999);
  }

    public final int getAgiTotalFromSkills() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].magMod : (short)0);
          return Math.min(Math.max(total + baseAtk, 1), 999);
    }

    public final int getResistTotal() {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].resMod : (short)0);
          return Math.min(Math.max(total + baseDef, 1), 999);
    }

   /**
    * Clamped to 1..100 rather than 1..999; example: luckMod 30 and 50 plus critRate 40 give 120,
    * returned as 100.
    */
   public final int getTotalCrit() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].luckMod : (short)0);
          return Math.min(Math.max(total + critRate, 1), 100);
  }

    /**
     * mode 0 caps the total at 9999 and any other mode at 99999, and both floor it at 1; a power
     * sum of 9000 plus hpBonus 2000 gives 9999 for mode 0 and 11000 otherwise.
     */
    public final int getMaxHp(int mode) {
          int total = 0;
           for (int i = 0; i < equipped.length; ++i)
              total += (equipped[i] != null ? equipped[i].power : (short)0);
           total += hpBonus;
           return mode == 0 ? Math.min(Math.max(total, 1), 9999) : Math.min(Math.max(total, 1), 99999);
    }

    /**
     * Sums the cost fields with atkBonus and clamps the result to 1..9999.
     */
    public final int getMaxMp() {
         int total = 0;
           for (int i = 0; i < equipped.length; ++i)
             total += (equipped[i] != null ? equipped[i].cost : (short)0);
           total += atkBonus;
          return Math.min(Math.max(total, 1), 9999);
    }
}
