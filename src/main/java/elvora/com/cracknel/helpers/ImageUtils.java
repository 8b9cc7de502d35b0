/*
 * Makes a blurred thumbnail. blur shrinks the bitmap to at most 80 pixels on its longer side, then
 * runs boxBlur over rows and columns in turn. The two pixel arrays swap roles, so each pass reads
 * the other's output.
 */
package elvora.com.cracknel.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public final class ImageUtils {

    private static final int MAX_SIZE = 80;
    private static final int RADIUS = 4;

    private ImageUtils() {
    }

    /**
     * Returns a new, small, blurred ARGB copy (the input is left as it is); shown scaled up it
     * stays soft. Three box-blur passes in each direction.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Never scales up: a 400x200 bitmap gets scale 0.2 and becomes 80x40, while a 50x30 one
        // keeps scale 1.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The floor of 1 keeps very thin images from rounding to a zero size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, 1, w);
            // Column pass: inside a column the pixels are w apart and neighbouring columns are 1
            // apart. It writes back into pixels, which therefore ends up holding the result.
            boxBlur(buffer, pixels, h, w, w, 1);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs each of `lines` lines of `length` pixels; step walks along a line, lineStep between
     * lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so i = 0 averages 5 pixels instead of 9;
                // count keeps that average correct.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Each channel is averaged separately, then packed back into ARGB order.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
