/*
 * Runs a self-contained, blocking menu screen with two tabs: a paged list of the items and
 * equipment held in the inventory, and an options panel with music, volume, key help, credits,
 * version, save and quit entries. The constructor loads sprites and fills the list, then gameLoop
 * repeats a cycle of reading key states, updating the shared cursor, page and mode fields, and
 * repainting, until exitRequested is set. The mode field chooses which key handler and painter run
 * (tab bar, list or options), and subMode chooses the options page. selectSortOrder runs its own
 * nested loop inside a list key press, then re-sorts and reloads the list before returning.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Reads many names not declared here (itemMenuListLayout, itemHeight, optionLabels, blinkDelay,
 * frameDelay and others) from UiLayout or its ancestors, and fills its creditLines, keyHelpLines,
 * versionLines and optionLabels in the constructor.
 */
public final class ItemMenuScreen extends UiLayout{
	/**
	 * Set by the exit keys on the tab bar and by the save and quit option rows; gameLoop checks it
	 * once per frame, so the current frame still finishes drawing.
	 */
	private boolean exitRequested;
	/**
	 * Frames since the last handled key; input is acted on only once this passes 3, so a held key
	 * repeats every fourth frame.
	 */
	private int frameCounter = 0;
	private GameCanvas canvas;
	private Graphics graphics;
	private current.Inventory inventory;

    /**
     * 0 is the tab bar, where left/right pick a tab; 1 is list navigation; 2 is the options panel.
     * Fire on the tab bar sets it to cmdIndex + 1.
     */
    private byte mode;
    /**
     * Selected tab, 0 for the list and 1 for options; it also picks the command sprite frame and
     * its x offset.
     */
    private int cmdIndex;
    private int pageIndex;
    private int pageCount;
    /**
     * While true, the next handled list key only closes the detail popup and does nothing else.
     */
    private boolean popupShown;
    /**
     * Index of the first description character drawn while scrolling.
     */
    private int scrollChar;
    /**
     * Number of empty character cells left of the text, used when scrolled text re-enters from the
     * right edge.
     */
    private int scrollSubChar;
    /**
     * Largest character count whose width fits 166 pixels; computed once by fitTextWidth.
     */
    private int visibleChars;
    /**
     * Cursor position the scroll state belongs to; a mismatch restarts scrolling for the new
     * entry.
     */
    private int lastScrollIndex;
    private long nowTime;
    private long lastScrollTime;
    /**
     * Absolute index into listItems, not the row on screen; the on-screen row is listCursor %
     * itemsPerPage.
     */
    private int listCursor;
    /**
     * Index of the last list entry; set only when the list is non-empty.
     */
    private int listMax;
    private int itemsPerPage;
    /**
     * Options page: 0 the option rows, 1 key help, 2 credits, 3 version text.
     */
    private byte subMode;
    private int menuCursor;
    /**
     * First visible line of the key help or credits text; kept between 0 and scrollMax, which is
     * line count minus visibleRows.
     */
    private int scrollIndex;
    private int scrollMax;
    private int visibleRows;
    private boolean musicOn;
    /**
     * Step sizes for volume changes; each repeated left press lowers by one more than the last,
     * and pressing the other direction resets the counter.
     */
    private int holdCountDown;
    private int holdCountUp;
    private boolean arrowDownBlink;
    private boolean arrowUpBlink;
    /**
     * One counter shared by the up and down page arrows, so when both are drawn it advances twice
     * per frame.
     */
    private int blinkTimer;
    /**
     * panelWidth * rowHeight pixels of highlightColor, drawn with alpha under the selected row.
     */
    private int[] bgPixels;
    private int panelWidth;
    private int rowHeight;
    private int charWidth;
    private current.Character[] heroes;
    private Sprite[] faceSprites;
    private Sprite[] portraitSprites;
    private Image background;
    private Image background2;
    private Sprite headerSprite;
    private Sprite bodySprite;
    private Sprite commandBgSprite;
    private Sprite selectSprite;
    private Sprite enterSprite;
    private Sprite cursorSprite;
    private Sprite updownSprite;
    private Sprite itemIconSprite;
    private Sprite subSprite;
    private Sprite popupSprite;
    private int heroCount;
    private boolean hasDetail;
    /**
     * Parallel to listCounts: element i of listCounts is the count string for element i here; both
     * are rebuilt together by loadItemList.
     */
    private Vector listItems;
    private Vector listCounts;
    /**
     * Sort menu labels, filled on the first call of selectSortOrder and kept after that.
     */
    private Vector sortLabels;

    /**
     * Sizes and cursors are set before the try block so they hold even if loading fails; any
     * exception inside the try skips the rest of the image and list setup but still lets
     * construction finish.
     */
    public ItemMenuScreen(GameCanvas canvas, Graphics graphics) {
        this.panelWidth = 168;
        this.rowHeight = 18;
        this.cmdIndex = 0;
        this.listCursor = 0;
        this.listMax = 0;
        this.itemsPerPage = 7;
        this.pageIndex = 0;
        this.pageCount = 0;
        this.menuCursor = 0;
        this.scrollIndex = 0;
        this.scrollMax = 0;
        this.visibleRows = 6;
        this.holdCountDown = 0;
        this.holdCountUp = 0;
        this.canvas = canvas;
        this.graphics = graphics;
        try {
            // Takes one face and one portrait sprite per active hero, loaded from image names the
            // hero objects hold.
            final Vector members = RPGMIDlet.instance.party.activeHeroes;
            heroCount = members.size();
            heroes = new current.Character[heroCount];
            faceSprites = new Sprite[heroCount];
            portraitSprites = new Sprite[heroCount];
            for (int i = 0; i < heroCount; ++i) {
                heroes[i] = (current.Character) members.elementAt(i);
                // Passing the still-null array slot makes createSprite load the image; the empty
                // folder means the hero field is a path under /images/.
                faceSprites[i] = createSprite(faceSprites[i], "", heroes[i].face, 0, 0);
                portraitSprites[i] = createSprite(portraitSprites[i], "", heroes[i].portrait,0, 0);
            }
            inventory = RPGMIDlet.instance.inventory;
            // A failed background load is only logged here; a null background2 would then throw in
            // the sprite cutting below and end the outer try.
            try {
                background = Image.createImage("/images/system/info_bg.png");
                background2 = Image.createImage("/images/system/info_bg2.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 168 * 18 gives 3024 pixels, one highlight bar the size of a list row.
            int[] bgPixels = new int[panelWidth * rowHeight];
            for (int j = 0; j < bgPixels.length; ++j) {
                bgPixels[j] = highlightColor;
            }
            this.bgPixels = bgPixels;
            commandBgSprite = createSprite(commandBgSprite, "system/", "info_cmd_bg3.png", 0, 0);
            // The command bar stays at this position; paintCommands only moves the select and
            // enter overlays.
            commandBgSprite.setPosition(itemMenuCommandBarX, itemMenuCommandBarY);
            // Frame size equals one command cell, so cmdIndex works as both frame number and cell
            // number.
            selectSprite = createSprite(selectSprite, "system/", "info_cmd_select3.png", itemMenuCommandWidth, itemMenuCommandHeight);
            enterSprite = createSprite(enterSprite, "system/", "info_cmd_enter3.png", itemMenuCommandWidth, itemMenuCommandHeight);
            cursorSprite = createSprite(cursorSprite, "system/", "info_cursor.png", 0, 0);
            updownSprite = createSprite(updownSprite, "system/", "info_updown.png", 15, 12);
            itemIconSprite = createSprite(itemIconSprite, "system/", "item_icon.png", 13, 13);
            subSprite = createSprite(subSprite, "system/", "info_sub.png",0, 0);
            listItems = new Vector();
            listCounts = new Vector();
            this.creditLines = Text.getCredits();
            this.keyHelpLines = Text.getKeyHelp();
            this.versionLines = Text.getVersionInfo();
            this.optionLabels = Text.optionMenuLabels();
            // Cuts the 172 by 156 list body from background2 at (2, 21) and places it at the same
            // offset from the screen origin, so it lines up with the full background.
            bodySprite = new Sprite(Image.createImage(background2, 2, 21, 172, 156, 0));
            bodySprite.setPosition(Screen.originX + 2, Screen.originY + 21);
            headerSprite = new Sprite(Image.createImage(background2, 2, 2, 172, 24, 0));
            headerSprite.setPosition(Screen.originX + 2, Screen.originY + 2);
            // The list must be built after inventory and both vectors exist; order 0 puts items
            // before equipment.
            loadItemList(0);
            resetCursor((byte) 1);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        exitRequested = false;
        musicOn = Settings.musicOn;
        // Uses the width of one label as the width of every description character, which the
        // scrolling maths assumes.
        charWidth = graphics.getFont().stringWidth(Text.oneLabel());
        graphics.getFont().getHeight();
        // charWidth must already be set and above zero, or the width search below would not end.
        fitTextWidth();
    }

    // Finds how many characters of the description line fit into the panel width.
    private int fitTextWidth() {
        // Grows visibleChars from its current value until the width passes 166, then steps back
        // one; with charWidth 12, 14 * 12 = 168 fails, so visibleChars becomes 13. It returns 1
        // when four characters are wider than 73 pixels, else 2.
        while (true) {
            if (visibleChars * charWidth > 166) {
                --visibleChars;
                return (charWidth << 2 > 73) ? 1 : 2;
            }
            ++visibleChars;
        }
    }

    /**
     * Target 1 resets the list cursor, page, popup and arrow blink; 0 resets the tab choice; 2
     * resets the option row. Other values do nothing.
     */
    private void resetCursor(final byte target) {
        switch (target) {
            case 1: {
                listCursor = 0;
                pageIndex = 0;
                // Starting at blinkDelay makes the next arrow tick flip the blink state at once.
                blinkTimer = blinkDelay;
                popupShown = false;
                break;
            }
            case 0: {
                cmdIndex = 0;
                break;
            }
            case 2: {
                menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Draws the command bar, then one highlighted cell: the select frame while on the tab bar, the
     * enter frame once a tab has been entered.
     */
    private void paintCommands() {
        commandBgSprite.paint(graphics);
        if (mode != 0) {
            enterSprite.setFrame(cmdIndex);
            enterSprite.setPosition(itemMenuCommandBarX + cmdIndex * itemMenuCommandWidth, itemMenuCommandBarY);
            enterSprite.paint(graphics);
        } else {
            selectSprite.setFrame(cmdIndex);
            selectSprite.setPosition(itemMenuCommandBarX + cmdIndex * itemMenuCommandWidth, itemMenuCommandBarY);
            selectSprite.paint(graphics);
        }
    }

    /**
     * Paints the list body, the command bar, then the current page. The row highlight is drawn
     * before the icons and names so they sit on top of it. When active is false the list is a
     * preview shown from the tab bar, with no cursor, no down arrow and plain colours.
     */
    private void paintList(final boolean active) {
        bodySprite.paint(graphics);
        paintCommands();
        if (listItems.size() > 0) {
            if (active) {
                graphics.drawRGB(bgPixels, 0, panelWidth, itemMenuListLayout[0], itemMenuListLayout[1] + listCursor % itemsPerPage * itemHeight, panelWidth, rowHeight, true);
            }
            // the last page may hold fewer rows
            final int rows = (pageIndex == pageCount - 1) ? ((listItems.size() % itemsPerPage != 0) ? (listItems.size() % itemsPerPage) : itemsPerPage) : itemsPerPage;
            for (int i = 0; i < rows; ++i) {
                final int index = pageIndex * itemsPerPage + i;
                // Entries that are neither Item nor Equipment, or lists drawn in other states,
                // keep icon frame 0.
                byte frame = 0;
                if (mode == 1 || cmdIndex == 0) {
                    final Object element = listItems.elementAt(index);
                    if (element instanceof current.Item) {
                        frame = ((current.Item) element).icon;
                    } else if (element instanceof current.Equipment) {
                        frame = ((current.Equipment) element).kind;
                    }
                }
                itemIconSprite.setFrame(frame);
                itemIconSprite.setPosition(itemMenuListLayout[2] + 0, itemMenuListLayout[3] + i * itemHeight);
                itemIconSprite.paint(graphics);
            }
            for (int i = 0; i < rows; ++i) {
                final int index = pageIndex * itemsPerPage + i;
                final Object element = listItems.elementAt(index);
                if (element instanceof current.Item) {
                    final current.Item item = (current.Item) element;
                    if (index == listCursor) {
                        // The description is drawn only for the entry under the cursor, and only
                        // when that entry is on the current page.
                        paintDescription(item.description);
                        if (active) {
                            graphics.setColor(item.kind == 1 ? Screen.shadowColor : Screen.selectColor);
                        } else {
                            graphics.setColor(Screen.textColor);
                        }
                    } else if (active) {
                        // Key items take the accent colour before the kind check, so a key item of
                        // kind 1 still shows in the accent colour.
                        graphics.setColor(item.keyItem ? Screen.accentColor : item.kind == 1 ? Screen.blackColor : Screen.textColor);
                    } else {
                        graphics.setColor(Screen.textColor);
                    }
                    graphics.drawString(item.name, itemMenuListLayout[4], itemMenuListLayout[5] + i * itemHeight, 20);
                } else if (element instanceof current.Equipment) {
                    final current.Equipment equipment = (current.Equipment) element;
                    if (index == listCursor) {
                        paintDescription(equipment.description);
                        if (active) {
                            graphics.setColor(Screen.shadowColor);
                        } else {
                            graphics.setColor(Screen.blackColor);
                        }
                    } else {
                        graphics.setColor(Screen.blackColor);
                    }
                    graphics.drawString(equipment.name, itemMenuListLayout[4], itemMenuListLayout[5] + i * itemHeight, 20);
                }
            }
            // Draws the count column from the parallel listCounts vector, with the same page maths
            // as the names.
            drawStringList(graphics, listCounts, 0, listCursor, pageIndex, itemsPerPage, pageCount, itemMenuListLayout[6], itemMenuListLayout[7], itemHeight, false, active);
            if (active) {
                cursorSprite.setPosition(itemMenuListLayout[8], itemMenuListLayout[9] + listCursor % itemsPerPage * itemHeight);
                cursorSprite.paint(graphics);
            }
            // The popup covers the arrows, so they are skipped while it is shown.
            if (popupShown) {
                subSprite.setPosition(itemMenuPopupLayout[0], itemMenuPopupLayout[1]);
                subSprite.paint(graphics);
                popupSprite.setPosition(itemMenuPopupLayout[2], itemMenuPopupLayout[3]);
                popupSprite.paint(graphics);
            } else if (pageCount > 1) {
                boolean showDownArrow = false;
                boolean showUpArrow = false;
                // The first page shows only the down arrow, the last only the up arrow, and pages
                // in between show both.
                if (pageIndex == 0) {
                    showDownArrow = true;
				} else if (pageIndex == pageCount - 1) {
                    showUpArrow = true;
				} else {
                    showDownArrow = (showUpArrow = true);
				}
                if (active && showDownArrow) {
                    updownSprite.setFrame(1);
                    // Each arrow bobs between two y positions 2 pixels apart, swapping whenever
                    // blinkTimer passes blinkDelay.
                    if (!arrowDownBlink) {
                        updownSprite.setPosition(84 + originX, 162 + originY);
                        if (++blinkTimer > blinkDelay) {
                            arrowDownBlink = true;
                            blinkTimer = 0;
                        }
                    } else {
                        updownSprite.setPosition(84 + originX, 164 + originY);
                        if (++blinkTimer > blinkDelay) {
                            arrowDownBlink = false;
                            blinkTimer = 0;
                        }
                    }
                    updownSprite.paint(graphics);
                }
                if (showUpArrow) {
                    updownSprite.setFrame(0);
                    if (!arrowUpBlink) {
                        updownSprite.setPosition(84 + originX, 22 + originY);
                        if (++blinkTimer > blinkDelay) {
                            arrowUpBlink = true;
                            blinkTimer = 0;
                        }
                    } else {
                        updownSprite.setPosition(84 + originX, 24 + originY);
                        if (++blinkTimer > blinkDelay) {
                            arrowUpBlink = false;
                            blinkTimer = 0;
                        }
                    }
                    updownSprite.paint(graphics);
                }
            }
        }
    }

    // Draws the description of the selected entry, scrolling it when it is wider than the panel.
    private void paintDescription(final String text) {
        // Scrolling state is per cursor position, so moving the cursor starts the new text from
        // its first character with no offset.
        if (lastScrollIndex != listCursor) {
            lastScrollIndex = listCursor;
            scrollChar = 0;
            scrollSubChar = 0;
        }
        final int length = text.length();
        graphics.setColor(Screen.hintColor);
        // Text that fits is drawn whole; longer text shows a window of visibleChars characters
        // starting at scrollChar, shifted right by scrollSubChar cells.
        if (length <= visibleChars) {
            graphics.drawString(text, descriptionX, descriptionY, 20);
        } else if (length - scrollChar >= visibleChars) {
            graphics.drawSubstring(text, scrollChar, visibleChars - scrollSubChar, descriptionX + scrollSubChar * charWidth, descriptionY, 20);
        } else if (scrollChar < length) {
            graphics.drawSubstring(text, scrollChar, length - scrollChar - scrollSubChar, descriptionX + scrollSubChar * charWidth, descriptionY, 20);
        }
        nowTime = System.currentTimeMillis();
        // pause longer before the text starts moving
        if (nowTime - lastScrollTime > 300 + (scrollChar == 0 && scrollSubChar == 0 ? 1700 : 0)) {
            lastScrollTime = nowTime;
            // The offset shrinks first; only once it is already 0 does the start character
            // advance, so re-entering text slides in from the right and then scrolls off to the
            // left.
            if (--scrollSubChar < 0) {
                scrollSubChar = 0;
                ++scrollChar;
            }
            // After three blank steps past the end, the text restarts at character 0 with
            // visibleChars - 1 empty cells, so only its first character shows at the right edge.
            if (scrollChar >= length + 3) {
                scrollChar = 0;
                scrollSubChar = visibleChars - 1;
            }
        }
    }

    /**
     * Paints the options tab for the current subMode. The option rows are drawn whether or not the
     * tab is active, but the highlight and cursor only when active; the other pages only appear
     * after fire is pressed in mode 2.
     */
    private void paintDetail(final boolean active) {
        paintCommands();
        if (subMode == 0) {
            if (active) {
                graphics.drawRGB(bgPixels, 0, panelWidth, itemMenuOptionLayout[6], itemMenuOptionLayout[7] + menuCursor * itemHeight, panelWidth, rowHeight, true);
                cursorSprite.setPosition(itemMenuOptionLayout[4], itemMenuOptionLayout[5] + menuCursor * itemHeight);
                cursorSprite.paint(graphics);
            }
            for (int i = 0; i < optionLabels.length; ++i) {
                if (active && i == menuCursor) {
                    graphics.setColor(Screen.selectColor);
				} else {
                    graphics.setColor(Screen.textColor);
				}
                graphics.drawString(optionLabels[i], itemMenuOptionLayout[0], itemMenuOptionLayout[1] + i * itemHeight, 20);
            }
            // Shows the music state at a fixed spot from the layout, not on a row computed from
            // menuCursor.
            graphics.drawString(musicOn ? "ON" : "OFF", itemMenuOptionLayout[2], itemMenuOptionLayout[3], 20);
            graphics.setColor(4733454);
            // Volume bar: an outline and background 50 pixels wide, then a fill scaled from a 0 to
            // 100 volume; volume 60 gives 60 * 50 / 100 = 30 pixels.
            graphics.drawRect(itemMenuOptionLayout[20], itemMenuOptionLayout[21], 50, 7);
            graphics.setColor(5639951);
            graphics.fillRect(itemMenuOptionLayout[20], itemMenuOptionLayout[21], 50, 7);
            graphics.setColor(15256174);
            graphics.fillRect(itemMenuOptionLayout[20], itemMenuOptionLayout[21], Settings.getVolume() * 50 / 100, 7);
		} else if (subMode == 1) {
            // Reads lines scrollIndex to scrollIndex + visibleRows - 1, so the help text needs at
            // least visibleRows lines.
            for (int i = 0; i < visibleRows; ++i) {
                graphics.setColor(Screen.textColor);
                graphics.drawString(keyHelpLines[i + scrollIndex], itemMenuOptionLayout[10], itemMenuOptionLayout[11] + i * itemHeight, 20);
            }
            // The up arrow shows when earlier lines are hidden and the down arrow when later ones
            // are, one check for each end.
            if (scrollIndex > 0) {
                updownSprite.setFrame(0);
                updownSprite.setPosition(itemMenuOptionLayout[16], itemMenuOptionLayout[17]);
                updownSprite.paint(graphics);
            }
            if (scrollIndex < scrollMax) {
                updownSprite.setFrame(1);
                updownSprite.setPosition(itemMenuOptionLayout[18], itemMenuOptionLayout[19]);
                updownSprite.paint(graphics);
            }
        } else if (subMode == 2) {
            graphics.setColor(Screen.textColor);
            for (int i = 0; i < visibleRows; ++i) {
                // Anchor 17 is TOP | HCENTER, so credit lines are centred on the layout x, while
                // anchor 20 used elsewhere is TOP | LEFT.
                graphics.drawString(creditLines[i + scrollIndex], itemMenuOptionLayout[12], itemMenuOptionLayout[13] + i * itemHeight, 17);
            }
            if (scrollIndex > 0) {
                updownSprite.setFrame(0);
                updownSprite.setPosition(itemMenuOptionLayout[16], itemMenuOptionLayout[17]);
                updownSprite.paint(graphics);
            }
            if (scrollIndex < scrollMax) {
                updownSprite.setFrame(1);
                updownSprite.setPosition(itemMenuOptionLayout[18], itemMenuOptionLayout[19]);
                updownSprite.paint(graphics);
            }
        } else if (subMode == 3) {
            graphics.setColor(Screen.textColor);
            for (int i = 0; i < versionLines.length; ++i) {
                graphics.drawString(versionLines[i], itemMenuOptionLayout[14], itemMenuOptionLayout[15] + i * itemHeight, 17);
            }
        }
    }

    // order 0 lists items first, order 1 lists equipment first
    private void loadItemList(final int order) {
        // Both vectors are cleared together to keep them parallel. Each slot is an int array of id
        // then count; ids the inventory cannot resolve are skipped along with their counts.
        listItems.removeAllElements();
        listCounts.removeAllElements();
        switch (order) {
            case 0: {
                for (int size = inventory.itemSlots.size(), i = 0; i < size; ++i) {
                    final int[] entry = (int[]) inventory.itemSlots.elementAt(i);
                    final current.Item item = RPGMIDlet.instance.inventory.getItem(entry[0]);
                    if (item != null) {
                        listItems.addElement(item);
                        listCounts.addElement(Integer.toString(entry[1]));
                    }
                }
                for (int size2 = inventory.equipmentSlots.size(), j = 0; j < size2; ++j) {
                    final int[] entry = (int[]) inventory.equipmentSlots.elementAt(j);
                    final current.Equipment equipment = RPGMIDlet.instance.inventory.getEquipment(entry[0]);
                    if (equipment != null) {
                        listItems.addElement(equipment);
                        listCounts.addElement(Integer.toString(entry[1]));
                    }
                }
                break;
            }
            case 1: {
                for (int size3 = inventory.equipmentSlots.size(), k = 0; k < size3; ++k) {
                    final int[] entry = (int[]) inventory.equipmentSlots.elementAt(k);
                    final current.Equipment equipment = RPGMIDlet.instance.inventory.getEquipment(entry[0]);
                    if (equipment != null) {
                        listItems.addElement(equipment);
                        listCounts.addElement(Integer.toString(entry[1]));
                    }
                }
                for (int size4 = inventory.itemSlots.size(), l = 0; l < size4; ++l) {
                    final int[] entry = (int[]) inventory.itemSlots.elementAt(l);
                    final current.Item item = RPGMIDlet.instance.inventory.getItem(entry[0]);
                    if (item != null) {
                        listItems.addElement(item);
                        listCounts.addElement(Integer.toString(entry[1]));
                    }
                }
                break;
            }
        }
        // An empty list leaves cursor, listMax, page and pageCount as they were. Otherwise the
        // page count rounds up: 15 entries give 15 / 7 = 2 plus 1 for the remainder, so 3 pages.
        if (listItems.size() > 0) {
            listCursor = 0;
            listMax = listItems.size() - 1;
            pageIndex = 0;
            pageCount = listItems.size() / itemsPerPage;
            if (listItems.size() % itemsPerPage > 0) {
                ++pageCount;
            }
        }
    }

	/**
	 * Runs until exitRequested is set and owns the thread while it runs. Each frame it may act on
	 * input, redraws the whole screen, flushes and sleeps frameDelay. Key states are matched as
	 * exact values, so two keys held together match no case and are ignored.
	 */
	public final void gameLoop() {
        while (!exitRequested) {
            try {
                final int keyStates = canvas.getKeyStates();
                // Input is checked only when the counter passes 3; it resets after any non-zero
                // key state, so a handled key blocks input for the next three frames.
                if (++frameCounter > 3) {
                    switch (mode) {
                        case 0: {
                            switch (keyStates) {
                                case GameCanvas.LEFT_PRESSED: {
                                    // Left and right wrap between the two tabs and reset the
                                    // cursor of the tab just chosen, so entering it starts from
                                    // the top.
                                    if (--cmdIndex < 0) {
                                        cmdIndex = 1;
                                    }
                                    switch (cmdIndex) {
                                        case 0: {
                                            resetCursor((byte) 1);
                                            break;
                                        }
                                        case 1: {
                                            resetCursor((byte) 2);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.RIGHT_PRESSED: {
                                    if (++cmdIndex > 1) {
                                        cmdIndex = 0;
                                    }
                                    switch (cmdIndex) {
                                        case 0: {
                                            resetCursor((byte) 1);
                                            break;
                                        }
                                        case 1: {
                                            resetCursor((byte) 2);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.FIRE_PRESSED:
                                // -6 is handled like fire and -7 like the star key in every mode
                                // here.
                                case -6: {
                                    // Tab 0 enters list mode 1 and tab 1 enters options mode 2.
                                    mode = (byte) (cmdIndex + 1);
                                    break;
                                }
                                case -7:
                                case GameCanvas.KEY_STAR: {
                                exitRequested = true;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (keyStates) {
                                case GameCanvas.UP_PRESSED: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    // Up and down move one entry and recompute the page from the
                                    // absolute cursor; cursor 7 at 7 per page gives page 1. Both
                                    // stop at the ends instead of wrapping.
                                    --listCursor;
                                    if (listCursor < 0) {
                                        listCursor = 0;
                                        pageIndex = 0;
                                        break;
                                    }
                                    pageIndex = listCursor / itemsPerPage;
                                    break;
                                }
                                case GameCanvas.DOWN_PRESSED: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    ++listCursor;
                                    if (listCursor > listMax) {
                                        listCursor = listMax;
                                        pageIndex = pageCount - 1;
                                        break;
                                    }
                                    pageIndex = listCursor / itemsPerPage;
                                    break;
                                }
                                case GameCanvas.LEFT_PRESSED: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    // Left and right jump a whole page and put the cursor on its
                                    // first row, clamped to the first and last page.
                                    --pageIndex;
                                    if (pageIndex < 0) {
                                        pageIndex = 0;
                                    }
                                    listCursor = pageIndex * itemsPerPage;
                                    break;
                                }
                                case GameCanvas.RIGHT_PRESSED: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    ++pageIndex;
                                    if (pageIndex > pageCount - 1) {
                                        pageIndex = pageCount - 1;
                                    }
                                    listCursor = pageIndex * itemsPerPage;
                                    break;
                                }
                                case -7:
                                case GameCanvas.KEY_STAR: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    mode = 0;
                                    break;
                                }
                                case GameCanvas.FIRE_PRESSED:
                                case -6: {
                                    if (popupShown) {
                                        popupShown = false;
                                        break;
                                    }
                                    // Fire opens a popup only for entries that have a detail
                                    // image; passing null to createSprite loads the image again on
                                    // every open.
                                    if (listItems.size() > 0) {
                                        final Object element = listItems.elementAt(listCursor);
                                        String detailImage = null;
                                        if (element instanceof current.Item) {
                                            hasDetail = ((current.Item) element).hasDetailImage;
                                            detailImage = ((current.Item) element).detailImage;
                                        } else if (element instanceof current.Equipment) {
                                            hasDetail = ((current.Equipment) element).hasDetailImage;
                                            detailImage = ((current.Equipment) element).detailImage;
                                        }
                                        if (hasDetail) {
                                            popupSprite = createSprite(null, "", detailImage, 0, 0);
                                            popupShown = true;
                                        }
                                        break;
                                    }
                                    break;
                                }
                                case GameCanvas.GAME_D_PRESSED: {
                                    // Blocks in its own loop until a sort choice or cancel, then
                                    // gameLoop carries on with the list it left behind.
                                    selectSortOrder();
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (keyStates) {
                                case GameCanvas.UP_PRESSED: {
                                    switch (subMode) {
                                        case 0: {
                                            // On the option rows, up and down wrap around; on the
                                            // help and credits pages they clamp at 0 and
                                            // scrollMax.
                                            --menuCursor;
                                            if (menuCursor < 0) {
                                                menuCursor = optionLabels.length - 1;
                                            }
                                            break;
                                        }
                                        case 1:
                                        case 2: {
                                            --scrollIndex;
                                            if (scrollIndex < 0) {
                                                scrollIndex = 0;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.DOWN_PRESSED: {
                                    switch (subMode) {
                                        case 0: {
                                            ++menuCursor;
                                            if (menuCursor > optionLabels.length - 1) {
                                                menuCursor = 0;
                                            }
                                            break;
                                        }
                                        case 1:
                                        case 2: {
                                            ++scrollIndex;
                                            if (scrollIndex > scrollMax) {
                                                scrollIndex = scrollMax;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.LEFT_PRESSED: {
                                    switch (subMode) {
                                        case 0: {
                                            switch (menuCursor) {
                                                case 1: {
                                                    // Only row 1 reacts to left and right. Three left
                                                    // presses from volume 50 apply steps 1, 2 and 3,
                                                    // giving 49, 47 and 44; keeping the value in range
                                                    // is left to Settings.
                                                    holdCountUp = 0;
                                                    ++holdCountDown;
                                                    Settings.setVolume(StageLoader.music, Settings.getVolume() - holdCountDown);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.RIGHT_PRESSED: {
                                    switch (subMode) {
                                        case 0: {
                                            switch (menuCursor) {
                                                case 1: {
                                                    ++holdCountUp;
                                                    holdCountDown = 0;
                                                    Settings.setVolume(StageLoader.music, Settings.getVolume() + holdCountUp);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case -7:
                                case GameCanvas.KEY_STAR: {
                                    // Back on the option rows returns to the tab bar; back on any
                                    // sub-page returns to the option rows.
                                    switch (subMode) {
                                        case 0: {
                                            mode = 0;
                                            break;
                                        }
                                        case 1: {
                                            subMode = 0;
                                            break;
                                        }
                                        case 2: {
                                            subMode = 0;
                                            break;
                                        }
                                        case 3: {
                                            subMode = 0;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case GameCanvas.FIRE_PRESSED:
                                case -6: {
                                    switch (subMode) {
                                        case 0: {
                                            switch (menuCursor) {
                                                case 0: {
                                                    // The local flag is flipped along with Settings so
                                                    // the ON/OFF label follows without re-reading
                                                    // Settings.
                                                    musicOn = !musicOn;
                                                    Settings.toggleSound();
                                                    break;
                                                }
                                                case 2: {
                                                    subMode = 1;
                                                    scrollIndex = 0;
                                                    // scrollMax must be set before the page is drawn;
                                                    // with 10 help lines and 6 visible rows it becomes
                                                    // 4.
                                                    scrollMax = keyHelpLines.length - visibleRows;
                                                    break;
                                                }
                                                case 3: {
                                                    scrollIndex = 0;
                                                    scrollMax = creditLines.length - visibleRows;
                                                    subMode = 2;
                                                    break;
                                                }
                                                case 4: {
                                                    subMode = 3;
                                                    break;
                                                }
                                                case 5: {
                                                    // Both of the last two rows end the loop before
                                                    // handing over, so gameLoop returns once this frame
                                                    // is drawn.
                                                    exitRequested = true;
                                                    GameScreen.instance.saveGame();
                                                    break;
                                                }
                                                case 6: {
                                                    exitRequested = true;
                                                    GameScreen.instance.showConfirm(false);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (keyStates != 0) {
                        frameCounter = 0;
                    }
                }
                // The full background is drawn every frame, so each painter only adds to it and
                // nothing from the last frame remains.
                graphics.drawImage(background, Screen.originX, Screen.originY, 20);
                switch (mode) {
                    case 0: {
                        // On the tab bar the chosen tab is previewed inactive, so the list or
                        // options show without a cursor.
                        switch (cmdIndex) {
                            case 0: {
                                paintList(false);
                                break;
                            }
                            case 1: {
                                paintDetail(false);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        paintList(true);
                        break;
                    }
                    case 2: {
                        paintDetail(true);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            canvas.flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Returns an existing sprite unchanged, so a slot only loads once. The path is /images/ +
     * folder + fileName; a frame size below 1 makes the image a single frame. On a failed load it
     * logs the folder and name and returns null, which later paint calls would throw on.
     */
    private static Sprite createSprite(final Sprite sprite, final String folder, final String fileName, final int frameWidth, final int frameHeight) {
        if (sprite != null) {
            return sprite;
        }
        Sprite result = null;
        try {
            if (frameWidth < 1 || frameHeight < 1) {
                result = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(folder).append(fileName).toString()));
            } else {
                result = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(folder).append(fileName).toString()), frameWidth, frameHeight);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("path = ").append(folder).append(" err!!").toString());
            System.err.println(new StringBuffer().append("image's name = ").append(fileName).append(" err!!").toString());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Draws the strings of one page, centred at x, with the selected absolute index in the select
     * colour; the last page row count works as in paintList, based on page, perPage and pageTotal.
     */
    private void drawStringList(final Graphics graphics, final Vector vector, final int column, final int selected, final int page, final int perPage, final int pageTotal, final int x, final int y, final int lineHeight, final boolean highlight, final boolean active) {
        if (vector.size() > 0) {
            final int rows = (page == pageTotal - 1) ? ((vector.size() % perPage != 0) ? (vector.size() % perPage) : perPage) : perPage;
            for (int i = 0; i < rows; ++i) {
                final int index = page * perPage + i;
                if (index == selected) {
                    graphics.setColor(Screen.selectColor);
				} else {
                    graphics.setColor(Screen.textColor);
				}
                graphics.drawString((String) vector.elementAt(index), x, y + i * lineHeight, 17);
            }
        }
    }

    /**
     * Runs a nested loop that draws the sort popup over the current frame and polls keys every 33
     * ms. It returns on cancel without changing the list, or on fire after reloading it.
     */
    private void selectSortOrder() {
        // Waits for the key that opened the popup to be released, so that press is not read again
        // as a choice.
        while (canvas.getKeyStates() != 0) {
        }
        subSprite.setPosition(itemMenuPopupLayout[0], itemMenuPopupLayout[1]);
        if (sortLabels == null) {
            sortLabels = new Vector();
            final String[] names = Text.equipPriorityLabels();
            for (int i = 0; i < names.length; ++i) {
                sortLabels.addElement(names[i]);
            }
        }
        int cursor = 0;
        int lastIndex = sortLabels.size() - 1;
        int page = 0;
        while (true) {
            final int keyStates = canvas.getKeyStates();
            if (keyStates == GameCanvas.FIRE_PRESSED) {
                while (canvas.getKeyStates() != 0) {
                }
                final int choice = cursor;
                // Choice 5 reloads the default items-first order without sorting; any other choice
                // sorts the equipment slots by that choice, then lists equipment first.
                if (choice == 5) {
                    loadItemList(0);
                    return;
                }
                this.inventory.sortEquipmentSlots(choice);
                loadItemList(1);
                return;
            } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                return;
            } else if (keyStates == GameCanvas.UP_PRESSED) {
                // Four labels fit on a page, so the page is cursor / 4; the cursor stops at both
                // ends, and stopping at the last label puts it on page 1.
                if (--cursor < 0) {
                    cursor = 0;
                    page = 0;
					} else {
                    page = cursor / 4;
				}
                // Each move waits for release, so one press moves exactly one step.
                while (canvas.getKeyStates() != 0) {
                }
            } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                if (++cursor > lastIndex) {
                    cursor = lastIndex;
                    page = 1;
					} else {
                    page = cursor / 4;
				}
                while (canvas.getKeyStates() != 0) {
                }
            }
            subSprite.paint(graphics);
            // Always passes 2 pages to the list drawer, and the arrows below are set for just
            // those two pages, 0 and 1.
            drawStringList(graphics, sortLabels, 0, cursor, page, 4, 2, itemMenuPopupLayout[0] + 37, itemMenuPopupLayout[1] + 3, itemHeight, false, true);
            if (page > 0) {
                updownSprite.setFrame(0);
                updownSprite.setPosition(sortArrowLayout[0], sortArrowLayout[1]);
                updownSprite.paint(graphics);
            }
            if (page < 1) {
                updownSprite.setFrame(1);
                updownSprite.setPosition(sortArrowLayout[2], sortArrowLayout[3]);
                updownSprite.paint(graphics);
            }
            canvas.flushGraphics();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
