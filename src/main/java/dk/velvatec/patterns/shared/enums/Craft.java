/*
 * Lists crafts with integer codes, each with a localized label, and feeds them into a picker.
 * Undefined uses -999 while the others use 1 and 2, so the codes are not ordinals.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum Craft {
    Undefined(-999),
    Knit(1),
    Crochet(2);

    private final int mCraft;

    Craft(int craft) {
        mCraft = craft;
    }

    public int getInt() {
        return mCraft;
    }

    /**
     * Any code other than -999, 1 or 2 gives null.
     */
    public static Craft fromInt(int craft_Integer) {
        switch (craft_Integer) {
            case -999:
                return Undefined;
            case 1:
                return Knit;
            case 2:
                return Crochet;
        }
        return null;
    }

    public String getText() {
        switch (this) {
            case Undefined:
                // Undefined is labelled with a single space, not an empty string, which matches
                // the fallback in the hook and needle getText methods.
                return " ";
            case Knit:
                return SharedApplication.getContext().getString(R.string.knitting);
            case Crochet:
                return SharedApplication.getContext().getString(R.string.crochet);
        }
        return null;
    }

    /**
     * Undefined comes first because the list follows declaration order.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (Craft craft : Craft.values()) {
            pickerItems.add(new PickerItem(craft.getInt(), craft.getText()));
        }
        return pickerItems;
    }
}
