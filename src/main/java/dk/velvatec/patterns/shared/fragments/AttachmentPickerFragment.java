/*
 * Shows a picked picture or PDF in a crop view so the user can choose a region, then hands the
 * cropped bitmap to AttachmentHelper. newInstance puts the URI and type into the arguments, and
 * onCreate reads them back and sets edit mode. onViewCreated loads the content with Glide, first
 * rendering a PDF's first page to a bitmap. The toolbar's done item passes the URI, the cropped
 * bitmap and the type on and dismisses the fragment.
 */
package dk.velvatec.patterns.shared.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.api.client.util.IOUtils;
import com.isseiaoki.simplecropview.CropImageView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.fragments.base.ListItemFragment;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.model.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AttachmentPickerFragment extends ListItemFragment {
    private CropImageView mCropImageView;
    private AttachmentType mAttachmentType;
    private Uri mAttachmentUri;

    public AttachmentPickerFragment() { }

    /**
     * The type is stored in its int form and restored with AttachmentType.fromInt in onCreate, so
     * the two conversions must stay in step.
     */
    public static AttachmentPickerFragment newInstance(Uri uri, AttachmentType attachmentType) {
        AttachmentPickerFragment fragment = new AttachmentPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("AttachmentUri", uri);
        args.putInt("AttachmentType", attachmentType.getInt());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate runs; without arguments the URI and type
        // stay null and onViewCreated loads nothing.
        if (getArguments() != null) {
            mAttachmentUri = getArguments().getParcelable("AttachmentUri");
            mAttachmentType = AttachmentType.fromInt(getArguments().getInt("AttachmentType"));
        }
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this value replaces anything the base class assigned
        // there.
        mControllerMode = ControllerMode.Edit;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_attachmentpicker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropImageView = view.findViewById(R.id.cropImageView);
        // Any other type leaves the crop view empty.
        if (mAttachmentType == AttachmentType.Picture) {
            Glide.with(SharedApplication.getContext())
                    .load(mAttachmentUri)
                    .into(mCropImageView);
        } else if (mAttachmentType == AttachmentType.PDF) {
            // The PDF is rendered synchronously here, before Glide receives it; a failed render
            // yields null.
            Glide.with(SharedApplication.getContext())
                    .load(pdfToBitmap(mAttachmentUri))
                    .into(mCropImageView);
        }
    }

    // Copies the PDF to a cache file and renders its first page into a bitmap
    private Bitmap pdfToBitmap(Uri uri){
        // Stays null when there is no activity, when the content resolver returns no stream, or
        // when any step throws, because the catch below ignores the exception.
        Bitmap bitmap = null;
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            PdfiumCore pdfiumCore = new PdfiumCore(getActivity());
            // Pdfium opens documents through a file descriptor, which is why the content is copied
            // to a file first; the fixed name means each call overwrites the previous copy.
            File tempFile = new File(getActivity().getExternalCacheDir(), "temp.pdf");
            try (OutputStream output = new FileOutputStream(tempFile)) {
                tempFile.createNewFile();
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    IOUtils.copy(inputStream, output);
                    // Flushing before the file is reopened for reading lets Pdfium see all of the
                    // copied bytes.
                    output.flush();
                    try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)) {
                        PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                        try {
                            pdfiumCore.openPage(pdfDocument, 0);
                            // Page size in points is used directly as the pixel size, e.g. a 595
                            // by 842 point page gives a 595 by 842 pixel bitmap.
                            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
                            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // Draws page 0 from origin 0,0 across the full bitmap, so the bitmap
                            // holds the whole page at one pixel per point.
                            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);
                        } finally {
                            // Closing in finally frees the native document even when opening or
                            // rendering the page throws.
                            pdfiumCore.closeDocument(pdfDocument);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    @Override
    public String getToolbarTitle() {
        // Every type other than Picture, including a null type, gets the PDF title.
        return getString(mAttachmentType == AttachmentType.Picture ? R.string.add_picture : R.string.add_pdf);
    }

    @Override
    public Menu getToolbarMenu(final Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_image_picker);
        final Menu menu = toolbar.getMenu();
        SharedApplication.setMenuItemVisible(menu, R.id.menu_done, true);
        // The help item appears only while the help setting is on.
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());
        return super.getToolbarMenu(toolbar);
    }

    @Override
    protected Drawable getToolbarNavigationIcon() {
        return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_done) {
            // The crop view supplies the currently selected region, and the original URI is passed
            // along with it.
            AttachmentHelper.handleAttachmentPicked(mAttachmentUri, mCropImageView.getCroppedBitmap(), mAttachmentType);
            dismissFragment();
            return true;
        }
        // Items other than done are handled by the base class.
        return super.onMenuItemClick(item);
    }

    @Override
    public CharSequence getHelpMessage() {
        return HelpHelper.getHelpMessageForImagePicker();
    }
}
