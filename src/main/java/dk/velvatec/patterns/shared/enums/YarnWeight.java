/*
 * Yarn weight classes coded 0 to 7, plus an Undefined value. fromInt restores a constant from a
 * stored int, getText builds a label that starts with the numeric code, and getPickerItems lists
 * every constant with its code and label for a picker.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum YarnWeight {
    /**
     * -999 lies outside the 0 to 7 range of real weights, so it cannot be confused with Lace,
     * which is coded 0.
     */
    Undefined(-999),
    Lace(0),
    Superfine(1),
    Fine(2),
    Light(3),
    Medium(4),
    Bulky(5),
    Superbulky(6),
    Jumbo(7);

    private final int mYarnWeight;

    YarnWeight(int yarnWeight) {
        mYarnWeight = yarnWeight;
    }

    public int getInt() {
        return mYarnWeight;
    }

    /**
     * Only -999 and 0 to 7 map to a constant. Any other int, such as 8 or -1, gives null rather
     * than Undefined.
     */
    public static YarnWeight fromInt(int yarnWeight) {
        switch (yarnWeight) {
            case -999: return Undefined;
            case 0: return Lace;
            case 1: return Superfine;
            case 2: return Fine;
            case 3: return Light;
            case 4: return Medium;
            case 5: return Bulky;
            case 6: return Superbulky;
            case 7: return Jumbo;
            default: return null;
        }
    }

    /**
     * Each real weight label is its code, then " - ", then the localized name: Medium gives "4 - "
     * followed by the weight_medium text. Undefined returns a single space rather than an empty
     * string, so a picker row for it is blank but not empty.
     */
    public String getText() {
        switch (this) {
            case Undefined: return " ";
            case Lace: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_lace);
            case Superfine: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_superfine);
            case Fine: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_fine);
            case Light: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_light);
            case Medium: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_medium);
            case Bulky: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_bulky);
            case Superbulky: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_superbulky);
            case Jumbo: return getInt() + " - " + SharedApplication.getContext().getString(R.string.weight_jumbo);
        }
        // Unreachable while every constant has a case; Java requires a return after the switch.
        return null;
    }

    /**
     * Undefined is declared first, so the list starts with code -999 and the blank label, followed
     * by Lace through Jumbo in code order 0 to 7.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();

        for (YarnWeight yarnWeight : values()) {
            pickerItems.add(new PickerItem(yarnWeight.getInt(), yarnWeight.getText()));
        }

        return pickerItems;
    }
}
