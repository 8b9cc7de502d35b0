/*
 * Lists the legal documents offered in the terms screen and turns them into list rows. A row
 * position converts back to its constant through getItem, so both directions rely on the same
 * constant order.
 */
package elvora.com.cracknel.enums;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import elvora.com.cracknel.R;
import elvora.com.cracknel.viewModels.LinearItemViewModel;

/**
 * Documents listed by TermsOfUseFragment, in row order.
 */
public enum TermsOfUseEnum {
    TERMS_OF_USE(R.string.terms_of_use),
    PRIVACY(R.string.privacy_and_policy),
    IMPRINT(R.string.imprint);

    @StringRes
    private final int name;

    TermsOfUseEnum(@StringRes int name) {
        this.name = name;
    }

    @StringRes
    public int getName() {
        return name;
    }

    /**
     * The position is used directly as an array index: 1 gives PRIVACY, while a negative value or
     * one of 3 or more throws ArrayIndexOutOfBoundsException.
     */
    public static TermsOfUseEnum getItem(int position) {
        return values()[position];
    }

    /**
     * Returns a new list on each call, with rows in the same order that getItem reads back.
     */
    public static List<LinearItemViewModel> getItems() {
        List<LinearItemViewModel> items = new ArrayList<>();
        for (TermsOfUseEnum item : values()) {
            items.add(new LinearItemViewModel(item.name));
        }
        return items;
    }
}
