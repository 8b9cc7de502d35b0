/*
 * Checks UserCompat's plain rules against users that Gson parses from short JSON snippets. Gender
 * codes map to the Gender enum, and any unknown code or null falls back to BOTH. The main image is
 * the one flagged main, otherwise the first image. The location joins postcode and country name,
 * and an empty user gives an empty string.
 */
package elvora.com.cracknel.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.User;

/** Plain JUnit: user rules that need no Android. */
public class UserRulesTest {
    /**
     * Gson's fromJson parses leniently, so the fixtures can use unquoted keys and single-quoted
     * strings.
     */
    private static User user(String json) {
        return new Gson().fromJson(json, User.class);
    }

    @Test
    public void genderMainImageAndLocation() {
        assertEquals(Gender.MALE, UserCompat.getGender("m"));
        assertEquals(Gender.FEMALE, UserCompat.getGender("w"));
        assertEquals(Gender.BOTH, UserCompat.getGender("x"));
        assertEquals(Gender.BOTH, UserCompat.getGender(null));

        assertEquals(2, UserCompat.getUserMainImage(user("{images:[{id:1},{id:2,main:1}]}")).getId());
        assertEquals(1, UserCompat.getUserMainImage(user("{images:[{id:1},{id:2}]}")).getId());
        // A user without images still gets an image object back, and its path is null.
        assertNull(UserCompat.getUserMainImage(user("{}")).getPath());

        assertEquals("Berlin, Germany", UserCompat.getLocation(user("{postcode:'Berlin',countryName:'Germany'}")));
        assertEquals("Germany", UserCompat.getLocation(user("{countryName:'Germany'}")));
        assertEquals("", UserCompat.getLocation(user("{}")));
    }
}
