/*
 * Keeps a roster of up to eight heroes loaded through LevelTable, with lookup by id and a separate
 * list rebuilt by refreshActive.
 */
package current;

import java.util.Vector;

public final class ItemBag {
    private int heroIdBase = 1001000;
    public Vector heroes;
    public Vector activeHeroes;

    public ItemBag() {
        heroes = new Vector();
         activeHeroes = new Vector();
    }

    public final Character getHero(int heroId) {
            if (heroes.size() <= 0) return null;
              for (int i = 0; i < heroes.size(); ++i) {
            Character hero = (Character)heroes.elementAt(i);
              if (hero.id == heroId) return hero;
           }
             return null;
   }

   /**
    * Rebuilds activeHeroes from scratch, adding every hero whose isEnabled() returns true, in roster
    * order.
    */
   public final void refreshActive() {
            Character hero;
           activeHeroes.removeAllElements();
           for (int i = 0; i < heroes.size(); ++i) {
           hero = (Character)heroes.elementAt(i);
                 if (hero.isEnabled()) activeHeroes.addElement(hero);
         }
   }

     /**
      * The hero id is heroIdBase plus index, so index 3 gives 1001003; a duplicate id or a full
      * roster of 8 is ignored, and a failed load adds nothing.
      */
     public final void addHero(int index) {
           int heroId = heroIdBase + index;
           if (containsHero(heroes, heroId)) return;
           if (heroes.size() == 8) return;
         Character hero = new LevelTable().loadHero(heroId);
           if (hero != null) heroes.addElement(hero);
   }

   public static boolean containsHero(Vector list, int heroId) {
            for (int i = 0; i < list.size(); ++i) {
              Character hero = (Character)list.elementAt(i);
                 if (hero.id == heroId) return true;
        }
          return false;
  }
}
