package elvora.com.cracknel.captcha;

import android.graphics.Bitmap;

/**
 * A captcha: an image to show and the answer the user has to type.
 */
public abstract class Captcha {

    protected Bitmap image;
    protected String answer = "";

    public String getAnswer() {
        return answer;
    }

    public Bitmap getImage() {
        return image;
    }
}
