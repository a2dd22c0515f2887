package dk.velvatec.patterns.shared.viewmodel;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.model.Thumbnail;

import java.util.ArrayList;

/**
 * List item that can show a thumbnail taken from its first Thumbnail.
 * Remember that listitems are supposed to work with controllerModes and by
 * default, if controllerMode is editable, a delete button will be rendered for
 * the item.
 *
 */

public class GridListItem extends ListItem {
    /**
     * Default Constructor for a GridListItem.
     */
    public GridListItem() {
        // Id 0 makes ModelObject mark the new item for Update with a fresh update date.
        this(0L);
    }

    public GridListItem(long listItemId) {
        this(listItemId, R.layout.listitem_picture, ControllerMode.Show);
    }

    public GridListItem(long listItemId, int listItemLayout, ControllerMode controllerMode) {
        super(listItemId, listItemLayout, controllerMode);
    }

    @Override
    public ArrayList<Button> getButtons() {
        // A new list is built on each call. Only editable controller modes add the Delete button,
        // so other modes give an empty list.
        ArrayList<Button> buttons = new ArrayList<>();
        if (mControllerMode.isEditable()) {
            buttons.add(Button.Delete);
        }
        return buttons;
    }

    @Override
    public byte[] getThumbnailData() {
        ArrayList<Thumbnail> thumbnails = getThumbnails();
        // Only the first thumbnail is shown. A null or empty list gives null, which is what this
        // class's own getThumbnails always returns.
        if (thumbnails != null && thumbnails.size() > 0) {
            Thumbnail thumbnail = thumbnails.get(0);
            return thumbnail.getThumbnailData();
        }
        return null;
    }

    public boolean shouldHideDetailText() { return false; };
    public boolean shouldHideHeadlineText() { return false; }
    public int getDetailTextColor() { return R.color.colorReadonly; }

    /**
     * Override to supply thumbnails. Null means there is no thumbnail to show.
     */
    public ArrayList<Thumbnail> getThumbnails() {
        return null;
    }
}
