package dk.velvatec.patterns.shared.model.base;

import dk.velvatec.patterns.shared.enums.DatabaseOperation;

import java.util.Date;

/**
 * Base class for model objects. Changes to a model object must be explicitly declared
 * using setDatabaseOperation, after which the database gateway can read getId(),
 * getDatabaseOperation() and getUpdateDate() to save or update the object.
 * The update date tells which change to an object is the most recent.
 * <p>
 *     A new object (id 0) is marked for update with a fresh update date.
 * </p>
 */
public class ModelObject {

    private long mId;
    private long mUpdateDate;
    private DatabaseOperation mDatabaseOperation;

    public ModelObject(long id) {
        mId = id;
        // Id 0 means the object has not been stored yet. It starts marked for Update with the
        // current time as its update date. A stored id starts with None and update date 0.
        if (id == 0) {
            setDatabaseOperation(DatabaseOperation.Update, true);
        }
        else {
            setDatabaseOperation(DatabaseOperation.None, false);
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public DatabaseOperation getDatabaseOperation() {
        return mDatabaseOperation;
    }

    /**
     * When updateUpdateDate is false the previous update date is kept, so resetting the operation
     * does not make the object look like the most recent change.
     */
    public void setDatabaseOperation(DatabaseOperation databaseOperation, boolean updateUpdateDate) {
        mDatabaseOperation = databaseOperation;
        if (updateUpdateDate) {
            mUpdateDate = new Date().getTime();
        }
    }

    public long getUpdateDate() {
        return mUpdateDate;
    }

    protected void setUpdateDate(long updateDate) {
        this.mUpdateDate = updateDate;
    }
}
