/*
 * Encodes three picture quality levels as codes 0 to 2, each with a localized label and an integer
 * compression factor, and builds picker entries from all levels.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;

public enum PictureQuality {
    Low(0),
    Medium(1),
    High(2);

    private final int mPictureQuality;

    PictureQuality(int pictureQuality)
    {
        mPictureQuality = pictureQuality;
    }

    public int getInt()
    {
        return mPictureQuality;
    }

    /**
     * Any code outside 0..2 returns null.
     */
    public static PictureQuality fromInt(int pictureQuality_Integer)
    {
        switch (pictureQuality_Integer)
        {
            case 0:  return Low;
            case 1:  return Medium;
            case 2:  return High;
        }
        return null;
    }

    public String getText() {
        switch (this) {
            case Low:  return SharedApplication.getContext().getString(R.string.quality_low);
            case Medium:  return SharedApplication.getContext().getString(R.string.quality_medium);
            case High:  return SharedApplication.getContext().getString(R.string.quality_high);
        }
        return null;
    }

    /**
     * The factor rises with quality: Low gives 10, Medium 40 and High 70. The trailing 0 is
     * reached by no constant, since every value has a case.
     */
    public int getCompressionFactor() {
        switch (this) {
            case Low:  return 10;
            case Medium:  return 40;
            case High:  return 70;
        }
        return 0;
    }

    /**
     * Entries follow declaration order, with Low first, and are keyed by the code rather than by
     * the factor.
     */
    public static ArrayList<PickerItem> getPickerItems() {
        ArrayList<PickerItem> pickerItems = new ArrayList<>();
        for (PictureQuality pictureQuality : PictureQuality.values()) {
            pickerItems.add(new PickerItem(pictureQuality.getInt(), pictureQuality.getText()));
        }
        return pickerItems;
    }
}
