/*
 * Runs the in-game party menu as its own loop: runLoop polls the GameCanvas key states each frame,
 * changes the selection state of the current screen, then calls draw and flushes the canvas. A
 * top-level menuState switches between a command bar and five screens (stats, skills, items,
 * equipment, options), and each screen keeps its own nested state byte. setMenuState builds a
 * screen's panel sprites on entry and releaseState drops them on exit. Party members, the
 * inventory and the sound settings are read and changed in place through RPGMIDlet.instance,
 * Settings and StageLoader. showMessage and showSortMenu block in inner loops of their own, and
 * runLoop returns once finished is set.
 */
package unnamed;

import current.Ability;
import current.Character;
import current.Equipment;
import current.Inventory;
import current.Item;
import current.LevelTable;
import current.RPGMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Input handling and drawing share all state through these fields. A key handler in runLoop
 * changes indices, pages and state bytes, and draw reads them in the same frame, so each handler
 * must leave every index inside the list it points into before draw runs. Layout values such as
 * originX, blinkDelay, itemHeight, frameDelay, the layout arrays and the colours are not declared
 * here; they come from UiLayout or its ancestors.
 */
public final class PartyStatusMenu extends UiLayout {
   /**
    * Exit flag for runLoop. The loop checks it only at the top of each pass, so the frame in which
    * it is set is still drawn and flushed before runLoop returns.
    */
   private boolean finished;
   // enables the cheat keys on the status screen
   private boolean debugMode = false;
   /**
    * Counts frames since the last handled key. Input is read only once the count exceeds 3, and it
    * drops back to 0 after any non-zero key state. A held key therefore repeats every fourth
    * frame, while a fresh press after a pause acts at once because the count has kept growing.
    */
   private int keyDelay = 0;
   /**
    * Top-level screen. 0 is the command bar; 1 to 5 are entered from commandIndex 0 to 4 and show
    * stats, skills, items, equipment and options.
    */
   private byte menuState;
   /**
    * Nested states. For statusState, 1 shows stats and equipment and 2 shows the skill pages.
    * skillState runs from 0 (member list) through 1 (skill list) and 2 (target pick) to 3 (effect
    * countdown). itemState uses 0 for the list, 1 for the target pick and 2 for the countdown. For
    * equipState, 1 is the slot list and 2 the candidate popup. For optionState, 1 to 3 are the key
    * help, credits and version pages.
    */
   private byte statusState;
   private byte skillState;
   private byte itemState;
   private byte equipState;
   private byte optionState;
   private int memberCount;
   /**
    * Bobbing toggles for the page arrows. Each one flips when blinkCounter passes blinkDelay, and
    * the arrow then moves two pixels between its two positions.
    */
   private boolean statusArrowRaised;
   private boolean upArrowRaised;
   private boolean downArrowRaised;
   /**
    * One frame counter shared by every arrow bob. Screens set it to blinkDelay on entry, so the
    * first drawn frame passes the threshold at once and gives the arrow a position.
    */
   private int blinkCounter;
   /**
    * Filled once in the constructor from the active heroes. All three arrays use the same index,
    * and memberIndex and targetIndex point into them.
    */
   private Character[] members;
   private Sprite[] faceSprites;
   private Sprite[] portraitSprites;
   private Inventory inventory;
   /**
    * Digit sheets with 7×7 frames. drawNumber selects the frame equal to each digit's value.
    */
   private Sprite redDigits;
   private Sprite blueDigits;
   private Sprite whiteDigits;
   private Image background;
   private Image panelImage;
   private Sprite statusTopPanel;
   private Sprite statusLeftPanel;
   private Sprite statusRightPanel;
   private Sprite statusDivider;
   private Sprite statLabels;
   private Sprite atkDefLabels;
   private Sprite memberPanel1;
   private Sprite memberPanel2;
   private Sprite memberPanel3;
   private Sprite skillTopPanel;
   private Sprite skillListPanel;
   private Sprite mpBackground;
   private Sprite titlePanel;
   private Sprite itemPanel;
   private Sprite equipTopPanel;
   private Sprite equipListPanel;
   private Sprite atkIcon;
   private Sprite defIcon;
   private Sprite commandBackground;
   private Sprite commandSelect;
   private Sprite commandEnter;
   private Sprite cursor;
   private Sprite moneyBackground;
   private Sprite mpBar;
   private Sprite hpBar;
   private Sprite stateBar;
   private Sprite upDownArrow;
   private Sprite leftRightArrow;
   private Sprite itemIcons;
   private Sprite skillIcons;
   private Sprite popup;
   private Sprite plusIcon;
   private Sprite minusIcon;
   /**
    * ARGB pixel buffers of width × height ints (168 × 47 = 7896 for members), all filled with
    * highlightColor. drawRGB paints them with alpha processing on, so they act as selection bars.
    * Each width field also serves as the scan length.
    */
   private int[] memberHighlight;
   private int memberHighlightWidth = 168;
   private int memberHighlightHeight = 47;
   private int[] skillHighlight;
   private int skillHighlightWidth = 78;
   private int skillHighlightHeight = 16;
   private int[] rowHighlight;
   private int rowHighlightWidth = 168;
   private int rowHighlightHeight = 18;
   /**
    * Selected command on the bar, from 0 to lastCommand. Left and right wrap it at both ends.
    */
   private int commandIndex;
   private int memberIndex;
   /**
    * Member picked as the target of a skill or item. Up and down wrap it over memberCount.
    */
   private int targetIndex;
   /**
    * Highlighted equipment slot, from 0 to equipRowCount - 1, wrapping at both ends.
    */
   private int slotIndex;
   /**
    * Paging for the equipment candidate popup. candidatePage always equals candidateIndex /
    * candidatesPerPage, and the page count is rounded up: 6 candidates at 4 per page give 2 pages.
    */
   private int candidateIndex;
   private int candidateCount;
   private int candidatesPerPage = 4;
   private int candidatePage;
   private int candidatePageCount;
   /**
    * Paging for the inventory list. itemIndex is an absolute position in itemList, lastItemIndex
    * is its last valid value, and itemPage = itemIndex / itemsPerPage.
    */
   private int itemIndex;
   private int lastItemIndex;
   private int itemsPerPage = 7;
   private int itemPage;
   private int itemPageCount;
   /**
    * Skill paging. The stats screen and the skill menu lay skills out differently, so each has its
    * own per-page size; the constructor sets both from skillColumns.
    */
   private int skillIndex;
   private int skillCount;
   private int statusSkillsPerPage = 12;
   private int skillsPerPage = 11;
   private int skillPage;
   private int skillPageCount;
   private int optionIndex;
   /**
    * First help or credit line shown. It stays between 0 and maxTextScroll, which is the line
    * count minus visibleLines.
    */
   private int textScroll;
   private int maxTextScroll;
   private int visibleLines = 6;
   /**
    * True only while the candidate popup is open (equipState 2). It hides the slot description and
    * moves the cursor into the popup.
    */
   private boolean choosingEquipment;
   private boolean soundOn;
   /**
    * Shows the popup text in the item list. The next direction, confirm or back key only clears it
    * and does nothing else.
    */
   private boolean showNotice;
   private Vector skills;
   /**
    * One entry per equipment slot in slot order, with null for an empty slot. The drawing code
    * reads it with elementAt(slot), so the order must match the slot numbers.
    */
   private Vector equippedItems;
   private Vector candidates;
   /**
    * Mixes Item and Equipment objects. itemCounts holds the matching stack sizes as strings at the
    * same indices, so the two vectors must always be rebuilt together.
    */
   private Vector itemList;
   private Vector itemCounts;
   private Item selectedItem;
   private Ability selectedSkill;
   private GameCanvas canvas;
   private Graphics gfx;
   /**
    * Frames left on the screen shown after a skill or item takes effect. It is set to 10 on use,
    * and draw counts it down.
    */
   private int effectTimer;
   /**
    * Consecutive volume presses in one direction. Each further press changes the volume by one
    * more step, and a press the other way resets this counter.
    */
   private int volumeDownSteps;
   private int volumeUpSteps;
   /**
    * visibleChars is the number of description characters that fit on one line, skillColumns is 1
    * or 2, and charWidth is the pixel width used for every character. The constructor measures all
    * three from the font.
    */
   private int visibleChars;
   private int skillColumns;
   private int charWidth;
   /**
    * Set to the loaded script when an event-bound item ends the loop. Nothing here clears it.
    */
   public EventPage pendingEvent;
   // scrolling description: first shown character, leading blank characters and the entry being scrolled
   private int scrollOffset;
   /**
    * Timestamps for the description scroll. Every scrolling description on every screen reads and
    * writes these, so only one entry scrolls at a time.
    */
   private long lastScrollTime;
   private long now;
   private int scrollIndent;
   private int scrollTarget;
   /**
    * Sort labels, built on the first call to showSortMenu and reused after that.
    */
   private Vector sortOptions;

   /**
    * charWidth, visibleChars and skillColumns are measured from the font of gfx after the
    * resources load, so gfx must already carry the menu font. An exception while loading members
    * or images is printed and skips the rest of that block, but the finished flag and the font
    * measurements still run.
    */
   public PartyStatusMenu(GameCanvas canvas, Graphics gfx) {
      this.canvas = canvas;
      this.gfx = gfx;
      try {
         // The arrays are sized once from the current party, so a member added while the menu is
         // open is not shown.
         Vector partyMembers = RPGMIDlet.instance.party.activeHeroes;
         this.memberCount = partyMembers.size();
         this.members = new Character[this.memberCount];
         this.faceSprites = new Sprite[this.memberCount];
         this.portraitSprites = new Sprite[this.memberCount];

         for(int i = 0; i < this.memberCount; ++i) {
            this.members[i] = (Character)partyMembers.elementAt(i);
            // An empty folder makes loadSprite read from "/images/" plus the member's face or
            // portrait name.
            this.faceSprites[i] = loadSprite(this.faceSprites[i], "", this.members[i].face, 0, 0);
            this.portraitSprites[i] = loadSprite(this.portraitSprites[i], "", this.members[i].portrait, 0, 0);
         }

         this.inventory = RPGMIDlet.instance.inventory;
         try {
            // Every panel sprite below, and the ones built in setMenuState, are cut out of
            // panelImage, so the later layout depends on this load.
            this.background = Image.createImage("/images/system/info_bg.png");
            this.panelImage = Image.createImage("/images/system/info_bg2.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Three 168×47 cuts from panelImage at y 22, 74 and 126, which are 52 pixels apart. Each
         // is placed at the same offset from the screen origin as its source rectangle, so it
         // lines up exactly with the background.
         this.memberPanel1 = new Sprite(Image.createImage(this.panelImage, 4, 22, 168, 47, 0));
         this.memberPanel1.setPosition(Screen.originX + 4, Screen.originY + 22);
         this.memberPanel2 = new Sprite(Image.createImage(this.panelImage, 4, 74, 168, 47, 0));
         this.memberPanel2.setPosition(Screen.originX + 4, Screen.originY + 74);
         this.memberPanel3 = new Sprite(Image.createImage(this.panelImage, 4, 126, 168, 47, 0));
         this.memberPanel3.setPosition(Screen.originX + 4, Screen.originY + 126);
         // The three highlight buffers are built once here and reused on every frame.
         this.memberHighlight = fillArray(this.memberHighlightWidth, this.memberHighlightHeight, this.highlightColor);
         this.skillHighlight = fillArray(this.skillHighlightWidth, this.skillHighlightHeight, this.highlightColor);
         this.rowHighlight = fillArray(this.rowHighlightWidth, this.rowHighlightHeight, this.highlightColor);
         // A frame size of 0,0 makes loadSprite keep the whole image as a single frame. Sizes such
         // as 7,7 for digits or 13,13 for icons split the sheet into frames.
         this.commandBackground = loadSprite(this.commandBackground, "system/", "info_cmd_bg.png", 0, 0);
         this.commandBackground.setPosition(this.originX, this.originY);
         this.commandSelect = loadSprite(this.commandSelect, "system/", "info_cmd_select.png", 16, 17);
         this.commandEnter = loadSprite(this.commandEnter, "system/", "info_cmd_enter.png", 16, 17);
         this.redDigits = loadSprite(this.redDigits, "system/", "number_s_red.png", 7, 7);
         this.blueDigits = loadSprite(this.blueDigits, "system/", "number_s_blue.png", 7, 7);
         this.whiteDigits = loadSprite(this.whiteDigits, "system/", "number_s_white.png", 7, 7);
         this.cursor = loadSprite(this.cursor, "system/", "title_cursor.png", 0, 0);
         this.moneyBackground = loadSprite(this.moneyBackground, "system/", "info_money_bg.png", 0, 0);
         this.upDownArrow = loadSprite(this.upDownArrow, "system/", "info_updown.png", 15, 12);
         this.leftRightArrow = loadSprite(this.leftRightArrow, "system/", "info_leftright.png", 0, 0);
         this.hpBar = loadSprite(this.hpBar, "system/", "info_bar_red.png", 1, 3);
         this.mpBar = loadSprite(this.mpBar, "system/", "info_bar_blue.png", 1, 3);
         this.stateBar = loadSprite(this.stateBar, "system/", "info_statebar.png", 0, 0);
         this.itemIcons = loadSprite(this.itemIcons, "system/", "item_icon.png", 13, 13);
         this.skillIcons = loadSprite(this.skillIcons, "system/", "skill_icon.png", 13, 13);
         this.popup = loadSprite(this.popup, "system/", "info_sub.png", 0, 0);
         this.plusIcon = loadSprite(this.plusIcon, "system/", "info_plus.png", 0, 0);
         this.minusIcon = loadSprite(this.minusIcon, "system/", "info_nagative.png", 0, 0);
         this.skills = new Vector();
         this.equippedItems = new Vector();
         this.candidates = new Vector();
         this.itemList = new Vector();
         this.itemCounts = new Vector();
         // Text lines for the options screen. maxTextScroll is later derived from these array
         // lengths.
         this.creditLines = Text.getCredits();
         this.keyHelpLines = Text.getKeyHelp();
         this.versionLines = Text.getVersionInfo();
         this.optionLabels = Text.optionMenuLabels();
         // Starts on the command bar with commandIndex 0. menuState is still 0 at this point, so
         // releaseState frees nothing.
         this.setMenuState((byte)0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.finished = false;
      // Local copy of the music setting, flipped together with Settings.toggleSound so the ON/OFF
      // label matches.
      this.soundOn = Settings.musicOn;
      // All description scrolling and title offsets assume every character is as wide as this
      // label, so a wider glyph can overrun the line.
      this.charWidth = this.gfx.getFont().stringWidth(Text.oneLabel());
      this.gfx.getFont().getHeight();
      // Must come after charWidth is set, because measureColumns divides the 166-pixel line by it.
      this.skillColumns = this.measureColumns();
      // One column gives 6 skills per page on both screens. Two columns give 12 on the stats
      // screen and 11 in the skill menu.
      this.statusSkillsPerPage = this.skillColumns == 1 ? 6 : 12;
      this.skillsPerPage = this.skillColumns == 1 ? 6 : 11;
      this.debugMode = false;
   }

   // finds how many characters fit on a description line and how many skill columns fit
   private int measureColumns() {
      while(true) {
         if (this.visibleChars * this.charWidth > 166) {
            --this.visibleChars;
            if (this.charWidth << 2 > 73) {
               return 1;
            }

            return 2;
         }

         ++this.visibleChars;
      }
   }

   /**
    * Builds the panels the target screen needs before freeing the ones from the previous screen,
    * then records the new state. Every call here starts from state 0. A direct move between two
    * screens that share a field, such as titlePanel in states 2 and 3, would have the new panel
    * cleared by releaseState.
    */
   private void setMenuState(byte state) {
      byte previous = this.menuState;
      switch(state) {
      case 0:
         this.commandIndex = 0;
         break;
      case 1:
         // The stats screen is cut from the same panel sheet: a 168×49 header, a 60-wide left
         // column, a 104-wide right column and a 2-pixel divider that is painted only on the skill
         // page.
         this.statusTopPanel = new Sprite(Image.createImage(this.panelImage, 4, 21, 168, 49, 0));
         this.statusTopPanel.setPosition(Screen.originX + 4, Screen.originY + 21);
         this.statusLeftPanel = new Sprite(Image.createImage(this.panelImage, 5, 72, 60, 109, 0));
         this.statusLeftPanel.setPosition(Screen.originX + 5, Screen.originY + 72);
         this.statusRightPanel = new Sprite(Image.createImage(this.panelImage, 67, 72, 104, 109, 0));
         this.statusRightPanel.setPosition(Screen.originX + 67, Screen.originY + 72);
         this.statusDivider = new Sprite(Image.createImage(this.panelImage, 65, 72, 2, 109, 0));
         this.statusDivider.setPosition(Screen.originX + 65, Screen.originY + 72);
         this.statLabels = loadSprite(this.statLabels, "system/", "info_params.png", 0, 0);
         this.statLabels.setPosition(this.statusLayout[0], this.statusLayout[1]);
         this.atkDefLabels = loadSprite(this.atkDefLabels, "system/", "info_params2.png", 28, 12);
         this.memberIndex = 0;
         // Priming blinkCounter makes the first frame place the bobbing down arrow. Otherwise the
         // arrow keeps whatever position it had until blinkDelay frames have passed.
         this.blinkCounter = this.blinkDelay;
         this.statusState = 1;
         // The stats page lists slot names from equippedItems, so it has to be filled for the
         // first member before the first draw.
         this.loadEquipment(this.memberIndex);
         break;
      case 2:
         this.skillTopPanel = new Sprite(Image.createImage(this.panelImage, 4, 21, 168, 49, 0));
         this.skillTopPanel.setPosition(Screen.originX + 4, Screen.originY + 21);
         this.skillListPanel = new Sprite(Image.createImage(this.panelImage, 4, 71, 168, 106, 0));
         this.skillListPanel.setPosition(Screen.originX + 4, Screen.originY + 71);
         this.mpBackground = loadSprite(this.mpBackground, "system/", "info_mp_bg.png", 0, 0);
         this.mpBackground.setPosition(131 + this.originX, 160 + this.originY);
         this.titlePanel = new Sprite(Image.createImage(this.panelImage, 2, 2, 172, 24, 0));
         this.titlePanel.setPosition(Screen.originX + 2, Screen.originY + 2);
         // Each visit to the skill menu starts at the first member and the first target.
         // skillState is not reset here, so the menu reopens in the sub-state it was left in.
         this.memberIndex = 0;
         this.targetIndex = 0;
         break;
      case 3:
         this.itemPanel = new Sprite(Image.createImage(this.panelImage, 2, 21, 172, 156, 0));
         this.itemPanel.setPosition(Screen.originX + 2, Screen.originY + 21);
         this.titlePanel = new Sprite(Image.createImage(this.panelImage, 2, 2, 172, 24, 0));
         this.titlePanel.setPosition(Screen.originX + 2, Screen.originY + 2);
         this.blinkCounter = this.blinkDelay;
         // Rebuilds the inventory with items first and resets the cursor to the top, so counts
         // that changed since the last visit are shown.
         this.loadItems(0);
         this.targetIndex = 0;
         this.showNotice = false;
         break;
      case 4:
         this.equipTopPanel = new Sprite(Image.createImage(this.panelImage, 4, 21, 168, 62, 0));
         this.equipTopPanel.setPosition(Screen.originX + 4, Screen.originY + 21);
         this.equipListPanel = new Sprite(Image.createImage(this.panelImage, 4, 84, 168, 93, 0));
         this.equipListPanel.setPosition(Screen.originX + 4, Screen.originY + 84);
         this.atkIcon = loadSprite(this.atkIcon, "system/", "info_atk.png", 0, 0);
         this.atkIcon.setPosition(11 + this.originX, 70 + this.originY);
         this.defIcon = loadSprite(this.defIcon, "system/", "info_def.png", 0, 0);
         this.defIcon.setPosition(75 + this.originX, 70 + this.originY);
         this.memberIndex = 0;
         this.slotIndex = 0;
         this.candidateIndex = 0;
         // The slot list and the attack/defence totals need the first member's equipment before
         // the first frame.
         this.loadEquipment(this.memberIndex);
         this.equipState = 1;
         break;
      case 5:
         this.optionIndex = 0;
         break;
      default:
         break;
      }

      // Clearing after building means a screen's own panels survive only when the previous state
      // differs, which every caller here ensures.
      this.releaseState(previous);
      this.menuState = state;
   }

   /**
    * Drops the sprite references a screen created so they can be collected. Sprites shared by all
    * screens, such as cursor and digits, are never cleared.
    */
   private void releaseState(byte state) {
      switch(state) {
      case 1:
         this.statusTopPanel = null;
         this.statusLeftPanel = null;
         this.statusRightPanel = null;
         this.statusDivider = null;
         this.statLabels = null;
         this.atkDefLabels = null;
         break;
      case 2:
         this.skillTopPanel = null;
         this.skillListPanel = null;
         this.mpBackground = null;
         this.titlePanel = null;
         break;
      case 3:
         this.itemPanel = null;
         this.titlePanel = null;
         break;
      case 4:
         this.equipTopPanel = null;
         this.equipListPanel = null;
         this.atkIcon = null;
         this.defIcon = null;
         break;
      default:
         break;
      }

      // Requests a collection right away so the freed panel images can be reclaimed before the
      // next screen loads more.
      System.gc();
   }

   /**
    * Repaints the whole screen each frame: the background first, so that leftover pixels from the
    * previous frame are covered, then the parts for the current state.
    */
   private void draw() {
      this.gfx.drawImage(this.background, Screen.originX, Screen.originY, 20);
      switch(this.menuState) {
      case 0:
         this.drawMemberList();
         break;
      case 1:
         switch(this.statusState) {
         case 0:
            this.drawMemberList();
            break;
         case 1:
            this.drawCommandBar();
            this.statusTopPanel.paint(this.gfx);
            this.statusLeftPanel.paint(this.gfx);
            this.statusRightPanel.paint(this.gfx);
            // A selected index of -1 with highlight off draws the member header without a bar or
            // cursor.
            this.drawMember(this.memberIndex, -1, 0, 0, 0, 0, 0, false);
            if (this.debugMode) {
               // Debug only: prints whether the member is enabled, as Yes or No, under the header.
               this.gfx.drawString(this.members[this.memberIndex].isEnabled() ? "Yes" : "No", 11 + this.originX, 66 + this.originY, 20);
            }

            this.statLabels.paint(this.gfx);
            // Anchor 24 (TOP|RIGHT) right-aligns each stat at its layout point, so numbers with
            // different digit counts end in the same column.
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getWisdom(), this.statusLayout[2], this.statusLayout[3], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getAccuracy(), this.statusLayout[4], this.statusLayout[5], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getMagicAttack(), this.statusLayout[6], this.statusLayout[7], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getSpeed(), this.statusLayout[8], this.statusLayout[9], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getMagicDefense(), this.statusLayout[10], this.statusLayout[11], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getEvasion(), this.statusLayout[12], this.statusLayout[13], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getStrength(), this.statusLayout[14], this.statusLayout[15], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getConstitution(), this.statusLayout[16], this.statusLayout[17], this.digitGaps[0], 24);
            // Frames 0 and 1 of this sheet are the two labels drawn beside the attack and defence
            // totals.
            this.atkDefLabels.setFrame(0);
            this.atkDefLabels.setPosition(this.statusLayout[18], this.statusLayout[19]);
            this.atkDefLabels.paint(this.gfx);
            this.atkDefLabels.setFrame(1);
            this.atkDefLabels.setPosition(this.statusLayout[20], this.statusLayout[21]);
            this.atkDefLabels.paint(this.gfx);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getAttack(), this.statusLayout[22], this.statusLayout[23], this.digitGaps[0], 24);
            this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getDefense(), this.statusLayout[24], this.statusLayout[25], this.digitGaps[0], 24);

            // The slot number doubles as the icon frame, so slot i always shows frame i of the
            // item icon sheet.
            for(int i = 0; i < this.equipSlotCount; ++i) {
               this.itemIcons.setFrame(i);
               this.itemIcons.setPosition(this.statusEquipLayout[0], this.statusEquipLayout[1] + i * this.statusEquipLayout[2]);
               this.itemIcons.paint(this.gfx);
               // equippedItems is empty only when there are no members, and then no names are
               // drawn.
               if (this.equippedItems.size() > 0) {
                  this.gfx.setColor(Screen.textColor);
                  if (this.equippedItems.elementAt(i) != null) {
                     this.gfx.drawString(((Equipment)this.equippedItems.elementAt(i)).name, this.statusEquipLayout[3], this.statusEquipLayout[4] + i * this.statusEquipLayout[5], 20);
                  }
               }
            }

            // The down arrow flips between y 185 and 183, measured from the origin. The counter is
            // increased before the comparison, so with blinkDelay 8 it moves every 9th frame.
            this.upDownArrow.setFrame(1);
            if (!this.statusArrowRaised) {
               if (++this.blinkCounter > this.blinkDelay) {
                  this.upDownArrow.setPosition(132 + this.originX, 185 + this.originY);
                  this.statusArrowRaised = true;
                  this.blinkCounter = 0;
               }
            } else if (++this.blinkCounter > this.blinkDelay) {
               this.upDownArrow.setPosition(132 + this.originX, 183 + this.originY);
               this.statusArrowRaised = false;
               this.blinkCounter = 0;
            }

            this.upDownArrow.paint(this.gfx);
            this.commandSelect.setFrame(1);
            this.commandSelect.setPosition(148 + this.originX, 183 + this.originY);
            this.commandSelect.paint(this.gfx);
            break;
         case 2:
            this.drawCommandBar();
            this.statusTopPanel.paint(this.gfx);
            this.statusLeftPanel.paint(this.gfx);
            this.statusRightPanel.paint(this.gfx);
            this.statusDivider.paint(this.gfx);
            this.drawMember(this.memberIndex, -1, 0, 0, 0, 0, 0, false);
            // A selected index of -1 means no entry matches, so the skill pages show names only,
            // with no description and no highlight.
            this.drawSkillNames(this.gfx, this.skills, -1, this.skillPage, this.statusSkillsPerPage, this.skillPageCount, this.skillColumns, this.statusSkillLayout[2], this.statusSkillLayout[3], this.statusSkillColumnWidth, this.statusSkillRowHeight);
            this.drawIcons(this.gfx, this.skills, this.skillIcons, this.skillPage, this.statusSkillsPerPage, this.skillPageCount, this.skillColumns, this.statusSkillLayout[0], this.statusSkillLayout[1], this.statusSkillColumnWidth, this.statusSkillRowHeight);
            // Both arrows swap between their two layout positions using the same raised flag. The
            // counter below is increased once per frame whichever arrows are showing.
            if (this.skillPage >= 0) {
               this.upDownArrow.setFrame(0);
               if (!this.statusArrowRaised) {
                  this.upDownArrow.setPosition(this.statusSkillLayout[4], this.statusSkillLayout[5]);
               } else {
                  this.upDownArrow.setPosition(this.statusSkillLayout[6], this.statusSkillLayout[7]);
               }

               this.upDownArrow.paint(this.gfx);
            }

            if (this.skillPage < this.skillPageCount - 1) {
               this.upDownArrow.setFrame(1);
               if (!this.statusArrowRaised) {
                  this.upDownArrow.setPosition(this.statusSkillLayout[8], this.statusSkillLayout[9]);
               } else {
                  this.upDownArrow.setPosition(this.statusSkillLayout[10], this.statusSkillLayout[11]);
               }

               this.upDownArrow.paint(this.gfx);
            }

            if (!this.statusArrowRaised) {
               if (this.blinkCounter > this.blinkDelay) {
                  this.statusArrowRaised = true;
                  this.blinkCounter = 0;
               }
            } else if (this.blinkCounter > this.blinkDelay) {
               this.statusArrowRaised = false;
               this.blinkCounter = 0;
            }

            ++this.blinkCounter;
            break;
         default:
            break;
         }
         break;
      case 2:
         switch(this.skillState) {
         case 0:
            this.drawMemberList();
            break;
         case 1:
            this.drawCommandBar();
            this.skillTopPanel.paint(this.gfx);
            this.skillListPanel.paint(this.gfx);
            this.drawMember(this.memberIndex, -1, 0, 0, 0, 0, 0, false);
            // Finds the highlight cell from the index within the current page. With two columns
            // and 11 per page, skillIndex 14 gives page index 3, so column 1 and row 1. The same i
            // % columns rule in drawSkillNames places the name in that cell.
            if (this.skillCount > 0) {
               int offsetX;
               int offsetY;
               if (this.skillColumns == 2) {
                  offsetX = this.skillIndex % this.skillsPerPage % 2 * this.skillColumnWidth;
                  offsetY = this.skillIndex % this.skillsPerPage / 2 * this.skillRowHeight;
               } else {
                  offsetX = 0;
                  offsetY = this.skillIndex % this.skillsPerPage * this.skillRowHeight;
               }

               this.gfx.drawRGB(this.skillHighlight, 0, this.skillHighlightWidth, this.skillLayout[0] + offsetX, this.skillLayout[1] + offsetY, this.skillHighlightWidth, this.skillHighlightHeight, true);
               this.drawSkillNames(this.gfx, this.skills, this.skillIndex, this.skillPage, this.skillsPerPage, this.skillPageCount, this.skillColumns, this.skillLayout[4], this.skillLayout[5], this.skillColumnWidth, this.skillRowHeight);
               this.drawIcons(this.gfx, this.skills, this.skillIcons, this.skillPage, this.skillsPerPage, this.skillPageCount, this.skillColumns, this.skillLayout[2], this.skillLayout[3], this.skillColumnWidth, this.skillRowHeight);
               this.mpBackground.paint(this.gfx);
               // MP cost of the highlighted skill, in red digits over its own background.
               this.drawNumber(this.gfx, this.redDigits, ((Ability)this.skills.elementAt(this.skillIndex)).mpCost, this.skillLayout[10], this.skillLayout[11], this.digitGaps[0], 20);
            }

            if (this.skillPage > 0) {
               // Fixed digits 7 and 9 are drawn in blue beside the up and down arrows, 7 pixels
               // above or below them.
               this.drawNumber(this.gfx, this.blueDigits, 7, this.skillLayout[12] + 2, this.skillLayout[13] + 7, this.digitGaps[0], 20);
               this.upDownArrow.setFrame(0);
               this.upDownArrow.setPosition(this.skillLayout[12], this.skillLayout[13]);
               this.upDownArrow.paint(this.gfx);
            }

            if (this.skillPage < this.skillPageCount - 1) {
               this.drawNumber(this.gfx, this.blueDigits, 9, this.skillLayout[14] + 2, this.skillLayout[15] - 7, this.digitGaps[0], 20);
               this.upDownArrow.setFrame(1);
               this.upDownArrow.setPosition(this.skillLayout[14], this.skillLayout[15]);
               this.upDownArrow.paint(this.gfx);
            }
            break;
         case 2:
            this.drawTargetSelect();
            break;
         case 3:
            this.drawTargetSelect();
            // The target screen stays up for 10 frames after a skill is used, then control returns
            // to the skill list.
            if (--this.effectTimer == 0) {
               this.skillState = 1;
            }
            break;
         default:
            break;
         }
         break;
      case 3:
         switch(this.itemState) {
         case 0:
            this.itemPanel.paint(this.gfx);
            this.drawCommandBar();
            if (this.itemList.size() > 0) {
               // The bar's row is the index within the page, so itemIndex 9 with 7 per page
               // highlights the third row of page 1.
               this.gfx.drawRGB(this.rowHighlight, 0, this.rowHighlightWidth, this.itemLayout[0], this.itemLayout[1] + this.itemIndex % this.itemsPerPage * this.itemHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);
               this.drawIcons(this.gfx, this.itemList, this.itemIcons, this.itemPage, this.itemsPerPage, this.itemPageCount, 1, this.itemLayout[2], this.itemLayout[3], 0, this.itemHeight);
               int nameX = this.itemLayout[4];
               int nameY = this.itemLayout[5];
               int rows;
               // Only the last page can be short: 15 items at 7 per page give 15 % 7 = 1 row on
               // page 2. A multiple of 7 fills the last page completely.
               if (this.itemPage == this.itemPageCount - 1) {
                  if (this.itemList.size() % this.itemsPerPage != 0) {
                     rows = this.itemList.size() % this.itemsPerPage;
                  } else {
                     rows = this.itemsPerPage;
                  }
               } else {
                  rows = this.itemsPerPage;
               }

               for(int row = 0; row < rows; ++row) {
                  int index = this.itemPage * this.itemsPerPage + row;
                  Object entry = this.itemList.elementAt(index);
                  if (entry instanceof Item) {
                     Item item = (Item)entry;
                     if (index == this.itemIndex) {
                        // A change of selection restarts the description scroll from its start
                        // with no indent.
                        if (this.scrollTarget != this.itemIndex) {
                           this.scrollTarget = this.itemIndex;
                           this.scrollOffset = 0;
                           this.scrollIndent = 0;
                        }

                        int length = item.description.length();
                        this.gfx.setColor(Screen.hintColor);
                        // A description that fits is drawn whole. A longer one shows visibleChars
                        // characters from scrollOffset, and once the tail is shorter than that it
                        // shows only the rest. With 13 visible and a length of 20, offsets 0 to 7
                        // show 13 characters, offset 8 shows 12 and offset 19 shows 1.
                        // scrollIndent pushes the text right by that many character widths while
                        // it slides back in.
                        if (length <= this.visibleChars) {
                           this.gfx.drawString(item.description, this.descriptionX, this.descriptionY, 20);
                        } else if (length - this.scrollOffset >= this.visibleChars) {
                           this.gfx.drawSubstring(item.description, this.scrollOffset, this.visibleChars - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                        } else if (this.scrollOffset < length) {
                           this.gfx.drawSubstring(item.description, this.scrollOffset, length - this.scrollOffset - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                        }

                        this.now = System.currentTimeMillis();
                        // Moves one step every 300 ms but waits 2000 ms while the text sits at its
                        // start. Each step first eats the indent and then advances the offset.
                        // After length + 3 steps the line has been blank for a few steps, and it
                        // restarts from the right with an indent of visibleChars - 1.
                        if (this.now - this.lastScrollTime > 300 + (this.scrollOffset == 0 ? (this.scrollIndent == 0 ? 1700 : 0) : 0)) {
                           this.lastScrollTime = this.now;
                           if (--this.scrollIndent < 0) {
                              this.scrollIndent = 0;
                              ++this.scrollOffset;
                           }

                           if (this.scrollOffset >= length + 3) {
                              this.scrollOffset = 0;
                              this.scrollIndent = this.visibleChars - 1;
                           }
                        }

                        // Selected entries with kind 1 use the shadow colour. Unselected key items
                        // use the accent colour, and kind 1 entries use black.
                        this.gfx.setColor(item.kind == 1 ? Screen.shadowColor : Screen.selectColor);
                     } else {
                        this.gfx.setColor(item.keyItem ? Screen.accentColor : (item.kind == 1 ? Screen.blackColor : Screen.textColor));
                     }

                     this.gfx.drawString(item.name, nameX, nameY + row * this.itemHeight, 20);
                  } else if (entry instanceof Equipment) {
                     Equipment equipment = (Equipment)entry;
                     if (index == this.itemIndex) {
                        if (this.scrollTarget != this.itemIndex) {
                           this.scrollTarget = this.itemIndex;
                           this.scrollOffset = 0;
                           this.scrollIndent = 0;
                        }

                        int length = equipment.description.length();
                        this.gfx.setColor(Screen.hintColor);
                        if (length <= this.visibleChars) {
                           this.gfx.drawString(equipment.description, this.descriptionX, this.descriptionY, 20);
                        } else if (length - this.scrollOffset >= this.visibleChars) {
                           this.gfx.drawSubstring(equipment.description, this.scrollOffset, this.visibleChars - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                        } else if (this.scrollOffset < length) {
                           this.gfx.drawSubstring(equipment.description, this.scrollOffset, length - this.scrollOffset - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                        }

                        this.now = System.currentTimeMillis();
                        if (this.now - this.lastScrollTime > 300 + (this.scrollOffset == 0 ? (this.scrollIndent == 0 ? 1700 : 0) : 0)) {
                           this.lastScrollTime = this.now;
                           if (--this.scrollIndent < 0) {
                              this.scrollIndent = 0;
                              ++this.scrollOffset;
                           }

                           if (this.scrollOffset >= length + 3) {
                              this.scrollOffset = 0;
                              this.scrollIndent = this.visibleChars - 1;
                           }
                        }

                        this.gfx.setColor(Screen.shadowColor);
                     } else {
                        this.gfx.setColor(Screen.blackColor);
                     }

                     this.gfx.drawString(equipment.name, nameX, nameY + row * this.itemHeight, 20);
                  }
               }

               // Mode 0 draws the count strings with anchor 17 (TOP|HCENTER), centred in their
               // column on the same rows as the names.
               this.drawTextList(this.gfx, this.itemCounts, 0, this.itemIndex, this.itemPage, this.itemsPerPage, this.itemPageCount, this.itemLayout[6], this.itemLayout[7], this.itemHeight, false);
               this.cursor.setPosition(this.itemLayout[8], this.itemLayout[9] + this.itemIndex % this.itemsPerPage * this.itemHeight);
               this.cursor.paint(this.gfx);
               // While the notice is up, it takes the place of the page arrows.
               if (this.showNotice) {
                  this.popup.setPosition(this.popupLayout[0], this.popupLayout[1]);
                  this.popup.paint(this.gfx);
                  this.gfx.setColor(Screen.textColor);
                  this.gfx.drawString(Text.useEquipMessage(), this.popupLayout[0] + 3, this.popupLayout[1] + 17, 20);
               } else if (this.itemPageCount > 1) {
                  boolean showDown = false;
                  boolean showUp = false;
                  if (this.itemPage == 0) {
                     showDown = true;
                  } else if (this.itemPage == this.itemPageCount - 1) {
                     showUp = true;
                  } else {
                     showUp = true;
                     showDown = true;
                  }

                  if (showDown) {
                     this.upDownArrow.setFrame(1);
                     if (!this.downArrowRaised) {
                        this.upDownArrow.setPosition(84 + this.originX, 162 + this.originY);
                        if (++this.blinkCounter > this.blinkDelay) {
                           this.downArrowRaised = true;
                           this.blinkCounter = 0;
                        }
                     } else {
                        this.upDownArrow.setPosition(84 + this.originX, 164 + this.originY);
                        if (++this.blinkCounter > this.blinkDelay) {
                           this.downArrowRaised = false;
                           this.blinkCounter = 0;
                        }
                     }

                     this.upDownArrow.paint(this.gfx);
                  }

                  if (showUp) {
                     this.upDownArrow.setFrame(0);
                     if (!this.upArrowRaised) {
                        this.upDownArrow.setPosition(84 + this.originX, 22 + this.originY);
                        if (++this.blinkCounter > this.blinkDelay) {
                           this.upArrowRaised = true;
                           this.blinkCounter = 0;
                        }
                     } else {
                        this.upDownArrow.setPosition(84 + this.originX, 24 + this.originY);
                        if (++this.blinkCounter > this.blinkDelay) {
                           this.upArrowRaised = false;
                           this.blinkCounter = 0;
                        }
                     }

                     this.upDownArrow.paint(this.gfx);
                  }
               }
            }
            break;
         case 1:
            this.drawTargetSelect();
            break;
         case 2:
            this.drawTargetSelect();
            // The list is reloaded after the effect, so a stack used up disappears and the cursor
            // goes back to the top.
            if (--this.effectTimer == 0) {
               this.itemState = 0;
               this.loadItems(0);
            }
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(this.equipState) {
         case 0:
            this.drawMemberList();
            break;
         case 1:
            this.drawEquipScreen();
            break;
         case 2:
            this.drawEquipScreen();
            break;
         default:
            break;
         }
         break;
      case 5:
         if (this.optionState == 0) {
            // Highlight bar and cursor follow optionIndex, one itemHeight per row.
            this.gfx.drawRGB(this.rowHighlight, 0, this.rowHighlightWidth, this.optionLayout[6], this.optionLayout[7] + this.optionIndex * this.itemHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);
            this.cursor.setPosition(this.optionLayout[6], this.optionLayout[7] + this.optionIndex * this.itemHeight);
            this.cursor.paint(this.gfx);
            this.gfx.setColor(Screen.textColor);

            for(int i = 0; i < this.optionLabels.length; ++i) {
               this.gfx.drawString(this.optionLabels[i], this.optionLayout[0], this.optionLayout[1] + i * this.itemHeight, 20);
            }

            // The ON/OFF text follows the local soundOn copy instead of asking Settings each
            // frame.
            this.gfx.drawString(this.soundOn ? "ON" : "OFF", this.optionLayout[2], this.optionLayout[3], 20);
            this.gfx.setColor(0x483A0E);
            // The volume bar is a 50×7 box filled in proportion to Settings.getVolume() out of
            // 100: a volume of 60 fills 30 pixels.
            this.gfx.drawRect(this.optionLayout[20], this.optionLayout[21], 50, 7);
            this.gfx.setColor(0x560F0F);
            this.gfx.fillRect(this.optionLayout[20], this.optionLayout[21], 50, 7);
            this.gfx.setColor(0xE8CA6E);
            this.gfx.fillRect(this.optionLayout[20], this.optionLayout[21], Settings.getVolume() * 50 / 100, 7);
         } else if (this.optionState == 1) {
            // Shows visibleLines lines starting at textScroll. Because textScroll never goes past
            // length - visibleLines, the index stays inside keyHelpLines whenever there are at
            // least that many lines.
            for(int i = 0; i < this.visibleLines; ++i) {
               this.gfx.setColor(Screen.textColor);
               this.gfx.drawString(this.keyHelpLines[i + this.textScroll], this.optionLayout[10], this.optionLayout[11] + i * this.itemHeight, 20);
            }

            if (this.textScroll > 0) {
               this.upDownArrow.setFrame(0);
               this.upDownArrow.setPosition(this.optionLayout[16], this.optionLayout[17]);
               this.upDownArrow.paint(this.gfx);
            }

            if (this.textScroll < this.maxTextScroll) {
               this.upDownArrow.setFrame(1);
               this.upDownArrow.setPosition(this.optionLayout[18], this.optionLayout[19]);
               this.upDownArrow.paint(this.gfx);
            }
         } else if (this.optionState == 2) {
            this.gfx.setColor(Screen.textColor);

            for(int i = 0; i < this.visibleLines; ++i) {
               // Credits use anchor 17 (TOP|HCENTER), so each line is centred on the layout x.
               this.gfx.drawString(this.creditLines[i + this.textScroll], this.optionLayout[12], this.optionLayout[13] + i * this.itemHeight, 17);
            }

            if (this.textScroll > 0) {
               this.upDownArrow.setFrame(0);
               this.upDownArrow.setPosition(this.optionLayout[16], this.optionLayout[17]);
               this.upDownArrow.paint(this.gfx);
            }

            if (this.textScroll < this.maxTextScroll) {
               this.upDownArrow.setFrame(1);
               this.upDownArrow.setPosition(this.optionLayout[18], this.optionLayout[19]);
               this.upDownArrow.paint(this.gfx);
            }
         } else if (this.optionState == 3) {
            this.gfx.setColor(Screen.textColor);

            // The version lines are all drawn at once, with no scrolling.
            for(int i = 0; i < this.versionLines.length; ++i) {
               this.gfx.drawString(this.versionLines[i], this.optionLayout[14], this.optionLayout[15] + i * this.itemHeight, 17);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * On the bar itself the selection frame marks commandIndex. Inside a screen the entered frame
    * marks it instead. Both frames sit at commandIndex × cellSize.
    */
   private void drawCommandBar() {
      this.commandBackground.paint(this.gfx);
      if (this.menuState != 0) {
         this.commandEnter.setFrame(this.commandIndex);
         this.commandEnter.setPosition(this.originX + this.commandIndex * this.cellSize, this.originY);
         this.commandEnter.paint(this.gfx);
         return;
      }

      this.commandSelect.setFrame(this.commandIndex);
      this.commandSelect.setPosition(this.originX + this.commandIndex * this.cellSize, this.originY);
      this.commandSelect.paint(this.gfx);
   }

   /**
    * Draws one member block at a vertical offset. Only when highlight is on and index equals
    * selected does it add the bar, shift the face by selectedFaceOffset and place the cursor.
    * Everything else is drawn the same for each member.
    */
   private void drawMember(int index, int selected, int offsetY, int unusedX, int unusedY, int unusedWidth, int unusedHeight, boolean highlight) {
      if (highlight && index == selected) {
         this.gfx.drawRGB(this.memberHighlight, 0, this.memberHighlightWidth, this.memberHighlightX, this.memberHighlightY + offsetY, this.memberHighlightWidth, this.memberHighlightHeight, true);
         this.faceSprites[index].setPosition(this.memberLayout[0] + this.selectedFaceOffset, this.memberLayout[1] + offsetY);
         this.faceSprites[index].paint(this.gfx);
         this.cursor.setPosition(this.memberCursorX, this.memberCursorY + offsetY);
         this.cursor.paint(this.gfx);
      } else {
         this.faceSprites[index].setPosition(this.memberLayout[0], this.memberLayout[1] + offsetY);
         this.faceSprites[index].paint(this.gfx);
      }

      this.stateBar.setPosition(this.memberLayout[4], this.memberLayout[5] + offsetY);
      this.stateBar.paint(this.gfx);
      // A portrait whose image failed to load is null and is skipped.
      if (this.portraitSprites[index] != null) {
         this.portraitSprites[index].setPosition(this.memberLayout[2], this.memberLayout[3] + offsetY);
         this.portraitSprites[index].paint(this.gfx);
      }

      Character member = this.members[index];
      // Current and maximum HP and MP, level and experience are all right-anchored (24). getMaxHp
      // is called with 0 both here and where HP is clamped elsewhere.
      this.drawNumber(this.gfx, this.whiteDigits, member.getHp(), this.memberLayout[6], this.memberLayout[7] + offsetY, this.digitGaps[0], 24);
      this.drawNumber(this.gfx, this.whiteDigits, member.getMaxHp(0), this.memberLayout[8], this.memberLayout[9] + offsetY, this.digitGaps[0], 24);
      // Bars scale value/max to barWidth in drawBar. A member at 0 HP or 0 MP gets no bar.
      drawBar(this.gfx, this.hpBar, member.getHp(), member.getMaxHp(0), this.memberLayout[10], this.memberLayout[11] + offsetY, this.barWidth);
      this.drawNumber(this.gfx, this.whiteDigits, member.getMp(), this.memberLayout[12], this.memberLayout[13] + offsetY, this.digitGaps[0], 24);
      this.drawNumber(this.gfx, this.whiteDigits, member.getMaxMp(), this.memberLayout[14], this.memberLayout[15] + offsetY, this.digitGaps[0], 24);
      drawBar(this.gfx, this.mpBar, member.getMp(), member.getMaxMp(), this.memberLayout[16], this.memberLayout[17] + offsetY, this.barWidth);
      this.drawNumber(this.gfx, this.whiteDigits, member.getLevel(), this.memberLayout[18], this.memberLayout[19] + offsetY, this.digitGaps[0], 24);
      this.drawNumber(this.gfx, this.whiteDigits, member.getExp(), this.memberLayout[20], this.memberLayout[21] + offsetY, this.digitGaps[0], 24);
      // Experience needed for the next level, drawn in red.
      this.drawNumber(this.gfx, this.redDigits, member.getNextExp(), this.memberLayout[22], this.memberLayout[23] + offsetY, this.digitGaps[0], 24);
   }

   /**
    * The member list serves as the command-bar screen and as the member picker in screens whose
    * state is 0.
    */
   private void drawMemberList() {
      this.drawCommandBar();
      this.memberPanel1.paint(this.gfx);
      this.memberPanel2.paint(this.gfx);
      this.memberPanel3.paint(this.gfx);

      for(int i = 0; i < this.members.length; ++i) {
         int offsetY = this.memberRowHeight * i;
         // Only inside a screen (menuState other than 0) does the row at memberIndex get a
         // highlight and cursor. On the command bar all rows look the same.
         this.drawMember(i, this.memberIndex, offsetY, 0, 0, 0, 0, this.menuState != 0);
      }

      // Gold is shown only on the command-bar screen.
      if (this.menuState == 0) {
         this.moneyBackground.setPosition(this.moneyLayout[0], this.moneyLayout[1]);
         this.moneyBackground.paint(this.gfx);
         this.drawNumber(this.gfx, this.whiteDigits, RPGMIDlet.instance.inventory.gold, this.moneyLayout[2], this.moneyLayout[3], this.digitGaps[0], 24);
      }
   }

   /**
    * Draws the selected member's header with attack and defence totals, the slot list with the
    * highlighted slot's description, and the candidate popup with stat differences when one is
    * open. The cursor is painted last so it sits on top.
    */
   private void drawEquipScreen() {
      this.drawCommandBar();
      this.equipTopPanel.paint(this.gfx);
      this.equipListPanel.paint(this.gfx);
      this.drawMember(this.memberIndex, -1, 0, 0, 0, 0, 0, false);
      this.atkIcon.paint(this.gfx);
      this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getAttack(), this.equipTotalLayout[0], this.equipTotalLayout[1], this.digitGaps[0], 24);
      this.defIcon.paint(this.gfx);
      this.drawNumber(this.gfx, this.whiteDigits, this.members[this.memberIndex].getDefense(), this.equipTotalLayout[2], this.equipTotalLayout[3], this.digitGaps[0], 24);
      // The highlight follows slotIndex even while the popup is open, marking which slot the
      // choice will fill.
      this.gfx.drawRGB(this.rowHighlight, 0, this.rowHighlightWidth, this.equipSlotLayout[0], this.equipSlotLayout[1] + this.slotIndex * this.itemHeight, this.rowHighlightWidth, this.rowHighlightHeight, true);

      for(int i = 0; i < this.equipRowCount; ++i) {
         this.itemIcons.setFrame(i);
         this.itemIcons.setPosition(this.equipSlotLayout[2], this.equipSlotLayout[3] + i * this.itemHeight);
         this.itemIcons.paint(this.gfx);
         if (this.equippedItems.size() > 0) {
            if (i == this.slotIndex) {
               // While the popup is open, drawTextList scrolls the candidate's description through
               // the same shared fields. The slot's own description is hidden then, so the two
               // never fight over the scroll state.
               if (this.equippedItems.elementAt(i) != null && !this.choosingEquipment) {
                  this.gfx.setColor(Screen.hintColor);
                  Equipment equipment = (Equipment)this.equippedItems.elementAt(this.slotIndex);
                  if (this.scrollTarget != this.slotIndex) {
                     this.scrollTarget = this.slotIndex;
                     this.scrollOffset = 0;
                     this.scrollIndent = 0;
                  }

                  int length = equipment.description.length();
                  this.gfx.setColor(Screen.hintColor);
                  if (length <= this.visibleChars) {
                     this.gfx.drawString(equipment.description, this.descriptionX, this.descriptionY, 20);
                  } else if (length - this.scrollOffset >= this.visibleChars) {
                     this.gfx.drawSubstring(equipment.description, this.scrollOffset, this.visibleChars - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                  } else if (this.scrollOffset < length) {
                     this.gfx.drawSubstring(equipment.description, this.scrollOffset, length - this.scrollOffset - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                  }

                  this.now = System.currentTimeMillis();
                  if (this.now - this.lastScrollTime > 300 + (this.scrollOffset == 0 ? (this.scrollIndent == 0 ? 1700 : 0) : 0)) {
                     this.lastScrollTime = this.now;
                     if (--this.scrollIndent < 0) {
                        this.scrollIndent = 0;
                        ++this.scrollOffset;
                     }

                     if (this.scrollOffset >= length + 3) {
                        this.scrollOffset = 0;
                        this.scrollIndent = this.visibleChars - 1;
                     }
                  }
               }

               this.gfx.setColor(Screen.selectColor);
            } else {
               this.gfx.setColor(Screen.textColor);
            }

            if (this.equippedItems.elementAt(i) != null) {
               this.gfx.drawString(((Equipment)this.equippedItems.elementAt(i)).name, this.equipSlotLayout[4], this.equipSlotLayout[5] + i * this.itemHeight, 20);
            }
         }
      }

      // The cursor moves into the popup row for candidateIndex on its page. If the popup has no
      // candidates, it stays where it was last placed.
      if (this.choosingEquipment) {
         if (this.candidates.size() > 0) {
            this.cursor.setPosition(this.candidateCursorX, this.candidateCursorY + this.candidateIndex % this.candidatesPerPage * this.itemHeight);
         }
      } else {
         this.cursor.setPosition(this.slotCursorX, this.slotCursorY + this.slotIndex * this.itemHeight);
      }

      if (this.choosingEquipment) {
         this.popup.setPosition(this.popupLayout[2], this.popupLayout[3]);
         this.popup.paint(this.gfx);
         if (this.candidates.size() > 0) {
            // Candidate minus current bonus: equipped attack 12 and candidate 20 give +8, drawn
            // with a plus sign in blue. Going to 5 gives -7, drawn as 7 with a minus sign in red.
            // Equal values give a white 0.
            int attackDiff = statDifference((Equipment)this.equippedItems.elementAt(this.slotIndex), (Equipment)this.candidates.elementAt(this.candidateIndex), 0);
            if (attackDiff > 0) {
               this.plusIcon.setPosition(this.statDiffLayout[0][0], this.statDiffLayout[0][1]);
               this.plusIcon.paint(this.gfx);
               this.drawNumber(this.gfx, this.blueDigits, Math.abs(attackDiff), this.statDiffLayout[0][2], this.statDiffLayout[0][3], this.digitGaps[0], 20);
            } else if (attackDiff == 0) {
               this.drawNumber(this.gfx, this.whiteDigits, Math.abs(attackDiff), this.statDiffLayout[0][2], this.statDiffLayout[0][3], this.digitGaps[0], 20);
            } else {
               this.minusIcon.setPosition(this.statDiffLayout[0][0], this.statDiffLayout[0][1]);
               this.minusIcon.paint(this.gfx);
               this.drawNumber(this.gfx, this.redDigits, Math.abs(attackDiff), this.statDiffLayout[0][2], this.statDiffLayout[0][3], this.digitGaps[0], 20);
            }

            int defenseDiff = statDifference((Equipment)this.equippedItems.elementAt(this.slotIndex), (Equipment)this.candidates.elementAt(this.candidateIndex), 1);
            if (defenseDiff > 0) {
               this.plusIcon.setPosition(this.statDiffLayout[1][0], this.statDiffLayout[1][1]);
               this.plusIcon.paint(this.gfx);
               this.drawNumber(this.gfx, this.blueDigits, Math.abs(defenseDiff), this.statDiffLayout[1][2], this.statDiffLayout[1][3], this.digitGaps[0], 20);
            } else if (defenseDiff == 0) {
               this.drawNumber(this.gfx, this.whiteDigits, Math.abs(defenseDiff), this.statDiffLayout[1][2], this.statDiffLayout[1][3], this.digitGaps[0], 20);
            } else {
               this.minusIcon.setPosition(this.statDiffLayout[1][0], this.statDiffLayout[1][1]);
               this.minusIcon.paint(this.gfx);
               this.drawNumber(this.gfx, this.redDigits, Math.abs(defenseDiff), this.statDiffLayout[1][2], this.statDiffLayout[1][3], this.digitGaps[0], 20);
            }

            // Candidates drawn with checkLevel on turn red when the member's level is below the
            // piece's required level.
            this.drawTextList(this.gfx, this.candidates, 1, this.candidateIndex, this.candidatePage, this.candidatesPerPage, this.candidatePageCount, this.popupLayout[2] + 8, this.popupLayout[3] + 4, this.itemHeight, true);
            if (this.candidatePageCount > 1) {
               boolean showDown = false;
               boolean showUp = false;
               if (this.candidatePage == 0) {
                  showDown = true;
               } else if (this.candidatePage == this.candidatePageCount - 1) {
                  showUp = true;
               } else {
                  showUp = true;
                  showDown = true;
               }

               if (showDown) {
                  this.upDownArrow.setFrame(1);
                  if (!this.downArrowRaised) {
                     this.upDownArrow.setPosition(154 + this.originX, 174 + this.originY);
                     if (++this.blinkCounter > this.blinkDelay) {
                        this.downArrowRaised = true;
                        this.blinkCounter = 0;
                     }
                  } else {
                     this.upDownArrow.setPosition(154 + this.originX, 176 + this.originY);
                     if (++this.blinkCounter > this.blinkDelay) {
                        this.downArrowRaised = false;
                        this.blinkCounter = 0;
                     }
                  }

                  this.upDownArrow.paint(this.gfx);
               }

               if (showUp) {
                  this.upDownArrow.setFrame(0);
                  if (!this.upArrowRaised) {
                     this.upDownArrow.setPosition(154 + this.originX, 114 + this.originY);
                     if (++this.blinkCounter > this.blinkDelay) {
                        this.upArrowRaised = true;
                        this.blinkCounter = 0;
                     }
                  } else {
                     this.upDownArrow.setPosition(154 + this.originX, 116 + this.originY);
                     if (++this.blinkCounter > this.blinkDelay) {
                        this.upArrowRaised = false;
                        this.blinkCounter = 0;
                     }
                  }

                  this.upDownArrow.paint(this.gfx);
               }
            }
         }
      }

      // Painted after the popup so it shows on top of it.
      this.cursor.paint(this.gfx);
   }

   /**
    * Lists the party under a title made of the item or skill name followed by a prompt. The rows
    * are shifted 8 pixels down to clear the title panel.
    */
   private void drawTargetSelect() {
      this.titlePanel.paint(this.gfx);
      int x = 6 + this.originX;
      int y = 4 + this.originY;
      this.gfx.setColor(Screen.selectColor);
      if (this.menuState == 3) {
         this.gfx.drawString(this.selectedItem.name, x, y, 20);
         // The prompt starts after the name, using length × charWidth as the name's width.
         x += this.selectedItem.name.length() * this.charWidth;
      } else if (this.menuState == 2) {
         this.gfx.drawString(this.selectedSkill.name, x, y, 20);
         x += this.selectedSkill.name.length() * this.charWidth;
      }

      this.gfx.setColor(0);
      this.gfx.drawString(Text.useOnWhomPrompt(), x, y, 20);

      for(int i = 0; i < this.members.length; ++i) {
         int offsetY = this.memberRowHeight * i;
         // whole-party targets highlight every member
         if (this.menuState == 3 && (this.selectedItem.target == 2 || this.selectedItem.target == 4) || this.menuState == 2 && (this.selectedSkill.target == 2 || this.selectedSkill.target == 4)) {
            // Passing the row's own index as the selection highlights every row when the item or
            // skill acts on the whole party.
            this.drawMember(i, i, offsetY + 8, 0, 0, 0, 0, true);
         } else {
            this.drawMember(i, this.targetIndex, offsetY + 8, 0, 0, 0, 0, true);
         }
      }
   }

   /**
    * Rebuilds equippedItems with exactly equipSlotCount entries for the given member. A zero id
    * becomes null and any other id is resolved through the inventory. With no members the list is
    * left as it was.
    */
   private void loadEquipment(int index) {
      if (this.memberCount > 0) {
         Character member = this.members[index];
         int[] ids = member.getEquipmentIds();
         this.equippedItems.removeAllElements();

         for(int slot = 0; slot < this.equipSlotCount; ++slot) {
            Equipment equipment = null;
            if (ids[slot] != 0) {
               equipment = RPGMIDlet.instance.inventory.getEquipment(ids[slot]);
            }

            this.equippedItems.addElement(equipment);
         }
      }
   }

   /**
    * Builds the popup list for one slot. It starts with an unequip entry when the slot is filled,
    * then adds each inventory equipment piece whose kind equals the slot number and whose heroIds
    * contain the member's id. A heroIds array listing the member twice adds the piece twice.
    */
   private void loadCandidates(int index, int slot) {
      try {
         if (this.memberCount > 0) {
            Character member = this.members[index];
            this.candidates.removeAllElements();
            if (member.getEquipment(slot) != null) {
               // This entry is always first when present, so a filled slot can be emptied from the
               // top of the list.
               this.candidates.addElement(new Equipment(Text.unequipLabel(), Text.noneLabel()));
            }

            int size = RPGMIDlet.instance.inventory.equipmentSlots.size();

            for(int i = 0; i < size; ++i) {
               int[] entry = (int[])RPGMIDlet.instance.inventory.equipmentSlots.elementAt(i);
               Equipment equipment;
               int[] allowed;
               // Equipment.kind acts as the slot number here and as the icon frame in drawIcons,
               // which keeps slot icons and candidate icons matched.
               if ((equipment = RPGMIDlet.instance.inventory.getEquipment(entry[0])) != null && equipment.kind == slot && (allowed = equipment.heroIds) != null) {
                  for(int j = 0; j < allowed.length; ++j) {
                     if (allowed[j] == member.id) {
                        this.candidates.addElement(equipment);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // order 0 lists items before equipment, order 1 equipment first
   private void loadItems(int order) {
      // Both vectors are cleared together so their indices stay paired.
      this.itemList.removeAllElements();
      this.itemCounts.removeAllElements();
      switch(order) {
      case 0: {
         int size = this.inventory.itemSlots.size();

         for(int i = 0; i < size; ++i) {
            int[] entry = (int[])this.inventory.itemSlots.elementAt(i);
            Item item;
            if ((item = RPGMIDlet.instance.inventory.getItem(entry[0])) != null) {
               this.itemList.addElement(item);
               this.itemCounts.addElement(Integer.toString(entry[1]));
            }
         }

         int equipmentSize = this.inventory.equipmentSlots.size();

         for(int i = 0; i < equipmentSize; ++i) {
            int[] entry = (int[])this.inventory.equipmentSlots.elementAt(i);
            Equipment equipment;
            if ((equipment = RPGMIDlet.instance.inventory.getEquipment(entry[0])) != null) {
               this.itemList.addElement(equipment);
               this.itemCounts.addElement(Integer.toString(entry[1]));
            }
         }
         break;
      }
      case 1: {
         int size = this.inventory.equipmentSlots.size();

         for(int i = 0; i < size; ++i) {
            int[] entry = (int[])this.inventory.equipmentSlots.elementAt(i);
            Equipment equipment;
            if ((equipment = RPGMIDlet.instance.inventory.getEquipment(entry[0])) != null) {
               this.itemList.addElement(equipment);
               this.itemCounts.addElement(Integer.toString(entry[1]));
            }
         }

         int itemSize = this.inventory.itemSlots.size();

         for(int i = 0; i < itemSize; ++i) {
            int[] entry = (int[])this.inventory.itemSlots.elementAt(i);
            Item item;
            if ((item = RPGMIDlet.instance.inventory.getItem(entry[0])) != null) {
               this.itemList.addElement(item);
               this.itemCounts.addElement(Integer.toString(entry[1]));
            }
         }
         break;
      }
      default:
         break;
      }

      // Page count is rounded up: 15 entries at 7 per page give 2 full pages plus 1, so 3. With no
      // entries the index, last index and page fields keep their previous values.
      if (this.itemList.size() > 0) {
         this.itemIndex = 0;
         this.lastItemIndex = this.itemList.size() - 1;
         this.itemPage = 0;
         this.itemPageCount = this.itemList.size() / this.itemsPerPage;
         if (this.itemList.size() % this.itemsPerPage > 0) {
            ++this.itemPageCount;
         }
      }
   }

   /**
    * Rebuilds skills for one member and resets paging. With menuOnly set, only abilities whose
    * useScope is 0 or 2 are kept. With no members nothing changes.
    */
   private void loadSkills(int index, int perPage, boolean menuOnly) {
      if (this.memberCount > 0) {
         Character member = this.members[index];
         this.skills.removeAllElements();
         int size = member.getSkills().size();

         for(int i = 0; i < size; ++i) {
            // Member skills are stored as id strings, which are parsed and turned into fresh
            // Ability objects each time.
            Ability ability = new Ability(Integer.parseInt((String)member.getSkills().elementAt(i)));
            if (!menuOnly || ability.useScope == 0 || ability.useScope == 2) {
               this.skills.addElement(ability);
            }
         }

         this.skillCount = this.skills.size();
         // With no skills the count starts at 1. Otherwise it is the rounded-up page count: 23
         // skills at 11 per page give 2 + 1 = 3. An empty list still has one page, so the page
         // arithmetic never divides into zero pages.
         this.skillPageCount = this.skills.size() > 0 ? this.skills.size() / perPage : 1;
         if (this.skills.size() % perPage != 0) {
            ++this.skillPageCount;
         }

         this.skillPage = 0;
         this.skillIndex = 0;
      }
   }

   /**
    * Returns a new width × height array with every pixel set to the given colour, for use with
    * drawRGB.
    */
   private static int[] fillArray(int width, int height, int color) {
      int[] values = new int[width * height];

      for(int i = 0; i < values.length; ++i) {
         values[i] = color;
      }

      return values;
   }

   /**
    * One pass per frame: read the key state, let the handler for the current screen change state
    * if the repeat delay allows, draw, flush, then sleep frameDelay. An exception in input or
    * drawing is printed and the loop carries on with the next frame.
    */
   public final void runLoop() {
      while(!this.finished) {
         try {
            // getKeyStates returns a bit set, and every comparison below uses ==, so pressing two
            // keys at once matches no branch.
            int keyStates = this.canvas.getKeyStates();
            if (++this.keyDelay > 3) {
               switch(this.menuState) {
               case 0:
                  if (keyStates == GameCanvas.LEFT_PRESSED) {
                     if (--this.commandIndex < 0) {
                        this.commandIndex = this.lastCommand;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     if (++this.commandIndex > this.lastCommand) {
                        this.commandIndex = 0;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.commandIndex) {
                     case 0:
                        this.setMenuState((byte)1);
                        break;
                     case 1:
                        this.setMenuState((byte)2);
                        break;
                     case 2:
                        this.setMenuState((byte)3);
                        break;
                     case 3:
                        this.setMenuState((byte)4);
                        break;
                     case 4:
                        this.setMenuState((byte)5);
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     this.finished = true;
                  }
                  break;
               case 1:
                  if (keyStates == GameCanvas.UP_PRESSED) {
                     switch(this.statusState) {
                     case 0:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }
                        break;
                     case 2:
                        // Going above the first skill page leaves the skill view for the stats
                        // view. The next down press calls loadSkills, which resets the page to 0.
                        --this.skillPage;
                        if (this.skillPage < 0) {
                           this.statusState = 1;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                     switch(this.statusState) {
                     case 0:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }
                        break;
                     // Entering the skill pages loads every skill, unfiltered, and restarts the
                     // arrow bob and the scroll clock.
                     case 1:
                        this.loadSkills(this.memberIndex, this.statusSkillsPerPage, false);
                        this.blinkCounter = this.blinkDelay;
                        this.statusState = 2;
                        this.lastScrollTime = System.currentTimeMillis();
                        break;
                     case 2:
                        if (++this.skillPage > this.skillPageCount - 1) {
                           this.skillPage = this.skillPageCount - 1;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                     switch(this.statusState) {
                     case 1:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }

                        // Changing member must reload equipment, and on the skill page also the
                        // skill list, or the previous member's slots and skills would stay on
                        // screen.
                        this.loadEquipment(this.memberIndex);
                        break;
                     case 2:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }

                        this.loadEquipment(this.memberIndex);
                        this.loadSkills(this.memberIndex, this.statusSkillsPerPage, false);
                        this.blinkCounter = this.blinkDelay;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     switch(this.statusState) {
                     case 1:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }

                        this.loadEquipment(this.memberIndex);
                        break;
                     case 2:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }

                        this.loadEquipment(this.memberIndex);
                        this.loadSkills(this.memberIndex, this.statusSkillsPerPage, false);
                        this.blinkCounter = this.blinkDelay;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.statusState) {
                     case 0:
                        this.loadEquipment(this.memberIndex);
                        this.statusState = 1;
                        break;
                     case 1:
                        // Debug only: toggles the member's enabled flag, which the stats page
                        // shows as Yes or No.
                        if (this.debugMode) {
                           this.members[this.memberIndex].setEnabled(!this.members[this.memberIndex].isEnabled());
                        }
                        break;
                     case 2:
                        if (this.debugMode) {
                           // Debug only: adds 5000 gold and 99 of every non-key item and every
                           // equipment piece that the inventory resolves within the two scanned id
                           // ranges.
                           RPGMIDlet.instance.inventory.addGold(5000);

                           for(int id = 1100000; id < 1107000; ++id) {
                              Item item;
                              if ((item = RPGMIDlet.instance.inventory.getItem(id)) != null && !item.keyItem) {
                                 RPGMIDlet.instance.inventory.addItemAmount(id, 99);
                              }
                           }

                           for(int id = 1200000; id < 1207000; ++id) {
                              if (RPGMIDlet.instance.inventory.getEquipment(id) != null) {
                                 RPGMIDlet.instance.inventory.addEquipmentAmount(id, 99);
                              }
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     switch(this.statusState) {
                     case 1:
                        // menuState is set directly instead of through setMenuState, so
                        // commandIndex is kept and the bar returns to the command just left.
                        this.menuState = 0;
                        this.releaseState((byte)1);
                        break;
                     case 2:
                        this.menuState = 0;
                        this.releaseState((byte)1);
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.GAME_A_PRESSED) {
                     switch(this.statusState) {
                     case 1:
                        if (this.debugMode) {
                           // Debug only: lowers the level by one, down to a minimum of 1, and
                           // reapplies that level's stats and skills through applyLevel.
                           int level = this.members[this.memberIndex].getLevel();
                           if (--level < 1) {
                              level = 1;
                           }

                           applyLevel(level, this.members[this.memberIndex]);
                           this.loadSkills(this.memberIndex, this.statusSkillsPerPage, false);
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.GAME_B_PRESSED) {
                     switch(this.statusState) {
                     case 1:
                        if (this.debugMode) {
                           int level = this.members[this.memberIndex].getLevel();
                           // Debug only: raises the level by one, up to the member's maximum, then
                           // reapplies the stats and skills.
                           ++level;
                           if (level > this.members[this.memberIndex].getMaxLevel()) {
                              level = this.members[this.memberIndex].getMaxLevel();
                           }

                           applyLevel(level, this.members[this.memberIndex]);
                           this.loadSkills(this.memberIndex, this.statusSkillsPerPage, false);
                        }
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 2:
                  if (keyStates == GameCanvas.UP_PRESSED) {
                     switch(this.skillState) {
                     case 0:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }
                        break;
                     case 1:
                        // Up and down move by skillColumns, which is one row in either layout. The
                        // page is recomputed from the absolute index, and going past either end
                        // clamps to the first or last skill.
                        this.skillIndex -= this.skillColumns;
                        if (this.skillIndex < 0) {
                           this.skillIndex = 0;
                           this.skillPage = 0;
                        } else {
                           this.skillPage = this.skillIndex / this.skillsPerPage;
                        }
                        break;
                     case 2:
                        if (--this.targetIndex < 0) {
                           this.targetIndex = this.memberCount - 1;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                     switch(this.skillState) {
                     case 0:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }
                        break;
                     case 1:
                        this.skillIndex += this.skillColumns;
                        if (this.skillIndex > this.skillCount - 1) {
                           this.skillIndex = this.skillCount - 1;
                           this.skillPage = this.skillPageCount - 1;
                        } else {
                           this.skillPage = this.skillIndex / this.skillsPerPage;
                        }
                        break;
                     case 2:
                        if (++this.targetIndex > this.memberCount - 1) {
                           this.targetIndex = 0;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                     switch(this.skillState) {
                     case 1:
                        --this.skillIndex;
                        if (this.skillIndex < 0) {
                           this.skillIndex = 0;
                           this.skillPage = 0;
                        } else {
                           this.skillPage = this.skillIndex / this.skillsPerPage;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     switch(this.skillState) {
                     case 1:
                        ++this.skillIndex;
                        if (this.skillIndex > this.skillCount - 1) {
                           this.skillIndex = this.skillCount - 1;
                           this.skillPage = this.skillPageCount - 1;
                        } else {
                           this.skillPage = this.skillIndex / this.skillsPerPage;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.skillState) {
                     case 0:
                        this.skillState = 1;
                        this.loadSkills(this.memberIndex, this.skillsPerPage, true);
                        break;
                     case 1:
                        if (this.skills.size() > 0) {
                           Character caster = this.members[this.memberIndex];
                           this.selectedSkill = (Ability)this.skills.elementAt(this.skillIndex);
                           // A skill moves on to the target pick only when the caster has enough
                           // MP and its target value is between 1 and 4. Otherwise only showNotice
                           // is set.
                           if (caster.getMp() >= this.selectedSkill.mpCost && this.selectedSkill.target >= 1 && this.selectedSkill.target <= 4) {
                              this.skillState = 2;
                              this.targetIndex = 0;
                           } else {
                              this.showNotice = true;
                           }
                        }
                        break;
                     case 2:
                        if (this.selectedSkill != null) {
                           // Target values 1 and 3 act on the chosen member, and 2 and 4 act on
                           // each member in turn. Any other value applies nothing, but the MP is
                           // still spent.
                           if (this.selectedSkill.target != 1 && this.selectedSkill.target != 3) {
                              if (this.selectedSkill.target == 2 || this.selectedSkill.target == 4) {
                                 for(int i = 0; i < this.memberCount; ++i) {
                                    this.applyEffect(this.members[i], (byte)2);
                                 }
                              }
                           } else {
                              this.applyEffect(this.members[this.targetIndex], (byte)2);
                           }

                           // MP is taken from the caster after the effect is applied, then the
                           // 10-frame effect screen starts.
                           this.members[this.memberIndex].setMp(this.members[this.memberIndex].getMp() - this.selectedSkill.mpCost);
                           this.effectTimer = 10;
                           this.skillState = 3;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.GAME_A_PRESSED) {
                     switch(this.skillState) {
                     case 1:
                        // The page keys jump a whole page, clamping at the first and last, and put
                        // the cursor on the first skill of that page.
                        if (--this.skillPage < 0) {
                           this.skillPage = 0;
                        }

                        this.skillIndex = this.skillPage * this.skillsPerPage;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.GAME_B_PRESSED) {
                     switch(this.skillState) {
                     case 1:
                        if (++this.skillPage > this.skillPageCount - 1) {
                           this.skillPage = this.skillPageCount - 1;
                        }

                        this.skillIndex = this.skillPage * this.skillsPerPage;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     switch(this.skillState) {
                     case 0:
                        this.menuState = 0;
                        this.releaseState((byte)2);
                        break;
                     case 1:
                        // Back steps out one level at a time: from the target pick to the list,
                        // from the list to the member list, and from there to the bar.
                        this.skillState = 0;
                        break;
                     case 2:
                        this.skillState = 1;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 3:
                  if (keyStates == GameCanvas.UP_PRESSED) {
                     switch(this.itemState) {
                     case 0:
                        // While the notice is up, the key only dismisses it and the cursor does
                        // not move.
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        --this.itemIndex;
                        if (this.itemIndex < 0) {
                           this.itemIndex = 0;
                           this.itemPage = 0;
                        } else {
                           this.itemPage = this.itemIndex / this.itemsPerPage;
                        }
                        break;
                     case 1:
                        if (--this.targetIndex < 0) {
                           this.targetIndex = this.memberCount - 1;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                     switch(this.itemState) {
                     case 0:
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        // Moving past the last entry clamps to it and to the last page. Otherwise
                        // the page follows the index.
                        ++this.itemIndex;
                        if (this.itemIndex > this.lastItemIndex) {
                           this.itemIndex = this.lastItemIndex;
                           this.itemPage = this.itemPageCount - 1;
                        } else {
                           this.itemPage = this.itemIndex / this.itemsPerPage;
                        }
                        break;
                     case 1:
                        if (++this.targetIndex > this.memberCount - 1) {
                           this.targetIndex = 0;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                     switch(this.itemState) {
                     case 0:
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        // Left and right change the page, clamped at both ends, and put the cursor
                        // on that page's first entry.
                        if (--this.itemPage < 0) {
                           this.itemPage = 0;
                        }

                        this.itemIndex = this.itemPage * this.itemsPerPage;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     switch(this.itemState) {
                     case 0:
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        if (++this.itemPage > this.itemPageCount - 1) {
                           this.itemPage = this.itemPageCount - 1;
                        }

                        this.itemIndex = this.itemPage * this.itemsPerPage;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.itemState) {
                     case 0:
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        if (this.itemList.size() > 0) {
                           Object entry = this.itemList.elementAt(this.itemIndex);
                           if (entry instanceof Item) {
                              this.selectedItem = (Item)entry;
                              Item item = this.selectedItem;
                              // items bound to an event close the menu and start it
                              if (item.eventId != 0) {
                                 // An item with an event loads its script. When a script comes
                                 // back, one item is used and the menu closes so the event can
                                 // start.
                                 this.pendingEvent = StageLoader.loadScript(item.eventId);
                                 if (this.pendingEvent != null) {
                                    this.inventory.removeItemAmount(item.id, 1);
                                    this.finished = true;
                                 }
                              }

                              // Items of kind 1, and items whose target falls outside 1 to 4,
                              // never reach the target pick.
                              if (this.selectedItem.kind != 1 && this.selectedItem.target >= 1 && this.selectedItem.target <= 4) {
                                 this.itemState = 1;
                                 this.targetIndex = 0;
                              }
                           } else if (entry instanceof Equipment) {
                              this.showNotice = true;
                           }
                        }
                        break;
                     case 1:
                        // Targets 1 and 3 use the chosen member, and 2 and 4 apply to each member.
                        // One item is removed afterwards in every case.
                        if (this.selectedItem.target != 1 && this.selectedItem.target != 3) {
                           if (this.selectedItem.target == 2 || this.selectedItem.target == 4) {
                              for(int i = 0; i < this.memberCount; ++i) {
                                 this.applyEffect(this.members[i], (byte)3);
                              }
                           }
                        } else {
                           this.applyEffect(this.members[this.targetIndex], (byte)3);
                        }

                        this.inventory.removeItemAmount(this.selectedItem.id, 1);
                        this.effectTimer = 10;
                        this.itemState = 2;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     switch(this.itemState) {
                     case 0:
                        if (this.showNotice) {
                           this.showNotice = false;
                           break;
                        }

                        this.menuState = 0;
                        this.releaseState((byte)3);
                        break;
                     case 1:
                        this.itemState = 0;
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.GAME_D_PRESSED) {
                     this.showSortMenu();
                  }
                  break;
               case 4:
                  if (keyStates == GameCanvas.UP_PRESSED) {
                     switch(this.equipState) {
                     case 0:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }
                        break;
                     case 1:
                        // Up and down wrap over equipRowCount slots.
                        if (--this.slotIndex < 0) {
                           this.slotIndex = this.equipRowCount - 1;
                        }
                        break;
                     case 2:
                        --this.candidateIndex;
                        if (this.candidateIndex < 0) {
                           this.candidateIndex = 0;
                           this.candidatePage = 0;
                        } else {
                           this.candidatePage = this.candidateIndex / this.candidatesPerPage;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                     switch(this.equipState) {
                     case 0:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }
                        break;
                     case 1:
                        if (++this.slotIndex > this.equipRowCount - 1) {
                           this.slotIndex = 0;
                        }
                        break;
                     case 2:
                        // Moving past the last candidate clamps to the last one and to the last
                        // page.
                        ++this.candidateIndex;
                        if (this.candidateIndex >= this.candidateCount) {
                           this.candidateIndex = this.candidateCount - 1;
                           this.candidatePage = this.candidatePageCount - 1;
                        } else {
                           this.candidatePage = this.candidateIndex / this.candidatesPerPage;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                     // Left and right on the slot list switch members and reload their equipment.
                     switch(this.equipState) {
                     case 1:
                        if (--this.memberIndex < 0) {
                           this.memberIndex = this.memberCount - 1;
                        }

                        this.loadEquipment(this.memberIndex);
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     switch(this.equipState) {
                     case 1:
                        if (++this.memberIndex > this.memberCount - 1) {
                           this.memberIndex = 0;
                        }

                        this.loadEquipment(this.memberIndex);
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.equipState) {
                     case 1:
                        // Builds the candidate list for this slot and member, then resets its
                        // paging with a rounded-up page count: 5 candidates at 4 per page give 2
                        // pages.
                        this.loadCandidates(this.memberIndex, this.slotIndex);
                        this.candidateIndex = 0;
                        this.candidateCount = this.candidates.size();
                        this.candidatePage = 0;
                        this.candidatePageCount = this.candidateCount / this.candidatesPerPage;
                        if (this.candidateCount % this.candidatesPerPage != 0) {
                           ++this.candidatePageCount;
                        }

                        this.choosingEquipment = true;
                        this.equipState = 2;
                        break;
                     case 2:
                        if (this.candidates.size() > 0) {
                           // A candidate above the member's level shows a blocking message, and
                           // nothing is changed.
                           if (this.members[this.memberIndex].getLevel() < ((Equipment)this.candidates.elementAt(this.candidateIndex)).requiredLevel) {
                              this.showMessage(Text.levelTooLowMessage(), 4);
                           } else {
                              Character member = this.members[this.memberIndex];
                              Inventory stock = this.inventory;
                              int slot = this.slotIndex;
                              int newId = ((Equipment)this.candidates.elementAt(this.candidateIndex)).id;
                              int[] ids;
                              // the piece taken off goes back into the inventory
                              if ((ids = member.getEquipmentIds())[slot] != 0) {
                                 stock.addEquipmentAmount(ids[slot], 1);
                              }

                              // The inventory is updated on both sides: the old piece goes back
                              // into stock and one of the new piece is taken out.
                              member.setEquipment(slot, newId);
                              stock.removeEquipmentAmount(newId, 1);
                              Character equipped;
                              // Changing equipment can lower max HP or MP, so current values above
                              // the new maxima are cut down to them.
                              if ((equipped = this.members[this.memberIndex]).getHp() > equipped.getMaxHp(0)) {
                                 equipped.setHp(equipped.getMaxHp(0));
                              }

                              if (equipped.getMp() > equipped.getMaxMp()) {
                                 equipped.setMp(equipped.getMaxMp());
                              }

                              this.choosingEquipment = false;
                              this.equipState = 1;
                              this.loadEquipment(this.memberIndex);
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     switch(this.equipState) {
                     case 0:
                        this.menuState = 0;
                        this.releaseState((byte)4);
                        break;
                     case 1:
                        this.menuState = 0;
                        this.releaseState((byte)4);
                        break;
                     case 2:
                        // Backing out of the popup returns to the slot list and changes no
                        // equipment.
                        this.choosingEquipment = false;
                        this.equipState = 1;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 5:
                  // Up and down wrap over the option labels on the list. On the help and credit
                  // pages they scroll between 0 and maxTextScroll.
                  if (keyStates == GameCanvas.UP_PRESSED) {
                     switch(this.optionState) {
                     case 0:
                        if (--this.optionIndex < 0) {
                           this.optionIndex = this.optionLabels.length - 1;
                        }
                        break;
                     case 1:
                     case 2:
                        if (--this.textScroll < 0) {
                           this.textScroll = 0;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                     switch(this.optionState) {
                     case 0:
                        if (++this.optionIndex > this.optionLabels.length - 1) {
                           this.optionIndex = 0;
                        }
                        break;
                     case 1:
                     case 2:
                        if (++this.textScroll > this.maxTextScroll) {
                           this.textScroll = this.maxTextScroll;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                     switch(this.optionState) {
                     case 0:
                        switch(this.optionIndex) {
                        case 1:
                           // Each repeated left press lowers the volume by one more step than the
                           // last: from 50 the presses give 49, 47 and then 44. A right press
                           // resets the count.
                           this.volumeUpSteps = 0;
                           ++this.volumeDownSteps;
                           Settings.setVolume(StageLoader.music, Settings.getVolume() - this.volumeDownSteps);
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                     switch(this.optionState) {
                     case 0:
                        switch(this.optionIndex) {
                        case 1:
                           ++this.volumeUpSteps;
                           this.volumeDownSteps = 0;
                           Settings.setVolume(StageLoader.music, Settings.getVolume() + this.volumeUpSteps);
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                     switch(this.optionState) {
                     case 0:
                        switch(this.optionIndex) {
                        // Option 0 toggles sound. Options 2 to 4 open the key help, credits and
                        // version pages. Option 5 closes the menu and saves, and option 6 closes
                        // it and shows a confirm with false. Option 1 reacts only to left and
                        // right.
                        case 0:
                           this.soundOn = !this.soundOn;
                           Settings.toggleSound();
                           break;
                        case 2:
                           this.optionState = 1;
                           this.textScroll = 0;
                           // A help text shorter than visibleLines makes maxTextScroll negative.
                           // The down handler then clamps textScroll to that negative value.
                           this.maxTextScroll = this.keyHelpLines.length - this.visibleLines;
                           break;
                        case 3:
                           this.textScroll = 0;
                           this.maxTextScroll = this.creditLines.length - this.visibleLines;
                           this.optionState = 2;
                           break;
                        case 4:
                           this.optionState = 3;
                           break;
                        case 5:
                           this.finished = true;
                           GameScreen.instance.saveGame();
                           break;
                        case 6:
                           this.finished = true;
                           GameScreen.instance.showConfirm(false);
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                     switch(this.optionState) {
                     case 0:
                        this.menuState = 0;
                        this.releaseState((byte)5);
                        break;
                     case 1:
                     case 2:
                     case 3:
                        this.optionState = 0;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               default:
                  break;
               }

               // Only a frame with a key held restarts the repeat delay, so an idle frame never
               // delays the next press.
               if (keyStates != 0) {
                  this.keyDelay = 0;
               }
            }

            // Drawing runs on every frame, even those whose input was skipped by the repeat delay,
            // so timers and scrolling keep moving.
            this.draw();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.canvas.flushGraphics();
         try {
            Thread.sleep(this.frameDelay);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Loads an image from "/images/" + folder + name. An existing sprite passed in is returned
    * unchanged, so panels that survive releaseState are not loaded again. Frame sizes below 1 keep
    * the whole image as one frame. A failed load prints the path and name and returns null.
    */
   static Sprite loadSprite(Sprite sprite, String folder, String name, int frameWidth, int frameHeight) {
      if (sprite != null) {
         return sprite;
      }

      Sprite loaded = null;
      try {
         if (frameWidth >= 1 && frameHeight >= 1) {
            loaded = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(folder).append(name).toString()), frameWidth, frameHeight);
         } else {
            loaded = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(folder).append(name).toString()));
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("path = ").append(folder).append(" err!!").toString());
         System.err.println(new StringBuffer().append("image's name = ").append(name).append(" err!!").toString());
         e.printStackTrace();
      }

      return loaded;
   }

   /**
    * Paints a bar one frame-width column at a time. The length is width × value / max: 30 of 120
    * HP on a 40-pixel bar gives 10 columns. The first column uses frame 0, the last frame 2 and
    * the middle ones frame 1. A value of 0 draws nothing.
    */
   private static void drawBar(Graphics graphics, Sprite bar, int value, int max, int x, int y, int width) {
      int length = (int)(width * ((double)value / max));
      if (value != 0) {
         for(int px = x; px < length + x; ++px) {
            if (px == x) {
               bar.setFrame(0);
            } else if (px == length + x - 1) {
               bar.setFrame(2);
            } else {
               bar.setFrame(1);
            }

            bar.setPosition(px, y);
            bar.paint(graphics);
         }
      }
   }

   // stat 0 compares attack, anything else defense
   private static int statDifference(Equipment equipped, Equipment candidate, int stat) {
      int difference;
      if (stat == 0) {
         // The candidate's bonus minus the equipped one's, with an empty slot counting as 0:
         // candidate defMod 6 against an empty slot gives +6. A null candidate gives 0.
         difference = candidate == null ? 0 : candidate.attackMod - (equipped == null ? 0 : equipped.attackMod);
      } else {
         difference = candidate == null ? 0 : candidate.defMod - (equipped == null ? 0 : equipped.defMod);
      }

      return difference;
   }

   // mode 0 draws plain strings, mode 1 equipment names with the scrolling description
   private void drawTextList(Graphics graphics, Vector entries, int mode, int selected, int page, int perPage, int pageCount, int x, int y, int rowHeight, boolean checkLevel) {
      if (entries.size() > 0) {
         int rows;
         // The rows on a page follow the same rule as the item list: the last page holds size %
         // perPage rows, or a full page when the size divides evenly.
         if (page == pageCount - 1) {
            if (entries.size() % perPage != 0) {
               rows = entries.size() % perPage;
            } else {
               rows = perPage;
            }
         } else {
            rows = perPage;
         }

         // Mode 0 expects String entries and centres them with anchor 17. Mode 1 expects Equipment
         // and left-aligns names, scrolling the selected one's description.
         if (mode == 0) {
            for(int row = 0; row < rows; ++row) {
               int index;
               if ((index = page * perPage + row) == selected) {
                  graphics.setColor(Screen.selectColor);
               } else {
                  graphics.setColor(Screen.textColor);
               }

               graphics.drawString((String)entries.elementAt(index), x, y + row * rowHeight, 17);
            }

            return;
         }

         if (mode == 1) {
            for(int row = 0; row < rows; ++row) {
               int index;
               if ((index = page * perPage + row) == selected) {
                  graphics.setColor(Screen.hintColor);
                  Equipment equipment = (Equipment)entries.elementAt(index);
                  // Reuses the shared scroll fields, so opening this list resets the scroll
                  // whenever its selection differs from the last scrolled index.
                  if (this.scrollTarget != selected) {
                     this.scrollTarget = selected;
                     this.scrollOffset = 0;
                     this.scrollIndent = 0;
                  }

                  int length = equipment.description.length();
                  graphics.setColor(Screen.hintColor);
                  if (length <= this.visibleChars) {
                     graphics.drawString(equipment.description, this.descriptionX, this.descriptionY, 20);
                  } else if (length - this.scrollOffset >= this.visibleChars) {
                     graphics.drawSubstring(equipment.description, this.scrollOffset, this.visibleChars - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                  } else if (this.scrollOffset < length) {
                     graphics.drawSubstring(equipment.description, this.scrollOffset, length - this.scrollOffset - this.scrollIndent, this.descriptionX + this.scrollIndent * this.charWidth, this.descriptionY, 20);
                  }

                  this.now = System.currentTimeMillis();
                  if (this.now - this.lastScrollTime > 300 + (this.scrollOffset == 0 ? (this.scrollIndent == 0 ? 1700 : 0) : 0)) {
                     this.lastScrollTime = this.now;
                     if (--this.scrollIndent < 0) {
                        this.scrollIndent = 0;
                        ++this.scrollOffset;
                     }

                     if (this.scrollOffset >= length + 3) {
                        this.scrollOffset = 0;
                        this.scrollIndent = this.visibleChars - 1;
                     }
                  }

                  graphics.setColor(Screen.selectColor);
               } else {
                  graphics.setColor(Screen.textColor);
               }

               // equipment above the member's level is shown in red
               if (checkLevel && this.members[this.memberIndex].getLevel() < ((Equipment)entries.elementAt(index)).requiredLevel) {
                  graphics.setColor(0x960014);
               }

               graphics.drawString(((Equipment)entries.elementAt(index)).name, x, y + row * rowHeight, 20);
            }
         }
      }
   }

   /**
    * Draws one page of ability names in a grid of the given columns. For the entry equal to
    * selected it also scrolls the description at skillLayout[8..9], using the same timing as the
    * item list. A selected value of -1 draws names only.
    */
   private void drawSkillNames(Graphics graphics, Vector abilities, int selected, int page, int perPage, int pageCount, int columns, int x, int y, int columnWidth, int rowHeight) {
      if (abilities.size() > 0) {
         int count;
         if (page == pageCount - 1) {
            if (abilities.size() % perPage != 0) {
               count = abilities.size() % perPage;
            } else {
               count = perPage;
            }
         } else {
            count = perPage;
         }

         for(int i = 0; i < count; ++i) {
            int index = page * perPage + i;
            // Cells are placed from the position within the page, row-major: with two columns,
            // page index 5 lands in column 1, row 2.
            int column = i % columns;
            int row = i / columns;
            Ability ability = (Ability)abilities.elementAt(index);
            graphics.setColor(Screen.textColor);
            if (selected == index) {
               if (this.scrollTarget != selected) {
                  this.scrollTarget = selected;
                  this.scrollOffset = 0;
                  this.scrollIndent = 0;
               }

               graphics.setColor(Screen.hintColor);
               int length;
               if ((length = ability.description.length()) <= this.visibleChars) {
                  graphics.drawString(ability.description, this.skillLayout[8], this.skillLayout[9], 20);
               } else if (length - this.scrollOffset >= this.visibleChars) {
                  graphics.drawSubstring(ability.description, this.scrollOffset, this.visibleChars - this.scrollIndent, this.skillLayout[8] + this.scrollIndent * this.charWidth, this.skillLayout[9], 20);
               } else if (this.scrollOffset < length) {
                  graphics.drawSubstring(ability.description, this.scrollOffset, length - this.scrollOffset - this.scrollIndent, this.skillLayout[8] + this.scrollIndent * this.charWidth, this.skillLayout[9], 20);
               }

               this.now = System.currentTimeMillis();
               if (this.now - this.lastScrollTime > 300 + (this.scrollOffset == 0 ? (this.scrollIndent == 0 ? 1700 : 0) : 0)) {
                  this.lastScrollTime = this.now;
                  if (--this.scrollIndent < 0) {
                     this.scrollIndent = 0;
                     ++this.scrollOffset;
                  }

                  if (this.scrollOffset >= length + 3) {
                     this.scrollOffset = 0;
                     this.scrollIndent = this.visibleChars - 1;
                  }
               }

               graphics.setColor(Screen.selectColor);
            }

            graphics.drawString(ability.name, x + column * columnWidth, y + row * rowHeight, 20);
         }
      }
   }

   /**
    * Draws one page of icons in the same grid order as the names. The frame comes from the entry
    * type and the current screen: item icon, equipment kind or ability miniIcon. On any other
    * screen frame 0 is used.
    */
   private void drawIcons(Graphics graphics, Vector entries, Sprite icons, int page, int perPage, int pageCount, int columns, int x, int y, int columnWidth, int rowHeight) {
      if (entries.size() > 0) {
         int count;
         if (page == pageCount - 1) {
            if (entries.size() % perPage != 0) {
               count = entries.size() % perPage;
            } else {
               count = perPage;
            }
         } else {
            count = perPage;
         }

         for(int i = 0; i < count; ++i) {
            int index = page * perPage + i;
            int column = i % columns;
            int row = i / columns;
            int frame = 0;
            if (this.menuState == 3) {
               Object entry;
               if ((entry = entries.elementAt(index)) instanceof Item) {
                  frame = ((Item)entry).icon;
               } else if (entry instanceof Equipment) {
                  frame = ((Equipment)entry).kind;
               }
            } else if (this.menuState == 2 || this.menuState == 1) {
               frame = ((Ability)entries.elementAt(index)).miniIcon;
            }

            icons.setFrame(frame);
            icons.setPosition(x + column * columnWidth, y + row * rowHeight);
            icons.paint(graphics);
         }
      }
   }

   // blocks until a key is pressed
   private void showMessage(String text, int type) {
      // Waits for all keys to be released first, so the key that opened the message does not close
      // it at once.
      while(this.canvas.getKeyStates() != 0) {
      }

      // Splits the text into rows of 4 characters: 10 characters give (10 + 3) / 4 = 3 rows of 4,
      // 4 and 2.
      int lines = (text.length() + 3) / 4;
      int x = 40 + this.originX;
      int y = 95 + this.originY;
      int rowHeight = this.itemHeight;

      while(true) {
         this.popup.setPosition(this.popupLayout[0], this.popupLayout[1]);
         this.popup.paint(this.gfx);
         this.gfx.setColor(Screen.textColor);

         for(int line = 0; line < lines; ++line) {
            if (line == lines - 1 && text.length() % 4 != 0) {
               this.gfx.drawSubstring(text, line << 2, text.length() % 4, x, y + rowHeight * line, 20);
            } else {
               this.gfx.drawSubstring(text, line << 2, 4, x, y + rowHeight * line, 20);
            }
         }

         this.canvas.flushGraphics();
         // Returns on the first frame with any key held. runLoop then sees that key again on its
         // next read.
         if (this.canvas.getKeyStates() != 0) {
            return;
         }

         try {
            Thread.sleep(33L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Draws an integer with a digit sheet. It counts the digits of the absolute value, finds a
    * start point from the Graphics anchor, then paints each digit left to right. A negative value
    * gets the minus icon just left of the first digit.
    */
   private void drawNumber(Graphics graphics, Sprite digits, int value, int x, int y, int gap, int anchor) {
      int drawX = x;
      int drawY = y;
      int digitCount = 0;
      int remaining = Math.abs(value);
      boolean negative = false;
      if (value < 0) {
         negative = true;
         value = -value;
      }

      // The do-while makes 0 count as one digit, so zero is drawn as "0" rather than nothing.
      do {
         ++digitCount;
      } while((remaining /= 10) != 0);

      // The cases are the Graphics anchor sums, such as 20 = TOP|LEFT, 24 = TOP|RIGHT and 17 =
      // TOP|HCENTER. For 24 with 3 digits, 7-pixel frames and a gap of 1, drawing starts at x -
      // 24. An unknown anchor is drawn as TOP|LEFT.
      switch(anchor) {
      case 3:
         drawX = x - digitCount * (digits.getWidth() + gap) / 2;
         drawY = y - digits.getHeight() / 2;
         break;
      case 6:
         drawX = x;
         drawY = y - digits.getHeight() / 2;
         break;
      case 10:
         drawX = x - digitCount * (digits.getWidth() + gap);
         drawY = y - digits.getHeight() / 2;
         break;
      case 17:
         drawX = x - digitCount * (digits.getWidth() + gap) / 2;
         drawY = y;
         break;
      case 20:
         drawX = x;
         drawY = y;
         break;
      case 24:
         drawX = x - digitCount * (digits.getWidth() + gap);
         drawY = y;
         break;
      case 33:
         drawX = x - digitCount * (digits.getWidth() + gap) / 2;
         drawY = y - digits.getHeight();
         break;
      case 36:
         drawX = x;
         drawY = y - digits.getHeight();
         break;
      case 40:
         drawX = x - digitCount * (digits.getWidth() + gap);
         drawY = y - digits.getHeight();
         break;
      default:
         break;
      }

      // Takes digits from the most significant down: for 305 the divisors 100 and 10 give 3 and 0,
      // and the last digit is 305 % 10 = 5.
      for(int position = digitCount; position > 0; --position) {
         int digit;
         if (position == 1) {
            digit = value % 10;
         } else {
            int divisor = 1;

            for(int p = position; p > 1; --p) {
               divisor *= 10;
            }

            digit = value / divisor % 10;
         }

         digits.setFrame(digit);
         digits.setPosition(drawX + (digitCount - position) * (digits.getWidth() + gap), drawY);
         digits.paint(graphics);
      }

      if (negative) {
         this.minusIcon.setPosition(drawX - this.minusIcon.getWidth(), drawY);
         this.minusIcon.paint(graphics);
      }
   }

   // source 2 applies the selected skill, source 3 the selected item
   private void applyEffect(Character target, byte source) {
      int amount = 0;
      int resistance = 0;
      int mp = target.getMp();
      switch(source) {
      case 2: {
         Ability skill;
         // For a skill, positive power is damage reduced by the target's magic defence as a
         // percentage, and negative power heals with no reduction. HP is capped at its maximum but
         // has no lower clamp here. MP is not touched.
         if ((skill = this.selectedSkill).power > 0) {
            amount = skill.power;
            resistance = target.getMagicDefense();
         } else if (skill.power < 0) {
            amount = skill.power;
            resistance = 0;
         }

         int variance;
         int spread;
         if ((variance = skill.spread) == 0) {
            spread = 0;
         } else {
            // A random percentage between -spread and +spread: the high 16 bits give 0 to 65535,
            // and the modulo by 2 × spread + 1 then the subtraction centre it on 0.
            spread = (this.random.nextInt() >>> 16) % ((variance << 1) + 1) - variance;
         }

         int total = amount + amount * spread / 100;
         int hp;
         // For example, power 40 against magic defence 25 with no spread removes 40 × 75 / 100 =
         // 30 HP. Power -50 with a rolled +4 % gives -52 and restores 52 HP, up to the maximum.
         target.setHp((hp = target.getHp() - total * (100 - resistance) / 100) > target.getMaxHp(0) ? target.getMaxHp(0) : hp);
         return;
      }
      case 3: {
         // For an item the sign is flipped: positive power heals, while negative power deals
         // damage reduced by defence × rate / 20. Power -20 against defence 10 with rate 4 gives
         // 20 - 2 = 18, doubled below to 36.
         if (this.selectedItem.power > 0) {
            amount = -1 * this.selectedItem.power;
         } else if (this.selectedItem.power < 0) {
            amount = -1 * this.selectedItem.power - target.getDefense() * this.selectedItem.rate / 20;
         }

         // MP rises by mpBonus up to the maximum. Without a bonus the MP read at the start is
         // written back unchanged.
         if (this.selectedItem.mpBonus != 0) {
            int restored;
            mp = (restored = target.getMp() + this.selectedItem.mpBonus) > target.getMaxMp() ? target.getMaxMp() : restored;
         }

         // Positive amounts, which are damage, are doubled, and heals stay the same: power 30
         // restores 30 HP, capped at the maximum.
         int scaled = amount * 20 / 20 * (amount > 0 ? 2 : 1);
         this.random.nextInt();
         int total = scaled + scaled * 0 / 100;
         int hp;
         target.setHp((hp = target.getHp() - total) > target.getMaxHp(0) ? target.getMaxHp(0) : hp);
         target.setMp(mp);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Blocking popup for choosing a list order. Up and down move through the labels four per page
    * over two pages. Confirm either restores the default order or sorts the inventory's equipment
    * and lists equipment first. A back key leaves everything as it was.
    */
   private void showSortMenu() {
      while(this.canvas.getKeyStates() != 0) {
      }

      this.popup.setPosition(this.popupLayout[0], this.popupLayout[1]);
      if (this.sortOptions == null) {
         this.sortOptions = new Vector();
         String[] labels = Text.equipPriorityLabels();

         for(int i = 0; i < labels.length; ++i) {
            this.sortOptions.addElement(labels[i]);
         }
      }

      int selected = 0;
      int last = this.sortOptions.size() - 1;
      int page = 0;

      while(true) {
         int keyStates;
         if ((keyStates = this.canvas.getKeyStates()) == GameCanvas.FIRE_PRESSED) {
            while(this.canvas.getKeyStates() != 0) {
            }

            // Choice 5 keeps the inventory as is and rebuilds the list with items first. Any other
            // choice is passed to sortEquipmentSlots.
            if (selected == 5) {
               this.loadItems(0);
               return;
            }

            this.inventory.sortEquipmentSlots(selected);
            this.loadItems(1);
            return;
         }

         if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
            return;
         }

         if (keyStates == GameCanvas.UP_PRESSED) {
            if (--selected < 0) {
               selected = 0;
               page = 0;
            } else {
               // Four labels per page, so choice 5 is on page 1. Going past the last label pins
               // the cursor there and shows page 1.
               page = selected / 4;
            }

            // Waiting for release after each move makes one press move the cursor exactly one
            // step.
            while(this.canvas.getKeyStates() != 0) {
            }
         } else if (keyStates == GameCanvas.DOWN_PRESSED) {
            if (++selected > last) {
               selected = last;
               page = 1;
            } else {
               page = selected / 4;
            }

            while(this.canvas.getKeyStates() != 0) {
            }
         }

         this.popup.paint(this.gfx);
         // Fixed at 4 per page and 2 pages, matching the page rule above.
         this.drawTextList(this.gfx, this.sortOptions, 0, selected, page, 4, 2, this.popupLayout[0] + 37, this.popupLayout[1] + 3, this.itemHeight, false);
         if (page > 0) {
            this.upDownArrow.setFrame(0);
            this.upDownArrow.setPosition(this.sortArrowLayout[0], this.sortArrowLayout[1]);
            this.upDownArrow.paint(this.gfx);
         }

         if (page < 1) {
            this.upDownArrow.setFrame(1);
            this.upDownArrow.setPosition(this.sortArrowLayout[2], this.sortArrowLayout[3]);
            this.upDownArrow.paint(this.gfx);
         }

         this.canvas.flushGraphics();
         try {
            Thread.sleep(33L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   // sets the member's stats from the level table and rebuilds the learned skills
   public static void applyLevel(int level, Character member) {
      // Loads the level's stat row for this member. The array positions map in turn to next exp,
      // max HP, max MP, strength, constitution, agility, wisdom, accuracy, evasion and magic
      // attack.
      int[] stats = new LevelTable().loadLevelStats(member.id, level);
      member.setLevel(level);
      member.setBaseMaxHp(stats[1]);
      member.setNextExp(stats[0]);
      // HP and MP are refilled to the new maxima after each base value is set, so a level change
      // always leaves the member full.
      member.setHp(member.getMaxHp(0));
      member.setBaseMaxMp(stats[2]);
      member.setMp(member.getMaxMp());
      member.setBaseStrength(stats[3]);
      member.setBaseConstitution(stats[4]);
      member.setAgility(stats[5]);
      member.setWisdom(stats[6]);
      member.setBaseAccuracy(stats[7]);
      member.setBaseEvasion(stats[8]);
      member.setBaseMagicAttack(stats[9]);
      // Skills are rebuilt from scratch, going through the table in order. Each row whose level in
      // column 0 is reached first removes the skill in column 2, if non-zero, and then adds the
      // skill in column 1. A later row can therefore remove a skill an earlier row added.
      member.getSkills().removeAllElements();
      int[][] table;
      if ((table = member.getSkillTable()) != null) {
         for(int i = 0; i < table.length; ++i) {
            if (table[i][0] <= member.getLevel()) {
               if (table[i][2] != 0) {
                  // Skill ids are stored as strings, the same form loadSkills parses back with
                  // Integer.parseInt.
                  member.removeSkill(String.valueOf(new Ability(table[i][2]).id));
               }

               member.addSkill(String.valueOf(new Ability(table[i][1]).id));
            }
         }
      }
   }
}
