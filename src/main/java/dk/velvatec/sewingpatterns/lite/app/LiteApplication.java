/*
 * Sets the SewingPatterns type and lite flag before the shared start-up runs, so that setup sees
 * them, then enables Crashlytics collection.
 */
package dk.velvatec.sewingpatterns.lite.app;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;

public class LiteApplication extends SharedApplication {

	@Override
	public void onCreate() {
		mAppType = AppType.SewingPatterns;
		mLiteVersion = true;
		super.onCreate();
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
}
