/*
 * Persists pattern edits and guards pattern creation through the application's database helper.
 * savePattern writes a pattern, then its thumbnails, then its fabrics (sewing variant) or yarns
 * (knitting variant) with their own thumbnails, and finally its category links, handing the
 * pattern id down to each child. Thumbnail attachment files are removed on cancel or delete, and
 * canAddPattern enforces the lite limit before a pattern is added.
 */
package dk.velvatec.patterns.shared.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.util.ArrayList;

/**
 * Handling Pattern changes
 */
public class PatternHelper {
    /**
     * Writes only the list entries marked Update, while every entry of deletedList is deleted
     * regardless of its operation.
     */
    public static void savePatternList(ArrayList<Pattern> list, ArrayList<Pattern> deletedList) {
        for (Pattern pattern : list) {
            if (pattern.getDatabaseOperation() == DatabaseOperation.Update) {
                SharedApplication.getDBHelper().updatePattern(pattern);
            }
        }
        for (Pattern pattern : deletedList) {
            SharedApplication.getDBHelper().deletePattern(pattern);
        }
    }

    public static void cancelPattern(Pattern pattern) {
        //Slet nye tilføjede thumbnails
        for (Thumbnail thumbnail : pattern.getThumbnails()) {
            // A thumbnail marked Update with id 0 was never stored, so only its attachment file
            // exists and that file is removed. Stored thumbnails are kept.
            if (thumbnail.getDatabaseOperation() == DatabaseOperation.Update && thumbnail.getId() == 0) {
                AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
            }
        }
    }

    public static void savePattern(Pattern pattern, ArrayList<Thumbnail> thumbnailList, ArrayList<Thumbnail> deletedThumbnailList, ArrayList<PatternFabric> patternFabricList, ArrayList<PatternFabric> deletedPatternFabricList, ArrayList<Yarn> yarnList, ArrayList<Yarn> deletedYarnList) {
        // Delete removes the pattern and returns at once, so the child lists and category links
        // are not processed. Otherwise patternId is the id returned by updatePattern when the
        // pattern is marked Update, or the existing id when it is not.
        long patternId = pattern.getId();
        if (pattern.getDatabaseOperation() == DatabaseOperation.Delete) {
            SharedApplication.getDBHelper().deletePattern(pattern);
            return;
        } else {
            if (pattern.getDatabaseOperation() == DatabaseOperation.Update) {
                patternId = SharedApplication.getDBHelper().updatePattern(pattern);
            }
            // A new pattern (id 0) takes the returned id, so later calls on the same object see
            // the stored id.
            if (pattern.getId() == 0) {
                pattern.setId(patternId);
            }

            //Thumbnails
            int sequenceNo = 0;
            for (Thumbnail thumbnail : thumbnailList) {
                // Sequence numbers run 1, 2, 3 in list order, so the list order is what gets
                // stored, and every remaining thumbnail is rewritten.
                sequenceNo++;
                thumbnail.setSequenceNo(sequenceNo);
                thumbnail.setPatternId(patternId);
                SharedApplication.getDBHelper().updateThumbnail(thumbnail);
            }
            //Slet filer for slettede thumbnails
            for (Thumbnail thumbnail : deletedThumbnailList) {
                // The file is deleted for every removed thumbnail, but a database row exists, and
                // is deleted, only for ids above zero.
                AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
                if (thumbnail.getId() > 0) {
                    SharedApplication.getDBHelper().deleteThumbnail(thumbnail);
                }
            }

            //Stof
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                for (int i = 0; i < patternFabricList.size(); i++) {
                    PatternFabric patternFabric = patternFabricList.get(i);
                    ArrayList<Thumbnail> patternFabricThumbnails = new ArrayList<>();
                    // Only a fabric not yet linked to a pattern has its thumbnails saved here.
                    // Those thumbnails take the fabric id returned by updatePatternFabric, so the
                    // fabric row must be written first. For an already linked fabric, the empty
                    // list skips the thumbnail loop.
                    if (patternFabric.getPatternId() <= 0) {
                        patternFabricThumbnails = patternFabric.getThumbnails();
                    }
                    patternFabric.setPatternId(patternId);
                    long patternFabricId = SharedApplication.getDBHelper().updatePatternFabric(patternFabric);
                    // The null check covers a fabric whose getThumbnails gives null. Sequence
                    // numbers restart at 1 for each fabric.
                    if (patternFabricThumbnails != null) {
                        for (int j = 0; j < patternFabricThumbnails.size(); j++) {
                            Thumbnail thumbnail = patternFabricThumbnails.get(j);
                            thumbnail.setSequenceNo(j + 1);
                            thumbnail.setPatternFabricId(patternFabricId);
                            SharedApplication.getDBHelper().updateThumbnail(thumbnail);
                        }
                    }
                }
                for (PatternFabric patternFabric : deletedPatternFabricList) {
                    // A fabric removed before it was ever stored (id 0) needs no database delete.
                    if (patternFabric.getId() > 0) {
                        SharedApplication.getDBHelper().deletePatternFabric(patternFabric);
                    }
                }
            } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
                for (int i = 0; i < yarnList.size(); i++) {
                    Yarn yarn = yarnList.get(i);
                    ArrayList<Thumbnail> yarnThumbnails = new ArrayList<>();
                    // Same rule as for fabrics: thumbnails are saved only for yarns not yet linked
                    // to a pattern, and they take the id returned by updateYarn.
                    if (yarn.getPatternId() <= 0) {
                        yarnThumbnails = yarn.getThumbnails();
                    }
                    yarn.setPatternId(patternId);
                    long yarnId = SharedApplication.getDBHelper().updateYarn(yarn);
                    if (yarnThumbnails != null) {
                        for (int j = 0; j < yarnThumbnails.size(); j++) {
                            Thumbnail thumbnail = yarnThumbnails.get(j);
                            thumbnail.setSequenceNo(j + 1);
                            thumbnail.setYarnId(yarnId);
                            SharedApplication.getDBHelper().updateThumbnail(thumbnail);
                        }
                    }
                }
                for (Yarn yarn : deletedYarnList) {
                    if (yarn.getId() > 0) {
                        SharedApplication.getDBHelper().deleteYarn(yarn);
                    }
                }
            }
        }
        // Category links are applied after the pattern id is known. Update adds a link, Delete
        // removes it, and other operations are ignored.
        for (Category category : pattern.getCategories()) {
            if (category.getDatabaseOperation() == DatabaseOperation.Update) {
                SharedApplication.getDBHelper().addPatternCategory(pattern, category);
            }
            if (category.getDatabaseOperation() == DatabaseOperation.Delete) {
                SharedApplication.getDBHelper().removePatternCategory(pattern, category);
            }
        }
    }

    public static boolean canAddPattern() {
        // Returns true at once for the full version or when fewer than 10 patterns exist.
        // Otherwise it shows a dialog whose positive button opens the full version's store page,
        // and it returns false without waiting for the user.
        if (!SharedApplication.isLiteVersion() || SharedApplication.getDBHelper().getPatternCount() < 10) {
            return true;
        }

        AlertDialog alertDialog = new AlertDialog(R.string.lite_pattern_limit_reached, R.string.lite_pattern_limit);
        alertDialog.setPositiveButton(R.string.lite_show_on_google_play,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dk.velvatec.patterns.full");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        SharedApplication.getActivity().startActivity(intent);
                    }
                }
        );
        alertDialog.show();

        return false;
    }

    public static void deletePattern(Pattern pattern) {
        SharedApplication.getDBHelper().deletePattern(pattern);
        // Posts PatternChanged to the current activity once the pattern has been deleted.
        SharedApplication.getActivity().postNotification(Notification.PatternChanged);
    }
}
