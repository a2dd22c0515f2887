/*
 * Callback that receives a picked attachment's bytes, file name and type.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.enums.AttachmentType;

public interface AttachmentPickedListener {
    void didPickAttachment(byte[] data, String fileName, AttachmentType attachmentType);
}
