/*
 * Holds an immutable pair of an int key and a string label; both are set once in the constructor
 * and only read afterwards.
 */
package dk.velvatec.patterns.shared.views;

/**
 * One entry of a picker wheel: the key stored on selection and the label shown for it.
 */
public class PickerItem {

	private final int mKey;
	private final String mValue;

	public PickerItem(int key, String value) {
		mKey = key;
		mValue = value;
	}

	public int getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
