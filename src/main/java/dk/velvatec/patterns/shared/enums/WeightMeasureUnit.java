/*
 * Fabric weight units stored as ints 0 and 1. fromInt restores a constant from its int, getText
 * gives the localized unit label, and getPickerItems pairs each code with its label for a picker.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum WeightMeasureUnit {
    GramPerM2(0),
    OzPerYd2(1);

    private final int mWeightMeasureUnit;

    WeightMeasureUnit(int weightMeasureUnit) {
        mWeightMeasureUnit = weightMeasureUnit;
    }

    public int getInt() {
        return mWeightMeasureUnit;
    }

    /**
     * Only 0 and 1 map to a constant; any other int, such as 2 or -1, gives null.
     */
    public static WeightMeasureUnit fromInt(int weightMeasureUnit) {
        switch (weightMeasureUnit) {
            case 0: return GramPerM2;
            case 1: return OzPerYd2;
            default: return null;
        }
    }

    public String getText() {
        switch (this) {
            case GramPerM2: return SharedApplication.getContext().getString(R.string.measure_unit_gram_per_m2);
            case OzPerYd2: return SharedApplication.getContext().getString(R.string.measure_unit_oz_per_yd2);
        }
        return null;
    }

    /**
     * Returns a new list with one entry per unit in declaration order, so GramPerM2 always comes
     * first.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();

        for (WeightMeasureUnit weightMeasureUnit : values()) {
            pickerItems.add(new PickerItem(weightMeasureUnit.getInt(), weightMeasureUnit.getText()));
        }

        return pickerItems;
    }
}
