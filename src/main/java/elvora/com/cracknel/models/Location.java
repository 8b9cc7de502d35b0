/*
 * Carries the single country field of the lookup answer, exposed read-only.
 */
package elvora.com.cracknel.models;

/**
 * Answer of the country lookup: a country code such as "DE".
 */
public class Location {

    private String country;

    public String getCountry() {
        return country;
    }
}
