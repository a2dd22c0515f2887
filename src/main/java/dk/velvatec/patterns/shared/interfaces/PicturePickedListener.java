/*
 * Callback that receives a picked picture's bytes and file name.
 */
package dk.velvatec.patterns.shared.interfaces;

public interface PicturePickedListener {
    void didPickPicture(byte[] picture, String fileName);
}
