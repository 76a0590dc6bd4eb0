/*
 * Holds game state: static settings shared by every instance, the hero's position and look, a
 * 98-entry flag table, eight int slots, and one byte array per listed map id. The constructor
 * allocates each per-map array (one byte for most maps, more for a few) and fills selfSwitchMapIds
 * with the same 117 ids in field declaration order. Callers can walk that list and pass each id to
 * getSelfSwitches to reach the matching array. createEffect is separate: a static factory that
 * builds one of two EffectAnimation setups by number.
 */
package unnamed;

public final class GameData {
    /**
     * Static, so one value is shared by all GameData instances. It and the other statics below get
     * their starting values in the static initializer, not in the constructor.
     */
    static boolean battlesEnabled;
    /**
     * Public and static, so any code in the program can change it; the static initializer only
     * gives it its starting value of false.
     */
    public static boolean clockStarted;
    static boolean flagC;
    public static boolean debugMode;
    public static boolean pausedFlag;
    public static int maxGold;
    /**
     * Starts at 1 in the static initializer.
     */
    public static int menuStyle;
    public static int gameRecordCount;
    /**
     * Starts at 3 in the constructor, which is one of the ids getSelfSwitches recognises.
     */
    public int mapId;
    /**
     * Allocated with eight entries, all zero at start.
     */
    public int[] slots;
    /**
     * For the list the constructor builds, ids are in field declaration order rather than
     * ascending order, and each has a matching case in getSelfSwitches. Iterating it and passing
     * each entry to getSelfSwitches therefore never yields null.
     */
    public short[] selfSwitchMapIds;
    /**
     * One array per map id; the number in the field name is the id that getSelfSwitches maps to
     * it. The constructor sets the length: one byte for most maps, more for ids 18, 39, 57, 92,
     * 100, 103, 104 and 153.
     */
    private byte[] selfSwitches0;
    private byte[] selfSwitches3;
    private byte[] selfSwitches5;
    private byte[] selfSwitches7;
    private byte[] selfSwitches9;
    private byte[] selfSwitches10;
    private byte[] selfSwitches11;
    private byte[] selfSwitches12;
    private byte[] selfSwitches13;
    private byte[] selfSwitches17;
    private byte[] selfSwitches18;
    private byte[] selfSwitches22;
    private byte[] selfSwitches23;
    private byte[] selfSwitches24;
    private byte[] selfSwitches26;
    /**
     * Declared out of numeric order (25 after 26, then 21). The declarations, the constructor's
     * allocations and selfSwitchMapIds all follow this same sequence, which makes it easy to check
     * that each field has its entry.
     */
    private byte[] selfSwitches25;
    private byte[] selfSwitches21;
    private byte[] selfSwitches28;
    private byte[] selfSwitches34;
    private byte[] selfSwitches36;
    private byte[] selfSwitches37;
    private byte[] selfSwitches38;
    private byte[] selfSwitches39;
    private byte[] selfSwitches57;
    /**
     * Id 153 sits between 57 and 55 here and in selfSwitchMapIds. Its array is 16 bytes, like
     * those of ids 39 and 57.
     */
    private byte[] selfSwitches153;
    private byte[] selfSwitches55;
    private byte[] selfSwitches59;
    private byte[] selfSwitches35;
    private byte[] selfSwitches40;
    private byte[] selfSwitches41;
    private byte[] selfSwitches42;
    private byte[] selfSwitches43;
    private byte[] selfSwitches44;
    private byte[] selfSwitches46;
    private byte[] selfSwitches47;
    private byte[] selfSwitches48;
    private byte[] selfSwitches49;
    private byte[] selfSwitches50;
    private byte[] selfSwitches51;
    private byte[] selfSwitches52;
    private byte[] selfSwitches53;
    private byte[] selfSwitches61;
    private byte[] selfSwitches62;
    private byte[] selfSwitches63;
    private byte[] selfSwitches64;
    private byte[] selfSwitches65;
    private byte[] selfSwitches66;
    private byte[] selfSwitches85;
    private byte[] selfSwitches86;
    private byte[] selfSwitches67;
    private byte[] selfSwitches68;
    private byte[] selfSwitches70;
    private byte[] selfSwitches71;
    private byte[] selfSwitches72;
    private byte[] selfSwitches73;
    private byte[] selfSwitches74;
    private byte[] selfSwitches75;
    private byte[] selfSwitches77;
    private byte[] selfSwitches90;
    private byte[] selfSwitches78;
    private byte[] selfSwitches79;
    private byte[] selfSwitches80;
    private byte[] selfSwitches81;
    private byte[] selfSwitches82;
    private byte[] selfSwitches83;
    private byte[] selfSwitches87;
    private byte[] selfSwitches88;
    private byte[] selfSwitches92;
    private byte[] selfSwitches97;
    private byte[] selfSwitches89;
    private byte[] selfSwitches99;
    private byte[] selfSwitches100;
    private byte[] selfSwitches102;
    private byte[] selfSwitches103;
    private byte[] selfSwitches104;
    private byte[] selfSwitches106;
    private byte[] selfSwitches108;
    private byte[] selfSwitches109;
    private byte[] selfSwitches110;
    private byte[] selfSwitches111;
    private byte[] selfSwitches112;
    private byte[] selfSwitches113;
    private byte[] selfSwitches114;
    private byte[] selfSwitches115;
    private byte[] selfSwitches116;
    private byte[] selfSwitches117;
    private byte[] selfSwitches118;
    private byte[] selfSwitches119;
    private byte[] selfSwitches121;
    private byte[] selfSwitches122;
    private byte[] selfSwitches125;
    private byte[] selfSwitches126;
    private byte[] selfSwitches127;
    private byte[] selfSwitches128;
    private byte[] selfSwitches129;
    private byte[] selfSwitches130;
    private byte[] selfSwitches131;
    private byte[] selfSwitches132;
    private byte[] selfSwitches133;
    private byte[] selfSwitches134;
    private byte[] selfSwitches135;
    private byte[] selfSwitches151;
    private byte[] selfSwitches136;
    private byte[] selfSwitches137;
    private byte[] selfSwitches138;
    private byte[] selfSwitches139;
    private byte[] selfSwitches140;
    private byte[] selfSwitches141;
    private byte[] selfSwitches142;
    private byte[] selfSwitches143;
    private byte[] selfSwitches144;
    private byte[] selfSwitches145;
    private byte[] selfSwitches146;
    private byte[] selfSwitches147;
    private byte[] selfSwitches149;
    private byte[] selfSwitches150;
    /**
     * Last per-map array. A new map needs four things: a field, an allocation in the constructor,
     * an entry in selfSwitchMapIds and a case in getSelfSwitches. Without the case,
     * getSelfSwitches returns null for that id.
     */
    private byte[] selfSwitches152;

    public String heroImage;
    public byte heroFrame;
    /**
     * Tile coordinates held as bytes, so they range from -128 to 127; the constructor starts the
     * hero at x 4, y 5.
     */
    public byte heroTileX;
    public byte heroTileY;
    /**
     * Starts at 4, as heroWaitCounter does.
     */
    public byte heroSpeed;
    public byte heroWaitCounter;
    /**
     * Has 98 entries, so indexes 0 to 97 are valid; all are false at construction.
     */
    public boolean[] flags;
    static String currentName;
    static String currentTitle;

    /**
     * Allocates each per-map array at its fixed length with every byte zero, then sets the hero
     * defaults and the flag and slot tables. Apart from those defaults, a new instance is all-zero
     * state.
     */
    public GameData() {
        this.selfSwitches0 = new byte[1];
        this.selfSwitches3 = new byte[1];
        this.selfSwitches5 = new byte[1];
        this.selfSwitches7 = new byte[1];
        this.selfSwitches9 = new byte[1];
        this.selfSwitches10 = new byte[1];
        this.selfSwitches11 = new byte[1];
        this.selfSwitches12 = new byte[1];
        this.selfSwitches13 = new byte[1];
        this.selfSwitches17 = new byte[1];
        // Map 18 gets 13 bytes, one of the few maps with more than a single entry.
        this.selfSwitches18 = new byte[13];
        this.selfSwitches22 = new byte[1];
        this.selfSwitches23 = new byte[1];
        this.selfSwitches24 = new byte[1];
        this.selfSwitches26 = new byte[1];
        this.selfSwitches25 = new byte[1];
        this.selfSwitches21 = new byte[1];
        this.selfSwitches28 = new byte[1];
        this.selfSwitches34 = new byte[1];
        this.selfSwitches36 = new byte[1];
        this.selfSwitches37 = new byte[1];
        this.selfSwitches38 = new byte[1];
        // Maps 39, 57 and 153 each get 16 bytes.
        this.selfSwitches39 = new byte[16];
        this.selfSwitches57 = new byte[16];
        this.selfSwitches153 = new byte[16];
        this.selfSwitches55 = new byte[1];
        this.selfSwitches59 = new byte[1];
        this.selfSwitches35 = new byte[1];
        this.selfSwitches40 = new byte[1];
        this.selfSwitches41 = new byte[1];
        this.selfSwitches42 = new byte[1];
        this.selfSwitches43 = new byte[1];
        this.selfSwitches44 = new byte[1];
        this.selfSwitches46 = new byte[1];
        this.selfSwitches47 = new byte[1];
        this.selfSwitches48 = new byte[1];
        this.selfSwitches49 = new byte[1];
        this.selfSwitches50 = new byte[1];
        this.selfSwitches51 = new byte[1];
        this.selfSwitches52 = new byte[1];
        this.selfSwitches53 = new byte[1];
        this.selfSwitches61 = new byte[1];
        this.selfSwitches62 = new byte[1];
        this.selfSwitches63 = new byte[1];
        this.selfSwitches64 = new byte[1];
        this.selfSwitches65 = new byte[1];
        this.selfSwitches66 = new byte[1];
        this.selfSwitches85 = new byte[1];
        this.selfSwitches86 = new byte[1];
        this.selfSwitches67 = new byte[1];
        this.selfSwitches68 = new byte[1];
        this.selfSwitches70 = new byte[1];
        this.selfSwitches71 = new byte[1];
        this.selfSwitches72 = new byte[1];
        this.selfSwitches73 = new byte[1];
        this.selfSwitches74 = new byte[1];
        this.selfSwitches75 = new byte[1];
        this.selfSwitches77 = new byte[1];
        this.selfSwitches90 = new byte[1];
        this.selfSwitches78 = new byte[1];
        this.selfSwitches79 = new byte[1];
        this.selfSwitches80 = new byte[1];
        this.selfSwitches81 = new byte[1];
        this.selfSwitches82 = new byte[1];
        this.selfSwitches83 = new byte[1];
        this.selfSwitches87 = new byte[1];
        this.selfSwitches88 = new byte[1];
        // Map 92 gets 33 bytes.
        this.selfSwitches92 = new byte[33];
        this.selfSwitches97 = new byte[1];
        this.selfSwitches89 = new byte[1];
        this.selfSwitches99 = new byte[1];
        // Maps 100, 103 and 104 each get 37 bytes; every map not named in these length notes gets
        // one byte.
        this.selfSwitches100 = new byte[37];
        this.selfSwitches102 = new byte[1];
        this.selfSwitches103 = new byte[37];
        this.selfSwitches104 = new byte[37];
        this.selfSwitches106 = new byte[1];
        this.selfSwitches108 = new byte[1];
        this.selfSwitches109 = new byte[1];
        this.selfSwitches110 = new byte[1];
        this.selfSwitches111 = new byte[1];
        this.selfSwitches112 = new byte[1];
        this.selfSwitches113 = new byte[1];
        this.selfSwitches114 = new byte[1];
        this.selfSwitches115 = new byte[1];
        this.selfSwitches116 = new byte[1];
        this.selfSwitches117 = new byte[1];
        this.selfSwitches118 = new byte[1];
        this.selfSwitches119 = new byte[1];
        this.selfSwitches121 = new byte[1];
        this.selfSwitches122 = new byte[1];
        this.selfSwitches125 = new byte[1];
        this.selfSwitches126 = new byte[1];
        this.selfSwitches127 = new byte[1];
        this.selfSwitches128 = new byte[1];
        this.selfSwitches129 = new byte[1];
        this.selfSwitches130 = new byte[1];
        this.selfSwitches131 = new byte[1];
        this.selfSwitches132 = new byte[1];
        this.selfSwitches133 = new byte[1];
        this.selfSwitches134 = new byte[1];
        this.selfSwitches135 = new byte[1];
        this.selfSwitches151 = new byte[1];
        this.selfSwitches136 = new byte[1];
        this.selfSwitches137 = new byte[1];
        this.selfSwitches138 = new byte[1];
        this.selfSwitches139 = new byte[1];
        this.selfSwitches140 = new byte[1];
        this.selfSwitches141 = new byte[1];
        this.selfSwitches142 = new byte[1];
        this.selfSwitches143 = new byte[1];
        this.selfSwitches144 = new byte[1];
        this.selfSwitches145 = new byte[1];
        this.selfSwitches146 = new byte[1];
        this.selfSwitches147 = new byte[1];
        this.selfSwitches149 = new byte[1];
        this.selfSwitches150 = new byte[1];
        this.selfSwitches152 = new byte[1];
        this.heroImage = "";
        this.heroFrame = 0;
        // Starting map id 3 and tile (4, 5) together give the hero's start position for a newly
        // constructed GameData.
        this.mapId = 3;
        this.heroTileX = 4;
        this.heroTileY = 5;
        this.heroSpeed = 4;
        this.heroWaitCounter = 4;
        // Java boolean arrays start all false, so every flag begins cleared.
        this.flags = new boolean[98];
        this.slots = new int[8];
        // Same 117 ids as the fields above, in the same order. An id added here without a field
        // and a case in getSelfSwitches would make getSelfSwitches return null for it.
        this.selfSwitchMapIds = new short[] { 0, 3, 5, 7, 9, 10, 11, 12, 13, 17, 18, 22, 23, 24, 26, 25, 21, 28, 34, 36, 37, 38, 39, 57, 153, 55, 59, 35, 40, 41, 42, 43, 44, 46, 47, 48, 49, 50, 51, 52, 53, 61, 62, 63, 64, 65, 66, 85, 86, 67, 68, 70, 71, 72, 73, 74, 75, 77, 90, 78, 79, 80, 81, 82, 83, 87, 88, 92, 97, 89, 99, 100, 102, 103, 104, 106, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 121, 122, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 151, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 149, 150, 152 };
    }

    static {
        // Runs once when the class is initialised, before any instance exists, so constructing a
        // new GameData does not reset these values.
        GameData.battlesEnabled = true;
        GameData.clockStarted = false;
        GameData.flagC = false;
        GameData.debugMode = false;
        GameData.pausedFlag = false;
        // Set to 100000 here; being static, the value is shared by all instances.
        GameData.maxGold = 100000;
        GameData.menuStyle = 1;
        // Starts at 120 and, like the other statics, is not touched by the constructor.
        GameData.gameRecordCount = 120;
    }

    /**
     * Returns the array held in the field for the given map id, not a copy, so writes to it change
     * this GameData's state directly. Ids with no case, such as 1, 2, 4 or any negative number,
     * fall through the switch and return null. Callers must therefore check for null or take ids
     * from selfSwitchMapIds. Example: getSelfSwitches(18) returns the 13-byte array, while
     * getSelfSwitches(19) returns null.
     */
    public final byte[] getSelfSwitches(final int mapId) {
        // Stays null unless one of the cases below matches.
        byte[] array = null;
        // Cases are in ascending id order, unlike the field declarations, so a new id belongs at
        // its numeric place here. Case order does not change the result.
        switch (mapId) {
            // Id 0 yields a one-byte array, as most ids in this switch do.
            case 0: {
                array = this.selfSwitches0;
                break;
            }
            case 3: {
                array = this.selfSwitches3;
                break;
            }
            case 5: {
                array = this.selfSwitches5;
                break;
            }
            case 7: {
                array = this.selfSwitches7;
                break;
            }
            case 9: {
                array = this.selfSwitches9;
                break;
            }
            case 10: {
                array = this.selfSwitches10;
                break;
            }
            case 11: {
                array = this.selfSwitches11;
                break;
            }
            case 12: {
                array = this.selfSwitches12;
                break;
            }
            case 13: {
                array = this.selfSwitches13;
                break;
            }
            case 17: {
                array = this.selfSwitches17;
                break;
            }
            // Id 18 yields the 13-byte array.
            case 18: {
                array = this.selfSwitches18;
                break;
            }
            // Id 21 is declared after 26 among the fields but is checked here in numeric order.
            case 21: {
                array = this.selfSwitches21;
                break;
            }
            case 22: {
                array = this.selfSwitches22;
                break;
            }
            case 23: {
                array = this.selfSwitches23;
                break;
            }
            case 24: {
                array = this.selfSwitches24;
                break;
            }
            case 25: {
                array = this.selfSwitches25;
                break;
            }
            case 26: {
                array = this.selfSwitches26;
                break;
            }
            case 28: {
                array = this.selfSwitches28;
                break;
            }
            case 34: {
                array = this.selfSwitches34;
                break;
            }
            case 35: {
                array = this.selfSwitches35;
                break;
            }
            case 36: {
                array = this.selfSwitches36;
                break;
            }
            case 37: {
                array = this.selfSwitches37;
                break;
            }
            case 38: {
                array = this.selfSwitches38;
                break;
            }
            // Ids 39, 57 and 153 yield 16-byte arrays.
            case 39: {
                array = this.selfSwitches39;
                break;
            }
            case 40: {
                array = this.selfSwitches40;
                break;
            }
            case 41: {
                array = this.selfSwitches41;
                break;
            }
            case 42: {
                array = this.selfSwitches42;
                break;
            }
            case 43: {
                array = this.selfSwitches43;
                break;
            }
            case 44: {
                array = this.selfSwitches44;
                break;
            }
            case 46: {
                array = this.selfSwitches46;
                break;
            }
            case 47: {
                array = this.selfSwitches47;
                break;
            }
            case 48: {
                array = this.selfSwitches48;
                break;
            }
            case 49: {
                array = this.selfSwitches49;
                break;
            }
            case 50: {
                array = this.selfSwitches50;
                break;
            }
            case 51: {
                array = this.selfSwitches51;
                break;
            }
            case 52: {
                array = this.selfSwitches52;
                break;
            }
            case 53: {
                array = this.selfSwitches53;
                break;
            }
            // Id 55 is declared after 153, and 59 after 55; here both sit in numeric order.
            case 55: {
                array = this.selfSwitches55;
                break;
            }
            case 57: {
                array = this.selfSwitches57;
                break;
            }
            case 59: {
                array = this.selfSwitches59;
                break;
            }
            case 61: {
                array = this.selfSwitches61;
                break;
            }
            case 62: {
                array = this.selfSwitches62;
                break;
            }
            case 63: {
                array = this.selfSwitches63;
                break;
            }
            case 64: {
                array = this.selfSwitches64;
                break;
            }
            case 65: {
                array = this.selfSwitches65;
                break;
            }
            case 66: {
                array = this.selfSwitches66;
                break;
            }
            case 67: {
                array = this.selfSwitches67;
                break;
            }
            case 68: {
                array = this.selfSwitches68;
                break;
            }
            case 70: {
                array = this.selfSwitches70;
                break;
            }
            case 71: {
                array = this.selfSwitches71;
                break;
            }
            case 72: {
                array = this.selfSwitches72;
                break;
            }
            case 73: {
                array = this.selfSwitches73;
                break;
            }
            case 74: {
                array = this.selfSwitches74;
                break;
            }
            case 75: {
                array = this.selfSwitches75;
                break;
            }
            case 77: {
                array = this.selfSwitches77;
                break;
            }
            case 78: {
                array = this.selfSwitches78;
                break;
            }
            case 79: {
                array = this.selfSwitches79;
                break;
            }
            case 80: {
                array = this.selfSwitches80;
                break;
            }
            case 81: {
                array = this.selfSwitches81;
                break;
            }
            case 82: {
                array = this.selfSwitches82;
                break;
            }
            case 83: {
                array = this.selfSwitches83;
                break;
            }
            case 85: {
                array = this.selfSwitches85;
                break;
            }
            case 86: {
                array = this.selfSwitches86;
                break;
            }
            case 87: {
                array = this.selfSwitches87;
                break;
            }
            case 88: {
                array = this.selfSwitches88;
                break;
            }
            case 89: {
                array = this.selfSwitches89;
                break;
            }
            case 90: {
                array = this.selfSwitches90;
                break;
            }
            // Id 92 yields the 33-byte array.
            case 92: {
                array = this.selfSwitches92;
                break;
            }
            case 97: {
                array = this.selfSwitches97;
                break;
            }
            case 99: {
                array = this.selfSwitches99;
                break;
            }
            // Ids 100, 103 and 104 yield 37-byte arrays.
            case 100: {
                array = this.selfSwitches100;
                break;
            }
            case 102: {
                array = this.selfSwitches102;
                break;
            }
            case 103: {
                array = this.selfSwitches103;
                break;
            }
            case 104: {
                array = this.selfSwitches104;
                break;
            }
            case 106: {
                array = this.selfSwitches106;
                break;
            }
            case 108: {
                array = this.selfSwitches108;
                break;
            }
            case 109: {
                array = this.selfSwitches109;
                break;
            }
            case 110: {
                array = this.selfSwitches110;
                break;
            }
            case 111: {
                array = this.selfSwitches111;
                break;
            }
            case 112: {
                array = this.selfSwitches112;
                break;
            }
            case 113: {
                array = this.selfSwitches113;
                break;
            }
            case 114: {
                array = this.selfSwitches114;
                break;
            }
            case 115: {
                array = this.selfSwitches115;
                break;
            }
            case 116: {
                array = this.selfSwitches116;
                break;
            }
            case 117: {
                array = this.selfSwitches117;
                break;
            }
            case 118: {
                array = this.selfSwitches118;
                break;
            }
            case 119: {
                array = this.selfSwitches119;
                break;
            }
            case 121: {
                array = this.selfSwitches121;
                break;
            }
            case 122: {
                array = this.selfSwitches122;
                break;
            }
            case 125: {
                array = this.selfSwitches125;
                break;
            }
            case 126: {
                array = this.selfSwitches126;
                break;
            }
            case 127: {
                array = this.selfSwitches127;
                break;
            }
            case 128: {
                array = this.selfSwitches128;
                break;
            }
            case 129: {
                array = this.selfSwitches129;
                break;
            }
            case 130: {
                array = this.selfSwitches130;
                break;
            }
            case 131: {
                array = this.selfSwitches131;
                break;
            }
            case 132: {
                array = this.selfSwitches132;
                break;
            }
            case 133: {
                array = this.selfSwitches133;
                break;
            }
            case 134: {
                array = this.selfSwitches134;
                break;
            }
            case 135: {
                array = this.selfSwitches135;
                break;
            }
            case 136: {
                array = this.selfSwitches136;
                break;
            }
            case 137: {
                array = this.selfSwitches137;
                break;
            }
            case 138: {
                array = this.selfSwitches138;
                break;
            }
            case 139: {
                array = this.selfSwitches139;
                break;
            }
            case 140: {
                array = this.selfSwitches140;
                break;
            }
            case 141: {
                array = this.selfSwitches141;
                break;
            }
            case 142: {
                array = this.selfSwitches142;
                break;
            }
            case 143: {
                array = this.selfSwitches143;
                break;
            }
            case 144: {
                array = this.selfSwitches144;
                break;
            }
            case 145: {
                array = this.selfSwitches145;
                break;
            }
            case 146: {
                array = this.selfSwitches146;
                break;
            }
            case 147: {
                array = this.selfSwitches147;
                break;
            }
            case 149: {
                array = this.selfSwitches149;
                break;
            }
            case 150: {
                array = this.selfSwitches150;
                break;
            }
            // Id 151 is declared between 135 and 136 but is checked here after 150.
            case 151: {
                array = this.selfSwitches151;
                break;
            }
            case 152: {
                array = this.selfSwitches152;
                break;
            }
            // Highest id handled; any larger id falls through and returns null.
            case 153: {
                array = this.selfSwitches153;
                break;
            }
        }
        // Null here means the id has no array.
        return array;
    }

    /**
     * Builds a new EffectAnimation on each call for effect 1 or 2 and returns null for any other
     * id, so callers must check the result. In both cases the fourth argument equals the length of
     * the int array after it (8 and 6), so changing one needs the other changed to match.
     */
    public static EffectAnimation createEffect(final int effectId) {
        EffectAnimation effect = null;
        switch (effectId) {
            // Effect 1 uses effect02.png with eight equal values of 50.
            case 1: {
                effect = new EffectAnimation("effect02.png", 0, 2, 8, new int[] { 50, 50, 50, 50, 50, 50, 50, 50 });
                break;
            }
            // Effect 2 uses effect01.png with six values; the middle two are 150 and the rest 50.
            case 2: {
                effect = new EffectAnimation("effect01.png", 0, 2, 6, new int[] { 50, 50, 150, 150, 50, 50 });
                break;
            }
        }
        // Null when effectId matched neither case.
        return effect;
    }
}
