/*
 * Collects sign-up data in one shared, mutable Result: callers fetch the builder through
 * getInstance or reset it with newInstance, fill fields through chained setters, and read them
 * back through getters that go straight to the Result. A Facebook Graph JSON object can fill
 * email, picture, username, gender and birthday in one call, reshaping several of those values
 * first. Two flags kept outside the Result record whether the user and the picture came from
 * Facebook. build hands out the same Result the setters keep writing to, so a setter called
 * afterwards also changes a Result already returned.
 */
package elvora.com.cracknel.models;

import elvora.com.cracknel.models.fb.FacebookGraphResponse;

import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RegistrationBuilder {

    private static final String TAG = "RegistrationBuilder";

    /**
     * Single shared builder; getInstance creates it lazily and newInstance replaces it, dropping
     * whatever the previous one held.
     */
    private static RegistrationBuilder instance;

    /**
     * Every setter writes into this object and every getter reads from it; it is created once per
     * builder and never replaced.
     */
    private Result result = null;

    /**
     * Kept on the builder rather than in Result, so build's output does not carry these flags;
     * setFacebookResponseJson turns on only the image flag.
     */
    private boolean isFacebookUser = false;
    private boolean isFacebookImage = false;

    private RegistrationBuilder() {
        result = new Result();
    }

    public boolean isFacebookUser() {
        return isFacebookUser;
    }

    public boolean isFacebookImage() {
        return isFacebookImage;
    }

    public RegistrationBuilder setFacebookImage(boolean facebookImage) {
        isFacebookImage = facebookImage;
        return this;
    }

    public RegistrationBuilder setFacebookUser(boolean facebookUser) {
        isFacebookUser = facebookUser;
        return this;
    }

    /**
     * Returns the shared builder and creates it on first use. Its fields persist between callers
     * until newInstance replaces it.
     */
    public static RegistrationBuilder getInstance() {
        if (instance == null) {
            instance = new RegistrationBuilder();
        }
        return instance;
    }

    /**
     * Unlike getInstance, this always discards the current builder, so calling it at the start of
     * a fresh registration prevents fields left over from an earlier one.
     */
    public static RegistrationBuilder newInstance() {
        instance = new RegistrationBuilder();
        return instance;
    }

    public RegistrationBuilder setEmail(String email) {
        result.setEmail(email);
        return this;
    }

    public RegistrationBuilder setUsername(String username) {
        result.setUsername(username);
        return this;
    }

    public RegistrationBuilder setDateOfBirth(String dateOfBirth) {
        result.setDateOfBirth(dateOfBirth);
        return this;
    }

    public RegistrationBuilder setGender(String gender) {
        result.setGender(gender);
        return this;
    }

    public RegistrationBuilder setCountry(String country) {
        result.setCountry(country);
        return this;
    }

    public RegistrationBuilder setZipCode(String zipCode) {
        result.setZipCode(zipCode);
        return this;
    }

    public RegistrationBuilder setBase64Image(String base64Image) {
        result.setBase64Image(base64Image);
        return this;
    }

    public RegistrationBuilder setSearches(String searches) {
        result.setSearches(searches);
        return this;
    }

    public String getDateOfBirth() {
        return result.dateOfBirth;
    }

    public String getGender() {
        return result.gender;
    }

    public String getCountry() {
        return result.country;
    }

    public RegistrationBuilder setFbToken(String fbToken) {
        result.setFbToken(fbToken);
        return this;
    }

    public String getFbToken() {
        return result.fbToken;
    }

    public String getZipCode() {
        return result.zipCode;
    }

    public String getBase64Image() {
        return result.base64Image;
    }

    public String getSearches() {
        return result.searches;
    }

    public String getEmail() {
        return result.email;
    }

    public File getLocalFile() {
        return result.localFile;
    }

    public RegistrationBuilder setLocalFile(File localFile) {
        result.setLocalFile(localFile);
        return this;
    }

    public RegistrationBuilder setPassword(String password) {
        result.setPassword(password);
        return this;
    }

    public String getPassword() {
        return result.password;
    }

    public String getUsername() {
        return result.username;
    }

    /**
     * Returns the live Result, not a copy, so setter calls made after build still show up in the
     * returned object.
     */
    public Result build() {
        return result;
    }

    /**
     * Does nothing when json is null; otherwise it overwrites email, image, username, gender and
     * birthday, writing empty strings where the name, gender or birthday is missing.
     */
    public RegistrationBuilder setFacebookResponseJson(JSONObject json) {
        parseJson(json);
        return this;
    }

    private void parseJson(JSONObject json) {
        if (json == null) return;

        // Round-trips through the JSON text so Gson can bind it to FacebookGraphResponse.
        FacebookGraphResponse fbResponse = new Gson().fromJson(json.toString(), FacebookGraphResponse.class);
        // A silhouette picture yields an empty image string and any other picture stores its URL
        // in the base64Image field; the name loses all spaces before truncation, so "Ann Lee"
        // becomes "AnnLee"; gender keeps only its lowercased first letter, so "male" becomes "m";
        // a null name, gender or birthday becomes "".
        setFacebookImage(true).setEmail(fbResponse.getEmail())
                .setBase64Image(fbResponse.getPicture().getData().isSilhouette() ? "" : fbResponse.getPicture().getData().getUrl())
                .setUsername(fbResponse.getName() == null ? "" : parseUsername(fbResponse.getName().replaceAll(" ", "")))
                .setGender(fbResponse.getGender() == null ? "" : (fbResponse.getGender().charAt(0)+"").toLowerCase())
                .setDateOfBirth(fbResponse.getBirthday() != null ? parseBirthday(fbResponse.getBirthday()) : "");
    }

    /**
     * Names longer than 15 characters are cut to their first 14, so a 16-character name ends up 14
     * long; names of 15 or fewer pass unchanged, and null returns null.
     */
    private String parseUsername(String fullname) {
        return fullname != null && fullname.length() > 15 ? fullname.substring(0, 14) : fullname;
    }

    // Converts a Facebook birthday (MM/dd/yyyy) to yyyy-MM-dd; returns "" if it can't be parsed
    private String parseBirthday(String date) {
        SimpleDateFormat facebookFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String birthday = "";
        try {
            // For example "03/14/1990" parses here and is written back as "1990-03-14"; Locale.US
            // keeps both patterns independent of the device locale.
            Date facebookDate = facebookFormat.parse(date);
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            birthday = serverFormat.format(facebookDate);
        } catch (ParseException e) {}
        return birthday;
    }

    public RegistrationBuilder setCity(String city) {
        result.city = city;
        return this;
    }

    /**
     * Plain holder of the collected values; apart from city, its fields are private and reached
     * through the accessors here or the builder's getters.
     */
    public static class Result {

        private String email;
        private String password;
        private String username;
        private String dateOfBirth;
        private String gender;
        private String country;
        private String countryName;
        private String zipCode;
        /**
         * Starts as an empty string rather than null, so a Result without a picture reports ""
         * until a setter replaces it.
         */
        private String base64Image = "";
        private String fbToken;
        private String searches;
        private File localFile;
        /**
         * Public and assigned directly by the builder's setCity, unlike the other fields.
         */
        public String city;

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public void setFbToken(String fbToken) {
            this.fbToken = fbToken;
        }

        public void setLocalFile(File localFile) {
            this.localFile = localFile;
        }

        public File getLocalFile() {
            return localFile;
        }

        public String getFbToken() {
            return fbToken;
        }

        public String getSearches() {
            return searches;
        }

        public void setSearches(String searches) {
            this.searches = searches;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public void setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public String getBase64Image() {
            return base64Image;
        }

        public void setBase64Image(String base64Image) {
            this.base64Image = base64Image;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCity() {
            return city;
        }
    }
}
