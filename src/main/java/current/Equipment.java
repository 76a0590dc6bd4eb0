/*
 * Holds one record read from a binary stream in a fixed field order, or a bare record carrying
 * only a name and description; Character sums its short modifiers across equipped slots.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment {
public int id;
public byte kind;
public String name;
public String description;
public short power;
public short cost;
public short range;
public short hitRate;
public short duration;
public short speedMod;
public short defMod;
public short magMod;
public short resMod;
public short luckMod;
public short agiMod;
public short mpMod;
public short requiredLevel;
public short atkMod;
public short vitMod;
public short price;
public boolean isPassive;
public int[] effectIds;
public int[] linkIds;
public byte[] linkChances;
public int[] followIds;
public byte[] followChances;
public boolean hasText;
public String text;

/**
 * The read order must match the data layout exactly; a truncated stream throws IOException to the
 * caller, so no partial object is produced.
 */
public Equipment(DataInputStream dis) throws IOException {
    this.id = dis.readInt();
    this.kind = dis.readByte();
    this.name = dis.readUTF();
    this.description = dis.readUTF();
    this.power = dis.readShort();
    this.cost = dis.readShort();
    this.range = dis.readShort();
    this.hitRate = dis.readShort();
    this.duration = dis.readShort();
                   // Skips one short that this class does not store, keeping the later fields
                   // aligned.
                   dis.readShort();
              this.speedMod = dis.readShort();
          this.defMod = dis.readShort();
               this.magMod = dis.readShort();
            this.resMod = dis.readShort();
          this.luckMod = dis.readShort();
         this.agiMod = dis.readShort();
              this.mpMod = dis.readShort();
             this.requiredLevel = dis.readShort();
           this.atkMod = dis.readShort();
            this.vitMod = dis.readShort();
           this.price = dis.readShort();
        this.isPassive = dis.readBoolean();
                        // Skips one byte after isPassive for the same reason.
                        dis.readByte();
         int effectCount;
        // Each count of zero or less leaves its arrays null, so callers must test for null rather
        // than for length 0.
        if ((effectCount = dis.readByte()) > 0) {
            this.effectIds = new int[effectCount];
              for (int i = 0; i < effectCount; ++i)
                this.effectIds[i] = dis.readInt();
           }

      int linkCount;
         // Link and follow entries are parallel id and chance arrays of equal length.
         if ((linkCount = dis.readByte()) > 0) {
           this.linkIds = new int[linkCount];
          this.linkChances = new byte[linkCount];
              for (int i = 0; i < linkCount; ++i) {
              this.linkIds[i] = dis.readInt();
            this.linkChances[i] = dis.readByte();
         }
       }

    int followCount;
       if ((followCount = dis.readByte()) > 0) {
          this.followIds = new int[followCount];
        this.followChances = new byte[followCount];
             for (int i = 0; i < followCount; ++i) {
                this.followIds[i] = dis.readInt();
             this.followChances[i] = dis.readByte();
        }
      }
        // text is read only when this flag is set; otherwise it stays null.
        this.hasText = dis.readBoolean();
       if (this.hasText) {
            this.text = dis.readUTF();
       }
    }

    /**
     * In this form the numeric fields stay zero and the arrays stay null.
     */
    public Equipment(String name, String description) {
          this.name = name;
        this.description = description;
   }
}
