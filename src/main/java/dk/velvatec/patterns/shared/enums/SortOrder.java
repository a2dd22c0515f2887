/*
 * Sort choices stored as ints 0 to 2. fromInt turns a stored int back into a constant, getText
 * gives the localized label, and getPickerItems pairs each code with its label for a picker.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum SortOrder {
    Alphabetical(0),
    MostRecent(1),
    UserDefined(2);

    private final int mSortOrder;

    SortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public int getInt() {
        return mSortOrder;
    }

    /**
     * Any value outside 0 to 2 gives null, unlike RequestCode, so callers must handle a null
     * result.
     */
    public static SortOrder fromInt(int sortOrder) {
        switch (sortOrder) {
            case 0: return Alphabetical;
            case 1: return MostRecent;
            case 2: return UserDefined;
            default: return null;
        }
    }

    public String getText() {
        switch (this) {
            case Alphabetical: return SharedApplication.getContext().getString(R.string.alphabetical);
            case MostRecent: return SharedApplication.getContext().getString(R.string.most_recent);
            case UserDefined: return SharedApplication.getContext().getString(R.string.user_defined);
        }
        // Unreachable while every constant has a case, but Java requires a return after a switch
        // over an enum.
        return null;
    }

    /**
     * Builds one entry per constant in declaration order, with labels resolved through the
     * application context at call time.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();

        for (SortOrder sortOrder : values()) {
            pickerItems.add(new PickerItem(sortOrder.getInt(), sortOrder.getText()));
        }

        return pickerItems;
    }
}
