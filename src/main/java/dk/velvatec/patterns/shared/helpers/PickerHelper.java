/*
 * Builds and shows a dialog of up to five NumberPicker wheels for editing one property, with the
 * items of each wheel chosen by the property type. Each showPickerDialog call first refills five
 * static column lists through setupPickerItems. It then picks a layout from which columns are
 * non-empty and binds every wheel to its list, so a wheel's index selects a PickerItem whose value
 * is displayed and whose key is the real selection. On OK each index is turned back into a key for
 * the listener. The static lists are read by the formatters and the OK handler of the open dialog,
 * and each call replaces them.
 */
package dk.velvatec.patterns.shared.helpers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ColorMode;
import dk.velvatec.patterns.shared.enums.Craft;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.MeasurementSystem;
import dk.velvatec.patterns.shared.enums.PictureQuality;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.enums.WeightMeasureUnit;
import dk.velvatec.patterns.shared.enums.YarnWeight;
import dk.velvatec.patterns.shared.interfaces.PickerSelectedListener;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;
import dk.velvatec.patterns.shared.views.PickerItem;

import java.util.ArrayList;
import java.util.Locale;

public class PickerHelper
{
//	<editor-fold defaultstate="collapsed" desc="Member variables">
	private static ArrayList<PickerItem> mPickerItemsColumn1;
	/**
	 * Like the first column list, these hold the items of wheels two to five for the dialog last
	 * set up; an empty list means that wheel is not used and steers the layout choice.
	 */
	private static ArrayList<PickerItem> mPickerItemsColumn2;
	private static ArrayList<PickerItem> mPickerItemsColumn3;
	private static ArrayList<PickerItem> mPickerItemsColumn4;
	private static ArrayList<PickerItem> mPickerItemsColumn5;
//	</editor-fold>


//	<editor-fold defaultstate="collapsed" desc="Private methods">
	private static ArrayList<PickerItem> getPickerNumbers(int aMaxNumber)
	{
		// Keys equal the displayed numbers and the bound is inclusive: 9 gives ten items "0" to
		// "9", and 99 gives a hundred items.
		ArrayList<PickerItem> aPickerItems = new ArrayList<PickerItem>();
		for (int aNumber = 0; aNumber <= aMaxNumber; aNumber++)
		{
			aPickerItems.add(new PickerItem(aNumber, String.valueOf(aNumber)));
		}
		return aPickerItems;
	}
	
	private static void setupPickerItems(PropertyListItem aPropertyListItem)
	{
		// Fresh lists on every call, so the items of one property never mix with those set up for
		// another.
		mPickerItemsColumn1 = new ArrayList<>();
		mPickerItemsColumn2 = new ArrayList<>();
		mPickerItemsColumn3 = new ArrayList<>();
		mPickerItemsColumn4 = new ArrayList<>();
		mPickerItemsColumn5 = new ArrayList<>();
		// The switch fills these local lists; a property type it does not list leaves all five
		// empty.
		ArrayList<PickerItem> aPickerItemsColumn1 = new ArrayList<>();
		ArrayList<PickerItem> aPickerItemsColumn2 = new ArrayList<>();
		ArrayList<PickerItem> aPickerItemsColumn3 = new ArrayList<>();
		ArrayList<PickerItem> aPickerItemsColumn4 = new ArrayList<>();
		ArrayList<PickerItem> aPickerItemsColumn5 = new ArrayList<>();
		switch (aPropertyListItem.getPropertyType())
		{
			case AlternativeWidth:
			case DefaultFabricWidth:
			case Width:
			case WidthMin:
			case WidthMax:
			{
				aPickerItemsColumn1.addAll(PatternFabricHelper.getWidthPickerItems(0));
				aPickerItemsColumn2.addAll(PatternFabricHelper.getWidthPickerItems(1));
				break;
			}
			case AlternativeYardage:
			case Yardage:
			case YardageMin:
			case YardageMax:
			{
				aPickerItemsColumn1.addAll(PatternFabricHelper.getYardagePickerItems(0));
				aPickerItemsColumn2.addAll(PatternFabricHelper.getYardagePickerItems(1));
				break;
			}
			case Weight:
			case WeightMin:
			case WeightMax:
			{
				// Three identical wheels, each drawing on the same weight item list.
				aPickerItemsColumn1.addAll(PatternFabricHelper.getWeightPickerItems());
				aPickerItemsColumn2.addAll(PatternFabricHelper.getWeightPickerItems());
				aPickerItemsColumn3.addAll(PatternFabricHelper.getWeightPickerItems());
				break;
			}
			case Elasticity:
			case ElasticityMin:
			case ElasticityMax:
			{
				aPickerItemsColumn1.addAll(PatternFabricHelper.getElasticityPickerItems());
				break;
			}
			case FabricMeasureUnit:
			{
				aPickerItemsColumn1.addAll(FabricMeasureUnit.getPickerItems());
				break;
			}
			case Craft:
			{
				aPickerItemsColumn1.addAll(Craft.getPickerItems());
				break;
			}
			case BallQuantity:
			{
				aPickerItemsColumn1.addAll(getPickerNumbers(99));
				break;
			}
			case SortOrder:
			{
				aPickerItemsColumn1.addAll(SortOrder.getPickerItems());
				break;
			}
			case PictureQuality:
			{
				aPickerItemsColumn1.addAll(PictureQuality.getPickerItems());
				break;
			}
			case ColorMode:
			{
				aPickerItemsColumn1.addAll(ColorMode.getPickerItems());
				break;
			}
			case MeasurementSystem:
			{
				aPickerItemsColumn1.addAll(MeasurementSystem.getPickerItems());
				break;
			}
			case BallYardage:
			{
				// Three digit wheels plus a unit label column, read as hundreds, tens and ones;
				// 350 is shown as 3, 5, 0, matching YarnHelper.getYardagePickerValue ranks 0 to 2.
				aPickerItemsColumn1.addAll(getPickerNumbers(9));
				aPickerItemsColumn2.addAll(getPickerNumbers(9));
				aPickerItemsColumn3.addAll(getPickerNumbers(9));
				// With a measurement system other than these two, column 4 stays empty and the
				// dialog falls back to the triple layout.
				switch (Settings.getInstance().getMeasurementSystem())
				{
					case Metric:
					{
						aPickerItemsColumn4.add(new PickerItem(0, "m"));
						break;
					}
					case Imperial:
					{
						aPickerItemsColumn4.add(new PickerItem(0, " yds"));
						break;
					}
				}
				break;
			}
			case BallWeight:
			{
				aPickerItemsColumn1.addAll(getPickerNumbers(9));
				aPickerItemsColumn2.addAll(getPickerNumbers(9));
				switch (Settings.getInstance().getMeasurementSystem())
				{
					case Metric:
					{
						// Metric weight is three whole-gram digits and a "g" label, so 250 g reads
						// 2, 5, 0.
						aPickerItemsColumn3.addAll(getPickerNumbers(9));
						aPickerItemsColumn4.add(new PickerItem(0, "g"));
						break;
					}
					case Imperial:
					{
						// Imperial weight is two digits, a fixed "." label, a tenths digit and
						// "oz", so 12.5 oz reads 1, 2, ., 5; the "." column always returns key 0.
						aPickerItemsColumn3.add(new PickerItem(0, "."));
						aPickerItemsColumn4.addAll(getPickerNumbers(9));
						aPickerItemsColumn5.add(new PickerItem(0, "oz"));
						break;
					}
				}
				break;
			}
			case KnittingNeedleMin:
			case KnittingNeedleMax:
			{
				aPickerItemsColumn1.addAll(KnittingNeedle.getPickerItems());
				break;
			}
			case KnittingNeedle:
			case RecommendedKnittingNeedle:
			{
				// A range entry: minimum and maximum come from the same list, split by a single
				// "-" column.
				aPickerItemsColumn1.addAll(KnittingNeedle.getPickerItems());
				aPickerItemsColumn2.add(new PickerItem(0, "-"));
				aPickerItemsColumn3.addAll(KnittingNeedle.getPickerItems());
				break;
			}
			case CrochetHookMin:
			case CrochetHookMax:
			{
				aPickerItemsColumn1.addAll(CrochetHook.getPickerItems());
				break;
			}
			case CrochetHook:
			case RecommendedCrochetHook:
			{
				aPickerItemsColumn1.addAll(CrochetHook.getPickerItems());
				aPickerItemsColumn2.add(new PickerItem(0, "-"));
				aPickerItemsColumn3.addAll(CrochetHook.getPickerItems());
				break;
			}
			case YarnWeightMin:
			case YarnWeightMax:
			case YarnWeight:
			{
				aPickerItemsColumn1.addAll(YarnWeight.getPickerItems());
				break;
			}
			case KnittingGauge:
			case RecommendedKnittingGauge:
			{
				// Stitches 0 to 99, a label, rows 0 to 99, and a second label; the labels are
				// one-item columns that always return key 0.
				aPickerItemsColumn1.addAll(getPickerNumbers(99));
				aPickerItemsColumn2.add(new PickerItem(0, SharedApplication.getContext().getString(R.string.sts)));
				aPickerItemsColumn3.addAll(getPickerNumbers(99));
				aPickerItemsColumn4.add(new PickerItem(0, SharedApplication.getContext().getString(R.string.rows)));
				break;
			}
			case CrochetGauge:
			case RecommendedCrochetGauge:
			{
				aPickerItemsColumn1.addAll(getPickerNumbers(99));
				aPickerItemsColumn2.add(new PickerItem(0, SharedApplication.getContext().getString(R.string.sc)));
				aPickerItemsColumn3.addAll(getPickerNumbers(99));
				aPickerItemsColumn4.add(new PickerItem(0, SharedApplication.getContext().getString(R.string.rows)));
				break;
			}
			case WeightMeasureUnit:
			{
				aPickerItemsColumn1.addAll(WeightMeasureUnit.getPickerItems());
				break;
			}
		}
		// Column 1 is copied unconditionally; the other lists stay empty unless their column was
		// filled.
		mPickerItemsColumn1.addAll(aPickerItemsColumn1);
		if (aPickerItemsColumn2.size() > 0)
		{
			mPickerItemsColumn2.addAll(aPickerItemsColumn2);
		}
		if (aPickerItemsColumn3.size() > 0)
		{
			mPickerItemsColumn3.addAll(aPickerItemsColumn3);
		}
		if (aPickerItemsColumn4.size() > 0)
		{
			mPickerItemsColumn4.addAll(aPickerItemsColumn4);
		}
		if (aPickerItemsColumn5.size() > 0)
		{
			mPickerItemsColumn5.addAll(aPickerItemsColumn5);
		}
	}
	
	private static NumberPicker.Formatter getNumberFormatter(final int aColumn)
	{
		return new NumberPicker.Formatter()
		{
			@Override
			public String format(int aValue)
			{
				// The wheel value is a list index, so the formatter shows the text of the item at
				// that index; any column number above 4 reads column 5.
				if (aColumn == 1) return mPickerItemsColumn1.get(aValue).getValue();
				if (aColumn == 2) return mPickerItemsColumn2.get(aValue).getValue();
				if (aColumn == 3) return mPickerItemsColumn3.get(aValue).getValue();
				if (aColumn == 4) return mPickerItemsColumn4.get(aValue).getValue();
				return mPickerItemsColumn5.get(aValue).getValue();
			}
		};
	};

	private static int getIndexForValue(ArrayList<PickerItem> aArrayList, int aKey)
	{
		// Linear search returning the first item whose key matches, or -1 when no item has that
		// key.
		for (int i = 0; i < aArrayList.size(); i++)
		{
			if (aArrayList.get(i).getKey() == aKey)
			{
				return i;
			}
		}
		return -1;
	}

	private static int getValueForIndex(ArrayList<PickerItem> aArrayList, int aIndex)
	{
		// Inverse of getIndexForValue; an index outside the list throws IndexOutOfBoundsException.
		return aArrayList.get(aIndex).getKey();
	}

	private static void setupPicker(final NumberPicker aNumberPicker, ArrayList<PickerItem> aArrayList, int aKey, int aColumn)
	{
		if (aNumberPicker != null)
		{
			// The range spans list indices, so a list of 100 items gives values 0 to 99.
			aNumberPicker.setMinValue(0);
			aNumberPicker.setMaxValue(aArrayList.size() - 1);
			aNumberPicker.setFormatter(getNumberFormatter(aColumn));
			int aPosition = getIndexForValue(aArrayList, aKey);
			// When the start key is not in the list, the wheel's current value is left unchanged.
			if (aPosition >= 0)
			{
				aNumberPicker.setValue(aPosition);
				View aChild = aNumberPicker.getChildAt(0);
				if (aChild != null)
				{
					aChild.setVisibility(View.INVISIBLE);
				}
			}
			// The wheel stops at its first and last items instead of wrapping from 9 back to 0.
			aNumberPicker.setWrapSelectorWheel(false);

			// Disable saving of state.
			aNumberPicker.setSaveFromParentEnabled(false);
			aNumberPicker.setSaveEnabled(false);
		}
	}
//	</editor-fold>


//  <editor-fold defaultstate="collapsed" desc="Public Methods">
	@SuppressWarnings("unused")
	public static void showPickerDialog(PropertyListItem aPropertyListItem, String aTitle, int aPickerValue1, final PickerSelectedListener aPickerSelectedListener)
	{
		// The shorter overloads pass 0 as the start key for every column they omit.
		showPickerDialog(aPropertyListItem, aTitle, aPickerValue1, 0, 0, 0, 0, aPickerSelectedListener);
	}

	@SuppressWarnings("unused")
	public static void showPickerDialog(PropertyListItem aPropertyListItem, String aTitle, int aPickerValue1, int aPickerValue2, final PickerSelectedListener aPickerSelectedListener)
	{
		showPickerDialog(aPropertyListItem, aTitle, aPickerValue1, aPickerValue2, 0, 0, 0, aPickerSelectedListener);
	}

	public static void showPickerDialog(PropertyListItem aPropertyListItem, String aTitle, int aPickerValue1, int aPickerValue2, int aPickerValue3, final PickerSelectedListener aPickerSelectedListener)
	{
		showPickerDialog(aPropertyListItem, aTitle, aPickerValue1, aPickerValue2, aPickerValue3, 0, 0, aPickerSelectedListener);
	}

	public static void showPickerDialog(PropertyListItem aPropertyListItem, String aTitle, int aPickerValue1, int aPickerValue2, int aPickerValue3, int aPickerValue4, final PickerSelectedListener aPickerSelectedListener)
	{
		showPickerDialog(aPropertyListItem, aTitle, aPickerValue1, aPickerValue2, aPickerValue3, aPickerValue4, 0, aPickerSelectedListener);
	}

	private static void showPickerDialog(final PropertyListItem aPropertyListItem, String aTitle, int aPickerValue1, int aPickerValue2, int aPickerValue3, int aPickerValue4, int aPickerValue5, final PickerSelectedListener aPickerSelectedListener)
	{
		// Must run first, because both the layout choice and the picker setup read the static
		// lists it fills.
		setupPickerItems(aPropertyListItem);
		final ArrayList<NumberPicker> aNumberPickers = new ArrayList<NumberPicker>();
		int aLayoutId = R.layout.widget_picker_single;
		// Later checks override earlier ones, so the highest non-empty column decides; the
		// Imperial ball weight fills column 5 and gets the quintuple layout.
		if (mPickerItemsColumn2.size() > 0) aLayoutId = R.layout.widget_picker_double;
		if (mPickerItemsColumn3.size() > 0)
		{
			// Three-column needle and hook ranges use the interval layout; other three-column
			// types use the triple one.
			switch (aPropertyListItem.getPropertyType())
			{
				case CrochetHook:
				case RecommendedCrochetHook:
				case KnittingNeedle:
				case RecommendedKnittingNeedle:
					aLayoutId = R.layout.widget_picker_interval;
					break;
				default:
					aLayoutId = R.layout.widget_picker_triple;
			}
		}
		if (mPickerItemsColumn4.size() > 0) aLayoutId = R.layout.widget_picker_quadruple;
		if (mPickerItemsColumn5.size() > 0) aLayoutId = R.layout.widget_picker_quintuple;
		// Inflated without a parent, using the activity that SharedApplication currently holds.
		View aPickerView = SharedApplication.getActivity().getLayoutInflater().inflate(aLayoutId, null);
		// Smaller layouts lack the higher picker ids, so findViewById gives null for them and
		// setupPicker skips those entries.
		aNumberPickers.add(aPickerView.findViewById(R.id.picker1));
		aNumberPickers.add(aPickerView.findViewById(R.id.picker2));
		aNumberPickers.add(aPickerView.findViewById(R.id.picker3));
		aNumberPickers.add(aPickerView.findViewById(R.id.picker4));
		aNumberPickers.add(aPickerView.findViewById(R.id.picker5));
		aNumberPickers.add(null);
		aNumberPickers.add(null);
		// Each start key is looked up in its own column, so callers pass keys, not indices.
		setupPicker(aNumberPickers.get(0), mPickerItemsColumn1, aPickerValue1, 1);
		setupPicker(aNumberPickers.get(1), mPickerItemsColumn2, aPickerValue2, 2);
		setupPicker(aNumberPickers.get(2), mPickerItemsColumn3, aPickerValue3, 3);
		setupPicker(aNumberPickers.get(3), mPickerItemsColumn4, aPickerValue4, 4);
		setupPicker(aNumberPickers.get(4), mPickerItemsColumn5, aPickerValue5, 5);

		AlertDialog aDialog = new AlertDialog();
		aDialog.setTitle(String.format(Locale.getDefault(), SharedApplication.getContext().getString(R.string.pick_x), aTitle));
		aDialog.setView(aPickerView);
		aDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface aDialog, int aWhich)
			{
				// Get the key for the selected index of each picker
				int aPickerSelected1 = getValueForIndex(mPickerItemsColumn1, aNumberPickers.get(0).getValue());
				// Unused columns report -1; column 1 is always read, so its list must not be empty
				// for any type shown here.
				int aPickerSelected2 = mPickerItemsColumn2.size() > 0 ? getValueForIndex(mPickerItemsColumn2, aNumberPickers.get(1).getValue()) : -1;
				int aPickerSelected3 = mPickerItemsColumn3.size() > 0 ? getValueForIndex(mPickerItemsColumn3, aNumberPickers.get(2).getValue()) : -1;
				int aPickerSelected4 = mPickerItemsColumn4.size() > 0 ? getValueForIndex(mPickerItemsColumn4, aNumberPickers.get(3).getValue()) : -1;
				int aPickerSelected5 = mPickerItemsColumn5.size() > 0 ? getValueForIndex(mPickerItemsColumn5, aNumberPickers.get(4).getValue()) : -1;
				// The listener receives item keys, e.g. key 5 for the wheel showing "5", not wheel
				// indices.
				aPickerSelectedListener.onPickerSelected(aPropertyListItem, aPickerSelected1, aPickerSelected2, aPickerSelected3, aPickerSelected4, aPickerSelected5);
			}
		});
		aDialog.setNegativeButton(android.R.string.cancel);
		aDialog.show();
	}
// </editor-fold>

}
