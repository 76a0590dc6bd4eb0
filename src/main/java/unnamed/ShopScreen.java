/*
 * Runs a modal shop screen on a GameCanvas that lists goods to buy in mode 1, or the party's
 * sellable inventory in mode 2, and trades them against the inventory's gold. run() polls keys
 * every 100 ms to move the cursor, scroll the four visible rows and set a quantity from 0 to 9,
 * then hands off to buyLoop or sellLoop for a yes/no dialog and the inventory update. Each frame
 * is painted by drawBuyList or drawSellList, which also set the selected item or equipment and the
 * owned-count entry that the slot, description and dialog code read afterwards. Sprites and text
 * layout are built once in the constructor, and run() returns when running turns false.
 */
package unnamed;

import current.Equipment;
import current.Character;
import current.Item;
import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps all screen state in fields; the key loop, the dialogs and the draw methods share it
 * through selectedItem, selectedEquip, ownedEntry, cursorIndex, scrollOffset and quantity rather
 * than through return values.
 */
public final class ShopScreen {
    /**
     * Number of list rows shown at once; the cursor scrolling, the row loops and the page arrows
     * all use it.
     */
    int visibleRows = 4;

    /**
     * Loop flag for run(); it is cleared by the exit keys or by drawSellList when nothing is left
     * to sell.
     */
    boolean running;
    Graphics graphics;
    private String title;
    private String imageName;
    private Sprite portrait;
    private Sprite infoBackground;
    private Sprite infoBand1;
    private Sprite infoBand2;
    private Sprite infoBand3;
    private Sprite itemIcons;
    private Sprite cursor;
    private Sprite titleCursor;
    private Sprite moneyBackground;
    private Sprite goldDigits;
    private Sprite addDigits;
    private Sprite delDigits;
    private Sprite slot0;
    private Sprite slot1;
    private Sprite slot2;
    private Sprite pageArrow;
    private Sprite attackIcon;
    private Sprite defenseIcon;
    private Sprite addIcon;
    private Sprite delIcon;
    private Sprite smallArrow;
    private Sprite equippedIcon;
    /**
     * Vertical pitch in pixels between list rows, also used as the line spacing of wrapped
     * messages.
     */
    private int rowHeight = 18;
    /**
     * Index into list of the highlighted row, clamped by the key handling to 0 at the top and
     * list.size() - 1 at the bottom.
     */
    int cursorIndex;
    /**
     * Index of the first visible row; rows scrollOffset through scrollOffset + visibleRows - 1 are
     * painted.
     */
    int scrollOffset;
    // Inventory entry of the selected item: [0] its id (0 if not owned), [1] the owned count
    int[] ownedEntry;
    private Item selectedItem;
    private Equipment selectedEquip;
    /**
     * Rows to show, a mix of Item and Equipment objects; in mode 2 run() replaces it with a list
     * built from the inventory.
     */
    Vector list;
    private int titleX;
    private int titleY;
    private int goldX;
    private int goldY;
    private int prevX;
    private int prevY;
    private int nextX;
    private int nextY;
    private int slotX;
    private int slotY;
    private int iconX;
    private int firstRowY;
    private int priceX;
    private int priceY;
    int centerX;
    private int descriptionY;
    private int imageX;
    private int imageY;
    /**
     * Position in ownedMessage just after its last '/', where the units digit of the owned count
     * goes; it is a field so a later pass keeps the position found by an earlier one.
     */
    private int countIndex;
    private String yesText;
    private String noText;
    private String emptyText;
    private char[] ownedMessage;
    private char[] notOwnedMessage;
    private char[] tooManyMessage;
    private char[] noMoneyMessage;
    private String sellPrompt;
    private String buyPrompt;
    private int yesX;
    private int noX;
    private int optionY;
    private int yesCursorX;
    private int noCursorX;
    private Vector members;
    /**
     * Number of units to trade, 0 to 9, cleared whenever the cursor changes row.
     */
    int quantity;
    private char[] digitChars;
    private int wrapWidth;
    private int promptX;
    private int promptY;
    private Character[] heroes;
    /**
     * 1 is the buy screen and 2 the sell screen; run() and drawWrapped pick their drawing and key
     * handling by it.
     */
    int mode;
    private LayerManager layers;
    GameCanvas canvas;
    /**
     * Buy prices are the unit price times this value, sell prices the unit price divided by it
     * with integer division.
     */
    private int priceMultiplier;
    private int textX;
    private int normalColor;
    private int highlightColor;
    /**
     * Descriptions longer than this many characters scroll instead of being centered.
     */
    private int visibleChars;
    /**
     * Left x of the scrolling description, put back to centerX when the row changes.
     */
    int scrollX;

    /**
     * Takes the canvas and its Graphics, the goods list, the mode, the price multiplier, a
     * portrait image path under /images/, a title and four message overrides; an empty override
     * keeps the default loaded from Text.
     */
    public ShopScreen(GameCanvas gameCanvas, Graphics g, Vector vector, int mode, int priceMultiplier, String imageName, String label, String ownedMessage, String notOwnedMessage, String tooManyMessage, String noMoneyMessage) {
        this.layers = new LayerManager();
        this.quantity = 0;
        this.ownedEntry = new int[2];
        this.normalColor = 16777215;
        this.highlightColor = 15661828;
        // Layout positions are offsets from Screen.originX and Screen.originY, the corner of the
        // 176 by 200 shop area.
        this.centerX = 88 + Screen.originX;
        this.titleX = 6 + Screen.originX;
        this.titleY = 4 + Screen.originY;
        this.slotX = 6 + Screen.originX;
        this.slotY = 25 + Screen.originY;
        this.iconX = 7 + Screen.originX;
        this.firstRowY = 65 + Screen.originY;
        this.priceX = 160 - 30 + Screen.originX;
        this.priceY = 65 + 3 + Screen.originY;
        this.prevX = 158 + Screen.originX;
        this.prevY = 58 + Screen.originY;
        this.nextX = 158 + Screen.originX;
        this.nextY = 132 + Screen.originY;
        this.descriptionY = 180 - 42 + Screen.originY;
        this.yesText = Text.yesText();
        this.noText = Text.noText();
        this.emptyText = Text.pressAnyKeyToExitText();
        this.digitChars = Text.fullWidthDigits();

        this.ownedMessage = Text.hasItemsMessage();
        this.notOwnedMessage = Text.noItemsMessage();
        this.tooManyMessage = Text.tooManyItemsMessage();
        this.noMoneyMessage = Text.noMoneyMessage();
        this.buyPrompt = Text.buyPrompt();
        this.sellPrompt = Text.sellPrompt();

        this.promptX = 76 - 24 + Screen.originX;
        this.promptY = 190 - 30 + Screen.originY;
        this.yesX = 68 + 24 + Screen.originX;
        this.noX = 108 + 24 + Screen.originX;
        this.optionY = 179 + Screen.originY;
        this.yesCursorX = 70 + Screen.originX;
        this.noCursorX = 112 + Screen.originX;
        this.goldX = 160 + Screen.originX;
        this.goldY = 9 + Screen.originY;
        // The portrait position has no origin added because it is a layer coordinate, and the
        // LayerManager is painted at the origin.
        this.imageX = 5;
        this.imageY = 161;

        this.scrollX = this.centerX;
        // Number of characters that fit in 168 pixels, e.g. 14 when Screen.charWidth is 12.
        this.visibleChars = 168 / Screen.charWidth;
        this.running = true;
        this.canvas = gameCanvas;
        this.graphics = g;
        this.list = vector;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;
        this.imageName = imageName;
        this.title = label;
        // Only non-empty strings replace the defaults loaded above; calling equals requires each
        // of the four arguments to be non-null.
        if (!ownedMessage.equals("")) {
            this.ownedMessage = ownedMessage.toCharArray();
        }
        if (!notOwnedMessage.equals("")) {
            this.notOwnedMessage = notOwnedMessage.toCharArray();
        }
        if (!tooManyMessage.equals("")) {
            this.tooManyMessage = tooManyMessage.toCharArray();
        }
        if (!noMoneyMessage.equals("")) {
            this.noMoneyMessage = noMoneyMessage.toCharArray();
        }

        // Limits drawing to the 176 by 200 shop area; run() sets the clip back to the whole screen
        // when it returns.
        this.graphics.setClip(Screen.originX, Screen.originY, 176, 200);
        this.loadSprites();
        // Must follow loadSprites because it needs the portrait width: messages get the width
        // right of the portrait less 8 pixels, in whole characters, and textX centers that block
        // there. With a 48-pixel portrait and 12-pixel characters, wrapWidth is (176 - 48 - 8) /
        // 12 = 10 and textX is originX + 48 + (128 - 120) / 2 = originX + 52.
        this.wrapWidth = (176 - this.portrait.getWidth() - 8) / Screen.charWidth;
        this.textX = Screen.originX + this.portrait.getWidth() + (176 - this.portrait.getWidth() - this.wrapWidth * Screen.charWidth) / 2;
    }

    /**
     * Cuts each image into sprite frames and builds the background layers; the three digit sheets
     * are split into 10 equal frames so frame n shows digit n, and the item icon sheet into 6
     * frames chosen by Item.icon or Equipment.kind.
     */
    private void loadSprites() {
        Image image = Screen.loadImage("/images/system/trade_number_money.png");
        this.goldDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());

        image = Screen.loadImage("/images/system/trade_cursor.png");
        this.cursor = new Sprite(image, image.getWidth(), image.getHeight());
        this.cursor.setPosition(Screen.originX, firstRowY);

        image = Screen.loadImage("/images/system/title_cursor.png");
        this.titleCursor = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/item_icon.png");
        this.itemIcons = new Sprite(image, image.getWidth() / 6, image.getHeight());

        image = Screen.loadImage("/images/system/info_money_bg.png");
        this.moneyBackground = new Sprite(image, image.getWidth(), image.getHeight());
        this.moneyBackground.setPosition(116 + Screen.originX, 4 + Screen.originY);

        image = Screen.loadImage("/images/" + this.imageName);
        this.portrait = new Sprite(image, image.getWidth(), image.getHeight());
        this.portrait.setPosition(this.imageX, this.imageY);

        image = Screen.loadImage("/images/system/arrow.png");
        // The arrow sheet holds two frames; pageArrow uses it upright for the page marks and
        // smallArrow rotated 90 degrees for the quantity arrows beside the cursor.
        this.pageArrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
        this.smallArrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
        this.smallArrow.setTransform(Sprite.TRANS_ROT90);

        image = Screen.loadImage("/images/system/info_atk.png");
        this.attackIcon = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/info_def.png");
        this.defenseIcon = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/trade_add.png");
        this.addIcon = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/trade_del.png");
        this.delIcon = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/trade__usingequipment.png");
        this.equippedIcon = new Sprite(image, image.getWidth(), image.getHeight());

        // Loads one sheet per active hero, split into 3 columns and 4 rows, and places the sprites
        // 56 pixels apart; slots without a hero stay null and drawSlots skips them.
        members = RPGMIDlet.instance.party.activeHeroes;
        heroes = new Character[3];
        for (int i = 0; i < members.size(); i++) {
            heroes[i] = (Character) members.elementAt(i);
            image = Screen.loadImage("/images/" + heroes[i].spriteSheet);
            switch (i) {
                case 0:
                    slot0 = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    slot0.setPosition(slotX, slotY);
                    break;
                case 1:
                    slot1 = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    slot1.setPosition(slotX + 56, slotY);
                    break;
                case 2:
                    slot2 = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    slot2.setPosition(slotX + 112, slotY);
                    break;
            }
        }

        image = Screen.loadImage("/images/system/info_bg.png");
        this.infoBackground = new Sprite(image, image.getWidth(), image.getHeight());

        image = Screen.loadImage("/images/system/info_bg2.png");
        // Three bands are cut from info_bg2 and set back at their source coordinates, so they
        // rebuild those parts of that image over info_bg.
        this.infoBand1 = new Sprite(Image.createImage(image, 1, 23, 174, 35, Sprite.TRANS_NONE));
        this.infoBand1.setPosition(1, 23);
        this.infoBand2 = new Sprite(Image.createImage(image, 2, 63, 172, 75, Sprite.TRANS_NONE));
        this.infoBand2.setPosition(2, 63);
        this.infoBand3 = new Sprite(Image.createImage(image, 2, 159, 172, 39, Sprite.TRANS_NONE));
        this.infoBand3.setPosition(2, 159);

        image = Screen.loadImage("/images/system/trade_number_addability.png");
        this.addDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());

        image = Screen.loadImage("/images/system/trade_number_delability.png");
        this.delDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());

        image = Screen.loadImage("/images/system/trade_explainbg.png");
        // LayerManager paints the first appended layer on top, so the portrait lies above the
        // bands, which lie above info_bg.
        this.layers.setViewWindow(0, 0, 176, 200);
        this.layers.append(this.portrait);
        this.layers.append(this.infoBand1);
        this.layers.append(this.infoBand2);
        this.layers.append(this.infoBand3);
        this.layers.append(this.infoBackground);
    }

    /**
     * Draws the first frame for the mode, then polls keys every 100 ms until running is false.
     * getKeyStates is compared for equality, so a frame with two keys held matches no branch and
     * only redraws.
     */
    public final void run() {
        switch (this.mode) {
            case 1:
                this.drawBuyList(true);
                this.canvas.flushGraphics();
                break;
            case 2:
                // Sell mode drops the list passed in and collects the inventory's sellable non-key
                // items followed by its sellable equipment, in slot order.
                this.list = new Vector();
                int itemId = 0;
                Item newItem = null;
                int itemCount = RPGMIDlet.instance.inventory.itemSlots.size();
                for (int i = 0; i < itemCount; i++) {
                    itemId = ((int[]) RPGMIDlet.instance.inventory.itemSlots.elementAt(i))[0];
                    // getItem is looked up for every item slot id; key items and unsellable items
                    // are left out.
                    if (!((newItem = RPGMIDlet.instance.inventory.getItem(itemId)).keyItem) && newItem.sellable) {
                        this.list.addElement(newItem);
                    }
                }

                itemId = 0;
                Equipment newEquip = null;
                itemCount = RPGMIDlet.instance.inventory.equipmentSlots.size();
                for (int i = 0; i < itemCount; i++) {
                    itemId = ((int[]) RPGMIDlet.instance.inventory.equipmentSlots.elementAt(i))[0];
                    if ((newEquip = RPGMIDlet.instance.inventory.getEquipment(itemId)).sellable) {
                        this.list.addElement(newEquip);
                    }
                }

                this.drawSellList(true);
                this.canvas.flushGraphics();
                break;
        }

        System.gc();
        while (this.running) {
            int keyStates;
            switch (this.mode) {
                case 1:
                    if ((keyStates = this.canvas.getKeyStates()) == GameCanvas.UP_PRESSED) {
                        // Up stops at row 0 and pulls the window up when the cursor leaves its
                        // top; any row change clears quantity and restarts the description scroll.
                        this.cursorIndex--;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = 0;
                        }
                        if (this.cursorIndex < this.scrollOffset) {
                            this.scrollOffset = this.cursorIndex;
                        }
                        this.quantity = 0;
                        this.scrollX = this.centerX;
                    } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                        // Down stops at the last row and shifts the window by one when the cursor
                        // passes its bottom: with 4 visible rows at scrollOffset 0, moving from
                        // row 3 to row 4 gives 4 > 3, so scrollOffset becomes 1.
                        this.cursorIndex++;
                        if (this.cursorIndex > this.list.size() - 1) {
                            this.cursorIndex = this.list.size() - 1;
                        }
                        if (this.cursorIndex > this.scrollOffset + this.visibleRows - 1) {
                            this.scrollOffset++;
                        }
                        this.quantity = 0;
                        this.scrollX = this.centerX;
                    } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                        this.quantity--;
                        if (this.quantity < 0) {
                            this.quantity = 0;
                        }
                    } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                        this.quantity++;
                        if (this.quantity > 9) {
                            this.quantity = 9;
                        }
                    } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                        // A purchase needs at least one unit; with quantity 0 the confirm keys
                        // only redraw.
                        if (this.quantity > 0) {
                            this.buyLoop();
                        }
                    } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                        // The exit keys only clear running; this frame is still drawn and flushed
                        // before the loop ends.
                        this.running = false;
                    }
                    // Passing true also rewrites the owned-count message for the selected row.
                    this.drawBuyList(true);
                    break;
                case 2:
                    if ((keyStates = this.canvas.getKeyStates()) == GameCanvas.UP_PRESSED) {
                        this.cursorIndex--;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = 0;
                        }
                        if (this.cursorIndex < this.scrollOffset) {
                            this.scrollOffset = this.cursorIndex;
                        }
                        this.quantity = 0;
                        this.scrollX = this.centerX;
                    } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                        this.cursorIndex++;
                        if (this.cursorIndex > this.list.size() - 1) {
                            this.cursorIndex = this.list.size() - 1;
                        }
                        if (this.cursorIndex > this.scrollOffset + this.visibleRows - 1) {
                            this.scrollOffset++;
                        }
                        this.quantity = 0;
                        this.scrollX = this.centerX;
                    } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                        this.quantity--;
                        if (this.quantity < 0) {
                            this.quantity = 0;
                        }
                    } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                        this.quantity++;
                        if (this.quantity > 9) {
                            this.quantity = 9;
                        }
                        // Selling also caps the quantity at the owned count when the selected row
                        // has an inventory entry.
                        if (this.ownedEntry[0] != 0 && this.quantity > this.ownedEntry[1]) {
                            this.quantity = this.ownedEntry[1];
                        }
                    } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                        if (this.quantity > 0) {
                            this.sellLoop();
                        }
                    } else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
                        this.running = false;
                    }
                    this.drawSellList(true);
                    break;
            }
            this.canvas.flushGraphics();
            Screen.sleep(100);
        }

        this.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Draws the title in color 0, then the party's gold right-aligned at goldX over its backdrop.
     */
    private void drawHeader() {
        this.graphics.setColor(0);
        this.graphics.drawString(this.title, this.titleX, this.titleY, 0);

        this.moneyBackground.paint(graphics);
        this.drawNumber(RPGMIDlet.instance.inventory.gold, this.goldX, this.goldY);
    }

    /**
     * Paints each present hero slot; 54, 110 and 166 are the x positions at which drawSlot puts
     * the units digit of the stat difference for slots 0, 1 and 2.
     */
    private void drawSlots() {
        if (this.slot0 != null) {
            this.drawSlot(slot0, 0, 54);
        }
        if (this.slot1 != null) {
            this.drawSlot(slot1, 1, 110);
        }
        if (this.slot2 != null) {
            this.drawSlot(slot2, 2, 166);
        }
    }

    /**
     * Paints a hero and, when equipment is selected and the hero's id is listed in its heroIds,
     * shows how it compares with what that hero wears of the same kind.
     */
    private void drawSlot(Sprite sprite, int slotIndex, int offsetX) {
        sprite.paint(graphics);

        if (this.selectedEquip == null) {
            return;
        }

        int heroId = this.heroes[slotIndex].id;
        Equipment equipment = this.selectedEquip;
        boolean canEquip = false;

        for (int i = 0; i < equipment.heroIds.length; i++) {
            if (heroId == equipment.heroIds[i]) {
                canEquip = true;
                break;
            }
        }

        if (canEquip) {
            Equipment newEquipment;
            Equipment currentEquipment;
            this.attackIcon.setPosition(sprite.getX() + sprite.getWidth(), sprite.getY());
            this.attackIcon.paint(graphics);
            this.defenseIcon.setPosition(sprite.getX() + sprite.getWidth(), sprite.getY() + this.attackIcon.getHeight() + 7);
            this.defenseIcon.paint(graphics);

            // Fetches the hero's current piece of the selected kind; null means nothing is worn
            // there and the full stat of the new piece is shown.
            currentEquipment = this.heroes[slotIndex].getEquipment((newEquipment = this.selectedEquip).kind);

            int newStatValue;
            int currentStatValue = 0;

            // Type 0 compares attack, every other type compares defense
            if (newEquipment.kind == 0) {
                if (currentEquipment != null) {
                    currentStatValue = currentEquipment.attackMod;

                    // When the hero already wears this id, the equipped mark replaces the
                    // difference and ownedEntry is written; drawSlots runs before the owned
                    // message in the list draws, so that message reads this value.
                    if (currentEquipment.id == newEquipment.id) {
                        this.equippedIcon.setPosition(this.attackIcon.getX() + this.attackIcon.getWidth(), this.attackIcon.getY());
                        this.equippedIcon.paint(graphics);

                        if (this.ownedEntry[0] == 0) {
                            this.ownedEntry[0] = this.selectedEquip.id;
                            this.ownedEntry[1] = 1;
                        } else {
                            this.updateOwnedEntry(this.selectedEquip.id);
                            if (this.mode == 1) {
                                this.ownedEntry[1]++;
                            }
                        }
                    } else {
                        // Shows new minus current, e.g. attackMod 12 against a worn 8 draws 4 with
                        // the add digits and icon; a negative result uses the del digits.
                        newStatValue = this.selectedEquip.attackMod - currentStatValue;
                        this.drawSignedNumber(newStatValue, offsetX + Screen.originX, 28 + Screen.originY);
                    }
                } else {
                    newStatValue = this.selectedEquip.attackMod;
                    this.drawSignedNumber(newStatValue, offsetX + Screen.originX, 28 + Screen.originY);
                }
            } else {
                // Defense differences go at y 46, 18 pixels below the attack line at 28, beside
                // the defense icon.
                if (currentEquipment != null) {
                    currentStatValue = currentEquipment.defMod;

                    if (currentEquipment.id == newEquipment.id) {
                        this.equippedIcon.setPosition(this.defenseIcon.getX() + this.defenseIcon.getWidth(), this.defenseIcon.getY());
                        this.equippedIcon.paint(graphics);

                        if (this.ownedEntry[0] == 0) {
                            this.ownedEntry[0] = currentEquipment.id;
                            this.ownedEntry[1] = 1;
                        } else {
                            this.updateOwnedEntry(currentEquipment.id);
                            if (this.mode == 1) {
                                this.ownedEntry[1]++;
                            }
                        }
                    } else {
                        newStatValue = this.selectedEquip.defMod - currentStatValue;
                        this.drawSignedNumber(newStatValue, offsetX + Screen.originX, 46 + Screen.originY);
                    }
                } else {
                    newStatValue = this.selectedEquip.defMod;
                    this.drawSignedNumber(newStatValue, offsetX + Screen.originX, 46 + Screen.originY);
                }
            }

        }
    }

    /**
     * Draws the highlight bar on visible row offset, then the quantity between the two arrow
     * frames: frame 0 sits 5 pixels from the right edge, the digits end just left of it, and frame
     * 1 goes left of the digits.
     */
    private void drawCursor(int offset) {
        this.cursor.setPosition(Screen.originX, this.firstRowY + offset * this.rowHeight);
        this.cursor.paint(graphics);

        this.smallArrow.setFrame(0);
        this.smallArrow.setPosition((176 - this.smallArrow.getWidth()) - 5 + Screen.originX, this.firstRowY + offset * this.rowHeight + 1);
        this.smallArrow.paint(graphics);
        this.drawNumber(this.quantity, (176 - this.smallArrow.getWidth()) - this.goldDigits.getWidth() - 5 + Screen.originX, this.firstRowY + offset * this.rowHeight + 3);

        this.smallArrow.setFrame(1);
        this.smallArrow.setPosition((176 - this.smallArrow.getWidth() * 2) - this.goldDigits.getWidth() - 5 + Screen.originX, this.firstRowY + offset * this.rowHeight + 1);
        this.smallArrow.paint(graphics);
    }

    /**
     * Descriptions longer than visibleChars move left 2 pixels per frame and restart at the right
     * once fully off; shorter ones are centered on centerX. The selected Item's text wins when one
     * is set, otherwise the selected Equipment's is used.
     */
    private void drawDescription() {
        if (this.selectedItem != null) {
            this.graphics.setColor(0);
            if (this.selectedItem.description.length() > this.visibleChars) {
                this.scrollX -= 2;
                // Restarts once the right end of the text has passed originX: with 20 characters
                // of 12 pixels that is when scrollX drops below originX - 240, and it then resumes
                // at originX + 12 * visibleChars.
                if (this.scrollX < -this.selectedItem.description.length() * Screen.charWidth + Screen.originX) {
                    this.scrollX = Screen.charWidth * this.visibleChars + Screen.originX;
                }
                this.graphics.drawString(this.selectedItem.description, this.scrollX + 2, this.descriptionY, Graphics.TOP | Graphics.LEFT);
            } else {
                this.scrollX = this.centerX;
                this.graphics.drawString(this.selectedItem.description, this.scrollX + 2, this.descriptionY, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (this.selectedEquip != null) {
            this.graphics.setColor(0);
            if (this.selectedEquip.description.length() > this.visibleChars) {
                this.scrollX -= 2;
                if (this.scrollX < -this.selectedEquip.description.length() * Screen.charWidth + Screen.originX) {
                    this.scrollX = Screen.charWidth * this.visibleChars + Screen.originX;
                }
                this.graphics.drawString(this.selectedEquip.description, this.scrollX + 2, this.descriptionY, Graphics.TOP | Graphics.LEFT);
            } else {
                this.scrollX = this.centerX;
                this.graphics.drawString(this.selectedEquip.description, this.scrollX + 2, this.descriptionY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Frame 0 marks rows hidden above and frame 1 rows hidden below; e.g. 6 rows at scrollOffset 1
     * show both, since 1 > 0 and 1 + 4 < 6.
     */
    private void drawPageArrows() {
        if (this.scrollOffset > 0) {
            this.pageArrow.setPosition(this.prevX, this.prevY);
            this.pageArrow.setFrame(0);
            this.pageArrow.paint(graphics);
        }

        if (this.scrollOffset + this.visibleRows < this.list.size()) {
            this.pageArrow.setPosition(this.nextX, this.nextY);
            this.pageArrow.setFrame(1);
            this.pageArrow.paint(graphics);
        }
    }

    /**
     * Paints the buy screen from the layers up; the row under the cursor is highlighted and
     * becomes selectedItem or selectedEquip with ownedEntry refreshed, so the selection is only
     * updated by drawing. With redraw false the owned-count message is skipped, which lets
     * drawWrapped and the dialogs call this without recursing back into drawWrapped.
     */
    public final void drawBuyList(boolean redraw) {
        this.layers.paint(this.graphics, Screen.originX, Screen.originY);
        this.drawHeader();

        // Draws at most visibleRows rows, starting at scrollOffset.
        int remaining = Math.min(this.list.size(), this.visibleRows);
        for (int i = 0; i < remaining; i++) {
            Object obj = this.list.elementAt(i + this.scrollOffset);

            if (obj instanceof Item) {
                Item item = (Item) obj;
                if (this.cursorIndex == this.scrollOffset + i) {
                    this.graphics.setColor(this.highlightColor);
                    this.drawCursor(i);
                    this.selectedItem = item;
                    this.selectedEquip = null;
                    this.updateOwnedEntry(item.id);
                } else {
                    this.graphics.setColor(this.normalColor);
                }

                this.itemIcons.setFrame(item.icon);
                this.itemIcons.setPosition(this.iconX, this.firstRowY + i * this.rowHeight);
                this.itemIcons.paint(this.graphics);
                // The shown price is the unit price times priceMultiplier.
                this.drawNumber(item.price * this.priceMultiplier, this.priceX, this.priceY + i * this.rowHeight);
                this.graphics.drawString(item.name, this.iconX + this.itemIcons.getWidth(), this.firstRowY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            } else if (obj instanceof Equipment) {
                Equipment equipment = (Equipment) obj;
                if (this.cursorIndex == this.scrollOffset + i) {
                    this.graphics.setColor(this.highlightColor);
                    this.drawCursor(i);
                    this.selectedEquip = equipment;
                    this.selectedItem = null;
                    this.updateOwnedEntry(equipment.id);
                } else {
                    this.graphics.setColor(this.normalColor);
                }

                this.itemIcons.setFrame(equipment.kind);
                this.itemIcons.setPosition(this.iconX, this.firstRowY + i * this.rowHeight);
                this.itemIcons.paint(this.graphics);
                this.drawNumber(equipment.price * this.priceMultiplier, this.priceX, this.priceY + i * this.rowHeight);
                this.graphics.drawString(equipment.name, this.iconX + this.itemIcons.getWidth(), this.firstRowY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Slots and description are drawn after the row loop so they use the selection this pass
        // just made.
        this.drawSlots();
        this.drawDescription();
        this.drawPageArrows();
        if (redraw) {
            this.graphics.setColor(this.normalColor);

            // The owned count is written over the two characters at the last '/'
            for (int i = 0; i < this.ownedMessage.length; i++) {
                if (this.ownedMessage[i] == '/') {
                    this.countIndex = i + 1;
                }
            }

            // Both count positions get digitChars[10] first, so a one-digit count leaves no digit
            // from an earlier, longer one.
            this.ownedMessage[this.countIndex - 1] = this.digitChars[10];
            this.ownedMessage[this.countIndex] = this.digitChars[10];
            if (this.ownedEntry[0] != 0) {
                int value = this.ownedEntry[1];

                // Writes digits right to left from countIndex: 12 puts digitChars[2] at countIndex
                // and digitChars[1] at countIndex - 1, while 7 fills only countIndex.
                for (int j = 0; value > 0; j++) {
                    int digit = value % 10;
                    this.ownedMessage[this.countIndex - j] = this.digitChars[digit];
                    value = (value - digit) / 10;
                }

                this.drawWrapped(this.ownedMessage, this.wrapWidth);
            } else {
                // With no inventory entry for the selected row the not-owned message is shown
                // instead.
                this.drawWrapped(this.notOwnedMessage, this.wrapWidth);
            }
        }

        Screen.fillBottomBar(this.graphics);
    }

    /**
     * Runs the yes/no dialog for buying quantity units of the selected row, then applies the
     * answer. The first loop spins until every key is released so the key that opened the dialog
     * cannot answer it; the answer loop ends only on FIRE_PRESSED, where LEFT picks yes, RIGHT
     * picks no, and no is the starting choice.
     */
    public final void buyLoop() {
        while (this.canvas.getKeyStates() != 0) {
        }

        int keyStates = this.canvas.getKeyStates();
        boolean confirm = false;
        while (keyStates != GameCanvas.FIRE_PRESSED) {
            keyStates = this.canvas.getKeyStates();
            // Each frame redraws the list without the owned message, then the prompt and both
            // options, then the chosen option again in the highlight color.
            this.drawBuyList(false);
            this.graphics.setColor(this.normalColor);
            this.graphics.drawString(this.buyPrompt, this.promptX, this.promptY, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(this.yesText, this.yesX, this.optionY, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(this.noText, this.noX, this.optionY, Graphics.TOP | Graphics.LEFT);

            switch (keyStates) {
                case GameCanvas.LEFT_PRESSED:
                    confirm = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    confirm = false;
                    break;
            }

            if (confirm) {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.yesText, this.yesX, this.optionY, Graphics.TOP | Graphics.LEFT);
                this.titleCursor.setPosition(this.yesCursorX, this.optionY);
            } else {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.noText, this.noX, this.optionY, Graphics.TOP | Graphics.LEFT);
                this.titleCursor.setPosition(this.noCursorX, this.optionY);
            }

            this.titleCursor.paint(this.graphics);
            this.canvas.flushGraphics();
            Screen.sleep(100);
        }

        if (confirm) {
            int needed;
            if (this.selectedItem != null) {
                // The full total must fit in gold. addEntry returns how many units it added and
                // only those are charged: at price 50, multiplier 2 and quantity 3, 300 gold is
                // needed; if only 2 units fit, 200 is removed and the too-many message is shown.
                if ((needed = this.selectedItem.price * this.quantity * this.priceMultiplier) <= RPGMIDlet.instance.inventory.gold) {
                    int purchased = RPGMIDlet.instance.inventory.addEntry(this.selectedItem, this.quantity);
                    int cost = this.selectedItem.price * this.priceMultiplier * purchased;
                    if (purchased < this.quantity) {
                        if (purchased > 0) {
                            RPGMIDlet.instance.inventory.removeGold(cost);
                        }
                        this.drawWrapped(this.tooManyMessage, this.wrapWidth);
                    } else {
                        RPGMIDlet.instance.inventory.removeGold(cost);
                        this.updateOwnedEntry(this.selectedItem.id);
                        this.drawBuyList(true);
                    }
                } else {
                    // Too little gold changes nothing and shows the no-money message.
                    this.drawWrapped(this.noMoneyMessage, this.wrapWidth);
                }
            } else if (this.selectedEquip != null) {
                if ((needed = this.selectedEquip.price * this.quantity * this.priceMultiplier) <= RPGMIDlet.instance.inventory.gold) {
                    int purchased = RPGMIDlet.instance.inventory.addEntry(this.selectedEquip, this.quantity);
                    int cost = this.selectedEquip.price * this.priceMultiplier * purchased;
                    if (purchased < this.quantity) {
                        if (purchased > 0) {
                            RPGMIDlet.instance.inventory.removeGold(cost);
                        }
                        this.drawWrapped(this.tooManyMessage, this.wrapWidth);
                    } else {
                        RPGMIDlet.instance.inventory.removeGold(cost);
                        this.updateOwnedEntry(this.selectedEquip.id);
                        this.drawBuyList(true);
                    }
                } else {
                    this.drawWrapped(this.noMoneyMessage, this.wrapWidth);
                }
            }
        } else {
            this.drawBuyList(true);
        }

        // The result stays on screen for a second, then the method waits for all keys to be
        // released before run() reads keys again.
        this.canvas.flushGraphics();
        Screen.sleep(1000);
        while (this.canvas.getKeyStates() != 0) {
        }
    }

    /**
     * Copies id and count from the inventory slot for itemId, searching items before equipment;
     * when neither has a slot both become 0, which the other methods read as not owned.
     */
    private void updateOwnedEntry(int itemId) {
        int[] slot = RPGMIDlet.instance.inventory.findItemSlot(itemId);
        if (slot == null) {
            slot = RPGMIDlet.instance.inventory.findEquipmentSlot(itemId);
        }

        if (slot != null) {
            this.ownedEntry[0] = slot[0];
            this.ownedEntry[1] = slot[1];
        } else {
            this.ownedEntry[0] = 0;
            this.ownedEntry[1] = 0;
        }
    }

    /**
     * Draws value with its units digit at x, stepping left by the gold digit width, and puts the
     * add icon left of the digits for zero or more and the del icon for less. For -12, frames 2
     * and 1 go at x and x - w, and the del icon at x - 2w.
     */
    private void drawSignedNumber(int value, int x, int y) {
        if (value >= 0) {
            this.addDigits.setPosition(x, y);
            // Zero gives the digit loop nothing to do, so one 0 frame is painted and the position
            // moved by hand.
            if (value == 0) {
                this.addDigits.setFrame(0);
                this.addDigits.paint(this.graphics);
                this.addDigits.move(-this.goldDigits.getWidth(), 0);
            }

            for (int digit = 0; value > 0; value = (value - digit) / 10) {
                digit = value % 10;
                this.addDigits.setFrame(digit);
                this.addDigits.paint(this.graphics);
                this.addDigits.move(-this.goldDigits.getWidth(), 0);
            }

            this.addIcon.setPosition(this.addDigits.getX(), y);
            this.addIcon.paint(this.graphics);
        } else {
            this.delDigits.setPosition(x, y);
            int abs = Math.abs(value);

            for (int digit = 0; abs > 0; abs = (abs - digit) / 10) {
                digit = (abs % 10);
                this.delDigits.setFrame(digit);
                this.delDigits.paint(this.graphics);
                this.delDigits.move(-this.goldDigits.getWidth(), 0);
            }

            this.delIcon.setPosition(this.delDigits.getX(), y);
            this.delIcon.paint(this.graphics);
        }
    }

    /**
     * Draws value right to left with its units digit at x: 305 paints frames 5, 0 and 3 at x, x -
     * w and x - 2w, w being one digit width. Zero paints a single 0 and a negative value paints
     * nothing.
     */
    private void drawNumber(int value, int x, int y) {
        this.goldDigits.setPosition(x, y);
        if (value == 0) {
            this.goldDigits.setFrame(0);
            this.goldDigits.paint(this.graphics);
        }

        for (int digit = 0; value > 0; value = (value - digit) / 10) {
            digit = value % 10;
            this.goldDigits.setFrame(digit);
            this.goldDigits.paint(this.graphics);
            this.goldDigits.move(-this.goldDigits.getWidth(), 0);
        }
    }

    /**
     * Same dialog as buyLoop but with the sell prompt; a yes removes up to quantity units and pays
     * for the number actually removed.
     */
    public final void sellLoop() {
        while (this.canvas.getKeyStates() != 0) {
        }

        int keyStates = this.canvas.getKeyStates();
        boolean confirm = false;
        while (keyStates != GameCanvas.FIRE_PRESSED) {
            keyStates = this.canvas.getKeyStates();
            this.drawSellList(false);
            this.graphics.setColor(this.normalColor);
            this.graphics.drawString(this.sellPrompt, this.promptX, this.promptY, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(this.yesText, this.yesX, this.optionY, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(this.noText, this.noX, this.optionY, Graphics.TOP | Graphics.LEFT);

            switch (keyStates) {
                case GameCanvas.LEFT_PRESSED:
                    confirm = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    confirm = false;
                    break;
            }

            if (confirm) {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.yesText, this.yesX, this.optionY, Graphics.TOP | Graphics.LEFT);
                this.titleCursor.setPosition(this.yesCursorX, this.optionY);
            } else {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.noText, this.noX, this.optionY, Graphics.TOP | Graphics.LEFT);
                this.titleCursor.setPosition(this.noCursorX, this.optionY);
            }

            this.titleCursor.paint(this.graphics);
            this.canvas.flushGraphics();
            Screen.sleep(100);
        }

        if (confirm) {
            int amount;
            int goldEarned;
            if (this.selectedItem != null) {
                amount = RPGMIDlet.instance.inventory.removeItemAmount(this.selectedItem.id, this.quantity);
                // The unit price is divided before multiplying, so price 5 with multiplier 2 pays
                // 2 per unit and 3 units pay 6.
                goldEarned = this.selectedItem.price / this.priceMultiplier * amount;
                RPGMIDlet.instance.inventory.addGold(goldEarned);

                // When the stack is gone its row leaves the list and the cursor and scroll window
                // each step back one, not below 0; clearing the selection keeps drawSlots and
                // drawDescription from using it until the next draw selects a row.
                if (RPGMIDlet.instance.inventory.findItemSlot(this.selectedItem.id) == null) {
                    this.list.removeElementAt(this.cursorIndex);
                    this.cursorIndex--;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = 0;
                    }
                    this.scrollOffset--;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }

                    this.selectedItem = null;
                } else {
                    this.updateOwnedEntry(this.selectedItem.id);
                }
            } else if (this.selectedEquip != null) {
                amount = RPGMIDlet.instance.inventory.removeEquipmentAmount(this.selectedEquip.id, this.quantity);
                goldEarned = this.selectedEquip.price / this.priceMultiplier * amount;
                RPGMIDlet.instance.inventory.addGold(goldEarned);

                if (RPGMIDlet.instance.inventory.findEquipmentSlot(this.selectedEquip.id) == null) {
                    this.list.removeElementAt(this.cursorIndex);
                    this.cursorIndex--;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = 0;
                    }
                    this.scrollOffset--;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }

                    this.selectedEquip = null;
                } else {
                    this.updateOwnedEntry(this.selectedEquip.id);
                }
            }

            // quantity is cleared only after a confirmed sale; a cancelled dialog keeps it.
            this.quantity = 0;
        }

        // Redrawing with true shows the new count or, if the list is now empty, the empty message
        // and the exit.
        this.drawSellList(true);
        this.canvas.flushGraphics();
        Screen.sleep(1000);
        Screen.waitKeysReleased(this.canvas);
    }

    /**
     * Paints the sell screen like drawBuyList, but prices are the unit price divided by
     * priceMultiplier and the owned message is drawn only for rows with an inventory entry.
     */
    public final void drawSellList(boolean redraw) {
        this.layers.paint(this.graphics, Screen.originX, Screen.originY);
        this.drawHeader();
        Object obj;

        int remaining = Math.min(this.list.size(), this.visibleRows);
        for (int i = 0; i < remaining; i++) {
            obj = this.list.elementAt(i + this.scrollOffset);
            if (obj instanceof Item) {
                Item item = (Item) obj;
                if (this.cursorIndex == this.scrollOffset + i) {
                    this.graphics.setColor(this.highlightColor);
                    this.drawCursor(i);
                    this.selectedItem = item;
                    this.selectedEquip = null;
                    this.updateOwnedEntry(item.id);
                } else {
                    this.graphics.setColor(this.normalColor);
                }

                this.itemIcons.setFrame(item.icon);
                this.itemIcons.setPosition(this.iconX, this.firstRowY + i * this.rowHeight);
                this.itemIcons.paint(this.graphics);
                this.drawNumber(item.price / this.priceMultiplier, this.priceX, this.priceY + i * this.rowHeight);
                this.graphics.drawString(item.name, this.iconX + this.itemIcons.getWidth(), this.firstRowY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            } else if (obj instanceof Equipment) {
                Equipment equipment = (Equipment) obj;
                if (this.cursorIndex == this.scrollOffset + i) {
                    this.graphics.setColor(this.highlightColor);
                    this.drawCursor(i);
                    this.selectedEquip = equipment;
                    this.selectedItem = null;
                    this.updateOwnedEntry(equipment.id);
                } else {
                    this.graphics.setColor(this.normalColor);
                }

                this.itemIcons.setFrame(equipment.kind);
                this.itemIcons.setPosition(this.iconX, this.firstRowY + i * this.rowHeight);
                this.itemIcons.paint(this.graphics);
                this.drawNumber(equipment.price / this.priceMultiplier, this.priceX, this.priceY + i * this.rowHeight);
                this.graphics.drawString(equipment.name, this.iconX + this.itemIcons.getWidth(), this.firstRowY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        this.drawSlots();
        this.drawDescription();
        this.drawPageArrows();
        if (redraw) {
            this.graphics.setColor(this.normalColor);

            for (int x = 0; x < this.ownedMessage.length; x++) {
                if (this.ownedMessage[x] == '/') {
                    this.countIndex = x + 1;
                }
            }

            this.ownedMessage[this.countIndex - 1] = this.digitChars[10];
            this.ownedMessage[this.countIndex] = this.digitChars[10];
            // An empty list ends the screen from inside the draw: the message stays until any key
            // is held, polled every 500 ms on GameScreen.instance's canvas, and running is cleared
            // so run() exits after this frame.
            if (this.list.size() != 0) {
                if (this.ownedEntry[0] != 0) {
                    int value = this.ownedEntry[1];

                    for (int i = 0; value > 0; i++) {
                        int digit = value % 10;
                        this.ownedMessage[this.countIndex - i] = this.digitChars[digit];
                        value = (value - digit) / 10;
                    }

                    this.drawWrapped(this.ownedMessage, this.wrapWidth);
                }
            } else {
                // Nothing left to sell: show the message, wait for any key and leave
                this.drawWrapped(this.emptyText.toCharArray(), this.wrapWidth);
                this.canvas.flushGraphics();

                while (GameScreen.instance.canvas.getKeyStates() == 0) {
                    Screen.sleep(500);
                }
                this.running = false;
            }
        }

        Screen.fillBottomBar(this.graphics);
    }

    /**
     * Repaints the list for the current mode without the owned message, then draws text in rows of
     * lineLength characters starting at promptY, rowHeight apart.
     */
    private void drawWrapped(char[] text, int lineLength) {
        // Rounds up so a partial last line still counts: 25 characters at lineLength 10 give 3
        // lines.
        int lines = (int) Math.ceil((double) text.length / lineLength);
        switch (this.mode) {
            case 1:
                this.drawBuyList(false);
                break;
            case 2:
                this.drawSellList(false);
        }

        for (int i = 0; i < lines; i++) {
            this.graphics.setColor(this.normalColor);
            // Line i starts at character i * lineLength and the last line takes what is left, so
            // the 25-character example draws 10, 10 and 5 characters.
            this.graphics.drawChars(text, i * lineLength, Math.min(text.length - i * lineLength, lineLength), this.textX, this.promptY + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
