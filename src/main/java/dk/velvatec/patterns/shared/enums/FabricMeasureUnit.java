/*
 * Encodes the fabric measuring units as centimetres (0) and inches (1), labels each with a
 * localized string and builds picker entries from all units.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum FabricMeasureUnit {
    Cms(0),
    Inches(1);

    private final int mFabricMeasureUnit;

    FabricMeasureUnit(int fabricMeasureUnit)
    {
        mFabricMeasureUnit = fabricMeasureUnit;
    }

    public int getInt()
    {
        return mFabricMeasureUnit;
    }

    /**
     * Returns null for any code other than 0 or 1.
     */
    public static FabricMeasureUnit fromInt(int fabricMeasureUnit_Integer)
    {
        switch (fabricMeasureUnit_Integer)
        {
            case 0:  return Cms;
            case 1:  return Inches;
        }
        return null;
    }

    /**
     * Each call looks the label up in string resources through the context from SharedApplication,
     * so that context must be available when this runs.
     */
    public String getText() {
        switch (this) {
            case Cms:  return SharedApplication.getContext().getString(R.string.measure_unit_cms);
            case Inches:  return SharedApplication.getContext().getString(R.string.measure_unit_inches);
        }
        return null;
    }

    /**
     * Entries keep declaration order, with Cms first, and each one pairs the code with its label.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (FabricMeasureUnit fabricMeasureUnit : FabricMeasureUnit.values()) {
            pickerItems.add(new PickerItem(fabricMeasureUnit.getInt(), fabricMeasureUnit.getText()));
        }
        return pickerItems;
    }
}
