/*
 * Shows, adds or edits one fabric of a sewing pattern as a list of property rows plus a grid of
 * attached pictures and PDFs. onCreate takes the fabric from saved state, from the database by id,
 * or from the application's unsaved fabric, and getListItems turns it into rows whose presence
 * depends on the controller mode and on which values are set. Picker and text callbacks write
 * straight into mPatternFabric and refresh only the touched row, while attachment picks and
 * deletes change mThumbnails and mDeletedThumbnails and rebuild the list. The Done item either
 * saves through PatternFabricHelper and posts PatternFabricChanged, or, with no pattern id, hands
 * the fabric to the registered PatternFabricAddedListener. Change and restore notifications reload
 * the fabric, or close the screen if it no longer exists.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PatternFabricHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PatternFabricAddedListener;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.util.ArrayList;

/**
 * The fragment is its own listener throughout: it is passed to picker dialogs and to the picture
 * row, and it receives notifications and picked attachments.
 */
public class PatternFabricFragment extends PropertyListItemFragment implements NotificationListener, AttachmentPickedListener
{
    /**
     * The fabric being shown or edited; after the arguments branch of onCreate it is never null,
     * because a blank PatternFabric is created when nothing is found.
     */
    private PatternFabric mPatternFabric;

    /**
     * The mode is stored as its int value next to both ids. A fabric id of 0 means the unsaved
     * fabric is edited, and a pattern id of 0 leaves the loaded fabric's pattern id untouched.
     */
    public static PatternFabricFragment newInstance(ControllerMode pControllerMode, long pPatternId, long pPatternFabricId)
    {
        PatternFabricFragment fragment = new PatternFabricFragment();

        Bundle args = new Bundle();
        args.putInt("ControllerMode", pControllerMode.getInt());
        args.putLong("PatternId", pPatternId);
        args.putLong("PatternFabricId", pPatternFabricId);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Saved state wins over the arguments so that edits in progress survive recreation;
        // mThumbnails is not set in this branch.
        if (savedInstanceState != null)
        {
            mPatternFabric = (PatternFabric)savedInstanceState.getSerializable("PatternFabric");
        }
        else if (getArguments() != null)
        {
            long lPatternId = getArguments().getLong("PatternId");
            long lPatternFabricId = getArguments().getLong("PatternFabricId");

            // An id of 0 also covers a missing argument, because Bundle.getLong returns 0. In that
            // case the unsaved fabric whose row was tapped is edited; Add clears it first.
            if (lPatternFabricId > 0)
            {
                mPatternFabric = SharedApplication.getDBHelper().getPatternFabricById(lPatternFabricId);
            }
            else
            {
                mPatternFabric = SharedApplication.getUnsavedPatternFabric();
            }

            if (mPatternFabric != null)
            {
                // Thumbnails are read before the blank-fabric fallback, so when no fabric is found
                // mThumbnails is left as it was.
                mThumbnails = mPatternFabric.getThumbnails();
            }

            if (mPatternFabric == null)
            {
                mPatternFabric = new PatternFabric();
            }

            // A positive pattern id ties the fabric to a stored pattern. That decides whether the
            // Pattern row appears and whether Done saves to the database or hands the fabric to a
            // listener.
            if (lPatternId > 0)
            {
                mPatternFabric.setPatternId(lPatternId);
            }
        }

        // mControllerMode is only read after this call, so the mode check below must stay after
        // it.
        super.onCreate(savedInstanceState);

        if (mControllerMode.isEditable())
        {
            // Only editable modes register for picked attachments, so didPickAttachment is not
            // expected in Show mode.
            SharedApplication.setAttachmentPickedListener(this);
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The whole fabric is serialized, including unsaved edits, and onCreate reads it back
        // under the same key.
        outState.putSerializable("PatternFabric", mPatternFabric);
    }

    /**
     * In editable modes every row is added so each value can be set. Otherwise a row appears only
     * when its value is set, meaning a non-empty string or a number above 0. For example, in Show
     * mode a fabric with width 0 and yardage 150 gets a Yardage row but no Width row.
     */
    protected ArrayList<PropertyListItem> getListItems()
    {
        ArrayList<PropertyListItem> lListItems = new ArrayList<>();

        lListItems.add(new PropertyListItem(PropertyType.AttachmentHeader, mControllerMode));
        if (mControllerMode.isEditable() || mThumbnails.size() > 0)
        {
            // The row gets its own copy of the list; refreshPictureList copies again whenever
            // mThumbnails changes.
            ArrayList<GridListItem> lThumbnails = new ArrayList<>(mThumbnails);
            lListItems.add(new PropertyListItem(PropertyType.PictureList, mControllerMode, null, lThumbnails, true, this, this, this));
        }

        lListItems.add(new PropertyListItem(PropertyType.DetailHeader, mControllerMode));
        if (mPatternFabric.getPatternId() > 0)
        {
            // The Pattern row is always read-only, whatever the mode, and appears whenever the
            // fabric belongs to a stored pattern.
            lListItems.add(new PropertyListItem(PropertyType.Pattern, ControllerMode.Show, mPatternFabric.getPattern().getModel()));
        }
        if (mControllerMode.isEditable() || !mPatternFabric.getType().isEmpty())
        {
            lListItems.add(new PropertyListItem(PropertyType.FabricType, mControllerMode, mPatternFabric.getType()));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getElasticity() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.Elasticity, mControllerMode, PatternFabricHelper.getElasticityText(mPatternFabric.getElasticity())));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getWidth() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.Width, mControllerMode, PatternFabricHelper.getWidthText(mPatternFabric.getWidth())));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getYardage() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.Yardage, mControllerMode, PatternFabricHelper.getYardageText(mPatternFabric.getYardage())));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getAlternativeWidth() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.AlternativeWidth, mControllerMode, PatternFabricHelper.getWidthText(mPatternFabric.getAlternativeWidth())));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getAlternativeYardage() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.AlternativeYardage, mControllerMode, PatternFabricHelper.getYardageText(mPatternFabric.getAlternativeYardage())));
        }
        if (mControllerMode.isEditable() || (mPatternFabric.getWeight() > 0))
        {
            lListItems.add(new PropertyListItem(PropertyType.Weight, mControllerMode, PatternFabricHelper.getWeightText(mPatternFabric.getWeight())));
        }
        if (mControllerMode.isEditable() || !mPatternFabric.getNotes().isEmpty())
        {
            lListItems.add(new PropertyListItem(PropertyType.Notes, mControllerMode, mPatternFabric.getNotes()));
        }

        return lListItems;
    }

    /**
     * The next number is one above the highest in use, not the count. For example, numbers 1, 4
     * and 2 give 5, and an empty list gives 1. Gaps left by deletions are never refilled.
     */
    private int getNextThumbnailSequenceNo()
    {
        int lSequenceNo = 0;

        for (Thumbnail lThumbnail : mThumbnails)
        {
            if (lThumbnail.getSequenceNo() > lSequenceNo)
            {
                lSequenceNo = lThumbnail.getSequenceNo();
            }
        }

        lSequenceNo++;

        return lSequenceNo;
    }

    /**
     * The picture row is updated in place and then the whole list is rebuilt from getListItems.
     */
    private void addThumbnail(Thumbnail pThumbnail)
    {
        mThumbnails.add(pThumbnail);

        refreshPictureList();

        mListAdapter.setListItems(getListItems());
    }

    private void removeThumbnail(Thumbnail pThumbnail)
    {
        // Removed thumbnails are kept in mDeletedThumbnails, which Done passes to
        // savePatternFabric along with the remaining ones.
        mThumbnails.remove(pThumbnail);
        mDeletedThumbnails.add(pThumbnail);

        refreshPictureList();

        mListAdapter.setListItems(getListItems());
    }

    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder pViewHolder, ListItem pListItem)
    {
        super.onListItemClick(pViewHolder, pListItem);

        // Property rows react to taps only in editable modes. Thumbnails open a viewer only in
        // non-editable modes, because in editable modes they are handled through the Delete
        // button.
        if (pListItem instanceof PropertyListItem && mControllerMode.isEditable())
        {
            PropertyListItem lPropertyItem = (PropertyListItem)pListItem;

            switch (lPropertyItem.getPropertyType())
            {
                case Width:
                    int lWidth = mPatternFabric.getWidth();
                    // An unset width opens the picker at the default fabric width from settings,
                    // when one is set. For example, width 0 with a default of 150 starts at 150.
                    // The stored width changes only once a value is picked.
                    if ((lWidth == 0) && (Settings.getInstance().getDefaultFabricWidth() > 0))
                    {
                        lWidth = Settings.getInstance().getDefaultFabricWidth();
                    }
                    // The width is split into two picker columns, which onPickerSelected joins
                    // again using the current measure unit.
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.Width.getText(),
                            PatternFabricHelper.getWidthPickerValue(lWidth, 0), PatternFabricHelper.getWidthPickerValue(lWidth, 1), this);
                    break;
                case Yardage:
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.Yardage.getText(),
                            PatternFabricHelper.getYardagePickerValue(mPatternFabric.getYardage(), 0),
                            PatternFabricHelper.getYardagePickerValue(mPatternFabric.getYardage(), 1), this);
                    break;
                case AlternativeWidth:
                    int lAWidth = mPatternFabric.getAlternativeWidth();
                    if ((lAWidth == 0) && (Settings.getInstance().getDefaultFabricWidth() > 0))
                    {
                        lAWidth = Settings.getInstance().getDefaultFabricWidth();
                    }
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.AlternativeWidth.getText(),
                            PatternFabricHelper.getWidthPickerValue(lAWidth, 0),
                            PatternFabricHelper.getWidthPickerValue(lAWidth, 1),
                            this);
                    break;
                case AlternativeYardage:
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.AlternativeYardage.getText(),
                            PatternFabricHelper.getYardagePickerValue(mPatternFabric.getAlternativeYardage(), 0),
                            PatternFabricHelper.getYardagePickerValue(mPatternFabric.getAlternativeYardage(), 1),
                            this);
                    break;
                case Elasticity:
                    // Elasticity uses a single picker column holding the stored value directly.
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.Elasticity.getText(),
                            mPatternFabric.getElasticity(), this);
                    break;
                case Weight:
                    PickerHelper.showPickerDialog(lPropertyItem, PropertyType.Weight.getText(),
                            PatternFabricHelper.getWeightPickerValue(mPatternFabric.getWeight(), 0),
                            PatternFabricHelper.getWeightPickerValue(mPatternFabric.getWeight(), 1),
                            PatternFabricHelper.getWeightPickerValue(mPatternFabric.getWeight(), 2), this);
                    break;
                case FabricType:
                case Notes:
                    // A tap on a text row focuses its edit field and shows the keyboard, but only
                    // if the field is not already focused.
                    if ((pViewHolder.mEditTextView != null) && !pViewHolder.mEditTextView.hasFocus())
                    {
                        getSharedActivity().showSoftKeyboard();
                        pViewHolder.mEditTextView.requestFocus();
                    }
                    break;
            }
        }

        if (pListItem instanceof Thumbnail && !mControllerMode.isEditable())
        {
            Thumbnail lThumbnail = (Thumbnail) pListItem;

            switch (lThumbnail.getAttachmentType())
            {
                case Picture:
                    // Pictures are opened by fabric id and sequence number, with zero for the
                    // other ids. PDFs are opened by file name, with the fabric type passed along.
                    getSharedActivity().pushFragment(PictureFragment.newInstance(0, 0, lThumbnail.getPatternFabricId(), 0, lThumbnail.getSequenceNo()));
                    break;
                case PDF:
                    getSharedActivity().pushFragment(PDFFragment.newInstance(mPatternFabric.getType(), lThumbnail.getFileName()));
                    break;
            }
        }
    }

    @Override
    public void onDragCompleted(ListItem pListItem, int pFromPosition, int pToPosition)
    {
        if (pListItem instanceof PropertyListItem)
        {
            PropertyListItem lPropertyListItem = (PropertyListItem)pListItem;

            if (lPropertyListItem.getPropertyType() == PropertyType.PictureList)
            {
                // Positions in the picture row match the order of mThumbnails, because
                // refreshPictureList copies it in order. Sequence numbers are not renumbered here,
                // and only the picture row is refreshed, not the whole list.
                Thumbnail lThumbnail = mThumbnails.remove(pFromPosition);
                mThumbnails.add(pToPosition, lThumbnail);

                refreshPictureList();
            }
        }
    }

    @Override
    public void onPickerSelected(PropertyListItem pPropertyListItem, int pValue1, int pValue2, int pValue3, int pValue4, int pValue5)
    {
        switch (pPropertyListItem.getPropertyType())
        {
            // Cms combines the columns as pValue1 * 100 + pValue2, so 1 and 45 give 145. Inches
            // uses 36 per unit, so 1 and 9 give 45. For any other unit the value stays the same,
            // but the row is still refreshed.
            case Width:
                switch (Settings.getInstance().getFabricMeasureUnit())
                {
                    case Cms:
                        mPatternFabric.setWidth(pValue1 * 100 + pValue2);
                        break;
                    case Inches:
                        mPatternFabric.setWidth(pValue1 * 36 + pValue2);
                        break;
                }
                pPropertyListItem.setValue(PatternFabricHelper.getWidthText(mPatternFabric.getWidth()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            case Yardage:
                // Yardage is combined exactly as width is: 2 and 30 in Cms give 230, and 2 and 18
                // in Inches give 90.
                switch (Settings.getInstance().getFabricMeasureUnit())
                {
                    case Cms:
                        mPatternFabric.setYardage(pValue1 * 100 + pValue2);
                        break;
                    case Inches:
                        mPatternFabric.setYardage(pValue1 * 36 + pValue2);
                        break;
                }
                pPropertyListItem.setValue(PatternFabricHelper.getYardageText(mPatternFabric.getYardage()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            // Alternative width and yardage use the same formulas but write to their own fields
            // and rows.
            case AlternativeWidth:
                switch (Settings.getInstance().getFabricMeasureUnit())
                {
                    case Cms:
                        mPatternFabric.setAlternativeWidth(pValue1 * 100 + pValue2);
                        break;
                    case Inches:
                        mPatternFabric.setAlternativeWidth(pValue1 * 36 + pValue2);
                        break;
                }
                pPropertyListItem.setValue(PatternFabricHelper.getWidthText(mPatternFabric.getAlternativeWidth()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            case AlternativeYardage:
                switch (Settings.getInstance().getFabricMeasureUnit())
                {
                    case Cms:
                        mPatternFabric.setAlternativeYardage(pValue1 * 100 + pValue2);
                        break;
                    case Inches:
                        mPatternFabric.setAlternativeYardage(pValue1 * 36 + pValue2);
                        break;
                }
                pPropertyListItem.setValue(PatternFabricHelper.getYardageText(mPatternFabric.getAlternativeYardage()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            case Elasticity:
                mPatternFabric.setElasticity(pValue1);
                pPropertyListItem.setValue(PatternFabricHelper.getElasticityText(mPatternFabric.getElasticity()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            case Weight:
                // Weight is built from three digit columns, so 2, 3 and 5 give 235.
                mPatternFabric.setWeight(pValue1 * 100 + pValue2 * 10 + pValue3);
                pPropertyListItem.setValue(PatternFabricHelper.getWeightText(mPatternFabric.getWeight()));
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
        }
    }

    @Override
    public void onTextChanged(PropertyListItem pPropertyListItem, String pText)
    {
        // The text is stored on every change, so Done can save without reading the edit fields
        // again.
        switch (pPropertyListItem.getPropertyType())
        {
            case FabricType:
                mPatternFabric.setType(pText);
                pPropertyListItem.setValue(pText);
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
            case Notes:
                mPatternFabric.setNotes(pText);
                pPropertyListItem.setValue(pText);
                mListAdapter.refreshListItem(pPropertyListItem);
                break;
        }
    }

    @Override
    public void onButtonClicked(ListItem pListItem, Button pButton)
    {
        // Camera and PDF start a pick whose result arrives later in didPickAttachment. Delete acts
        // only on thumbnails. Help shows section help for the two header rows only.
        switch (pButton)
        {
            case Camera:
                getSharedActivity().pickAttachment(this, AttachmentType.Picture);
                break;
            case PDF:
                getSharedActivity().pickAttachment(this, AttachmentType.PDF);
                break;
            case Delete:
                if (pListItem instanceof Thumbnail)
                {
                    removeThumbnail((Thumbnail)pListItem);
                }
                break;
            case Help:
                if (pListItem instanceof PropertyListItem)
                {
                    PropertyListItem lPropertyListItem = (PropertyListItem)pListItem;

                    if (lPropertyListItem.getPropertyType() == PropertyType.AttachmentHeader)
                    {
                        // The pictures help also receives the fabric, while the details help below
                        // depends only on the mode.
                        AlertDialog lDialog = new AlertDialog(pListItem.getHeadlineText(), HelpHelper.getHelpMessageForPatternFabricPicturesSection(mControllerMode, mPatternFabric));
                        lDialog.show();
                    }

                    if (lPropertyListItem.getPropertyType() == PropertyType.DetailHeader)
                    {
                        AlertDialog lDialog = new AlertDialog(pListItem.getHeadlineText(), HelpHelper.getHelpMessageForPatternFabricDetailsSection(mControllerMode));
                        lDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void didPickAttachment(byte[] pData, String pFileName, AttachmentType pAttachmentType)
    {
        // A new thumbnail carries the picked bytes, the fabric's current id and the next sequence
        // number, with zero for the other numeric fields.
        Thumbnail lThumbnail = new Thumbnail(0, pFileName, 0, getNextThumbnailSequenceNo(), pData, 0, pAttachmentType.getInt(), mPatternFabric.getId());
        addThumbnail(lThumbnail);
    }

    @Override
    public String getToolbarTitle()
    {
        // Add and Edit have fixed titles. Every other mode shows the fabric type, or the generic
        // fabric string when the type is empty.
        switch (mControllerMode)
        {
            case Add:
                return getString(R.string.add_fabric);
            case Edit:
                return getString(R.string.edit_fabric);
        }

        return (mPatternFabric.getType().isEmpty() ? SharedApplication.getContext().getString(R.string.fabric) : mPatternFabric.getType());
    }

    @Override
    public Menu getToolbarMenu(Toolbar pToolbar)
    {
        // Edit and Delete show only when not editable, Done only in editable modes, and Help only
        // when the settings allow it.
        pToolbar.inflateMenu(R.menu.menu_property_list);

        Menu lMenu = pToolbar.getMenu();
        SharedApplication.setMenuItemVisible(lMenu, R.id.menu_edit, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(lMenu, R.id.menu_done, mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(lMenu, R.id.menu_delete, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(lMenu, R.id.menu_help, Settings.getInstance().isShowHelp());

        return super.getToolbarMenu(pToolbar);
    }

    @Override
    protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment pFragment)
    {
        // The parent's listener is wrapped so the cancel step runs first and normal navigation
        // still follows.
        final View.OnClickListener lListener = super.getToolbarNavigationOnClickListener(pFragment);
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                if (mControllerMode.isEditable())
                {
                    // In editable modes the close button cancels the edit before closing.
                    PatternFabricHelper.cancelPatternFabric(mPatternFabric);
                }

                lListener.onClick(pView);
            }
        };
    }

    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem)
    {
        if (pMenuItem.getItemId() == R.id.menu_edit)
        {
            // Editing opens a second instance in Edit mode as a dialog fragment for the same ids.
            // When it saves, it posts PatternFabricChanged, which this screen handles by
            // reloading.
            PatternFabricFragment lDialog = PatternFabricFragment.newInstance(ControllerMode.Edit, mPatternFabric.getPatternId(), mPatternFabric.getId());
            getSharedActivity().pushDialogFragment(lDialog);

            return true;
        }

        if (pMenuItem.getItemId() == R.id.menu_done)
        {
            // With a stored pattern, the fabric and its thumbnail changes are saved and every
            // listener is told. Without one, the fabric stays in memory and goes to the listener
            // instead.
            if (mPatternFabric.getPatternId() > 0)
            {
                PatternFabricHelper.savePatternFabric(mPatternFabric, mThumbnails, mDeletedThumbnails);

                getSharedActivity().postNotification(Notification.PatternFabricChanged);
            }
            else
            {
                SharedApplication.setUnsavedPatternFabric(null);

                // If no listener is registered, the fabric is neither saved nor handed on, and the
                // screen simply closes.
                PatternFabricAddedListener lListener = SharedApplication.getPatternFabricAddedListener();
                if (lListener != null)
                {
                    // The thumbnails are attached to the fabric so the listener receives them
                    // together.
                    mPatternFabric.setThumbnails(mThumbnails);

                    if (mControllerMode == ControllerMode.Add)
                    {
                        lListener.didAddPatternFabric(mPatternFabric);
                    }
                    else
                    {
                        lListener.didEditUnsavedPatternFabric();
                    }

                    // The listener is cleared after one use, so a later Done does not call it
                    // again.
                    SharedApplication.setPatternFabricAddedListener(null);
                }
            }

            dismissFragment();

            return true;
        }

        if (pMenuItem.getItemId() == R.id.menu_delete)
        {
            // Deletion happens only after the dialog is confirmed, and the screen closes right
            // after the delete.
            showDeleteDialog(getString(R.string.fabric), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PatternFabricHelper.deletePatternFabric(mPatternFabric);

                    dismissFragment();
                }
            });

            return true;
        }

        return super.onMenuItemClick(pMenuItem);
    }

    @Override
    public CharSequence getHelpMessage()
    {
        // The general help text depends only on the controller mode.
        return HelpHelper.getHelpMessageForPatternFabric(mControllerMode);
    }

    private void refreshPictureList()
    {
        // The picture row is looked up by its property type's int value. It is null when the row
        // is absent, which happens in non-editable modes with no thumbnails, and then nothing
        // changes.
        PropertyListItem lPictureListItem = mListAdapter.getListItemById(PropertyType.PictureList.getInt());
        if (lPictureListItem != null)
        {
            ArrayList<GridListItem> lThumbnails = new ArrayList<>(mThumbnails);
            lPictureListItem.setListItems(lThumbnails);
        }
    }

    @Override
    public void handleNotification(Notification pNotification)
    {
        switch (pNotification)
        {
            case PatternFabricChanged:
            case DatabaseRestored:
                // Both notifications reload the fabric from the database by id, which discards any
                // edits held only in memory.
                mPatternFabric = SharedApplication.getDBHelper().getPatternFabricById(mPatternFabric.getId());
                if (mPatternFabric != null)
                {
                    mThumbnails = mPatternFabric.getThumbnails();
                    refreshPictureList();
                    mListAdapter.setListItems(getListItems());
                    updateToolbar();
                }
                else
                {
                    // A null result means the fabric no longer exists, so the screen closes
                    // instead of showing stale data.
                    dismissFragment();
                }
                break;
        }
    }
}
