/*
 * Binds one list item's value onto a reused row widget: a switch, a rating bar, a drag grid, a
 * text field, action and help buttons or a thumbnail image. Each setup method clears the widget's
 * old listener before writing the new value, then attaches a listener only when the item is
 * editable. The listener passes the bound item and the new value to the callback interface it was
 * given. Colours, drawables and Glide all use SharedApplication.getContext(), and removeButton
 * blanks a slot that has no button.
 */
package dk.velvatec.patterns.shared.helpers;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.GridListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.RatingChangedListener;
import dk.velvatec.patterns.shared.interfaces.SwitchToggledListener;
import dk.velvatec.patterns.shared.interfaces.TextChangedListener;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.GridInsetDecoration;

import java.util.ArrayList;

public class ListItemHelper {
    public static void setupSwitchListItem(SwitchCompat switchCompat, PropertyListItem listItem, SwitchToggledListener listener) {
        // The old listener is cleared first, so setChecked below does not report a toggle to the
        // item this row showed before. A read-only item gets no listener, so a tap still flips the
        // switch but reports nothing.
        switchCompat.setOnCheckedChangeListener(null);
        // The detail must be a Boolean; a null or another type makes this cast throw.
        switchCompat.setChecked((boolean) listItem.getListItemDetail());
        switchCompat.setTag(listItem);

        if (listItem.isEditable()) {
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onSwitchToggled(listItem, isChecked);
                }
            });
        }
    }

    public static void setupRatingListItem(AppCompatRatingBar ratingBar, PropertyListItem listItem, RatingChangedListener listener) {
        // Cleared for the same reason as the switch: setRating must not report the new value to
        // the previous item's listener.
        ratingBar.setOnRatingBarChangeListener(null);
        ratingBar.setRating(listItem.getFloatValue());
        ratingBar.setTag(listItem);

        if (listItem.isEditable()) {
            ratingBar.setProgressTintList(ContextCompat.getColorStateList(
                    SharedApplication.getContext(),
                    R.color.colorPrimary));
            // A recycled row may come from a read-only rating, so the indicator mode is reset.
            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // fromUser is not checked, so any later setRating on this bar while this
                    // listener is attached is also reported as a change.
                    listener.onRatingChanged(listItem, rating);
                }
            });
        } else {
            ratingBar.setProgressTintList(ContextCompat.getColorStateList(
                    SharedApplication.getContext(),
                    R.color.colorReadonly));
            ratingBar.setIsIndicator(true);
        }
    }

    public static void setupGridListItem(DragListView dragListView, PropertyListItem listItem) {
        // A null adapter means this DragListView has never been bound. Adapter, layout manager and
        // inset decoration are built only here, so a rebind does not add a second decoration.
        if (dragListView.getAdapter() == null) {
            GridListItemAdapter listAdapter = new GridListItemAdapter(listItem.getListItems(), true, listItem, listItem);
            // The item keeps the adapter it owns, so it can reach its grid later.
            listItem.setListAdapter(listAdapter);

            LinearLayoutManager layoutManager;
            if (listItem.isHorizontal()) {
                layoutManager = new LinearLayoutManager(SharedApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
                listItem.setLayoutManager(layoutManager);
                dragListView.setLayoutManager(layoutManager);
            } else {
                // The grid takes its column count from GridViewHelper, gets a bottom padding of
                // one margin and has scrolling turned off.
                layoutManager = new GridLayoutManager(SharedApplication.getContext(), GridViewHelper.getNumberOfColumns());
                listItem.setLayoutManager(layoutManager);
                dragListView.setLayoutManager(layoutManager);
                dragListView.getRecyclerView().setPadding(0, 0, 0, (int)GridViewHelper.getMargin());
                dragListView.setScrollingEnabled(false);
            }
            GridInsetDecoration decoration = new GridInsetDecoration(listItem.isHorizontal());
            dragListView.getRecyclerView().addItemDecoration(decoration);
            dragListView.setVerticalScrollBarEnabled(false);
            dragListView.setCanDragHorizontally(true);
            dragListView.setDragListListener(listItem);
            dragListView.setDragEnabled(listItem.isEditable());

            // The adapter is attached last, after the layout manager, decoration and drag settings
            // are in place.
            dragListView.setAdapter(listAdapter, true);
        } else {
            // The row may have shown another item, so the drag settings follow this one.
            dragListView.setDragListListener(listItem);
            dragListView.setDragEnabled(listItem.isEditable());
            // On a rebind the layout manager from the first bind is kept, so the orientation
            // chosen then stays; only the items in the existing adapter are replaced.
            DragItemAdapter adapter = dragListView.getAdapter();
            if (adapter instanceof GridListItemAdapter) {
                listItem.setListAdapter((GridListItemAdapter) adapter);
                ((GridListItemAdapter) adapter).setListItems(listItem.getListItems());
            }
        }
    }

    public static void setupTextListItem(final AppCompatEditText textView, final PropertyListItem listItem,
                                         final TextChangedListener textChangedListener) {
        // Removed before setText, so the new text is not reported for the item this field showed
        // before.
        textView.setOnFocusChangeListener(null);
        textView.setText(listItem.getDetailText());
        textView.setTag(listItem);
        // A field that is not focusable cannot be focused, even when the item is editable.
        textView.setFocusable(listItem.isFocusable());

        if (listItem.isEditable()) {
            textView.setTextColor(ContextCompat.getColor(
                    SharedApplication.getContext(),
                    R.color.colorPrimary));
            textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus that arrives while the item is not focusable is dropped at once.
                    if (hasFocus && !listItem.isFocusable()) {
                        textView.clearFocus();
                    }
                    if (!hasFocus) {
                        // The report is posted to the current thread's looper, so the text is read
                        // when the message runs, not inside the focus callback. A null Editable is
                        // sent as an empty string.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (textView.getText() != null) {
                                    textChangedListener.onTextChanged(listItem, textView.getText().toString());
                                } else {
                                    textChangedListener.onTextChanged(listItem, "");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Read-only checkmark rows keep the primary colour; every other read-only row gets the
            // read-only colour.
            if (listItem.getListItemLayout() == R.layout.listitem_checkmark) {
                textView.setTextColor(ContextCompat.getColor(
                        SharedApplication.getContext(),
                        R.color.colorPrimary));
            } else {
                textView.setTextColor(ContextCompat.getColor(
                        SharedApplication.getContext(),
                        R.color.colorReadonly));
            }
        }
    }

    /**
     * index is a zero-based slot. With two buttons, index 1 shows the second one and index 2 fails
     * the size check and blanks the slot.
     */
    public static void setupActionButton(int index, final AppCompatImageButton button, final ListItem listItem, final ButtonClickedListener listener) {
        ArrayList<dk.velvatec.patterns.shared.enums.Button> buttons = listItem.getButtons();
        if (buttons.size() >= index + 1) {
            final dk.velvatec.patterns.shared.enums.Button btn = buttons.get(index);
            // The icon is set on every bind, because a recycled slot may show another button's
            // icon or have been blanked by removeButton.
            button.setImageDrawable(ContextCompat.getDrawable(SharedApplication.getContext(), btn.getDrawable()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener a tap does nothing.
                    if (listener != null) listener.onButtonClicked(listItem, btn);
                }
            });
        } else {
            removeButton(button);
        }
    }

    public static void setupHelpButton(final AppCompatImageButton button, final ListItem listItem, final ButtonClickedListener listener) {
        // The button is wired only while help is turned on in Settings; otherwise it is blanked.
        if (Settings.getInstance().isShowHelp()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onButtonClicked(listItem, dk.velvatec.patterns.shared.enums.Button.Help);
                }
            });
        } else {
            removeButton(button);
        }
    }

    public static void setupImage(ImageView imageView, ListItem listItem) {
        // The item width in dp times the density, cut to whole pixels: 100 at 2.75 gives 275 px.
        int size = (int)(GridViewHelper.getItemWidth() * GridViewHelper.getScreenDensity());
        // The view must already have layout params, as an inflated child does; null params would
        // throw on the next line.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        imageView.setLayoutParams(layoutParams);

        byte[] thumbnailData = listItem.getThumbnailData();
        // Thumbnail bytes go straight to Glide; an item without them shows the default picture.
        if (thumbnailData != null) {
            Glide
                    .with(SharedApplication.getContext())
                    .load(thumbnailData)
                    .into(imageView);
        } else {
            Glide
                    .with(SharedApplication.getContext())
                    .load(R.mipmap.default_picture)
                    .into(imageView);
        }
    }

    /**
     * The button stays in the layout. It is emptied, given zero padding and loses its click
     * listener, so a tap on the blank slot reports nothing.
     */
    private static void removeButton(AppCompatImageButton button) {
        button.setImageDrawable(null);
        button.setOnClickListener(null);
        button.setPadding(0, 0, 0, 0);
    }

}
