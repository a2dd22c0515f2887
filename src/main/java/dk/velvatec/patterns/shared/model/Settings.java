/*
 * Keeps the app's preferences in one object and writes it back through the shared database helper
 * after every change. Enum-valued preferences are stored as their int codes, and each enum's
 * fromInt and getInt convert them on the way out and in. Each setter stores the new value and then
 * calls save(). The setters for color mode, fabric and weight units, measurement system, help and
 * count display also post a notification after saving. Callers get the object through getInstance,
 * which asks the database helper for it.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ColorMode;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.enums.MeasurementSystem;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PictureQuality;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.enums.WeightMeasureUnit;

public class Settings
{
    /**
     * Sort orders, color mode, measurement system, picture quality and both measure units are held
     * as int codes. Their getters rebuild the enum with fromInt on every call, and their setters
     * store the enum's getInt.
     */
    private int    mCategorySortOrder;
    private int    mColorMode;               
    private String mLicensedDeviceId;        
    private int    mMeasurementSystem;       
    private int    mPatternSortOrder;        
    private int    mPictureQuality;          
    /**
     * This field is final and has no setter, so it keeps the value it was constructed with.
     */
    private final long mReviewDate;          
    private boolean mShowHelp;               
    private boolean mSynchronize;            
    private String mVersion;                 
    private int    mDefaultFabricWidth;      
    private int    mFabricMeasureUnit;       
    private int    mWeightMeasureUnit;
    private boolean mShowCount;

    /**
     * The parameter order differs from the field order, with colorMode placed near the end.
     * Callers must follow this parameter list.
     */
    public Settings(int categorySortOrder, String licensedDeviceId, int measurementSystem, int patternSortOrder, int pictureQuality, long reviewDate, boolean showHelp, boolean synchronize, String version, int colorMode, int defaultFabricWidth, int fabricMeasureUnit, int weightMeasureUnit, boolean showCount) {
        mCategorySortOrder   = categorySortOrder;
        mColorMode           = colorMode;
        mLicensedDeviceId    = licensedDeviceId;
        mMeasurementSystem   = measurementSystem;
        mPatternSortOrder    = patternSortOrder;
        mPictureQuality      = pictureQuality;
        mReviewDate          = reviewDate;
        mShowHelp            = showHelp;
        mSynchronize         = synchronize;
        mVersion             = version;
        mDefaultFabricWidth  = defaultFabricWidth;
        mFabricMeasureUnit   = fabricMeasureUnit;
        mWeightMeasureUnit   = weightMeasureUnit;
        mShowCount           = showCount;
    }

    public ColorMode           getColorMode         () { return ColorMode          .fromInt (mColorMode          ); }
    /**
     * colorMode must not be null, because its getInt code is what gets stored. ColorModeChanged is
     * posted only after save() has passed the object to the database helper.
     */
    public void                setColorMode         (ColorMode           colorMode            ) {
        mColorMode = colorMode.getInt ();
        save();
        SharedApplication.getActivity().postNotification(Notification.ColorModeChanged);
    }

    public SortOrder           getCategorySortOrder () { return SortOrder          .fromInt (mCategorySortOrder     ); }
    public void                setCategorySortOrder (SortOrder           sortOrder             ) { mCategorySortOrder = sortOrder.getInt (); save(); }

    public int                 getDefaultFabricWidth() { return mDefaultFabricWidth; }
    /**
     * The width is stored as a plain int exactly as given. No conversion against the fabric
     * measure unit happens here.
     */
    public void                setDefaultFabricWidth(int fabricWidth) { mDefaultFabricWidth = fabricWidth; save(); }

    public FabricMeasureUnit   getFabricMeasureUnit () { return FabricMeasureUnit   .fromInt (mFabricMeasureUnit   ); }
    /**
     * This setter posts the same MeasureUnitChanged notification as setWeightMeasureUnit. A
     * listener therefore cannot tell from the notification which unit changed.
     */
    public void                setFabricMeasureUnit (FabricMeasureUnit measureUnit ) {
        mFabricMeasureUnit = measureUnit.getInt();
        save();
        SharedApplication.getActivity().postNotification(Notification.MeasureUnitChanged);
    }

    public String              getLicensedDeviceId  () { return mLicensedDeviceId    ; }
    /**
     * The value is saved at once but no notification is posted. The sort order, picture quality,
     * synchronize and version setters behave the same way.
     */
    public void                setLicensedDeviceId  (String         licensedDeviceId     ) { mLicensedDeviceId = licensedDeviceId; save(); }

    public MeasurementSystem   getMeasurementSystem () { return MeasurementSystem   .fromInt (mMeasurementSystem   ); }
    public void                setMeasurementSystem (MeasurementSystem measurementSystem) {
        mMeasurementSystem = measurementSystem.getInt();
        save();
        SharedApplication.getActivity().postNotification(Notification.MeasurementSystemChanged);
    }

    public SortOrder           getPatternSortOrder  () { return SortOrder          .fromInt (mPatternSortOrder      ); }
    public void                setPatternSortOrder  (SortOrder           sortOrder             ) { mPatternSortOrder = sortOrder.getInt(); save(); }

    public PictureQuality      getPictureQuality    () { return PictureQuality     .fromInt (mPictureQuality        ); }
    public void                setPictureQuality    (PictureQuality      pictureQuality       ) { mPictureQuality = pictureQuality.getInt(); save(); }

    public long                getReviewDate        () { return mReviewDate          ; }

    public boolean             isShowHelp           () { return mShowHelp            ; }
    public void                setShowHelp          (boolean            showHelp              ) {
        mShowHelp = showHelp;
        save();
        SharedApplication.getActivity().postNotification(Notification.ShowHelpChanged);
    }

    public boolean             isSynchronize        () { return mSynchronize         ; }
    public void                setSynchronize       (boolean            synchronize           ) { mSynchronize = synchronize; save(); }

    public String              getVersion           () { return mVersion             ; }
    public void                setVersion           (String         version               ) { mVersion = version; save(); }

    public WeightMeasureUnit   getWeightMeasureUnit () { return WeightMeasureUnit   .fromInt (mWeightMeasureUnit   ); }
    /**
     * The weight unit shares MeasureUnitChanged with the fabric unit, and the notification is
     * posted after save().
     */
    public void                setWeightMeasureUnit (WeightMeasureUnit measureUnit ) {
        mWeightMeasureUnit = measureUnit.getInt();
        save();
        SharedApplication.getActivity().postNotification(Notification.MeasureUnitChanged);
    }

    public boolean             isShowCount          ()                                                { return mShowCount;                      }
    public void                setShowCount         (boolean showCount)                               {
        mShowCount = showCount;
        save();
        SharedApplication.getActivity ().postNotification(Notification.ShowCountChanged);
    }

    /**
     * No instance is cached in this class. Each call goes back to the database helper's
     * getSettings.
     */
    public static Settings getInstance() { return SharedApplication.getDBHelper().getSettings(); }

    /**
     * The whole object is passed to updateSettings, so every setter hands over all current values,
     * not only the changed one.
     */
    private void save() { SharedApplication.getDBHelper().updateSettings(this); }
}
