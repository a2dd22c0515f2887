package dk.velvatec.patterns.shared.viewmodel;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.fragments.base.ListItemFragment;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.model.base.ModelObject;

import java.util.ArrayList;

/**
 * ListItems is the viewmodel of a list item for which a model could be mapped as well.
 * Rather than placing controllerMode in the model, this is placed in the viewmodel.
 *
 */

public abstract class ListItem extends ModelObject implements ButtonClickedListener {
    private int mListItemLayout;
    protected ControllerMode mControllerMode;
    private boolean mIsSelected = false;
    /**
     * Package-private so that PropertyListItem can set it on its sub items.
     */
    ButtonClickedListener mButtonClickedListener;

    protected ListItem(long id, int listItemLayout, ControllerMode controllerMode) {
        super(id);
        mListItemLayout = listItemLayout;
        mControllerMode = controllerMode;
    }

    public int getListItemLayout() { return mListItemLayout; }
    public void setListItemLayout(int listItemLayout) { mListItemLayout = listItemLayout; }
    public void setControllerMode(ControllerMode controllerMode) { mControllerMode = controllerMode; }

    public boolean isSelected() { return mIsSelected; }
    public void setSelected(boolean isSelected) { mIsSelected = isSelected; }

    void setButtonClickedListener(ButtonClickedListener buttonClickedListener) { mButtonClickedListener = buttonClickedListener; }

    public long getListItemId() {
        // Defaults to the model id. Subclasses may report a different id to the list.
        return getId();
    }
    public String getHeadlineText() { return null; }
    public CharSequence getDetailText() { return null; }
    public abstract ArrayList<Button> getButtons();
    public abstract byte[] getThumbnailData();
    public int getDetailTextColor() { return mControllerMode.isEditable() ? R.color.colorPrimary : R.color.colorReadonly; }
    public boolean isFocusable() { return false; }
    /**
     * A null controller mode counts as not editable.
     */
    public boolean isEditable() { return mControllerMode != null && mControllerMode.isEditable(); }

    @Override
    public void onButtonClicked(ListItem listItem, Button button) {
        if (mButtonClickedListener != null) {
            mButtonClickedListener.onButtonClicked(listItem, button);
        }
    }

    /**
     * Only the item texts are lowercased here, not the constraint, so callers must pass a
     * lowercased constraint, as ListItemFilter does. An empty constraint matches every item whose
     * headline or detail text is non-null.
     */
    public boolean matchesSearch(CharSequence constraint) {
        String headlineText = getHeadlineText();
        CharSequence detailText = getDetailText();
        return (headlineText != null && headlineText.toLowerCase().contains(constraint)) ||
                (detailText != null && detailText.toString().toLowerCase().contains(constraint));
    }

    /**
     * Help message shown to the user for this list item.
     * @param fragment The fragment showing the list item.
     * @return The help message; empty by default.
     */
    public CharSequence getHelpMessage(ListItemFragment fragment) {
        return "";
    }
}
