/*
 * Pairs a payment provider's key with its display title, both read-only strings.
 */
package elvora.com.cracknel.models;

/**
 * A payment provider: name is its key ("google", ...), title the text shown.
 */
public class Provider {

    private String name;
    private String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
