package dk.velvatec.patterns.shared.interfaces;

public interface PictureSwitchListener {
    /**
     * Reports whether the switch goes to the next attachment or to the previous one.
     */
    void onAttachmentSwitched(boolean next);
}
