/*
 * Reads one on-screen message record from a binary stream and redraws it one frame at a time. The
 * constructor reads fields in a fixed order, and flags and mode numbers decide which later fields
 * are present, so the reader must match the writer exactly. It fills only the parsed settings. The
 * images, animation and draw positions that drawText uses are assigned elsewhere and must be ready
 * before drawText runs, because drawText dereferences them. Each drawText call repaints the scene,
 * the optional banner, the portrait and the caption, then the characters in the requested range,
 * and reports whether the lines are full; limitFrameRate paces those calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================================
// MessageBox – animated message overlay extending Effects
// ============================================================================

public final class MessageBox extends Effects {

    // ---- Fields ----
    int maxLines;
    /**
     * Message text exactly as the constructor read it; drawText draws whatever string it is handed
     * and does not read this field.
     */
    String rawText;
    String text;
    /**
     * One row per coloured span, read as colour, first position, end position; drawText applies
     * the colour to positions p with first <= p < end, so a row {c, 4, 9} colours positions 4 to
     * 8.
     */
    int[][] colorRanges;

    boolean hasVariables;
    int charDelay;
    /**
     * When set, drawTiledSprite paints a strip across the full screen width at frameY on every
     * drawText call.
     */
    private boolean hasBanner;

    int framePosition;
    /**
     * 0 means no portrait: no portrait fields are read and none is drawn. Modes 2, 3 and 4 also
     * carry an alignment, 3 and 4 a textAboveFrame flag, and mode 4 draws the banner after the
     * portrait instead of before it.
     */
    int portraitMode;
    int portraitAlign;
    boolean textAboveFrame;
    /**
     * 0 selects a still image with an optional second image; 1 and 2 both select a named
     * animation; other values read and draw nothing.
     */
    int portraitType;
    /**
     * Changes only where secondImage is placed relative to the portrait; the portrait image itself
     * is drawn unchanged here.
     */
    boolean portraitMirrored;

    String portraitFile;
    Image portraitImage;

    boolean hasSecondImage;
    String secondImageFile;
    Image secondImage;
    /**
     * Offsets of secondImage from the portrait's top-left corner, or measured from its top-right
     * corner when portraitMirrored is set.
     */
    private int secondOffsetX;
    private int secondOffsetY;

    String animationName;
    Animation portraitAnimation;
    /**
     * When false, drawText stops advancing the animation once it is on its last frame; when true
     * it keeps calling advanceFrame there too.
     */
    private boolean cyclic;

    /**
     * Time the current animation frame began; drawText resets it to the current time whenever it
     * advances a frame.
     */
    long startTime;
    /**
     * Compared with startTime to decide whether the current frame's duration has passed; drawText
     * reads it but never updates it.
     */
    long lastDrawTime;

    // Caption fields
    boolean hasCaption;
    String caption;
    /**
     * Fill colour of the caption; the shadow colour below is drawn four times around it before the
     * fill.
     */
    private int textColor;
    private int shadowColor;
    /**
     * 0 draws the caption on a tiled name plate at captionX and captionBaseY, 1 draws it beside
     * portraitX at portraitCaptionY, and any other value draws no caption.
     */
    int captionStyle;
    int captionAlign;
    /**
     * Full plate width in pixels from left cap to right cap, used only for style 0.
     */
    int captionWidth;
    int portraitCaptionAlign;

    // Computed draw positions
    int frameY;
    int captionX;
    int captionBaseY;
    int portraitX;
    int portraitY;
    int portraitCaptionY;
    /**
     * Top y of each of the three text lines drawn by drawText.
     */
    int line0Y;
    int line1Y;
    int line2Y;
    /**
     * Number of characters that fit on each line; a line wraps once this many have been drawn on
     * it. With maxLines 2, drawText overwrites the first two from its lineChars argument.
     */
    int line0Chars;
    int line1Chars;
    int line2Chars;

    // ---- Constructor ----
    MessageBox(DataInputStream stream) {
        // opcode and maxLines are set before any read, so they hold even if the stream fails
        // partway. The reads below must stay in this order, because each field's presence depends
        // on earlier flags and any change misaligns every field after it.
        super.opcode = 1;
        this.maxLines = 3;
        try {
            // The span count is a single signed byte, so at most 127 spans can be expressed.
            int count = stream.readByte();
            this.colorRanges = new int[count][3];
            for (int i = 0; i < this.colorRanges.length; ++i) {
                this.colorRanges[i][0] = stream.readInt();
                this.colorRanges[i][1] = stream.readInt();
                this.colorRanges[i][2] = stream.readInt();
            }
            // readUTF consumes a two-byte length followed by that many bytes of modified UTF-8.
            this.rawText = stream.readUTF();
            this.charDelay = stream.readInt();
            this.hasVariables = stream.readBoolean();
            this.hasBanner = stream.readBoolean();
            this.framePosition = stream.readInt();
            this.portraitMode = stream.readInt();
            // Modes 3 and 4 carry the same two extra fields and mode 2 only the alignment; any
            // other mode adds nothing here.
            switch (this.portraitMode) {
                case 4: {
                    this.portraitAlign = stream.readInt();
                    this.textAboveFrame = stream.readBoolean();
                    break;
                }
                case 3: {
                    this.portraitAlign = stream.readInt();
                    this.textAboveFrame = stream.readBoolean();
                    break;
                }
                case 2: {
                    this.portraitAlign = stream.readInt();
                    break;
                }
            }
            // The mirror flag and type follow for every nonzero mode, including 1 and values above
            // 4, which carried no alignment.
            if (this.portraitMode != 0) {
                this.portraitMirrored = stream.readBoolean();
                this.portraitType = stream.readInt();
                switch (this.portraitType) {
                    case 0: {
                        this.portraitFile = stream.readUTF();
                        // Only the still-image type can carry a second image; its file name and
                        // two offsets follow only when the flag is true.
                        this.hasSecondImage = stream.readBoolean();
                        if (this.hasSecondImage) {
                            this.secondImageFile = stream.readUTF();
                            this.secondOffsetX = stream.readInt();
                            this.secondOffsetY = stream.readInt();
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        this.animationName = stream.readUTF();
                        this.cyclic = stream.readBoolean();
                        break;
                    }
                }
            }
            // Without a caption the record ends here and the caption fields keep their defaults,
            // so drawText skips the caption entirely.
            this.hasCaption = stream.readBoolean();
            if (!this.hasCaption) return;
            this.caption = stream.readUTF();
            this.textColor = stream.readInt();
            this.shadowColor = stream.readInt();
            this.captionStyle = stream.readInt();
            // Style 0 carries the plate alignment and style 1 the portrait-caption alignment; any
            // other style ends the record with no further reads.
            switch (this.captionStyle) {
                case 0: {
                    this.captionAlign = stream.readInt();
                    break;
                }
                case 1: {
                    this.portraitCaptionAlign = stream.readInt();
                    break;
                }
            }
            return;
        } catch (IOException error) {
            error.printStackTrace();
        }
    }

    // ---- drawText: renders message text with color/wrap handling ----
    final boolean drawText(String str, Graphics g, int leftX, int from, int to, int lineChars) {
        String copy = str;
        int lineIndex = 0;
        int col = 0;
        // In two-line mode the second line holds one character fewer than the first, so lineChars
        // 12 gives 12 and 11.
        if (this.maxLines == 2) {
            this.line0Chars = lineChars;
            this.line1Chars = lineChars - 1;
        }
        // Fixed advance per character: column col is drawn at leftX + col * cw, whatever the
        // glyph.
        int cw = Screen.charWidth;
        // The scene is redrawn under the overlay on every call, so each call must draw the message
        // from its start up to to, not just the newly revealed characters.
        GameScreen.instance.renderScene();

        // Outside mode 4 the banner goes under the portrait; mode 4 draws it after the portrait,
        // further down, so the banner covers it.
        if (this.hasBanner && this.portraitMode != 4) {
            drawTiledSprite(0, this.frameY, Screen.screenWidth);
        }
        if (this.portraitMode != 0) {
            switch (this.portraitType) {
                case 0: {
                    // MIDP treats anchor 0 as top-left, so portraitX and portraitY give the
                    // image's top-left corner.
                    g.drawImage(this.portraitImage, this.portraitX, this.portraitY, 0);
                    if (this.secondImage != null) {
                        // Mirrored placement keeps the same gap from the right edge instead: with
                        // the portrait at x 10 and 60 wide, a 20-wide second image and offset 5, x
                        // is 10 + 60 - 5 - 20 = 45, against 15 unmirrored.
                        if (this.portraitMirrored) {
                            g.drawImage(this.secondImage,
                                    this.portraitX + this.portraitImage.getWidth() - this.secondOffsetX - this.secondImage.getWidth(),
                                    this.portraitY + this.secondOffsetY, 0);
                            break;
                        }
                        g.drawImage(this.secondImage, this.portraitX + this.secondOffsetX, this.portraitY + this.secondOffsetY, 0);
                        break;
                    }
                    break;
                }
                case 1: case 2: {
                    this.portraitAnimation.setPosition(this.portraitX, this.portraitY);
                    this.portraitAnimation.draw(g);
                    // At most one frame advance per call. Once the time since startTime exceeds
                    // the frame's duration, the animation steps and the timer restarts, unless the
                    // animation is not cyclic and is already on its last frame.
                    if (this.lastDrawTime - this.startTime > this.portraitAnimation.getCurrentFrame().duration
                            && (this.cyclic || this.portraitAnimation.frameIndex != this.portraitAnimation.frames.length - 1)) {
                        this.portraitAnimation.advanceFrame();
                        this.startTime = System.currentTimeMillis();
                    }
                    break;
                }
            }
        }
        if (this.hasBanner && this.portraitMode == 4) {
            drawTiledSprite(0, this.frameY, Screen.screenWidth);
        }
        if (this.hasCaption) {
            // Builds the name plate from nameFrame frames: a left cap, middle tiles while x is
            // short of width minus two tiles, then a right cap. With captionX 0, width 40 and tile
            // 8, the caps are at 0 and 32 and the middles at 8, 16 and 24. A width of 44 adds a
            // middle at 32 and puts the cap at 40, so widths round up to whole tiles. The plate is
            // drawn to GameScreen.instance.graphics, not g.
            if (this.captionStyle == 0) {
                int tx = this.captionX;
                int ty = this.captionBaseY;
                int width = this.captionWidth;
                GameScreen.instance.nameFrame.setFrame(0);
                GameScreen.instance.nameFrame.setPosition(tx, ty);
                GameScreen.instance.nameFrame.paint(GameScreen.instance.graphics);
                GameScreen.instance.nameFrame.setFrame(1);
                int tw = tx + width - (GameScreen.instance.nameFrame.getWidth() << 1);
                while (tx < tw) {
                    tx += GameScreen.instance.nameFrame.getWidth();
                    GameScreen.instance.nameFrame.setPosition(tx, ty);
                    GameScreen.instance.nameFrame.paint(GameScreen.instance.graphics);
                }
                GameScreen.instance.nameFrame.setFrame(2);
                tx += GameScreen.instance.nameFrame.getWidth();
                GameScreen.instance.nameFrame.setPosition(tx, ty);
                GameScreen.instance.nameFrame.paint(GameScreen.instance.graphics);
            }
            switch (this.captionStyle) {
                case 0: {
                    // Shadow pass first, then the final text on top.
                    g.setColor(this.shadowColor);
                    // The four shadow copies sit one pixel up, down, left and right of the fill
                    // position, which is one nameFrame width right of captionX and 3 pixels below
                    // captionBaseY.
                    g.drawString(this.caption, this.captionX + GameScreen.instance.nameFrame.getWidth(), this.captionBaseY + 3 - 1, 0);
                    g.drawString(this.caption, this.captionX + GameScreen.instance.nameFrame.getWidth(), this.captionBaseY + 3 + 1, 0);
                    g.drawString(this.caption, this.captionX + GameScreen.instance.nameFrame.getWidth() - 1, this.captionBaseY + 3, 0);
                    g.drawString(this.caption, this.captionX + GameScreen.instance.nameFrame.getWidth() + 1, this.captionBaseY + 3, 0);
                    g.setColor(this.textColor);
                    g.drawString(this.caption, this.captionX + GameScreen.instance.nameFrame.getWidth(), this.captionBaseY + 3, 0);
                    break;
                }
                case 1: {
                    // Style 1 uses the same outline pattern, 3 pixels right of portraitX at
                    // portraitCaptionY, with no plate behind it.
                    g.setColor(this.shadowColor);
                    g.drawString(this.caption, this.portraitX + 3, this.portraitCaptionY - 1, 0);
                    g.drawString(this.caption, this.portraitX + 3, this.portraitCaptionY + 1, 0);
                    g.drawString(this.caption, this.portraitX + 3 - 1, this.portraitCaptionY, 0);
                    g.drawString(this.caption, this.portraitX + 3 + 1, this.portraitCaptionY, 0);
                    g.setColor(this.textColor);
                    g.drawString(this.caption, this.portraitX + 3, this.portraitCaptionY, 0);
                    break;
                }
            }
        }
        // Each position takes its colour first. Every span is checked and the last one containing
        // the position wins; a position in no span keeps whatever colour was set last, which may
        // be the caption colour or an earlier span's.
        for (int pos = from; pos < to; ++pos) {
            for (int ci = 0; ci < this.colorRanges.length; ++ci) {
                if (pos < this.colorRanges[ci][1] || pos >= this.colorRanges[ci][2]) continue;
                g.setColor(this.colorRanges[ci][0]);
            }
            if (copy.charAt(pos) == '\n') {
                ++lineIndex;
                col = 0;
                continue;
            }
            // Characters past the last line are skipped, but the loop still runs on to the end
            // index.
            if (lineIndex >= this.maxLines) continue;
            switch (lineIndex) {
                case 0: {
                    g.drawChar(copy.charAt(pos), leftX + col * cw, this.line0Y, 0);
                    if ((col += 1) >= this.line0Chars) {
                        ++lineIndex;
                        col = 0;
                    }
                    break;
                }
                case 1: {
                    g.drawChar(copy.charAt(pos), leftX + col * cw, this.line1Y, 0);
                    if ((col += 1) >= this.line1Chars) {
                        ++lineIndex;
                        col = 0;
                    }
                    break;
                }
                case 2: {
                    g.drawChar(copy.charAt(pos), leftX + col * cw, this.line2Y, 0);
                    // On the last line a full count just pushes lineIndex past it; col is not
                    // reset because every later character is skipped anyway.
                    if ((col += 1) < this.line2Chars) continue;
                    ++lineIndex;
                    break;
                }
            }
        }
        // True once the lines are used up, whether by wrapping or by newlines.
        return lineIndex >= this.maxLines;
    }

    // Draws a three-part frame: left cap, repeated middle tiles, right cap
    public static void drawTiledSprite(int x, int y, int width) {
        // Paints the speakFrame strip into GameScreen.instance.graphics with the same cap, middle,
        // cap pattern as the name plate. With tile 16 and width 240 starting at x 0, the middles
        // stop at 208, the right cap lands at 224 and the strip ends at 240.
        GameScreen.instance.speakFrame.setFrame(0);
        GameScreen.instance.speakFrame.setPosition(x, y);
        GameScreen.instance.speakFrame.paint(GameScreen.instance.graphics);
        GameScreen.instance.speakFrame.setFrame(1);
        int end = x + width - (GameScreen.instance.speakFrame.getWidth() << 1);
        while (x < end) {
            x += GameScreen.instance.speakFrame.getWidth();
            GameScreen.instance.speakFrame.setPosition(x, y);
            GameScreen.instance.speakFrame.paint(GameScreen.instance.graphics);
        }
        GameScreen.instance.speakFrame.setFrame(2);
        int lastX = x + GameScreen.instance.speakFrame.getWidth();
        GameScreen.instance.speakFrame.setPosition(lastX, y);
        GameScreen.instance.speakFrame.paint(GameScreen.instance.graphics);
    }

    /**
     * Sleeps for whatever remains of a 33 ms slot measured from lastTime: a frame that took 20 ms
     * sleeps 13 ms, and one that took 33 ms or more returns at once.
     */
    static void limitFrameRate(long lastTime) {
        long elapsed = System.currentTimeMillis() - lastTime;
        if (elapsed < 33L) {
            // Target ~30 FPS: sleep for remaining time in the 33ms frame budget
            Screen.sleep((int) (33L - elapsed));
        }
    }
}
