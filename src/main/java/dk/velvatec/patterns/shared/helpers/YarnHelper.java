/*
 * Turns yarn values into display text in the measurement system set in Settings, splits numbers
 * into the digits shown by picker wheels, and saves, cancels or deletes a yarn together with its
 * thumbnail files and records. Text helpers return an empty string for zero or undefined input.
 */
package dk.velvatec.patterns.shared.helpers;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.MeasurementSystem;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;

import java.util.ArrayList;
import java.util.Locale;

public class YarnHelper
{
	public static String getBallYardageText(int aYardage)
	{
		String aResult = "";
		// Zero or negative yardage gives an empty string; 150 gives "150 " followed by the meters
		// or yards text.
		if (aYardage > 0)
		{
			aResult = aYardage + " "+ getYardageMeasuringUnitText();
		}
		return aResult;
	}

	/**
	 * Any measurement system other than these two gives an empty unit.
	 */
	private static String getYardageMeasuringUnitText()
	{
		String aResult = "";
		MeasurementSystem aMeasurementSystem = Settings.getInstance().getMeasurementSystem();
		switch (aMeasurementSystem)
		{
			case Metric:
			{
				aResult = SharedApplication.getContext().getString(R.string.meters);
				break;
			}
			case Imperial:
			{
				aResult = SharedApplication.getContext().getString(R.string.yards);
				break;
			}
		}
		return aResult;
	}

	public static String getCrochetHookText(CrochetHook aCrochetHook, CrochetHook aCrochetHookMax)
	{
		String aResult = "";
		if (aCrochetHook != CrochetHook.Undefined)
		{
			aResult += aCrochetHook.getText();
		}
		// The maximum is added only when defined and different from the minimum; with only a
		// maximum set, the result is its text with no dash.
		if (aCrochetHookMax != CrochetHook.Undefined && aCrochetHookMax != aCrochetHook)
		{
			aResult += (!aResult.isEmpty() ? " - " : "") + aCrochetHookMax.getText();
		}
		return aResult;
	}

	public static String getKnittingNeedleText(KnittingNeedle aKnittingNeedle, KnittingNeedle aKnittingNeedleMax)
	{
		String aResult = "";
		if (aKnittingNeedle != KnittingNeedle.Undefined)
		{
			aResult += aKnittingNeedle.getText();
		}
		if (aKnittingNeedleMax != KnittingNeedle.Undefined && aKnittingNeedleMax != aKnittingNeedle)
		{
			aResult += (!aResult.isEmpty() ? " - " : "") + aKnittingNeedleMax.getText();
		}
		return aResult;
	}

	public static String getKnittingGaugeText(int aStitches, int aRows)
	{
		String aResult = "";
		// With no stitches the result is empty even when rows are set.
		if (aStitches > 0)
		{
			aResult += aStitches + " " + SharedApplication.getContext().getString(R.string.sts);
			// With 20 stitches and 28 rows in metric this builds "20 sts / 28 rows (10x10 cm)",
			// taking the words from the resources; with 0 rows it becomes "20 sts (10 cm)".
			if (aRows > 0) aResult += " / " + aRows + " " + SharedApplication.getContext().getString(R.string.rows);
			aResult += getGaugeMeasuringUnitText(aRows > 0);
		}
		return aResult;
	}

	/**
	 * Builds the same text as getKnittingGaugeText, using the same resource strings.
	 */
	public static String getCrochetGaugeText(int aStitches, int aRows)
	{
		String aResult = "";
		if (aStitches > 0)
		{
			aResult += aStitches + " " + SharedApplication.getContext().getString(R.string.sts);
			if (aRows > 0) aResult += " / " + aRows + " " + SharedApplication.getContext().getString(R.string.rows);
			aResult += getGaugeMeasuringUnitText(aRows > 0);
		}
		return aResult;
	}

	private static String getGaugeMeasuringUnitText(boolean aIncludeRows)
	{
		MeasurementSystem aMeasurementSystem = Settings.getInstance().getMeasurementSystem();
		switch (aMeasurementSystem)
		{
			case Metric:
			{
				return aIncludeRows ? " (10x10 cm)" : " (10 cm)";
			}
			case Imperial:
			{
				return aIncludeRows ? " (4x4 in)" : " (4 in)";
			}
		}
		return "";
	}

	public static String getBallQuantityText(int aBallQuantity)
	{
		String aResult = "";
		if (aBallQuantity > 0)
		{
			aResult = String.valueOf(aBallQuantity);
		}
		return aResult;
	}

	public static String getBallWeightText(float aBallWeight)
	{
		String aResult = "";
		if (aBallWeight > 0)
		{
			switch (Settings.getInstance().getMeasurementSystem())
			{
				case Metric:
				{
					// Metric weights are truncated to whole grams; the small offset keeps a float
					// such as 49.99999 from dropping to 49.
					aResult = (int)(aBallWeight + 0.00001) + " " + MeasurementSystem.Metric.getWeightText();
					break;
				}
				case Imperial:
				{
					// Imperial weights keep one decimal in the default locale's format, so 3.5
					// shows as "3.5" or "3,5".
					aResult = String.format(Locale.getDefault(), "%.1f", aBallWeight) + " " + MeasurementSystem.Imperial.getWeightText();
					break;
				}
			}
		}
		return aResult;
	}

	/**
	 * Rank 0 is hundreds, 1 tens, 2 ones: 350 gives 3, 5, 0. Values above 999 give more than one
	 * digit at rank 0, e.g. 1250 gives 12, and other ranks give 0.
	 */
	public static int getYardagePickerValue(int aYardage, int aRank)
	{
		switch (aRank)
		{
			case 0:
			{
				return aYardage / 100;
			}
			case 1:
			{
				return (aYardage % 100) / 10;
			}
			case 2:
			{
				return aYardage % 10;
			}
		}
		return 0;
	}

	public static int getWeightPickerValue(float aWeight, int aRank)
	{
		switch (Settings.getInstance().getMeasurementSystem())
		{
			case Metric:
			{
				// Small offset keeps float imprecision from rounding the value down
				int aGrams = (int)(aWeight + 0.00001);
				// Whole grams split into hundreds, tens and ones, e.g. 250 gives 2, 5, 0.
				switch (aRank)
				{
					case 0:
					{
						return aGrams / 100;
					}
					case 1:
					{
						return (aGrams % 100) / 10;
					}
					case 2:
					{
						return aGrams % 10;
					}
				}
				break;
			}
			case Imperial:
			{
				// Ounces are scaled to tenths first, so 12.5 oz becomes 125 and splits into 1, 2,
				// 5 to match the imperial weight wheels.
				int aOunces = (int)(aWeight * 10.0f + 0.00001);
				switch (aRank)
				{
					case 0:
					{
						return aOunces / 100;
					}
					case 1:
					{
						return (aOunces % 100) / 10;
					}
					case 2:
					{
						return aOunces % 10;
					}
				}
			}
		}
		return 0;
	}

	public static void cancelYarn(Yarn aYarn)
	{
		ArrayList<Thumbnail> aThumbnails = aYarn.getThumbnails();
		for (Thumbnail aThumbnail : aThumbnails)
		{
			// A thumbnail marked Update whose id is still 0 has no database record, so only its
			// attachment file needs removing.
			if (aThumbnail.getDatabaseOperation() == DatabaseOperation.Update && aThumbnail.getId() == 0)
			{
				// New thumbnail image has been picked, but now the change has been declined - remove thumbnail
				AttachmentHelper.deleteAttachment(aThumbnail.getAttachmentType(), aThumbnail.getFileName());
			}
		}
	}

	public static void saveYarn(Yarn aYarn, ArrayList<Thumbnail> aRemainingThumbnails, ArrayList<Thumbnail> aRemovedThumbnails)
	{
		// Keeps the current id unless the Update branch returns a new one; with any other
		// operation a yarn with id 0 links its thumbnails to 0.
		long aYarnId = aYarn.getId();
		if (aYarn.getDatabaseOperation() == DatabaseOperation.Delete)
		{
			// The Delete branch touches neither the thumbnail lists nor the notifications.
			SharedApplication.getDBHelper().deleteYarn(aYarn);
		}
		else
		{
			if (aYarn.getDatabaseOperation() == DatabaseOperation.Update)
			{
				// The id returned by updateYarn is the one the thumbnails are linked to, and the
				// yarn's pattern is saved along with it.
				aYarnId = SharedApplication.getDBHelper().updateYarn(aYarn);
				SharedApplication.getDBHelper().updatePattern(aYarn.getPattern());
			}
			// The yarn object may be new or not - anyway this Id must be used for updating related images:
			if (aYarn.getId() == 0)
			{
				aYarn.setId(aYarnId);
			}
			// Update sequence no and foreign key for remaining thumbnails:
			for (int i = 0; i < aRemainingThumbnails.size(); i++)
			{
				Thumbnail aThumbnail = aRemainingThumbnails.get(i);
				// Sequence numbers restart at 1 in list order, so the list order becomes the
				// stored display order.
				aThumbnail.setSequenceNo(i + 1);
				aThumbnail.setYarnId(aYarnId);
				SharedApplication.getDBHelper().updateThumbnail(aThumbnail);
			}
			// Remove thumbnail images that were removed during the current revision:
			for (Thumbnail aThumbnail : aRemovedThumbnails)
			{
				// The file is always deleted, while the record is removed only when it has an id
				// above 0.
				AttachmentHelper.deleteAttachment(aThumbnail.getAttachmentType(), aThumbnail.getFileName());
				if (aThumbnail.getId() > 0)
				{
					// Also remove the database record if the thumbnail has been saved previously
					SharedApplication.getDBHelper().deleteThumbnail(aThumbnail);
				}
			}
		}
	}

	public static void deleteYarn(Yarn aYarn)
	{
		// Unlike the Delete branch of saveYarn, this also posts YarnChanged through the current
		// activity.
		SharedApplication.getDBHelper().deleteYarn(aYarn);
		// Notify that the yarn has changed
		SharedApplication.getActivity().postNotification(Notification.YarnChanged);
	}

}
