/*
 * Country with a code, a display name and its region list. Static helpers turn a list into dialog
 * names or find an entry by its code.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;
import java.util.List;

/**
 * A country with its regions (the postcodes list holds the region names of the country).
 */
public class Country implements Serializable {

    /**
     * Last-resort fallback of the search filter.
     */
    public static final Country GERMANY = new Country("de", "Germany", new String[0]);

    private String code;
    private String name;
    /**
     * May be empty, as for GERMANY, which has no regions.
     */
    private String[] postcodes;

    public Country(String code, String name, String[] postcodes) {
        this.code = code;
        this.name = name;
        this.postcodes = postcodes;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String[] getPostcodes() {
        return postcodes;
    }

    /**
     * The names in list order, so a dialog index is a list index.
     */
    public static String[] getCountriesNames(List<Country> countries) {
        // An empty list gives an empty array.
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        return names;
    }

    /**
     * Case-insensitive match on the code (saved codes are lowercase); null when absent.
     */
    public static Country findCountryByCode(String code, List<Country> countries) {
        for (Country country : countries) {
            // The null check skips entries without a code. A null code argument matches nothing,
            // since equalsIgnoreCase(null) is false, so the result is null.
            if (country.getCode() != null && country.getCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }
}
