// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no registry here
// serves: own code showing a PDF file's pages, rendered through PdfiumCore (Apache PDFBox), as
// images in a vertical scroll view, with an optional scroll handle showing the current page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {
    private final ScrollView mScrollView;
    private final LinearLayout mPages;
    private DefaultScrollHandle mScrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        mScrollView = new ScrollView(context);
        mScrollView.addView(mPages);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateScrollHandle();
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Renders every page at the view's width (the screen's before layout). */
    private void load(File file, DefaultScrollHandle scrollHandle) {
        mPages.removeAllViews();
        if (mScrollHandle != null) {
            removeView(mScrollHandle);
        }
        mScrollHandle = scrollHandle;

        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        PdfiumCore pdfiumCore = new PdfiumCore(getContext());
        try {
            // Decodes and renders every page here, on the calling thread, where the library's
            // PDFView loads in a background task and draws only the visible parts.
            PdfDocument document = pdfiumCore.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            try {
                for (int i = 0; i < pdfiumCore.getPageCount(document); i++) {
                    int height = Math.max(1, Math.round((float) width * pdfiumCore.getPageHeightPoint(document, i) / pdfiumCore.getPageWidthPoint(document, i)));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(document, bitmap, i, 0, 0, width, height);
                    ImageView page = new ImageView(getContext());
                    page.setAdjustViewBounds(true);
                    page.setImageBitmap(bitmap);
                    mPages.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            } finally {
                pdfiumCore.closeDocument(document);
            }
        } catch (IOException exception) {
            // A file that cannot be read is only logged and leaves no pages; the library reports
            // it to the Configurator's onError listener instead.
            Log.e("PDFView", "Cannot show " + file, exception);
        }

        if (scrollHandle != null) {
            addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            updateScrollHandle();
        }
    }

    /** Shows the number of the page at the middle of the view and moves the handle by the scroll fraction. */
    private void updateScrollHandle() {
        if (mScrollHandle == null || mPages.getChildCount() == 0) {
            return;
        }
        int middle = mScrollView.getScrollY() + mScrollView.getHeight() / 2;
        int page = 0;
        while (page < mPages.getChildCount() - 1 && mPages.getChildAt(page).getBottom() < middle) {
            page++;
        }
        mScrollHandle.setPageNum(page + 1);
        int range = mPages.getHeight() - mScrollView.getHeight();
        float fraction = range > 0 ? (float) mScrollView.getScrollY() / range : 0;
        mScrollHandle.setTranslationY(fraction * (getHeight() - mScrollHandle.getHeight()));
    }

    public class Configurator {
        private final File mFile;
        private DefaultScrollHandle mScrollHandle;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            mScrollHandle = scrollHandle;
            return this;
        }

        public void load() {
            PDFView.this.load(mFile, mScrollHandle);
        }
    }
}
