/*
 * Maps each app type to a fixed integer code and back; fromInt returns null for any code other
 * than 0 or 1.
 */
package dk.velvatec.patterns.shared.enums;

public enum AppType {
    SewingPatterns(0),
    KnittingPatterns(1);

    private final int mAppType;

    AppType(int appType)
    {
        mAppType = appType;
    }

    public int getInt()
    {
        return mAppType;
    }

    public static AppType fromInt(int appType_Integer)
    {
        switch (appType_Integer)
        {
            case 0:  return SewingPatterns;
            case 1:  return KnittingPatterns;
        }
        return null;
    }
}
