/*
 * Holds one effect animation's name, two cell coordinates, a frame count and a delay per frame;
 * the constructor keeps the delay array it is given.
 */
package unnamed;

public final class EffectAnimation {

    public String name;

    public int cellX;

    public int cellY;

    // numero total de frames
    public int frameCount;

    // retardo de cada frame (ms)
    public int[] frameDelays;

    public EffectAnimation(String name, int cellX, int cellY, int frameCount, int[] frameDelays) {
        this.name = name;
        this.cellX = cellX;
        this.cellY = cellY;
        this.frameCount = frameCount;
        this.frameDelays = frameDelays;
    }
}
