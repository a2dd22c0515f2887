/*
 * Shows, adds and edits one yarn record as a list of property rows, and keeps the yarn's picture
 * and PDF attachments as thumbnails. The yarn comes from saved state, from the database by id,
 * from the application's unsaved yarn, or is created new; getListItems then turns it into rows
 * that are editable or read-only according to the controller mode. Picker, text, button, drag and
 * attachment callbacks write into mYarn and the inherited mThumbnails and mDeletedThumbnails, then
 * refresh single rows or rebuild the whole list. The Done menu item either saves through
 * YarnHelper and posts YarnChanged, or hands the yarn to a registered YarnAddedListener when it
 * has no pattern id.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.enums.YarnWeight;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.helpers.YarnHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.YarnAddedListener;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.util.ArrayList;

/**
 * Uses the inherited mControllerMode, mListAdapter, mThumbnails and mDeletedThumbnails alongside
 * its own mYarn. In editable modes it also receives attachment results through
 * AttachmentPickedListener, and it reacts to YarnChanged and DatabaseRestored through
 * NotificationListener.
 */
public class YarnFragment extends PropertyListItemFragment implements NotificationListener, AttachmentPickedListener {

    //region Instance Variables

    private Yarn mYarn;

    //endregion Instance Variables

    //region Constructors

    public static YarnFragment newInstance(ControllerMode controllerMode, long patternId, long yarnId) {
        // Stores the mode as its int form and both ids as longs. onCreate reads the ids back under
        // the same keys, and a yarn id of 0 or less means the yarn is not loaded from the
        // database.
        YarnFragment fragment = new YarnFragment();
        Bundle args = new Bundle();
        args.putInt("ControllerMode", controllerMode.getInt());
        args.putLong("PatternId", patternId);
        args.putLong("YarnId", yarnId);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion Constructors

    //region Fragment Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On re-creation only the serialized yarn is restored from the bundle, and the arguments
        // are not read again.
        if (savedInstanceState != null) {
            mYarn = (Yarn) savedInstanceState.getSerializable("Yarn");
        }
        else if (getArguments() != null) {
            long patternId = getArguments().getLong("PatternId");
            long yarnId = getArguments().getLong("YarnId");
            // A positive yarn id loads the stored yarn and its thumbnails. Any other id takes the
            // unsaved yarn held by SharedApplication, which is a yarn being built before its
            // pattern has an id.
            if (yarnId > 0) {
                mYarn = SharedApplication.getDBHelper().getYarnById(yarnId);
                if (mYarn != null) {
                    mThumbnails = mYarn.getThumbnails();
                }
            }
            else {
                mYarn = SharedApplication.getUnsavedYarn();
                if (mYarn != null) {
                    mThumbnails = mYarn.getThumbnails();
                }
            }
            // Falls back to an empty Yarn when the lookup or the unsaved yarn returns null, so
            // later code can always dereference mYarn.
            if (mYarn == null) {
                mYarn = new Yarn();
            }
            // A positive pattern id links the yarn to that pattern. That link later decides
            // whether Done saves to the database or goes to the YarnAddedListener.
            if (patternId > 0) {
                mYarn.setPatternId(patternId);
            }
        }
        // mYarn is resolved before the base class's onCreate runs, so the yarn is ready by the
        // time that code runs.
        super.onCreate(savedInstanceState);
        // Only editable modes register for attachment results, since attachments can only be added
        // while editing.
        if (mControllerMode.isEditable()) {
            SharedApplication.setAttachmentPickedListener(this);
        }
    }

    /**
     * Serializes the current yarn under the same "Yarn" key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Yarn", mYarn);
    }

    //endregion Fragment Methods

    //region Internal Methods

    @Override
    protected ArrayList<PropertyListItem> getListItems() {
        // Builds the rows in display order: attachment header, picture grid, detail header, then
        // one row per property. In editable modes every property row is present, so the user can
        // fill in blanks. In read-only mode a row appears only when its value is set.
        ArrayList<PropertyListItem> listItems = new ArrayList<>();
        listItems.add(new PropertyListItem(PropertyType.AttachmentHeader, mControllerMode));

        // The picture grid gets a copy of the thumbnails, so later changes to mThumbnails reach
        // the grid only through refreshPictureList or a rebuild.
        if (mControllerMode.isEditable() || mThumbnails.size() > 0) {
            ArrayList<GridListItem> pictureListItems = new ArrayList<>(mThumbnails);
            listItems.add(new PropertyListItem(PropertyType.PictureList, mControllerMode, null, pictureListItems, true, this, this, this));
        }

        listItems.add(new PropertyListItem(PropertyType.DetailHeader, mControllerMode));

        // The pattern row is always shown in Show mode, even while editing, and only when the yarn
        // is linked to a pattern.
        if (mYarn.getPatternId() > 0) {
            listItems.add(new PropertyListItem(PropertyType.Pattern, ControllerMode.Show, mYarn.getPattern().getModel()));
        }
        if (mControllerMode.isEditable() || !mYarn.getName().isEmpty()) {
            listItems.add(new PropertyListItem(PropertyType.Name, mControllerMode, mYarn.getName()));
        }
        if (mControllerMode.isEditable() || !mYarn.getItemNumber().isEmpty()) {
            listItems.add(new PropertyListItem(PropertyType.ItemNumber, mControllerMode, mYarn.getItemNumber()));
        }
        if (mControllerMode.isEditable() || !mYarn.getColor().isEmpty()) {
            listItems.add(new PropertyListItem(PropertyType.Color, mControllerMode, mYarn.getColor()));
        }
        if (mControllerMode.isEditable() || !mYarn.getFiber().isEmpty()) {
            listItems.add(new PropertyListItem(PropertyType.Fiber, mControllerMode, mYarn.getFiber()));
        }
        // A yarn weight counts as set at an int of 0 or more, while needles and hooks below need a
        // value above 0.
        if (mControllerMode.isEditable() || mYarn.getYarnWeight().getInt() >= 0) {
            listItems.add(new PropertyListItem(PropertyType.YarnWeight, mControllerMode, mYarn.getYarnWeight().getText()));
        }
        if (mControllerMode.isEditable() || mYarn.getBallQuantity() > 0) {
            listItems.add(new PropertyListItem(PropertyType.BallQuantity, mControllerMode, YarnHelper.getBallQuantityText(mYarn.getBallQuantity())));
        }
        if (mControllerMode.isEditable() || mYarn.getBallYardage() > 0) {
            listItems.add(new PropertyListItem(PropertyType.BallYardage, mControllerMode, YarnHelper.getBallYardageText(mYarn.getBallYardage())));
        }
        if (mControllerMode.isEditable() || mYarn.getBallWeight() > 0) {
            listItems.add(new PropertyListItem(PropertyType.BallWeight, mControllerMode, YarnHelper.getBallWeightText(mYarn.getBallWeight())));
        }
        // The needle, gauge, hook and crochet gauge rows each combine two values into one row, and
        // each is shown read-only if either of its two values is positive.
        if (mControllerMode.isEditable() || mYarn.getRecommendedKnittingNeedleMin().getInt() > 0 || mYarn.getRecommendedKnittingNeedleMax().getInt() > 0) {
            listItems.add(new PropertyListItem(PropertyType.RecommendedKnittingNeedle, mControllerMode, YarnHelper.getKnittingNeedleText(mYarn.getRecommendedKnittingNeedleMin(), mYarn.getRecommendedKnittingNeedleMax())));
        }
        if (mControllerMode.isEditable() || mYarn.getRecommendedKnittingGaugeStitches() > 0 || mYarn.getRecommendedKnittingGaugeRows() > 0) {
            listItems.add(new PropertyListItem(PropertyType.RecommendedKnittingGauge, mControllerMode, YarnHelper.getKnittingGaugeText(mYarn.getRecommendedKnittingGaugeStitches(), mYarn.getRecommendedKnittingGaugeRows())));
        }
        if (mControllerMode.isEditable() || mYarn.getRecommendedCrochetHookMin().getInt() > 0 || mYarn.getRecommendedCrochetHookMax().getInt() > 0) {
            listItems.add(new PropertyListItem(PropertyType.RecommendedCrochetHook, mControllerMode, YarnHelper.getCrochetHookText(mYarn.getRecommendedCrochetHookMin(), mYarn.getRecommendedCrochetHookMax())));
        }
        if (mControllerMode.isEditable() || mYarn.getRecommendedCrochetGaugeCrochets() > 0 || mYarn.getRecommendedCrochetGaugeRows() > 0) {
            listItems.add(new PropertyListItem(PropertyType.RecommendedCrochetGauge, mControllerMode, YarnHelper.getCrochetGaugeText(mYarn.getRecommendedCrochetGaugeCrochets(), mYarn.getRecommendedCrochetGaugeRows())));
        }
        if (mControllerMode.isEditable() || !mYarn.getNotes().isEmpty()) {
            listItems.add(new PropertyListItem(PropertyType.Notes, mControllerMode, mYarn.getNotes()));
        }
        return listItems;
    }

    /**
     * Returns one more than the highest sequence number in use, so an empty list gives 1, and
     * sequence numbers 1, 4 and 2 give 5. Gaps left by deleted thumbnails are not reused.
     */
    private int getNextThumbnailSequenceNo() {
        int maxSequenceNo = 0;
        for (Thumbnail thumbnail : mThumbnails) {
            if (thumbnail.getSequenceNo() > maxSequenceNo) {
                maxSequenceNo = thumbnail.getSequenceNo();
            }
        }
        maxSequenceNo ++;
        return maxSequenceNo;
    }

    /**
     * Refreshes the grid row in place and then rebuilds all rows. The rebuild also matters in
     * read-only mode, where the grid row exists only when there are thumbnails.
     */
    private void addThumbnail(Thumbnail thumbnail) {
        mThumbnails.add(thumbnail);
        refreshPictureList();
        mListAdapter.setListItems(getListItems());
    }

    /**
     * A removed thumbnail is kept in mDeletedThumbnails so that YarnHelper.saveYarn receives it on
     * Done. Dropping it only from mThumbnails would not pass it along.
     */
    private void removeThumbnail(Thumbnail thumbnail) {
        mThumbnails.remove(thumbnail);
        mDeletedThumbnails.add(thumbnail);
        refreshPictureList();
        mListAdapter.setListItems(getListItems());
    }

    //endregion Internal Methods

    //region ListItemInteractionListener Implementation

    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem) {
        // Property rows react only in editable modes, and thumbnails react only in read-only mode.
        // Picker results come back through onPickerSelected with this fragment as listener.
        super.onListItemClick(holder, listItem);
        if (listItem instanceof PropertyListItem && mControllerMode.isEditable()) {
            PropertyListItem propertyListItem = (PropertyListItem) listItem;
            switch (propertyListItem.getPropertyType()) {
                case BallQuantity:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.BallQuantity.getText(), mYarn.getBallQuantity(), this);
                    break;
                case BallWeight:
                    // Ball weight is shown as digit columns taken from getWeightPickerValue at
                    // positions 0, 1 and 2. Metric uses three columns. Imperial puts 0 in the
                    // third slot and the position 2 digit in the fourth, matching how
                    // onPickerSelected reads val4 as tenths.
                    switch (Settings.getInstance().getMeasurementSystem()) {
                        case Metric:
                            PickerHelper.showPickerDialog(propertyListItem, PropertyType.BallWeight.getText(), YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 0), YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 1), YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 2), this);
                            break;
                        case Imperial:
                            PickerHelper.showPickerDialog(propertyListItem, PropertyType.BallWeight.getText(), YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 0), YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 1), 0, YarnHelper.getWeightPickerValue(mYarn.getBallWeight(), 2), this);
                            break;
                    }
                    break;
                case BallYardage:
                    // Ball yardage is split the same way into three digit columns, which
                    // onPickerSelected recombines as hundreds, tens and ones.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.BallYardage.getText(), YarnHelper.getYardagePickerValue(mYarn.getBallYardage(), 0), YarnHelper.getYardagePickerValue(mYarn.getBallYardage(), 1), YarnHelper.getYardagePickerValue(mYarn.getBallYardage(), 2), this);
                    break;
                case Notes:
                    // Notes is edited in place, not with a picker. The keyboard is shown and focus
                    // moved only when the row has an edit field that is not already focused.
                    if (holder.mEditTextView != null && !holder.mEditTextView.hasFocus()) {
                        getSharedActivity().showSoftKeyboard();
                        holder.mEditTextView.requestFocus();
                    }
                    break;
                case RecommendedCrochetGauge:
                    // Two-value pickers put the first value in slot one and the second in slot
                    // three, with 0 in the slots between. onPickerSelected reads only val1 and
                    // val3 for these types.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.RecommendedCrochetGauge.getText(), mYarn.getRecommendedCrochetGaugeCrochets(), 0, mYarn.getRecommendedCrochetGaugeRows(), 0, this);
                    break;
                case RecommendedCrochetHook:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.RecommendedCrochetHook.getText(), mYarn.getRecommendedCrochetHookMin().getInt(), 0, mYarn.getRecommendedCrochetHookMax().getInt(), this);
                    break;
                case RecommendedKnittingGauge:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.RecommendedKnittingGauge.getText(), mYarn.getRecommendedKnittingGaugeStitches(), 0, mYarn.getRecommendedKnittingGaugeRows(), 0, this);
                    break;
                case RecommendedKnittingNeedle:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.RecommendedKnittingNeedle.getText(), mYarn.getRecommendedKnittingNeedleMin().getInt(), 0, mYarn.getRecommendedKnittingNeedleMax().getInt(), this);
                    break;
                case YarnWeight:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.YarnWeight.getText(), mYarn.getYarnWeight().getInt(), this);
                    break;
            }
        }
        if (listItem instanceof Thumbnail && !mControllerMode.isEditable()) {
            Thumbnail thumbnail = (Thumbnail) listItem;
            switch (thumbnail.getAttachmentType()) {
                case Picture:
                    // A picture opens by this yarn id and sequence number, and a PDF opens by file
                    // name under the yarn's name as title.
                    getSharedActivity().pushFragment(PictureFragment.newInstance(0, 0, 0, thumbnail.getYarnId(), thumbnail.getSequenceNo()));
                    break;
                case PDF:
                    getSharedActivity().pushFragment(PDFFragment.newInstance(mYarn.getName(), thumbnail.getFileName()));
                    break;
            }
        }
    }

    //endregion ListItemInteractionListener Implementation

    //region ListItemDragListener Implementation

    @Override
    public void onDragCompleted(ListItem listItem, int fromPosition, int toPosition) {
        // Only a drag inside the picture grid reorders thumbnails. Removing first shifts the later
        // indices, so with A, B, C a move from 0 to 2 leaves B, C, then inserts A at 2, giving B,
        // C, A.
        if (listItem instanceof PropertyListItem && ((PropertyListItem) listItem).getPropertyType() == PropertyType.PictureList) {
            Thumbnail thumbnail = mThumbnails.remove(fromPosition);
            mThumbnails.add(toPosition, thumbnail);
            refreshPictureList();
        }
    }

    //endregion ListItemDragListener Implementation

    //region PickerDialogListener Implementation

    @Override
    public void onPickerSelected(PropertyListItem propertyListItem, int val1, int val2, int val3, int val4, int val5) {
        // Each case writes the picked values into mYarn, sets the row's display text, and redraws
        // only that row.
        switch (propertyListItem.getPropertyType()) {
            case BallQuantity:
                mYarn.setBallQuantity(val1);
                propertyListItem.setValue(YarnHelper.getBallQuantityText(val1));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case BallWeight:
                switch (Settings.getInstance().getMeasurementSystem()) {
                    case Metric:
                        // Metric weight is hundreds, tens and ones, so 1, 2, 5 gives 125. Imperial
                        // is tens, ones and val4 in tenths, so 3, 5 with val4 of 7 gives 35.7, and
                        // val3 is not used.
                        mYarn.setBallWeight((val1 * 100) + (val2 * 10) + val3);
                        break;
                    case Imperial:
                        mYarn.setBallWeight((float) (val1 * 10) + (float) (val2) + (float) (val4 / 10.0));
                        break;
                }
                propertyListItem.setValue(YarnHelper.getBallWeightText(mYarn.getBallWeight()));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case BallYardage:
                // Yardage uses the same hundreds, tens and ones rule, so 4, 0, 7 gives 407.
                mYarn.setBallYardage((val1 * 100) + (val2 * 10) + val3);
                propertyListItem.setValue(YarnHelper.getBallYardageText(mYarn.getBallYardage()));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case RecommendedCrochetGauge:
                mYarn.setRecommendedCrochetGaugeCrochets(val1);
                mYarn.setRecommendedCrochetGaugeRows(val3);
                propertyListItem.setValue(YarnHelper.getCrochetGaugeText(val1, val3));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case RecommendedCrochetHook:
                // If fromInt returns null for a picked value, the yarn keeps its previous hook,
                // and the same applies to needles below.
                CrochetHook crochetHookMin  = CrochetHook.fromInt(val1);
                if (crochetHookMin != null) {
                    mYarn.setRecommendedCrochetHookMin(crochetHookMin);
                }
                CrochetHook crochetHookMax = CrochetHook.fromInt(val3);
                if (crochetHookMax != null) {
                    mYarn.setRecommendedCrochetHookMax(crochetHookMax);
                }
                propertyListItem.setValue(YarnHelper.getCrochetHookText(CrochetHook.fromInt(val1), CrochetHook.fromInt(val3)));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case RecommendedKnittingGauge:
                mYarn.setRecommendedKnittingGaugeStitches(val1);
                mYarn.setRecommendedKnittingGaugeRows(val3);
                propertyListItem.setValue(YarnHelper.getKnittingGaugeText(val1, val3));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case RecommendedKnittingNeedle:
                KnittingNeedle knittingNeedleMin = KnittingNeedle.fromInt(val1);
                if (knittingNeedleMin != null) {
                    mYarn.setRecommendedKnittingNeedleMin(knittingNeedleMin);
                }
                KnittingNeedle knittingNeedleMax = KnittingNeedle.fromInt(val3);
                if (knittingNeedleMax != null) {
                    mYarn.setRecommendedKnittingNeedleMax(knittingNeedleMax);
                }
                propertyListItem.setValue(YarnHelper.getKnittingNeedleText(KnittingNeedle.fromInt(val1), KnittingNeedle.fromInt(val3)));
                mListAdapter.refreshListItem(propertyListItem);
                break;
            case YarnWeight:
                // An unknown weight value leaves both the yarn and the row text unchanged, though
                // the row is still redrawn.
                YarnWeight yarnWeight = YarnWeight.fromInt(val1);
                if (yarnWeight != null) {
                    mYarn.setYarnWeight(yarnWeight);
                    propertyListItem.setValue(yarnWeight.getText());
                }
                mListAdapter.refreshListItem(propertyListItem);
                break;
        }
    }

    //endregion PickerDialogListener Implementation

    //region TextWatcherListener Implementation

    @Override
    public void onTextChanged(PropertyListItem propertyListItem, String text) {
        // Only the five text properties update the yarn. For every type the typed text is still
        // stored on the row and the row redrawn, so the adapter shows what was typed.
        switch (propertyListItem.getPropertyType()) {
            case Color:
                mYarn.setColor(text);
                break;
            case Fiber:
                mYarn.setFiber(text);
                break;
            case ItemNumber:
                mYarn.setItemNumber(text);
                break;
            case Name:
                mYarn.setName(text);
                break;
            case Notes:
                mYarn.setNotes(text);
                break;
        }
        propertyListItem.setValue(text);
        mListAdapter.refreshListItem(propertyListItem);
    }

    //endregion TextWatcherListener Implementation

    //region ButtonClickListener Implementation

    @Override
    public void onButtonClicked(ListItem listItem, Button button) {
        // Camera and PDF ask the activity for an attachment with this fragment as listener, and
        // the result arrives in didPickAttachment.
        switch (button) {
            case Camera:
                getSharedActivity().pickAttachment(this, AttachmentType.Picture);
                break;
            case PDF:
                getSharedActivity().pickAttachment(this, AttachmentType.PDF);
                break;
            case Delete:
                // Delete applies only to thumbnail items and goes through removeThumbnail, so the
                // deletion reaches the save on Done.
                if (listItem instanceof Thumbnail) {
                    removeThumbnail((Thumbnail) listItem);
                }
                break;
            case Help:
                // Help shows a message only for the attachment and detail headers. Any other row
                // does nothing.
                if (listItem instanceof PropertyListItem) {
                    PropertyListItem propertyListItem = (PropertyListItem) listItem;
                    if (propertyListItem.getPropertyType() == PropertyType.AttachmentHeader) {
                        AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), HelpHelper.getHelpMessageForPatternYarnAttachmentsSection(mControllerMode, mYarn));
                        alertDialog.show();
                    }
                    if (propertyListItem.getPropertyType() == PropertyType.DetailHeader) {
                        AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), HelpHelper.getHelpMessageForPatternFabricDetailsSection(mControllerMode));
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    //endregion ButtonClickListener Implementation

    //region AttachmentPickedListener Implementation

    @Override
    public void didPickAttachment(byte[] data, String fileName, AttachmentType attachmentType) {
        // The new thumbnail is tied to the current yarn id and gets the next sequence number. The
        // other numeric fields start at 0.
        Thumbnail thumbnail = new Thumbnail(0, fileName, 0, getNextThumbnailSequenceNo(), data, mYarn.getId(), attachmentType.getInt(), 0);
        addThumbnail(thumbnail);
    }

    //endregion AttachmentPickedListener Implementation

    //region Picture List Methods

    private void refreshPictureList() {
        // Finds the grid row by an id equal to the PictureList type's int. When the row is absent,
        // as in read-only mode with no thumbnails, nothing is updated and only a full rebuild adds
        // it.
        PropertyListItem pictureListItem = mListAdapter.getListItemById(PropertyType.PictureList.getInt());
        if (pictureListItem != null) {
            pictureListItem.setListItems(new ArrayList<GridListItem>(mThumbnails));
        }
    }

    //endregion Picture List Methods

    //region BaseFragment Implementation

    @Override
    public String getToolbarTitle() {
        // Add and Edit use fixed titles. Other modes show the yarn name, or the generic yarn title
        // when the name is empty.
        switch (mControllerMode) {
            case Add:
                return getString(R.string.add_yarn);
            case Edit:
                return getString(R.string.edit_yarn);
            default:
                return mYarn.getName().isEmpty() ? SharedApplication.getContext().getString(R.string.yarn) : mYarn.getName();
        }
    }

    /**
     * Edit and Delete are offered only when reading, Done only when editing, and Help only when
     * the help setting is on.
     */
    @Override
    public Menu getToolbarMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_detail);
        Menu menu = toolbar.getMenu();
        SharedApplication.setMenuItemVisible(menu, R.id.menu_edit, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_done, mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_delete, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());
        return super.getToolbarMenu(toolbar);
    }

    /**
     * Editable modes use a close icon instead of the base class's icon.
     */
    @Override
    protected Drawable getToolbarNavigationIcon() {
        if (mControllerMode.isEditable()) {
            return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
        }
        else {
            return super.getToolbarNavigationIcon();
        }
    }

    /**
     * The navigation button dismisses the fragment without going through the Done path, so nothing
     * is saved or handed to a listener.
     */
    @Override
    protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFragment();
            }
        };
    }

    /**
     * Edit opens a new fragment in Edit mode for the same pattern and yarn ids.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            getSharedActivity().pushDialogFragment(YarnFragment.newInstance(ControllerMode.Edit, mYarn.getPatternId(), mYarn.getId()));
            return true;
        }
        else if (item.getItemId() == R.id.menu_done) {
            // A linked yarn is saved with its current and deleted thumbnails, and YarnChanged is
            // posted so fragments that handle that notification can reload it.
            if (mYarn.getPatternId() > 0) {
                YarnHelper.saveYarn(mYarn, mThumbnails, mDeletedThumbnails);
                getSharedActivity().postNotification(Notification.YarnChanged);
            }
            else {
                // An unlinked yarn is not written here. The unsaved yarn is cleared, and the yarn
                // with its thumbnails goes to the registered listener, which is then cleared so it
                // is used at most once.
                SharedApplication.setUnsavedYarn(null);
                YarnAddedListener yarnAddedListener = SharedApplication.getYarnAddedListener();
                if (yarnAddedListener != null) {
                    mYarn.setThumbnails(mThumbnails);
                    // Add reports a new yarn. Any other mode reports that the unsaved yarn already
                    // held by the listener was changed.
                    if (mControllerMode == ControllerMode.Add) {
                        yarnAddedListener.didAddYarn(mYarn);
                    }
                    else {
                        yarnAddedListener.didEditUnsavedYarn();
                    }
                    SharedApplication.setYarnAddedListener(null);
                }
            }
            dismissFragment();
            return true;
        }
        else if (item.getItemId() == R.id.menu_delete) {
            // The yarn is deleted and the fragment closed only after the user confirms in the
            // dialog.
            showDeleteDialog(getString(R.string.yarn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    YarnHelper.deleteYarn(mYarn);
                    dismissFragment();
                }
            });
            return true;
        }
        else {
            return super.onMenuItemClick(item);
        }
    }

    /**
     * Returns the yarn help text for the current mode.
     */
    @Override
    public CharSequence getHelpMessage() {
        return HelpHelper.getHelpMessageForYarn(mControllerMode);
    }

    //endregion BaseFragment Implementation

    //region NotificationListener Implementation

    @Override
    public void handleNotification(Notification notification) {
        // YarnChanged reloads the yarn and its thumbnails from the database by id and rebuilds
        // every row and the toolbar, so a read-only view reflects edits saved elsewhere.
        // DatabaseRestored closes the fragment.
        switch (notification) {
            case YarnChanged:
                mYarn = SharedApplication.getDBHelper().getYarnById(mYarn.getId());
                mThumbnails = mYarn.getThumbnails();
                refreshPictureList();
                mListAdapter.setListItems(getListItems());
                updateToolbar();
                break;
            case DatabaseRestored:
                dismissFragment();
                break;
        }
    }

    //endregion NotificationListener Implementation
}
