package elvora.com.cracknel;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvora.com.cracknel.activities.AuthorizeActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        assertNotNull(a);
    }
}
