/*
 * Encodes the metric and imperial systems as codes 0 and 1 and gives each a localized name and
 * fixed unit abbreviations for weight and yardage. getPickerItems builds picker entries from both
 * systems. CrochetHook and KnittingNeedle compare the Settings value against Imperial to decide
 * whether to append imperial size labels.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum MeasurementSystem {
    Metric(0),
    Imperial(1);

    private final int mMeasurementSystem;

    MeasurementSystem(int measurementSystem)
    {
        mMeasurementSystem = measurementSystem;
    }

    public int getInt()
    {
        return mMeasurementSystem;
    }

    /**
     * Codes other than 0 and 1 return null.
     */
    public static MeasurementSystem fromInt(int measurementSystem_Integer)
    {
        switch (measurementSystem_Integer)
        {
            case 0:  return Metric;
            case 1:  return Imperial;
        }
        return null;
    }

    public String getText() {
        switch (this) {
            case Metric:  return SharedApplication.getContext().getString(R.string.measurement_system_metric);
            case Imperial:  return SharedApplication.getContext().getString(R.string.measurement_system_imperial);
        }
        return null;
    }

    /**
     * Unlike getText, these abbreviations are literal strings rather than resources, so they stay
     * the same in every language: "g" or "oz".
     */
    public String getWeightText() {
        switch (this) {
            case Metric:  return "g";
            case Imperial:  return "oz";
        }
        return null;
    }

    /**
     * Metric gives "m" and Imperial gives "yds".
     */
    public String getYardageText() {
        switch (this) {
            case Metric:  return "m";
            case Imperial:  return "yds";
        }
        return null;
    }

    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (MeasurementSystem measurementSystem : MeasurementSystem.values()) {
            pickerItems.add(new PickerItem(measurementSystem.getInt(), measurementSystem.getText()));
        }
        return pickerItems;
    }
}
