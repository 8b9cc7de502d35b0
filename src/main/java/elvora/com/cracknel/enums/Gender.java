/*
 * Maps each gender choice to the short label the server uses, wrapping it once per constant in a
 * Label.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.models.Label;

/**
 * The label is the value sent to the server ("m", "w"; "b" searches both).
 */
public enum Gender {
    MALE("m"),
    FEMALE("w"),
    BOTH("b");

    public final Label label;

    Gender(String label) {
        this.label = new Label(label);
    }
}
