/*
 * Immutable value holding a language's code, the flag text shown for it and its display name; all
 * three are set once in the constructor and only read afterwards.
 */
package elvora.com.cracknel.models;

public final class LanguageModel {

    private final String languageCode;
    private final String flagUnicode;
    private final String name;

    public LanguageModel(final String languageCode,final String flagUnicode,final String name) {
        this.languageCode = languageCode;
        this.flagUnicode = flagUnicode;
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getFlagUnicode() {
        return flagUnicode;
    }

    public String getName() {
        return name;
    }
}
