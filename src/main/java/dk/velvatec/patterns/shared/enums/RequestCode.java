/*
 * Gives each kind of request the app issues a fixed integer. getInt turns a constant into the int
 * to send, and fromInt turns an int received back into a constant.
 */
package dk.velvatec.patterns.shared.enums;

public enum RequestCode {
    Invalid(0),
    GoogleDriveSignIn(1),
    GoogleDriveBackup(2),
    GoogleDriveRestore(3),
    PickAttachmentChooser(4),
    CameraPermissions(5),
    ExternalStoragePermissionsAttachment(6),
    ExternalStoragePermissionsImport(7),
    ImportFromiOS(8);

    private final int mRequestCode;

    RequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getInt() {
        return mRequestCode;
    }

    /**
     * Unknown ints collapse to Invalid rather than null, so the result is never null: both 0 and
     * 42 give Invalid.
     */
    public static RequestCode fromInt(int requestCode) {
        switch (requestCode) {
            case 0: return Invalid;
            case 1: return GoogleDriveSignIn;
            case 2: return GoogleDriveBackup;
            case 3: return GoogleDriveRestore;
            case 4: return PickAttachmentChooser;
            case 5: return CameraPermissions;
            case 6: return ExternalStoragePermissionsAttachment;
            case 7: return ExternalStoragePermissionsImport;
            case 8: return ImportFromiOS;
            default: return Invalid;
        }
    }
}
