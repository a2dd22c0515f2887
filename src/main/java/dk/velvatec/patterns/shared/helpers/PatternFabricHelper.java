/*
 * Converts fabric measures, which are stored as whole small units, into picker columns, picker
 * values and display text for the fabric unit chosen in Settings, and saves, cancels or deletes a
 * PatternFabric together with its thumbnails. The item-list and picker-value methods pair up by
 * column: 0 is the large unit (meters or yards) and 1 is the small unit (centimeters or inches),
 * with 100 cm or 36 in to one large unit. Weight instead uses three single-digit columns. Storage
 * goes through SharedApplication.getDBHelper() and the attachment files through AttachmentHelper.
 */
package dk.velvatec.patterns.shared.helpers;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;
import java.util.Locale;

public class PatternFabricHelper {
    /**
     * Part 0 lists 0–4 meters or yards; any other part lists 0, 5, … 95 cm or 0–35 in. If the unit
     * matches neither case, max stays -1 and the list is empty.
     */
    static ArrayList<PickerItem> getWidthPickerItems(int part) {
        ArrayList<PickerItem> list = new ArrayList<>();
        String widthUnit = "";
        int max = -1;
        int start = 0;
        int step = 0;

        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                max = part == 0 ? 4 : 95;
                step = part == 0 ? 1 : 5;
                widthUnit = part == 0 ? SharedApplication.getContext().getString(R.string.meters) : SharedApplication.getContext().getString(R.string.centimeters);
                break;
            case Inches:
                max = part == 0 ? 4 : 35;
                step = 1;
                widthUnit = part == 0 ? SharedApplication.getContext().getString(R.string.yards) : SharedApplication.getContext().getString(R.string.inches);
                break;
        }
        for (int i = start; i <= max; i += step) {
            list.add(new PickerItem(i, i + " " + widthUnit));
        }
        return list;
    }

    public static int getWidthPickerValue(int width, int index) {
        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                // The width is split into columns: 235 cm gives 2 at index 0 and 35 at index 1; 80
                // in gives 2 and 8.
                return index == 0 ? width / 100 : width % 100;
            case Inches:
                return index == 0 ? width / 36 : width % 36;
            default:
                return 0;
        }
    }

    /**
     * Width text shows the whole value in small units, for example 235 followed by the centimeters
     * string.
     */
    static String getWidthMeasuringUnitText() {
        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                return SharedApplication.getContext().getString(R.string.centimeters);
            case Inches:
                return SharedApplication.getContext().getString(R.string.inches);
            default:
                return "";
        }
    }

    public static String getWidthText(int width) {
        return width + " " + getWidthMeasuringUnitText();
    }

    static ArrayList<PickerItem> getYardagePickerItems(int part) {
        ArrayList<PickerItem> list = new ArrayList<>();
        String yardageUnit = "";
        int max = -1;
        int start = 0;
        int step = 0;

        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                // Same columns as width, but the large unit goes up to 9.
                max = part == 0 ? 9 : 95;
                step = part == 0 ? 1 : 5;
                yardageUnit = part == 0 ? SharedApplication.getContext().getString(R.string.meters) : SharedApplication.getContext().getString(R.string.centimeters);
                break;
            case Inches:
                max = part == 0 ? 9 : 35;
                step = 1;
                yardageUnit = part == 0 ? SharedApplication.getContext().getString(R.string.yards) : SharedApplication.getContext().getString(R.string.inches);
                break;
        }
        for (int i = start; i <= max; i += step) {
            list.add(new PickerItem(i, i + " " + yardageUnit));
        }
        return list;
    }

    public static int getYardagePickerValue(int yardage, int index) {
        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                // 250 cm gives 2 and 50; 90 in gives 2 and 18.
                return index == 0 ? yardage / 100 : yardage % 100;
            case Inches:
                return index == 0 ? yardage / 36 : yardage % 36;
            default:
                return 0;
        }
    }

    static String getYardageMeasuringUnitText() {
        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                return SharedApplication.getContext().getString(R.string.meters);
            case Inches:
                return SharedApplication.getContext().getString(R.string.yards);
            default:
                return "";
        }
    }

    public static String getYardageText(int yardage) {
        switch (Settings.getInstance().getFabricMeasureUnit()) {
            case Cms:
                // Yardage is shown in the large unit with two decimals: 250 cm gives 2.50 meters
                // and 90 in gives 2.50 yards. The default locale may print a comma as the decimal
                // separator.
                return String.format(Locale.getDefault(), "%.2f", yardage / 100.0) + " " + getYardageMeasuringUnitText();
            case Inches:
                return String.format(Locale.getDefault(), "%.2f", yardage / 36.0) + " " + getYardageMeasuringUnitText();
            default:
                return "";
        }
    }

    static ArrayList<PickerItem> getElasticityPickerItems() {
        ArrayList<PickerItem> list = new ArrayList<>();
        String elasticityUnit = SharedApplication.getContext().getString(R.string.percent);
        // 51 items, 0 to 50 percent, each with a value equal to its percent.
        for (int i = 0; i <= 50; i++) {
            list.add(new PickerItem(i, i + " " + elasticityUnit));
        }
        return list;
    }

    static String getElasticityMeasuringUnitText() {
        return SharedApplication.getContext().getString(R.string.percent);
    }

    public static String getElasticityText(int elasticity) {
        return elasticity + " " + getElasticityMeasuringUnitText();
    }

    static ArrayList<PickerItem> getWeightPickerItems() {
        ArrayList<PickerItem> list = new ArrayList<>();
        // One digit list, 0–9, serves each of the three weight columns.
        for (int i = 0; i <= 9; i++) {
            list.add(new PickerItem(i, String.valueOf(i)));
        }
        return list;
    }

    public static int getWeightPickerValue(int weight, int index) {
        // Index 0 is hundreds, 1 is tens and 2 is units, so 348 gives 3, 4 and 8. A weight above
        // 999 gives a hundreds value past the 0–9 items.
        switch (index) {
            case 0:
                return weight / 100;
            case 1:
                return weight % 100 / 10;
            case 2:
                return weight % 10;
            default:
                return 0;
        }
    }

    static String getWeightMeasuringUnitText() {
        return Settings.getInstance().getWeightMeasureUnit().getText();
    }

    public static String getWeightText(int weight) {
        return weight + " " + getWeightMeasuringUnitText();
    }

    public static void cancelPatternFabric(PatternFabric patternFabric) {
        // Remove attachments of thumbnails that were added but never saved
        for (Thumbnail thumbnail : patternFabric.getThumbnails()) {
            // An id of 0 means the thumbnail has no database row yet, so only its file needs
            // removing.
            if (thumbnail.getDatabaseOperation() == DatabaseOperation.Update
                && thumbnail.getId() == 0) {
                AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
            }
        }
    }

    public static void savePatternFabric(PatternFabric patternFabric,
                                         ArrayList<Thumbnail> thumbnails,
                                         ArrayList<Thumbnail> deletedThumbnailList) {
        long id = patternFabric.getId();
        // Delete removes the fabric and returns at once; the thumbnail lists are not processed.
        if (patternFabric.getDatabaseOperation() == DatabaseOperation.Delete) {
            SharedApplication.getDBHelper().deletePatternFabric(patternFabric);
            return;
        } else  if (patternFabric.getDatabaseOperation() == DatabaseOperation.Update) {
            // The value returned by updatePatternFabric becomes the foreign key for the thumbnails
            // below, and the owning pattern is saved with it. For any other operation the existing
            // id is used and no fabric or pattern row is written.
            id = SharedApplication.getDBHelper().updatePatternFabric(patternFabric);
            SharedApplication.getDBHelper().updatePattern(patternFabric.getPattern());
        }
        // The id is written back only to a fabric that had none.
        if (patternFabric.getId() == 0) patternFabric.setId(id);
        // Update thumbnail sequence and foreign key
        for (int i = 0; i < thumbnails.size(); i++) {
            Thumbnail thumbnail = thumbnails.get(i);
            // Sequence numbers follow list order, starting at 1, so the third thumbnail gets 3.
            // Every thumbnail in the list is written, whatever its own operation.
            thumbnail.setSequenceNo(i + 1);
            thumbnail.setPatternFabricId(id);
            SharedApplication.getDBHelper().updateThumbnail(thumbnail);
        }
        // Delete removed thumbnails from database and file system
        for (Thumbnail thumbnail : deletedThumbnailList) {
            // The file of every removed thumbnail is deleted; the row is deleted only when one
            // exists, that is when the id is above 0.
            AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
            if (thumbnail.getId() > 0) {
                SharedApplication.getDBHelper().deleteThumbnail(thumbnail);
            }
        }
    }

    public static void deletePatternFabric(PatternFabric patternFabric) {
        SharedApplication.getDBHelper().deletePatternFabric(patternFabric);
        // Unlike savePatternFabric, deleting posts PatternFabricChanged once the row is gone.
        SharedApplication.getActivity().postNotification(Notification.PatternFabricChanged);
    }

}
