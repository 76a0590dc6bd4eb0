/*
 * Reads a map id, a self switch and an on/off flag from a stream. applyMask then fills every byte of
 * that map's self-switch table in the game state with one bit chosen by the self switch.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ImageCommand extends Effects {
   private boolean turnOn;
   private int mapId;
   private int selfSwitchId;

   public ImageCommand(DataInputStream stream) {
      super.opcode = 49;

      try {
         this.mapId = stream.readInt();
         this.selfSwitchId = stream.readInt();
         this.turnOn = stream.readBoolean();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void applyMask() {
      byte bitmask = 0;
      // Self switches 0 to 3 give bits 1, 2, 4 and 8 when turned on. Any other switch, or off, gives 0.
      // The fill overwrites the table instead of merging.
      switch(this.selfSwitchId) {
      case 0:
         if (this.turnOn) {
            bitmask = 1;
         } else {
            bitmask = 0;
         }
         break;
      case 1:
         if (this.turnOn) {
            bitmask = 2;
         } else {
            bitmask = 0;
         }
         break;
      case 2:
         if (this.turnOn) {
            bitmask = 4;
         } else {
            bitmask = 0;
         }
         break;
      case 3:
         if (this.turnOn) {
            bitmask = 8;
         } else {
            bitmask = 0;
         }
      }

      byte[] selfSwitches = GameScreen.instance.gameState.getSelfSwitches(this.mapId);

      for(int i = 0; i < selfSwitches.length; ++i) {
         selfSwitches[i] = bitmask;
      }

   }
}
