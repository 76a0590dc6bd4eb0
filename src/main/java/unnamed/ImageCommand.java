/*
 * Reads a layer index, a mode and an on/off flag from a stream. applyMask then fills every byte of
 * that layer's frame table in the game state with one bit chosen by the mode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ImageCommand extends Effects {
   private boolean enabled;
   private int layerIndex;
   private int mode;

   public ImageCommand(DataInputStream stream) {
      super.spacing = 49;

      try {
         this.layerIndex = stream.readInt();
         this.mode = stream.readInt();
         this.enabled = stream.readBoolean();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void applyMask() {
      byte bitmask = 0;
      // Modes 0 to 3 give bits 1, 2, 4 and 8 when enabled. Any other mode, or disabled, gives 0.
      // The fill overwrites the table instead of merging.
      switch(this.mode) {
      case 0:
         if (this.enabled) {
            bitmask = 1;
         } else {
            bitmask = 0;
         }
         break;
      case 1:
         if (this.enabled) {
            bitmask = 2;
         } else {
            bitmask = 0;
         }
         break;
      case 2:
         if (this.enabled) {
            bitmask = 4;
         } else {
            bitmask = 0;
         }
         break;
      case 3:
         if (this.enabled) {
            bitmask = 8;
         } else {
            bitmask = 0;
         }
      }

      byte[] frameTable = GameScreen.instance.gameState.getFrameTable(this.layerIndex);

      for(int i = 0; i < frameTable.length; ++i) {
         frameTable[i] = bitmask;
      }

   }
}
