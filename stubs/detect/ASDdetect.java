package detect;

/**
 * Stand-in for the missing native scene detector (libasd / libASDdetect). A plain scene guess from
 * the NV21 frame's brightness (Y plane): night for a dark frame, backlight for a dark centre in a
 * bright surround, text for a frame of mostly black and white, landscape for a bright sky over a
 * darker ground, else auto. It finds no faces. stab_work compares the frame with the previous one:
 * 0 when the view held still.
 */
public class ASDdetect {
    public static final int NATIVE_PLAN_FBS = 0;
    public static final int NATIVE_PLAN_F = 1;

    // scene types, as ASDModule's E_ASD_* constants
    private static final int BKLT = 2;
    private static final int TEXT = 3;
    private static final int NGHT = 4;
    private static final int LAND = 5;
    private static final int AUTO = 6;

    private static final int STEP = 4;
    private static final int STILL_DIFF = 12;

    private int mStabWidth;
    private int mStabHeight;
    private int[] mLastLuma;

    public void stab_init(int width, int height) {
        mStabWidth = width;
        mStabHeight = height;
        mLastLuma = null;
    }

    public void initialize(int plan) {
    }

    /** 0 when the frame differs little from the last one (the camera held still), else 1. */
    public int stab_work(byte[] nv21, int width, int height) {
        if (nv21 == null || width != mStabWidth || height != mStabHeight || nv21.length < width * height) {
            return 1;
        }
        int[] luma = sample(nv21, width, height);
        int[] last = mLastLuma;
        mLastLuma = luma;
        if (last == null) {
            return 1;
        }
        long diff = 0;
        for (int i = 0; i < luma.length; i++) {
            diff += Math.abs(luma[i] - last[i]);
        }
        return diff / luma.length < STILL_DIFF ? 0 : 1;
    }

    /** The scene guessed for the frame; rotation (0..3, quarter turns) says which side is up. */
    public int detect(byte[] nv21, int width, int height, int rotation) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return AUTO;
        }
        long sum = 0;
        long sumSq = 0;
        long centre = 0;
        int centreN = 0;
        long edge = 0;
        int edgeN = 0;
        int extremes = 0;
        long up = 0;
        long down = 0;
        int n = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                int v = nv21[y * width + x] & 0xff;
                sum += v;
                sumSq += v * v;
                n++;
                if (v < 60 || v > 190) {
                    extremes++;
                }
                boolean inCentre = x > width / 4 && x < width * 3 / 4 && y > height / 4 && y < height * 3 / 4;
                if (inCentre) {
                    centre += v;
                    centreN++;
                } else {
                    edge += v;
                    edgeN++;
                }
                // distance from the top of the picture as shown
                int fromTop;
                int size;
                switch (rotation & 3) {
                    case 1:
                        fromTop = width - 1 - x;
                        size = width;
                        break;
                    case 2:
                        fromTop = height - 1 - y;
                        size = height;
                        break;
                    case 3:
                        fromTop = x;
                        size = width;
                        break;
                    default:
                        fromTop = y;
                        size = height;
                        break;
                }
                if (fromTop < size / 2) {
                    up += v;
                } else {
                    down += v;
                }
            }
        }
        double mean = (double) sum / n;
        double contrast = Math.sqrt(Math.max(0, (double) sumSq / n - mean * mean));
        double centreMean = centreN == 0 ? mean : (double) centre / centreN;
        double edgeMean = edgeN == 0 ? mean : (double) edge / edgeN;
        if (mean < 50) {
            return NGHT;
        }
        if (edgeMean > 150 && edgeMean - centreMean > 60) {
            return BKLT;
        }
        if (contrast > 70 && extremes > n * 85 / 100) {
            return TEXT;
        }
        if (mean > 110 && (double) (up - down) / (n / 2) > 40) {
            return LAND;
        }
        return AUTO;
    }

    public void stab_exit() {
        mLastLuma = null;
    }

    public void uninitialize() {
    }

    private static int[] sample(byte[] nv21, int width, int height) {
        int[] luma = new int[((height + STEP - 1) / STEP) * ((width + STEP - 1) / STEP)];
        int i = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                luma[i++] = nv21[y * width + x] & 0xff;
            }
        }
        return luma;
    }
}
