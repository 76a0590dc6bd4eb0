/*
 * Holds one page of a map event: the conditions under which it becomes active (two global flags,
 * one bit of the event's self-switch byte, a variable threshold), the appearance and movement
 * settings it applies to the owning event's sprite, and a list of commands. Pages are either read
 * field by field from GameScreen.instance.textStream or built directly from a trigger type and
 * switch. checkAndRun evaluates the conditions, re-applies appearance when this page becomes the
 * selected one, and fires runCommands according to the trigger type and the hero's tile.
 * runCommands interprets each command by opcode, can stop the list early, and finally turns the
 * event sprite from the facing it recorded.
 */
package unnamed;

import current.Character;
import current.ItemBag;
import current.RPGMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class EventPage {
	
	/**
	 * Position this page had in the owner's page list when it was read; compared with
	 * event.selectedIndex to detect that the active page changed.
	 */
	private byte index;
	/**
	 * Global flag index that must be set; a negative value means no flag condition. runOnTrigger
	 * also reads it for trigger type 3.
	 */
	private short switchId;
	/**
	 * Second global flag index that must also be set; negative skips the test.
	 */
	private short secondSwitchId;
	/**
	 * Variable slot whose value must be at least variableValue; a negative id skips the test.
	 */
	private short variableId;
	private short variableValue;
	/**
	 * Selects bit 0 to 3 of the event's self-switch byte (masks 1, 2, 4, 8); negative skips the
	 * test, and any value above 3 leaves the match false, so the page never qualifies.
	 */
	private byte selfSwitchId;
	/**
	 * Default -1 matches no case in checkAndRun or runOnTrigger, so such a page runs nothing. Type
	 * 0 runs only through runOnTrigger, 1 on touch, 2 on the action key while facing, 3
	 * automatically, 4 on the action key while overlapping.
	 */
	private byte triggerType = -1;
	/**
	 * Owning event: provides the sprite, its id into worldMap.selfSwitches, and the selectedIndex
	 * shared by all its pages. Left null by the two-argument constructor.
	 */
	private EventList event;
	
	/**
	 * 事件頁的指令清單
	 */
	Vector commands = new Vector();
	
	/* 佈置 */
	private String graphicName = "";
	/**
	 * Used both as the sprite frame index and as the facing code when the page is applied.
	 */
	private byte direction = 0;
	private byte aiMode;
	/**
	 * Speed and frequency keep 4 when the stream record carries no appearance block.
	 */
	private byte moveSpeed = 4;
	private byte moveFrequency = 4;
	/**
	 * The same Vector reference is handed to event.sprite.script, so the sprite and every
	 * activation of this page share one route list.
	 */
	private Vector moveRoute;
	private boolean loopRoute;
	private boolean ignoreObstacles;
	private boolean walkAnimation;
	private boolean idleAnimation;
	private boolean passable;
	private boolean directionFixed;
	/**
	 * 0 keeps the sprite on its current layer; any other value moves it off its sprites1/2/3 list
	 * and re-adds it through map.addSprite on this layer.
	 */
	private byte layerChange;
	private boolean grabbable;
	
	/**
	 * Static, so it is shared by every page: opcode 41 sets it and each runCommands checks it
	 * before every command, which stops all later command lists at their first command. Nothing
	 * here resets it.
	 */
	public static boolean exited = false;
	
	/**
	 * Set after this page performs a map transfer; from then on checkAndRun never calls
	 * event.sprite.update() for this page, and nothing here clears it.
	 */
	private boolean transferred = false;
	
	/**
	 * The stream must be positioned at this page's record; fields are read in a fixed order that
	 * must match the data. The page must be built before it is appended to owner.pages so that
	 * index equals its final position. On IOException, fields read so far are kept and the rest
	 * keep their defaults.
	 */
	public EventPage(EventList owner, Vector route) {
		try {
			//設定事件頁的事件清單
			event = owner;
			moveRoute = route;
			// The leading boolean says whether an appearance block follows the condition fields;
			// when false, graphic stays empty, direction 0, speed and frequency 4, and every flag
			// false.
			boolean showParams = GameScreen.instance.textStream.readBoolean();
			triggerType = GameScreen.instance.textStream.readByte();
			switchId = GameScreen.instance.textStream.readShort();
			secondSwitchId = GameScreen.instance.textStream.readShort();
			variableId = GameScreen.instance.textStream.readShort();
			variableValue = GameScreen.instance.textStream.readShort();
			selfSwitchId = GameScreen.instance.textStream.readByte();
			index = (byte) owner.pages.size();
			if (showParams) {
				moveSpeed = GameScreen.instance.textStream.readByte();
				moveFrequency = GameScreen.instance.textStream.readByte();
				aiMode = GameScreen.instance.textStream.readByte();
				loopRoute = GameScreen.instance.textStream.readBoolean();
				ignoreObstacles = GameScreen.instance.textStream.readBoolean();
				graphicName = GameScreen.instance.textStream.readUTF();
				direction = GameScreen.instance.textStream.readByte();
				walkAnimation = GameScreen.instance.textStream.readBoolean();
				idleAnimation = GameScreen.instance.textStream.readBoolean();
				passable = GameScreen.instance.textStream.readBoolean();
				directionFixed = GameScreen.instance.textStream.readBoolean();
				layerChange = GameScreen.instance.textStream.readByte();
				grabbable = GameScreen.instance.textStream.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a page without reading a stream: event stays null and the other condition ids keep
	 * Java's default 0, which checkAndRun would treat as active conditions. runOnTrigger looks
	 * only at triggerType and switchId.
	 */
	public EventPage(byte triggerType, short switchId) {
		this.triggerType = triggerType;
		this.switchId = switchId;
	}
	
	/**
	 * Tests conditions in order, each only while all earlier ones passed, and returns the result.
	 * Example: switchId 5 set, selfSwitchId 2 with a self-switch byte of 5 (bits 1 and 4) matches,
	 * secondSwitchId -1 is skipped, then variableId 3 with slots[3] = 7 against variableValue 10
	 * fails, so the method returns false and touches nothing. When runTriggers is false only the
	 * appearance is applied.
	 */
	public final boolean checkAndRun(boolean runTriggers) {
		boolean conditionsMet = true;
		if (switchId >= 0) {
			conditionsMet = GameScreen.instance.gameState.flags[switchId];
		}
		if (conditionsMet && selfSwitchId >= 0) {
			EventList ev = event;
			byte idx = selfSwitchId;
			boolean match = false;
			if (idx == -1) {
				match = true;
			} else {
				// Indexed by the event's id on the current map; opcode 8 writes the same bit
				// layout, so a change made there is seen here on the next call.
				byte selfSwitches = GameScreen.instance.worldMap.selfSwitches[ev.id];
				switch (idx) {
				case 0:
					match = (selfSwitches & 1) != 0;
					break;
				case 1:
					match = (selfSwitches & 2) != 0;
					break;
				case 2:
					match = (selfSwitches & 4) != 0;
					break;
				case 3:
					match = (selfSwitches & 8) != 0;
				}
			}
			conditionsMet &= match;
		}
		if (conditionsMet && secondSwitchId >= 0) {
			conditionsMet &= GameScreen.instance.gameState.flags[secondSwitchId];
		}
		if (conditionsMet && variableId >= 0) {
			conditionsMet &= 
				(GameScreen.instance.gameState.slots[variableId] >= variableValue);
		}
		if (conditionsMet) {
			/* 更新圖片 */
			if (event.selectedIndex != index) {
				event.sprite.imagePath = graphicName;
				event.sprite.loadImage(event.sprite.imagePath, 3, 4);
				// With an empty graphic name the image path is still replaced and frame and facing
				// still set, but movement, animation and collision settings stay as the previous
				// page left them.
				if (!graphicName.equals("")) {
					event.sprite.script = moveRoute;
					event.sprite.setBaseSpeed(moveSpeed);
					event.sprite.loopScript = loopRoute;
					event.sprite.ignoreObstacles = ignoreObstacles;
					event.sprite.waitTicks = moveFrequency;
					event.sprite.aiMode = aiMode;
					event.sprite.script = moveRoute;
					event.sprite.animate = walkAnimation;
					event.sprite.animateOnIdle = idleAnimation;
					event.sprite.passable = passable;
					event.sprite.facingLocked = directionFixed;
					event.sprite.grabbable = grabbable;
					if (layerChange != 0) {
						switch (event.sprite.spriteLayer) {
						case 1:
							event.sprite.map.sprites1.removeElement(event.sprite);
							event.sprite.spriteLayer = layerChange;
							event.sprite.map.addSprite(event.sprite);
							break;
						case 2:
							event.sprite.map.sprites2.removeElement(event.sprite);
							event.sprite.spriteLayer = layerChange;
							event.sprite.map.addSprite(event.sprite);
							break;
						case 3:
							event.sprite.map.sprites3.removeElement(event.sprite);
							event.sprite.spriteLayer = layerChange;
							event.sprite.map.addSprite(event.sprite);
							break;
						}
					}
					// A passable page clears the occupancy cell under the sprite, indexed
					// [tileY][tileX], so that tile no longer blocks movement.
					if (passable) {
						event.sprite.map.occupied
							[event.sprite.tileY][event.sprite.tileX] = 0;
					}
				}
				event.sprite.setFrame(direction);
				event.sprite.setFacing(direction);
			}
			// Recorded after the appearance step, so the next call with the same page skips it.
			event.selectedIndex = index;
			/* 根據事件啟動類型執行 */
			if (runTriggers) {
				switch (triggerType) {
				// Fires only when the hero has finished its step (moveSteps 0) and stands on the
				// event's own tile.
				case 1:
					/* 玩家觸碰事件 */
					//兩個角色的平面座標重疊
					if (GameScreen.instance.hero.moveSteps == 0 
							&& GameScreen.instance.hero.tileX 
								== event.sprite.tileX
							&& GameScreen.instance.hero.tileY 
								== event.sprite.tileY) {
						GameScreen.instance.hero.showIdleFrame();
						runCommands(commands);
					}
					break;
				
				case 2:
					/* 玩家面向事件時執行 */
					//判斷是否按下動作鍵
					if (GameScreen.instance.hero.actionPressed) {
						GameScreen.instance.hero.showIdleFrame();
						// Facing codes 0, 3, 6, 9 require the event one tile below, above, left or
						// right of the hero. Example: hero at (4,7) with facing 9 runs the
						// commands only when the event sprite is at (5,7).
						switch (GameScreen.instance.hero.facing) {
						case 0:
							if (GameScreen.instance.hero.tileY + 1
									== event.sprite.tileY 
								&& GameScreen.instance.hero.tileX
									== event.sprite.tileX) {
								runCommands(commands);
							}
							break;
						
						case 3:
							if (GameScreen.instance.hero.tileY - 1 
									== event.sprite.tileY 
								&& GameScreen.instance.hero.tileX 
									== event.sprite.tileX) {
								runCommands(commands);
							}
							break;
						
						case 6:
							if (GameScreen.instance.hero.tileX - 1 
									== event.sprite.tileX
								&& GameScreen.instance.hero.tileY
									== event.sprite.tileY) {
								runCommands(commands);
							}
							break;
						
						case 9:
							if (GameScreen.instance.hero.tileX + 1 
									== event.sprite.tileX
								&& GameScreen.instance.hero.tileY 
									== event.sprite.tileY) {
								runCommands(commands);
							}
							break;
						}
					}
					break;
				
				// Runs on every call while the conditions hold and runTriggers is true, before any
				// position check.
				case 3:
					/* 自動執行 */
					GameScreen.instance.hero.showIdleFrame();
					runCommands(commands);
					break;
				
				case 4:
					/* 並行事件 */
					//按下動作鍵且角色座標重疊
					if (GameScreen.instance.hero.actionPressed 
							&& GameScreen.instance.hero.tileX 
								== event.sprite.tileX
							&& GameScreen.instance.hero.tileY 
								== event.sprite.tileY) {
						GameScreen.instance.hero.showIdleFrame();
						runCommands(commands);
					}
				}
			}
			// The sprite is updated whenever it has an image path, whether or not commands ran,
			// unless this page has already transferred maps.
			if (event.sprite.imagePath != null && !transferred) {
				event.sprite.update();
			}
		}
		return conditionsMet;
	}
	
	/**
	 * 執行事件指令資料
	 */
	public final void runOnTrigger() {
		// Type 0 runs unconditionally and type 3 only while its switch flag is set; every other
		// type does nothing here. Opcode 46 enters pages through this method.
		switch (triggerType) {
		case 0:
			runCommands(commands);
			break;
		
		case 3:
			/* 旗標開啟事件 */
			if (switchId >= 0 
					&& GameScreen.instance.gameState.flags[switchId]) {
				runCommands(commands);
			}
			break;
		}
	}
	
	/**
	 * 持續執行事件指令直到沒有指令可執行
	 * @param cmdList 指令清單
	 */
	public final void runCommands(Vector cmdList) {
		// A null list returns before the facing is recorded, so no facing is restored either.
		if (cmdList == null) {
			return;
		}
		// Recorded before the commands so the block after the loop can turn the sprite; -1 means
		// there is no event sprite and the restore is skipped.
		byte prevFacing = -1;
		if (event != null && event.sprite != null) {
			prevFacing = event.sprite.facing;
		}
		commandLoop:
		for (int cmdIndex = 0; cmdIndex < cmdList.size(); cmdIndex++) {
			Effects cmd = (Effects)cmdList.elementAt(cmdIndex);
			// Checked after the command is fetched but before it runs, so once opcode 41 sets the
			// flag no further command executes.
			if (exited) {
				break;
			}
			commandSwitch:
			switch (cmd.opcode) {
		case 0:
			/* 場所轉移 */
			Trigger transferCmd = (Trigger) cmd;
			int mapId = transferCmd.mapId;
			byte tileX = transferCmd.tileX;
			byte tileY = transferCmd.tileY;
			byte direction = transferCmd.direction;
			boolean fadeMusic = transferCmd.fadeMusic;
			boolean fadeScreen = transferCmd.fadeScreen;
			// The fade and blank screen run before the old map is dropped, so the teardown is not
			// visible.
			if (fadeScreen) {
				Effects.animateOut(5);
				Screen.fillScreen(GameScreen.instance.graphics, 0);
				GameScreen.instance.canvas.flushGraphics();
			}
			if (fadeMusic) {
				StageLoader.fadeOutMusic(false, 0);
			}
			// References to the old map and all effect state are dropped and gc is requested
			// before the new map is loaded, so both maps are not held in memory at once.
			GameScreen.instance.worldMap = null;
			GameScreen.instance.tintBuffer = null;
			GameScreen.instance.overlaySprite = null;
			GameScreen.instance.layerManager = null;
			GameScreen.instance.effectSprite = null;
			GameScreen.instance.effectFrameDelays = null;
			GameScreen.instance.imageCache.clear();
			GameScreen.instance.weatherType = 0;
			GameScreen.instance.snowSprite = null;
			GameScreen.instance.rainSprite = null;
			GameScreen.instance.particleFrames = null;
			GameScreen.instance.particleSpeeds = null;
			GameScreen.instance.particleAngles = null;
			GameScreen.instance.particleX = null;
			GameScreen.instance.particleY = null;
			System.gc();
			// The map's stream must be open before StageLoader is constructed and is closed and
			// nulled only after the hero is attached, placed and faced.
			GameScreen.instance.textStream = GameScreen.instance.openText(mapId);
			GameScreen.instance.worldMap = new StageLoader(mapId);
			GameScreen.instance.hero.map = GameScreen.instance.worldMap;
			GameScreen.instance.hero.spriteLayer 
					= (GameScreen.instance.worldMap.spriteLayer);
			GameScreen.instance.hero.map.addSprite(GameScreen.instance.hero);
			GameScreen.instance.hero.resetEncounter();
			// Self-switches are fetched per map id after the new StageLoader exists, because they
			// are stored on that object.
			GameScreen.instance.worldMap.selfSwitches = GameScreen.instance.gameState.getSelfSwitches(mapId);
			GameScreen.instance.hero.placeAt(tileX, tileY);
			// A negative direction keeps the hero's current facing.
			if (direction >= 0) {
				switch (direction) {
				/* 當本物件為角色時 的面向 */
				case 0:
					GameScreen.instance.hero.faceUp();
					break;
				
				case 1:
					GameScreen.instance.hero.faceDown();
					break;
					
				case 2:
					GameScreen.instance.hero.faceLeft();
					break;
					
				case 3:
					GameScreen.instance.hero.faceRight();
					break;
				}
			}
			try {
				GameScreen.instance.textStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			GameScreen.instance.textStream = null;
			GameScreen.instance.updateScroll();
			// Music restarts only when it was faded out for this transfer.
			if (fadeMusic) {
				GameScreen.instance.worldMap.playBgm();
			}
			RPGMIDlet.instance.inventory.itemCache.clear();
			RPGMIDlet.instance.inventory.equipmentCache.clear();
			System.gc();
			GameScreen.instance.deactivateAll();
			if (fadeScreen) {
				Effects.animateIn(5);
			}
			GameScreen.instance.mapChanged = true;
			// Ends the list: commands after a transfer are never run, and this page stops updating
			// its sprite in checkAndRun.
			transferred = true;
			break commandLoop;
			
		case 1:
			/* 顯示對話 */
			if (event != null && event.sprite != null 
					&& triggerType == 2) {
				switch (GameScreen.instance.hero.facing) {
				//根據玩家面向調整 event 對象的方向向量
				case 0:
					event.sprite.faceUp();
					break;
					
				case 3:
					event.sprite.faceDown();
					break;
					
				case 6:
					event.sprite.faceRight();
					break;
					
				case 9:
					event.sprite.faceLeft();
					break;
				}
			}
			MessageBox msgBox = (MessageBox) cmd;
			
			int portraitWidth = 0;
			int portraitHeight = 0;
			long prevTime = 0L;
			int spentTime = 10000;
			int pageStart = 0;
			int waitArrowX = 0;
			int waitArrowY = 0;
			
			//載入窗口圖片與動畫
			
			if (msgBox.portraitMode != 0) {
				MessageBox same = msgBox;
				// Type 0 loads still images from /images/, mirrored with TRANS_MIRROR when
				// requested, plus an optional second image; types 1 and 2 load an animation from
				// one of two folders and mirror it through its orientation.
				switch (same.portraitType) {
				case 0:
					Effects.buffer.delete(0, Effects.buffer.length());
					Effects.buffer.append("/images/");
					Effects.buffer.append(same.portraitFile);
					same.portraitImage = 
						GameScreen.instance.loadImage(Effects.buffer.toString());
					if (same.portraitMirrored) {
						same.portraitImage = Image.createImage(same.portraitImage, 
							0, 0, same.portraitImage.getWidth(), 
							same.portraitImage.getHeight(), Sprite.TRANS_MIRROR);
					}
					if (same.hasSecondImage) {
						Effects.buffer.delete(0, Effects.buffer.length());
						Effects.buffer.append("/images/");
						Effects.buffer.append(same.secondImageFile);
						same.secondImage = 
							GameScreen.instance.loadImage(Effects.buffer.toString());
						if (same.portraitMirrored) {
							same.secondImage = Image.createImage(same.secondImage, 
								0, 0, same.secondImage.getWidth(),
								same.secondImage.getHeight(), Sprite.TRANS_MIRROR);
						}
					}
					break;
				
				case 1:
					if (same.portraitMirrored) {
						same.portraitAnimation = 
							Animation.create(same.animationName, "/file/newsprite/");
						same.portraitAnimation.orientation = Sprite.TRANS_MIRROR;
					} else {
						same.portraitAnimation = 
							Animation.create(same.animationName, "/file/newsprite/");
					}
					break;
				
				case 2:
					if (same.portraitMirrored) {
						same.portraitAnimation = 
							Animation.create(same.animationName, "/file2/newsprite/");
						same.portraitAnimation.orientation = Sprite.TRANS_MIRROR;
					} else {
						same.portraitAnimation = 
							Animation.create(same.animationName, "/file2/newsprite/");
					}
					break;
				}
				switch (msgBox.portraitType) {
				case 0:
					portraitWidth = msgBox.portraitImage.getWidth();
					portraitHeight = msgBox.portraitImage.getHeight();
					break;
				
				case 1:
				case 2:
					portraitWidth = msgBox.portraitAnimation.getDisplayWidth();
					portraitHeight = msgBox.portraitAnimation.getDisplayHeight();
				}
			}
			//置換參考用變數
			if (msgBox.hasVariables) {
				//訊息內容需要變數置換
				MessageBox msgBoxRef = msgBox;
				StringBuffer finalText = new StringBuffer("");
				int plainStart = 0;
				int lastIndex = msgBoxRef.rawText.length() - 1;
				int totalRemoved = 0;
				int closeIndex = -1;
				int plainEnd = 0;
				
				while (true) {
					//搜尋參考符號
					int openIndex = 
						msgBoxRef.rawText.indexOf('#', closeIndex + 1);
					if (openIndex == -1) {
						finalText.append(msgBoxRef.rawText.substring(
								plainStart, lastIndex + 1));
						msgBoxRef.text = finalText.toString();
						break;
					}
					if (openIndex == 0) {
						plainEnd = 0;
					} else {
						plainEnd = openIndex - 1;
					}
					closeIndex = 
						msgBoxRef.rawText.indexOf('#', openIndex + 1);
					//複製一般文字
					if (openIndex != 0) {
						finalText.append(msgBoxRef.rawText.substring(
								plainStart, plainEnd + 1));
					}
					//增加變數值字串
					int varSlot = 
						Integer.parseInt(msgBoxRef.rawText.substring(
								openIndex + 1, closeIndex));
					String var = 
						String.valueOf(GameScreen.instance.gameState.slots[varSlot]);
					finalText.append(var);
					//調整下次搜尋開始位置
					plainStart = closeIndex + 1;
					lastIndex = msgBoxRef.rawText.length() - 1;
					//字串長度變化值
					int sizeDiff = closeIndex - (openIndex - 1) - var.length();
					// Ranges are stored in final-text positions; openIndex - totalRemoved maps the
					// marker into the already shortened text. A marker inside [start, end) shrinks
					// only the end; a marker before the range shifts both ends.
					for (int i = 0; i < msgBoxRef.colorRanges.length; i++) {
						//修改colorRanges
						if (openIndex - totalRemoved >= msgBoxRef.colorRanges[i][1] 
								&& openIndex - totalRemoved 
									< msgBoxRef.colorRanges[i][2]) {
							msgBoxRef.colorRanges[i][2] -= sizeDiff;
						} else if (openIndex - totalRemoved 
								< msgBoxRef.colorRanges[i][2]) {
							//被影響的參考變數的位置
							msgBoxRef.colorRanges[i][1] -= sizeDiff;
							msgBoxRef.colorRanges[i][2] -= sizeDiff;
						}
					}
					totalRemoved += sizeDiff;
				}
			} else {
				//訊息內容不需變數置換
				msgBox.text = msgBox.rawText;
			}
			
			// lineLen is characters per line and leftStart the text x. Example with screen width
			// 176, portrait width 48, charWidth 12: lineLen = (176 - 48 - 8) / 12 = 10 and
			// leftStart = 48 + (176 - 48 - 120) / 2 = 52.
			int charWidth = Screen.charWidth;
			int lineLen = 0;
			int leftStart = 0;
			
			//計算最終版面位置
			if (msgBox.portraitMode == 1) {
				/* 封包選項為對齊人像 */
				lineLen = (Screen.screenWidth 
						- portraitWidth - 8) / charWidth;
				leftStart = portraitWidth 
						+ (Screen.screenWidth - portraitWidth 
								- lineLen * charWidth) / 2;
			} else if (msgBox.portraitMode != 3 
					&& msgBox.portraitMode != 4 || msgBox.textAboveFrame) {
				/* 封包選單非依內容調整  或 文字置於框外 */
				lineLen = (Screen.screenWidth - 8) / charWidth;
				leftStart = (Screen.screenWidth 
						- lineLen * charWidth) / 2;
			} else {
				/* 封包選單依照內容調整 */
				switch (msgBox.portraitAlign) {
				case 0:
					lineLen = (Screen.screenWidth 
							- portraitWidth - 8) / charWidth;
					leftStart = portraitWidth 
							+ (Screen.screenWidth - portraitWidth 
									- lineLen * charWidth) / 2;
					break;
				
				case 1:
					lineLen = (Screen.screenWidth - 8) / charWidth;
					break;
				
				case 2:
					lineLen = (Screen.screenWidth - portraitWidth - 8) / charWidth;
				}
			}
			// Frame at the top, centred vertically, or at the bottom, measured with the speak
			// frame's height.
			switch (msgBox.framePosition) {
			case 0:
				msgBox.frameY = 0;
				break;
			
			case 1:
				msgBox.frameY = 
						(Screen.screenHeight - GameScreen.instance.speakFrame.getHeight()) / 2;
				break;

			case 2:
				msgBox.frameY = 
						Screen.screenHeight - GameScreen.instance.speakFrame.getHeight();
				break;
			}
			// The caption box is the caption's character width plus twice the name frame's width
			// and sits directly above the message frame.
			if (msgBox.hasCaption && msgBox.captionStyle == 0) {
				msgBox.captionWidth = 
						msgBox.caption.length() * Screen.charWidth + (GameScreen.instance.nameFrame.getWidth() << 1);
				switch (msgBox.captionAlign) {
				case 0:
					msgBox.captionX = 0;
					break;
				
				case 1:
					msgBox.captionX = (Screen.screenWidth - msgBox.captionWidth) / 2;
					break;
				
				case 2:
					msgBox.captionX = Screen.screenWidth - msgBox.captionWidth;
				}
				msgBox.captionBaseY = msgBox.frameY - GameScreen.instance.nameFrame.getHeight();
			}
			// Three text rows start 5 pixels below the frame top, one line height apart; the third
			// row holds one character fewer.
			msgBox.line0Y = 0 * Screen.lineHeight 
					+ 5 + msgBox.frameY;
			msgBox.line1Y = 1 * Screen.lineHeight 
					+ 5 + msgBox.frameY;
			msgBox.line2Y = 2 * Screen.lineHeight 
					+ 5 + msgBox.frameY;
			msgBox.line0Chars = lineLen;
			msgBox.line1Chars = lineLen;
			msgBox.line2Chars = lineLen - 1;
			// Mode 1 puts the portrait inside the frame on the left, mode 2 sits it on top of the
			// frame, and modes 3 and 4 align its bottom 3 pixels above the frame's bottom edge.
			switch (msgBox.portraitMode) {
			//根據角色表情圖片與訊息內容長度，計算文字座標
			/*
			 * 對齊臉圖
			 */
			case 1:
				msgBox.portraitX = 4;
				msgBox.portraitY = msgBox.frameY + 3;
				switch (msgBox.portraitCaptionAlign) {
				case 0:
					msgBox.portraitCaptionY = msgBox.line0Y;
					break;
				
				case 1:
					msgBox.portraitCaptionY = msgBox.line1Y;
					break;
				
				case 2:
					msgBox.portraitCaptionY = msgBox.line2Y;
				}
				break;
			
			case 2:
				switch (msgBox.portraitAlign) {
				case 0:
					msgBox.portraitX = 0;
					break;

				case 1:
					msgBox.portraitX = (Screen.screenWidth - portraitWidth) / 2;
					break;

				case 2:
					msgBox.portraitX = Screen.screenWidth - portraitWidth;
				}
				msgBox.portraitY = msgBox.frameY - portraitHeight;
				switch (msgBox.portraitCaptionAlign) {
				case 0:
					msgBox.portraitCaptionY = msgBox.portraitY;
					break;
				
				case 1:
					msgBox.portraitCaptionY = 
						msgBox.portraitY + (portraitHeight - Screen.lineHeight) / 2;
					break;
				
				case 2:
					msgBox.portraitCaptionY = msgBox.portraitY + portraitHeight - Screen.lineHeight;
				}
				break;
				
			case 3:
			case 4:
				switch (msgBox.portraitAlign) {
				case 0:
					msgBox.portraitX = 0;
					break;

				case 1:
					msgBox.portraitX = (Screen.screenWidth - portraitWidth) / 2;
					break;
					
				case 2:
					msgBox.portraitX = Screen.screenWidth - portraitWidth;
				}
				msgBox.portraitY = msgBox.frameY + GameScreen.instance.speakFrame.getHeight() - 3 - portraitHeight;
				switch (msgBox.portraitCaptionAlign) {
				case 0:
					msgBox.portraitCaptionY = msgBox.portraitY;
					break;
				
				case 1:
					msgBox.portraitCaptionY = 
						msgBox.portraitY + (portraitHeight - Screen.lineHeight) / 2;
					break;
				
				case 2:
					// With the text placed above the frame, a bottom-aligned caption goes one line
					// above the frame instead of against the portrait.
					if (msgBox.textAboveFrame) {
						msgBox.portraitCaptionY = msgBox.frameY - 3 - Screen.lineHeight;
						break;
					} else {
						msgBox.portraitCaptionY = 
							msgBox.portraitY + portraitHeight - Screen.lineHeight;
					}
				}
			
			}
			// The wait arrow is drawn 10 pixels left of the end of a full line, 13 pixels above
			// the frame's bottom.
			waitArrowX = leftStart + lineLen * charWidth - 10;
			waitArrowY = 
				msgBox.frameY + GameScreen.instance.speakFrame.getHeight() - 13;
			// Typing loop: drawText renders characters up to offset from pageStart and reports
			// whether the page is full. spentTime starts at 10000, so the first character appears
			// at once unless charDelay is larger.
			msgBox.startTime = System.currentTimeMillis();
			int offset = 0;
			
			//逐字顯示人物對話內容
			while (offset < msgBox.text.length()) {
				boolean pageFull = msgBox.drawText(msgBox.text, GameScreen.instance.graphics,
						leftStart, pageStart, offset, lineLen);
				GameScreen.instance.canvas.flushGraphics();
				if (offset >= msgBox.text.length()) {
					//整段訊息結束
					break;
				}
				//每行訊息結束等待玩家按鍵
				if (pageFull) {
					int dots = 0;
					Screen.waitKeysReleased(GameScreen.instance.canvas);
					int vpos = waitArrowY;
					if (!GameScreen.instance.paused) {
						msgBox.startTime = System.currentTimeMillis();
						while (GameScreen.instance.canvas.getKeyStates() == 0) {
							if (++dots > 10) {
								//動畫閃動效果
								vpos = waitArrowY + 3;
							}
							if (dots > 20) {
								//動畫閃動效果
								vpos = waitArrowY;
								dots = 0;
							}
							prevTime = System.currentTimeMillis();
							msgBox.drawText(msgBox.text, GameScreen.instance.graphics, 
								leftStart, pageStart, offset, lineLen);
							GameScreen.instance.graphics.drawImage(GameScreen.instance.speakWaitImage, 
								waitArrowX, vpos, 0);
							GameScreen.instance.canvas.flushGraphics();
							MessageBox.limitFrameRate(prevTime);
							msgBox.lastDrawTime = System.currentTimeMillis();
						}
					}
					// The next page begins at the character that did not fit.
					pageStart = offset;
					Screen.waitKeysReleased(GameScreen.instance.canvas);
				} else {
					MessageBox.limitFrameRate(prevTime);
				}
				//訊息中途快轉
				if (!GameScreen.instance.paused 
						&& GameScreen.instance.canvas.getKeyStates() == GameCanvas.FIRE_PRESSED) {
					int trim = 0;
					int runs = 0;
					int endIdx = 0;
					for (endIdx = pageStart; 
							endIdx < pageStart 
								+ Math.min(lineLen 
										* msgBox.maxLines - 1, 
									msgBox.text.length() - 1 - pageStart); 
							endIdx++) {
						runs++;
						if (msgBox.text.charAt(endIdx) == '\n') {
							int excess = 0;
							if (runs > lineLen * (msgBox.maxLines - 1)) {
								excess = (runs % lineLen) - 1;
							} else {
								excess = runs % lineLen;
							}
							runs += lineLen - excess;
						}
						if (runs > lineLen * msgBox.maxLines - 1) {
							break;
						}
					}
					trim = endIdx - 1;
					// Set one short of the page end because the timing step below adds one.
					offset = trim;
				}
				//顯示下一個字
				if (spentTime >= msgBox.charDelay) {
					offset++;
					spentTime = 0;
					prevTime = System.currentTimeMillis();
					continue;
				}
				long elapsed = System.currentTimeMillis() - prevTime;
				if (elapsed < 33L) {
					try {
						Thread.sleep((int)(33L - elapsed));
					} catch (Exception e) {
					}
				} else {
					spentTime = (int) (spentTime + elapsed);
					prevTime = System.currentTimeMillis();
				}
				msgBox.lastDrawTime = System.currentTimeMillis();
			}
			// After the last character the full text stays on screen until a key is pressed, again
			// skipped while paused.
			Screen.waitKeysReleased(GameScreen.instance.canvas);
			
			//顯示剩餘訊息內容與等待按鍵
			if (!GameScreen.instance.paused) {
				msgBox.startTime = System.currentTimeMillis();
				while (GameScreen.instance.canvas.getKeyStates() == 0) {
					long frameStart = System.currentTimeMillis();
					msgBox.drawText(msgBox.text, GameScreen.instance.graphics, 
						leftStart, pageStart, msgBox.text.length(), lineLen);
					GameScreen.instance.canvas.flushGraphics();
					long elapsed = System.currentTimeMillis() - frameStart;
					if (elapsed < 33L) {
						try {
							Thread.sleep((int) (33L - elapsed));
						} catch (Exception e) {
						}
					}
					msgBox.lastDrawTime = System.currentTimeMillis();
				}
			}
			// Portrait images and animations are dropped after each message so they are not kept
			// between commands.
			msgBox.portraitImage = null;
			msgBox.secondImage = null;
			msgBox.portraitAnimation = null;
			Screen.waitKeysReleased(GameScreen.instance.canvas);
			break;
			
		case 2:
			/* 呼叫戰鬥畫面 */
			if (GameData.battlesEnabled) {
				MapData mapData = (MapData)cmd;
				EventPage self = this;
				MapData md = mapData;
				int[] enemyIds = mapData.troopIds;
				Vector survivedScript = md.survivedScript;
				Vector lostScript = md.lostScript;
				Vector wonScript = md.wonScript;
				StageLoader.stopMusic();
				BattleScene battle = new BattleScene(GameScreen.instance.canvas, 
					GameScreen.instance.graphics, enemyIds);
				battle.run();
				boolean survived = battle.partySurvived;
				boolean won = battle.battleWon;
				BattleScene.instance = null;
				System.gc();
				// won and survived are checked separately, so when both are true the won script
				// runs before the survived script and music is restarted after each. Nested
				// scripts run on this same page, sharing exited and transferred.
				if (won) {
					if (wonScript != null) {
						self.runCommands(wonScript);
					}
					StageLoader.playMusic("/sound/", StageLoader.musicName, -1);
				}
				if (survived) {
					if (survivedScript != null) {
						self.runCommands(survivedScript);
					}
					StageLoader.playMusic("/sound/", StageLoader.musicName, -1);
				} else if (lostScript == null) {
					GameScreen.instance.showGameOver();
					break commandLoop;
				} else {
					self.runCommands(lostScript);
				}
			}
			break;
			
		case 3:
			/* 道具商店 */
			DialogCommand dialog = (DialogCommand)cmd;
			Vector items = dialog.items;
			int mode = dialog.mode;
			int priceMultiplier = dialog.priceMultiplier;
			String imageName = dialog.imageName;
			String title = dialog.title;
			String ownedMessage = dialog.ownedMessage;
			String notOwnedMessage = dialog.notOwnedMessage;
			String tooManyMessage = dialog.tooManyMessage;
			String noMoneyMessage = dialog.noMoneyMessage;
			// The shop runs until it returns; the inventory caches are cleared afterwards and keys
			// must be released before the next command.
			ShopScreen shop = new ShopScreen(GameScreen.instance.canvas, 
				GameScreen.instance.graphics, items, 
				mode, priceMultiplier, imageName, title, ownedMessage, notOwnedMessage, tooManyMessage, noMoneyMessage);
			shop.run();
			RPGMIDlet.instance.inventory.itemCache.clear();
			RPGMIDlet.instance.inventory.equipmentCache.clear();
			System.gc();
			Screen.waitKeysReleased(GameScreen.instance.canvas);
			break;
			
		case 4:
			/* 播放音效 */
			ImageScroller sc = (ImageScroller)cmd;
			String file = sc.imageName;
			// A null name is passed on as an empty string.
			if (file == null) {
				file = "";
			}
			StageLoader.playMusic("/sound/", file, -1);
			break;
			
		case 5:
			/* 歌曲淡出 */
			sc = (ImageScroller)cmd;
			StageLoader.fadeOutMusic(sc.flag, sc.id);
			break;
			
		case 6:
			/* 開關元素輸出 */
			sc = (ImageScroller)cmd;
			int id = sc.id;
			boolean turnOn = sc.flag;
			// Flag index id is set or cleared directly, with no bounds check here.
			GameScreen.instance.gameState.flags[id] = turnOn;
			break;
			
		case 7:
			/* 統計元素輸出 */
			ImageScroller sc2 = (ImageScroller) cmd;
			int operand = 0;
			int targetVar = sc2.id;
			int operator = sc2.width;
			int operandType = sc2.height;
			int minVal = sc2.blue;
			int maxVal = sc2.steps;
			
			// The operand is a constant (minVal), the value of slot minVal, or a random number
			// from minVal to maxVal inclusive. Example: 3 and 5 give abs(next) % 3 + 3, so 3, 4 or
			// 5. Other operand types leave it 0.
			switch (operandType) {
			/* 数字輸入類型 */
			case 0:
				operand = minVal;
				break;
			/* 變數指定輸入類型 */
			case 1:
				operand = GameScreen.instance.gameState.slots[minVal];
				break;
			/* 輸入亂數 */
			case 2:
				operand = Math.abs(TileSprite.random.nextInt()) % (maxVal - minVal + 1) + minVal;
				break;
			}
			// Operators 0 to 5 assign, add, subtract, multiply, divide and take the remainder;
			// divide and remainder throw ArithmeticException when the operand is 0.
			switch (operator) {
			case 0:
				GameScreen.instance.gameState.slots[targetVar] = operand;
				break;
				
			case 1:
				GameScreen.instance.gameState.slots[targetVar] += operand;
				break;
				
			case 2:
				GameScreen.instance.gameState.slots[targetVar] -= operand;
				break;
				
			case 3:
				GameScreen.instance.gameState.slots[targetVar] *= operand;
				break;
				
			case 4:
				GameScreen.instance.gameState.slots[targetVar] /= operand;
				break;
				
			case 5:
				GameScreen.instance.gameState.slots[targetVar] %= operand;
			}
			System.out.println(GameScreen.instance.gameState.slots[targetVar]);
			break;
			
		case 8:
			/* 自己的變數 */
			ImageScroller sc3 = (ImageScroller)cmd;
			EventList ev = event;
			int bit = sc3.id;
			boolean on = sc3.flag;
			byte selfSwitches = GameScreen.instance.worldMap.selfSwitches[ev.id];
			// Bits 0 to 3 map to masks 1, 2, 4, 8, the same layout checkAndRun tests. The byte is
			// written back so the page choice can change on the next checkAndRun.
			switch (bit) {
			case 0:
				if (on) {
					selfSwitches |= 1;
				} else {
					selfSwitches &= ~1;
				}
				break;
			case 1:
				if (on) {
					selfSwitches |= 2;
				} else {
					selfSwitches &= ~2;
				}
				break;
			case 2:
				if (on) {
					selfSwitches |= 4;
				} else {
					selfSwitches &= ~4;
				}
				break;
			case 3:
				if (on) {
					selfSwitches |= 8;
				} else {
					selfSwitches &= ~8;
				}
				break;
			}
			GameScreen.instance.worldMap.selfSwitches[ev.id] = selfSwitches;
			break;
			
		case 9:
			/* 執行選項 */
			((ChoiceCommand)cmd).execute();
			// The facing is recorded again after the choice, so the restore after the loop uses
			// the facing left by the choice.
			if (event != null && event.sprite != null) {
				prevFacing = event.sprite.facing;
			}
			break;
			
		case 10:
			/* 啟動戰鬥 */
			GameScreen.instance.saveGame();
			break;
			
		case 11:
			/* 顯示變數資料 */
			((ValueUpdater)cmd).learnSkill();
			break;
			
		case 12:
			/* 播放歌曲 */
			ImageScroller msx = (ImageScroller)cmd;
			int loopCount = msx.id;
			String soundName = msx.imageName;
			if (soundName == null) {
				soundName = "";
			}
			int repeat = loopCount;
			String name = soundName;
			// A sound plays only when effects and music are both enabled, no sound player exists
			// yet and the name is not empty. Only one player is kept, so a second request is
			// ignored until opcode 13 clears it.
			if (Settings.effectsOn && Settings.musicOn 
					&& StageLoader.soundPlayer == null && !name.equals("")) {
				String mediaType = null;
				// The extension is the text after the first '.'; mid, wav and mp3 select a MIME
				// type and anything else passes null.
				String extension = 
					name.substring(name.indexOf(".") + 1, 
						name.length());
				if (extension.toLowerCase().equals("mid")) {
					mediaType = "audio/midi";
				} else if (extension.toLowerCase().equals("wav")) {
					mediaType = "audio/x-wav";
				} else if (extension.toLowerCase().equals("mp3")) {
					mediaType = "audio/mpeg";
				}
				try {
					StageLoader.soundPlayer = 
						Manager.createPlayer(GameScreen.class.getResourceAsStream("/sound/" 
								+ name), mediaType);
					StageLoader.soundPlayer.realize();
					StageLoader.soundPlayer.setLoopCount(repeat);
					StageLoader.soundPlayer.prefetch();
					StageLoader.soundPlayer.start();
					VolumeControl volumeControl = 
						(VolumeControl)StageLoader.soundPlayer.getControl("VolumeControl");
					volumeControl.setLevel(Settings.getVolume());
				} catch (IOException e) {
					System.out.println("取得音效檔案資源有誤");
				} catch (MediaException e) {
					System.out.println("音效播放有問題");
					if (StageLoader.soundPlayer != null) {
						StageLoader.soundPlayer.close();
					}
					StageLoader.soundPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("音效方法有問題");
				}
			}
			break;
			
		case 13:
			/* 停止播放歌曲 */
			sc3 = (ImageScroller)cmd;
			// id counts seconds: id 2 blocks for 2000 ms before the player is stopped, closed and
			// cleared.
			int ms = sc3.id * 1000;
			if (StageLoader.soundPlayer != null) {
				try {
					Screen.sleep(ms);
					StageLoader.soundPlayer.stop();
					StageLoader.soundPlayer.close();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				StageLoader.soundPlayer = null;
			}
			break;
			
		case 14:
			/* 角色動畫事件 */
			((SpriteAnimation)cmd).playAnimation();
			break;
			
		case 15:
			/* 顯示指定動畫指令 */
			((ImageScroller)cmd).updateSprite();
			break;
			
		case 16:
			/* 變數設定或刪除 */
			ImageScroller scx = (ImageScroller)cmd;
			boolean add = scx.flag;
			int count = 0;
			int itemCode = scx.id;
			int countSource = scx.width;
			int countValue = scx.height;
			// The quantity is either the constant in height or the value of the slot it names;
			// other sources leave it 0.
			switch (countSource) {
			case 0:
				count = countValue;
				break;
				
			case 1:
				count = GameScreen.instance.gameState.slots[countValue];
				break;
			}
			//呼叫設定值介面
			if (add) {
				RPGMIDlet.instance.inventory.addByCode(itemCode, count);
			} else {
				RPGMIDlet.instance.inventory.removeByCode(itemCode, count);
			}
			break;
			
		case 17:
			/* 取得道具與武器指令*/
			ImageScroller scan = (ImageScroller)cmd;
			boolean blnAdd = scan.flag;
			int amount = 0;
			int amountSource = scan.id;
			int amountValue = scan.width;
			// Same quantity rule as opcode 16, applied to gold instead of an item code.
			switch (amountSource) {
			case 0:
				amount = amountValue;
				break;
				
			case 1:
				amount = GameScreen.instance.gameState.slots[amountValue];
				break;
			}
			//新增道具或武器
			if (blnAdd) {
				RPGMIDlet.instance.inventory.addGold(amount);
			} else {
				//刪除指定道具或武器
				RPGMIDlet.instance.inventory.removeGold(amount);
			}
			break;
			
		case 18:
			/* ＳＲＣ指令 */
			ImageScroller msxc = (ImageScroller)cmd;
			String fileName = msxc.imageName;
			// Coordinates are offsets from the screen origin; the reference pixel is set to the
			// image centre, and the scene is redrawn at once so the overlay appears.
			int x = msxc.id + Screen.originX;
			int y = msxc.width + Screen.originY;
			Image image = null;
			try {
				image = Image.createImage("/images/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			GameScreen.instance.overlaySprite 
				= new Sprite(image, image.getWidth(), image.getHeight());
			GameScreen.instance.overlaySprite.setPosition(x, y);
			GameScreen.instance.overlaySprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
			GameScreen.instance.renderScene();
			GameScreen.instance.canvas.flushGraphics();
			break;
			
		case 19:
			/* 角色動畫事件 */
			sc = (ImageScroller)cmd;
			sc.playFrames(event.sprite);
			break;
			
		case 20:
			/* Menu呼叫 */
			((Menu)cmd).runMenu(this);
			break;
			
		case 21:
			/* 禁止輸入 */
			sc3 = (ImageScroller)cmd;
			boolean turnInputOn = sc3.flag;
			GameScreen.instance.inputEnabled = turnInputOn;
			break;
			
		case 22:
			/* 震動 */
			ImageScroller scx1 = (ImageScroller)cmd;
			int vibTime = scx1.id;
			Display.getDisplay(RPGMIDlet.instance).vibrate(vibTime);
			break;
			
		case 23:
			/* 遊戲開頭時文字與循環出現 */
			ImageScroller scx2 = (ImageScroller)cmd;
			int introType = scx2.id;
			// Type 0 slides the text layer right and the image layer left by one pixel every 50 ms
			// until the text x reaches 176 or FIRE is pressed. Example: text 100 pixels wide
			// starts at -100, so the full slide takes 276 steps, about 14 seconds.
			switch (introType) {
			/* 圖片效果 */
			case 0:
				try {
					Image openImage = 
						Image.createImage("/images/system/openimage.png");
					Layer openImageLayer = 
						new Sprite(openImage, openImage.getWidth(), 
							openImage.getHeight());
					Image openTextImage = 
						Image.createImage("/images/system/opentext.png");
					Layer openTextLayer = 
						new Sprite(openTextImage, openTextImage.getWidth(), 
							openTextImage.getHeight());
					Image openFrameImage = Image.createImage("/images/system/openframe.png");
					Sprite openFrameSprite = new Sprite(openFrameImage, 
						openFrameImage.getWidth(), openFrameImage.getHeight());
					openTextLayer.setPosition(-openTextLayer.getWidth(), 50);
					openImageLayer.setPosition(176, 0);
					LayerManager layers = new LayerManager();
					layers.setViewWindow(0, 0, 176, 200);
					layers.append(openTextLayer);
					layers.append(openFrameSprite);
					layers.append(openImageLayer);
					GameScreen.instance.graphics.setColor(0);
					while (openTextLayer.getX() < 176) {
						Screen.fillScreen(GameScreen.instance.graphics, 0xffffff);
						layers.paint(GameScreen.instance.graphics, 
							Screen.originX, Screen.originY);
						Screen.fillBottomBar(GameScreen.instance.graphics);
						GameScreen.instance.canvas.flushGraphics();
						if (GameScreen.instance.canvas.getKeyStates() 
								== GameCanvas.FIRE_PRESSED) {
							break;
						}
						Screen.sleep(50);
						openImageLayer.move(-1, 0);
						openTextLayer.move(1, 0);
					}
				} catch (IOException e) {
					System.out.println("圖片載入錯誤");
				}
				Screen.waitKeysReleased(GameScreen.instance.canvas);
				break;
			case 1:
				/* 文字效果 */
				scx2.showIntro();
				break;
			}
			break;
			
		case 24:
			/* 產生畫面震動 */
			((ImageScroller)cmd).shake();
			break;
			
		case 25:
			/* 天氣效果 */
			ImageScroller scx3 = (ImageScroller)cmd;
			scx3.setupWeather();
			break;
			
		case 26:
			/* 填滿漸層顏色 */
			scx3 = (ImageScroller)cmd;
			scx3.fillGradient();
			break;
			
		case 27:
			/* 淡化效果 */
			scx3 = (ImageScroller)cmd;
			scx3.fadeIn();
			break;
			
		case 28:
			/* 捲軸 */
			scx3 = (ImageScroller)cmd;
			scx3.scrollImage();
			break;
			
		case 29:
			/* 圖層重置 */
			GameScreen.instance.layerManager = null;
			break;
			
		case 30:
			/* 圖片重置 */
			GameScreen.instance.overlaySprite = null;
			break;
			
		case 31:
			/* 圖片旋轉效果 */
			scx3 = (ImageScroller)cmd;
			int transform = scx3.id;
			if (GameScreen.instance.overlaySprite != null) {
				GameScreen.instance.overlaySprite.setTransform(transform);
			}
			break;
			
		case 32:
			/* 瞬間動畫效果重置 */
			GameScreen.instance.tintBuffer = null;
			break;
			
		case 33:
			/* 角色動畫重置 */
			GameScreen.instance.effectSprite = null;
			GameScreen.instance.effectTicks = 0;
			GameScreen.instance.effectFrameDelays = null;
			GameScreen.instance.effectAnimating = false;
			break;
			
		case 34:
			/* 所有角色 Sprite 動畫等待效果重置 */
			ImageScroller.healParty();
			break;
			
		case 35:
			/* 設定角色是否組隊 */
			ImageScroller sci = (ImageScroller)cmd;
			boolean join = sci.flag;
			int heroId = sci.id;
			if (join) {
				/* 取出角色 */
				ItemBag parent = RPGMIDlet.instance.party;
				int charIndex = heroId;
				ItemBag ib = parent;
				// A hero joins only while fewer or more than three are active; any hero in the
				// list with that id is enabled and added if not already active.
				if (parent.activeHeroes.size() != 3) {
					for (int i = 0; i < ib.heroes.size(); i++) {
						Character character 
								= (Character ) ib.heroes.elementAt(i);
						if (character.id == charIndex) {
							if (!ItemBag.containsHero(ib.activeHeroes, 
									charIndex)) {
								character.setEnabled(true);
								ib.activeHeroes.addElement(character);
							}
						}
					}
				}
			} else {
				/* 刪除角色 */
				ItemBag ib1 = RPGMIDlet.instance.party;
				int charIndex1 = heroId;
				ItemBag parent = ib1;
				if (ib1.activeHeroes.size() != 0) {
					// The loop runs backwards so removeElementAt does not shift an unvisited
					// element into the current index.
					for (int i = parent.activeHeroes.size() - 1; 
							i >= 0; i--) {
						Character character 
								= (Character) parent.activeHeroes.elementAt(i);
						if (character.id == charIndex1) {
							character.setEnabled(false);
							parent.activeHeroes.removeElementAt(i);
						}
					}
				}
			}
			break;
			
		case 36:
			/* 結束畫面 */
			ImageScroller scx4 = (ImageScroller)cmd;
			Effects.showMessages(Text.getCredits());
			boolean skipSave = scx4.flag;
			// The save step runs only when the flag is false. If checkUpdateStore reports true, a
			// confirmation screen waits for any key, then a menu follows. UP puts the cursor on
			// the first row, DOWN on the second. FIRE on the first row saves; either row shows the
			// two closing messages.
			if (!skipSave) {
				ImageScroller.showMessage(null, 
					Text.getGameEndMessages());
				SaveManager save = 
						new SaveManager(GameScreen.instance.canvas, GameScreen.instance.graphics);
				if (save.checkUpdateStore(true)) {
					String[] confirmation 
							= Text.getOverwriteMessages();
					Screen.waitKeysReleased(GameScreen.instance.canvas);
					int optionX = 
						30 + Screen.originX;
					int lineOneY = 
						172 + Screen.originY;
					int lineTwoY = 
						189 + Screen.originY;
					int cursorChoice = 0;
					GameScreen.instance.graphics.setColor(0);
					GameScreen.instance.graphics.fillRect(0, 0,
						Screen.screenWidth, Screen.screenHeight);
					GameScreen.instance.graphics.drawImage(GameScreen.instance.speakWaitImage, 
						162 + Screen.originX, 
						150 + Screen.originY, 
						0);
					GameScreen.instance.graphics.setColor(0xffffff);
					for (int i = 0; i < confirmation.length; i++) {
						GameScreen.instance.graphics.drawString(confirmation[i], 
							4 + Screen.originX, 
							30 + Screen.originY 
								+ Screen.lineHeight * i, 
							0);
					}
					GameScreen.instance.canvas.flushGraphics();
					while (GameScreen.instance.canvas.getKeyStates() == 0) {
					}
					Screen.waitKeysReleased(GameScreen.instance.canvas);
					String yesLabel = Text.yesText();
					String noLabel = Text.noText();
					while (true) {
						GameScreen.instance.graphics.setColor(0);
						GameScreen.instance.graphics.fillRect(0, 0, 
							Screen.screenWidth, 
							Screen.screenHeight);
						MessageBox.drawTiledSprite(Screen.originX, 
							Screen.originY + 158, Screen.screenWidth);
						GameScreen.instance.graphics.setColor(0xffffff);
						for (int i = 0; i < confirmation.length; i++) {
							GameScreen.instance.graphics.drawString(confirmation[i], 
								4 + Screen.originX, 
								30 + Screen.originY 
									+ Screen.lineHeight * i,
								0);
						}
						GameScreen.instance.graphics.drawString(yesLabel, 
							optionX, lineOneY, 
							0);
						GameScreen.instance.graphics.drawString(noLabel, 
							optionX, lineTwoY, 
							0);
						if (cursorChoice != 0) {
							GameScreen.instance.titleCursor.setPosition(8 + Screen.originX, lineOneY);
							GameScreen.instance.titleCursor.paint(GameScreen.instance.graphics);
						} else {
							GameScreen.instance.titleCursor.setPosition(8 + Screen.originX, lineTwoY);
							GameScreen.instance.titleCursor.paint(GameScreen.instance.graphics);
						}		
						GameScreen.instance.canvas.flushGraphics();
						switch (GameScreen.instance.canvas.getKeyStates()) {
						case GameCanvas.UP_PRESSED:
							cursorChoice = 1;
							break;
							
						case GameCanvas.DOWN_PRESSED:
							cursorChoice = 0;
							break;
							
						case GameCanvas.FIRE_PRESSED:
							Screen.waitKeysReleased(GameScreen.instance.canvas);
							if (cursorChoice != 0) {
								save.refreshUpdate(false, true);
								ImageScroller.showMessage(
									null, Text.getNextChapterWarning());
								ImageScroller.showMessage(
									null, Text.getSaveDoneMessage());
								// Leaving commandSwitch here skips the unconditional save after
								// the confirmation block.
								break commandSwitch;
							} else {
								ImageScroller.showMessage(
										null, Text.getNextChapterWarning());
								ImageScroller.showMessage(
										null, Text.getSaveDoneMessage());
								break commandSwitch;
							}
						}
						Screen.sleep(200);
					}
				}
				// Reached when checkUpdateStore returns false: the game saves without asking.
				save.refreshUpdate(false, true);
				ImageScroller.showMessage(null, 
					Text.getNextChapterWarning());
				ImageScroller.showMessage(null, 
					Text.getSaveDoneMessage());
			}
			break;
			
		case 37:
			/* 結束指令執行 */
			break commandLoop;
			
		case 38:
			/* Scene指令 */
			((EventCondition)cmd).runBranch(this);
			break;
			
		case 40:
			/* 禁止選單開關 */
			sc3 = (ImageScroller)cmd;
			boolean blnEnabled = sc3.flag;
			GameScreen.instance.menuEnabled = blnEnabled;
			break;
			
		case 41:
			/* EXIT指令 */
			ImageScroller ltemp = (ImageScroller)cmd;
			Screen.fillScreen(GameScreen.instance.graphics, 0);
			String prompt = Text.exitPromptText();
			// The prompt is centred from its character count; it is redrawn every 500 ms until any
			// key is pressed.
			int centeredX = (Screen.screenWidth - prompt.length() 
					* Screen.charWidth) 
					/ 2;
			int centerY = 
				Screen.screenHeight / 2;
			int promptX = centeredX;
			int promptY = centerY;
			String exitMessage = prompt;
			Screen.waitKeysReleased(GameScreen.instance.canvas);
			while (GameScreen.instance.canvas.getKeyStates() == 0) {
				GameScreen.instance.graphics.setColor(0xffffff);
				GameScreen.instance.graphics.drawString(exitMessage, 
						promptX, 
						promptY, 
						0);
				GameScreen.instance.canvas.flushGraphics();
				Screen.sleep(500);
			}
			GameScreen.instance.showConfirm(true);
			// Sets the shared flag so this and every later command list stop, then ends this list.
			exited = true;
			break commandLoop;
			
		case 42:
			/* 遊戲暫停 */
			sc3 = (ImageScroller )cmd;
			boolean blnPause = sc3.flag;
			// While paused, message boxes do not wait for key presses.
			GameScreen.instance.paused = blnPause;
			break;
			
		case 43:
			/* 換頁 */
			Effects.animateOut(5);
			Effects.animateIn(5);
			break;
			
		case 45:
			/* 等待指令 */
			sc = (ImageScroller)cmd;
			Screen.sleep(sc.id);
			break;
			
		case 46:
			/* 呼叫公用事件 */
			scx4 = (ImageScroller)cmd;
			// The loaded page runs through runOnTrigger, so only trigger types 0 and 3 do
			// anything.
			StageLoader.loadScript(scx4.id).runOnTrigger();
			break;
			
		case 47:
			/* 顯示物件在螢幕 */
			sc3 = (ImageScroller)cmd;
			Screen.openUrl(sc3.imageName);
			break;
			
		case 48:
			/* 修改變數資料 */
			((SlotUpdater)cmd).applyLevel();
			break;
			
		case 49:
			/* 顯示圖片指令 */
			((ImageCommand)cmd).applyMask();
			break;
			
		case 50:
			/* 垃圾回收 */
			System.gc();
			break;
		}
	}
		// Turns the sprite from the recorded facing code: 0 faceDown, 3 faceUp, 6 faceLeft, 9
		// faceRight. This also runs after a transfer, game over or exit, because those leave only
		// the loop.
		if (event != null && event.sprite != null 
				&& prevFacing != -1) {
			switch (prevFacing) {
			case 0:
				event.sprite.faceDown();
				break;
			
			case 3:
				event.sprite.faceUp();
				break;
				
			case 6:
				event.sprite.faceLeft();
				break;
				
			case 9:
				event.sprite.faceRight();
			}
		}
	}
}
