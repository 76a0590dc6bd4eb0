/*
 * Supplies the game's fixed Traditional Chinese interface text through static methods. Labels,
 * prompts and battle messages come back as single strings, the item and money notices as char
 * arrays, and multi-line screens as string arrays with one element per line. The class keeps no
 * state apart from the full-width zero character. Every method that returns an array builds a new
 * one per call, so callers may alter it without affecting later calls. Only getVersionInfo reaches
 * outside the class, reading an application attribute through RPGMIDlet.instance. The save-record
 * and warning messages are pre-split into lines of at most nine characters.
 */
package unnamed;

import current.RPGMIDlet;

import javax.microedition.midlet.MIDlet;

public final class Text {

    // ========================================================================
    // Unicode constants
    // ========================================================================

    static char fullWidthZero = '\uff10'; // U+FF10 全形 '0'

    /**
     * Index d holds full-width digit d for 0 to 9, so fullWidthDigits()[7] equals fullWidthZero +
     * 7; index 10 is the full-width space.
     */
    static char[] fullWidthDigits() {
        return new char[]{'\uff10', '\uff11', '\uff12', '\uff13', '\uff14',
            '\uff15', '\uff16', '\uff17', '\uff18', '\uff19',
            '\u3000'}; // U+3000 全形空格
    }

    // ------------------------------------------------------------------------

    // 是
    static String yesText() {
        return "\u662f"; // U+662F 是
    }

    // 否
    static String noText() {
        return "\u5426"; // U+5426 否
    }

    // "請按任意鍵離開"
    static String pressAnyKeyToExitText() {
        return "\u8acb\u6309\u4efb\u610f\u9375\u96e2\u958b"; // 請按任意鍵離開
    }

    // 您目前有/n項物品了  (hasItemsMessage)
    static char[] hasItemsMessage() {
        // The '/' and 'n' in the middle are two literal characters, not a line-break escape.
        return "\u60a8\u76ee\u524d\u6709/n\u9805\u7269\u54c1\u4e86".toCharArray();
    }

    // 您目前沒有這項物品  (noItemsMessage)
    static char[] noItemsMessage() {
        return "\u60a8\u76ee\u524d\u6c92\u6709\u9019\u9805\u7269\u54c1".toCharArray();
    }

    // 您這項物品太多了  (tooManyItemsMessage)
    static char[] tooManyItemsMessage() {
        return "\u60a8\u9019\u9805\u7269\u54c1\u592a\u591a\u4e86".toCharArray();
    }

    // 您沒有錢喔  (noMoneyMessage)
    static char[] noMoneyMessage() {
        return "\u60a8\u6c92\u6709\u9322\u5594".toCharArray();
    }

    // 是否要賣出  (sellPrompt)
    static String sellPrompt() {
        // The sell and buy prompts share their first three characters and differ only in the last
        // two.
        return "\u662f\u5426\u8981\u8ce3\u51fa"; // 是否要賣出
    }

    // 是否要買入  (buyPrompt)
    static String buyPrompt() {
        return "\u662f\u5426\u8981\u8cb7\u5165"; // 是否要買入
    }

    // ========================================================================
    // Multi-line screen texts
    // ========================================================================

    public static String[] getVersionInfo() {
        // The version line is "v" followed by the MIDlet-Version attribute, so RPGMIDlet.instance
        // must already hold the running MIDlet.
        String version = "v" + ((MIDlet) RPGMIDlet.instance).getAppProperty("MIDlet-Version");
        // Ten lines in all: the title at index 1, the version at index 2 and blank padding for the
        // rest.
        return new String[]{
            "", "\u6200\u611b\u7269\u8a9e-\u6211\u7684\u6a5f\u5668\u5973\u53cb", // 戀愛物語-我的機器女友
            version,
            "", "", "", "", "", "", ""
        };
    }

    public static String[] getCredits() {
        // Laid out as groups of a role heading, one or more name lines and an empty separator; the
        // final four lines close the list with no trailing separator.
        return new String[]{
            "\u88fd\u4f5c\u7e3d\u76e3", "\u7532\u4e00", "",                  // 製作總監
            "\u88fd\u4f5c\u526f\u7e3d\u76e3", "\u7532\u4e8c", "",            // 製作副總監
            "\u4e3b\u4f01\u5283", "\u7532\u4e09", "",                        // 主企劃
            "\u6280\u8853\u3001\u5c08\u6848\u7ba1\u7406", "\u7532\u56db", "",  // 技術、專案管理
            "\u8996\u89ba\u7e3d\u76e3", "\u7532\u4e94", "",                  // 視覺總監
            "\u539f\u756b\uff0eCG", "\u7532\u516d", "",                      // 原畫．CG
            "\u539f\u756b\uff0eCG\u76e3\u4fee", "\u7532\u4e03", "",          // 原畫．CG監修
            "\u8996\u89ba\u8a2d\u8a08", "\u7532\u4e94\u3001\u7532\u516b", "\u7532\u4e5d", "", // 視覺設計
            "\u4e3b\u7a0b\u5f0f", "\u7532\u5341\u3001\u4e59\u4e00", "",  // 主程式
            "\u97f3\u6a02", "\u4e59\u4e8c\u3001\u4e59\u4e09", "",        // 音樂
            "\u97f3\u6548\u914d\u88fd", "\u4e59\u56db", "",                  // 音效配製
            "\u6e2c\u8a66\u4eba\u54e1", "\u4e59\u4e94\u3001\u4e59\u516d", "\u4e59\u4e03", "", // 測試人員
            "\u884c\u92b7", "\u4e59\u516b\u3001\u4e59\u4e5d", "\u4e59\u5341\u3001\u4e19\u4e00", "\u4e19\u4e8c", "", // 行銷
            "\u4e01\u620a\u5de5\u4f5c\u5ba4", "\u80a1\u4efd\u6709\u9650\u516c\u53f8", "\uff12\uff10\uff11\uff10", "\u7248\u6b0a\u6240\u6709" // company / ２０１０ / 版權所有
        };
    }

    public static String[] getKeyHelp() {
        // Twenty lines: headings, the directional keys, the right soft key and the numeric-key
        // equivalents, with empty strings as spacers.
        return new String[]{
            "\u6309\u9375\u8aaa\u660e", "\u624b\u6a5f\u5c0e\u5411\u9375",
            "\u4e0a  \u4e0a\u79fb",      // 上  上移
            "\u4e0b  \u4e0b\u79fb",      // 下  下移
            "\u5de6  \u5de6\u79fb",      // 左  左移
            "\u53f3  \u53f3\u79fb",      // 右  右移
            "\u4e2d  \u78ba\u5b9a",      // 中  確定
            "", "\u53f3\u529f\u80fd\u9375",   // 右功能鍵
            "\u7cfb\u7d71\u9078\u55ae\u53ca\u56de\u4e0a\u4e00\u6b65", // 系統選單及回上一步
            "",
            "\u6578\u5b57\u9375\u90e8\u4efd",  // 數字鍵部份
            "\uff12 \u4e0a\u79fb",       // ２ 上移
            "\uff18 \u4e0b\u79fb",       // ８ 下移
            "\uff14 \u5de6\u79fb",       // ４ 左移
            "\uff16 \u53f3\u79fb",       // ６ 右移
            "\uff15 \u78ba\u5b9a",       // ５ 確定
            "\uff0a \u7cfb\u7d71\u9078\u55ae", // ＊ 系統選單
            "\uff0a \u56de\u4e0a\u4e00\u6b65", // ＊ 回上一步
            "\u90e8\u4efd\u624b\u6a5f\uff0a\u70ba\uff17" // 部份手機＊為７
        };
    }

    public static int[] getTextColors() {
        // Twenty values, the same count that getKeyHelp returns. Indices 0, 1 and 11 differ from
        // the value shared by the rest, and those indices in getKeyHelp hold its heading lines.
        return new int[]{16750848, 16776960, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215, 16777215, 16776960, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
            16777215};
    }

    static String[] getGameEndMessages() {
        // Six entries: the third is a single space and the last three are empty.
        return new String[]{
            "\u606d\u559c\u60a8\u5b8c\u6210\u672c\u904a\u6232", // 恭喜您完成本遊戲
            "\u6200\u611b\u7269\u8a9e-\u6211\u7684\u6a5f\u5668\u5973\u53cb\u5df2\u7d93\u7d50\u675f\u3002", // 戀愛物語-我的機器女友已經結束。
            " ", "", "", ""
        };
    }

    static String[] getOverwriteMessages() {
        // Each line is exactly nine characters, the width the other pre-split messages also keep.
        return new String[]{
            "\u624b\u6a5f\u5167\u5df2\u6709\u7834\u95dc\u8a18\u9304", // 手機內已有破關記錄
            "\u662f\u5426\u5c07\u820a\u8a18\u9304\u8986\u84cb\uff1f"  // 是否將舊記錄覆蓋？
        };
    }

    static String[] getSaveDoneMessage() {
        return new String[]{"\u7834\u95dc\u8a18\u9304\u5df2\u4fdd\u5b58\uff01"}; // 破關記錄已保存！
    }

    static String[] getNextChapterWarning() {
        // One sentence split into lines of at most nine characters, breaking mid-word wherever the
        // width runs out.
        return new String[]{
            "\u8acb\u6ce8\u610f\uff1a\u5728\u9032\u5165\u4e0b\u7bc7", // 請注意：在進入下篇
            "\u4e4b\u524d\uff0c\u8acb\u52ff\u522a\u9664\u672c\u904a", // 之前，請勿刪除本遊
            "\u6232\uff0c\u5426\u5247\u9032\u5ea6\u6703\u7121\u6cd5",  // 戲，否則進度會無法
            "\u4fdd\u5b58\u81f3\u4e0b\u4e00\u56de\u3002\uff01"    // 保存至下一回。！
        };
    }

    static String[] getOldRecordKeptMessage() {
        // The same nine-character split; the last line holds only the sentence's final two
        // characters.
        return new String[]{
            "\u820a\u8a18\u9304\u672a\u88ab\u8986\u84cb\uff0c\u7834", // 舊記錄未被覆蓋，破
            "\u95dc\u8a18\u9304\u5c07\u7dad\u6301\u539f\u4f86\u72c0",  // 關記錄將維持原來狀
            "\u614b\u3002"                               // 態。
        };
    }

    // 請按任意鍵離開遊戲
    static String exitPromptText() {
        // Repeats pressAnyKeyToExitText with two more characters appended.
        return "\u8acb\u6309\u4efb\u610f\u9375\u96e2\u958b\u904a\u6232"; // 請按任意鍵離開遊戲
    }

    // 音樂
    static String musicLabel() {
        // Same text as optionMenuLabels()[0]; volumeLabel, controlsLabel, staffLabel,
        // versionNotesLabel and exitGameLabel likewise match entries 1, 2, 3, 4 and 6.
        return "\u97f3\u6a02";
    }

    // 音量大小
    static String volumeLabel() {
        return "\u97f3\u91cf\u5927\u5c0f";
    }

    // 版本說明
    static String versionNotesLabel() {
        return "\u7248\u672c\u8aaa\u660e";
    }

    // 製作人員
    static String staffLabel() {
        return "\u88fd\u4f5c\u4eba\u54e1";
    }

    // 操作說明
    static String controlsLabel() {
        return "\u64cd\u4f5c\u8aaa\u660e";
    }

    // 回主選單
    static String returnToMenuLabel() {
        return "\u56de\u4e3b\u9078\u55ae";
    }

    // 記憶空間不足
    static String[] memoryFullMessage() {
        // Returned as a one-element array, unlike noSaveFileMessage below, which returns a bare
        // string.
        return new String[]{"\u8a18\u61b6\u7a7a\u9593\u4e0d\u8db3"};
    }

    // 記錄檔不存在，請開始一個新的遊戲
    static String noSaveFileMessage() {
        return "\u8a18\u9304\u6a94\u4e0d\u5b58\u5728\uff0c\u8acb\u958b\u59cb\u4e00\u500b\u65b0\u7684\u904a\u6232";
    }

    // 離開遊戲
    static String exitGameLabel() {
        return "\u96e2\u958b\u904a\u6232";
    }

    // 逃跑失敗
    public static String escapeFailedMessage() {
        return "\u9003\u8dd1\u5931\u6557";
    }

    // 逃跑成功
    public static String escapeSuccessMessage() {
        return "\u9003\u8dd1\u6210\u529f";
    }

    // 全滅！
    public static String wipeOutMessage() {
        return "\u5168\u6ec5\uff01";
    }

    // 會心一擊
    public static String criticalHitMessage() {
        return "\u6703\u5fc3\u4e00\u64ca";
    }

    // 戰鬥勝利！
    public static String victoryMessage() {
        return "\u6230\u9b25\u52dd\u5229\uff01";
    }

    // "獲得 " prefix for drop message
    public static String obtainedPrefix() {
        // Each of these three prefixes ends in a space, so an amount appended after it stays
        // separated.
        return "\u7372\u5f97 "; // 獲得
    }

    // "經驗值 " prefix
    public static String expPrefix() {
        return "\u7d93\u9a57\u503c "; // 經驗值
    }

    // "金幣 " prefix
    public static String goldPrefix() {
        return "\u91d1\u5e63 "; // 金幣
    }

    // ========================================================================
    // Battle helpers
    // ========================================================================

    public static String getActionName(int action) {
        // Actions 0 to 4 map to names; any other value leaves name null, and null is returned.
        String name = null;
        switch (action) {
            case 0: name = "\u4e00\u822c\u653b\u64ca"; break; // 一般攻擊
            case 1: name = "\u4f7f\u7528\u6280\u80fd"; break; // 使用技能
            case 2: name = "\u4f7f\u7528\u7269\u54c1"; break; // 使用物品
            case 3: name = "\u9003\u96e2\u6230\u9b25"; break; // 逃離戰鬥
            case 4: name = "\u81ea\u52d5\u653b\u64ca"; break; // 自動攻擊
        }
        return name;
    }

    // "目標 :"
    public static String targetLabel() {
        // Ends in a space and a colon, so text appended after it follows the colon directly.
        return "\u76ee\u6a19 :"; // 目標 :
    }

    // "我方全體"
    public static String allyAllLabel() {
        return "\u6211\u65b9\u5168\u9ad4"; // 我方全體
    }

    // "敵方全體"
    public static String enemyAllLabel() {
        return "\u6575\u65b9\u5168\u9ad4"; // 敵方全體
    }

    // "無法逃跑"
    public static String cannotEscapeMessage() {
        return "\u7121\u6cd5\u9003\u8dd1"; // 無法逃跑
    }

    // "無效目標!!"
    public static String invalidTargetMessage() {
        return "\u7121\u6548\u76ee\u6a19!!"; // 無效目標!!
    }

    // "等級不足無法裝備"
    public static String levelTooLowMessage() {
        return "\u7b49\u7d1a\u4e0d\u8db3\u7121\u6cd5\u88dd\u5099"; // 等級不足無法裝備
    }

    // "請用裝備功能。"
    public static String useEquipMessage() {
        return "\u8acb\u7528\u88dd\u5099\u529f\u80fd\u3002"; // 請用裝備功能。
    }

    // "要對誰使用？"
    public static String useOnWhomPrompt() {
        return "\u8981\u5c0d\u8ab0\u4f7f\u7528\uff1f"; // 要對誰使用？
    }

    // ========================================================================
    // UI labels
    // ========================================================================

    // "無"
    public static String noneLabel() {
        return "\u7121"; // 無
    }

    // "卸下"
    public static String unequipLabel() {
        return "\u5378\u4e0b"; // 卸下
    }

    public static String[] equipPriorityLabels() {
        // Six entries in a fixed order, returned as a new array on every call.
        return new String[] {
            "\u6b66\u5668\u512a\u5148", // 武器優先
            "\u982d\u90e8\u512a\u5148",
            "\u8eab\u9ad4\u512a\u5148",
            "\u98fe\u54c1\u512a\u5148",
            "\u6212\u6307\u512a\u5148",
            "\u9053\u5177\u512a\u5148"
        };
    }

    public static String[] optionMenuLabels() {
        // Seven entries; index 5 is the only one without a matching single-label method in this
        // class.
        return new String[] {
            "\u97f3\u6a02", // 音樂
            "\u97f3\u91cf\u5927\u5c0f", // 音量大小
            "\u64cd\u4f5c\u8aaa\u660e", // 操作說明
            "\u88fd\u4f5c\u4eba\u54e1", // 製作人員
            "\u7248\u672c\u8aaa\u660e", // 版本說明
            "\u5132\u5b58\u9032\u5ea6", // 儲存進度
            "\u96e2\u958b\u904a\u6232"  // 離開遊戲
        };
    }

    // "一"
    public static String oneLabel() {
        // A one-character string.
        return "\u4e00";
    }

    // "升級"
    public static String levelUpLabel() {
        return "\u5347\u7d1a"; // 升級
    }

    // 屬性名稱
    public static String[] statLabels() {
        // Nine labels, each ending in '+', so a number can be appended directly.
        return new String[] {
            "\u9ad4\u529b\u6700\u5927\u503c+", // 體力最大值+
            "\u6cd5\u529b\u6700\u5927\u503c+",
            "\u529b\u91cf+",
            "\u9ad4\u8cea+",
            "\u654f\u6377+",
            "\u667a\u6167+",
            "\u547d\u4e2d+",
            "\u8ff4\u907f+",
            "\u8853\u653b+"
        };
    }

    // "習得"
    public static String learnedLabel() {
        return "\u7fd2\u5f97"; // 習得
    }
}
