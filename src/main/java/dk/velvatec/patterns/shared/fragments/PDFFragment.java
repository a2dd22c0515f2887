/*
 * Displays one PDF attachment, named by file name, with a title in the toolbar, and can send that
 * file to Android's print service. Title and file name arrive as fragment arguments that onCreate
 * copies into fields. onCreateView binds the PDFView and loads the file, and the print menu item
 * builds a print adapter for it. The fragment always runs in Show mode.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.PDFDocumentAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.model.Settings;

public class PDFFragment extends BaseFragment
{
    private String mTitle;
    private String mFileName;
    private PDFView mPDFView;

    // Instance creator
    public static PDFFragment newInstance(String title, String fileName)
    {
        // Fragment instance
        PDFFragment fragment = new PDFFragment();

        // Arguments
        Bundle args = new Bundle();
        // Both values are stored in the arguments and read back in onCreate. Either may be null,
        // and a null file name leaves the viewer empty.
        args.putString("Title", title);
        args.putString("FileName", fileName);
        fragment.setArguments(args);

        return fragment;
    }

    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Get arguments
        if (getArguments() != null)
        {
            mTitle = getArguments().getString("Title");
            mFileName = getArguments().getString("FileName");
        }

        // Super
        super.onCreate(savedInstanceState);

        // Mode
        mControllerMode = ControllerMode.Show;
    }

    /**
     * Back always dismisses this fragment and reports the press as handled.
     */
    @Override
    public boolean onBackPressed()
    {
        // Go back
        dismissFragment();

        return true;
    }

    // Layout
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_pdf;
    }

    // Overridden
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Super
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // PDF view
        if(view != null)
        {
            // The view is bound before showPDF, which uses mPDFView. If the base class returned no
            // view, both steps are skipped.
            mPDFView = view.findViewById(R.id.pdf_view);

            // Show PDF
            showPDF();

        }

        return view;
    }

    // Toolbar
    @Override
    protected String getToolbarTitle()
    {
        return mTitle;
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar)
    {
        // Options
        toolbar.inflateMenu(R.menu.menu_pdf);

        // Visibility
        SharedApplication.setMenuItemVisible(toolbar.getMenu(), R.id.menu_help, Settings.getInstance().isShowHelp());

        return super.getToolbarMenu(toolbar);
    }

    // Menu option selected
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Verify
        if(menuItem.getItemId() == R.id.menu_print)
        {
            // The print item is consumed here, and any other item goes to the base class.
            print();

            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    private void showPDF()
    {
        // Verify
        if(mFileName != null)
        {
            // The file is resolved through AttachmentHelper.getPDFFile and loaded with a scroll
            // handle attached to the activity.
            mPDFView.fromFile(AttachmentHelper.getPDFFile(mFileName))
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .load();
        }
    }

    private void print()
    {
        // Get manager
        PrintManager printManager = (PrintManager) SharedApplication.getActivity().getSystemService(Context.PRINT_SERVICE);
        // The print path is built from the PDF directory and the file name. The job is named by
        // the title and uses default print attributes. Any exception while building the adapter or
        // starting the job is caught here, so the menu click still returns true.
        try
        {
            // File name
            String filePath = AttachmentHelper.getPDFDirectory() + "/" + mFileName;

            // Create adapter
            PDFDocumentAdapter pdfDocumentAdapter = new PDFDocumentAdapter(SharedApplication.getContext(), filePath);

            // Set print adapter
            printManager.print(mTitle, pdfDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception e)
        {
        }
    }

    // Help
    @Override
    public CharSequence getHelpMessage()
    {
        // The help text is fixed, because this screen has only one mode.
        return HelpHelper.getHelpMessageForPDF();
    }
}
