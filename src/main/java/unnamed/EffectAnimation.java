package unnamed;

public final class EffectAnimation {

    public String name;

    public int cellX;

    public int cellY;

    // numero total de frames
    public int frameCount;

    // pixeles del tile
    public int[] pixels;

    public EffectAnimation(String n, int fi, int d, int fs, int[] pix) {
        name = n;
        cellX = fi;
        cellY = d;
        frameCount = fs;
        pixels = pix;
    }
}
