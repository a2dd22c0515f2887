/*
 * Edits one pattern filter held in memory, read from the database helper when the fragment is
 * built. getListItems turns the filter into a list of property rows, and the rows it includes
 * depend on the app type. Each user action comes back through a callback: a row click, a picker
 * choice, a rating, a switch toggle, typed text or a category pick. Each callback writes into the
 * shared mPatternFilter and redraws the affected rows. Edits stay on that object until the Done
 * menu item hands it to PatternFilterHelper, posts PatternFilterChanged and dismisses the
 * fragment. Clear resets the object and rebuilds every row from it.
 */
package dk.velvatec.patterns.shared.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Craft;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.enums.YarnWeight;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PatternFabricHelper;
import dk.velvatec.patterns.shared.helpers.PatternFilterHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.helpers.YarnHelper;
import dk.velvatec.patterns.shared.interfaces.PickCategoriesListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

/**
 * Implements PickCategoriesListener so that the category picker opened from the Categories row can
 * ask this fragment which categories are set and can send the user's choices back.
 */
public class PatternFilterFragment extends PropertyListItemFragment implements PickCategoriesListener {

    /**
     * Takes no arguments, because the constructor loads the filter itself.
     */
    public static PatternFilterFragment newInstance() {
        return new PatternFilterFragment();
    }

    /**
     * The single filter object that every callback reads and writes. It is fetched once per
     * fragment instance, so all edits up to Done or Clear build on the same object.
     */
    private final PatternFilter mPatternFilter;

    public PatternFilterFragment() {
        // Loaded in the constructor, so the filter already exists before onCreate or any list
        // building runs.
        mPatternFilter = SharedApplication.getDBHelper().getPatternFilter();
    }

    //region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any use of mControllerMode during the base class's
        // onCreate already sees Edit. Every row built in getListItems takes this mode.
        mControllerMode = ControllerMode.Edit;
        super.onCreate(savedInstanceState);
    }
    //endregion

    //region list items
    @Override
    protected ArrayList<PropertyListItem> getListItems() {
        // Rows appear in the order they are added. The common rows are always present. Craft,
        // needle, hook and yarn rows appear only in the knitting app, and fabric rows only in the
        // sewing app. Any other app type gets the common rows alone.
        ArrayList<PropertyListItem> listItems = new ArrayList<>();

        // For the knitting app the craft row comes first, showing the stored craft's text.
        if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            listItems.add(new PropertyListItem(PropertyType.Craft, mControllerMode, mPatternFilter.getCraft().getText()));
        }

        listItems.add(new PropertyListItem(PropertyType.Model, mControllerMode, mPatternFilter.getModel()));
        listItems.add(new PropertyListItem(PropertyType.Source, mControllerMode, mPatternFilter.getSource()));

        // Skill level bounds are passed as raw values. They change through onRatingChanged, not
        // through a picker.
        listItems.add(new PropertyListItem(PropertyType.SkillLevelMin, mControllerMode, mPatternFilter.getSkillLevelMin()));
        listItems.add(new PropertyListItem(PropertyType.SkillLevelMax, mControllerMode, mPatternFilter.getSkillLevelMax()));

        // Needle and hook ranges are knitting-only. Each bound is shown through its enum's
        // getText.
        if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            listItems.add(new PropertyListItem(PropertyType.KnittingNeedleMin, mControllerMode,
                    mPatternFilter.getKnittingNeedleMin().getText()));
            listItems.add(new PropertyListItem(PropertyType.KnittingNeedleMax, mControllerMode,
                    mPatternFilter.getKnittingNeedleMax().getText()));

            listItems.add(new PropertyListItem(PropertyType.CrochetHookMin, mControllerMode,
                    mPatternFilter.getCrochetHookMin().getText()));
            listItems.add(new PropertyListItem(PropertyType.CrochetHookMax, mControllerMode,
                    mPatternFilter.getCrochetHookMax().getText()));
        }

        listItems.add(new PropertyListItem(PropertyType.Size, mControllerMode, mPatternFilter.getSize()));
        listItems.add(new PropertyListItem(PropertyType.Notions, mControllerMode, mPatternFilter.getNotions()));

        // Rating bounds, like skill level, are updated through onRatingChanged.
        listItems.add(new PropertyListItem(PropertyType.RatingMin, mControllerMode, mPatternFilter.getRatingMin()));
        listItems.add(new PropertyListItem(PropertyType.RatingMax, mControllerMode, mPatternFilter.getRatingMax()));

        listItems.add(new PropertyListItem(PropertyType.Notes, mControllerMode, mPatternFilter.getNotes()));
        // The row text is built only from the filter's visible categories.
        listItems.add(new PropertyListItem(PropertyType.Categories, mControllerMode,
                CategoryHelper.getCategoriesString(mPatternFilter.getVisibleCategories())));
        // A boolean row, changed through onSwitchToggled rather than onListItemClick.
        listItems.add(new PropertyListItem(PropertyType.MatchAllCategories, mControllerMode, mPatternFilter.isMatchAllCategories()));

        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            // Fabric values are stored as numbers and turned into display text by
            // PatternFabricHelper. onPickerSelected uses the same text helpers, so a row reads the
            // same after an edit as after a rebuild.
            listItems.add(new PropertyListItem(PropertyType.FabricType, mControllerMode, mPatternFilter.getFabricType()));
            listItems.add(new PropertyListItem(PropertyType.ElasticityMin, mControllerMode,
                    PatternFabricHelper.getElasticityText(mPatternFilter.getElasticityMin())));
            listItems.add(new PropertyListItem(PropertyType.ElasticityMax, mControllerMode,
                    PatternFabricHelper.getElasticityText(mPatternFilter.getElasticityMax())));
            listItems.add(new PropertyListItem(PropertyType.WidthMin, mControllerMode,
                    PatternFabricHelper.getWidthText(mPatternFilter.getFabricWidthMin())));
            listItems.add(new PropertyListItem(PropertyType.WidthMax, mControllerMode,
                    PatternFabricHelper.getWidthText(mPatternFilter.getFabricWidthMax())));
            listItems.add(new PropertyListItem(PropertyType.YardageMin, mControllerMode,
                    PatternFabricHelper.getYardageText(mPatternFilter.getFabricYardageMin())));
            listItems.add(new PropertyListItem(PropertyType.YardageMax, mControllerMode,
                    PatternFabricHelper.getYardageText(mPatternFilter.getFabricYardageMax())));
            listItems.add(new PropertyListItem(PropertyType.WeightMin, mControllerMode,
                    PatternFabricHelper.getWeightText(mPatternFilter.getWeightMin())));
            listItems.add(new PropertyListItem(PropertyType.WeightMax, mControllerMode,
                    PatternFabricHelper.getWeightText(mPatternFilter.getWeightMax())));
            listItems.add(new PropertyListItem(PropertyType.FabricNotes, mControllerMode, mPatternFilter.getFabricNotes()));
        }
        else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            // Yarn text fields and the yarn weight range, for the knitting app only. Yarn weights
            // are shown through the enum's getText.
            listItems.add(new PropertyListItem(PropertyType.YarnName, mControllerMode, mPatternFilter.getYarnName()));
            listItems.add(new PropertyListItem(PropertyType.YarnItemNumber, mControllerMode, mPatternFilter.getYarnItemNumber()));
            listItems.add(new PropertyListItem(PropertyType.YarnColor, mControllerMode, mPatternFilter.getYarnColor()));
            listItems.add(new PropertyListItem(PropertyType.YarnFiber, mControllerMode, mPatternFilter.getYarnFiber()));
            listItems.add(new PropertyListItem(PropertyType.YarnWeightMin, mControllerMode, mPatternFilter.getYarnWeightMin().getText()));
            listItems.add(new PropertyListItem(PropertyType.YarnWeightMax, mControllerMode, mPatternFilter.getYarnWeightMax().getText()));
            listItems.add(new PropertyListItem(PropertyType.YarnNotes, mControllerMode, mPatternFilter.getYarnNotes()));
        }

        return listItems;
    }
    //endregion

    //region callback
    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem) {
        // The base handling runs before the property-specific action below.
        super.onListItemClick(holder, listItem);

        // Rows that are not PropertyListItem get only the base class behaviour.
        if (listItem instanceof PropertyListItem) {
            PropertyListItem propertyListItem = (PropertyListItem) listItem;

            // Rating, skill level and MatchAllCategories rows have no case here. Their values
            // arrive through onRatingChanged and onSwitchToggled instead.
            switch (propertyListItem.getPropertyType()) {
                case Categories:
                    // The category picker opens only when the mode is editable, which onCreate
                    // sets to Edit.
                    if (mControllerMode.isEditable()) {
                        PickCategoriesFragment fragment = PickCategoriesFragment.newInstance(0L);
                        // The listener is registered before the picker is pushed, so the picker
                        // can call hasCategory, isMultiSelect and didPickCategories on this
                        // fragment.
                        SharedApplication.setPickCategoriesListener(this);
                        getSharedActivity().pushDialogFragment(fragment);
                    }
                    break;

                case Craft:
                    // Single-column pickers get the stored enum's int, so the wheel starts on the
                    // current choice. The result comes back as value1 in onPickerSelected.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.Craft.getText(),
                            mPatternFilter.getCraft().getInt(), this);
                    break;

                case CrochetHookMax:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.CrochetHookMax.getText(),
                            mPatternFilter.getCrochetHookMax().getInt(), this);
                    break;

                case CrochetHookMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.CrochetHookMin.getText(),
                            mPatternFilter.getCrochetHookMin().getInt(), this);
                    break;

                case ElasticityMax:
                    // Elasticity is stored as a plain int and passed to the picker unchanged.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.ElasticityMax.getText(),
                            mPatternFilter.getElasticityMax(), this);
                    break;

                case ElasticityMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.ElasticityMin.getText(),
                            mPatternFilter.getElasticityMin(), this);
                    break;

                case FabricNotes:
                case FabricType:
                case Model:
                case Notes:
                case Notions:
                case Size:
                case Source:
                case YarnColor:
                case YarnFiber:
                case YarnItemNumber:
                case YarnName:
                case YarnNotes:
                    // For text rows, the keyboard is shown and focus requested only when the row
                    // has an edit field that is not already focused. Repeated taps therefore do
                    // nothing more, and the typed text arrives through onTextChanged.
                    if (holder.mEditTextView != null && !holder.mEditTextView.hasFocus()) {
                        getSharedActivity().showSoftKeyboard();
                        holder.mEditTextView.requestFocus();
                    }
                    break;

                case KnittingNeedleMax:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.KnittingNeedleMax.getText(),
                            mPatternFilter.getKnittingNeedleMax().getInt(), this);
                    break;

                case KnittingNeedleMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.KnittingNeedleMin.getText(),
                            mPatternFilter.getKnittingNeedleMin().getInt(), this);
                    break;

                case WeightMax:
                    // The stored weight is split into three picker columns, selected by index 0, 1
                    // and 2. onPickerSelected joins them back as value1 * 100 + value2 * 10 +
                    // value3.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.WeightMax.getText(),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMax(), 0),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMax(), 1),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMax(), 2), this);
                    break;

                case WeightMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.WeightMin.getText(),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMin(), 0),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMin(), 1),
                            PatternFabricHelper.getWeightPickerValue(mPatternFilter.getWeightMin(), 2), this);
                    break;

                case WidthMax:
                    // The stored width is split into two columns. How they are joined back depends
                    // on the fabric measure unit in Settings.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.WidthMax.getText(),
                            PatternFabricHelper.getWidthPickerValue(mPatternFilter.getFabricWidthMax(), 0),
                            PatternFabricHelper.getWidthPickerValue(mPatternFilter.getFabricWidthMax(), 1), this);
                    break;

                case WidthMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.WidthMin.getText(),
                            PatternFabricHelper.getWidthPickerValue(mPatternFilter.getFabricWidthMin(), 0),
                            PatternFabricHelper.getWidthPickerValue(mPatternFilter.getFabricWidthMin(), 1), this);
                    break;

                case YarnWeightMax:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.YarnWeightMax.getText(),
                            mPatternFilter.getYarnWeightMax().getInt(), this);
                    break;

                case YarnWeightMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.YarnWeightMin.getText(),
                            mPatternFilter.getYarnWeightMin().getInt(), this);
                    break;

                case YardageMax:
                    // Yardage is split into two columns the same way as width and is joined back
                    // by the same unit rule.
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.YardageMax.getText(),
                            PatternFabricHelper.getYardagePickerValue(mPatternFilter.getFabricYardageMax(), 0),
                            PatternFabricHelper.getYardagePickerValue(mPatternFilter.getFabricYardageMax(), 1), this);
                    break;

                case YardageMin:
                    PickerHelper.showPickerDialog(propertyListItem, PropertyType.YardageMin.getText(),
                            PatternFabricHelper.getYardagePickerValue(mPatternFilter.getFabricYardageMin(), 0),
                            PatternFabricHelper.getYardagePickerValue(mPatternFilter.getFabricYardageMin(), 1), this);
                    break;
            }
        }
    }

    @Override
    public void onPickerSelected(PropertyListItem propertyListItem, int value1,
                                 int value2, int value3, int value4, int value5) {
        // Each case writes the picked value into mPatternFilter, sets the row's display text and
        // refreshes that one row. value4 and value5 are not read by any case.
        switch (propertyListItem.getPropertyType()) {
            case Craft:
                // Enum pickers turn the wheel index into an enum with fromInt. A null result
                // leaves both the filter and the row untouched.
                Craft craft = Craft.fromInt(value1);
                if (craft != null) {
                    mPatternFilter.setCraft(craft);
                    propertyListItem.setValue(craft.getText());
                    mListAdapter.refreshListItem(propertyListItem);
                }
                break;

            case CrochetHookMax:
                CrochetHook crochetHookMax = CrochetHook.fromInt(value1);
                if (crochetHookMax != null) {
                    mPatternFilter.setCrochetHookMax(crochetHookMax);
                    // The row text comes from YarnHelper, with the chosen hook passed as both
                    // arguments. getListItems builds the same row from getText instead.
                    propertyListItem.setValue(YarnHelper.getCrochetHookText(crochetHookMax, crochetHookMax));
                    mListAdapter.refreshListItem(propertyListItem);
                }
                break;

            case CrochetHookMin:
                CrochetHook crochetHookMin = CrochetHook.fromInt(value1);
                if (crochetHookMin != null) {
                    mPatternFilter.setCrochetHookMin(crochetHookMin);
                    propertyListItem.setValue(YarnHelper.getCrochetHookText(crochetHookMin, crochetHookMin));
                    mListAdapter.refreshListItem(propertyListItem);
                }
                break;

            case ElasticityMax:
                // The elasticity index is stored as-is, and the row text is then read back from
                // the filter.
                mPatternFilter.setElasticityMax(value1);
                propertyListItem.setValue(PatternFabricHelper.getElasticityText(mPatternFilter.getElasticityMax()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case ElasticityMin:
                mPatternFilter.setElasticityMin(value1);
                propertyListItem.setValue(PatternFabricHelper.getElasticityText(mPatternFilter.getElasticityMin()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case KnittingNeedleMax:
                KnittingNeedle knittingNeedleMax = KnittingNeedle.fromInt(value1);
                if (knittingNeedleMax != null) {
                    mPatternFilter.setKnittingNeedleMax(knittingNeedleMax);
                    // The knitting needle text is built the same way as the hook text, with the
                    // chosen needle passed twice.
                    propertyListItem.setValue(YarnHelper.getKnittingNeedleText(knittingNeedleMax, knittingNeedleMax));
                    mListAdapter.refreshListItem(propertyListItem);
                }
                break;

            case KnittingNeedleMin:
                KnittingNeedle knittingNeedleMin = KnittingNeedle.fromInt(value1);
                if (knittingNeedleMin != null) {
                    mPatternFilter.setKnittingNeedleMin(knittingNeedleMin);
                    propertyListItem.setValue(YarnHelper.getKnittingNeedleText(knittingNeedleMin, knittingNeedleMin));
                    mListAdapter.refreshListItem(propertyListItem);
                }
                break;

            case WeightMax:
                // The three columns form one number: picking 3, 2 and 5 stores 325.
                mPatternFilter.setWeightMax(value1 * 100 + value2 * 10 + value3);
                propertyListItem.setValue(PatternFabricHelper.getWeightText(mPatternFilter.getWeightMax()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case WeightMin:
                mPatternFilter.setWeightMin(value1 * 100 + value2 * 10 + value3);
                propertyListItem.setValue(PatternFabricHelper.getWeightText(mPatternFilter.getWeightMin()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case WidthMax:
                // Under Cms the first column counts hundreds: 1 and 40 store 140. Under Inches it
                // counts 36s: 2 and 5 store 77. For any other unit neither setter runs, and the
                // row is refreshed with the value already stored.
                switch (Settings.getInstance().getFabricMeasureUnit()) {
                    case Cms:
                        mPatternFilter.setFabricWidthMax((value1 * 100) + value2);
                        break;

                    case Inches:
                        mPatternFilter.setFabricWidthMax((value1 * 36) + value2);
                        break;
                }
                propertyListItem.setValue(PatternFabricHelper.getWidthText(mPatternFilter.getFabricWidthMax()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case WidthMin:
                switch (Settings.getInstance().getFabricMeasureUnit()) {
                    case Cms:
                        mPatternFilter.setFabricWidthMin((value1 * 100) + value2);
                        break;

                    case Inches:
                        mPatternFilter.setFabricWidthMin((value1 * 36) + value2);
                        break;
                }
                propertyListItem.setValue(PatternFabricHelper.getWidthText(mPatternFilter.getFabricWidthMin()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case YarnWeightMax:
                // Here the refresh runs even when fromInt returns null. In that case the row
                // redraws with its unchanged value.
                YarnWeight yarnWeightMax = YarnWeight.fromInt(value1);
                if (yarnWeightMax != null) {
                    mPatternFilter.setYarnWeightMax(yarnWeightMax);
                    propertyListItem.setValue(yarnWeightMax.getText());
                }
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case YarnWeightMin:
                YarnWeight yarnWeightMin = YarnWeight.fromInt(value1);
                if (yarnWeightMin != null) {
                    mPatternFilter.setYarnWeightMin(yarnWeightMin);
                    propertyListItem.setValue(yarnWeightMin.getText());
                }
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case YardageMax:
                // Yardage uses the same unit rule as width: Cms stores value1 * 100 + value2, and
                // Inches stores value1 * 36 + value2.
                switch (Settings.getInstance().getFabricMeasureUnit()) {
                    case Cms:
                        mPatternFilter.setFabricYardageMax((value1 * 100) + value2);
                        break;

                    case Inches:
                        mPatternFilter.setFabricYardageMax((value1 * 36) + value2);
                        break;
                }
                propertyListItem.setValue(PatternFabricHelper.getYardageText(mPatternFilter.getFabricYardageMax()));
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case YardageMin:
                switch (Settings.getInstance().getFabricMeasureUnit()) {
                    case Cms:
                        mPatternFilter.setFabricYardageMin((value1 * 100) + value2);
                        break;

                    case Inches:
                        mPatternFilter.setFabricYardageMin((value1 * 36) + value2);
                        break;
                }
                propertyListItem.setValue(PatternFabricHelper.getYardageText(mPatternFilter.getFabricYardageMin()));
                mListAdapter.refreshListItem(propertyListItem);
                break;
        }
    }

    @Override
    public void onSwitchToggled(PropertyListItem propertyListItem, boolean isToggled) {
        // Only MatchAllCategories is handled here. The filter flag and the row value are both
        // updated, and no row refresh is called.
        if (propertyListItem.getPropertyType() == PropertyType.MatchAllCategories) {
            mPatternFilter.setMatchAllCategories(isToggled);
            propertyListItem.setValue(isToggled);
        }
    }

    @Override
    public void onRatingChanged(PropertyListItem propertyListItem, float rating) {
        // Rating and skill level bounds share this callback. The float is stored unchanged in the
        // filter and in the row, and the row is then refreshed.
        switch (propertyListItem.getPropertyType()) {
            case RatingMax:
                mPatternFilter.setRatingMax(rating);
                propertyListItem.setValue(rating);
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case RatingMin:
                mPatternFilter.setRatingMin(rating);
                propertyListItem.setValue(rating);
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case SkillLevelMax:
                mPatternFilter.setSkillLevelMax(rating);
                propertyListItem.setValue(rating);
                mListAdapter.refreshListItem(propertyListItem);
                break;

            case SkillLevelMin:
                mPatternFilter.setSkillLevelMin(rating);
                propertyListItem.setValue(rating);
                mListAdapter.refreshListItem(propertyListItem);
                break;
        }
    }

    @Override
    public void onTextChanged(PropertyListItem propertyListItem, String text) {
        // Each text row maps to its own filter setter. Property types without a case leave the
        // filter unchanged.
        switch (propertyListItem.getPropertyType()) {
            case FabricNotes:
                mPatternFilter.setFabricNotes(text);
                break;

            case FabricType:
                mPatternFilter.setFabricType(text);
                break;

            case Model:
                mPatternFilter.setModel(text);
                break;

            case Notes:
                mPatternFilter.setNotes(text);
                break;

            case Notions:
                mPatternFilter.setNotions(text);
                break;

            case Size:
                mPatternFilter.setSize(text);
                break;

            case Source:
                mPatternFilter.setSource(text);
                break;

            case YarnColor:
                mPatternFilter.setYarnColor(text);
                break;

            case YarnFiber:
                mPatternFilter.setYarnFiber(text);
                break;

            case YarnItemNumber:
                mPatternFilter.setYarnItemNumber(text);
                break;

            case YarnName:
                mPatternFilter.setYarnName(text);
                break;

            case YarnNotes:
                mPatternFilter.setYarnNotes(text);
                break;
        }

        // This runs for every call, whichever property type it carries, so the row always mirrors
        // the last text received.
        propertyListItem.setValue(text);
        mListAdapter.refreshListItem(propertyListItem);
    }
    //endregion

    //region menu methods
    @Override
    public String getToolbarTitle() {
        return getString(R.string.filter_patterns);
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar) {
        // The filter menu is inflated first, so the visibility calls below can find its items.
        // Help is shown only when Settings has help enabled.
        toolbar.inflateMenu(R.menu.menu_filter);
        Menu menu = toolbar.getMenu();

        SharedApplication.setMenuItemVisible(menu, R.id.menu_clear_filter, true);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_done, true);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help,
                Settings.getInstance().isShowHelp());

        return super.getToolbarMenu(toolbar);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Clear empties the in-memory filter and replaces every row, since each row's value must
        // be rebuilt. Nothing is passed to PatternFilterHelper here.
        if (menuItem.getItemId() == R.id.menu_clear_filter) {
            mPatternFilter.clear();
            mListAdapter.setListItems(getListItems());
            return true;
        }
        else if (menuItem.getItemId() == R.id.menu_done) {
            // The filter goes to PatternFilterHelper before the notification is posted, so
            // anything reacting to PatternFilterChanged runs after that call. The fragment is
            // dismissed last.
            PatternFilterHelper.updatePatternFilter(mPatternFilter);
            getSharedActivity().postNotification(Notification.PatternFilterChanged);
            dismissFragment();
            return true;
        }
        // Menu items other than Clear and Done, such as help, go to the base class.
        return super.onMenuItemClick(menuItem);
    }
    //endregion

    //region getHelpMessage
    @Override
    public CharSequence getHelpMessage() {
        return HelpHelper.getHelpMessageForPatternFilter();
    }
    //endregion

    //region pick categories
    @Override
    public boolean hasCategory(Category category) {
        // The picker asks this for each category. The answer comes straight from the filter, so
        // the picker opens with the filter's current selection.
        return mPatternFilter.hasCategory(category);
    }

    @Override
    public boolean isMultiSelect() {
        // Multi-select, because the filter can hold several categories at once.
        return true;
    }

    @Override
    public void didPickCategories(ArrayList<Category> categories) {
        // Only differences are applied. A checked category missing from the filter is added, and
        // an unchecked one present in the filter is removed. Categories already in the right
        // state, or not in the list, are left alone, so nothing is added twice.
        for (Category category : categories) {
            if (category.isChecked() && !mPatternFilter.hasCategory(category)) {
                mPatternFilter.addCategory(category);
            }
            else if (!category.isChecked() && mPatternFilter.hasCategory(category)) {
                mPatternFilter.removeCategory(category);
            }
        }

        // The whole list is rebuilt rather than one row refreshed, because the Categories row text
        // is derived from the filter's visible categories.
        mListAdapter.setListItems(getListItems());
    }

    @Override
    public String getPickCategoriesTitle() {
        // The title is read from the application context's string resources, not through the
        // fragment's getString.
        return SharedApplication.getContext().getString(R.string.pick_categories);
    }
    //endregion

}
