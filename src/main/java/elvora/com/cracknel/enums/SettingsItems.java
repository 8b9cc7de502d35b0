/*
 * Lists the settings rows, each with the string resource of its label, and turns them into list
 * view models. The row order follows the constant order, so reordering constants changes which
 * action a tapped row triggers.
 */
package elvora.com.cracknel.enums;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import elvora.com.cracknel.R;
import elvora.com.cracknel.viewModels.LinearItemViewModel;

/**
 * Rows of the settings list. SettingsFragment reads a row position as an index into values(),
 * so getItems keeps the constant order.
 */
public enum SettingsItems {
    PUSH(R.string.push_settings),
    PAYMENT(R.string.payment),
    TERMS(R.string.terms_of_user_settings),
    HELP(R.string.help_settings),
    CHANGE_PASSWORD(R.string.change_password),
    LOG_OUT(R.string.settings_logout),
    DELETE_ACCOUNT(R.string.settings_delete_account);

    @StringRes
    private final int name;

    SettingsItems(@StringRes int name) {
        this.name = name;
    }

    /**
     * Builds a fresh list on every call, so callers may change it freely. One LinearItemViewModel
     * is added per constant, in values() order, e.g. row 5 is LOG_OUT.
     */
    public static List<LinearItemViewModel> getItems() {
        List<LinearItemViewModel> items = new ArrayList<>();
        for (SettingsItems item : values()) {
            items.add(new LinearItemViewModel(item.name));
        }
        return items;
    }
}
