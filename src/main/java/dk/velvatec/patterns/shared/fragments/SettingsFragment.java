/*
 * Lists the user's app settings as editable property rows and writes every change straight back to
 * the shared Settings instance. getListItems builds the rows from the current values; which rows
 * appear depends on the app type. A tap on a picker row opens a picker seeded with the stored
 * value, and onPickerSelected maps the chosen value back to an enum or width, saves it and
 * refreshes that row. Switch rows are saved in onSwitchToggled. The toolbar menu starts Google
 * Drive backup or restore, an import, or the store review page. A DatabaseRestored notification
 * reloads all rows.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.ColorMode;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.enums.MeasurementSystem;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PictureQuality;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.enums.WeightMeasureUnit;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.GoogleDriveHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.ImportHelper;
import dk.velvatec.patterns.shared.helpers.PatternFabricHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

public class SettingsFragment extends PropertyListItemFragment implements NotificationListener {

    /**
     * Taken from the Settings singleton when the fragment is built. It is fetched again after a
     * database restore so that later edits go to the current instance.
     */
    private Settings mSettings;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        mSettings = Settings.getInstance();
    }

    @Override
    protected ArrayList<PropertyListItem> getListItems() {
        // Rows appear in this order: picture quality, then the app-specific rows, then color mode,
        // show count and show help. A sewing app gets three extra rows (fabric unit, weight unit
        // and default width), a knitting app gets one (measurement system), and any other app type
        // gets none.
        ArrayList<PropertyListItem> listItems = new ArrayList<>();
        listItems.add(new PropertyListItem(PropertyType.PictureQuality, ControllerMode.Edit, mSettings.getPictureQuality().getText()));
        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            listItems.add(new PropertyListItem(PropertyType.FabricMeasureUnit, ControllerMode.Edit, mSettings.getFabricMeasureUnit().getText()));
            listItems.add(new PropertyListItem(PropertyType.WeightMeasureUnit, ControllerMode.Edit, mSettings.getWeightMeasureUnit().getText()));
            listItems.add(new PropertyListItem(PropertyType.DefaultFabricWidth, ControllerMode.Edit, PatternFabricHelper.getWidthText(mSettings.getDefaultFabricWidth())));
        }
        else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            listItems.add(new PropertyListItem(PropertyType.MeasurementSystem, ControllerMode.Edit, mSettings.getMeasurementSystem().getText()));
        }
        listItems.add(new PropertyListItem(PropertyType.ColorMode, ControllerMode.Edit, mSettings.getColorMode().getText()));
        listItems.add(new PropertyListItem(PropertyType.ShowCount, ControllerMode.Edit, mSettings.isShowCount()));
        listItems.add(new PropertyListItem(PropertyType.ShowHelp, ControllerMode.Edit, mSettings.isShowHelp()));
        return listItems;
    }

    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem) {
        // The base handler runs first. ShowCount and ShowHelp have no case here, because their
        // changes arrive through onSwitchToggled. Each picker reports back to this fragment
        // through onPickerSelected.
        super.onListItemClick(holder, listItem);
        if (listItem instanceof PropertyListItem) {
            PropertyListItem listItemProperty = (PropertyListItem) listItem;
            if (listItemProperty.getPropertyType() != null) {
                switch (listItemProperty.getPropertyType()) {
                    case PictureQuality:
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.picture_quality),
                                mSettings.getPictureQuality().getInt(), this);
                        break;
                    case FabricMeasureUnit:
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.fabric_measure_unit),
                                mSettings.getFabricMeasureUnit().getInt(), this);
                        break;
                    case WeightMeasureUnit:
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.weight_measure_unit),
                                mSettings.getWeightMeasureUnit().getInt(), this);
                        break;
                    case DefaultFabricWidth:
                        // The width picker has two wheels. Each wheel's start value is taken from
                        // the stored width with index 0 and index 1.
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.default_fabric_width),
                                PatternFabricHelper.getWidthPickerValue(mSettings.getDefaultFabricWidth(), 0),
                                PatternFabricHelper.getWidthPickerValue(mSettings.getDefaultFabricWidth(), 1), this);
                        break;
                    case MeasurementSystem:
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.measurement_system),
                                mSettings.getMeasurementSystem().getInt(), this);
                        break;
                    case ColorMode:
                        PickerHelper.showPickerDialog(listItemProperty, SharedApplication.getContext().getString(R.string.color_mode),
                                mSettings.getColorMode().getInt(), this);
                        break;
                }
            }
        }
    }

    @Override
    public void onPickerSelected(PropertyListItem listItem, int value, int subValue, int subValue2, int subValue3, int subValue4) {
        switch (listItem.getPropertyType()) {
            case PictureQuality:
                // fromInt returns null for a value that is not recognised. In that case the
                // setting and the row are left as they were. The row text is read back from
                // mSettings after saving.
                PictureQuality pictureQuality = PictureQuality.fromInt(value);
                if (pictureQuality != null) {
                    mSettings.setPictureQuality(pictureQuality);
                    listItem.setValue(mSettings.getPictureQuality().getText());
                    mListAdapter.refreshListItem(listItem);
                }
                break;
            case FabricMeasureUnit:
                FabricMeasureUnit fabricMeasureUnit = FabricMeasureUnit.fromInt(value);
                if (fabricMeasureUnit != null) {
                    mSettings.setFabricMeasureUnit(fabricMeasureUnit);
                    listItem.setValue(mSettings.getFabricMeasureUnit().getText());
                    mListAdapter.refreshListItem(listItem);
                }
                break;
            case WeightMeasureUnit:
                WeightMeasureUnit weightMeasureUnit = WeightMeasureUnit.fromInt(value);
                if (weightMeasureUnit != null) {
                    mSettings.setWeightMeasureUnit(weightMeasureUnit);
                    listItem.setValue(mSettings.getWeightMeasureUnit().getText());
                    mListAdapter.refreshListItem(listItem);
                }
                break;
            case DefaultFabricWidth:
                // Combine the two picker wheels into one width in the smallest unit
                switch (Settings.getInstance().getFabricMeasureUnit()) {
                    case Cms:
                        mSettings.setDefaultFabricWidth(value * 100 + subValue);
                        break;
                    case Inches:
                        mSettings.setDefaultFabricWidth(value * 36 + subValue);
                        break;
                }
                listItem.setValue(PatternFabricHelper.getWidthText(mSettings.getDefaultFabricWidth()));
                mListAdapter.refreshListItem(listItem);
                break;
            case MeasurementSystem:
                MeasurementSystem measurementSystem = MeasurementSystem.fromInt(value);
                if (measurementSystem != null) {
                    mSettings.setMeasurementSystem(measurementSystem);
                    listItem.setValue(mSettings.getMeasurementSystem().getText());
                    mListAdapter.refreshListItem(listItem);
                }
                break;
            case ColorMode:
                ColorMode colorMode = ColorMode.fromInt(value);
                if (colorMode != null) {
                    mSettings.setColorMode(colorMode);
                    listItem.setValue(mSettings.getColorMode().getText());
                    mListAdapter.refreshListItem(listItem);
                }
                break;
        }
    }

    @Override
    public void onSwitchToggled(PropertyListItem listItem, boolean checked) {
        // The row value is updated without refreshing the adapter, since the switch already shows
        // the new state. Only ShowHelp rebuilds the toolbar, because the visibility of the help
        // item depends on that setting.
        switch (listItem.getPropertyType()) {
            case ShowCount:
                mSettings.setShowCount(checked);
                listItem.setValue(checked);
                break;
            case ShowHelp:
                mSettings.setShowHelp(checked);
                listItem.setValue(checked);
                updateToolbar();
                break;
        }
    }

    private void openReviewPage() {
        // Opens the store listing for this app's own package through a market URI and an
        // ACTION_VIEW intent.
        Uri uri = Uri.parse("market://details?id=" + getSharedActivity().getPackageName());
        Intent reviewIntent = new Intent(Intent.ACTION_VIEW, uri);
        getSharedActivity().startActivity(reviewIntent);
    }

    @Override
    public String getToolbarTitle() {
        return SharedApplication.getContext().getString(R.string.settings);
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_settings);
        Menu menu = toolbar.getMenu();
        // Backup, restore and import are made visible explicitly here. The rate item is not
        // touched by this method.
        SharedApplication.setMenuItemVisible(menu, R.id.menu_backup, true);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_restore, true);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_import_from_ios, true);
        return super.getToolbarMenu(toolbar);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_backup) {
            // Each operation is only prepared here and tagged with its own RequestCode, so the
            // later steps can tell backup, restore and import apart.
            GoogleDriveHelper.prepareForOperation(RequestCode.GoogleDriveBackup);
            return true;
        } else if (item.getItemId() == R.id.menu_restore) {
            GoogleDriveHelper.prepareForOperation(RequestCode.GoogleDriveRestore);
            return true;
        } else if (item.getItemId() == R.id.menu_import_from_ios) {
            ImportHelper.prepareForOperation(RequestCode.ImportFromiOS);
            return true;
        } else if (item.getItemId() == R.id.menu_rate_app) {
            openReviewPage();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public CharSequence getHelpMessage() {
        return HelpHelper.getHelpMessageForSettings();
    }

    @Override
    public void handleNotification(Notification notification) {
        // Other notifications are ignored. After a restore, the singleton is fetched again and all
        // rows are rebuilt so they show the restored values.
        if (notification == Notification.DatabaseRestored) {
            mSettings = Settings.getInstance();
            mListAdapter.setListItems(getListItems());
        }
    }

    @Override
    protected Drawable getToolbarNavigationIcon() {
        // Returning null leaves the settings toolbar without a navigation icon.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press without dismissing anything, so back never leaves this screen
        // through this fragment.
        return true;
    }
}
