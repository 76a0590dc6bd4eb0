/*
 * Loads the resource /file/spritemove/<id> as a short count followed by that many TileEntry
 * records. It finds which frame covers a time offset by summing frame durations into a cached
 * running total. load prints a message and returns null when the resource is missing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteMoveData
{

	public TileEntry[] frames;
	public int id;
	private int[] cumulativeOffsets;

	private SpriteMoveData(int spriteId, DataInputStream in) {
		this.id = spriteId;
		this.readFrames(in);
	}

	private void readFrames(DataInputStream in) {
		try {
			short count = in.readShort();
			this.frames = new TileEntry[count];
			for (int i = 0; i < this.frames.length; i++) {
				this.frames[i] = new TileEntry(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Durations 3, 5 and 2 give totals 3, 8 and 10. With base 100, target 105 falls in [103, 108)
	 * and returns 1, while target 110 returns -1.
	 */
	public final int findFrameIndex(int baseOffset, long targetOffset) {
		if (this.cumulativeOffsets == null || this.cumulativeOffsets.length != this.frames.length) {
			int[] offsets = new int[this.frames.length];
			int running = 0;
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = running + this.frames[i].duration;
				running = offsets[i];
			}
			this.cumulativeOffsets = offsets;
		}

		if (targetOffset >= baseOffset && targetOffset < baseOffset + this.cumulativeOffsets[0]) {
			return 0;
		}

		for (int i = 1; i < this.cumulativeOffsets.length; i++) {
			if (targetOffset >= baseOffset + this.cumulativeOffsets[i - 1]
					&& targetOffset < baseOffset + this.cumulativeOffsets[i]) {
				return i;
			}
		}
		return -1;
	}

	public static SpriteMoveData load(int spriteId) {
		SpriteMoveData result = null;
		InputStream in = SpriteMoveData.class.getResourceAsStream("/file/spritemove/" + spriteId);
		if (in != null) {
			DataInputStream dataIn = new DataInputStream(in);
			result = new SpriteMoveData(spriteId, dataIn);
			try {
				dataIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("spritemove error " + spriteId);
		}
		return result;
	}
}
