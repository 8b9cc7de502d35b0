package elvora.com.cracknel.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;
import java.util.Random;

/**
 * A captcha of random characters drawn on a bitmap; the answer is the drawn text.
 */
public class TextCaptcha extends Captcha {

    /**
     * Look-alike characters (0/O, 1/l/I) are left out.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    public enum TextOptions {
        NUMBERS_AND_LETTERS
    }

    private final Random random = new SecureRandom();

    /**
     * @param width  of the bitmap; a size of 0 (view not laid out yet) is drawn at 1 px
     * @param height of the bitmap
     * @param length number of characters
     */
    public TextCaptcha(int width, int height, int length, TextOptions options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        answer = sb.toString();
        image = draw(Math.max(width, 1), Math.max(height, 1));
    }

    private Bitmap draw(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Noise lines behind the text.
        paint.setStrokeWidth(2);
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        float step = (float) width / (answer.length() + 1);
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < answer.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            float y = height * 0.65f + (random.nextFloat() - 0.5f) * height * 0.2f;
            canvas.save();
            canvas.rotate(random.nextInt(30) - 15, step * (i + 0.5f), y);
            canvas.drawText(String.valueOf(answer.charAt(i)), step * (i + 0.5f), y, paint);
            canvas.restore();
        }
        return bitmap;
    }
}
