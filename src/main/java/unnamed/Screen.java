/*
 * Runs the title screen and main menu of the game: the constructor reads screen size, key mode,
 * menu layout and colors from the /text/set resource, then builds the title sprites, the gold-coin
 * particles and a LayerManager. run() plays the music and effect pages and a logo animation, fades
 * the title in and blinks a press-any-key image until a key arrives, then hands control to
 * menuLoop. For new game and continue, the menu resets global state through RPGMIDlet, prepares
 * record stores with SaveManager, frees the title images and blocks inside GameScreen.runLoop,
 * then rebuilds the layers when the game returns. keyPressed and keyRepeated store one pending key
 * code that getKeyStates consumes before falling back to the game-key bitmask. The static size,
 * origin and color fields and the static helpers are shared with other screens.
 */
package unnamed;

import current.Inventory;
import current.ItemBag;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// 標題與選單畫面
public final class Screen extends GameCanvas implements Runnable
{

    
    /**
     * Ranges 0..4, wrapping at both ends in menuLoop; it picks both the textSprite frame and the
     * row used in updateCursor.
     */
    private int menuIndex = 0; // 目前選單上的項目
    private Sprite backgroundSprite; // 背景圖片
    private Sprite selectSprite; // 所有選項 選擇圖片
    private Sprite textSprite; // 所有選項 左邊的文字圖片
    private int selectOffsetX; // 選單位置
    private int selectOffsetY; // 選單位置
    private int rowSpacing; // 每橫行的間格
    private boolean centered; // 是否要置中
    private Sprite cursorSprite; // 選單游標圖片
    /**
     * Hidden when built; made visible in run() and blinked there, then hidden again once menuLoop
     * starts.
     */
    private Sprite pressAnyKeySprite;
    private Sprite goldSprite; // 金幣圖片
    /**
     * Flipped on every updateCursor call, so the cursor alternates one pixel right and one pixel
     * left of its base position.
     */
    private boolean cursorBlink;
    /**
     * menuLoop repeats while this stays true.
     */
    private boolean running = true;
    private int particleCount; // 粒子數
    /**
     * The defaults hold only if /text/set is missing; otherwise the file's first two ints replace
     * them.
     */
    public static int screenWidth = 176; // 遊戲畫面的大小
    public static int screenHeight = 200; // 遊戲畫面的大小
    /**
     * Set in setupLayers from getWidth/getHeight; fillBottomBar blacks out the canvas area beyond
     * screenHeight.
     */
    public static int canvasWidth; // 螢幕大小(handset)
    public static int canvasHeight; // 螢幕大小(handset)
    private boolean smallFont; // 是否使用中字型(否則使用小字型)
    private LayerManager layers; // 管理圖層 選單上的圖片(背景、文字圖片、選單游標..)
    /**
     * Centers a 176x200 design area inside the configured screen, e.g. screenWidth 240 gives
     * (240-176)/2 = 32; a smaller screen gives a negative offset.
     */
    public static int originX; // 所有畫面的位移值(不是每個畫面都需要使用到)
    public static int originY; // 所有畫面的位移值(不是每個畫面都需要使用到)
    /**
     * Replaced in the constructor after the full-screen switch; this first value is not used for
     * drawing.
     */
    private Graphics graphics = this.getGraphics();
    /**
     * The six particle arrays are parallel, indexed by particle, each of length particleCount, and
     * are rebuilt by every setupLayers call.
     */
    private int[] particleFrames; // 粒子影格
    /**
     * A float, but particleY is an int, so the compound add in updateParticles narrows the sum
     * back to int.
     */
    private float[] verticalSpeed; // 粒子Y方向速度
    private int[] horizontalSpeed; // 粒子X方向速度
    private int[] particleX; // 粒子X方向位置
    private int[] particleY; // 粒子Y方向位置
    private int[] particleTransforms; // 粒子旋轉值
    /**
     * Width of Text.fullWidthZero in the font picked by setupLayers.
     */
    static int charWidth;
    static int lineHeight; // 行距
    public static int backgroundColor = 0x000000; // 背景顏色
    public static int lightColor = 0xFFFFFF; // 亮的顏色
    public static int blackColor = 0x000000; // 較暗色
    public static int textColor = 0xFFFFFF; // 坐落文字顏色
    public static int titleColor = 0xFFFFFF; // 標題文字顏色
    public static int hintColor = 0xFFFFFF; // 坐落提示顏色
    public static int selectColor = 0xFFFFFF; // 選單顏色
    public static int shadowColor = 0xFFFFFF; // 陰影顏色
    public static int accentColor = 0xFFFFFF; // 加強顏色    
    /**
     * Length screenHeight; it is zero-filled and drawn by fadeInTitle, and passed on to
     * GameScreen.
     */
    private int[] pixelBuffer; // 每次畫面轉場時需要
    private GameData gameData;
    private SaveManager saveManager;
    /**
     * Values 0..4 select a soft-key mapping in getKeyStates; any other value applies no mapping.
     */
    private byte keyMode; // 鍵盤模式
    /**
     * The last code given to keyPressed or keyRepeated; getKeyStates clears it on every read, so a
     * press is reported to one caller once.
     */
    private int pendingKey; // 還沒處理按到的按鍵
    
   public Screen()
    {
        super(false); // 不抑制按鍵事件
        this.setFullScreenMode(true);
        graphics = this.getGraphics(); // the full-screen switch makes a new back buffer

        // Must run before setupLayers, which reads smallFont, screenWidth/screenHeight,
        // selectOffsetX/Y and centered from the loaded settings.
        loadSettings();

        // The canvas is made current before setupLayers reads getWidth and getHeight.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        setupLayers();
    }
    
    /**
     * Reads the screen size, key mode, menu layout and colors from /text/set.
     */
    private void loadSettings() {
        // With no resource, every field keeps its default value.
        InputStream is = this.getClass().getResourceAsStream("/text/set");
        if (is != null) {

            // Fields are read in a fixed order with DataInputStream's big-endian encoding, so the
            // file must hold the same values in exactly this sequence.
            DataInputStream dis = new DataInputStream(is);
            
            try {
                screenWidth = dis.readInt();
                screenHeight = dis.readInt();
                keyMode = dis.readByte();
                GameData.battlesEnabled = dis.readBoolean();
                GameData.debugMode = dis.readBoolean();
                // This boolean is read and discarded so the fields after it stay aligned.
                dis.readBoolean();
                smallFont = dis.readBoolean();
                GameData.currentName = dis.readUTF();
                GameData.currentTitle = dis.readUTF();
                selectOffsetX = dis.readInt();
                selectOffsetY = dis.readInt();
                rowSpacing = dis.readInt();
                centered = dis.readBoolean();
                backgroundColor = dis.readInt();
                lightColor = dis.readInt();
                blackColor = dis.readInt();
                textColor = dis.readInt();
                titleColor = dis.readInt();
                hintColor = dis.readInt();
                selectColor = dis.readInt();
                shadowColor = dis.readInt();
                accentColor = dis.readInt();
                try {
                    GameData.menuStyle = dis.readByte(); // which in-game menu GameScreen opens
                } catch (EOFException ex) {
                    // a shorter file keeps the default menu
                }
                // The streams are closed only on success; if an IOException strikes midway, the
                // fields already read keep their new values and the rest keep their defaults.
                is.close();
                dis.close();
            } catch (IOException ex) {
                System.err.println("read screen size error!!");
                ex.printStackTrace();
            }
        }
    }
            

    

    // 設定遊戲所有的圖層、影像單元
    private void setupLayers()
    {
        // Also called again after each game session, so the canvas size and every title sprite are
        // reloaded.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        
        // The clip covers the whole canvas so that fillBottomBar can paint below screenHeight.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        
        Font f = null;
        
        // When smallFont is true the medium system font is chosen; otherwise the small one.
        if(smallFont){  //中字型
        	f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        }else{  //小字型
       	 f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        }        
        graphics.setFont(f);
        
        // Fixed at 17 pixels whatever the font size.
        lineHeight = 17;
        charWidth = f.charWidth(Text.fullWidthZero);
        // e.g. a 240x220 screen gives originX 32 and originY 10.
        originX = (screenWidth - 176) / 2;
        originY = (screenHeight - 200) / 2;
        // One int per screen row, sized from the configured screenHeight.
        pixelBuffer = new int[screenHeight];
        particleCount = 15;


        // Created only once; rebuilding the title after a game keeps the existing instance.
        if(saveManager == null)
            saveManager = new SaveManager(this, graphics); // 儲存、讀取 工具

        // /images/system/title_background.png : 選單背後遊戲logo
        // 如果有需要設定選單背景的話就改這個圖片
        backgroundSprite = loadSprite("/images/system/title_background.png", 1, 1);
        // Centered in the configured screen: a 176-pixel-wide image on a 240-pixel screen is
        // placed at x 32.
        backgroundSprite.setPosition(
            (screenWidth - backgroundSprite.getWidth())
            / 2,
            (screenHeight - backgroundSprite.getHeight())
            / 2);
        // /images/system/title_select.png : 所有選項內容
        selectSprite = loadSprite("/images/system/title_select.png",
            1, 1);
        
        // When centered, the configured offset is measured from the design-area origin rather than
        // from the screen corner.
        if(centered){
            selectSprite.setPosition(selectOffsetX + originX, selectOffsetY + originY);
        } else {
            selectSprite.setPosition(selectOffsetX, selectOffsetY);
        }

        // /images/system/title_text.png : 所有選項左邊的文字
        textSprite = loadSprite("/images/system/title_text.png", 5, 1);
        // /images/system/title_cursor.png : 選單游標
        cursorSprite = loadSprite("/images/system/title_cursor.png",
            1, 1);

        // /images/system/title_pushanykey.png : title
        pressAnyKeySprite = loadSprite(
            "/images/system/title_pushanykey.png", 1, 1);
        // 目前會放在畫面下方置中
        pressAnyKeySprite.setPosition(
            (screenWidth - pressAnyKeySprite.getWidth())
            / 2,
            screenHeight - pressAnyKeySprite.getHeight());


        // Stays hidden until run() starts the press-any-key loop.
        pressAnyKeySprite.setVisible(false);

        // /images/system/title_gold.png : 粒子效果金幣圖
        goldSprite = loadSprite("/images/system/title_gold.png", 5,
            1);


        

        // 設定粒子系統的金幣
        int pcount = particleCount;
        verticalSpeed = new float[pcount];
        horizontalSpeed = new int[pcount];
        particleX = new int[pcount];
        particleY = new int[pcount];
        particleFrames = new int[pcount];
        particleTransforms = new int[pcount];
        for(int i = 0; i < pcount; i++)
        {
            // nextInt() % 3 lies in -2..2, so abs plus one gives a speed of 1..3 pixels per frame.
            horizontalSpeed[i] = Math.abs(LayoutConstants.random.nextInt()
                % 3) + 1;
            verticalSpeed[i] = Math.abs(LayoutConstants.random.nextInt()
                % 3) + 1;
            // This remainder has no abs, so x starts in -175..175 plus originX, and some coins
            // begin left of the design area.
            particleX[i] = LayoutConstants.random.nextInt()
                % 176
                + originX;
            // Start y lies in 0..199 inside the design area.
            particleY[i] = Math.abs(LayoutConstants.random.nextInt()
                % 200);
            particleFrames[i] = Math.abs(LayoutConstants.random.nextInt()
                % 5);
            // 0..7 matches the range of the Sprite TRANS_ constants.
            particleTransforms[i] = Math.abs(LayoutConstants.random.nextInt()
                % 8);
        }

        // LayerManager paints the first appended layer on top, so press-any-key is frontmost and
        // the background is at the back.
        layers = new LayerManager();
        layers.setViewWindow(0, 0, screenWidth, screenHeight);
        // 指定哪一個影像單元要作為遊戲的前端
        layers.append(pressAnyKeySprite);
        layers.append(cursorSprite);
        layers.append(textSprite);
        layers.append(selectSprite);
        layers.append(backgroundSprite);
    }

    public final void run()
        
    {
        // The music page runs to completion before any title graphics appear.
        new MusicPage(this, graphics).runMenu();
        
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        // 播放標誌音樂
        StageLoader.playMusic("/sound/", "system_logo.mid", 1);
        // A 19-frame strip, so each frame is one nineteenth of the image width.
        Sprite logoSprite = loadSprite("/images/system/e7play.png",19, 1);
        logoSprite.setPosition((screenWidth-logoSprite.getWidth())/2, (screenHeight-logoSprite.getHeight())/2);
        
       // logo 19 frames
        for(int i=0; i<19; ++i){
            logoSprite.paint(graphics);
            this.flushGraphics();
            logoSprite.nextFrame();
            sleep(100);
        }
        sleep(1000);
        
        StageLoader.fadeOutMusic(false, 0);
        
        new MusicEffectPage(this, graphics).run();
        
        System.out.println(this.getWidth() + " " + this.getHeight());
        
        // Waiting for release after the fade keeps a key still held from earlier pages from
        // skipping the title.
        fadeInTitle();
        waitKeysReleased(this);

        // 播放選單音樂
        StageLoader.playMusic("/sound/", "system_title.mid", -1);

        // 顯示 push anykey
        pressAnyKeySprite.setVisible(true);
        selectSprite.setVisible(false);
        textSprite.setVisible(false);
        cursorSprite.setVisible(false);

        // 圖片 閃爍
        int blinkTimes = 0;
        // 按下按鍵時離開選單畫面
        while(getKeyStates() == 0)
        {

            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
           
            
            layers.paint(graphics, 0, 0); // 畫圖片

            // pressanykey 圖片閃爍
            blinkTimes += 200;
            if(blinkTimes >= 1000)
            {
                pressAnyKeySprite.setVisible(false);
                blinkTimes = 0;
            } else
                pressAnyKeySprite.setVisible(true);

            // 畫粒子效果
            updateParticles(0, 0, 176, 200, particleCount, originX, originY);
            
            // 畫黑色部分
            fillBottomBar(graphics);
            this.flushGraphics();
            sleep(200);
        }

        menuLoop();
    }

    // 選單的選擇動作
    private void menuLoop()
    {
        // Waiting for release keeps the key that left the title screen from also selecting a menu
        // entry.
        waitKeysReleased(this);
        pressAnyKeySprite.setVisible(false);
        selectSprite.setVisible(true);
        textSprite.setVisible(true);
        cursorSprite.setVisible(true);
        updateCursor();
        while(running)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

            // 畫圖片
            layers.paint(graphics, 0, 0);
            
            updateParticles(0, 0, 176, 200, particleCount, originX, originY);


            fillBottomBar(graphics);
            this.flushGraphics();
            // The state is compared with ==, so a combination of keys matches no branch and is
            // ignored.
            int keystate = getKeyStates();


            if(keystate == GameCanvas.UP_PRESSED)
            {
                // Up from entry 0 wraps to 4, and down from 4 wraps to 0.
                menuIndex--;
                if(menuIndex < 0)
                    menuIndex = 4;

            } else

            if(keystate == GameCanvas.DOWN_PRESSED)
            {
                menuIndex++;
                if(menuIndex > 4)
                    menuIndex = 0;
            } else

            if(keystate == GameCanvas.FIRE_PRESSED || keystate == -6)
                {
                    switch (this.menuIndex) {
                        case 0: {
                            // The globals are reset first so that the save entry below is built
                            // from a fresh GameData.
                            resetGameState(); //新遊戲
                            SaveManager saves = new SaveManager(this, graphics);

                            // 取得目前主角最新的資料
                            if (gameData.heroImage == null) {
                                gameData.heroImage = "";
                            }
                            // The first save entry holds the hero's starting image, map, tile,
                            // frame, speed and wait counter with an empty music name.
                            SaveEntry newPlayer = new SaveEntry(gameData.heroImage, gameData.mapId, gameData.heroTileX, gameData.heroTileY, gameData.heroFrame, gameData.heroSpeed, gameData.heroWaitCounter, "");
                            byte[] savedata = newPlayer.toBytes();

                            // Each store is written only when its check reports it absent, so
                            // existing data is left as it is; the init store is then filled from
                            // the update store.
                            if (!saves.checkUpdateStore(false)) {
                                saves.refreshUpdate(true, false);
                            }
                            if (!saves.checkSaveStore(false)) {
                                // 儲存一次遊戲狀態
                                saves.saveGame(gameData, savedata, true, false);
                            }
                            // 開始遊戲之前先建立0的存檔，這樣讀取的時候才會有值。
                            if (!saves.checkInitStore(false)) {
                                saves.copyTo(saves.openUpdateStore(), true);
                            }

                            // If any of the three stores still fails its check after creation, a
                            // memory-full message is shown, FIRE is awaited and the application
                            // exits.
                            if (!(saves.checkUpdateStore(false) && saves.checkSaveStore(false) && saves.checkInitStore(false))) {
                                // 無法建立存檔：顯示訊息，按下確定鍵後離開
                                String[] popMessage = Text.memoryFullMessage();
                                waitKeysReleased(this);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0xFFFFFF);
                                for (int i = 0; i < popMessage.length; i++) {
                                    graphics.drawString(popMessage[i], originX, originY + 30 + lineHeight * i, 0);
                                }
                                this.flushGraphics();
                                waitForKey(this, GameCanvas.FIRE_PRESSED);
                                waitKeysReleased(this);
                                exitApp();
                                return;
                            }

                            // 釋放圖片的記憶體
                            releaseImages();
                            StageLoader.fadeOutMusic(false, 0);

                            GameScreen game = new GameScreen(this, graphics, cursorSprite, pixelBuffer, gameData);

                            Runtime.getRuntime().gc();
                            // Blocks until the game returns to the title.
                            game.runLoop();

                            // 釋放遊戲
                            GameScreen.instance = null;

                            // 重建一次選單畫面
                            setupLayers();

                            // Background
                            StageLoader.fadeOutMusic(false, 0);
                            StageLoader.playMusic("/sound/", "system_title.mid", -1);
                            fadeInTitle();
                            break;
                        }
                        case 1: {
                            resetGameState(); // 續遊遊戲
                            SaveManager saves = new SaveManager(this, graphics);
                            // Without a save store, the else branch shows a message and the menu
                            // continues.
                            if (saves.checkSaveStore(true)) {
                                // 釋放圖片的記憶體
                                releaseImages();
                                StageLoader.fadeOutMusic(false, 0);

                                // 讀取存檔資料
                                saves.loadState(saves.openSaveStore());
                                RecordStore saveStore = saves.openSaveStore();
                                // 讀取主角記錄
                                loadPlayerRecord(saveStore, 8);
                                // 讀取旗標記錄
                                loadFlags(saveStore, 9);
                                // 讀取整數資料 slots
                                loadSlots(saveStore, 10);
                                // 讀取道具記錄
                                loadItemRecords(saveStore, 11);
                                SaveManager.closeStore(saveStore);
                                // the saved BGM first: the map's playBgm then goes on with it
                                StageLoader.playMusic("/sound/", StageLoader.musicName, -1);

                                GameScreen game = new GameScreen(this, graphics, cursorSprite, pixelBuffer, gameData);

                                // Runs after GameScreen is built and before its loop starts.
                                Effects.animateIn(5);

                                Runtime.getRuntime().gc();

                                game.runLoop();

                                // 釋放遊戲
                                GameScreen.instance = null;

                                // 重建一次選單畫面
                                setupLayers();

                                //music bg
                                StageLoader.fadeOutMusic(false, 0);
                                StageLoader.playMusic("/sound/", "system_title.mid", -1);
                                fadeInTitle();
                            } else {
                                // 沒有存檔
                                waitKeysReleased(this);
                                // The screen is not cleared, so the red message is drawn over the
                                // last menu frame until any key arrives.
                                while(getKeyStates() == 0) // 顯示訊息直到按下任意鍵
                                {
                                    graphics.setColor(255, 0, 0);
                                    graphics.drawString(Text.noSaveFileMessage(), 0, screenHeight / 2, 0);
                                    this.flushGraphics();
                                    sleep(100); // without a pause the loop can keep the key events from ever arriving
                                }
                            }
                            break;
                        }
                        case 2: {
                            //設定                            
                            new Settings(cursorSprite, this, graphics).runLoop();
                            break;
                        }
                        case 3:
                            //官方網站
                            openUrl("");
                            break;
                        case 4:
                            //離開遊戲
                            exitApp();
                            break;
                        default:
                            break;
                    }

                }

            // 選單游標位置資訊
            updateCursor();
            sleep(200);
        }

    }

    // 更新選單游標位置
    private void updateCursor()
    {
        // All five cases place the text frame at (selectX-1, selectY + rowSpacing*menuIndex) and
        // the cursor just left of the select image; e.g. rowSpacing 20 and menuIndex 3 put both at
        // selectY+60.
        textSprite.setVisible(true);
        switch(menuIndex)
        {
        case 0:
            textSprite.setFrame(menuIndex);
            textSprite
                    .setPosition(
                    selectSprite.getX() - 1,
                    selectSprite.getY() );
            cursorSprite.setPosition(selectSprite.getX()
                    - cursorSprite.getWidth() - 1,
                    selectSprite.getY() );
            break;

        case 1:
            textSprite.setFrame(menuIndex);
            textSprite
                    .setPosition(
                    selectSprite.getX() - 1,
                    selectSprite.getY()
                    + rowSpacing);
            cursorSprite.setPosition(selectSprite.getX()
                    - cursorSprite.getWidth() - 1,
                    selectSprite.getY()
                    + rowSpacing);
            break;

        case 2:
            textSprite.setFrame(menuIndex);
            textSprite
                    .setPosition(
                    selectSprite.getX() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex);
            cursorSprite
                    .setPosition(selectSprite.getX()
                    - cursorSprite.getWidth() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex);
            break;
        case 3:
            textSprite.setFrame(menuIndex);
            textSprite
                    .setPosition(
                    selectSprite.getX() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex );
            cursorSprite.setPosition(selectSprite.getX()
                    - cursorSprite.getWidth() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex);
            break;
        case 4:
            textSprite.setFrame(menuIndex);
            textSprite
                    .setPosition(
                    selectSprite.getX() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex);
            cursorSprite.setPosition(selectSprite.getX()
                    - cursorSprite.getWidth() - 1,
                    selectSprite.getY()
                    + rowSpacing * menuIndex);
            break;
        }
        // setPosition above resets the base position each call, so alternating ±1 makes the cursor
        // jitter between base-1 and base+1.
        if(cursorBlink)
        {
            cursorBlink = false;
            cursorSprite.move(1, 0);
        } else
        {
            cursorBlink = true;
            cursorSprite.move(-1, 0);
        }
    }

    

    private static void exitApp()
    {
    	// Music is faded first, then destroyApp(true) and notifyDestroyed end the MIDlet.
    	StageLoader.fadeOutMusic(false, 0x0);
    	RPGMIDlet midlet=RPGMIDlet.instance;
    	midlet.destroyApp(true);
    	midlet.notifyDestroyed();
    }
    
    public static void openUrl(String url){
    	String targetName;
    	try{
    		// A null or empty url selects the built-in default address.
    		if(url!=null && (!url.equals(""))){
    			targetName=url;
    		}else{
    			targetName="http://www.publisher.example/";
    		}
    		// MIDP's platformRequest returns true when the MIDlet must exit before the request can
    		// be served, so the app exits then; failures such as ConnectionNotFoundException are
    		// printed.
    		if(RPGMIDlet.instance.platformRequest(targetName)){
    			exitApp();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void resetGameState()
    {
        // 重新載入遊戲時，要重新設定的事件和遊戲資訊
        EventPage.exited = false;
        RPGMIDlet.instance.inventory = new Inventory();
        // 全域變數和旗標變數
        gameData = new GameData();
        // 道具欄
        RPGMIDlet.instance.party = new ItemBag();
        // The party is refilled with heroes 1 to 5, in that order.
        RPGMIDlet.instance.party.addHero(1);
        RPGMIDlet.instance.party.addHero(2);
        RPGMIDlet.instance.party.addHero(3);
        RPGMIDlet.instance.party.addHero(4);
        RPGMIDlet.instance.party.addHero(5);
    }

    // 釋放圖片的記憶體
    private void releaseImages()
    {
        // Only title-screen data is dropped; cursorSprite, pixelBuffer and saveManager stay alive,
        // and setupLayers must run before the title is drawn again.
        layers = null;
        backgroundSprite = null;
        selectSprite = null;
        textSprite = null;
        pressAnyKeySprite = null;
        goldSprite = null;
        particleFrames = null;
        verticalSpeed = null;
        horizontalSpeed = null;
        particleX = null;
        particleY = null;
        particleTransforms = null;
        Runtime.getRuntime().gc();
    }

    // 畫面淡入視窗
    private void fadeInTitle()
    {
        // The buffer is zeroed before the overlay passes.
        Effects.fillArray(pixelBuffer, 0);
        backgroundSprite.setPosition(
            (screenWidth - backgroundSprite.getWidth())
            / 2,
            (screenHeight - backgroundSprite.getHeight())
            / 2);
        // Step i draws the buffer 5-i times over the background, so the overlay count falls
        // 5,4,3,2,1 across five 200 ms frames.
        for(int i = 0; i < 5; i++)
        {

            fillBottomBar(graphics);
            backgroundSprite.paint(graphics);
            for(int j = i; j < 5; j++)
                Effects.drawBuffer(graphics, pixelBuffer);

            this.flushGraphics();
            sleep(200);

        }
        backgroundSprite.setPosition(
            (screenWidth - backgroundSprite.getWidth())
            / 2,
            (screenHeight - backgroundSprite.getHeight())
            / 2);
    }

    
    private void updateParticles(int offsetx, int offsety, int logicalscreenwidth, int logicalscreenheight,
                                int pcount, int ofx, int ofy)
    {
        for(int i = 0; i < pcount; i++)
        {
            // The compound add narrows the float sum to int.
            particleY[i] += verticalSpeed[i];
            particleX[i] += horizontalSpeed[i];
            // A respawn happens only when x passes 176: x and y restart with unsigned-less
            // remainders (-175..175 and -199..199), with new speeds and frame, while the transform
            // is kept; a coin leaving the bottom keeps falling until its x passes 176.
            if(particleX[i] > 176)
            {
                particleX[i] = LayoutConstants.random.nextInt()
                    % 176;
                particleY[i] = LayoutConstants.random.nextInt()
                    % 200;
                horizontalSpeed[i] = Math.abs(LayoutConstants.random.nextInt() % 3) + 1;
                verticalSpeed[i] = Math.abs(LayoutConstants.random.nextInt() % 3) + 1;
                particleFrames[i] = Math.abs(LayoutConstants.random.nextInt() % 5);
            }
            // Each frame every coin has a 1-in-200 chance for each case 0..7; cases 1, 2 and 3
            // also add 1, 2 or 3 to both speeds, and the other 192 outcomes change nothing.
            switch(Math.abs(LayoutConstants.random.nextInt() % 200))
            {
            default: break;

            case 0:
                particleTransforms[i] = Sprite.TRANS_NONE;
                break;
            case 1:
                particleTransforms[i] = Sprite.TRANS_MIRROR_ROT180;
                horizontalSpeed[i]++;
                verticalSpeed[i] += 1f;
                break;
            case 2:
                particleTransforms[i] = Sprite.TRANS_MIRROR;
                horizontalSpeed[i] += 2;
                verticalSpeed[i] += 2f;
                break;
            case 3:
                particleTransforms[i] = Sprite.TRANS_ROT180;
                horizontalSpeed[i] += 3;
                verticalSpeed[i] += 3f;
                break;
            case 4:
                particleTransforms[i] = Sprite.TRANS_MIRROR_ROT270;
                break;
            case 5:
                particleTransforms[i] = Sprite.TRANS_ROT90;
                break;
            case 6:
                particleTransforms[i] = Sprite.TRANS_ROT270;
                break;
            case 7:
                particleTransforms[i] = Sprite.TRANS_MIRROR_ROT90;
                break;
            }
            // One shared goldSprite is reconfigured and painted per particle, so the particles
            // cost a single Sprite.
            goldSprite.setTransform(particleTransforms[i]);
            goldSprite.setPosition(particleX[i] + ofx, particleY[i] + ofy);
            goldSprite.setFrame(particleFrames[i]);
            goldSprite.paint(graphics);
        }

    }

    private void loadPlayerRecord(RecordStore saveStore, int index)
    {
        SaveEntry entry = new SaveEntry(); // 主角
        try
        {
            // Record 8 holds a UTF image path, an int stage index, five bytes (tile x, tile y,
            // frame, speed, wait counter) and a UTF music name, read in that order.
            byte[] data = saveStore.getRecord(8); // 儲存索引值位8的資料
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                entry.imagePath = dis.readUTF();// 主角名字
                entry.stageIndex = dis.readInt();
                entry.tileX = dis.readByte();
                entry.tileY = dis.readByte();
                entry.frame = dis.readByte();
                entry.baseSpeed = dis.readByte();
                entry.waitCounter = dis.readByte();
                entry.musicName = dis.readUTF();
                dis.close();
                bais.close();
            } catch(Exception e)
            {
                e.printStackTrace();

            }// 結束讀取資料

            gameData.heroImage = entry.imagePath;// 主角名字
            gameData.heroFrame = entry.frame;
            gameData.mapId = entry.stageIndex;
            gameData.heroTileX = entry.tileX;
            gameData.heroTileY = entry.tileY;
            gameData.heroSpeed = entry.baseSpeed;
            gameData.heroWaitCounter = entry.waitCounter;
            // The caller plays this name right after the records are loaded.
            StageLoader.musicName = entry.musicName;
        } catch(RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        } catch(InvalidRecordIDException e)
        {
            e.printStackTrace();
        } catch(RecordStoreException e)
        {
            e.printStackTrace();
        }// 結束讀取資料作業記錄
    }

    // 讀取旗標資料
    private void loadFlags(RecordStore saveStore, int index)
    {
        try
        {
            byte[] data = saveStore.getRecord(9);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // 旗標
            for(int i = 0; i < gameData.flags.length; i++)
            {
                // One byte per flag: 0 sets the flag true, any other byte leaves the fresh
                // GameData's value; a record shorter than the flag array ends the loop through the
                // caught EOFException.
                if(dis.readByte() == 0){
                	gameData.flags[i] = true;
                }
            }

            dis.close();
            bais.close();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }// 結束讀取旗標記錄

    // 讀取整數資料
    private void loadSlots(RecordStore saveStore, int index)
    {
        try
        {
            byte[] data = saveStore.getRecord(10);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for(int i = 0; i < gameData.slots.length; i++)
            {
                // Four bytes per slot, big-endian, e.g. 00 00 01 2C reads as 300.
                int value = dis.readInt();
                gameData.slots[i] = value;
            }
            dis.close();
            bais.close();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // 讀取道具記錄，從記錄 11 起依序複製到各項資料中
    private void loadItemRecords(RecordStore saveStore, int index)
    {
        int dataPosition = 0;
        try
        {
            // Records are numbered consecutively from 11, one per map id whose getSelfSwitches
            // result is non-null; e.g. maps A (null), B, C give B record 11 and C record 12.
            for(int i = 0; i < gameData.selfSwitchMapIds.length; i++)
            {
                byte[] selfSwitches = gameData.getSelfSwitches(gameData.selfSwitchMapIds[i]);
                if(selfSwitches != null)
                {
                    byte[] data = saveStore.getRecord(dataPosition + 11);
                    // Copies selfSwitches.length bytes; a shorter record throws, is caught and
                    // stops the remaining maps.
                    for(int j = 0; j < selfSwitches.length; j++)
                        selfSwitches[j] = data[j];

                    dataPosition++;
                }
            }

        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *在遊戲中設定的螢幕大小會小於等於手機的螢幕大小，所以設定螢幕時會有黑色部分
     */
    public static void fillBottomBar(Graphics g)
    {
        // When screenHeight is at least canvasHeight the height is zero or negative and nothing is
        // filled.
        g.setColor(0);
        g.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    // 載入圖片
    public static Image loadImage(String path)
    {
        try
        {
            // On IOException the path is logged and null is returned.
            return Image.createImage(path);
        } catch(IOException e)
        {
            System.out.println((new StringBuffer()).append("載入圖片").append(path).append("錯誤").toString());
        }
        return null;
    }

    /**
     * The frame width is the image width divided by frames, e.g. a 100-pixel strip with 5 frames
     * gives 20-pixel frames.
     */
    private static Sprite loadSprite(String path, int frames, int steps)
    {
        Image image = loadImage(path);

        // 設定圖片的影格數
        return new Sprite(image, image.getWidth() / frames, image.getHeight());
    }

    // 等待放開所有按鍵
    public static void waitKeysReleased(GameCanvas gc)
    {
        while(gc.getKeyStates() != 0) ;
    }

    /**
     * Returns only when the state equals keyMask exactly, polling every 100 ms.
     */
    public static void waitForKey(GameCanvas gc, int keyMask)
    {
        // Spins with no sleep; on a Screen it calls the overridden getKeyStates, so any pending
        // key is also consumed.
        waitKeysReleased(gc);
        do
        {
            if(gc.getKeyStates() == keyMask)
                break;
            sleep(100);
        } while(true);
    }

    /**
     * Pauses the current thread for the given number of milliseconds.
     * @param delay 
     */
    public static void sleep(int delay)
    {
        try
        {
            // An interruption is printed and the call returns early.
            Thread.sleep(delay);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the configured screen area only, not the part of the canvas outside it.
     */
    public static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    
    /** Returns the pending soft key (mapped to -7 / -6 by the key mode) or the # / * key code;
     *  otherwise the bitwise-ORed game key states.
     */
    public final int getKeyStates() {
    // 先處理暫存的按鍵，再回傳遊戲鍵狀態
        int state;
        // The pending code is taken and cleared before mapping, so it is reported at most once.
        state = pendingKey;
        pendingKey = 0;
        // Mode 0 keeps -7/-6, modes 1 and 2 map -22/-21 to -7/-6, mode 3 swaps -7 and -6, and mode
        // 4 maps -11/-10; e.g. in mode 3 a pending -7 returns -6.
        if (keyMode == 0) {
            switch (state) {
                case -7:
                    return -7;
                case -6:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyMode == 1) {
            switch (state) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyMode == 2) {
            switch (state) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyMode == 3) {
            switch (state) {
                case -7:
                    return -6;
                case -6:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyMode == 4) {
            switch (state) {
                case -11:
                    return -7;
                case -10:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        }

        // Any other pending code, such as one from an arrow key, is dropped here and the current
        // game-key bitmask is returned instead.
        return super.getKeyStates();
    }

    // 記錄按下的按鍵，由 getKeyStates 處理
    protected final void keyPressed(int keyCode) {
        // Only the latest code is kept: two presses between polls leave just the second one.
        pendingKey = keyCode;
    }
    protected final void keyRepeated(int keyCode) {
        // A held key keeps refilling pendingKey, so polling loops see repeated presses.
        pendingKey = keyCode;
    }

}
