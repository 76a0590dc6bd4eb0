package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class StageLoader {

	public int mapWidth;
	public int mapHeight;
	public int pixelWidth;
	public int pixelHeight;
	private String[] imagePaths;
	public Vector groups=new Vector();
	public byte[][] collision;
	public byte[][] flags;
	public short[][] animLayer1;
	public short[][] animLayer2;
	public short[][] animLayer3;

	public Vector sprites1 = new Vector();
	public Vector sprites2 = new Vector();
	public Vector sprites3 = new Vector();
	
	int triggerX[], triggerY[], triggerData[];
	int startX, startY;
	
	public static Player music;
	static Player player;
	static String musicName;
	private String bgmName;
	
	int stageIndex;
	byte mapType;
	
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
	private Vector eventList;
	private Vector[] slots1=new Vector[10];
	private Vector[] slots2=new Vector[10];
	private Vector[] slots3=new Vector[10];
	private Vector[] slots4=new Vector[10];
	private Vector[] slots5=new Vector[10];
	private Vector[] slots6=new Vector[10];
	private Vector commandList=null;
	static Class alClass;
	private static Class hClass;
	
	public StageLoader(int index) {
		Vector v=new Vector();
		byte[] pngHeader = new byte[]{(byte)0x89,80,78,71,13,10,26,10};
		byte[] pngFooter={0,0,0,0,73,69,78,68,(byte)0xAE,66,96,(byte)0x82};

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
			
			mapType = is.readByte();
			mapWidth=is.readInt();
			mapHeight=is.readInt();
			int tileWidth=is.readInt();
			int numTriggers = is.readInt();
			if (numTriggers > 0) {
				triggerX=new int[numTriggers];
				triggerY=new int[numTriggers];
				triggerData=new int[numTriggers];
				for (int i=0;i<numTriggers;i++) {
					triggerX[i]= is.readInt();
					triggerY[i]= is.readInt();
					triggerData[i]= is.readInt();
				}
				startX=is.readInt();
				startY=is.readInt();
			}
			bgmName = is.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}


		loadTiles(is);
		
		readCommands(is);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void playBgm() {
		playMusic( "/sound/", bgmName, -1);
	}
	
	public static void playMusic( String path, String fileName, int loop)  {
		
		//若已經有存在了,即繼續撥放
		if(music != null) {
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
		musicName = fileName;
		try {
			if(!Settings.musicOn)
				return;
			music = Manager.createPlayer(
				(alClass==null?(alClass=classForName("unnamed.GameScreen")):alClass).getResourceAsStream(path+fileName),
					strFileType);
			music.realize();
			music.setLoopCount(loop);
			music.prefetch();
			music.start();
			
			
			VolumeControl vc = ((VolumeControl) ((Controllable)music).getControl("VolumeControl"));
			vc.setLevel( Settings.getVolume());
			
		} catch (IOException ex) {
			System.out.println("取得音樂檔案資源有誤");
		} catch (MediaException ex) {
			System.out.println("音樂播放有問題");
			if (music != null)
				music.close();
			music = null;
		}catch (Exception ex) {
			System.out.println("音樂方法有問題");
		}
		
	}

	public static void stopMusic() {
		if( music != null) {
			try {
				music.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void fadeOutMusic(boolean doFade, int fadeStep) {
		musicName = "";
		if( music != null) {
			try {
				if(doFade) {
					VolumeControl vc = ((VolumeControl) ((Controllable)music).getControl("VolumeControl"));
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
			 
			tileLayer1=new TiledLayer(mapWidth,mapHeight,tileImage1,24,24);
			tileLayer2=new TiledLayer(mapWidth,mapHeight,tileImage2,24,24);
			tileLayer3=new TiledLayer(mapWidth,mapHeight,tileImage3,24,24);
			
			pixelWidth=mapWidth*24;
			pixelHeight=mapHeight*24;
			flags=new byte[mapHeight][mapWidth];
			collision = new byte[mapHeight][mapWidth];
			
			for (int i=0;i<animLayer1.length;i++)
				tileLayer1.createAnimatedTile(animLayer1[i][0]);
			for (int i=0;i<animLayer2.length;i++)
				tileLayer2.createAnimatedTile(animLayer2[i][0]);
			for (int i=0;i<animLayer3.length;i++)
				tileLayer3.createAnimatedTile(animLayer3[i][0]);
			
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
					layer.setCell(x,y,is.readShort());
				}
		} catch (Exception e) {

		}
	}
	
	final void addItem(TileSprite item) {
		switch (item.initialState) {
			case 1: 
				sprites1.addElement(item);
				break;
			case 2:
				sprites2.addElement(item);
				break;
			case 3: sprites3.addElement(item); break;
		};
		
	}
	
	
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
		while (is.available() > 0) {
			switch (is.readByte()) {
			case 2: {
				int dataId = is.readInt();
				if (is.readBoolean()) {
					Vector first = null;
					Vector second = null;
					Vector third = null;
					int dataSlot = is.readInt();
					if (is.readBoolean())
						first = slots1[dataSlot];
					if (is.readBoolean())
						second = slots2[dataSlot];
					if (is.readBoolean())
						third = slots3[dataSlot];
					currentCommand= new MapData(new int[]{dataId}, first, second, third);
					slots1[dataSlot]=null;
					slots2[dataSlot]=null;
				} else
					currentCommand= new MapData(new int[]{dataId}, null, null, null);
			}
			break;
			case 3:currentCommand= new DialogCommand(commandList,
										is.readUTF(),is.readUTF(),is.readUTF(),
										is.readUTF(),is.readUTF(),is.readUTF(),
											is.readInt(),is.readInt());
			break;
			case 9: currentCommand= new ChoiceCommand(eventList,is);
			break;
			case 11: currentCommand = new ValueUpdater(is.readInt(),is.readInt());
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
				currentCommand= new Menu(menuValue, slots4[menuSlot],slots5[menuSlot],slots6[menuSlot],
												options,
												optionValues,
													is.readInt(),is.readInt());
				slots4[menuSlot]=null;
				slots5[menuSlot]=null;
				slots6[menuSlot]=null;
			}
			break;
			case 38:
				int slot = is.readInt();
				switch(is.readByte()) {
				case 2:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)2);
				break;
				case 3:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)3);
				break;
				case 4:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)4);
				break;
				case 5:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), (byte)5);
				break;
				case 7:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), (byte)7);
				break;
				case 1:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)1);
				break;
				case 0:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)0);
				break;
				case 6:
					currentCommand = new EventCondition(slots1[slot], slots2[slot], is.readUTF(), is.readUTF(), (byte)6);
				break;
			}
				slots1[slot]=null;
				slots2[slot]=null;
			break;
			case 48:currentCommand = new SlotUpdater(is.readInt(),is.readInt());
			break;
			case 49:currentCommand = new ImageCommand(is);
			break;
			case 100:currentGroup = new EventList(this);
			break;
			case 101:groups.addElement(currentGroup);
			break;
			case 102: 
				switch (is.readByte()) {
					case 0: currentScript = new EventPage(currentGroup,null);
						break;
					case 1: currentScript = new EventPage(currentGroup,eventList);
						break;
				}
			break;
			case 103:eventList=new Vector();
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
				default: currentCommand = new ImageScroller(is,commandType);
				}
			}
			break;
			
			case 106:currentScript.commands.addElement(currentCommand);
			break;
			case 107:eventList.addElement(new ScriptCommand(is));
			break;
			
			case 108:commandList = new Vector();
			break;
			case 110:slots4[is.readInt()] = new Vector();
			break;
			case 111:slots5[is.readInt()] = new Vector();
			break;
			case 112:slots6[is.readInt()] = new Vector();
			break;
			case 113:slots1[is.readInt()] = new Vector();
			break;
			case 114:slots2[is.readInt()] = new Vector();
			break;
			case 115:slots3[is.readInt()] = new Vector();
			break;
			case 116:slots4[is.readInt()].addElement(currentCommand);
			break;
			case 117:slots5[is.readInt()].addElement(currentCommand);
			break;
			case 118:slots6[is.readInt()].addElement(currentCommand);
			break;
			case 119:slots1[is.readInt()].addElement(currentCommand);
			break;
			case 120:slots2[is.readInt()].addElement(currentCommand);
			break;
			case 121:slots3[is.readInt()].addElement(currentCommand);
			break;
			case 122:commandList.addElement(RPGMIDlet.instance.gameData.getUnit(is.readInt()));
			break;
			case 123:commandList.addElement(
					RPGMIDlet.instance.gameData.getTerrain(is.readInt()));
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
		EventPage script = null;
		Effects aCommand=null;
		Vector events=null;
		Vector[] slots1=new Vector[10];
		Vector[] slots2=new Vector[10];
		Vector[] slots3=new Vector[10];
		Vector[] slots4=new Vector[10];
		Vector[] slots5=new Vector[10];
		Vector[] slots6=new Vector[10];
		Vector commandList = null;
		
		DataInputStream is=new DataInputStream((hClass==null?(hClass=classForName("unnamed.StageLoader")):hClass).getResourceAsStream("/text/ce"+scriptID));
		int bytesAvailable = 0;
		try {
			 script = new EventPage(is.readByte(),is.readShort());
			 
		while (is.available() > 0) {
			switch (is.readByte()) {
			case 2: {
				int dataId = is.readInt();
				if (is.readBoolean()) {
					Vector first = null;
					Vector second = null;
					Vector third = null;
					int dataSlot = is.readInt();
					if (is.readBoolean())
						first = slots1[dataSlot];
					if (is.readBoolean())
						second = slots2[dataSlot];
					if (is.readBoolean())
						third = slots3[dataSlot];
					aCommand= new MapData(new int[]{dataId}, first, second, third);
				} else
					aCommand= new MapData(new int[]{dataId}, null, null, null);
			}
			break;
			case 3:aCommand = new DialogCommand(commandList,
										is.readUTF(),is.readUTF(),is.readUTF(),
										is.readUTF(),is.readUTF(),is.readUTF(),
											is.readInt(),is.readInt());
			break;
			case 9: aCommand = new ChoiceCommand(events,is);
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
				aCommand = new Menu(menuValue, slots4[menuSlot],slots5[menuSlot],slots6[menuSlot],
											options,
												optionValues,
													is.readInt(),is.readInt());
			}
			break;
			case 38:
				int slot = is.readInt();
				switch(is.readByte()) {
				case 2:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)2);
				break;
				case 3:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)3);
				break;
				case 4:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)4);
				break;
				case 5:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), (byte)5);
				break;
				case 7:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), (byte)7);
				break;
				case 1:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)1);
				break;
				case 0:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readInt(), is.readInt(), (byte)0);
				break;
				case 6:
					aCommand = new EventCondition(slots1[slot], slots2[slot], is.readUTF(), is.readUTF(), (byte)6);
				break;
			}
			break;
			case 48:aCommand = new SlotUpdater(is.readInt(),is.readInt());
			break;
			case 49:aCommand = new ImageCommand(is);
			break;
			case 103:events=new Vector();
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
			case 107:events.addElement(new ScriptCommand(is));
			break;
			case 108:commandList = new Vector();
			break;
			case 110:slots4[is.readInt()] = new Vector();
			break;
			case 111:slots5[is.readInt()] = new Vector();
			break;
			case 112:slots6[is.readInt()] = new Vector();
			break;
			case 113:slots1[is.readInt()] = new Vector();
			break;
			case 114:slots2[is.readInt()] = new Vector();
			break;
			case 115:slots3[is.readInt()] = new Vector();
			break;
			case 116:slots4[is.readInt()].addElement(aCommand);
			break;
			case 117:slots5[is.readInt()].addElement(aCommand);
			break;
			case 118:slots6[is.readInt()].addElement(aCommand);
			break;
			case 119:slots1[is.readInt()].addElement(aCommand);
			break;
			case 120:slots2[is.readInt()].addElement(aCommand);
			break;
			case 121:slots3[is.readInt()].addElement(aCommand);
			break;
			case 122:commandList.addElement(RPGMIDlet.instance.gameData.getUnit(is.readInt()));
			break;
			case 123:commandList.addElement(
					RPGMIDlet.instance.gameData.getTerrain(is.readInt()));
			break;
			
		}
		}
		is.close();

		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				is.close();
			} catch (Exception ex) {
			}
			return null;
		}
		return script;
	}
	
	

	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
}
