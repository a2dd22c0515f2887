/*
 * Holds a picture's thumbnail bytes together with the ids of the category, pattern, yarn and
 * pattern fabric it is linked to, plus the picture quality code and an ordering sequence number.
 * It is shown in grid lists through GridListItem, with headline and detail text hidden. Its list
 * id is taken from the sequence number rather than the stored id. The short constructor sets id 0
 * and reads the current picture quality from Settings.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.PictureQuality;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.io.Serializable;

public class Thumbnail extends GridListItem implements Serializable
{
    private long          mCategoryId;        
    private final String  mFileName;          
    private long          mPatternId;         
    private int           mPictureQuality;    
    private int           mSequenceNo;        
    private byte[]        mThumbnailData;     
    private long          mYarnId;            
    private final int     mAttachmentType;    
    private long          mPatternFabricId;

    /**
     * Settings.getInstance() is read on every construction. The quality code recorded is whatever
     * the settings hold at that moment, and later settings changes do not alter it.
     */
    public Thumbnail(long categoryId, String fileName, long patternId, int sequenceNo, byte[] thumbnailData, long yarnId, int attachmentType, long patternFabricId)
    {

        this
                (
                        0,                                      
                        categoryId,                             
                        fileName,                               
                        patternId,                              
                        Settings.getInstance().getPictureQuality().getInt(), 
                        sequenceNo,                             
                        thumbnailData,                          
                        yarnId,                                 
                        attachmentType,
                        patternFabricId
                );
    }

    public Thumbnail(long id, long categoryId, String fileName, long patternId, int pictureQuality, int sequenceNo, byte[] thumbnailData, long yarnId, int attachmentType, long patternFabricId)
    {
        super(id);

        mCategoryId     = categoryId;
        mFileName       = fileName;
        mPatternId      = patternId;
        mPictureQuality = pictureQuality;
        mSequenceNo     = sequenceNo;
        // The caller's array reference is kept, so later writes to that array show through
        // getThumbnailData.
        mThumbnailData  = thumbnailData;
        mYarnId         = yarnId;
        mAttachmentType = attachmentType;
        mPatternFabricId = patternFabricId;
    }

    public String         getFileName       () { return mFileName          ; }

    public long           getCategoryId     () { return mCategoryId        ; }
    public void           setCategoryId     (long         categoryId       ) { mCategoryId = categoryId; }

    public long           getPatternId      () { return mPatternId         ; }
    public void           setPatternId      (long         patternId        ) { mPatternId = patternId;   }

    public long           getYarnId         () { return mYarnId            ; }
    public void           setYarnId         (long         yarnId           ) { mYarnId = yarnId;         }

    public PictureQuality getPictureQuality () { return PictureQuality.fromInt(mPictureQuality); }
    public void           setPictureQuality (int          pictureQuality   ) { mPictureQuality = pictureQuality;}

    public int            getSequenceNo     () { return mSequenceNo        ; }
    /**
     * Only this setter flags the item with DatabaseOperation.Update. The other setters change
     * their field without flagging anything.
     */
    public void           setSequenceNo     (int          sequenceNo       ) { mSequenceNo = sequenceNo; setDatabaseOperation(DatabaseOperation.Update, false); }

    public AttachmentType getAttachmentType () { return AttachmentType.fromInt(mAttachmentType); }

    public long           getPatternFabricId () { return mPatternFabricId; }
    public void           setPatternFabricId (long patternFabricId) { mPatternFabricId = patternFabricId; }

    @Override public byte[] getThumbnailData   () {
        return mThumbnailData;
    }
    public void   setThumbnailData   (byte[]       thumbnailData    ) { mThumbnailData = thumbnailData; }

    /**
     * The list id is the sequence number, not the stored id. A thumbnail with sequence 3 reports
     * list id 3 whatever getId() returns, and two thumbnails with equal sequence numbers report
     * the same list id.
     */
    @Override public long   getListItemId      () { return mSequenceNo       ; }
    @Override public int    getListItemLayout  () { return R.layout.listitem_picture; }

    /**
     * Both flags return true, so list cells showing this item are told to hide both texts.
     */
    @Override public boolean shouldHideDetailText    () { return true; }
    @Override public boolean shouldHideHeadlineText  () { return true; }
}
