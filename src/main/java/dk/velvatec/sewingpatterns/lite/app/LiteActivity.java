/*
 * Adds nothing of its own; every behaviour is inherited from SharedActivity.
 */
package dk.velvatec.sewingpatterns.lite.app;

import dk.velvatec.patterns.shared.app.SharedActivity;

public class LiteActivity extends SharedActivity {

	public LiteActivity() {
		super();
	}
}
