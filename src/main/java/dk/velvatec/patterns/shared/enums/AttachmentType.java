/*
 * Pairs each attachment kind with an integer code and a MIME type; fromInt returns null for any
 * code other than 0 or 1.
 */
package dk.velvatec.patterns.shared.enums;

public enum AttachmentType {
    Picture(0),
    PDF(1);

    private final int mAttachmentType;

    AttachmentType(int attachmentType)
    {
        mAttachmentType = attachmentType;
    }

    public int getInt()
    {
        return mAttachmentType;
    }

    public static AttachmentType fromInt(int attachmentType_Integer)
    {
        switch (attachmentType_Integer)
        {
            case 0:  return Picture;
            case 1:  return PDF;
        }
        return null;
    }

    public String getMimeType()
    {
        switch (mAttachmentType)
        {
            case 0:  return "image/*";
            case 1:  return  "application/pdf";
        }
        return "";
    }
}
