/*
 * Names the paid actions whose cost is looked up by the constant's name.
 */
package elvora.com.cracknel.enums;

/**
 * Paid actions; the names are the preference keys of their costs.
 */
public enum ActionItems {
    ADD_AS_FRIEND,
    POKE
}
