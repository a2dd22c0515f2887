/*
 * Enumerates knitting needle sizes with integer codes, millimetre size strings and US size labels.
 * getText joins the metric text and the US label when the Settings singleton reports the Imperial
 * system, and otherwise shows the metric text alone. getPickerItems turns each constant, Undefined
 * first, into a picker entry keyed by its code, and fromInt inverts getInt.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum KnittingNeedle {
    /**
     * Undefined carries -999; the sized constants carry 1 to 32 in declaration order, equal to
     * their ordinal, running from 1.5 mm up to 35 mm.
     */
    Undefined(-999),
    mm150(1),
    mm175(2),
    mm200(3),
    mm225(4),
    mm250(5),
    mm275(6),
    mm300(7),
    mm325(8),
    mm350(9),
    mm375(10),
    mm400(11),
    mm425(12),
    mm450(13),
    mm500(14),
    mm525(15),
    mm550(16),
    mm575(17),
    mm600(18),
    mm650(19),
    mm700(20),
    mm750(21),
    mm800(22),
    mm900(23),
    mm1000(24),
    mm1200(25),
    mm1250(26),
    mm1275(27),
    mm1500(28),
    mm1600(29),
    mm1900(30),
    mm2500(31),
    mm3500(32);

    private final int mKnittingNeedle;

    KnittingNeedle(int needle)
    {
        mKnittingNeedle = needle;
    }

    public int getInt()
    {
        return mKnittingNeedle;
    }

    /**
     * Each of the 33 codes maps back to its constant; any other value, such as 0 or 33, returns
     * null.
     */
    public static KnittingNeedle fromInt(int needle_Integer)
    {
        switch (needle_Integer)
        {
            case -999:  return Undefined;
            case 1:  return mm150;
            case 2:  return mm175;
            case 3:  return mm200;
            case 4:  return mm225;
            case 5:  return mm250;
            case 6:  return mm275;
            case 7:  return mm300;
            case 8:  return mm325;
            case 9:  return mm350;
            case 10:  return mm375;
            case 11:  return mm400;
            case 12:  return mm425;
            case 13:  return mm450;
            case 14:  return mm500;
            case 15:  return mm525;
            case 16:  return mm550;
            case 17:  return mm575;
            case 18:  return mm600;
            case 19:  return mm650;
            case 20:  return mm700;
            case 21:  return mm750;
            case 22:  return mm800;
            case 23:  return mm900;
            case 24:  return mm1000;
            case 25:  return mm1200;
            case 26:  return mm1250;
            case 27:  return mm1275;
            case 28:  return mm1500;
            case 29:  return mm1600;
            case 30:  return mm1900;
            case 31:  return mm2500;
            case 32:  return mm3500;
        }
        return null;
    }

    /**
     * Gives the size in millimetres without a unit, for example "12.75" for mm1275; Undefined
     * gives an empty string so that getTextMetric can detect it.
     */
    public String getTextMetricValue()
    {
        switch (this)
        {
            case Undefined:  return "";
            case mm150:  return "1.5";
            case mm175:  return "1.75";
            case mm200:  return "2";
            case mm225:  return "2.25";
            case mm250:  return "2.5";
            case mm275:  return "2.75";
            case mm300:  return "3";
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
            case mm1200:  return "12";
            case mm1250:  return "12.5";
            case mm1275:  return "12.75";
            case mm1500:  return "15";
            case mm1600:  return "16";
            case mm1900:  return "19";
            case mm2500:  return "25";
            case mm3500:  return "35";
        }
    return null;
    }

    public String getTextMetric() {
        String value = getTextMetricValue();
        // An empty value yields an empty string rather than " mm".
        return (value == null || value.isEmpty() ? "" : value + " mm");
    }

    /**
     * Every sized constant has a US label, but neighbouring sizes often share one: mm1200, mm1250
     * and mm1275 all give "US 17". Only Undefined returns an empty string.
     */
    public String getTextImperial() {
        switch (this)
        {
            case Undefined:  return "";
            case mm150:  return "US 000";
            case mm175:  return "US 00";
            case mm200:  return "US 0";
            case mm225: case mm250:  return "US 1";
            case mm275:  return "US 2";
            case mm300: case mm325:  return "US 3";
            case mm350:  return "US 4";
            case mm375:  return "US 5";
            case mm400: case mm425:  return "US 6";
            case mm450:  return "US 7";
            case mm500:  return "US 8";
            case mm525: case mm550:  return "US 9";
            case mm575: case mm600:  return "US 10";
            case mm650: case mm700:  return "US 10.5";
            case mm750: case mm800:  return "US 11";
            case mm900:  return "US 13";
            case mm1000:  return "US 15";
            case mm1200: case mm1250: case mm1275:  return "US 17";
            case mm1500: case mm1600:  return "US 19";
            case mm1900:  return "US 35";
            case mm2500:  return "US 50";
            case mm3500: return "US 70";
        }
        return null;
    }

    /**
     * Reads the current system from Settings on each call, so the same constant gives different
     * text under different settings.
     */
    public String getText() {
        String metric = getTextMetric();
        String imperial = getTextImperial();
        // In Imperial mode mm400 becomes "4 mm (US 6)" and mm425 becomes "4.25 mm (US 6)", so the
        // metric part keeps the two apart; in Metric mode both show only the metric text.
        if (Settings.getInstance().getMeasurementSystem() == MeasurementSystem.Imperial &&
                !metric.isEmpty() &&
                imperial != null &&
                !imperial.isEmpty()) {
            metric = metric + " (" + imperial + ")";
        }
        // Only Undefined reaches this point with empty text, and it gets a single space.
        return !metric.isEmpty() ? metric : " ";
    }

    /**
     * Labels are fixed when the list is built, so a change to the measurement system needs a new
     * list to show the other format.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (KnittingNeedle knittingNeedle : KnittingNeedle.values()) {
            pickerItems.add(new PickerItem(knittingNeedle.getInt(), knittingNeedle.getText()));
        }
        return pickerItems;
    }
}
