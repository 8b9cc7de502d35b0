/*
 * Wraps one display string so it can be a list item; RadioItemViewModel shows it as a radio
 * button's text.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

public class Label implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;

    public Label(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
