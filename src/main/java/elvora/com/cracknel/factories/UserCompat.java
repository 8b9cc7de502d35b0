/*
 * Collects the helpers that turn a User's raw fields into values ready for display, replacing null
 * or missing data with empty text, zero or a placeholder image. Image paths are made absolute from
 * a base URL saved in the application's preferences, falling back to a built-in string resource.
 * Searches wraps the search text so it can pick a localized placeholder once a Context is
 * available.
 */
package elvora.com.cracknel.factories;

import android.content.Context;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;

/**
 * Display values of a user. Texts are never null, so they can go straight to setText or back to
 * the server.
 */
public class UserCompat {

    /**
     * Preference key under which a base URL is looked up before the built-in default is used.
     */
    private static final String KEY_BASE_URL = "KEY_BASE_URL";

    /**
     * The Gender whose label equals the value; BOTH for any other value.
     */
    public static Gender getGender(String gender) {
        // The comparison calls equals on each constant's label with the argument, so a null
        // argument matches nothing and returns BOTH.
        for (Gender g : Gender.values()) {
            if (g.label.getLabel().equals(gender)) {
                return g;
            }
        }
        return Gender.BOTH;
    }

    public static String getFlirtText(User user) {
        return user.getFlirtText() == null ? "" : user.getFlirtText();
    }

    public static CharSequence getImagesCount(User user) {
        // A null image array counts as "0", just like an empty one.
        return String.valueOf(user.getImages() == null ? 0 : user.getImages().length);
    }

    public static CharSequence getCoin(User user) {
        return String.valueOf(user.getCoins());
    }

    /**
     * Absolute URLs (and null or empty paths) are returned unchanged; a relative path is put
     * after the base URL of the selected language, e.g. "/images/1.jpg" gives
     * "http://host:port/images/1.jpg".
     */
    public static String getImageDataFullUrl(String path) {
        // A null path is returned as null, so callers must still handle null themselves.
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        MyApplication app = MyApplication.getInstance();
        // When nothing is saved under KEY_BASE_URL, the R.string.base_url resource is used.
        String baseUrl = app.getSavedString(KEY_BASE_URL, app.getString(R.string.base_url));
        // A slash is added only when the path lacks one, so "images/1.jpg" and "/images/1.jpg"
        // give the same URL.
        return baseUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The image marked main, else the first one, else an empty image (never null).
     */
    public static UserImage getUserMainImage(User user) {
        UserImage[] images = user.getImages();
        if (images == null || images.length == 0) {
            // A new empty UserImage is created on each call and is not stored on the user.
            return new UserImage();
        }
        for (UserImage image : images) {
            // When several images are marked main, the earliest one in the array wins.
            if (image.getMain() == 1) {
                return image;
            }
        }
        return images[0];
    }

    public static int getAge(User user) {
        return user.getAge();
    }

    public static CharSequence getSearchSubject(User user) {
        // Returns empty text when either the searching object or its label is null.
        return user.getSearching() == null || user.getSearching().getLabel() == null ? "" : user.getSearching().getLabel();
    }

    public static CharSequence getMaritalStatus(User user) {
        return user.getMaritalStatus() == null || user.getMaritalStatus().getLabel() == null ? "" : user.getMaritalStatus().getLabel();
    }

    public static Searches getSearches(User user) {
        return new Searches(user.getSearches());
    }

    /**
     * Postcode and country name, e.g. "10115, Germany"; missing parts are left out.
     */
    public static CharSequence getLocation(User user) {
        String postcode = user.getPostcode();
        String country = user.getCountryName();
        boolean hasPostcode = postcode != null && !postcode.isEmpty();
        boolean hasCountry = country != null && !country.isEmpty();
        if (hasPostcode && hasCountry) {
            return postcode + ", " + country;
        }
        // With only one part present, that part is returned without a comma, e.g. just "Germany".
        return hasPostcode ? postcode : hasCountry ? country : "";
    }

    /**
     * What the user is looking for; shown as "not specified" while empty.
     */
    public static class Searches {

        private final String text;

        Searches(String text) {
            this.text = text;
        }

        public CharSequence getText(Context context) {
            // The check runs at display time, so a null or empty search text shows the localized
            // placeholder of the caller's context.
            return text == null || text.isEmpty() ? context.getString(R.string.user_not_specified) : text;
        }
    }
}
