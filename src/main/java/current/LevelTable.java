/*
 * Builds a Character from the binary resource /text/Hero/<id>, then fills its level-dependent
 * stats from /text/Lv/<id>. loadHero reads the hero record field by field in a fixed order. It
 * then calls loadLevelStats, passing the value just stored through setLevel as the level. A
 * failure in either step makes loadHero return null.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelTable {
    private DataInputStream stream;

    public final Character loadHero(int heroId) {
          Vector skills = new Vector();
           Character hero = new Character();

        // Any exception in the reads below, such as a missing resource or a short file, makes the
        // method return null and discards the partial hero.
        try {
                this.stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/text/Hero/").append(heroId).toString()));
              hero.name = this.stream.readUTF();
               hero.spriteSheet = this.stream.readUTF();
            hero.face = this.stream.readUTF();
            hero.portrait = this.stream.readUTF();
               hero.idleAnimId = this.stream.readInt();
                hero.lowHpAnimId = this.stream.readInt();
              hero.deadAnimId = this.stream.readInt();
             hero.attackSkillId = this.stream.readInt();
            hero.speed = this.stream.readInt();
           hero.magic = this.stream.readInt();
              hero.id = heroId;
            hero.key = this.stream.readUTF();
             hero.setMaxLevel(this.stream.readInt());
            hero.setLevel(this.stream.readInt());
            hero.setBaseAttack(this.stream.readInt());
              hero.setBaseDefense(this.stream.readInt());
           hero.setBaseMagicDefense(this.stream.readInt());
                hero.setCritRate(this.stream.readInt());
           hero.setGold(this.stream.readInt());
               hero.setDropItemId(this.stream.readInt());

                // Non-positive ids leave a slot empty; a count above the five slots makes
                // setEquipment throw, and the catch turns that into a null result.
                int equipCount = this.stream.readByte();
              int equipmentId;

          for (int i = 0; i < equipCount; ++i)
            if ((equipmentId = this.stream.readInt()) > 0)
             hero.setEquipment(i, equipmentId);

              int skillCount = this.stream.readByte();
           for (int i = 0; i < skillCount; ++i) skills.addElement(this.stream.readUTF());
              hero.setSkills(skills);

             int rowCount = this.stream.readByte();
                hero.skillTable = new int[rowCount][3];
          for (int i = 0; i < rowCount; ++i) {
                hero.skillTable[i][0] = this.stream.readInt();
                hero.skillTable[i][1] = this.stream.readInt();
                 hero.skillTable[i][2] = this.stream.readInt();
           }

            // levelStats is only allocated here and stays all zeros.
            hero.levelStats = new int[6];
           this.stream.close();
          this.stream = null;
       } catch (Exception e) {
              try { this.stream.close(); } catch (Exception ignored) {}
              return null;
       }

       int[] lvl;
          // Uses the level value as the level row index.
          if ((lvl = loadLevelStats(heroId, hero.getLevel())) == null) return null;

          // Index 1 seeds both baseMaxHp and hp, and index 2 seeds both baseMaxMp and mp; all
          // ten ints of the row are used.
          hero.setNextExp(lvl[0]);
           hero.setBaseMaxHp(lvl[1]);
            hero.setHp(lvl[1]);
          hero.setBaseMaxMp(lvl[2]);
            hero.setMp(lvl[2]);
             hero.setBaseStrength(lvl[3]);
               hero.setBaseConstitution(lvl[4]);
            hero.setAgility(lvl[5]);
              hero.setWisdom(lvl[6]);
                hero.setBaseAccuracy(lvl[7]);
           hero.setBaseEvasion(lvl[8]);
              hero.setBaseMagicAttack(lvl[9]);

           return hero;
   }

   /**
    * Level 3 skips (3-1)*10*4 = 80 bytes and reads the third row of ten ints; an IOException
    * returns null, which loadHero passes on.
    */
   public final int[] loadLevelStats(int heroId, int level) {
          DataInputStream ds = null;
          try {
             ds = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/text/Lv/").append(heroId).toString()));

            // each level row holds 10 ints
            ds.skipBytes((level - 1) * 10 * 4);

               int[] stats = new int[10];

           for (int i = 0; i < 10; ++i) stats[i] = ds.readInt();

                ds.close();

          return stats;
      } catch (IOException e) {
                try { ds.close(); } catch (Exception ignored) {}
                return null;
      }
   }
}
