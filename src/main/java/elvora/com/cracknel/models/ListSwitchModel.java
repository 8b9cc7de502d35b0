/*
 * Holds the state of one switch row; name and checked have setters so a row can change its text
 * and state in place, while the icon is fixed at construction.
 */
package elvora.com.cracknel.models;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One row of SwitcherAdapter: icon, label and switch state.
 */
public class ListSwitchModel {

    @DrawableRes
    private int imageResourceId;
    @StringRes
    private int name;
    private boolean checked;

    public ListSwitchModel(@DrawableRes int imageResourceId, @StringRes int name, boolean checked) {
        this.imageResourceId = imageResourceId;
        this.name = name;
        this.checked = checked;
    }

    @DrawableRes
    public int getImageResourceId() {
        return imageResourceId;
    }

    @StringRes
    public int getName() {
        return name;
    }

    public void setName(@StringRes int name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
