/*
 * Encodes the show, add and edit modes as codes 0 to 2 and tells whether a mode allows editing.
 */
package dk.velvatec.patterns.shared.enums;

public enum ControllerMode {
    Show(0),
    Add(1),
    Edit(2);

    private final int mControllerMode;

    ControllerMode(int controllerMode)
    {
        mControllerMode = controllerMode;
    }

    public int getInt()
    {
        return mControllerMode;
    }

    public static ControllerMode fromInt(int controllerMode_Integer)
    {
        switch (controllerMode_Integer)
        {
            case 0:  return Show;
            case 1:  return Add;
            case 2:  return Edit;
        }
        return null;
    }

    /**
     * Add falls through to the true returned for Edit; Show matches no case and gets false.
     */
    public boolean isEditable() {
        switch (this) {
            case Add:
            case Edit:  return true;
        }
        return false;
    }
}
