/*
 * Models a yarn with ball details, fiber, color, item number, notes, and recommended hook, needle
 * and gauge values. It presents itself as a grid list item with a headline, multi-line detail text
 * and text search. Hook, needle and weight values are kept as int codes and converted through
 * their enums. Every setter goes through setUpdated, which flags the yarn for a database update
 * and also flags its pattern when one is linked. Thumbnails come from the database helper for a
 * pattern-linked yarn and from an in-memory list otherwise.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.YarnWeight;
import dk.velvatec.patterns.shared.helpers.YarnHelper;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Yarn extends GridListItem implements Serializable
{
    private int           mBallQuantity;                    
    private float         mBallWeight;                      
    private int           mBallYardage;                     
    private String        mColor;                           
    private String        mFiber;                           
    private String        mItemNumber;                      
    private String        mNotes;                           
    /**
     * Gauge counts are plain ints. The default constructor sets them to 0, while the hook and
     * needle ranges get Constants.NoValue.
     */
    private int           mRecommendedCrochetGaugeCrochets; 
    private int           mRecommendedCrochetGaugeRows;     
    /**
     * The hook and needle min/max fields and mYarnWeight are enum codes, rebuilt with fromInt on
     * each getter call.
     */
    private int           mRecommendedCrochetHookMax;       
    private int           mRecommendedCrochetHookMin;       
    private int           mRecommendedKnittingGaugeRows;    
    private int           mRecommendedKnittingGaugeStitches;
    private int           mRecommendedKnittingNeedleMax;    
    private int           mRecommendedKnittingNeedleMin;    
    private String        mName;                            
    private int           mYarnWeight;                      
    /**
     * A value above 0 links the yarn to a pattern and changes two behaviours. setUpdated also
     * flags that pattern, and getThumbnails reads from the database helper instead of mThumbnails.
     */
    private long          mPatternId;                       
    /**
     * The list starts empty and is returned only while the pattern id is not above 0.
     */
    private ArrayList<Thumbnail> mThumbnails = new ArrayList<>(); 



    public Yarn(long id, int ballQuantity, float ballWeight, int ballYardage, String color,
                String fiber, String itemNumber, String name, String notes,
                int recommendedCrochetGaugeCrochets, int recommendedCrochetGaugeRows,
                int recommendedCrochetHookMax, int recommendedCrochetHookMin,
                int recommendedKnittingGaugeRows, int recommendedKnittingGaugeStitches,
                int recommendedKnittingNeedleMax, int recommendedKnittingNeedleMin,
                int yarnWeight, long patternId)
    {
        // Every yarn is created with the picture-text-delete layout and ControllerMode.Show.
        // getListItemLayout returns the same layout.
        super(id, R.layout.listitem_picture_text_delete, ControllerMode.Show);

        mBallQuantity                    = ballQuantity;
        mBallWeight                      = ballWeight;
        mBallYardage                     = ballYardage;
        mColor                           = color;
        mFiber                           = fiber;
        mItemNumber                      = itemNumber;
        mNotes                           = notes;
        mRecommendedCrochetGaugeCrochets = recommendedCrochetGaugeCrochets;
        mRecommendedCrochetGaugeRows     = recommendedCrochetGaugeRows;
        mRecommendedCrochetHookMax       = recommendedCrochetHookMax;
        mRecommendedCrochetHookMin       = recommendedCrochetHookMin;
        mRecommendedKnittingGaugeRows    = recommendedKnittingGaugeRows;
        mRecommendedKnittingGaugeStitches = recommendedKnittingGaugeStitches;
        mRecommendedKnittingNeedleMax    = recommendedKnittingNeedleMax;
        mRecommendedKnittingNeedleMin    = recommendedKnittingNeedleMin;
        mName                            = name;
        mYarnWeight                      = yarnWeight;
        mPatternId                       = patternId;
    }

    public Yarn()
    {
        // Builds a blank yarn with zero id, counts and weight and empty strings. The hook and
        // needle ranges, yarn weight and pattern id are set to Constants.NoValue.
        this(0, 0, 0f, 0, "", "",
                "", "", "", 0, 0,
                Constants.NoValue, Constants.NoValue, 0, 0, Constants.NoValue, Constants.NoValue,
                Constants.NoValue, Constants.NoValue);
    }

    public int            getBallQuantity                   () { return mBallQuantity;                       }
    /**
     * Each setter writes its field and then calls setUpdated. A single edit on a pattern-linked
     * yarn therefore also looks up and flags the pattern.
     */
    public void           setBallQuantity                   (int ballQuantity) { mBallQuantity = ballQuantity; setUpdated(); }

    public float          getBallWeight                     () { return mBallWeight;                         }
    public void           setBallWeight                     (float ballWeight) { mBallWeight = ballWeight; setUpdated(); }

    public int            getBallYardage                    () { return mBallYardage;                        }
    public void           setBallYardage                    (int ballYardage) { mBallYardage = ballYardage; setUpdated(); }

    public String         getColor                          () { return mColor;                              }
    public void           setColor                          (String color) { mColor = color; setUpdated(); }

    public String         getFiber                          () { return mFiber;                              }
    public void           setFiber                          (String fiber) { mFiber = fiber; setUpdated(); }

    public String         getItemNumber                     () { return mItemNumber;                         }
    public void           setItemNumber                     (String itemNumber) { mItemNumber = itemNumber; setUpdated(); }

    public String         getName                           () { return mName;                               }
    public void           setName                           (String name) { mName = name; setUpdated(); }

    public String         getNotes                          () { return mNotes;                              }
    public void           setNotes                          (String notes) { mNotes = notes; setUpdated(); }

    public int            getRecommendedCrochetGaugeCrochets() { return mRecommendedCrochetGaugeCrochets; }
    public void           setRecommendedCrochetGaugeCrochets(int recommendedCrochetGaugeCrochets) { mRecommendedCrochetGaugeCrochets = recommendedCrochetGaugeCrochets; setUpdated(); }

    public int            getRecommendedCrochetGaugeRows    () { return mRecommendedCrochetGaugeRows;      }
    public void           setRecommendedCrochetGaugeRows    (int recommendedCrochetGaugeRows) { mRecommendedCrochetGaugeRows = recommendedCrochetGaugeRows; setUpdated(); }

    public CrochetHook    getRecommendedCrochetHookMax      () { return CrochetHook   .fromInt(mRecommendedCrochetHookMax); }
    public void           setRecommendedCrochetHookMax      (CrochetHook crochetHook) { mRecommendedCrochetHookMax = crochetHook.getInt(); setUpdated(); }

    public CrochetHook    getRecommendedCrochetHookMin      () { return CrochetHook   .fromInt(mRecommendedCrochetHookMin); }
    public void           setRecommendedCrochetHookMin      (CrochetHook crochetHook) { mRecommendedCrochetHookMin = crochetHook.getInt(); setUpdated(); }

    public int            getRecommendedKnittingGaugeRows   () { return mRecommendedKnittingGaugeRows;     }
    public void           setRecommendedKnittingGaugeRows   (int recommendedKnittingGaugeRows) { mRecommendedKnittingGaugeRows = recommendedKnittingGaugeRows; setUpdated(); }

    public int            getRecommendedKnittingGaugeStitches() { return mRecommendedKnittingGaugeStitches;  }
    public void           setRecommendedKnittingGaugeStitches(int recommendedKnittingGaugeStitches) { mRecommendedKnittingGaugeStitches = recommendedKnittingGaugeStitches; setUpdated(); }

    public KnittingNeedle getRecommendedKnittingNeedleMax   () { return KnittingNeedle.fromInt(mRecommendedKnittingNeedleMax); }
    public void           setRecommendedKnittingNeedleMax   (KnittingNeedle knittingNeedle) { mRecommendedKnittingNeedleMax = knittingNeedle.getInt(); setUpdated(); }

    public KnittingNeedle getRecommendedKnittingNeedleMin   () { return KnittingNeedle.fromInt(mRecommendedKnittingNeedleMin); }
    public void           setRecommendedKnittingNeedleMin   (KnittingNeedle knittingNeedle) { mRecommendedKnittingNeedleMin = knittingNeedle.getInt(); setUpdated(); }

    public YarnWeight     getYarnWeight                     () { return YarnWeight    .fromInt(mYarnWeight); }
    public void           setYarnWeight                     (YarnWeight yarnWeight) { mYarnWeight = yarnWeight.getInt(); setUpdated(); }

    public long           getPatternId                      () { return mPatternId; }
    public void           setPatternId                      (long patternId) { this.mPatternId = patternId; setUpdated(); }

    /**
     * The pattern is not cached; each call asks the database helper for it by mPatternId.
     */
    public Pattern        getPattern                        () { return SharedApplication.getDBHelper().getPatternById(mPatternId); }

    /**
     * Flags this yarn for an update, then, for a pattern id above 0, fetches that pattern and
     * calls its setUpdated. With pattern id 12, changing the color marks both the yarn and pattern
     * 12. With pattern id 0, only the yarn is marked.
     */
    private void setUpdated() {
        setDatabaseOperation(DatabaseOperation.Update, true);
        if (mPatternId > 0) {
            getPattern().setUpdated();
        }
    }

    /**
     * Replaces the list reference held in mThumbnails. For a yarn with a pattern id above 0 the
     * list is stored, but getThumbnails does not return it.
     */
    public void setThumbnails(ArrayList<Thumbnail> thumbnails) {
        mThumbnails = thumbnails;
    }
    
    @Override 
    public ArrayList<Thumbnail> getThumbnails() {
        // For a pattern-linked yarn the result is whatever getThumbnailsByYarn returns, and
        // mThumbnails is ignored.
        if (getPatternId() > 0L) {
            return SharedApplication.getDBHelper().getThumbnailsByYarn(this);
        }

        return mThumbnails;
    }

    /**
     * Adds one million to the stored id, so a yarn with id 5 reports list id 1000005. Thumbnail,
     * by contrast, uses its sequence number as its list id.
     */
    @Override public long   getListItemId      () { return getId() + 1000000; }
    @Override public int    getListItemLayout  () { return R.layout.listitem_picture_text_delete; }

    /**
     * The resource label is followed by ": " and the name. A blank yarn shows only the label, the
     * colon and the space.
     */
    @Override public String getHeadlineText    () { return SharedApplication.getContext ().getString (R.string.name) + ": " + mName; }
    /**
     * Builds up to four lines in a fixed order: yarn weight, ball quantity, ball yardage and
     * fiber. Each line is its resource label, ": " and the value. A newline is added only before a
     * part when text already exists, so the result never starts or ends with one.
     */
    @Override public String getDetailText      () {
        StringBuilder detailText = new StringBuilder();

        // A negative code skips the weight line, and so does a code for which fromInt returns
        // null.
        if (mYarnWeight >= 0) {

            YarnWeight yarnWeight = YarnWeight.fromInt(mYarnWeight);
            if (yarnWeight != null) {
                if (detailText.length() > 0) {
                    detailText.append("\n");
                }
                detailText.append(SharedApplication.getContext().getString(R.string.yarn_weight));
                detailText.append(": ");
                detailText.append(yarnWeight.getText());
            }
        }

        // A quantity of zero or less is left out. With no weight, quantity 3, yardage 0 and fiber
        // Wool, the result is the quantity label with ": 3", a newline, then the fiber label with
        // ": Wool".
        if (mBallQuantity > 0) {

            if (detailText.length() > 0) {
                detailText.append("\n");
            }
            detailText.append(SharedApplication.getContext().getString(R.string.ball_quantity));
            detailText.append(": ");
            detailText.append(mBallQuantity);
        }

        // The yardage is formatted by YarnHelper.getBallYardageText rather than appended as a bare
        // number.
        if (mBallYardage > 0) {

            if (detailText.length() > 0) {
                detailText.append("\n");
            }
            detailText.append(SharedApplication.getContext().getString(R.string.ball_yardage));
            detailText.append(": ");
            detailText.append(YarnHelper.getBallYardageText(mBallYardage));
        }

        // mFiber must be non-null here, since isEmpty() is called on it directly. An empty fiber
        // adds no line.
        if (!mFiber.isEmpty()) {

            if (detailText.length() > 0) {
                detailText.append("\n");
            }
            detailText.append(SharedApplication.getContext().getString(R.string.fiber));
            detailText.append(": ");
            detailText.append(mFiber);
        }

        return detailText.toString();
    }
    @Override public int    getDetailTextColor     () { return R.color.colorReadonly; }

    @Override
    public boolean matchesSearch(CharSequence constraint) {
        // Only the fields are lower-cased, not constraint, so constraint must already be lower
        // case to match. Null fields are skipped, and the first field that matches ends the check.
        // Ball, gauge, hook, needle and weight values are not searched.
        return (mColor != null && mColor.toLowerCase().contains(constraint)) ||
                (mNotes != null && mNotes.toLowerCase().contains(constraint)) ||
                (mFiber != null && mFiber.toLowerCase().contains(constraint)) ||
                (mItemNumber != null && mItemNumber.toLowerCase().contains(constraint)) ||
                (mName != null && mName.toLowerCase().contains(constraint));
    }
}
