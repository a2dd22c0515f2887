/*
 * Lists the colour modes with integer codes 0 to 2 and converts codes back with fromInt. Each mode
 * has a localized label read through the application context, and getPickerItems turns the modes
 * into picker entries.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum ColorMode {
    System(0),
    Light(1),
    Dark(2);

    private final int mColorMode;

    ColorMode(int colorMode)
    {
        mColorMode = colorMode;
    }

    public int getInt()
    {
        return mColorMode;
    }

    /**
     * Returns null for any code outside 0..2, so callers converting an unchecked code must handle
     * that.
     */
    public static ColorMode fromInt(int colorMode_Integer)
    {
        switch (colorMode_Integer)
        {
            case 0:  return System;
            case 1:  return Light;
            case 2:  return Dark;
        }
        return null;
    }

    public String getText() {
        switch (this) {
            case System:  return SharedApplication.getContext().getString(R.string.system);
            case Light:  return SharedApplication.getContext().getString(R.string.light);
            case Dark: return SharedApplication.getContext().getString(R.string.dark);
        }
        return null;
    }

    /**
     * Builds a fresh list in declaration order, pairing each code with its label; the labels are
     * resolved now, so an existing list keeps the strings it was built with.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (ColorMode colorMode : ColorMode.values()) {
            pickerItems.add(new PickerItem(colorMode.getInt(), colorMode.getText()));
        }
        return pickerItems;
    }
}
