/*
 * Builds one map stage from the game's shared text stream and runs the single background music
 * player. The constructor reads a header, then loadTiles reads collision bytes and three tile
 * layers, then readCommands reads every remaining byte as an opcode that builds event groups,
 * pages and commands. Each command is built into one current slot and later placed into a page or
 * a numbered branch list, so a branch's contents must come before the command that takes the
 * branch. loadScript parses a standalone page with the same opcodes, and the static music methods
 * share one Player across all stages.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class StageLoader {

	/**
	 * Map size in tiles; loadTiles sets pixelWidth and pixelHeight to these times the fixed
	 * 24-pixel tile.
	 */
	public int mapWidth;
	public int mapHeight;
	public int pixelWidth;
	public int pixelHeight;
	/**
	 * Needs at least three entries, because loadTiles uses indexes 0 to 2 as the three layer
	 * images.
	 */
	private String[] imagePaths;
	public Vector groups=new Vector();
	/**
	 * Both grids are indexed [y][x] and sized mapHeight by mapWidth; collision is filled from the
	 * stream, while occupied starts all zero.
	 */
	public byte[][] collision;
	public byte[][] occupied;
	/**
	 * One row per animated tile: only columns 0 to 4 are read, columns 5 and 6 stay zero, and
	 * column 0 is the starting static tile.
	 */
	public short[][] animLayer1;
	public short[][] animLayer2;
	public short[][] animLayer3;

	public Vector sprites1 = new Vector();
	public Vector sprites2 = new Vector();
	public Vector sprites3 = new Vector();
	
	/**
	 * Parallel arrays with one entry per encounter; they stay null when the stream's count is zero
	 * or less.
	 */
	int encounterTroops[], encounterWeights[], encounterConditions[];
	int encounterSteps, encounterSpread;
	
	/**
	 * Static, so every stage shares it; while it is non-null, playMusic resumes it instead of
	 * opening a file.
	 */
	public static Player music;
	static Player soundPlayer;
	static String musicName;
	private String bgmName;
	
	int stageIndex;
	byte spriteLayer;
	
	byte[] selfSwitches;
	
	TiledLayer tileLayer1;
	TiledLayer tileLayer2;
	TiledLayer tileLayer3;
	
	 private Image tileImage1;
	 private Image tileImage2;
	 private Image tileImage3;
	private EventList currentGroup;
	private EventPage currentScript;
	private Effects currentCommand;
	private Vector routeSteps;
	/**
	 * Ten numbered slots of pending command lists, so every slot index in the stream must be 0 to
	 * 9.
	 */
	private Vector[] branches1=new Vector[10];
	private Vector[] branches2=new Vector[10];
	private Vector[] branches3=new Vector[10];
	private Vector[] choiceBranches1=new Vector[10];
	private Vector[] choiceBranches2=new Vector[10];
	private Vector[] choiceBranches3=new Vector[10];
	private Vector shopGoods=null;
	static Class gameScreenClass;
	private static Class stageLoaderClass;
	
	public StageLoader(int index) {
		Vector v=new Vector();
		byte[] pngHeader = new byte[]{(byte)0x89,80,78,71,13,10,26,10};
		byte[] pngFooter={0,0,0,0,73,69,78,68,(byte)0xAE,66,96,(byte)0x82};

		// loadTiles and readCommands continue from where this header stops, so a change to any
		// read here shifts every later read.
		DataInputStream is=GameScreen.instance.textStream;
		try {

			stageIndex = index;
			String tmpPath = is.readUTF();
			int imageCount=is.readInt();
			imagePaths=new String[imageCount];
			for (int i=0;i<imagePaths.length;i++)
				imagePaths[i]=is.readUTF();
			
			int anim1=is.readShort();
			animLayer1=new short[anim1][7];
			for (int j=0;j<animLayer1.length;j++)
				for (int i=0;i<5;i++)
					animLayer1[j][i]=is.readShort();
					
			int anim2=is.readShort();
			animLayer2=new short[anim2][7];
			for (int j=0;j<animLayer2.length;j++)
				for (int i=0;i<5;i++)
					animLayer2[j][i]=is.readShort();
			
			int anim3=is.readShort();
			animLayer3=new short[anim3][7];
			for (int j=0;j<animLayer3.length;j++)
				for (int i=0;i<5;i++)
					animLayer3[j][i]=is.readShort();
			
			spriteLayer = is.readByte();
			mapWidth=is.readInt();
			mapHeight=is.readInt();
			int tileWidth=is.readInt();
			int encounterCount = is.readInt();
			// With a count of zero or less, no entries and no steps or spread values are read.
			if (encounterCount > 0) {
				encounterTroops=new int[encounterCount];
				encounterWeights=new int[encounterCount];
				encounterConditions=new int[encounterCount];
				for (int i=0;i<encounterCount;i++) {
					encounterTroops[i]= is.readInt();
					encounterWeights[i]= is.readInt();
					encounterConditions[i]= is.readInt();
				}
				encounterSteps=is.readInt();
				encounterSpread=is.readInt();
			}
			bgmName = is.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Must follow the header: it needs the image paths, map size and animated tables, and
		// consumes the data that precedes the opcodes.
		loadTiles(is);
		
		readCommands(is);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void playBgm() {
		// A loop count of -1 makes the player repeat without end.
		playMusic( "/sound/", bgmName, -1);
	}
	
	public static void playMusic( String path, String fileName, int loop)  {
		
		//若已經有存在了,即繼續撥放
		if(music != null) {
			// An existing player is restarted whatever fileName is, so a new track plays only
			// after fadeOutMusic has set music to null.
			try {
				if(!Settings.musicOn) return;
				music.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			return ;
		}
		if(fileName == null || fileName.equals(""))
			return;
		
		// The extension is everything after the first dot, so "title.mid" gives "mid"; any other
		// extension leaves the content type null.
		String extension = fileName.substring(fileName.indexOf(".")+1, fileName.length());
		String strFileType = null;
		
		if (extension.toLowerCase().equals("mid")) {		//判斷檔案類型
			strFileType = "audio/midi";
		}
		else if (extension.toLowerCase().equals("wav")) {
			strFileType = "audio/x-wav";
		}
		else if (extension.toLowerCase().equals("mp3")) {
			strFileType = "audio/mpeg";
		}
		// Recorded before the musicOn check, so the name is kept even when nothing plays.
		musicName = fileName;
		try {
			if(!Settings.musicOn)
				return;
			music = Manager.createPlayer(
				(gameScreenClass==null?(gameScreenClass=classForName("unnamed.GameScreen")):gameScreenClass).getResourceAsStream(path+fileName),
					strFileType);
			// The player moves through the realized and prefetched states before start, and the
			// loop count is set before playback begins.
			music.realize();
			music.setLoopCount(loop);
			music.prefetch();
			music.start();
			
			
			// If the player offers no volume control, the generic catch below prints a message
			// while the music keeps playing.
			VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
			vc.setLevel( Settings.getVolume());
			
		} catch (IOException ex) {
			System.out.println("取得音樂檔案資源有誤");
		} catch (MediaException ex) {
			System.out.println("音樂播放有問題");
			// Closing and clearing the player lets the next call build a fresh one.
			if (music != null)
				music.close();
			music = null;
		}catch (Exception ex) {
			System.out.println("音樂方法有問題");
		}
		
	}

	public static void stopMusic() {
		// Only stops the player and keeps it, so a later playMusic resumes it.
		if( music != null) {
			try {
				music.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When fading, each step lowers the level by level/fadeStep and then sleeps one second,
	 * blocking the caller; fadeStep is the divisor and so must be above zero. For example, a level
	 * of 90 with fadeStep 4 gives steps of 22 and ends at 2, and the player is stopped and closed
	 * anyway.
	 */
	public static void fadeOutMusic(boolean doFade, int fadeStep) {
		musicName = "";
		if( music != null) {
			try {
				if(doFade) {
					VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
					int level = vc.getLevel();
					int stepSpeed = level / fadeStep;
					
					for (int i = 0; i < fadeStep; ++i) {
						level -= stepSpeed;
						vc.setLevel( level );
						
						try {
							Thread.sleep(1000);
						} catch (Exception ex) {
						}
					}
				}
					
				music.stop();
				music.close();	
			} 
			catch (MediaException e) {
				e.printStackTrace();
			}
			music=null;
		}
		 
		
	}
	
	
	private void loadTiles(DataInputStream is) {
		try {
			 tileImage1 = GameScreen.instance.loadImage("/images/"+imagePaths[0]);
			 tileImage2 = GameScreen.instance.loadImage("/images/"+imagePaths[1]);
			 tileImage3 = GameScreen.instance.loadImage("/images/"+imagePaths[2]);
			 
			// Every layer uses 24 by 24 pixel tiles, so a 20 by 15 map gives 480 by 360 pixels.
			tileLayer1=new TiledLayer(mapWidth,mapHeight,tileImage1,24,24);
			tileLayer2=new TiledLayer(mapWidth,mapHeight,tileImage2,24,24);
			tileLayer3=new TiledLayer(mapWidth,mapHeight,tileImage3,24,24);
			
			pixelWidth=mapWidth*24;
			pixelHeight=mapHeight*24;
			occupied=new byte[mapHeight][mapWidth];
			collision = new byte[mapHeight][mapWidth];
			
			// Animated tiles are created before any cell is set, because TiledLayer numbers them
			// -1, -2 and so on in creation order and setCell rejects an animated index that does
			// not exist yet.
			for (int i=0;i<animLayer1.length;i++)
				tileLayer1.createAnimatedTile(animLayer1[i][0]);
			for (int i=0;i<animLayer2.length;i++)
				tileLayer2.createAnimatedTile(animLayer2[i][0]);
			for (int i=0;i<animLayer3.length;i++)
				tileLayer3.createAnimatedTile(animLayer3[i][0]);
			
			// Stream order: the collision bytes row by row, then the three layers, each with one
			// short per cell.
			for (int y=0; y<mapHeight;y++)
				for (int x=0;x<mapWidth;x++)
					collision[y][x]=is.readByte();
			
			readLayer(mapWidth,mapHeight,is,tileLayer1);
			readLayer(mapWidth,mapHeight,is,tileLayer2);
			readLayer(mapWidth,mapHeight,is,tileLayer3);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("地圖的圖有問題");
		}

	}
	
	private static void readLayer(int width, int height, DataInputStream is, TiledLayer layer) {
		try {
			for (int y=0;y<height;y++)
				for (int x=0;x<width;x++) {
					// If an exception occurs, filling this layer stops silently, and the remaining
					// cells stay 0, which TiledLayer draws as empty.
					layer.setCell(x,y,is.readShort());
				}
		} catch (Exception e) {

		}
	}
	
	final void addSprite(TileSprite sprite) {
		// A spriteLayer value other than 1, 2 or 3 leaves the sprite out of all three lists.
		switch (sprite.spriteLayer) {
			case 1: 
				sprites1.addElement(sprite);
				break;
			case 2:
				sprites2.addElement(sprite);
				break;
			case 3: sprites3.addElement(sprite); break;
		};
		
	}
	
	
	/**
	 * An in-place bubble sort by ascending getY. The flag sorted records whether a pass swapped
	 * anything, and a pass with no swap ends the sort. Equal values keep their order. For example,
	 * 30, 10, 20 becomes 10, 20, 30 after the first pass.
	 */
	static void sortByY(Vector items) {
		boolean sorted = true;
		for (int i = 0; i < items.size()-1 && sorted; i++) {
			sorted = false;
			for (int j=0; j<(items.size()-i-1);j++) {
				TileSprite currentSprite=(TileSprite)items.elementAt(j);
				TileSprite nextSprite=(TileSprite)items.elementAt(j+1);
				if (nextSprite.getY() < currentSprite.getY()) {
					items.setElementAt(currentSprite, j+1);
					items.setElementAt(nextSprite, j);
					sorted=true;
					
				}
			}
		}
	}
	


	// Reads the stage's event groups, pages and commands as a stream of opcodes.
	private void readCommands(DataInputStream is) {
		int bytesAvailable = 0;
		try {
		// Every exception, such as a slot above 9 or an append to a slot that was never created,
		// ends parsing and keeps what was already built.
		while (is.available() > 0) {
			// An unlisted opcode consumes only its own byte, and the next byte is read as an
			// opcode.
			switch (is.readByte()) {
			case 2: {
				// When the flag is set, a slot index and three flags choose which of that slot's
				// lists go to MapData; only lists 1 and 2 are cleared afterwards.
				int troopId = is.readInt();
				if (is.readBoolean()) {
					Vector survivedScript = null;
					Vector lostScript = null;
					Vector wonScript = null;
					int branchSlot = is.readInt();
					if (is.readBoolean())
						survivedScript = branches1[branchSlot];
					if (is.readBoolean())
						lostScript = branches2[branchSlot];
					if (is.readBoolean())
						wonScript = branches3[branchSlot];
					currentCommand= new MapData(new int[]{troopId}, survivedScript, lostScript, wonScript);
					branches1[branchSlot]=null;
					branches2[branchSlot]=null;
				} else
					currentCommand= new MapData(new int[]{troopId}, null, null, null);
			}
			break;
			// Arguments are evaluated left to right, so the stream holds six strings and then two
			// ints; the shop list is the one from the latest opcode 108, or null.
			case 3:currentCommand= new DialogCommand(shopGoods,
										is.readUTF(),is.readUTF(),is.readUTF(),
										is.readUTF(),is.readUTF(),is.readUTF(),
											is.readInt(),is.readInt());
			break;
			case 9: currentCommand= new ChoiceCommand(routeSteps,is);
			break;
			case 11: currentCommand = new ValueUpdater(is.readInt(),is.readInt());
			break;
			case 20: {
				// Stream order: slot, value, three label and value pairs, then two ints; the
				// slot's three choice lists are cleared after use so the slot can be reused.
				int menuSlot = is.readInt();
				int menuValue = is.readInt();
				String[] options = new String[3];
				int[] optionValues = new int[3];
				for (int i=0;i<3;i++) {
					options[i]=is.readUTF();
					optionValues[i]=is.readInt();
				}
				currentCommand= new Menu(menuValue, choiceBranches1[menuSlot],choiceBranches2[menuSlot],choiceBranches3[menuSlot],
												options,
												optionValues,
													is.readInt(),is.readInt());
				choiceBranches1[menuSlot]=null;
				choiceBranches2[menuSlot]=null;
				choiceBranches3[menuSlot]=null;
			}
			break;
			case 38:
				// The sub-type byte picks the operands: two ints for 0 to 4, one int for 5 and 7,
				// two strings for 6; an unknown sub-type keeps the old currentCommand, but the
				// slot is still cleared.
				int slot = is.readInt();
				switch(is.readByte()) {
				case 2:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)2);
				break;
				case 3:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)3);
				break;
				case 4:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)4);
				break;
				case 5:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), (byte)5);
				break;
				case 7:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), (byte)7);
				break;
				case 1:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)1);
				break;
				case 0:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)0);
				break;
				case 6:
					currentCommand = new EventCondition(branches1[slot], branches2[slot], is.readUTF(), is.readUTF(), (byte)6);
				break;
			}
				branches1[slot]=null;
				branches2[slot]=null;
			break;
			case 48:currentCommand = new SlotUpdater(is.readInt(),is.readInt());
			break;
			case 49:currentCommand = new ImageCommand(is);
			break;
			// 100 starts a group, 102 starts a page in it, 104 adds the page to the group, and 101
			// adds the group to groups.
			case 100:currentGroup = new EventList(this);
			break;
			case 101:groups.addElement(currentGroup);
			break;
			case 102: 
				switch (is.readByte()) {
					case 0: currentScript = new EventPage(currentGroup,null);
						break;
					// Sub-type 1 gives the page the route list from the latest opcode 103; other
					// values leave currentScript unchanged.
					case 1: currentScript = new EventPage(currentGroup,routeSteps);
						break;
				}
			break;
			case 103:routeSteps=new Vector();
			break;
			case 104:currentGroup.pages.addElement(currentScript);
			break;
			case 105: {
				byte commandType = is.readByte();
				switch(commandType) {
					case 14:currentCommand = new SpriteAnimation(is);
					break;
					case 0:currentCommand = new Trigger(is);
					break;
					case 1:currentCommand = new MessageBox(is);
				break;
				// Every sub-type other than 14, 0 and 1 goes to ImageScroller, together with the
				// sub-type value.
				default: currentCommand = new ImageScroller(is,commandType);
				}
			}
			break;
			
			// Only 106 and 116 to 121 place currentCommand, so the same object can be placed more
			// than once.
			case 106:currentScript.commands.addElement(currentCommand);
			break;
			case 107:routeSteps.addElement(new ScriptCommand(is));
			break;
			
			case 108:shopGoods = new Vector();
			break;
			// 110 to 115 start an empty list in a slot, and 116 to 121 append currentCommand to
			// it.
			case 110:choiceBranches1[is.readInt()] = new Vector();
			break;
			case 111:choiceBranches2[is.readInt()] = new Vector();
			break;
			case 112:choiceBranches3[is.readInt()] = new Vector();
			break;
			case 113:branches1[is.readInt()] = new Vector();
			break;
			case 114:branches2[is.readInt()] = new Vector();
			break;
			case 115:branches3[is.readInt()] = new Vector();
			break;
			case 116:choiceBranches1[is.readInt()].addElement(currentCommand);
			break;
			case 117:choiceBranches2[is.readInt()].addElement(currentCommand);
			break;
			case 118:choiceBranches3[is.readInt()].addElement(currentCommand);
			break;
			case 119:branches1[is.readInt()].addElement(currentCommand);
			break;
			case 120:branches2[is.readInt()].addElement(currentCommand);
			break;
			case 121:branches3[is.readInt()].addElement(currentCommand);
			break;
			case 122:shopGoods.addElement(RPGMIDlet.instance.inventory.getItem(is.readInt()));
			break;
			case 123:shopGoods.addElement(
					RPGMIDlet.instance.inventory.getEquipment(is.readInt()));
			break;
			
		}
		}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Loads a standalone event page from "/text/ce<scriptID>" using the same opcodes.
	public static EventPage loadScript(int scriptID) {
		// All branch, route and shop state is local here, so each call starts clean, and slots are
		// never cleared after use.
		EventPage script = null;
		Effects aCommand=null;
		Vector routeSteps=null;
		Vector[] branches1=new Vector[10];
		Vector[] branches2=new Vector[10];
		Vector[] branches3=new Vector[10];
		Vector[] choiceBranches1=new Vector[10];
		Vector[] choiceBranches2=new Vector[10];
		Vector[] choiceBranches3=new Vector[10];
		Vector shopGoods = null;
		
		// A missing resource makes the first read throw, so the method returns null.
		DataInputStream is=new DataInputStream((stageLoaderClass==null?(stageLoaderClass=classForName("unnamed.StageLoader")):stageLoaderClass).getResourceAsStream("/text/ce"+scriptID));
		int bytesAvailable = 0;
		try {
			 // The header is a byte and a short; every 106 adds to this one page, and opcodes 100
			 // to 102 and 104 are ignored.
			 script = new EventPage(is.readByte(),is.readShort());
			 
		while (is.available() > 0) {
			switch (is.readByte()) {
			case 2: {
				int troopId = is.readInt();
				if (is.readBoolean()) {
					Vector survivedScript = null;
					Vector lostScript = null;
					Vector wonScript = null;
					int branchSlot = is.readInt();
					if (is.readBoolean())
						survivedScript = branches1[branchSlot];
					if (is.readBoolean())
						lostScript = branches2[branchSlot];
					if (is.readBoolean())
						wonScript = branches3[branchSlot];
					aCommand= new MapData(new int[]{troopId}, survivedScript, lostScript, wonScript);
				} else
					aCommand= new MapData(new int[]{troopId}, null, null, null);
			}
			break;
			case 3:aCommand = new DialogCommand(shopGoods,
										is.readUTF(),is.readUTF(),is.readUTF(),
										is.readUTF(),is.readUTF(),is.readUTF(),
											is.readInt(),is.readInt());
			break;
			case 9: aCommand = new ChoiceCommand(routeSteps,is);
			break;
			case 11: aCommand = new ValueUpdater(is.readInt(),is.readInt());
			break;
			case 20: {
				int menuSlot = is.readInt();
				int menuValue = is.readInt();
				String[] options = new String[3];
				int[] optionValues = new int[3];
				for (int i=0;i<3;i++) {
					options[i]=is.readUTF();
					optionValues[i]=is.readInt();
				}
				aCommand = new Menu(menuValue, choiceBranches1[menuSlot],choiceBranches2[menuSlot],choiceBranches3[menuSlot],
											options,
												optionValues,
													is.readInt(),is.readInt());
			}
			break;
			case 38:
				int slot = is.readInt();
				switch(is.readByte()) {
				case 2:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)2);
				break;
				case 3:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)3);
				break;
				case 4:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)4);
				break;
				case 5:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), (byte)5);
				break;
				case 7:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), (byte)7);
				break;
				case 1:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)1);
				break;
				case 0:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readInt(), is.readInt(), (byte)0);
				break;
				case 6:
					aCommand = new EventCondition(branches1[slot], branches2[slot], is.readUTF(), is.readUTF(), (byte)6);
				break;
			}
			break;
			case 48:aCommand = new SlotUpdater(is.readInt(),is.readInt());
			break;
			case 49:aCommand = new ImageCommand(is);
			break;
			case 103:routeSteps=new Vector();
			break;
			
			case 105: {
				byte commandType = is.readByte();
				switch(commandType) {
					case 14:aCommand = new SpriteAnimation(is);
					break;
					case 0:aCommand = new Trigger(is);
					break;
					case 1:aCommand = new MessageBox(is);
				break;
				default: aCommand = new ImageScroller(is,commandType);
				}
			}
			break;
			
			case 106:script.commands.addElement(aCommand);
			break;
			case 107:routeSteps.addElement(new ScriptCommand(is));
			break;
			case 108:shopGoods = new Vector();
			break;
			case 110:choiceBranches1[is.readInt()] = new Vector();
			break;
			case 111:choiceBranches2[is.readInt()] = new Vector();
			break;
			case 112:choiceBranches3[is.readInt()] = new Vector();
			break;
			case 113:branches1[is.readInt()] = new Vector();
			break;
			case 114:branches2[is.readInt()] = new Vector();
			break;
			case 115:branches3[is.readInt()] = new Vector();
			break;
			case 116:choiceBranches1[is.readInt()].addElement(aCommand);
			break;
			case 117:choiceBranches2[is.readInt()].addElement(aCommand);
			break;
			case 118:choiceBranches3[is.readInt()].addElement(aCommand);
			break;
			case 119:branches1[is.readInt()].addElement(aCommand);
			break;
			case 120:branches2[is.readInt()].addElement(aCommand);
			break;
			case 121:branches3[is.readInt()].addElement(aCommand);
			break;
			case 122:shopGoods.addElement(RPGMIDlet.instance.inventory.getItem(is.readInt()));
			break;
			case 123:shopGoods.addElement(
					RPGMIDlet.instance.inventory.getEquipment(is.readInt()));
			break;
			
		}
		}
		is.close();

		}
		catch (Exception e) {
			// Any failure returns null instead of a partly read page.
			e.printStackTrace();
			try {
				is.close();
			} catch (Exception ex) {
			}
			return null;
		}
		return script;
	}
	
	

	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the caching
	 * expressions need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
}
