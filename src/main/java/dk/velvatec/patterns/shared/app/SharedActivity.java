/*
 * Base activity that hosts three tab stacks of fragments behind a bottom navigation bar, shows
 * dialog fragments over the content view, and routes permission and activity results for
 * attachment picking, Drive sign-in and folder import. onCreate applies the stored color mode
 * before super.onCreate, registers itself with SharedApplication, then builds the
 * FragNavController from the root fragments made by setupMasterFragments. Dialog fragments are
 * also tracked on SharedApplication's stack, so pushDialogFragment and popDialogFragment must be
 * used as a pair for back handling and notification delivery to see the right top dialog.
 * Notifications go out on the main thread to the matching fragments in the tab stacks and to the
 * top dialog.
 */
package dk.velvatec.patterns.shared.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.ncapdevi.fragnav.FragNavController;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.fragments.AttachmentPickerFragment;
import dk.velvatec.patterns.shared.fragments.CategoryListFragment;
import dk.velvatec.patterns.shared.fragments.PatternListFragment;
import dk.velvatec.patterns.shared.fragments.SettingsFragment;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.ListItemFragment;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.GoogleDriveHelper;
import dk.velvatec.patterns.shared.helpers.ImportHelper;
import dk.velvatec.patterns.shared.helpers.ProgressDialogHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses may override checkLicense, which onCreate calls as its last step.
 */
public abstract class SharedActivity extends AppCompatActivity {

    /**
     * Drive operation to resume once a GoogleDriveSignIn result comes back OK; when it is null, a
     * successful sign-in result does nothing here.
     */
    public RequestCode googleDriveRequestCode;
    /**
     * Folder picked for an import, kept so the import can still run after the storage permission
     * dialog returns to onRequestPermissionsResult.
     */
    Uri mFolderUri;
    /**
     * Owns one back stack per bottom-navigation tab; it is created in onCreate, so every method
     * that uses it needs onCreate to have run.
     */
    private FragNavController mMasterFragNavController;
    private ArrayList<Fragment> mMasterFragments;
    private BottomNavigationView mBottomNavigation;

    /**
     * Root fragment order must match the tab indices used by switchTab: 0 categories, 1 patterns,
     * 2 settings.
     */
    private void setupMasterFragments() {
        mMasterFragments = new ArrayList<>();
        mMasterFragments.add(CategoryListFragment.newInstance(ControllerMode.Show));
        mMasterFragments.add(PatternListFragment.newInstance(ControllerMode.Show));
        mMasterFragments.add(SettingsFragment.newInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The controller saves its stacks so that onCreate can rebuild them by passing the same
        // bundle to its builder; the selected tab id is saved alongside so onCreate can select it
        // again.
        mMasterFragNavController.onSaveInstanceState(outState);
        outState.putInt("BottomNavigationItem", mBottomNavigation.getSelectedItemId());
    }

    @Override
    public void onBackPressed() {
        // An open dialog fragment gets the back press first, and the tab's top fragment is asked
        // only when SharedApplication's dialog stack is empty. A dialog that is not a BaseFragment
        // leaves result false, so the default back handling runs.
        var fragment = SharedApplication.getTopDialogFragment();
        boolean result = false;
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                result = ((BaseFragment) fragment).onBackPressed();
            }
        } else {
            fragment = getTopFragment();
            if (fragment instanceof BaseFragment) {
                result = ((BaseFragment) fragment).onBackPressed();
            }
        }

        // A BaseFragment returns true to consume the back press; otherwise the activity's default
        // handling runs.
        if (!result) {
            super.onBackPressed();
        }
    }

    public void pushFragment(BaseFragment fragment) {
        mMasterFragNavController.pushFragment(fragment);
    }

    public void popFragment() {
        mMasterFragNavController.popFragment();
    }

    /**
     * Returns the last fragment of the current tab's stack, or null when the controller reports no
     * current stack.
     */
    private Fragment getTopFragment() {
        var fragments = mMasterFragNavController.getCurrentStack();
        if (fragments != null) {
            return fragments.lastElement();
        } else {
            return null;
        }
    }

    /**
     * The dialog is added over the whole content area rather than into the tab container. It
     * slides in from the bottom and gets a back stack entry, and it is then recorded on
     * SharedApplication's stack so getTopDialogFragment sees it.
     */
    public void pushDialogFragment(DialogFragment fragment) {
        var manager = getSupportFragmentManager();
        var transaction = manager.beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_bottom, 0);
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

        SharedApplication.pushDialogFragment(fragment);
    }

    /**
     * With no dialog on the stack nothing happens. Otherwise a BaseFragment is marked as closing,
     * then the dialog is removed with an exit-to-bottom animation, dropped from
     * SharedApplication's stack, and the back stack entry added by pushDialogFragment is popped.
     */
    public void popDialogFragment() {
        var fragment = SharedApplication.getTopDialogFragment();
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).setIsClosing(true);
            }

            var manager = getSupportFragmentManager();
            var transaction = manager.beginTransaction();

            transaction.setCustomAnimations(0, R.anim.exit_to_bottom);
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved.
            transaction.remove(fragment).commitAllowingStateLoss();

            SharedApplication.popDialogFragment();

            manager.popBackStack();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code here matches one of the requestPermissions calls in this class. Each
        // request asks for a single permission, so only the first grant result is checked.
        if (requestCode == RequestCode.CameraPermissions.getInt()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pickAttachment stored the attachment type on SharedApplication before asking for
                // the permission, because this callback carries no such context.
                var attachmentType = SharedApplication.getAttachmentType();
                AttachmentHelper.startPickAttachmentActivity(this, attachmentType);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == RequestCode.ExternalStoragePermissionsAttachment.getInt()) {
            // Resumes the chooser flow from onActivityResult with the image uri that
            // AttachmentHelper kept; a missing uri cancels the same way a denial does.
            if (AttachmentHelper.getImageUri() != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                var fragment = AttachmentPickerFragment.newInstance(AttachmentHelper.getImageUri(), SharedApplication.getAttachmentType());
                pushDialogFragment(fragment);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == RequestCode.ExternalStoragePermissionsImport.getInt()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // onActivityResult set mFolderUri before the permission request, so the import
                // runs on the folder the user picked.
                ImportHelper.performOperation(RequestCode.ImportFromiOS, mFolderUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the first inflation already uses the stored
        // color mode; setDefaultNightMode is called only when the current mode differs.
        var currentMode = AppCompatDelegate.getDefaultNightMode();
        var settings = SharedApplication.getDBHelper().getSettings();
        switch (settings.getColorMode()) {
            case System:
                if (currentMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;

            case Light:
                if (currentMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;

            case Dark:
                if (currentMode != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
        }

        super.onCreate(savedInstanceState);
        // Registers this instance as the current activity, replacing any earlier one, for code
        // that reaches it through SharedApplication.getActivity.
        SharedApplication.setActivity(this);
        setContentView(R.layout.activity);

        mBottomNavigation = findViewById(R.id.bottom_navigation);

        setupMasterFragments();

        // Passing savedInstanceState lets the controller rebuild its stacks after recreation. The
        // default transition slides pushed fragments in from the right and brings popped ones back
        // from the left.
        mMasterFragNavController = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.fragment_master)
                .defaultTransactionOptions(FragNavTransactionOptions.newBuilder().customAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).build())
                .rootFragments(mMasterFragments)
                .build();
        
        // Menu item ids map to the root fragment order from setupMasterFragments; returning true
        // marks the item as selected even for an id that maps to no tab.
        mBottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.action_categories) {
                    switchTab(0);
                } else if (item.getItemId() == R.id.action_patterns) {
                    switchTab(1);
                } else if (item.getItemId() == R.id.action_settings) {
                    switchTab(2);
                }

                return true;
            }
        });

        // Reselecting the current tab clears its stack back to the root fragment and, if that root
        // is a ListItemFragment, scrolls it to the top.
        mBottomNavigation.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                clearStack();

                if (getTopFragment() instanceof ListItemFragment) {
                    ((ListItemFragment)getTopFragment()).scrollToTop();
                }
            }
        });

        // Restores the tab saved in onSaveInstanceState; setting the selected item fires the
        // item-selected listener, which switches the controller to the matching tab.
        if (savedInstanceState != null) {
            var itemId = savedInstanceState.getInt("BottomNavigationItem");
            mBottomNavigation.setSelectedItemId(itemId);
        }

        // Runs last, after the views and navigation are ready; the base implementation does
        // nothing.
        checkLicense();
    }

    private void clearStack() {
        mMasterFragNavController.clearStack();
    }

    /**
     * Tab switches use no animation, unlike pushes and pops, which use the controller's default
     * slide options.
     */
    private void switchTab(int tabIndex) {
        var fragOptions = FragNavTransactionOptions.newBuilder()
                .customAnimations(0, 0).build();
        mMasterFragNavController.switchTab(tabIndex, fragOptions);
    }

    /**
     * Collects the fragments that are instances of clazz from every tab stack, in tab order and
     * from bottom to top within each stack, plus the top dialog fragment. Dialogs beneath the top
     * one are not included, and a null stack from the controller is skipped.
     */
    List<Fragment> getListeners(Class clazz) {
        var listeners = new ArrayList<Fragment>();
        var fragments = new Stack<Fragment>();

        for (int i = 0; i < mMasterFragNavController.getSize(); i++) {
            var parts = mMasterFragNavController.getStack(i);
            if (parts != null) {
                fragments.addAll(parts);
            }
        }

        for (var fragment : fragments) {
            if (clazz.isInstance(fragment)) {
                listeners.add(fragment);
            }
        }

        var fragment = SharedApplication.getTopDialogFragment();
        if (clazz.isInstance(fragment)) {
            listeners.add(fragment);
        }

        return listeners;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog shown through ProgressDialogHelper before the activity is
        // torn down.
        ProgressDialogHelper.dismissProgressDialog();

        super.onDestroy();
    }

    public void postNotification(Notification notification) {
        // A color mode change recreates the activity so onCreate applies the night mode from
        // settings again. Other notifications are posted to the main looper, so callers on any
        // thread can post them and the listeners run after the current main-thread work.
        if (notification == Notification.ColorModeChanged) {
            this.recreate();
        } else {
            var handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                for (var listener : getListeners(NotificationListener.class)) {
                    ((NotificationListener)listener).handleNotification(notification);
                }
            });
        }
    }

    public void pickAttachment(AttachmentPickedListener listener, AttachmentType attachmentType) {
        SharedApplication.setAttachmentPickedListener(listener);
        SharedApplication.setAttachmentType(attachmentType);

        boolean requestPermission = false;
        // Only a Picture attachment can need the camera permission first. In that case the picker
        // starts from onRequestPermissionsResult once the permission is granted; otherwise it
        // starts right away.
        if (attachmentType == AttachmentType.Picture && AttachmentHelper.isExplicitCameraPermissionRequired(this)) {
            requestPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RequestCode.CameraPermissions.getInt());
        }

        if (!requestPermission) {
            AttachmentHelper.startPickAttachmentActivity(this, attachmentType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel, is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The int code is mapped back to the enum; codes without a case below are ignored.
        var requestCodeValue = RequestCode.fromInt(requestCode);
        switch (requestCodeValue) {
            case GoogleDriveSignIn:
                if (googleDriveRequestCode != null) {
                    GoogleDriveHelper.prepareForOperation(googleDriveRequestCode);
                }
                break;

            case PickAttachmentChooser: {
                var uri = AttachmentHelper.getPickAttachmentResultUri(data);
                // If the picked uri can't be read without the storage permission, the flow pauses
                // and resumes in onRequestPermissionsResult; otherwise the picker dialog opens at
                // once.
                if (SharedApplication.isReadExternalStoragePermissionsRequired(this, uri)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCode.ExternalStoragePermissionsAttachment.getInt());
                } else {
                    var attachmentType = SharedApplication.getAttachmentType();
                    var fragment = AttachmentPickerFragment.newInstance(uri, attachmentType);
                    pushDialogFragment(fragment);
                }
            }
            break;

            case ImportFromiOS: {
                // The folder uri is stored even when it is null; a null uri stops the import at
                // this point.
                var uri = data.getData();
                mFolderUri = uri;
                if (uri != null) {
                    if (SharedApplication.isReadExternalStoragePermissionsRequired(this, uri)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCode.ExternalStoragePermissionsImport.getInt());
                    } else {
                        ImportHelper.performOperation(RequestCode.ImportFromiOS, mFolderUri);
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the focused text field drops its focus and hides the keyboard
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the parent's visible rectangle when the parent is a View, so taps
            // elsewhere in that container keep the focus; otherwise it is the field's own
            // rectangle.
            var view = getCurrentFocus();
            if (view instanceof AppCompatEditText) {
                var visibleRect = new Rect();

                var parent = view.getParent();
                if (parent instanceof View) {
                    ((View) parent).getGlobalVisibleRect(visibleRect);
                } else {
                    view.getGlobalVisibleRect(visibleRect);
                }

                if (!visibleRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    view.clearFocus();
                    var inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }

        // The event is always passed on to super, so the tap still reaches its target after the
        // focus is cleared.
        return super.dispatchTouchEvent(ev);
    }

    public void showSoftKeyboard() {
        var inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Toggling the keyboard this way needs no focused view to be passed in, unlike
            // hideSoftInputFromWindow above.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hook that subclasses may override; onCreate calls it once for each creation of the activity.
     */
    public void checkLicense() {}
}
