/*
 * Map sprite that walks a grid of 24-pixel tiles, reserving tiles in its StageLoader's occupied
 * array and animating from a 3-by-4 frame sheet with one row per facing. A move method checks
 * bounds and collision, reserves the target tile and arms a 24-pixel step. The step methods then
 * shift the sprite stepSize pixels per call and, on arrival, free the old tile and commit the new
 * one. update drives this every tick: it finishes a step under way, or else waits out an idle
 * count and then wanders, chases the hero or runs one script command. moveBy instead performs a
 * blocking hop and redraws the screen itself.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public class TileSprite extends Sprite {
	static Random random;
	/**
	 * Hop counter used only inside moveBy; it runs from 0 to 10 and is reset to 0 when the hop
	 * ends.
	 */
	private double stepProgress = 0.0;
	private int curX;
	private int curY;
	byte tileX;
	byte tileY;
	StageLoader map;
	/**
	 * Walk cycles per facing; each starts at the row's first frame and returns through the middle
	 * one.
	 */
	static final byte[] walkUpFrames = { 3, 4, 5, 4 };
	static final byte[] walkDownFrames = { 0, 1, 2, 1 };
	static final byte[] walkLeftFrames = { 6, 7, 8, 7 };
	static final byte[] walkRightFrames = { 9, 10, 11, 10 };

	/**
	 * Shared by all four directions. Every table has length 4, so a change of facing keeps the
	 * index in range.
	 */
	private byte frameIndex;
	/**
	 * 1 wanders, 2 chases the hero, 3 runs script; any other value only allows idle animation.
	 */
	byte aiMode;
	/**
	 * 0 is down, 3 up, 6 left and 9 right, equal to the first sheet frame of each row.
	 */
	byte facing;
	/**
	 * Pixels moved per step call, copied from baseSpeed each time a move begins.
	 */
	byte stepSize;
	byte baseSpeed;
	/**
	 * Counts idle ticks; update acts once it exceeds waitTicks, so the default of 4 gives one
	 * action every sixth idle tick.
	 */
	byte waitCounter;
	byte waitTicks;
	/**
	 * Target tile of the step in progress, committed to tileX or tileY when moveSteps runs out.
	 */
	byte nextX;
	byte nextY;
	boolean movingUp;
	boolean movingDown;
	boolean movingLeft;
	boolean movingRight;
	/**
	 * Pixels left in the current step, set to 24 when a move begins.
	 */
	int moveSteps;
	private Image image;
	String imagePath;
	private int frameColumns;
	private int frameRows;
	boolean animate;
	boolean animateOnIdle;
	/**
	 * Passable sprites never mark tiles as occupied.
	 */
	boolean passable;
	/**
	 * While set, the face methods change neither facing nor frame.
	 */
	boolean facingLocked;
	byte spriteLayer;
	private int delay;
	private int scriptIndex;
	Vector script;
	boolean loopScript;
	boolean ignoreObstacles;
	/**
	 * Set by script command 8 to keep facing locked until that backward step arrives.
	 */
	boolean reversing;
	static Image defaultImage;
	boolean grabbable;

	/**
	 * The frame size is first cut from defaultImage and then replaced by loadImage. tileX and
	 * tileY are still 0 here, so the sprite starts on tile (0,0) before registering with the map.
	 */
	TileSprite(StageLoader map) {
		super(defaultImage, 3, 4);
		frameColumns = 3;
		frameRows = 4;
		animate = true;
		facing = 0;
		stepSize = 1;
		baseSpeed = 1;
		waitTicks = 4;
		delay = 0;
		scriptIndex = 0;
		reversing = false;
		this.map = map;
		loadImage("", frameColumns, frameRows);
		spriteLayer = map.spriteLayer;
		map.addSprite(this);
	}

	TileSprite(StageLoader map, String imageFile) {
		super(defaultImage, 3, 4);
		frameColumns = 3;
		frameRows = 4;
		animate = true;
		facing = 0;
		stepSize = 1;
		baseSpeed = 1;
		waitTicks = 4;
		delay = 0;
		scriptIndex = 0;
		reversing = false;
		this.map = map;
		loadImage(imageFile, frameColumns, frameRows);
		spriteLayer = map.spriteLayer;
		map.addSprite(this);
	}

	/**
	 * An empty name selects defaultImage and a passable sprite, clearing this tile in the world
	 * map if one exists. Any other name loads /images/ plus that name, makes the sprite block and
	 * reserves its tile. Frame size is the image size divided by columns and rows, and the
	 * reference pixel sits at the frame centre.
	 */
	public final void loadImage(String imageFile, int columns, int rows) {
		if (imageFile.equals("")) {
			image = defaultImage;
			passable = true;
			if (GameScreen.instance.worldMap != null) {
				GameScreen.instance.worldMap.occupied[tileY][tileX] = 0;
			}
		} else {
			StringBuffer path = new StringBuffer("/images/");
			passable = false;
			image = GameScreen.instance.loadImage(path.append(imageFile).toString());
			if (GameScreen.instance.worldMap != null) {
				occupyTile(tileX, tileY);
			}
		}

		imagePath = imageFile;
		setImage(image, image.getWidth() / columns, image.getHeight() / rows);
		placeAt(tileX, tileY);
		defineReferencePixel(getWidth() / 2, getHeight() / 2);
	}

	public final void placeAt(byte tileX, byte tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		movingUp = false;
		movingDown = false;
		movingLeft = false;
		movingRight = false;
		moveSteps = 0;
		// Centres the frame horizontally on the tile and aligns their bottoms: a 32 by 48 frame at
		// tile (2,3) lands at (48-4, 72-24) = (44,48).
		setPosition(tileX * 24 - (getWidth() - 24) / 2, tileY * 24 - (getHeight() - 24));
	}

	/**
	 * Rounds down to the nearest facing, so 7 becomes 6 and 12 becomes 9; negative values leave
	 * facing unchanged.
	 */
	public final void setFacing(int direction) {
		if (direction >= 9) {
			facing = 9;
		} else if (direction >= 6) {
			facing = 6;
		} else if (direction >= 3) {
			facing = 3;
		} else if (direction >= 0) {
			facing = 0;
		}

	}

	/**
	 * Fails when no image path is set or the tile above is off the map or blocked. Otherwise it
	 * reserves that tile unless obstacles are ignored, and arms a 24-pixel step for stepUp to
	 * carry out. The other three move methods mirror this.
	 */
	public boolean moveUp(boolean ignoreObstacles) {
		if (imagePath != null) {
			nextY = (byte) (tileY - 1);
			if (nextY >= 0 && (ignoreObstacles || isFree(tileX, nextY))) {
				if (!ignoreObstacles) {
					occupyTile(tileX, nextY);
				}

				stepSize = baseSpeed;
				movingUp = true;
				moveSteps = 24;
				return true;
			}
		}

		return false;
	}

	public boolean moveDown(boolean ignoreObstacles) {
		if (imagePath != null) {
			nextY = (byte) (tileY + 1);
			if (nextY < map.mapHeight && (ignoreObstacles || isFree(tileX, nextY))) {
				if (!ignoreObstacles) {
					occupyTile(tileX, nextY);
				}

				stepSize = baseSpeed;
				movingDown = true;
				moveSteps = 24;
				return true;
			}
		}

		return false;
	}

	public boolean moveLeft(boolean ignoreObstacles) {
		if (imagePath != null) {
			nextX = (byte) (tileX - 1);
			if (nextX >= 0 && (ignoreObstacles || isFree(nextX, tileY))) {
				if (!ignoreObstacles) {
					occupyTile(nextX, tileY);
				}

				stepSize = baseSpeed;
				movingLeft = true;
				moveSteps = 24;
				return true;
			}
		}

		return false;
	}

	public boolean moveRight(boolean ignoreObstacles) {
		if (imagePath != null) {
			nextX = (byte) (tileX + 1);
			if (nextX < map.mapWidth && (ignoreObstacles || isFree(nextX, tileY))) {
				if (!ignoreObstacles) {
					occupyTile(nextX, tileY);
				}

				stepSize = baseSpeed;
				movingRight = true;
				moveSteps = 24;
				return true;
			}
		}

		return false;
	}

	public final void occupyTile(int col, int row) {
		if (!passable) {
			map.occupied[row][col] = 1;
		}
	}

	public final void faceUp() {
		if (!facingLocked && facing != 3) {
			facing = 3;
			setFrame(3);
		}
	}

	public final void faceDown() {
		if (!facingLocked && facing != 0) {
			facing = 0;
			setFrame(0);
		}
	}

	public final void faceLeft() {
		if (!facingLocked && facing != 6) {
			facing = 6;
			setFrame(6);
		}
	}

	public final void faceRight() {
		if (!facingLocked && facing != 9) {
			facing = 9;
			setFrame(9);
		}
	}

	/**
	 * Call once per tick. A step in progress always takes priority, and waitCounter advances only
	 * while the sprite is idle.
	 */
	public final void update() {
		if (movingUp) {
			stepUp();
		} else if (movingDown) {
			stepDown();
		} else if (movingLeft) {
			stepLeft();
		} else if (movingRight) {
			stepRight();
		} else if (waitCounter > waitTicks) {
			switch (aiMode) {
			case 1:
				wander();
				break;
			case 2:
				chase();
				break;
			case 3:
				if (delay > 0) {
					--delay;
				} else {
					if (scriptIndex < script.size()) {
						ScriptCommand cmd;
						switch ((cmd = (ScriptCommand) script.elementAt(scriptIndex)).type) {
						// If a directional step cannot start, the command is still consumed,
						// because scriptIndex advances regardless.
						case 0:
							if (ignoreObstacles) {
								moveUp(true);
								stepUp();
							} else {
								stepUp();
							}
							break;
						case 1:
							if (ignoreObstacles) {
								moveDown(true);
								stepDown();
							} else {
								stepDown();
							}
							break;
						case 2:
							if (ignoreObstacles) {
								moveLeft(true);
								stepLeft();
							} else {
								stepLeft();
							}
							break;
						case 3:
							if (ignoreObstacles) {
								moveRight(true);
								stepRight();
							} else {
								stepRight();
							}
							break;
						case 4:
							wander();
							break;
						case 5:
							chase();
							break;
						// Vertical flight is tried first, with a hero on the same row sending the
						// sprite up. Horizontal moves are tried only when the vertical move fails.
						case 6: {
							// step away from the hero
							if (GameScreen.instance.hero.tileY < tileY && moveDown(ignoreObstacles)) {
								stepDown();
							} else if (GameScreen.instance.hero.tileY >= tileY && moveUp(ignoreObstacles)) {
								stepUp();
							} else if (GameScreen.instance.hero.tileX < tileX && moveRight(ignoreObstacles)) {
								stepRight();
							} else if (GameScreen.instance.hero.tileX >= tileX && moveLeft(ignoreObstacles)) {
								stepLeft();
							}
							break;
						}
						case 7: {
							facingLocked = true;
							switch (facing) {
							case 0:
								stepDown();
								break;
							case 3:
								stepUp();
								break;
							case 6:
								stepLeft();
								break;
							case 9:
								stepRight();
								break;
							default:
								break;
							}

							facingLocked = false;
							break;
						}
						// Steps backward while keeping the facing. reversing keeps facingLocked
						// set across later ticks until the step method clears both on arrival.
						case 8: {
							reversing = true;
							facingLocked = true;
							switch (facing) {
							case 0:
								stepUp();
								break;
							case 3:
								stepDown();
								break;
							case 6:
								stepRight();
								break;
							case 9:
								stepLeft();
							default:
								break;
							}
							break;
						}
						case 9:
							// Hops by the command's offsets without scroll updates, holding up
							// update until the hop ends.
							moveBy(cmd.first, cmd.second, false);
							break;
						case 10: {
							// Each unit of delay skips one action turn, and a turn comes only
							// after a full idle wait.
							delay = cmd.waitTime;
							break;
						}
						case 11:
							faceUp();
							break;
						case 12:
							faceDown();
							break;
						case 13:
							faceLeft();
							break;
						case 14:
							faceRight();
							break;
						case 15: {
							baseSpeed = cmd.first;
							break;
						}
						case 16: {
							waitTicks = cmd.first;
						}
						}

						// Advances even when the command did nothing.
						scriptIndex++;
					} else if (loopScript) {
						// Restarting uses up one turn; a finished script without looping leaves
						// the sprite idle from then on.
						scriptIndex = 0;
					}
				}
			}

			waitCounter = 0;
			// Idle animation advances once per action turn, not once per tick.
			if (animateOnIdle) {
				advanceFrame();
			}
		} else {
			++waitCounter;
		}

	}

	private void wander() {
		// Picks 0 to 9 and steps only on 0 to 3, so each turn has a 40 percent chance of trying a
		// step.
		switch (Math.abs(random.nextInt() % 10)) {
		case 0:
			stepUp();
			break;
		case 1:
			stepDown();
			break;
		case 2:
			stepLeft();
			break;
		case 3:
			stepRight();
		}

	}

	private void chase() {
		// Closes vertical distance before horizontal. The move call reserves the tile and arms the
		// step, so the step call that follows starts moving at once.
		if (GameScreen.instance.hero.tileY < tileY && moveUp(ignoreObstacles)) {
			stepUp();
		} else if (GameScreen.instance.hero.tileY > tileY && moveDown(ignoreObstacles)) {
			stepDown();
		} else if (GameScreen.instance.hero.tileX < tileX && moveLeft(ignoreObstacles)) {
			stepLeft();
		} else if (GameScreen.instance.hero.tileX > tileX && moveRight(ignoreObstacles)) {
			stepRight();
		}
	}

	/**
	 * Shows the current cycle entry, then advances frameIndex with wraparound, so facing down
	 * plays frames 0, 1, 2, 1, 0 and so on.
	 */
	public final void advanceFrame() {
		switch (facing) {
		case 0:
			setFrame(walkDownFrames[frameIndex]);
			if (frameIndex < walkDownFrames.length - 1) {
				++frameIndex;
			} else {
				frameIndex = 0;
			}
			break;
		case 3:
			setFrame(walkUpFrames[frameIndex]);
			if (frameIndex < walkUpFrames.length - 1) {
				++frameIndex;
			} else {
				frameIndex = 0;
			}
			break;
		case 6:
			setFrame(walkLeftFrames[frameIndex]);
			if (frameIndex < walkLeftFrames.length - 1) {
				++frameIndex;
			} else {
				frameIndex = 0;
			}
			break;
		case 9:
			setFrame(walkRightFrames[frameIndex]);
			if (frameIndex < walkRightFrames.length - 1) {
				++frameIndex;
			} else {
				frameIndex = 0;
			}
		}

	}

	/**
	 * Turns up, starts a move if none is under way (returning false if blocked), then shifts
	 * stepSize pixels. At speed 1 a tile takes 24 calls, and the walk frame advances with 24, 16
	 * and 8 pixels left. The other three step methods mirror this.
	 */
	public boolean stepUp() {
		faceUp();
		if (!movingUp && !moveUp(ignoreObstacles)) {
			return false;
		} else {
			move(0, -stepSize);
			if (moveSteps % 8 == 0 && animate) {
				advanceFrame();
			}

			moveSteps -= stepSize;
			if (moveSteps <= 0) {
				// The old tile is freed before tileY changes; the destination was reserved when
				// the move began.
				map.occupied[tileY][tileX] = 0;
				tileY = nextY;
				if (reversing) {
					reversing = false;
					facingLocked = false;
				}

				movingUp = false;
			}

			return true;
		}
	}

	public boolean stepDown() {
		faceDown();
		if (!movingDown && !moveDown(ignoreObstacles)) {
			return false;
		} else {
			move(0, stepSize);
			if (moveSteps % 8 == 0 && animate) {
				advanceFrame();
			}

			moveSteps -= stepSize;
			if (moveSteps <= 0) {
				map.occupied[tileY][tileX] = 0;
				tileY = nextY;
				if (reversing) {
					reversing = false;
					facingLocked = false;
				}

				movingDown = false;
			}

			return true;
		}
	}

	public boolean stepLeft() {
		faceLeft();
		if (!movingLeft && !moveLeft(ignoreObstacles)) {
			return false;
		} else {
			move(-stepSize, 0);
			if (moveSteps % 8 == 0 && animate) {
				advanceFrame();
			}

			moveSteps -= stepSize;
			if (moveSteps <= 0) {
				map.occupied[tileY][tileX] = 0;
				tileX = nextX;
				if (reversing) {
					reversing = false;
					facingLocked = false;
				}

				movingLeft = false;
			}

			return true;
		}
	}

	public boolean stepRight() {
		faceRight();
		if (!movingRight && !moveRight(ignoreObstacles)) {
			return false;
		} else {
			move(stepSize, 0);
			if (moveSteps % 8 == 0 && animate) {
				advanceFrame();
			}

			moveSteps -= stepSize;
			if (moveSteps <= 0) {
				map.occupied[tileY][tileX] = 0;
				tileX = nextX;
				if (reversing) {
					reversing = false;
					facingLocked = false;
				}

				movingRight = false;
			}

			return true;
		}
	}

	/**
	 * Moves only when the target tile is on the map and unoccupied; the collision grid is not
	 * checked. It blocks the calling thread for ten frames of 50 ms each.
	 */
	public final void moveBy(int dx, int dy, boolean animate) {
		byte nx = (byte) (tileX + dx);
		byte ny = (byte) (tileY + dy);
		if (nx >= 0 && nx < map.mapWidth && ny >= 0 && ny < map.mapHeight && map.occupied[ny][nx] == 0) {
			int startX = getX();
			int startY = getY();
			int targetX = nx * 24;
			int targetY = ny * 24 - getHeight() / 2;
			// Each axis follows (1-t)^2 start + t^2 target + t(1-t) ctrl, and t = 1 lands exactly
			// on the target. At t = 0.5, x is the plain midpoint and y sits targetY/16 above it:
			// startY 100 and targetY 96 give 98 - 6 = 92.
			int ctrlX = startX + targetX;
			int ctrlY = startY + targetY - targetY / 4;

			// hop along a quadratic curve in ten frames
			while (stepProgress < 10.0) {
				stepProgress += 1.0;
				double t = stepProgress / 10.0;
				this.curX = (int)((1.0 - t) * (1.0 - t) * startX + t * t * targetX + t * (1.0 - t) * ctrlX);
				this.curY = (int)((1.0 - t) * (1.0 - t) * startY + t * t * targetY + t * (1.0 - t) * ctrlY);
				setPosition(this.curX, this.curY);
				if (animate) {
					GameScreen.instance.updateScroll();
				}

				GameScreen.instance.redraw();

				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
			}

			// A zero offset still plays the hop but leaves the tile and occupancy unchanged.
			if (dy != 0 || dx != 0) {
				occupyTile(nx, ny);
				map.occupied[tileY][tileX] = 0;
				tileX = nx;
				tileY = ny;
			}

			stepProgress = 0.0;
		}
	}

	public final void setBaseSpeed(byte speed) {
		baseSpeed = speed;
	}

	public final void setWaitTicks(byte ticks) {
		waitTicks = ticks;
	}

	/**
	 * Free means no sprite reservation and no collision mark; both grids are indexed row first.
	 */
	public final boolean isFree(int col, int row) {
		return map.occupied[row][col] == 0 && map.collision[row][col] == 0;
	}

	/**
	 * Shows the middle frame of the facing's row, one past its first frame.
	 */
	public final void showIdleFrame() {
		switch (facing) {
		case 0:
			setFrame(1);
			break;
		case 3:
			setFrame(4);
			break;
		case 6:
			setFrame(7);
			break;
		case 9:
			setFrame(10);
		}

	}

	static {
		random = new Random(System.currentTimeMillis());
	}
}
