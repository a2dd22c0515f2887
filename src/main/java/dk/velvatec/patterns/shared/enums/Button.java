/*
 * Maps each toolbar button kind to a dark-styled drawable resource id; unlike the other enums
 * here, it carries no integer code.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;

public enum Button {
    Add,
    Camera,
    Delete,
    Help,
    PDF;

    public int getDrawable() {
        switch (this) {
            case Add: return R.drawable.ic_action_add_dark;
            case Camera: return R.drawable.ic_action_photo_dark;
            case Delete: return R.drawable.ic_action_delete_dark;
            case Help: return R.drawable.ic_action_help_dark;
            case PDF: return R.drawable.ic_action_pdf_dark;
            // Zero is reached by no constant, since every value has its own case.
            default: return 0;
        }
    }
}
