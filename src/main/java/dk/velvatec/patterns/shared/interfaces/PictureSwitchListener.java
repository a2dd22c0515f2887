package dk.velvatec.patterns.shared.interfaces;

public interface PictureSwitchListener {
    /**
     * Reports whether the attachment switch now selects a picture.
     */
    void onAttachmentSwitched(boolean isPicture);
}
