/*
 * Holds the current profile search filter and turns it into an RPC request. Builder fills a fresh
 * object whose fields start at the defaults, and build() both returns it and stores it as the
 * shared instance. getInstance builds a default from the signed-in user the first time, or after
 * release(), so a signed-in user must exist then; buildRequest reads the fields at call time.
 */
package elvora.com.cracknel.dataRetrievers;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;

/**
 * A profile search filter and the request built from it. Until a filter is built, the current
 * instance searches near the signed-in user (own country and postcode, both genders); build()
 * makes the new filter the current one, and release() forgets it.
 */
public class SearchProfileDataRetriever {

    public static final int DEFAULT_AGE_FROM = 18;
    public static final int DEFAULT_AGE_TO = 99;

    private static SearchProfileDataRetriever instance = null;

    private String userName;
    private int ageFrom = DEFAULT_AGE_FROM;
    private int ageTo = DEFAULT_AGE_TO;
    private String country;
    /**
     * The default gender is the BOTH label.
     */
    private String gender = Gender.BOTH.label.getLabel();
    private boolean online;
    private String postcode;

    private SearchProfileDataRetriever() {
    }

    public static SearchProfileDataRetriever getInstance() {
        if (instance == null) {
            User user = MyApplication.getInstance().getSignedInUser();
            // Builds on the Builder defaults: ages 18 to 99, both genders, online false and no
            // user name. build() assigns instance itself.
            getBuilder().setCountry(user.getCountry()).setPostcode(user.getPostcode()).build();
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * The signed-in user's country name when the filter is on the user's country, otherwise the
     * code; the filter dialog replaces it with the name once the country list has loaded.
     */
    public String getCountryName() {
        User user = MyApplication.getInstance().getSignedInUser();
        // Example: a filter country equal to the user's own country code returns the user's
        // country name; any other value, including null, is returned unchanged.
        return country != null && country.equals(user.getCountry()) ? user.getCountryName() : country;
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public String getGender() {
        return gender;
    }

    /**
     * A username searches by name alone; otherwise searchProfile gets gender, age range, country,
     * postcode, the online flag, offset, limit and false (not only new members).
     */
    public RpcRequestBuilder<SmallProfile[]> buildRequest(int offset, int limit) {
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        // A non-empty user name takes precedence and every other filter field is ignored; null or
        // "" falls through to the filter search.
        if (userName != null && !userName.isEmpty()) {
            return api.searchProfilesByUsername(userName, offset, limit, false);
        }
        return api.searchProfile(gender, ageFrom, ageTo, country, postcode, online, offset, limit, false);
    }

    /**
     * Each Builder owns one fresh object and its setters write straight into it, so a setter
     * called after build() still changes the object build() returned.
     */
    public static class Builder {
        private final SearchProfileDataRetriever retriever = new SearchProfileDataRetriever();

        public Builder setUserName(String userName) {
            retriever.userName = userName;
            return this;
        }

        public Builder setAgeFrom(int ageFrom) {
            retriever.ageFrom = ageFrom;
            return this;
        }

        public Builder setAgeTo(int ageTo) {
            retriever.ageTo = ageTo;
            return this;
        }

        public Builder setCountry(String country) {
            retriever.country = country;
            return this;
        }

        public Builder setGender(String gender) {
            retriever.gender = gender;
            return this;
        }

        public Builder setOnline(boolean online) {
            retriever.online = online;
            return this;
        }

        public Builder setPostcode(String postcode) {
            retriever.postcode = postcode;
            return this;
        }

        public SearchProfileDataRetriever build() {
            // Building always replaces the shared instance, so any filter built anywhere becomes
            // the one later getInstance calls return.
            instance = retriever;
            return retriever;
        }
    }
}
