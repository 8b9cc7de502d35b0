/*
 * Maps the social login's user JSON through Gson, with a nested picture object whose data holds
 * the image URL and a silhouette flag.
 */
package elvora.com.cracknel.models.fb;

import com.google.gson.annotations.SerializedName;

/**
 * The user JSON of the social login: email, name, gender, birthday ("MM/dd/yyyy") and picture.
 */
public class FacebookGraphResponse {

    private String email;
    private String name;
    private String gender;
    /**
     * Text in MM/dd/yyyy form as received; parse it before computing an age.
     */
    private String birthday;
    private Picture picture;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public Picture getPicture() {
        return picture;
    }

    public static class Picture {

        private PictureData data;

        public PictureData getData() {
            return data;
        }
    }

    public static class PictureData {

        /**
         * Gson fills this from the JSON key is_silhouette, which the field name alone would not
         * match.
         */
        @SerializedName("is_silhouette")
        private boolean silhouette;
        private String url;

        public boolean isSilhouette() {
            return silhouette;
        }

        public String getUrl() {
            return url;
        }
    }
}
