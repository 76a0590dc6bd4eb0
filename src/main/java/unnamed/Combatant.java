package unnamed;

import current.Character;
import current.StatusEffect;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/**
 * Represents a combat unit.
 * Manages HP/MP limits and speed scaled by status effects, state
 * (normal/low HP/dead), animation selection and frame sequencing.
 */
public final class Combatant {
    public int[] frames = null;
    int[] lowHpFrames = null;
    private int posX = 0;
    private int posY = 0;
    private byte state;
    byte kind = 5;
    private int frameIndex;
    private boolean active = true;
    private int side;
    boolean enabled = true;
    boolean immortal = false;
    public Animation animation;
    Sprite sprite = null;
    public Character stats;
    public Vector effects = new Vector();

    /** Id of the ability or item used by this combatant */
    int itemId;

    int targetIndex;

    /**
     * Clamps HP and MP values within valid bounds (0 to max).
     */
    public final void clamp() {
        stats.setHp(Math.max(Math.min(stats.getHp(), getMaxHp()), 0));
        stats.setMp(Math.max(Math.min(stats.getMp(), getMaxMp()), 0));
    }

    /**
     * Updates the combatant state based on HP thresholds and active effects.
     * Sets state to normal (0), low HP (1), or dead (2).
     * Manages animation switching based on state.
     */
    public final void update() {
        clamp();
        byte prevState = state;
        boolean deadEffect = false, forceState = false;
        Vector effVec;
        StatusEffect eff;

        // Check effects: death override
        if ((effVec = this.effects) != null && effVec.size() > 0) {
            for (int i = 0; i < effVec.size(); i++) {
                eff = (StatusEffect) effVec.elementAt(i);
                if (eff.fatal) {
                    deadEffect = true;
                    break;
                }
            }
        }
        if (deadEffect)
            stats.setHp(0);

        // Immortal protection
        if (immortal && stats.getHp() <= 0)
            stats.setHp(1);

        // Determine state by HP
        if (stats.getHp() > getMaxHp() / 3) {
            state = 0; // normal
        } else if (stats.getHp() <= 0) {
            if (side == 1)
                animation.playing = false;
            state = 2; // dead
            effects.removeAllElements();
        } else {
            state = 1; // low HP
        }

        // Check effects: forced state 1 override
        if ((effVec = this.effects) != null && effVec.size() > 0) {
            for (int i = 0; i < effVec.size(); i++) {
                eff = (StatusEffect) effVec.elementAt(i);
                if (eff.forcesLowHpState) {
                    forceState = true;
                    break;
                }
            }
        }
        if (forceState)
            state = 1;

        // Animation switching
        if (side == 0 && prevState != state)
            animation = null;
        if (animation == null) {
            if (side == 0) {
                switch (state) {
                    case 0: // normal
                        animation = Animation.load(stats.idleAnimId);
                        if (GameData.debugMode)
                            animation.buffered = false;
                        buildFrameIndices(animation, (byte) 0);
                        break;
                    case 1: // low HP
                        animation = Animation.load(stats.lowHpAnimId);
                        if (GameData.debugMode)
                            animation.buffered = false;
                        buildFrameIndices(animation, (byte) 1);
                        break;
                    case 2: // dead
                        animation = Animation.load(stats.deadAnimId);
                        if (GameData.debugMode)
                            animation.buffered = false;
                        break;
                }
            } else {
                // Other sides always use the idle animation
                animation = Animation.load(stats.idleAnimId);
                if (GameData.debugMode)
                    animation.buffered = false;
                buildFrameIndices(animation, (byte) 0);
            }
        }
        animation.setPosition(posX, posY);
    }

    public final int getMaxHp() {
        return stats.getMaxHp(side) * StatusEffect.getEffectModifier(effects, 0) / 100;
    }

    public final int getMaxMp() {
        return stats.getMaxMp() * StatusEffect.getEffectModifier(effects, 1) / 100;
    }

    public final int getSpeed() {
        return stats.getSpeed() * StatusEffect.getEffectModifier(effects, 4) / 100;
    }

    /** @param i the frame index to set */
    public final void setFrameIndex(int i) { frameIndex = i; }

    /** @return the current frame index */
    public final int getFrameIndex() { return frameIndex; }

    /** @param i the side: 0 party, 1 enemies */
    public final void setSide(int i) { side = i; }

    /** @return the side: 0 party, 1 enemies */
    public final int getSide() { return side; }

    /** @param b whether active */
    public final void setActive(boolean b) { active = b; }

    /** @return whether active */
    public final boolean getActive() { return active; }

    /** @param b the state to set */
    public final void setState(byte b) { state = b; }

    /** @return the current state */
    public final int getState() { return state; }

    /** @param i X position */
    public final void setPosX(int i) { posX = i; }

    /** @param i Y position */
    public final void setPosY(int i) { posY = i; }

    /** @return X position */
    public final int getPosX() { return posX; }

    /** @return Y position */
    public final int getPosY() { return posY; }

    /**
     * Builds the frame index array for an animation based on its frame durations.
     * Divides each frame's duration by 33 to determine the number of render frames.
     * Caches the result per animation type (idle or low HP).
     *
     * @param anim the animation to build frame indices for
     * @param i    animation type: 0 for idle, 1 for low HP
     */
    private void buildFrameIndices(Animation anim, byte i) {
        int[][] idleFrameParts = null, lowHpFrameParts = null;
        int totalIdleFrames = 0, totalLowHpFrames = 0, totalFlatIdle = 0, idleIdx = 0, lowHpIdx = 0;
        switch (i) {
            case 0: // idle
                if (frames == null) {
                    int idleCount = anim.frameOrder.length;
                    idleFrameParts = new int[idleCount][];
                    for (int p = 0; p < idleCount; p++) {
                        anim.frameIndex = p;
                        int frameIdx = p;
                        int frameDuration = anim.getCurrentFrame().duration;
                        int tickCount = frameDuration / 33;
                        if (frameDuration % 33 >= 5)
                            tickCount++;
                        idleFrameParts[p] = new int[tickCount];
                        for (int o = 0; o < tickCount; o++)
                            idleFrameParts[p][o] = frameIdx;
                        totalFlatIdle += tickCount;
                    }
                    frames = new int[totalFlatIdle];
                    idleIdx = 0;
                    for (int idleC = 0; idleC < idleCount; idleC++) {
                        int segCount = idleFrameParts[idleC].length;
                        for (int idleArr = 0; idleArr < segCount; idleArr++) {
                            frames[idleIdx + idleArr] = idleFrameParts[idleC][idleArr];
                            if (idleArr == segCount - 1)
                                idleIdx = idleIdx + idleArr + 1;
                        }
                    }
                }
                break;

            case 1: // low HP
                if (lowHpFrames == null) {
                    int lowHpCount = anim.frameOrder.length;
                    lowHpFrameParts = new int[lowHpCount][];
                    for (int p = 0; p < lowHpCount; p++) {
                        anim.frameIndex = p;
                        int frameIdx = p;
                        int frameDuration = anim.getCurrentFrame().duration;
                        int tickCount = frameDuration / 33;
                        if (frameDuration % 33 >= 5)
                            tickCount++;
                        lowHpFrameParts[p] = new int[tickCount];
                        for (int o = 0; o < tickCount; o++)
                            lowHpFrameParts[p][o] = frameIdx;
                        totalFlatIdle += tickCount;
                    }
                    lowHpFrames = new int[totalFlatIdle];
                    lowHpIdx = 0;
                    for (int lowHpC = 0; lowHpC < lowHpCount; lowHpC++) {
                        int segCount = lowHpFrameParts[lowHpC].length;
                        for (int lowHpArr = 0; lowHpArr < segCount; lowHpArr++) {
                            lowHpFrames[lowHpIdx + lowHpArr] = lowHpFrameParts[lowHpC][lowHpArr];
                            if (lowHpArr == segCount - 1)
                                lowHpIdx = lowHpIdx + lowHpArr + 1;
                        }
                    }
                }
                break;
        }
    }
}
