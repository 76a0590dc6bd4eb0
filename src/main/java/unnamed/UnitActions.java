/*
 * Runs scripted battle events on the shared BattleScene.instance, which is captured at
 * construction: HP and MP changes, a fading monster swap, an enemy revival reveal, music switching
 * with fades, background replacement, paged dialogue, sprite animations, a background shake and a
 * forced combatant action. The caller sets the fields first and then calls the matching method, so
 * the fields act as its parameters. The animated effects draw to scene.graphics, flush the canvas
 * and sleep the calling thread inside their own loops, so they return only once the effect has
 * finished. Several of them redraw each frame through refreshScreen.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import current.Ability;

public final class UnitActions {
	/**
	 * Horizontal offset in pixels for shakeLayer; animDelay is its sleep per frame and animSteps
	 * is its number of moves.
	 */
	public int moveDistance;
	public long animDelay;
	public int animSteps;
	int type;
	boolean applyToAll;
	int monsterId;
	/**
	 * Size of an HP or MP change; increasing picks its sign, and allowZero lets an HP loss reach
	 * zero or below instead of stopping at 1.
	 */
	int step;
	boolean increasing;
	boolean allowZero;
	/**
	 * Party members are matched by stats.id against heroId, while enemies are matched by array
	 * position against enemyIndex.
	 */
	int heroId;
	int enemyIndex;
	public String spritePath;
	/**
	 * Optional frame order for playSprite; when null, no sequence is set on the sprite.
	 */
	public int[] frameSequence;
	/**
	 * Number of loop passes in playSprite; it is raised by one when loop is set.
	 */
	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	public long frameDelay;
	public int posX;
	public int posY;
	public boolean loop;
	String backgroundName;
	String soundName;
	/**
	 * When true, playSound only stops the current music and starts nothing new.
	 */
	boolean soundDisabled;
	boolean fadeOut;
	boolean fadeIn;
	String label;
	String text;
	int delay;
	int value;
	private boolean enabled;
	byte mode;
	BattleScene scene;
	public byte actionType;
	public int targetType;
	/**
	 * Slot of the combatant that forceAction resolves, used as its own target for ability target
	 * code 8 and in the turn-order lookup.
	 */
	private int selected;

	/**
	 * -1 makes forceAction pick a random index on the opposing side for plain attacks and some
	 * skills; any other value is used directly as the target index.
	 */
	public int targetOverride;
	public int skillId;

	public boolean useDirect;	//trueで進行順を無視して先に動く

	/**
	 * Defaults give about 30 fps pacing (33 ms) and a 5-pixel, 5-step shake; an HP change applies
	 * to everyone, raises values, and a loss cannot drop a living unit below 1.
	 */
	public UnitActions(int type) {
		enabled = true;
		frameDelay = 33L;
		posX = 0;
		posY = LayoutConstants.baseY;
		loop = false;
		applyToAll = true;	//allで設定
		step = 0;
		increasing = true;	//減少はfalseで設定できる
		allowZero = false;	//0以下になる設定

		moveDistance = 5;
		animDelay = 33L;
		animSteps = 5;
		mode = 0;
		this.type = type;
		scene = BattleScene.instance;
	}

	/**
	 * The sign comes from increasing, so step 30 with increasing false gives -30; when not
	 * applying to all, every party member whose stats.id equals heroId is changed, then the battle
	 * is redrawn and flushed so the result shows at once.
	 */
	public final void adjustPartyHp() {
		int change = increasing ? step : (-1 * step);
		Combatant[] party = scene.party;

		if (applyToAll) {	//全キャラ
			for (int x = 0; x < party.length; x++) {
				applyHpChange(party[x], change);
				party[x].update();
			}
		} else {	//指定キャラのみ
			for (int x = 0; x < party.length; x++) {
				if (party[x].stats.id == heroId) {
					applyHpChange(party[x], change);
					party[x].update();
				}
			}
		}
		scene.renderBattle();
		scene.canvas.flushGraphics();
	}

	/**
	 * The new value is computed first, but a target already at 0 HP is left alone, so this cannot
	 * revive anyone.
	 */
	private void applyHpChange(Combatant target, int change) {
		int hp = (target.stats.getHp() + change);
		if (target.stats.getHp() == 0) {
			return;
		}
		// With HP 20 and change -30 the sum is -10, which is written as 1 unless allowZero is set,
		// in which case -10 is passed on unchanged.
		target.stats.setHp(hp > 0 ? hp : allowZero ? hp : 1);
		target.update();
	}

	/**
	 * Enemy variant matched by array index; an enemyIndex outside the array matches nothing, and
	 * unlike the party version it does not redraw or flush.
	 */
	public final void adjustEnemyHp() {
		int change = increasing ? step : (-1 * step);
		Combatant[] enemies = scene.enemies;

		if (applyToAll) {
			for (int x = 0; x < enemies.length; x++) {
				applyHpChange(enemies[x], change);
			}
		} else {
			for (int x = 0; x < enemies.length; x++) {
				if (x == enemyIndex) {
					applyHpChange(enemies[x], change);
				}
			}
		}
	}

	public final void adjustPartyMp() {
		int change = increasing ? step : (-1 * step);
		Combatant[] party = scene.party;

		if (applyToAll) {
			for (int x = 0; x < party.length; x++) {
				applyMpChange(party[x], change);
			}
		} else {
			for (int x = 0; x < party.length; x++) {
				if (party[x].stats.id == heroId) {
					applyMpChange(party[x], change);
				}
			}
		}
		scene.renderBattle();
		scene.canvas.flushGraphics();
	}

	/**
	 * The sum is written without any floor and clamp() is then called; unlike the HP path, targets
	 * at 0 HP are still changed.
	 */
	private static void applyMpChange(Combatant target, int change) {
		int mp = target.stats.getMp() + change;
		target.stats.setMp(mp);
		target.clamp();
	}

	public final void adjustEnemyMp() {
		int change = increasing ? step : (-1 * step);
		Combatant[] enemies = scene.enemies;

		if (applyToAll) {
			for (int x = 0; x < enemies.length; x++) {
				applyMpChange(enemies[x], change);
			}
		} else {
			for (int x = 0; x < enemies.length; x++) {
				if (x == enemyIndex) {
					applyMpChange(enemies[x], change);
				}
			}
		}
	}

	/**
	 * Fades the enemy out over five 100 ms frames, swaps in monsterId at the turn, then fades the
	 * new one in over five more; forceBuffer stays on during the fade so the tint is drawn.
	 */
	public final void changeMonster() {
		boolean skip = false;
		int count = 0;
		int alpha = 0x00000000;
		scene.enemies[enemyIndex].animation.forceBuffer = true;	//敵召喚アニメ

		while (!skip) {
			refreshScreen();
		 	scene.canvas.flushGraphics();
			++count;
			// Alpha moves by 50 per frame: from 255 it goes 205, 155, 105, 55, 5, then back up 55,
			// 105, 155, 205, 255.
			if (count <= 5) {
				int tint = scene.enemies[enemyIndex].animation.tint;
				int originalA = tint >>> 24;
				int decreasedA = originalA - 50;
				tint = 0xFFFFFF | decreasedA << 24;
				alpha = tint;
				scene.enemies[this.enemyIndex].animation.setColor(tint);
			} else {
				int originalA = (scene.enemies[this.enemyIndex].animation.tint) >>> 24;
				int increasedA = originalA + 50;
				int tint = (increasedA << 24) | 0x00FFFFFF;

				alpha = tint;
				scene.enemies[this.enemyIndex].animation.setColor(tint);
			}

			if (count == 5) {	//フェードの折り返しでモンスターを入れ替える
				// Records the old sprite's bottom edge before the stats, animation and frames are
				// replaced; update() has to rebuild the animation, because the lines after it read
				// the new one.
				int ny = scene.enemies[this.enemyIndex].getPosY() + scene.enemies[enemyIndex].animation.getDisplayHeight();
				scene.enemies[this.enemyIndex].stats = BattleScene.loadMonster(this.monsterId);	//change monster
				scene.enemies[this.enemyIndex].animation = null;
				scene.enemies[this.enemyIndex].frames = null;	//change image
				scene.enemies[this.enemyIndex].update();
				int nx = scene.enemies[this.enemyIndex].getPosX();
				// Keeps the bottom edge fixed: with posY 40 and old height 60 the edge is 100, so
				// a new height of 80 moves posY to 20.
				ny -= scene.enemies[this.enemyIndex].animation.getDisplayHeight();
				scene.enemies[this.enemyIndex].setPosY(ny);
				scene.enemies[this.enemyIndex].animation.setPosition(nx, ny);
				scene.enemies[this.enemyIndex].animation.forceBuffer = true;
				// Reapplies the current faded alpha so the new monster continues the fade instead
				// of appearing fully opaque.
				scene.enemies[this.enemyIndex].animation.setColor(alpha);
			} else if (count == 10) {
				// On the last frame buffering is switched off and the tint is reset before the
				// final redraw.
				scene.enemies[this.enemyIndex].animation.forceBuffer = false;
				scene.enemies[this.enemyIndex].animation.setColor(0x00FFFFFF);
				refreshScreen();
				skip = true;
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when enemyIndex is not below enemyCount or when the enemy's animation is
	 * already playing, which also blocks a second reveal while one is running.
	 */
	public final void reviveEnemy()	{
		Graphics g = scene.graphics;
		Animation anime = null;

		if (this.enemyIndex < scene.enemyCount) {
			anime = scene.enemies[this.enemyIndex].animation;
		} else {
			return;
		}

		if (anime.playing) {
			return;
		}

		// HP is set to the maximum before the reveal, and playing is marked so a repeat call
		// returns early.
		scene.enemies[enemyIndex].stats.setHp(scene.enemies[enemyIndex].getMaxHp());
		scene.enemies[enemyIndex].update();
		scene.enemies[enemyIndex].animation.playing = true;
		int spriteWidth = scene.enemies[enemyIndex].animation.getDisplayWidth();
		int spriteHeight = scene.enemies[enemyIndex].animation.getDisplayHeight();
		int x = scene.enemies[this.enemyIndex].animation.offsetX;
		int y = scene.enemies[this.enemyIndex].animation.offsetY;
		// The reveal flushes only a strip at the sprite's offset that grows 2 pixels per step, so
		// a 64-pixel sprite takes 32 steps showing heights 0, 2 … 62.
		int steps = spriteHeight / 2;
		int i = 0;

		scene.canvas.flushGraphics();
		while (i < steps) {
			long start = System.currentTimeMillis();
			scene.enemies[this.enemyIndex].animation.draw(g);
			scene.canvas.flushGraphics(x, y, spriteWidth, i << 1);

			long end = System.currentTimeMillis();
			try {
				end -= start;
				// Sleeps for whatever remains of 33 ms after drawing, or not at all if drawing
				// took longer.
				Thread.sleep(end < 33L ? 33L - end : 0L);
			} catch(InterruptedException iexc) {
				System.err.println("anime sperit err!!");
				iexc.printStackTrace();
			}
			i++;
		}
	}

	/**
	 * Does nothing when effects are off; otherwise it stops music that is playing, optionally
	 * fading it out, and unless soundDisabled is set it starts soundName from /sound/ as looping
	 * MIDI.
	 */
	public final void playSound() {
		if (!Settings.effectsOn) {
			return;
		}
		// Captured before any fade-out, so the fade-in target is the volume setting and not the
		// faded level.
		int lastLevel = Settings.getVolume();
		VolumeControl vc = null;

		if (scene.bgmPlayer.getState() == Player.STARTED) {	//再生途中の場合
			if (fadeOut) {
				vc = (VolumeControl) scene.bgmPlayer.getControl("VolumeControl");
				int volume = Settings.getVolume();

				// Lowers the level by 10 every 300 ms for up to 10 steps (3 s at most), reading
				// back the level the control actually applied.
				for (int x = 0; x < 10 ; x++) {
					if (volume <= 0) {
						break;
					}
					volume -= 10;
					vc.setLevel(volume);
					volume = vc.getLevel();

					try {
						Thread.sleep(300L);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
			try {
				// The old player is closed and a new one is created below rather than reused.
				scene.bgmPlayer.stop();	//close all. after player make new one
				scene.bgmPlayer.close();
			} catch (MediaException me) {
				me.printStackTrace();
			}
		}

		if (!this.soundDisabled) {	//sound場合
			try {
				InputStream is = getClass().getResourceAsStream("/sound/" + this.soundName);
				scene.bgmPlayer = Manager.createPlayer(is, "audio/midi");	//create only
				scene.bgmPlayer.prefetch();
				// A loop count of -1 repeats the track until it is stopped.
				scene.bgmPlayer.setLoopCount(-1);
				vc = (VolumeControl) scene.bgmPlayer.getControl("VolumeControl");
				// Starts silent so the track does not open at full level before the fade or the
				// direct setting below.
				vc.setLevel(0);
				scene.bgmPlayer.start();
			} catch (Exception e) {
				System.err.println("load music No." + this.soundName + "fail");
				e.printStackTrace();
			}

			if (this.fadeIn) {
				int volume = 0;

				for (int x = 0; x < 10; x++) {
					// With a saved volume of 50 the level goes 10, 20, 30, 40, 50, and the loop
					// stops at the next check.
					if (volume >= lastLevel) {	//volume はfadeでは 10刻みでやる
						break;
					}
					volume += 10;
					vc.setLevel(volume);
					volume = vc.getLevel();

					try {
						Thread.sleep(300L);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			} else {	//設定に対応した通常のvolume設定
				vc.setLevel(lastLevel);
			}
		}
	}

	/**
	 * Keeps the old background's position, loads backgroundName in its place at that spot, then
	 * redraws and flushes.
	 */
	public final void changeBackground() {
		int lx = scene.backgroundSprite.getX();
		int ly = scene.backgroundSprite.getY();

		scene.backgroundSprite = null;
		scene.backgroundSprite = BattleScene.loadSprite(scene.backgroundSprite, "", this.backgroundName, 0, 0);
		scene.backgroundSprite.setPosition(lx, ly);
		refreshScreen();
		scene.canvas.flushGraphics();
	}

	/**
	 * Splits text into chunks of maxTextChars minus 2 characters by ceiling division: 25
	 * characters with chunks of 10 give 3 chunks covering 0–10, 10–20 and 20–25.
	 */
	public final void showText() {
		int maxLength = scene.maxTextChars - 2;
		int lineNum = text.length() / maxLength;
		if (text.length() % maxLength != 0) {
			lineNum++;
		}
		Vector sentences = new Vector();
		for (int x = 0; x < lineNum; x++) {
			int basePos = x * maxLength;
			if (x == lineNum - 1) {
				sentences.addElement(text.substring(basePos, text.length()));
			} else {
				sentences.addElement(text.substring(basePos, basePos + maxLength));
			}
		}
		showSpeech(sentences);
	}

	/**
	 * Shows one chunk at a time over the redrawn scene, with a bobbing wait mark, and returns
	 * after the last chunk is acknowledged; it loops at about 30 fps and stores the current chunk
	 * in scene.message.
	 */
	private void showSpeech(Vector sentences) {
		boolean skip = false;
		int charCount = 0;
		int x = LayoutConstants.layoutPoints[4];
		int y = LayoutConstants.layoutPoints[5];
		int markX = LayoutConstants.layoutPoints[6];
		int markY = LayoutConstants.layoutPoints[7];
		int counter = 0;
		Image waitMark = null;

		try {
			waitMark = Image.createImage("/images/system/speak_wait.png");
		} catch (Exception exc) {
			System.err.println("err!!");
			exc.printStackTrace();
		}

		long last = System.currentTimeMillis();
		while (!skip) {
			scene.drawBackground(scene.graphics);	//back
			scene.drawPartyUnits();
			scene.drawEnemies();
			scene.drawPartyRoster(scene.graphics, scene.activeIndex);

			scene.graphics.setColor(0x00FFFFFF);
			scene.message = ((String) sentences.elementAt(charCount));
			scene.graphics.drawString(scene.message, x, y, Graphics.LEFT | Graphics.TOP);
			scene.graphics.drawImage(waitMark, markX, markY, Graphics.HCENTER | Graphics.TOP);
			scene.canvas.flushGraphics();
			int keyStates = scene.canvas.getKeyStates();
			// Key states are compared with ==, so fire counts only when no other game key is held;
			// the second value is an extra key code accepted as well.
			if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
				long now = System.currentTimeMillis();
				// Advances at most once per 500 ms, measured from entry or from the last advance,
				// so one held press does not skip several chunks.
				if (now - last > 500L) {
					charCount++;
					if (charCount == sentences.size()) {
						skip = true;
					}
					last = now;
				}
			}

			// Over a 21-frame cycle the mark sits 2 pixels lower from the 11th frame to the 20th,
			// then returns.
			if (++counter > 10) {
				markY = LayoutConstants.layoutPoints[7] + 2;	//待機マークを上下させる
			}

			if (counter > 20) {
				counter = 0;
				markY = LayoutConstants.layoutPoints[7];
			}

			try {
				Thread.sleep(33L);
			} catch (InterruptedException iexc) {
				iexc.printStackTrace();
			}
		}
	}

	/**
	 * Loads the sprite, applies the optional sequence and position, then paints frameCount frames,
	 * advancing one frame each pass and sleeping frameDelay between flushes.
	 */
	public final void playSprite() {
		Sprite sprite = null;
		sprite = BattleScene.loadSprite(sprite, "", this.spritePath, this.frameWidth, this.frameHeight);

		if (this.frameSequence != null) {
			sprite.setFrameSequence(this.frameSequence);
		}

		sprite.setPosition(this.posX, this.posY);
		boolean skip = false;
		Graphics g = scene.graphics;
		int count = 0;
		// The extra pass for a looped sprite is written back to the frameCount field.
		if (this.loop) {
			this.frameCount += 1;
		}

		refreshScreen();

		while (!skip) {
			refreshScreen();
			sprite.paint(g);
			count++;
			sprite.nextFrame();
			// On the final pass of a looped sprite the scene is redrawn over the sprite before the
			// flush, so with frameCount 4 it shows four frames and then a clean screen.
			if (count == this.frameCount) {
				if (this.loop) {
					refreshScreen();
				}
				skip = true;
			}
			scene.canvas.flushGraphics();
			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException iexc) {
				iexc.printStackTrace();
			}
		}
	}

	/**
	 * Jerks the background right and back animSteps times, then returns it to where it started.
	 */
	public final void shakeLayer() {
		boolean skip = false;
		int count = 0;
		int lx = scene.backgroundSprite.getX();
		int ly = scene.backgroundSprite.getY();
		int w = scene.backgroundSprite.getWidth();
		int h = scene.backgroundSprite.getHeight();

		while (!skip) {
			// Clears the background's original area to black so the strip it uncovers while
			// shifted shows no stale pixels.
			scene.graphics.setColor(0x00000000);
			scene.graphics.fillRect(lx, ly, w, h);

			// With animSteps 5 and distance 5 the offsets drawn are +5, 0, +5, 0, and then 0
			// again, because the fifth move is reset before it is drawn.
			if (count % 2 == 0) {
				scene.backgroundSprite.move(this.moveDistance, 0);
			} else {
				scene.backgroundSprite.move(-this.moveDistance, 0);
			}
			count++;

			if (count == this.animSteps) {
				scene.backgroundSprite.setPosition(lx, ly);
				skip = true;
			}

			refreshScreen();
			scene.drawMenu();
			scene.canvas.flushGraphics();
			try {
				Thread.sleep(this.animDelay);
			} catch (InterruptedException iexc) {
				iexc.printStackTrace();
			}
		}
	}

	/**
	 * Overrides one combatant's action kind, item and target; with useDirect set it also runs that
	 * action at once and then puts the old values back.
	 */
	public final void forceAction() {
		Combatant target = null;
		byte oldKind = 0;
		int oldItemId = -1;
		int oldTargetIndex = -1;

		if (this.targetType == 0) {
			// partySize serves as a "not found" mark; if several members share heroId the last one
			// wins.
			selected = scene.partySize;	//該当キャラがいなければ対象なし
			for (int x = 0; x < scene.partySize; x++) {
				if (scene.party[x].stats.id == this.heroId) {
					selected = x;
				}
			}
			if (selected < scene.partySize) {
				target = scene.party[selected];
			}
		} else if (this.targetType == 1) {
			selected = this.enemyIndex;
			if (selected < scene.enemyCount) {
				target = scene.enemies[selected];
			}
		}

		if (target == null) {
			return;
		}

		// Saved so a direct run can restore the combatant's own action afterwards.
		oldKind = target.kind;
		oldItemId = target.itemId;
		oldTargetIndex = target.targetIndex;

		target.kind = this.actionType;

		switch (this.actionType) {
			case 0:
				target.itemId = (target.stats.attackSkillId);
				if (targetType == 0) {
					if (this.targetOverride == -1) {
						// Shifting right by 16 gives 0–65535, never negative, so the modulo is a
						// valid index: 40000 with 3 enemies gives 1.
						target.targetIndex = (LayoutConstants.random.nextInt() >>> 16) % scene.enemyCount;
					} else {
						target.targetIndex = this.targetOverride;
					}
				} else if (targetType == 1) {
					if (this.targetOverride == -1) {
						target.targetIndex = (LayoutConstants.random.nextInt() >>> 16) % scene.partySize;
					} else {
						target.targetIndex = this.targetOverride;
					}
				}
				break;
			case 1:
				target.itemId = this.skillId;
				// The ability's target code picks the side: codes 1 and 3 pick a random party
				// slot, 5 a random enemy, 8 the combatant itself, and any other code takes
				// targetOverride as it is.
				Ability ability = new Ability(this.skillId);

				if (ability.target == 1 || ability.target == 3) {
					if (this.targetOverride == -1) {
						target.targetIndex = (LayoutConstants.random.nextInt() >>> 16) % scene.partySize;
					} else {
						target.targetIndex = this.targetOverride;
					}
				} else if (ability.target == 5) {
					if (this.targetOverride == -1) {
						target.targetIndex = (LayoutConstants.random.nextInt() >>> 16) % scene.enemyCount;
					} else {
						target.targetIndex = this.targetOverride;
					}
				} else if (ability.target == 8) {
					target.targetIndex = selected;
				} else if (ability.target == 7) {
					target.targetIndex = this.targetOverride;
				} else {
					target.targetIndex = this.targetOverride;
				}

				break;
		}

		if (useDirect) {
			int[][] turnOrders = BattleScene.instance.turnOrder;
			int usingIdx = BattleScene.instance.turnIndex;
			int removeIdx = 0;
			boolean contained = false;
			//direct useが使われてる場合 turnOrderから使う者と使われる者を抽出して順番を一時的に詰める
			for (int x = 0; x < turnOrders.length; x++) {
				// Finds the turn-order entry whose side and slot match the target and swaps it
				// into the current turn position.
				if (turnOrders[x][0] == target.getSide() && turnOrders[x][1] == selected) {
					removeIdx = x;
					int[] buf = turnOrders[x];
					turnOrders[x] = turnOrders[usingIdx];
					turnOrders[usingIdx] = buf;
					contained = true;
					break;
				}
			}

			if (contained) {
				scene.fightStep = 0;
				boolean skip = false;

				// Drives the scene's action steps at about 30 fps until fightStep reaches 3, or
				// until phase becomes 3 or 4.
				while (!skip) {
					scene.updateAction();
					this.scene.renderBattle();
					this.scene.canvas.flushGraphics();
					if (scene.fightStep == 3) {
						scene.fightStep = 4;
						skip = true;
					}

					if (scene.phase == 3 || scene.phase == 4) {
						skip = true;
					}

					try {
						Thread.sleep(33L);
					} catch (InterruptedException localInterruptedException) {
						System.err.println("direct run err!");
					localInterruptedException.printStackTrace();
					}
				}
				scene.fightStep = 4;

				//元に戻す
				int[] buf = turnOrders[usingIdx];
				turnOrders[usingIdx] = turnOrders[removeIdx];
				turnOrders[removeIdx] = buf;

				// Restores the target's own action after the direct run; when no turn-order entry
				// matched, this block is skipped and the forced action stays set.
				target.kind = oldKind;
				target.itemId = oldItemId;
				target.targetIndex = oldTargetIndex;
			}
		}
	}

	/**
	 * Draws background, party and enemies without flushing, so callers add overlays and flush
	 * themselves.
	 */
	private void refreshScreen() {
		scene.drawBackground(scene.graphics);	//back
		scene.drawPartyUnits();
		scene.drawEnemies();
	}

	public final void disable(boolean flag) {
		this.enabled = false;
	}

	/**
	 * Starts true in the constructor, and only disable() sets it to false.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}
}
