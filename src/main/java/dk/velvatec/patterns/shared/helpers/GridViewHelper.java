/*
 * Sizes a grid to the current screen. The screen width in dp is divided by 21, 31, 41, 51 and 61
 * in turn, and the first quotient below Constants.MaxMargin sets three things: the margin, the
 * cell width (MarginsPerCell margins) and the column count (2 to 6). getItemWidth, getMargin and
 * getNumberOfColumns each repeat this search on their own, so their divisor lists must be kept in
 * step.
 */
package dk.velvatec.patterns.shared.helpers;

import android.util.DisplayMetrics;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.model.Constants;

public class GridViewHelper {
	
	/**
	 * Reads metrics from the activity that SharedApplication holds, so an activity must exist.
	 * Pixels divided by density are rounded to whole dp: 1080 px at density 3.0 gives 360.
	 */
	public static float getScreenWidth() {		
		DisplayMetrics dm = new DisplayMetrics();
		SharedApplication.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return Math.round(dm.widthPixels / dm.density);
	}
	
	public static float getScreenDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		SharedApplication.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return dm.density;
	}
	
	/**
	 * Returns 0 when no divisor gives a margin below MaxMargin. A product that truncates to 0 also
	 * lets the search move on to the next divisor.
	 */
	public static int getItemWidth() {
		int width = 0;
		float dpWidth = getScreenWidth();
				
		float margin = (dpWidth / 21);
		if(margin < Constants.MaxMargin)
			width = (int)(Constants.MarginsPerCell * margin);
		if(width == 0){		
			margin = (dpWidth / 31);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 41);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 51);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 61);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		
		return width;
	}
	
	/**
	 * Converts the chosen dp margin to pixels. If no earlier step sets width, the last step takes
	 * dpWidth / 61 without the MaxMargin test.
	 */
	static float getMargin(){
		float dpWidth = getScreenWidth();
		
		float width = 0;
		float margin = (dpWidth / 21);
		if(margin < Constants.MaxMargin)
			width = (int)(Constants.MarginsPerCell * margin);
		if(width == 0){		
			margin = (dpWidth / 31);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 41);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 51);
			if(margin < Constants.MaxMargin)
				width = (int)(Constants.MarginsPerCell * margin);
		}
		if(width == 0){		
			margin = (dpWidth / 61);
		
		}
		
		return margin * getScreenDensity();
	}
	
	
	/**
	 * Each divisor is ten per column plus one, from 21 for 2 columns to 61 for 6. The first
	 * quotient that passes wins, and cols stays 0 if none does.
	 */
	public static int getNumberOfColumns() {
		int cols = 0;
		float screenWidth = getScreenWidth();
				
		if(cols == 0 && (screenWidth / 21) < Constants.MaxMargin)
			cols = 2;
		
		if(cols == 0 && (screenWidth / 31) < Constants.MaxMargin)
			cols = 3;
		
		if(cols == 0 && (screenWidth / 41) < Constants.MaxMargin)
			cols = 4;
		
		if(cols == 0 && (screenWidth / 51) < Constants.MaxMargin)
			cols = 5;
		
		if(cols == 0 && (screenWidth / 61) < Constants.MaxMargin)
			cols = 6;
		
		return cols;
	}
}
