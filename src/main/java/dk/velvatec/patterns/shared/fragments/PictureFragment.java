/*
 * Shows the pictures attached to one category, pattern, fabric or yarn in a zoomable image view,
 * one at a time, and lets the user step between them, reset zoom and print the current one.
 * onCreate loads the owner named in the arguments, keeps only its Picture thumbnails in
 * mThumbnails, and turns the requested sequence number into mPosition. onCreateView then draws the
 * picture at that position. Later moves come from the toolbar arrows or from the image view
 * itself, which calls back through PictureSwitchListener; both routes end in onAttachmentSwitched,
 * which moves mPosition and animates the new picture in.
 */
package dk.velvatec.patterns.shared.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.print.PrintHelper;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.interfaces.PictureSwitchListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;
import dk.velvatec.patterns.shared.views.TouchImageView;

import java.util.ArrayList;

public class PictureFragment extends BaseFragment implements PictureSwitchListener {

    private String mTitle;

    /**
     * Holds only the Picture attachments of the loaded owner, in the order the owner returns them.
     * mPosition indexes into this list.
     */
    private final ArrayList<Thumbnail> mThumbnails = new ArrayList<>();

    private TouchImageView mImageView;

    private int mSequenceNo;

    /**
     * Index into mThumbnails of the picture on screen, or -1 when no thumbnail has the requested
     * sequence number or the list is empty.
     */
    private int mPosition;

    /**
     * Only one id is expected to be positive. onCreate checks them in the order category, pattern,
     * fabric, yarn and uses the first positive one. Non-positive ids are ignored.
     */
    public static PictureFragment newInstance(long categoryId, long patternId, long patternFabricId, long yarnId, int sequenceNo) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putLong("CategoryId", categoryId);
        args.putLong("PatternId", patternId);
        args.putLong("PatternFabricId", patternFabricId);
        args.putLong("YarnId", yarnId);
        args.putInt("SequenceNo", sequenceNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            long categoryId = getArguments().getLong("CategoryId");
            long patternId = getArguments().getLong("PatternId");
            long patternFabricId = getArguments().getLong("PatternFabricId");
            long yarnId = getArguments().getLong("YarnId");
            mSequenceNo = getArguments().getInt("SequenceNo");
            // The owner's display name becomes the toolbar title, and its thumbnails are filtered
            // to pictures. If no id is positive, the list stays empty and the title stays null.
            if (categoryId > 0) {
                Category category = SharedApplication.getDBHelper().getCategoryById(categoryId);
                mTitle = category.getName();
                for (Thumbnail thumbnail : category.getThumbnails()) {
                    if (thumbnail.getAttachmentType() == AttachmentType.Picture) {
                        mThumbnails.add(thumbnail);
                    }
                }
            } else if (patternId > 0) {
                Pattern pattern = SharedApplication.getDBHelper().getPatternById(patternId);
                mTitle = pattern.getModel();
                for (Thumbnail thumbnail : pattern.getThumbnails()) {
                    if (thumbnail.getAttachmentType() == AttachmentType.Picture) {
                        mThumbnails.add(thumbnail);
                    }
                }
            } else if (patternFabricId > 0) {
                PatternFabric patternFabric = SharedApplication.getDBHelper().getPatternFabricById(patternFabricId);
                mTitle = patternFabric.getType();
                for (Thumbnail thumbnail : patternFabric.getThumbnails()) {
                    if (thumbnail.getAttachmentType() == AttachmentType.Picture) {
                        mThumbnails.add(thumbnail);
                    }
                }
            } else if (yarnId > 0) {
                Yarn yarn = SharedApplication.getDBHelper().getYarnById(yarnId);
                mTitle = yarn.getName();
                for (Thumbnail thumbnail : yarn.getThumbnails()) {
                    if (thumbnail.getAttachmentType() == AttachmentType.Picture) {
                        mThumbnails.add(thumbnail);
                    }
                }
            }
        }
        // Runs after the list is filled, because the lookup scans mThumbnails. For example, with
        // pictures whose sequence numbers are 3, 5 and 8, a sequence number of 5 gives position 1.
        mPosition = getPositionForSequenceNo(mSequenceNo);
        super.onCreate(savedInstanceState);
        // Assigned after the base onCreate returns, so Show is the value the field holds
        // afterwards, whatever the base call stored.
        mControllerMode = ControllerMode.Show;
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press by dismissing this fragment.
        dismissFragment();
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_picture;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mImageView = view.findViewById(R.id.image_view);
            mImageView.setMaxZoom(10);
            // Double taps snap the zoom back to 1.0. Every callback returns false, so the gesture
            // is not marked as consumed here.
            mImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    mImageView.setZoom(1.0f);
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }
            });
            // Lets swipes on the image view drive the same onAttachmentSwitched path as the
            // toolbar arrows.
            mImageView.setPictureSwitchListener(this);

            // Shows the picture matching the sequence number passed to newInstance, if one does.
            Thumbnail thumbnail = mPosition >= 0 ? mThumbnails.get(mPosition) : null;
            if (thumbnail != null) {
                showAttachment(thumbnail);
            }
        }
        return view;
    }

    @Override
    protected String getToolbarTitle() {
        return mTitle;
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_picture);
        Menu menu = toolbar.getMenu();
        // With a single picture there is nowhere to move, so the arrows are hidden. The help item
        // follows the user's show-help setting.
        if (mThumbnails.size() == 1) {
            SharedApplication.setMenuItemVisible(menu, R.id.menu_previous, false);
            SharedApplication.setMenuItemVisible(menu, R.id.menu_next, false);
        }
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());
        return super.getToolbarMenu(toolbar);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_previous) {
            onAttachmentSwitched(false);
            return true;
        } else if (item.getItemId() == R.id.menu_next) {
            onAttachmentSwitched(true);
            return true;
        } else if (item.getItemId() == R.id.menu_print) {
            print();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    private void print() {
        // With no picture shown (position -1) there is nothing to print.
        if (mPosition < 0) {
            return;
        }
        // The bitmap is scaled to fit the page. The print job is named after the title, or
        // "UNTITLED" when the title is empty.
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = AttachmentHelper.getBitmapFromFile(mThumbnails.get(mPosition).getFileName());
        photoPrinter.printBitmap(mTitle.isEmpty() ? "UNTITLED" : mTitle, bitmap);
    }

    /**
     * Linear scan that returns the first index whose sequence number matches, or -1 when none
     * matches.
     */
    private int getPositionForSequenceNo(int sequenceNo) {
        for (int i = 0; i < mThumbnails.size(); i++) {
            Thumbnail thumbnail = mThumbnails.get(i);
            if (thumbnail.getSequenceNo() == sequenceNo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the picture without animation and is used for the first picture. A thumbnail with no
     * file name is skipped and leaves the view unchanged.
     */
    private void showAttachment(Thumbnail thumbnail) {
        String fileName = thumbnail.getFileName();
        if (fileName != null) {
            Bitmap bitmap = AttachmentHelper.getBitmapFromFile(fileName);
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The animation direction follows the move: next enters from the right, previous from the
     * left. The toolbar is updated after the image changes.
     */
    private void switchAttachment(Thumbnail thumbnail, boolean next) {
        String fileName = thumbnail.getFileName();
        if (fileName != null) {
            Bitmap bitmap = AttachmentHelper.getBitmapFromFile(fileName);
            Animation animation = AnimationUtils.loadAnimation(getContext(), next ? R.anim.enter_from_right : R.anim.enter_from_left);
            mImageView.setImageBitmap(bitmap);
            mImageView.startAnimation(animation);
            updateToolbar();
        }
    }

    @Override
    public void onAttachmentSwitched(boolean next) {
        // Moves stop at the ends of the list. With three pictures, next at index 2 and previous at
        // index 0 do nothing. From -1, next goes to index 0 when the list is not empty. After each
        // move the zoom is reset to 1.0, so the new picture starts unzoomed.
        if (next && mPosition < mThumbnails.size() - 1) {
            mPosition++;
            Thumbnail thumbnail = mThumbnails.get(mPosition);
            switchAttachment(thumbnail, true);
            mImageView.setZoom(1.0f);
        } else if (!next && mPosition > 0) {
            mPosition--;
            Thumbnail thumbnail = mThumbnails.get(mPosition);
            switchAttachment(thumbnail, false);
            mImageView.setZoom(1.0f);
        }
    }

    @Override
    public CharSequence getHelpMessage() {
        // The help text is built from the list of pictures actually shown.
        return HelpHelper.getHelpMessageForPicture(mThumbnails);
    }
}
