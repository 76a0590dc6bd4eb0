/*
 * Moves the player sprite one tile at a time across a map, taking an attached companion along and
 * sometimes starting a random battle. A move method checks and reserves the target tiles in
 * map.occupied and sets moveSteps to 24. The step methods then slide the sprite and the companion's
 * sprite by stepSize per call until moveSteps runs out, commit the new tile and recentre the
 * screen. The four moves flags choose which side of the hero the companion stays on. stepCount
 * counts finished steps, and checkEncounter compares it with encounterThreshold, which
 * resetEncounter draws again after each battle.
 */
package unnamed;

import current.RPGMIDlet;

public final class Hero extends TileSprite {
   /**
    * These flags choose where the companion's tile is kept: above, below, left or right of the
    * hero. Every method tests them in this order, so only the first one set counts. With none set,
    * the hero moves alone.
    */
   public boolean movesUp;
   public boolean movesDown;
   public boolean movesLeft;
   public boolean movesRight;
   /**
    * The companion's sprite slides pixel by pixel with the hero and gets fresh tile coordinates
    * after each step. The step methods skip it when it is null, but the move methods read
    * companion.sprite whenever a side flag is set.
    */
   EventList companion;
   /**
    * Number of finished steps that must be exceeded before checkEncounter may start a battle.
    */
   private int encounterThreshold;
   boolean actionPressed = false;
   /**
    * Tiles completed since the last resetEncounter call. It is counted only when a step lands, not
    * on every call.
    */
   private int stepCount;

   public Hero(StageLoader stage, String filename) {
      super(stage, filename);
      this.resetEncounter();
   }

   /**
    * Resets the step counter and draws a new threshold around map.encounterSteps, with spread
    * map.encounterSpread. Java's remainder keeps the sign of the dividend, so a negative random
    * value lowers the result. With encounterSteps 20 and encounterSpread 10, the threshold falls
    * anywhere from 11 to 29. The zero test avoids a division by zero.
    */
   final void resetEncounter() {
      this.stepCount = 0;
      if (super.map.encounterSpread != 0) {
         this.encounterThreshold = super.map.encounterSteps + random.nextInt() % super.map.encounterSpread;
      } else {
         this.encounterThreshold = super.map.encounterSteps;
      }

   }

   /**
    * Tries to start a one-tile step upward and returns whether it began. It sets nextY, reserves
    * the tiles that the hero and the companion will end on, clears their old flags, and sets
    * movingUp and a step length of 24. On failure, only stepSize and nextY have changed. forceMove
    * skips the hero's free-tile check and the clearing of its old tile.
    * companion.sprite.ignoreObstacles does the same for the companion.
    */
   public final boolean moveUp(boolean forceMove) {
      super.stepSize = super.baseSpeed;
      super.nextY = (byte)(super.tileY - 1);
      int companionPos;
      // Companion above: the hero moves into the companion's tile, so only the tile two rows up
      // needs checking. Example: hero row 5 gives nextY 4, and the companion goes to row 3.
      if (this.movesUp) {
         companionPos = super.nextY - 1;
         if (companionPos >= 0 && (this.companion.sprite.ignoreObstacles || this.isFree(super.tileX, companionPos))) {
            this.occupyTile(super.tileX, companionPos);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            super.movingUp = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesDown) {
         companionPos = super.tileY + 1;
         if (super.nextY >= 0 && (forceMove || this.isFree(super.tileX, super.nextY))) {
            this.occupyTile(super.tileX, super.nextY);
            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[companionPos][super.tileX] = 0;
            }

            super.movingUp = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesLeft) {
         companionPos = super.tileX - 1;
         if ((forceMove || this.isFree(super.tileX, super.nextY)) && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.nextY))) {
            this.occupyTile(super.tileX, super.nextY);
            this.occupyTile(companionPos, super.nextY);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[super.tileY][companionPos] = 0;
            }

            super.movingUp = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesRight) {
         companionPos = super.tileX + 1;
         if ((forceMove || this.isFree(super.tileX, super.nextY)) && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.nextY))) {
            this.occupyTile(super.tileX, super.nextY);
            this.occupyTile(companionPos, super.nextY);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[super.tileY][companionPos] = 0;
            }

            super.movingUp = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (super.nextY >= 0 && (forceMove || this.isFree(super.tileX, super.nextY))) {
         if (!forceMove) {
            this.occupyTile(super.tileX, super.nextY);
         }

         super.movingUp = true;
         super.moveSteps = 24;
         return true;
      }

      return false;
   }

   /**
    * Mirror of moveUp for the row below, bounded by map.mapHeight instead of zero.
    */
   public final boolean moveDown(boolean forceMove) {
      super.stepSize = super.baseSpeed;
      super.nextY = (byte)(super.tileY + 1);
      int companionPos;
      // Companion above trails into the hero's tile, and its old row, tileY-1, is freed.
      if (this.movesUp) {
         companionPos = super.tileY - 1;
         if (super.nextY < super.map.mapHeight && (forceMove || this.isFree(super.tileX, super.nextY))) {
            this.occupyTile(super.tileX, super.nextY);
            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[companionPos][super.tileX] = 0;
            }

            super.movingDown = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesDown) {
         // Companion below leads. Example: hero row 5 gives nextY 6, and the companion goes to row
         // 7, which must be below mapHeight.
         companionPos = super.nextY + 1;
         if (companionPos < super.map.mapHeight && (this.companion.sprite.ignoreObstacles || this.isFree(super.tileX, companionPos))) {
            this.occupyTile(super.tileX, companionPos);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            super.movingDown = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesLeft) {
         if (super.nextY < super.map.mapHeight) {
            companionPos = super.tileX - 1;
            if ((forceMove || this.isFree(super.tileX, super.nextY)) && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.nextY))) {
               this.occupyTile(super.tileX, super.nextY);
               this.occupyTile(companionPos, super.nextY);
               if (!forceMove) {
                  super.map.occupied[super.tileY][super.tileX] = 0;
               }

               if (!this.companion.sprite.ignoreObstacles) {
                  super.map.occupied[super.tileY][companionPos] = 0;
               }

               super.movingDown = true;
               super.moveSteps = 24;
               return true;
            }
         }
      } else if (this.movesRight) {
         if (super.nextY < super.map.mapHeight) {
            companionPos = super.tileX + 1;
            if ((forceMove || this.isFree(super.tileX, super.nextY)) && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.nextY))) {
               this.occupyTile(super.tileX, super.nextY);
               this.occupyTile(companionPos, super.nextY);
               if (!forceMove) {
                  super.map.occupied[super.tileY][super.tileX] = 0;
               }

               if (!this.companion.sprite.ignoreObstacles) {
                  super.map.occupied[super.tileY][companionPos] = 0;
               }

               super.movingDown = true;
               super.moveSteps = 24;
               return true;
            }
         }
      } else if (super.nextY < super.map.mapHeight && (forceMove || this.isFree(super.tileX, super.nextY))) {
         if (!forceMove) {
            this.occupyTile(super.tileX, super.nextY);
         }

         super.movingDown = true;
         super.moveSteps = 24;
         return true;
      }

      return false;
   }

   /**
    * The same scheme along the columns: nextX is one column left, and a companion above or below
    * moves in parallel.
    */
   public final boolean moveLeft(boolean forceMove) {
      super.stepSize = super.baseSpeed;
      super.nextX = (byte)(super.tileX - 1);
      int companionPos;
      // Companion above: its target is (nextX, tileY-1), and its old tile in the hero's column is
      // freed.
      if (this.movesUp) {
         if (super.nextX >= 0) {
            companionPos = super.tileY - 1;
            if ((forceMove || this.isFree(super.nextX, super.tileY)) && (this.companion.sprite.ignoreObstacles || this.isFree(super.nextX, companionPos))) {
               this.occupyTile(super.nextX, super.tileY);
               this.occupyTile(super.nextX, companionPos);
               if (!forceMove) {
                  super.map.occupied[super.tileY][super.tileX] = 0;
               }

               if (!this.companion.sprite.ignoreObstacles) {
                  super.map.occupied[companionPos][super.tileX] = 0;
               }

               super.movingLeft = true;
               super.moveSteps = 24;
               return true;
            }
         }
      } else if (this.movesDown) {
         companionPos = super.tileY + 1;
         if (super.nextX >= 0 && (forceMove || this.isFree(super.nextX, super.tileY)) && (this.companion.sprite.ignoreObstacles || this.isFree(super.nextX, companionPos))) {
            this.occupyTile(super.nextX, super.tileY);
            this.occupyTile(super.nextX, companionPos);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[companionPos][super.tileX] = 0;
            }

            super.movingLeft = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesLeft) {
         // Companion on the left leads. Hero column 3 sends the companion to column 1.
         companionPos = super.nextX - 1;
         if (companionPos >= 0 && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.tileY))) {
            this.occupyTile(companionPos, super.tileY);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            super.movingLeft = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesRight) {
         // Companion on the right trails into the hero's tile, and its old column, tileX+1, is
         // freed.
         companionPos = super.tileX + 1;
         if (super.nextX >= 0 && (forceMove || this.isFree(super.nextX, super.tileY))) {
            this.occupyTile(super.nextX, super.tileY);
            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[super.tileY][companionPos] = 0;
            }

            super.movingLeft = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (super.nextX >= 0 && (forceMove || this.isFree(super.nextX, super.tileY))) {
         if (!forceMove) {
            this.occupyTile(super.nextX, super.tileY);
         }

         super.movingLeft = true;
         super.moveSteps = 24;
         return true;
      }

      return false;
   }

   /**
    * The same scheme, bounded by map.mapWidth.
    */
   public final boolean moveRight(boolean forceMove) {
      super.stepSize = super.baseSpeed;
      super.nextX = (byte)(super.tileX + 1);
      int companionPos;
      if (this.movesUp) {
         if (super.nextX < super.map.mapWidth) {
            companionPos = super.tileY - 1;
            if ((forceMove || this.isFree(super.nextX, super.tileY)) && (this.companion.sprite.ignoreObstacles || this.isFree(super.nextX, companionPos))) {
               this.occupyTile(super.nextX, super.tileY);
               this.occupyTile(super.nextX, companionPos);
               if (!forceMove) {
                  super.map.occupied[super.tileY][super.tileX] = 0;
               }

               if (!this.companion.sprite.ignoreObstacles) {
                  super.map.occupied[companionPos][super.tileX] = 0;
               }

               super.movingRight = true;
               super.moveSteps = 24;
               return true;
            }
         }
      } else if (this.movesDown) {
         if (super.nextX < super.map.mapWidth) {
            companionPos = super.tileY + 1;
            if ((forceMove || this.isFree(super.nextX, super.tileY)) && (this.companion.sprite.ignoreObstacles || this.isFree(super.nextX, companionPos))) {
               this.occupyTile(super.nextX, super.tileY);
               this.occupyTile(super.nextX, companionPos);
               if (!forceMove) {
                  super.map.occupied[super.tileY][super.tileX] = 0;
               }

               if (!this.companion.sprite.ignoreObstacles) {
                  super.map.occupied[companionPos][super.tileX] = 0;
               }

               super.movingRight = true;
               super.moveSteps = 24;
               return true;
            }
         }
      } else if (this.movesLeft) {
         // Companion on the left trails into the hero's tile, and column tileX-1 is freed.
         companionPos = super.tileX - 1;
         if (super.nextX < super.map.mapWidth && (forceMove || this.isFree(super.nextX, super.tileY))) {
            this.occupyTile(super.nextX, super.tileY);
            if (!this.companion.sprite.ignoreObstacles) {
               super.map.occupied[super.tileY][companionPos] = 0;
            }

            super.movingRight = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (this.movesRight) {
         // Companion on the right leads into column nextX+1, which must lie inside mapWidth.
         companionPos = super.nextX + 1;
         if (companionPos < super.map.mapWidth && (this.companion.sprite.ignoreObstacles || this.isFree(companionPos, super.tileY))) {
            this.occupyTile(companionPos, super.tileY);
            if (!forceMove) {
               super.map.occupied[super.tileY][super.tileX] = 0;
            }

            super.movingRight = true;
            super.moveSteps = 24;
            return true;
         }
      } else if (super.nextX < super.map.mapWidth && (forceMove || this.isFree(super.nextX, super.tileY))) {
         if (!forceMove) {
            this.occupyTile(super.nextX, super.tileY);
         }

         super.movingRight = true;
         super.moveSteps = 24;
         return true;
      }

      return false;
   }

   /**
    * Advances an upward step by one call. It returns false only when no step is running and a new
    * one cannot start. movingUp stays set across calls, so moveUp's checks run once per tile and
    * later calls just continue the slide. Example with stepSize 4: moveSteps goes 24, 20, 16, 12,
    * 8, 4. The frame advances at 24, 16 and 8, and the sixth call commits nextY.
    */
   public final boolean stepUp() {
      this.faceUp();
      if (this.movingUp || this.moveUp(super.ignoreObstacles)) {
         this.move(0, -super.stepSize);
         if (this.companion != null) {
            this.companion.sprite.move(0, -super.stepSize);
         }

         // The walk frame changes only when moveSteps is a multiple of 8, so animation follows the
         // distance covered.
         if (super.moveSteps % 8 == 0 && super.animate) {
            this.advanceFrame();
         }

         super.moveSteps -= super.stepSize;
         // The tile coordinate is committed only after the full 24 units, so map lookups during
         // the slide still see the old tile. The old flag is cleared here whatever forceMove did.
         if (super.moveSteps <= 0) {
            ++this.stepCount;
            super.map.occupied[super.tileY][super.tileX] = 0;
            super.tileY = super.nextY;
            // The companion's tile is recomputed from the hero's new tile, which keeps the two
            // adjacent.
            if (this.companion != null) {
               this.syncCompanionPosition();
            }

            // A reversing step releases facingLocked once it lands.
            if (super.reversing) {
               super.reversing = false;
               super.facingLocked = false;
            }

            super.movingUp = false;
         }

         // The camera recentres on every call, so the view scrolls along with the slide.
         GameScreen.instance.centerVertically();
         return true;
      } else {
         return false;
      }
   }

   /**
    * The same loop as stepUp, moving down.
    */
   public final boolean stepDown() {
      this.faceDown();
      if (this.movingDown || this.moveDown(super.ignoreObstacles)) {
         this.move(0, super.stepSize);
         if (this.companion != null) {
            this.companion.sprite.move(0, super.stepSize);
         }

         if (super.moveSteps % 8 == 0 && super.animate) {
            this.advanceFrame();
         }

         super.moveSteps -= super.stepSize;
         if (super.moveSteps <= 0) {
            ++this.stepCount;
            super.map.occupied[super.tileY][super.tileX] = 0;
            super.tileY = super.nextY;
            if (this.companion != null) {
               this.syncCompanionPosition();
            }

            if (super.reversing) {
               super.reversing = false;
               super.facingLocked = false;
            }

            super.movingDown = false;
         }

         GameScreen.instance.centerVertically();
         return true;
      } else {
         return false;
      }
   }

   /**
    * The same loop horizontally. nextX commits into tileX, and the camera recentres horizontally.
    */
   public final boolean stepLeft() {
      this.faceLeft();
      if (this.movingLeft || this.moveLeft(super.ignoreObstacles)) {
         this.move(-super.stepSize, 0);
         if (this.companion != null) {
            this.companion.sprite.move(-super.stepSize, 0);
         }

         if (super.moveSteps % 8 == 0 && super.animate) {
            this.advanceFrame();
         }

         super.moveSteps -= super.stepSize;
         if (super.moveSteps <= 0) {
            ++this.stepCount;
            super.map.occupied[super.tileY][super.tileX] = 0;
            super.tileX = super.nextX;
            if (this.companion != null) {
               this.syncCompanionPosition();
            }

            if (super.reversing) {
               super.reversing = false;
               super.facingLocked = false;
            }

            super.movingLeft = false;
         }

         GameScreen.instance.centerHorizontally();
         return true;
      } else {
         return false;
      }
   }

   public final boolean stepRight() {
      this.faceRight();
      if (this.movingRight || this.moveRight(super.ignoreObstacles)) {
         this.move(super.stepSize, 0);
         if (this.companion != null) {
            this.companion.sprite.move(super.stepSize, 0);
         }

         if (super.moveSteps % 8 == 0 && super.animate) {
            this.advanceFrame();
         }

         super.moveSteps -= super.stepSize;
         if (super.moveSteps <= 0) {
            ++this.stepCount;
            super.map.occupied[super.tileY][super.tileX] = 0;
            super.tileX = super.nextX;
            if (this.companion != null) {
               this.syncCompanionPosition();
            }

            if (super.reversing) {
               super.reversing = false;
               super.facingLocked = false;
            }

            super.movingRight = false;
         }

         GameScreen.instance.centerHorizontally();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Puts the companion one tile from the hero's committed tile, on the side the flags choose.
    * With no flag set, its tile is left alone.
    */
   private void syncCompanionPosition() {
      if (this.movesUp) {
         this.companion.sprite.tileX = super.tileX;
         this.companion.sprite.tileY = (byte)(super.tileY - 1);
      } else if (this.movesDown) {
         this.companion.sprite.tileX = super.tileX;
         this.companion.sprite.tileY = (byte)(super.tileY + 1);
      } else if (this.movesLeft) {
         this.companion.sprite.tileX = (byte)(super.tileX - 1);
         this.companion.sprite.tileY = super.tileY;
      } else if (this.movesRight) {
         this.companion.sprite.tileX = (byte)(super.tileX + 1);
         this.companion.sprite.tileY = super.tileY;
      }

   }

   /**
    * Checks for a random battle only when GameData.battlesEnabled is set and the hero stands on a
    * tile. A battle needs at least one entry in map.encounterTroops, some encounterConditions
    * entry that is -1 or indexes a set game-state flag, and stepCount above encounterThreshold.
    * battle.run() blocks until the battle ends. partySurvived then chooses between game over and
    * restarting the music, and the recent lists are cleared either way.
    */
   public final void checkEncounter() {
      if (!GameData.battlesEnabled || super.moveSteps > 0) {
         return;
      }

      if (super.map.encounterTroops != null && super.map.encounterTroops.length > 0) {
         boolean shouldFight = false;

         for(int i = 0; i < super.map.encounterConditions.length; ++i) {
            // -1 is an unconditional trigger, and other values index gameState.flags.
            if (super.map.encounterConditions[i] == -1 || GameScreen.instance.gameState.flags[super.map.encounterConditions[i]]) {
               shouldFight = true;
               break;
            }
         }

         // a battle starts once enough steps were taken since the last one
         if (shouldFight && this.stepCount > this.encounterThreshold) {
            // Drawing a new threshold first means the next encounter needs a fresh run of steps,
            // whatever the outcome.
            this.resetEncounter();
            StageLoader.stopMusic();
            BattleScene battle = new BattleScene(GameScreen.instance.canvas, GameScreen.instance.graphics, super.map.encounterTroops, super.map.encounterWeights, super.map.encounterConditions);
            battle.run();
            boolean survived = battle.partySurvived;
            // Dropping the static reference lets the battle be collected, and gc asks the VM to
            // reclaim it now.
            BattleScene.instance = null;
            System.gc();
            if (!survived) {
               GameScreen.instance.showGameOver();
            } else {
               StageLoader.playMusic("/sound/", StageLoader.musicName, -1);
            }

            RPGMIDlet.instance.inventory.itemCache.clear();
            RPGMIDlet.instance.inventory.equipmentCache.clear();
         }
      }
   }
}
