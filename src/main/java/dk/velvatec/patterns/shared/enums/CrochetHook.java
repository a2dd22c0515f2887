/*
 * Enumerates crochet hook sizes, each with an integer code, a metric size string and an optional
 * imperial label. getTextMetric adds the " mm" unit, and getTextImperial gives the letter or
 * number label. getText combines the two according to the measurement system read from the
 * Settings singleton. getPickerItems turns every size, Undefined included, into picker entries
 * keyed by code, and fromInt converts a code back to its constant.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum CrochetHook {
    /**
     * Undefined carries -999; the sized constants carry 1 to 31 in declaration order, which equals
     * their ordinal, and that order runs from the smallest hook to the largest.
     */
    Undefined(-999),
    mm200(1),
    mm225(2),
    mm250(3),
    mm275(4),
    mm300(5),
    mm312(6),
    mm325(7),
    mm350(8),
    mm375(9),
    mm400(10),
    mm425(11),
    mm450(12),
    mm500(13),
    mm525(14),
    mm550(15),
    mm575(16),
    mm600(17),
    mm650(18),
    mm700(19),
    mm750(20),
    mm800(21),
    mm900(22),
    mm1000(23),
    mm1150(24),
    mm1200(25),
    mm1500(26),
    mm1575(27),
    mm1600(28),
    mm1900(29),
    mm2500(30),
    mm3000(31);

    private final int mCrochetHook;

    CrochetHook(int crochetHook)
    {
        mCrochetHook = crochetHook;
    }

    public int getInt()
    {
        return mCrochetHook;
    }

    /**
     * Inverts getInt for all 32 constants; any other code, for example 0 or 32, returns null.
     */
    public static CrochetHook fromInt(int crochetHook_Integer)
    {
        switch (crochetHook_Integer)
        {
            case -999:  return Undefined;
            case 1:  return mm200;
            case 2:  return mm225;
            case 3:  return mm250;
            case 4:  return mm275;
            case 5:  return mm300;
            case 6:  return mm312;
            case 7:  return mm325;
            case 8:  return mm350;
            case 9:  return mm375;
            case 10:  return mm400;
            case 11:  return mm425;
            case 12:  return mm450;
            case 13:  return mm500;
            case 14:  return mm525;
            case 15:  return mm550;
            case 16:  return mm575;
            case 17:  return mm600;
            case 18:  return mm650;
            case 19:  return mm700;
            case 20:  return mm750;
            case 21:  return mm800;
            case 22:  return mm900;
            case 23:  return mm1000;
            case 24:  return mm1150;
            case 25:  return mm1200;
            case 26:  return mm1500;
            case 27:  return mm1575;
            case 28:  return mm1600;
            case 29:  return mm1900;
            case 30:  return mm2500;
            case 31:  return mm3000;
        }
        return null;
    }

    /**
     * Returns the size in millimetres as text without a unit, with only the decimals needed, for
     * example "3.125" for mm312 and "2" for mm200; Undefined gives an empty string.
     */
    public String getTextMetricValue()
    {
        switch (this)
        {
            case Undefined:  return "";
            case mm200:  return "2";
            case mm225:  return "2.25";
            case mm250:  return "2.5";
            case mm275:  return "2.75";
            case mm300:  return "3";
            case mm312:  return "3.125";
            case mm325:  return "3.25";
            case mm350:  return "3.5";
            case mm375:  return "3.75";
            case mm400:  return "4";
            case mm425:  return "4.25";
            case mm450:  return "4.5";
            case mm500:  return "5";
            case mm525:  return "5.25";
            case mm550:  return "5.5";
            case mm575:  return "5.75";
            case mm600:  return "6";
            case mm650:  return "6.5";
            case mm700:  return "7";
            case mm750:  return "7.5";
            case mm800:  return "8";
            case mm900:  return "9";
            case mm1000:  return "10";
            case mm1150:  return "11.5";
            case mm1200:  return "12";
            case mm1500:  return "15";
            case mm1575:  return "15.75";
            case mm1600:  return "16";
            case mm1900:  return "19";
            case mm2500:  return "25";
            case mm3000:  return "30";
        }
        return null;
    }

    public String getTextMetric() {
        String value = getTextMetricValue();
        // The empty check keeps Undefined from producing a bare " mm".
        return (value == null || value.isEmpty() ? "" : value + " mm");
    }

    /**
     * Three sizes have no imperial label and return an empty string: mm250, mm700 and mm750. mm275
     * and mm300 share "C-2", so an imperial label alone cannot identify a size.
     */
    public String getTextImperial() {
        switch (this)
        {
            case Undefined: case mm250: case mm700: case mm750:  return "";
            case mm200:  return "0";
            case mm225:  return "B-1";
            case mm275: case mm300:  return "C-2";
            case mm312:  return "D";
            case mm325:  return "D-3";
            case mm350:  return "E-4";
            case mm375:  return "F-5";
            case mm400:  return "G-6";
            case mm425:  return "G";
            case mm450:  return "7";
            case mm500:  return "H-8";
            case mm525:  return "I";
            case mm550:  return "I-9";
            case mm575:  return "J";
            case mm600:  return "J-10";
            case mm650:  return "K-10.5";
            case mm800:  return "L-11";
            case mm900:  return "M-13";
            case mm1000:  return "N-15";
            case mm1150:  return "P-16";
            case mm1200:  return "O-17";
            case mm1500:  return "P-19";
            case mm1575:  return "Q";
            case mm1600:  return "Q-19";
            case mm1900:  return "S-35";
            case mm2500:  return "50";
            case mm3000: return "T/X";
        }
        return null;
    }

    public String getText() {
        String metric = getTextMetric();
        String imperial = getTextImperial();
        // The imperial label is added only in Imperial mode and only when both parts are
        // non-empty. For mm350 this gives "3.5 mm (E-4)", while mm250 stays "2.5 mm" because it
        // has no imperial label.
        if (Settings.getInstance().getMeasurementSystem() == MeasurementSystem.Imperial &&
                !metric.isEmpty() &&
                imperial != null &&
                !imperial.isEmpty()) {
            metric = metric + " (" + imperial + ")";
        }
        // Undefined ends up with empty metric text and is returned as a single space.
        return !metric.isEmpty() ? metric : " ";
    }

    /**
     * Each label depends on the measurement system at the moment the list is built. A list built
     * in Metric mode therefore keeps metric-only labels after a switch to Imperial.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (CrochetHook crochetHook : CrochetHook.values()) {
            pickerItems.add(new PickerItem(crochetHook.getInt(), crochetHook.getText()));
        }
        return pickerItems;
    }
}
