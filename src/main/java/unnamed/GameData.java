package unnamed;

public final class GameData {
    static boolean soundEnabled;
    public static boolean clockStarted;
    static boolean flagC;
    public static boolean debugMode;
    public static boolean pausedFlag;
    public static int maxScore;
    public static int speedLevel;
    public static int defaultHp;
    public int playerCount;
    public int[] slots;
    public short[] itemIds;
    private byte[] frames0;
    private byte[] frames3;
    private byte[] frames5;
    private byte[] frames7;
    private byte[] frames9;
    private byte[] frames10;
    private byte[] frames11;
    private byte[] frames12;
    private byte[] frames13;
    private byte[] frames17;
    private byte[] frames18;
    private byte[] frames22;
    private byte[] frames23;
    private byte[] frames24;
    private byte[] frames26;
    private byte[] frames25;
    private byte[] frames21;
    private byte[] frames28;
    private byte[] frames34;
    private byte[] frames36;
    private byte[] frames37;
    private byte[] frames38;
    private byte[] frames39;
    private byte[] frames57;
    private byte[] frames153;
    private byte[] frames55;
    private byte[] frames59;
    private byte[] frames35;
    private byte[] frames40;
    private byte[] frames41;
    private byte[] frames42;
    private byte[] frames43;
    private byte[] frames44;
    private byte[] frames46;
    private byte[] frames47;
    private byte[] frames48;
    private byte[] frames49;
    private byte[] frames50;
    private byte[] frames51;
    private byte[] frames52;
    private byte[] frames53;
    private byte[] frames61;
    private byte[] frames62;
    private byte[] frames63;
    private byte[] frames64;
    private byte[] frames65;
    private byte[] frames66;
    private byte[] frames85;
    private byte[] frames86;
    private byte[] frames67;
    private byte[] frames68;
    private byte[] frames70;
    private byte[] frames71;
    private byte[] frames72;
    private byte[] frames73;
    private byte[] frames74;
    private byte[] frames75;
    private byte[] frames77;
    private byte[] frames90;
    private byte[] frames78;
    private byte[] frames79;
    private byte[] frames80;
    private byte[] frames81;
    private byte[] frames82;
    private byte[] frames83;
    private byte[] frames87;
    private byte[] frames88;
    private byte[] frames92;
    private byte[] frames97;
    private byte[] frames89;
    private byte[] frames99;
    private byte[] frames100;
    private byte[] frames102;
    private byte[] frames103;
    private byte[] frames104;
    private byte[] frames106;
    private byte[] frames108;
    private byte[] frames109;
    private byte[] frames110;
    private byte[] frames111;
    private byte[] frames112;
    private byte[] frames113;
    private byte[] frames114;
    private byte[] frames115;
    private byte[] frames116;
    private byte[] frames117;
    private byte[] frames118;
    private byte[] frames119;
    private byte[] frames121;
    private byte[] frames122;
    private byte[] frames125;
    private byte[] frames126;
    private byte[] frames127;
    private byte[] frames128;
    private byte[] frames129;
    private byte[] frames130;
    private byte[] frames131;
    private byte[] frames132;
    private byte[] frames133;
    private byte[] frames134;
    private byte[] frames135;
    private byte[] frames151;
    private byte[] frames136;
    private byte[] frames137;
    private byte[] frames138;
    private byte[] frames139;
    private byte[] frames140;
    private byte[] frames141;
    private byte[] frames142;
    private byte[] frames143;
    private byte[] frames144;
    private byte[] frames145;
    private byte[] frames146;
    private byte[] frames147;
    private byte[] frames149;
    private byte[] frames150;
    private byte[] frames152;

    public String nameText;
    public byte typeCode;
    public byte kind;
    public byte rate;
    public byte priority;
    public byte tier;
    public boolean[] flags;
    static String currentName;
    static String currentTitle;

    public GameData() {
        this.frames0 = new byte[1];
        this.frames3 = new byte[1];
        this.frames5 = new byte[1];
        this.frames7 = new byte[1];
        this.frames9 = new byte[1];
        this.frames10 = new byte[1];
        this.frames11 = new byte[1];
        this.frames12 = new byte[1];
        this.frames13 = new byte[1];
        this.frames17 = new byte[1];
        this.frames18 = new byte[13];
        this.frames22 = new byte[1];
        this.frames23 = new byte[1];
        this.frames24 = new byte[1];
        this.frames26 = new byte[1];
        this.frames25 = new byte[1];
        this.frames21 = new byte[1];
        this.frames28 = new byte[1];
        this.frames34 = new byte[1];
        this.frames36 = new byte[1];
        this.frames37 = new byte[1];
        this.frames38 = new byte[1];
        this.frames39 = new byte[16];
        this.frames57 = new byte[16];
        this.frames153 = new byte[16];
        this.frames55 = new byte[1];
        this.frames59 = new byte[1];
        this.frames35 = new byte[1];
        this.frames40 = new byte[1];
        this.frames41 = new byte[1];
        this.frames42 = new byte[1];
        this.frames43 = new byte[1];
        this.frames44 = new byte[1];
        this.frames46 = new byte[1];
        this.frames47 = new byte[1];
        this.frames48 = new byte[1];
        this.frames49 = new byte[1];
        this.frames50 = new byte[1];
        this.frames51 = new byte[1];
        this.frames52 = new byte[1];
        this.frames53 = new byte[1];
        this.frames61 = new byte[1];
        this.frames62 = new byte[1];
        this.frames63 = new byte[1];
        this.frames64 = new byte[1];
        this.frames65 = new byte[1];
        this.frames66 = new byte[1];
        this.frames85 = new byte[1];
        this.frames86 = new byte[1];
        this.frames67 = new byte[1];
        this.frames68 = new byte[1];
        this.frames70 = new byte[1];
        this.frames71 = new byte[1];
        this.frames72 = new byte[1];
        this.frames73 = new byte[1];
        this.frames74 = new byte[1];
        this.frames75 = new byte[1];
        this.frames77 = new byte[1];
        this.frames90 = new byte[1];
        this.frames78 = new byte[1];
        this.frames79 = new byte[1];
        this.frames80 = new byte[1];
        this.frames81 = new byte[1];
        this.frames82 = new byte[1];
        this.frames83 = new byte[1];
        this.frames87 = new byte[1];
        this.frames88 = new byte[1];
        this.frames92 = new byte[33];
        this.frames97 = new byte[1];
        this.frames89 = new byte[1];
        this.frames99 = new byte[1];
        this.frames100 = new byte[37];
        this.frames102 = new byte[1];
        this.frames103 = new byte[37];
        this.frames104 = new byte[37];
        this.frames106 = new byte[1];
        this.frames108 = new byte[1];
        this.frames109 = new byte[1];
        this.frames110 = new byte[1];
        this.frames111 = new byte[1];
        this.frames112 = new byte[1];
        this.frames113 = new byte[1];
        this.frames114 = new byte[1];
        this.frames115 = new byte[1];
        this.frames116 = new byte[1];
        this.frames117 = new byte[1];
        this.frames118 = new byte[1];
        this.frames119 = new byte[1];
        this.frames121 = new byte[1];
        this.frames122 = new byte[1];
        this.frames125 = new byte[1];
        this.frames126 = new byte[1];
        this.frames127 = new byte[1];
        this.frames128 = new byte[1];
        this.frames129 = new byte[1];
        this.frames130 = new byte[1];
        this.frames131 = new byte[1];
        this.frames132 = new byte[1];
        this.frames133 = new byte[1];
        this.frames134 = new byte[1];
        this.frames135 = new byte[1];
        this.frames151 = new byte[1];
        this.frames136 = new byte[1];
        this.frames137 = new byte[1];
        this.frames138 = new byte[1];
        this.frames139 = new byte[1];
        this.frames140 = new byte[1];
        this.frames141 = new byte[1];
        this.frames142 = new byte[1];
        this.frames143 = new byte[1];
        this.frames144 = new byte[1];
        this.frames145 = new byte[1];
        this.frames146 = new byte[1];
        this.frames147 = new byte[1];
        this.frames149 = new byte[1];
        this.frames150 = new byte[1];
        this.frames152 = new byte[1];
        this.nameText = "";
        this.typeCode = 0;
        this.playerCount = 3;
        this.kind = 4;
        this.rate = 5;
        this.priority = 4;
        this.tier = 4;
        this.flags = new boolean[98];
        this.slots = new int[8];
        this.itemIds = new short[] { 0, 3, 5, 7, 9, 10, 11, 12, 13, 17, 18, 22, 23, 24, 26, 25, 21, 28, 34, 36, 37, 38, 39, 57, 153, 55, 59, 35, 40, 41, 42, 43, 44, 46, 47, 48, 49, 50, 51, 52, 53, 61, 62, 63, 64, 65, 66, 85, 86, 67, 68, 70, 71, 72, 73, 74, 75, 77, 90, 78, 79, 80, 81, 82, 83, 87, 88, 92, 97, 89, 99, 100, 102, 103, 104, 106, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 121, 122, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 151, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 149, 150, 152 };
    }

    static {
        GameData.soundEnabled = true;
        GameData.clockStarted = false;
        GameData.flagC = false;
        GameData.debugMode = false;
        GameData.pausedFlag = false;
        GameData.maxScore = 100000;
        GameData.speedLevel = 1;
        GameData.defaultHp = 120;
    }

    public final byte[] getFrameTable(final int n) {
        byte[] array = null;
        switch (n) {
            case 0: {
                array = this.frames0;
                break;
            }
            case 3: {
                array = this.frames3;
                break;
            }
            case 5: {
                array = this.frames5;
                break;
            }
            case 7: {
                array = this.frames7;
                break;
            }
            case 9: {
                array = this.frames9;
                break;
            }
            case 10: {
                array = this.frames10;
                break;
            }
            case 11: {
                array = this.frames11;
                break;
            }
            case 12: {
                array = this.frames12;
                break;
            }
            case 13: {
                array = this.frames13;
                break;
            }
            case 17: {
                array = this.frames17;
                break;
            }
            case 18: {
                array = this.frames18;
                break;
            }
            case 21: {
                array = this.frames21;
                break;
            }
            case 22: {
                array = this.frames22;
                break;
            }
            case 23: {
                array = this.frames23;
                break;
            }
            case 24: {
                array = this.frames24;
                break;
            }
            case 25: {
                array = this.frames25;
                break;
            }
            case 26: {
                array = this.frames26;
                break;
            }
            case 28: {
                array = this.frames28;
                break;
            }
            case 34: {
                array = this.frames34;
                break;
            }
            case 35: {
                array = this.frames35;
                break;
            }
            case 36: {
                array = this.frames36;
                break;
            }
            case 37: {
                array = this.frames37;
                break;
            }
            case 38: {
                array = this.frames38;
                break;
            }
            case 39: {
                array = this.frames39;
                break;
            }
            case 40: {
                array = this.frames40;
                break;
            }
            case 41: {
                array = this.frames41;
                break;
            }
            case 42: {
                array = this.frames42;
                break;
            }
            case 43: {
                array = this.frames43;
                break;
            }
            case 44: {
                array = this.frames44;
                break;
            }
            case 46: {
                array = this.frames46;
                break;
            }
            case 47: {
                array = this.frames47;
                break;
            }
            case 48: {
                array = this.frames48;
                break;
            }
            case 49: {
                array = this.frames49;
                break;
            }
            case 50: {
                array = this.frames50;
                break;
            }
            case 51: {
                array = this.frames51;
                break;
            }
            case 52: {
                array = this.frames52;
                break;
            }
            case 53: {
                array = this.frames53;
                break;
            }
            case 55: {
                array = this.frames55;
                break;
            }
            case 57: {
                array = this.frames57;
                break;
            }
            case 59: {
                array = this.frames59;
                break;
            }
            case 61: {
                array = this.frames61;
                break;
            }
            case 62: {
                array = this.frames62;
                break;
            }
            case 63: {
                array = this.frames63;
                break;
            }
            case 64: {
                array = this.frames64;
                break;
            }
            case 65: {
                array = this.frames65;
                break;
            }
            case 66: {
                array = this.frames66;
                break;
            }
            case 67: {
                array = this.frames67;
                break;
            }
            case 68: {
                array = this.frames68;
                break;
            }
            case 70: {
                array = this.frames70;
                break;
            }
            case 71: {
                array = this.frames71;
                break;
            }
            case 72: {
                array = this.frames72;
                break;
            }
            case 73: {
                array = this.frames73;
                break;
            }
            case 74: {
                array = this.frames74;
                break;
            }
            case 75: {
                array = this.frames75;
                break;
            }
            case 77: {
                array = this.frames77;
                break;
            }
            case 78: {
                array = this.frames78;
                break;
            }
            case 79: {
                array = this.frames79;
                break;
            }
            case 80: {
                array = this.frames80;
                break;
            }
            case 81: {
                array = this.frames81;
                break;
            }
            case 82: {
                array = this.frames82;
                break;
            }
            case 83: {
                array = this.frames83;
                break;
            }
            case 85: {
                array = this.frames85;
                break;
            }
            case 86: {
                array = this.frames86;
                break;
            }
            case 87: {
                array = this.frames87;
                break;
            }
            case 88: {
                array = this.frames88;
                break;
            }
            case 89: {
                array = this.frames89;
                break;
            }
            case 90: {
                array = this.frames90;
                break;
            }
            case 92: {
                array = this.frames92;
                break;
            }
            case 97: {
                array = this.frames97;
                break;
            }
            case 99: {
                array = this.frames99;
                break;
            }
            case 100: {
                array = this.frames100;
                break;
            }
            case 102: {
                array = this.frames102;
                break;
            }
            case 103: {
                array = this.frames103;
                break;
            }
            case 104: {
                array = this.frames104;
                break;
            }
            case 106: {
                array = this.frames106;
                break;
            }
            case 108: {
                array = this.frames108;
                break;
            }
            case 109: {
                array = this.frames109;
                break;
            }
            case 110: {
                array = this.frames110;
                break;
            }
            case 111: {
                array = this.frames111;
                break;
            }
            case 112: {
                array = this.frames112;
                break;
            }
            case 113: {
                array = this.frames113;
                break;
            }
            case 114: {
                array = this.frames114;
                break;
            }
            case 115: {
                array = this.frames115;
                break;
            }
            case 116: {
                array = this.frames116;
                break;
            }
            case 117: {
                array = this.frames117;
                break;
            }
            case 118: {
                array = this.frames118;
                break;
            }
            case 119: {
                array = this.frames119;
                break;
            }
            case 121: {
                array = this.frames121;
                break;
            }
            case 122: {
                array = this.frames122;
                break;
            }
            case 125: {
                array = this.frames125;
                break;
            }
            case 126: {
                array = this.frames126;
                break;
            }
            case 127: {
                array = this.frames127;
                break;
            }
            case 128: {
                array = this.frames128;
                break;
            }
            case 129: {
                array = this.frames129;
                break;
            }
            case 130: {
                array = this.frames130;
                break;
            }
            case 131: {
                array = this.frames131;
                break;
            }
            case 132: {
                array = this.frames132;
                break;
            }
            case 133: {
                array = this.frames133;
                break;
            }
            case 134: {
                array = this.frames134;
                break;
            }
            case 135: {
                array = this.frames135;
                break;
            }
            case 136: {
                array = this.frames136;
                break;
            }
            case 137: {
                array = this.frames137;
                break;
            }
            case 138: {
                array = this.frames138;
                break;
            }
            case 139: {
                array = this.frames139;
                break;
            }
            case 140: {
                array = this.frames140;
                break;
            }
            case 141: {
                array = this.frames141;
                break;
            }
            case 142: {
                array = this.frames142;
                break;
            }
            case 143: {
                array = this.frames143;
                break;
            }
            case 144: {
                array = this.frames144;
                break;
            }
            case 145: {
                array = this.frames145;
                break;
            }
            case 146: {
                array = this.frames146;
                break;
            }
            case 147: {
                array = this.frames147;
                break;
            }
            case 149: {
                array = this.frames149;
                break;
            }
            case 150: {
                array = this.frames150;
                break;
            }
            case 151: {
                array = this.frames151;
                break;
            }
            case 152: {
                array = this.frames152;
                break;
            }
            case 153: {
                array = this.frames153;
                break;
            }
        }
        return array;
    }

    public static EffectAnimation createEffect(final int n) {
        EffectAnimation effect = null;
        switch (n) {
            case 1: {
                effect = new EffectAnimation("effect02.png", 0, 2, 8, new int[] { 50, 50, 50, 50, 50, 50, 50, 50 });
                break;
            }
            case 2: {
                effect = new EffectAnimation("effect01.png", 0, 2, 6, new int[] { 50, 50, 150, 150, 50, 50 });
                break;
            }
        }
        return effect;
    }
}
