/*
 * Runs a blocking options menu on a GameCanvas. The constructor loads images, sprites and text
 * from Text and takes the shared RPGMIDlet inventory. runLoop then repeats read keys, update
 * state, draw, flush and sleep until done is set. A mode value picks the page: 0 is the option
 * list with gold and volume, 1 and 2 are scrollable help and credit text, and 3 is a fixed text
 * page. Input handling and drawing share selectedIndex, scrollOffset and maxScroll. The hold
 * counters make held left or right keys change volume in growing steps.
 */
package unnamed;

import current.Inventory;
import current.RPGMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends UiLayout {

    /**
     * Ends runLoop once set. Only cancel on the main page and options 5 and 6 set it.
     */
    private boolean done;
    /**
     * Counts frames since the last handled key; input is read only after it passes 3.
     */
    private int frameCounter = 0;
    private byte startDelay;
    /**
     * 0 is the main list, 1 key help, 2 credits and 3 version text. It defaults to zero, so the
     * menu opens on the main list.
     */
    private byte mode;
    private Inventory inventory;
    private Sprite numberSprite;
    private Image background;
    private Sprite cursorSprite;
    private Sprite moneyBarSprite;
    private Sprite arrowSprite;
    /**
     * Solid highlight box of width times boxHeight pixels (168 x 18 = 3024), drawn behind the
     * selected row.
     */
    private int[] pixels;
    private int width = 168;
    private int boxHeight = 18;
    private int selectedIndex;
    /**
     * First visible text line on pages 1 and 2; the up and down keys keep it between 0 and
     * maxScroll.
     */
    private int scrollOffset;
    private int maxScroll;
    private int visibleRows = 6;
    /**
     * Local copy used only for the ON/OFF label. It is toggled together with Settings.toggleSound
     * so the two stay in step.
     */
    private boolean musicOn;
    private GameCanvas canvas;
    private Graphics graphics;
    /**
     * The two counters grow by one per handled frame while left or right is held. They reset when
     * no key is down at a handled frame, so each held step changes volume more than the last.
     */
    private int holdCountDown;
    private int holdCountUp;

    public MenuScreen(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        try {
            this.inventory = RPGMIDlet.instance.inventory;
            try {
                // If this load fails, background stays null. The drawImage call in runLoop then
                // throws each frame, and that frame's drawing is cut short by the catch there.
                this.background = Image.createImage("/images/system/info_bg.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.pixels = new int[width * boxHeight];
            int fill = highlightColor;
            // Every pixel gets the parent's highlightColor. drawRGB is later called with alpha
            // processing on, so that colour's alpha byte decides how see-through the box is.
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = fill;
            }
            // The sprite fields are still null here, so createSprite always loads. setFrame is
            // later given the digit value, so frame n of this 7x7 strip must show digit n. The 0,
            // 0 sizes on the next two calls mean one frame of the whole image.
            this.numberSprite = createSprite(numberSprite, "system/", "number_s_white.png", 7, 7);
            this.cursorSprite = createSprite(cursorSprite, "system/", "title_cursor.png", 0, 0);
            this.moneyBarSprite = createSprite(moneyBarSprite, "system/", "info_moneybar.png", 0, 0);
            // Arrow strip cut into 15x12 frames. runLoop uses frame 0 when text lies above the
            // view and frame 1 when more lies below.
            this.arrowSprite = createSprite(arrowSprite, "system/", "info_updown.png", 15, 12);
            // Text tables come from Text and are stored in fields inherited from UiLayout.
            this.creditLines = Text.getCredits();
            this.keyHelpLines = Text.getKeyHelp();
            this.versionLines = Text.getVersionInfo();
            this.optionLabels = Text.optionMenuLabels();
            this.selectedIndex = 0;
            System.gc();
            this.startDelay = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        done = false;
        musicOn = Settings.musicOn;
        graphics.getFont().stringWidth(Text.oneLabel());
        graphics.getFont().getHeight();
    }

    /**
     * Does not return until done is set. Each pass reads keys at most every fourth frame, draws
     * the page for the current mode, flushes, then sleeps frameDelay milliseconds.
     */
    public final void runLoop() {
        while (!done) {
            try {
                int keys = canvas.getKeyStates();
                // Because of the pre-increment, input is handled on the fourth frame after a
                // handled key: the counter goes 0, 1, 2, 3, and 4 passes the test. When no key is
                // down at a handled frame the counter is not reset, so the next press is handled
                // at once.
                if (++this.frameCounter > 3) {
                    // Matches the whole key state value, so pressing two directions at once fits
                    // no case and does nothing.
                    switch (keys) {
                        case GameCanvas.UP_PRESSED: // UP
                        switch (this.mode) {
                            case 0: // main menu
                                // Wraps from the first option to the last; down wraps the other
                                // way.
                                if (--this.selectedIndex < 0) {
                                    this.selectedIndex = this.optionLabels.length - 1;
                                }
                                break;
                            case 1:
                            case 2: // scrollable pages
                                // Clamped at 0 rather than wrapped; down clamps at maxScroll.
                                if (--this.scrollOffset < 0) {
                                    this.scrollOffset = 0;
                                }
                                break;
                        }
                        break;

                        case GameCanvas.DOWN_PRESSED: // DOWN
                        switch (this.mode) {
                            case 0: // main menu
                                if (++this.selectedIndex > this.optionLabels.length - 1) {
                                    this.selectedIndex = 0;
                                }
                                break;
                            case 1:
                            case 2: // scrollable pages
                                if (++this.scrollOffset > this.maxScroll) {
                                    this.scrollOffset = this.maxScroll;
                                }
                                break;
                        }
                        break;

                        case GameCanvas.LEFT_PRESSED: // LEFT
                        switch (this.mode) {
                            case 0: // main menu
                                switch (this.selectedIndex) {
                                    // Each handled frame asks Settings.setVolume for the current
                                    // volume minus the growing hold count. From 50 held left, and
                                    // if each value is kept, the requested values are 49, 47, 44.
                                    // Clearing holdCountUp makes a later right press start again
                                    // from a step of one.
                                    case 1: // lower music
                                    this.holdCountUp = 0;
                                    this.holdCountDown++;
                                    int current = Settings.getVolume();
                                    Settings.setVolume(StageLoader.music, current - this.holdCountDown);
                                    break;
                                }
                                break;
                        }
                        break;

                        case GameCanvas.RIGHT_PRESSED: // RIGHT
                        switch (this.mode) {
                            case 0: // main menu
                                switch (this.selectedIndex) {
                                    case 1: // increase music
                                    this.holdCountUp++;
                                    this.holdCountDown = 0;
                                    int current = Settings.getVolume();
                                    Settings.setVolume(StageLoader.music, current + this.holdCountUp);
                                    break;
                                }
                                break;
                        }
                        break;

                        case GameCanvas.FIRE_PRESSED: // FIRE
                        case -6:  // left soft key
                        switch (this.mode) {
                            case 0: // main menu
                                switch (this.selectedIndex) {
                                    case 0: // toggle sound
                                    this.musicOn = !this.musicOn;
                                    Settings.toggleSound();
                                    break;
                                    case 2: // key help
                                    this.mode = 1;
                                    this.scrollOffset = 0;
                                    this.maxScroll = this.keyHelpLines.length - this.visibleRows;
                                    break;
                                    case 3: // credits
                                    this.scrollOffset = 0;
                                    this.maxScroll = this.creditLines.length - this.visibleRows;
                                    this.mode = 2;
                                    break;
                                    case 4: // version info
                                    this.mode = 3;
                                    break;
                                    case 5: // start battle
                                    // Ends the loop and calls GameScreen.instance.saveGame. The
                                    // loop still finishes this pass's drawing and sleep before it
                                    // exits.
                                    this.done = true;
                                    GameScreen.instance.saveGame();
                                    break;
                                    case 6:
                                    // Ends the loop and passes false to
                                    // GameScreen.instance.showConfirm.
                                    this.done = true;
                                    boolean noSave = false;
                                    GameScreen.instance.showConfirm(noSave);
                                    break;
                                }
                                break;
                        }
                        break;

                        case -7: // RIGHT soft key / cancel
                        case GameCanvas.KEY_STAR: // * key
                        // On the main page this closes the menu; on a sub-page it only returns to
                        // mode 0. scrollOffset is reset again when help or credits is reopened.
                        switch (this.mode) {
                            case 0: // main menu
                                this.done = true;
                                break;
                            case 1:
                            case 2:
                            case 3: // back to main menu
                                this.mode = 0;
                                break;
                        }
                        break;
                    }
                    // Any key restarts the four-frame wait. No key clears both hold counters, so
                    // the next volume change starts from a step of one.
                    if (keys != 0) {
                        this.frameCounter = 0;
                    } else {
                        this.holdCountDown = 0;
                        this.holdCountUp = 0;
                    }
                }

                // Anchor 20 is TOP|LEFT. Repainting the background every frame wipes the previous
                // page.
                this.graphics.drawImage(this.background, Screen.originX, Screen.originY, 20);

                if (this.mode == 0) {
                    this.moneyBarSprite.setPosition(this.moneyLayout[0], this.moneyLayout[1]);
                    this.moneyBarSprite.paint(this.graphics);
                    int gold = this.inventory.gold;
                    int right = this.moneyLayout[2];
                    int y = this.moneyLayout[3];
                    int spacing = this.digitGaps[0];
                    // digits are drawn left of the right edge, one sprite frame per digit
                    int digitCount = 0;
                    // Digits are counted from the magnitude. Zero still counts as one digit
                    // because the do-while body runs before the test.
                    int rest = Math.abs(gold);
                    if (gold < 0) {
                        gold = -gold;
                    }
                    do {
                        digitCount++;
                    } while ((rest /= 10) != 0);
                    // Example: gold 3070 with frame width 7 and spacing s gives four digits,
                    // starting 4*(7+s) left of the right edge. Pos 4 uses divisor 1000 to get 3,
                    // then come 0 and 7, and pos 1 takes 3070 % 10 = 0; they are drawn left to
                    // right.
                    int startX = right - digitCount * (this.numberSprite.getWidth() + spacing);
                    for (int pos = digitCount; pos > 0; pos--) {
                        int digit;
                        if (pos == 1) {
                            digit = gold % 10;
                        } else {
                            int divisor = 1;
                            for (int k = pos; k > 1; k--) {
                                divisor *= 10;
                            }
                            digit = gold / divisor % 10;
                        }
                        this.numberSprite.setFrame(digit);
                        this.numberSprite.setPosition(startX + (digitCount - pos) * (this.numberSprite.getWidth() + spacing), y);
                        this.numberSprite.paint(this.graphics);
                    }
                    // The highlight box and cursor follow selectedIndex, one itemHeight per row.
                    this.graphics.drawRGB(this.pixels, 0, this.width, this.optionLayout[6], this.optionLayout[7] + this.selectedIndex * this.itemHeight, this.width, this.boxHeight, true);
                    this.cursorSprite.setPosition(this.optionLayout[6], this.optionLayout[7] + this.selectedIndex * this.itemHeight);
                    this.cursorSprite.paint(this.graphics);
                    this.graphics.setColor(Screen.textColor);
                    for (int i = 0; i < this.optionLabels.length; ++i) {
                        this.graphics.drawString(this.optionLabels[i], this.optionLayout[0], this.optionLayout[1] + i * this.itemHeight, 20);
                    }
                    // Shows the local musicOn copy, not a fresh read of Settings.
                    String soundLabel = this.musicOn ? "ON" : "OFF";
                    this.graphics.drawString(soundLabel, this.optionLayout[2], this.optionLayout[3], 20);
                    this.graphics.setColor(0x483A0E);
                    this.graphics.drawRect(this.optionLayout[20], this.optionLayout[21], 50, 7);
                    this.graphics.setColor(0x560F0F);
                    this.graphics.fillRect(this.optionLayout[20], this.optionLayout[21], 50, 7);
                    this.graphics.setColor(0xE8CA6E);
                    // Fill width scales volume to the 50-pixel bar: volume 70 fills 35 pixels, and
                    // 100 fills all 50.
                    this.graphics.fillRect(this.optionLayout[20], this.optionLayout[21], Settings.getVolume() * 50 / 100, 7);
                } else if (this.mode == 1) {
                    // Draws exactly visibleRows lines starting at scrollOffset.
                    for (int row = 0; row < this.visibleRows; ++row) {
                        this.graphics.setColor(Screen.textColor);
                        this.graphics.drawString(this.keyHelpLines[row + this.scrollOffset], this.optionLayout[10], this.optionLayout[11] + row * this.itemHeight, 20);
                    }
                    // Frame 0 marks text above the view; frame 1 below marks text below it.
                    if (this.scrollOffset > 0) {
                        this.arrowSprite.setFrame(0);
                        this.arrowSprite.setPosition(this.optionLayout[16], this.optionLayout[17]);
                        this.arrowSprite.paint(this.graphics);
                    }
                    if (this.scrollOffset < this.maxScroll) {
                        this.arrowSprite.setFrame(1);
                        this.arrowSprite.setPosition(this.optionLayout[18], this.optionLayout[19]);
                        this.arrowSprite.paint(this.graphics);
                    }
                } else if (this.mode == 2) {
                    this.graphics.setColor(Screen.textColor);
                    for (int row = 0; row < this.visibleRows; ++row) {
                        // Anchor 17 is TOP|HCENTER, so credit lines are centred on
                        // optionLayout[12].
                        this.graphics.drawString(this.creditLines[row + this.scrollOffset], this.optionLayout[12], this.optionLayout[13] + row * this.itemHeight, 17);
                    }
                    if (this.scrollOffset > 0) {
                        this.arrowSprite.setFrame(0);
                        this.arrowSprite.setPosition(this.optionLayout[16], this.optionLayout[17]);
                        this.arrowSprite.paint(this.graphics);
                    }
                    if (this.scrollOffset < this.maxScroll) {
                        this.arrowSprite.setFrame(1);
                        this.arrowSprite.setPosition(this.optionLayout[18], this.optionLayout[19]);
                        this.arrowSprite.paint(this.graphics);
                    }
                } else if (this.mode == 3) {
                    this.graphics.setColor(Screen.textColor);
                    // Draws every version line with no scrolling.
                    for (int row = 0; row < this.versionLines.length; ++row) {
                        this.graphics.drawString(this.versionLines[row], this.optionLayout[14], this.optionLayout[15] + row * this.itemHeight, 17);
                    }
                }
            } catch (Exception e) {
                // Any failure in input or drawing is printed, and the pass goes on to the flush
                // and sleep, so one bad frame does not end the loop.
                e.printStackTrace();
            }

            // Pushes the off-screen buffer to the display once per pass.
            this.canvas.flushGraphics();
            try {
                Thread.sleep(super.frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the given sprite unchanged when it is non-null, so each field loads at most once. A
     * frame width or height below 1 builds a single-frame sprite of the whole image; otherwise the
     * image is cut into frames of that size. Any failure is logged with the path and name and null
     * is returned, so later paint calls on that sprite throw inside runLoop's catch.
     */
    private static Sprite createSprite(Sprite existingSprite, String directory, String fileName,
                                       int frameWidth, int frameHeight) {
        if (existingSprite != null) {
            return existingSprite;
        }
        Sprite sprite = null;
        try {
            if (frameWidth >= 1 && frameHeight >= 1) {
                sprite = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(directory).append(fileName).toString()),
                        frameWidth, frameHeight);
            } else {
                sprite = new Sprite(Image.createImage(new StringBuffer().append("/images/").append(directory).append(fileName).toString()));
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("path = ").append(directory).append(" err!!").toString());
            System.err.println(new StringBuffer().append("image's name = ").append(fileName).append(" err!!").toString());
            e.printStackTrace();
        }
        return sprite;
    }
}
