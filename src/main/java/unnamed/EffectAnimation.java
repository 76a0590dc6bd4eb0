package unnamed;

public final class EffectAnimation {

    public String name;

    public int frameIndex;

    public int delay;

    // numero total de frames
    public int frameCount;

    // pixeles del tile
    public int[] pixels;

    public EffectAnimation(String n, int fi, int d, int fs, int[] pix) {
        name = n;
        frameIndex = 0;
        delay = 2;
        frameCount = fs;
        pixels = pix;
    }
}
