/*
 * Runs the settings screen as a blocking loop. Each pass reads one key state, then moves a six-row
 * cursor, changes the volume or runs the chosen row. It then redraws the labels, the volume bar
 * and the cursor sprites and sleeps 100 ms. The controls help scrolls inline in runLoop, the
 * credits scroll in showScrollList, the version notes are shown by showTextPage, and the last row
 * ends the loop. Music on/off and volume are static, so they outlive each Settings object and are
 * shared through playMusic, toggleSound and setVolume. The constructor must run first, since init
 * builds the sprites and layers that runLoop paints.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// =========================================================
// Pantalla de configuracion del juego
// =========================================================
public final class Settings {

    /**
     * Shared volume level, starting at 80. The clamps in runLoop and setVolume, or the read-back
     * from a VolumeControl, keep it within 0..100.
     */
    private static int volume = 80;
    /**
     * Read by playMusic to choose between starting and stopping the music.
     */
    public static boolean musicOn = true;
    public static boolean effectsOn = true;
    /**
     * Must match the six cases in the FIRE switch and the cursorY switch; cursor movement wraps
     * within 0..itemCount-1.
     */
    private int itemCount = 6;
    private int selectedIndex = 0;
    private Sprite titleCursor, cursorSprite, arrowSprite;
    /**
     * Arrow positions are offsets from Screen.originX/originY. The up arrow sits at y 35, the top
     * text row of the scroll views; the down arrow sits at y 193.
     */
    private int arrowUpX = 163,  arrowUpY = 35;
    private int arrowDownX = 163,  arrowDownY = 193;
    private boolean running = true;
    private Graphics graphics;
    private Screen screen;
    /**
     * Starts at 0, so init places the cursors at the top until the first runLoop pass sets the row
     * position.
     */
    private int cursorY;
    /**
     * Holds titleCursor, then cursorSprite. LayerManager paints the first-appended layer nearest
     * the viewer, so titleCursor is drawn over cursorSprite.
     */
    private LayerManager layers = new LayerManager();
    /**
     * Stays null when StageLoader has no music player; volume changes then only adjust the stored
     * number.
     */
    private VolumeControl volumeControl;
    // cuentan las pulsaciones seguidas para acelerar el cambio de volumen
    private int leftHoldCount = 0,  rightHoldCount = 0;
    /**
     * Label texts are read once when the object is built and are never refreshed afterwards.
     */
    private String musicLabel = Text.musicLabel(),
            volumeLabel = Text.volumeLabel(),
            about = Text.versionNotesLabel(),
            credits = Text.staffLabel(),
            controls = Text.controlsLabel(),
            back = Text.returnToMenuLabel();

    Settings(Sprite ts, Screen se, Graphics g) {

        screen = se;
        graphics = g;
        titleCursor = ts;
        // The control is taken from the current music player only if one exists when this screen
        // is created.
        if (StageLoader.music != null) {
            volumeControl = (
                    VolumeControl) ((Controllable) StageLoader.music).getControl("VolumeControl");
        }
        Screen.waitKeysReleased(screen);
        init();
    }

    private void init() {
        try {
            Image i = Image.createImage("/images/system/title_systemcursor.png");
            cursorSprite = new Sprite(i);
            i = Image.createImage("/images/system/arrow.png");
            // The arrow image is cut into 11x7 frames: frame 0 is drawn as the up arrow and frame
            // 1 as the down arrow. This sprite is not added to layers and is painted directly only
            // in the scrolling views.
            arrowSprite = new Sprite(i, 11, 7);
            // se crean las capas
            layers.setViewWindow(0, 0, 176, 200);
            layers.append(titleCursor);
            layers.append(cursorSprite);
            // define el cursor
            cursorSprite.setPosition(0, cursorY);
            titleCursor.setPosition(20, cursorY + 2);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // rutina principal de dibujado
    public final void runLoop() {
        while (running) {

            int state;

            // Chequear estados del teclado
            if ((state = screen.getKeyStates()) == Screen.UP_PRESSED) {
                // se mueve el cursor
                if (--selectedIndex < 0) {
                    // Moving up from row 0 wraps to row 5; moving down from row 5 wraps to 0
                    // through the modulo.
                    selectedIndex = itemCount - 1;
                }
            } else if (state == Screen.DOWN_PRESSED) {
                // se mueve el cursor
                selectedIndex = (selectedIndex + 1) % itemCount;

            } // con izquierda y derecha sobre el item 1
            // se sube y baja el volumen
            else if (state == Screen.LEFT_PRESSED) {
                // Volume steps speed up while LEFT stays held: each pass adds 1 to the step. From
                // 80 this gives 79, 77, 74. Pressing RIGHT or releasing all keys resets the step.
                if (selectedIndex == 1) {
                    rightHoldCount = 0;
                    leftHoldCount++;
                    volume -= leftHoldCount;
                    if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                        // Reading the level back lets the VolumeControl's own 0..100 limit set the
                        // stored value; without a control, the clamp below does it.
                        volume = volumeControl.getLevel();
                    }
                    if (volume < 0) {
                        volume = 0;
                    }
                }
            } else if (state == Screen.RIGHT_PRESSED) {
                if (selectedIndex == 1) {
                    leftHoldCount = 0;
                    rightHoldCount++;
                    // Same speed-up upward: from 80, three held passes give 81, 83, 86, capped at
                    // 100.
                    volume += rightHoldCount;
                    if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                        volume = volumeControl.getLevel();
                    }
                    if (volume > 100) {
                        volume = 100;
                    }
                }

            } // con FIRE o la tecla -6 se ejecuta el item seleccionado.
            // para el cero se setea la musica on y off
            else if (state == Screen.FIRE_PRESSED || state == -6) {
                // Runs the selected row. After the switch, the loop waits until no key is held, so
                // one press runs a row only once.
                switch (selectedIndex) {
                    case 0:
                        toggleSound();
                        break;
                    case 1:
                        // The volume row does nothing on FIRE; it changes only with LEFT and
                        // RIGHT.
                        break;
                    case 2:
                        // muestra los controles
                        String[] lines = Text.getKeyHelp();
                        Text.getTextColors();
                        // se asegura que suelten el botoncito
                        while (screen.getKeyStates() != 0);
                        // Inline controls help: it behaves like showScrollList but draws no bottom
                        // bar and sleeps 100 ms per pass.
                        boolean showing = true;
                        // cantidad para el desplazamiento de las lineas
                        // por la pantalla
                        int topRow = 0,
                                lineHeight = Screen.lineHeight,
                                lineCount = lines.length,
                                rowCount = Math.min(165 / lineHeight, lineCount);
                        // The visible row count is 165 / lineHeight, capped at the number of
                        // lines. With lineHeight 15 and 20 lines, 11 rows show and topRow ranges
                        // 0..9.
                        while (showing) {
                            // leer las teclas presionadas
                            int keys = screen.getKeyStates();
                            graphics.setColor(Screen.backgroundColor);
                            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                            switch (keys) {
                                case -7:
                                case Screen.KEY_STAR:
                                case Screen.FIRE_PRESSED:
                                    showing = false;
                                    break;
                                case Screen.UP_PRESSED:
                                    if (--topRow < 0) {
                                        topRow = 0;
                                    }
                                    break;
                                case Screen.DOWN_PRESSED:
                                    topRow++;
                                    // Undoes the step once the last line is already visible,
                                    // keeping topRow + rowCount <= lineCount so the drawing loop
                                    // never indexes past the array.
                                    if (topRow + rowCount > lineCount) {
                                        topRow--;
                                    }
                                    break;
                            }
                            // dibuja las lineas
                            int printPos = topRow;
                            for (int i = 0;
                                    i < rowCount; i++) {
                                graphics.setColor(Screen.textColor);
                                graphics.drawString(lines[printPos++],
                                        Screen.originX + 88,
                                        (Screen.originY + 35) + (i * lineHeight),
                                        Graphics.TOP | Graphics.HCENTER);
                            }

                            // dibuja las flechas
                            if (topRow + rowCount < lineCount) {
                                // The down arrow is shown only while lines remain below the
                                // visible rows.
                                arrowSprite.setPosition(Screen.originX + arrowDownX,
                                        Screen.originY + arrowDownY);
                                arrowSprite.setFrame(1);
                                arrowSprite.paint(graphics);
                            }
                            // The up arrow is shown only once the view has scrolled past the first
                            // line.
                            if (topRow > 0) {
                                arrowSprite.setPosition(Screen.originX + arrowUpX,
                                        Screen.originY + arrowUpY);
                                arrowSprite.setFrame(0);
                                arrowSprite.paint(graphics);
                            }
                            screen.flushGraphics();
                            Screen.sleep(100);
                        }

                        break;

                    case 3:
                        // The credits use the scrolling view, which closes with FIRE, KEY_STAR or
                        // -7.
                        showScrollList(Text.getCredits());
                        break;

                    case 4:
                        // The version notes use the fixed page, which also closes on UP or DOWN.
                        showTextPage(Text.getVersionInfo());
                        break;

                    // Ending the loop here still lets this pass finish drawing before runLoop
                    // returns.
                    case 5:
                        // se sale del setting
                        running = false;
                        break;
                }
                // se asegura que suelten el botoncito
                while (screen.getKeyStates() != 0);
            } else if (state == -7 || state == Screen.KEY_STAR) {
                // se sale del setting
                running = false;
            } else if (state == 0) {
                // soltar la tecla reinicia la aceleracion del volumen
                leftHoldCount = 0;
                rightHoldCount = 0;
            }

            // setear las posiciones del cursor
            switch (selectedIndex) {
                // Rows are 18 px apart, from 69 to 159, the same y values the labels use below, so
                // cursorY = 69 + 18 * selectedIndex.
                case 0:
                    cursorY = 69;
                    break;
                case 1:
                    cursorY = 87;
                    break;
                case 2:
                    cursorY = 105;
                    break;
                case 3:
                    cursorY = 123;
                    break;
                case 4:
                    cursorY = 141;
                    break;
                case 5:
                    cursorY = 159;
                    break;
                // Not reached, because selectedIndex always stays within 0..5.
                default:
            }

            // limpiar los gfx
            graphics.setColor(Screen.backgroundColor);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);


            // cursor
            cursorSprite.setPosition(0, cursorY);
            // The title cursor sits 20 px right of and 2 px below the cursor sprite.
            titleCursor.setPosition(20, cursorY + 2);

            layers.paint(graphics, Screen.originX, Screen.originY);

            // texto
            graphics.setColor(Screen.textColor);
            graphics.drawString(musicLabel, Screen.originX + 41, Screen.originY + 69, Graphics.TOP | Graphics.LEFT);

            // The state shown follows the static musicOn flag, so a change made elsewhere appears
            // on the next pass.
            if (musicOn) {
                graphics.drawString("ON", Screen.originX + 115, Screen.originY + 69,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("OFF", Screen.originX + 115,
                        Screen.originY + 69, Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawString(volumeLabel,
                    Screen.originX + 41, Screen.originY + 87, Graphics.TOP | Graphics.LEFT);


            // rectangulo en volumen
            graphics.setColor(0x483A0E);
            // drawRect covers 51x8 pixels while the fills cover 50x7, so only the outline's right
            // and bottom edges stay visible.
            graphics.drawRect(Screen.originX + 115, Screen.originY + 92, 50, 7);

            graphics.setColor(0x560F0F);
            graphics.fillRect(Screen.originX + 115, Screen.originY + 92, 50, 7);


            graphics.setColor(0xE8CA6E);
            // The fill width is 50 * volume / 100 with integer division: volume 80 gives 40 px,
            // and 37 gives 18 px.
            graphics.fillRect(Screen.originX + 115, Screen.originY + 92, (50 * volume) / 100, 7);


            graphics.setColor(Screen.textColor);
            graphics.drawString(controls,
                    Screen.originX + 41, Screen.originY + 105, Graphics.TOP | Graphics.LEFT);

            graphics.drawString(credits,
                    Screen.originX + 41, Screen.originY + 123, Graphics.TOP | Graphics.LEFT);


            graphics.drawString(about,
                    Screen.originX + 41, Screen.originY + 141, Graphics.TOP | Graphics.LEFT);

            graphics.drawString(back,
                    Screen.originX + 41, Screen.originY + 159, Graphics.TOP | Graphics.LEFT);

            // dibuja el marco
            Screen.fillBottomBar(graphics);

            // graficos;]
            screen.flushGraphics();
            // esperar
            Screen.sleep(100);
        }
    }

    // muestra una pagina de texto a traves de un ScrollBar
    private void showScrollList(String[] lines) {
        // se asegura que suelten el botoncito  NO CAMBIAR
        while (screen.getKeyStates() != 0);
        // Scrolls the lines with UP and DOWN, using the same limits and arrows as the controls
        // help, then draws the bottom bar and sleeps 200 ms per pass.
        boolean showing = true;

        int topRow = 0, lineHeight = Screen.lineHeight,
                lineCount = lines.length,
                rowCount = Math.min(165 / lineHeight, lineCount);

        while (showing) {

            int keys = screen.getKeyStates();

            graphics.setColor(Screen.backgroundColor);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

            switch (keys) {
                case -7:
                case Screen.KEY_STAR:
                case Screen.FIRE_PRESSED:
                    showing = false;
                    break;
                case Screen.UP_PRESSED:
                    if (--topRow < 0) {
                        topRow = 0;
                    }
                    break;
                case Screen.DOWN_PRESSED:
                    topRow++;
                    // Stops scrolling when the last line is already on screen. For example, with
                    // 15 lines and 11 rows, topRow never passes 4.
                    if (topRow + rowCount > lineCount) {
                        topRow--;
                    }
                    break;
            }

            // dibuja las lineas
            graphics.setColor(Screen.textColor);
            int printPos = topRow;
            for (int i = 0; i < rowCount; i++) {
                graphics.drawString((lines[printPos++]),
                        Screen.originX + 88,
                        (Screen.originY + 35) + (i * lineHeight),
                        Graphics.TOP | Graphics.HCENTER);
            }

            // "dibuja" las flechitas
            if (topRow + rowCount < lineCount) {
                arrowSprite.setPosition(Screen.originX + arrowDownX, Screen.originY + arrowDownY);
                arrowSprite.setFrame(1);
                arrowSprite.paint(graphics);
            }

            if (topRow > 0) {
                arrowSprite.setPosition(Screen.originX + arrowUpX, Screen.originY + this.arrowUpY);
                arrowSprite.setFrame(0);
                arrowSprite.paint(graphics);
            }

            Screen.fillBottomBar(graphics);
            screen.flushGraphics();

            try {
                // An interrupted sleep is ignored and the loop continues.
                Thread.sleep(200);
            } catch (Exception ex) {
            }
        }
    }

    // dibuja un texto en pantalla
    private void showTextPage(String[] lines) {
        // se asegura que suelten el botoncito  NO CAMBIAR
        while (screen.getKeyStates() != 0);

        // Shows a fixed page with no scrolling; any of the five keys in the switch closes it.
        boolean showing = true;

        while (showing) {

            int keys = screen.getKeyStates();

            graphics.setColor(Screen.backgroundColor);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

            switch (keys) {
                case -7:
                case Screen.UP_PRESSED:
                case Screen.KEY_STAR:
                case Screen.DOWN_PRESSED:
                case Screen.FIRE_PRESSED:
                    showing = false;
                    break;
            }

            // dibuja las lineas
            graphics.setColor(Screen.textColor);
            // Lines are spaced a fixed 18 px from y 35, not by Screen.lineHeight.
            for (int i = 0; i < Text.getVersionInfo().length; i++) {
                graphics.drawString((lines[i]),
                        Screen.originX + 88,
                        (Screen.originY + 35) + (i * 18),
                        Graphics.TOP | Graphics.HCENTER);
            }

            Screen.fillBottomBar(graphics);
            screen.flushGraphics();

            try {
                Thread.sleep(200);
            } catch (Exception ex) {
            }
        }
    }

    // rutina funcion para musica
    public static void playMusic() {
        // musica
        if (musicOn) {
            // Starts the track named in StageLoader.musicName from the /sound/ folder.
            StageLoader.playMusic("/sound/", StageLoader.musicName, -1);
        } else {
            StageLoader.stopMusic();
        }
    }

    // cambia la musica on y off
    public static void toggleSound() {
        // Flipping the flag, then calling playMusic, applies the new state at once.
        musicOn = !musicOn;
        playMusic();
    }

    // funcion para el volumen
    public static void setVolume(Player player, int level) {
        // With a player, the stored volume is whatever its VolumeControl reports after the set.
        // Without one, the level is clamped: 130 becomes 100 and -5 becomes 0.
        volume = level;
        if (player != null) {
            VolumeControl audioControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            audioControl.setLevel(volume);
            volume = audioControl.getLevel();
        } else {
            if (level > 100) {
                volume = 100;
            }
            if (level < 0) {
                volume = 0;
            }

        }
    }

    /**
     * Returns the shared static level, so every Settings object and caller sees the same value.
     */
    public static int getVolume() {
        return volume;
    }
}
