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
public short maxHpMod;
public short maxMpMod;
public short strengthMod;
public short constitutionMod;
public short agilityMod;
public short attackMod;
public short defMod;
public short accuracyMod;
public short evasionMod;
public short critMod;
public short magicAttackMod;
public short magicDefenseMod;
public short requiredLevel;
public short maxStack;
public short minStack;
public short price;
public boolean sellable;
public int[] heroIds;
public int[] removeStateIds;
public byte[] removeStateChances;
public int[] addStateIds;
public byte[] addStateChances;
public boolean hasDetailImage;
public String detailImage;

/**
 * The read order must match the data layout exactly; a truncated stream throws IOException to the
 * caller, so no partial object is produced.
 */
public Equipment(DataInputStream dis) throws IOException {
    this.id = dis.readInt();
    this.kind = dis.readByte();
    this.name = dis.readUTF();
    this.description = dis.readUTF();
    this.maxHpMod = dis.readShort();
    this.maxMpMod = dis.readShort();
    this.strengthMod = dis.readShort();
    this.constitutionMod = dis.readShort();
    this.agilityMod = dis.readShort();
                   // Skips one short that this class does not store, keeping the later fields
                   // aligned.
                   dis.readShort();
              this.attackMod = dis.readShort();
          this.defMod = dis.readShort();
               this.accuracyMod = dis.readShort();
            this.evasionMod = dis.readShort();
          this.critMod = dis.readShort();
         this.magicAttackMod = dis.readShort();
              this.magicDefenseMod = dis.readShort();
             this.requiredLevel = dis.readShort();
           this.maxStack = dis.readShort();
            this.minStack = dis.readShort();
           this.price = dis.readShort();
        this.sellable = dis.readBoolean();
                        // Skips one byte after sellable for the same reason.
                        dis.readByte();
         int heroCount;
        // Each count of zero or less leaves its arrays null, so callers must test for null rather
        // than for length 0.
        if ((heroCount = dis.readByte()) > 0) {
            this.heroIds = new int[heroCount];
              for (int i = 0; i < heroCount; ++i)
                this.heroIds[i] = dis.readInt();
           }

      int removeCount;
         // Remove and add entries are parallel state id and chance arrays of equal length.
         if ((removeCount = dis.readByte()) > 0) {
           this.removeStateIds = new int[removeCount];
          this.removeStateChances = new byte[removeCount];
              for (int i = 0; i < removeCount; ++i) {
              this.removeStateIds[i] = dis.readInt();
            this.removeStateChances[i] = dis.readByte();
         }
       }

    int addCount;
       if ((addCount = dis.readByte()) > 0) {
          this.addStateIds = new int[addCount];
        this.addStateChances = new byte[addCount];
             for (int i = 0; i < addCount; ++i) {
                this.addStateIds[i] = dis.readInt();
             this.addStateChances[i] = dis.readByte();
        }
      }
        // detailImage is read only when this flag is set; otherwise it stays null.
        this.hasDetailImage = dis.readBoolean();
       if (this.hasDetailImage) {
            this.detailImage = dis.readUTF();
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
