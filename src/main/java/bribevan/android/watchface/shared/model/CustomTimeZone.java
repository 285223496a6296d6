package bribevan.android.watchface.shared.model;

/**
 * A second time zone the watch face can show. The id is what gets stored in the config.
 */
public class CustomTimeZone {

    private final int mId;
    private final String mName;
    private final String mAbbreviation;

    public CustomTimeZone(int id, String name, String abbreviation) {
        mId = id;
        mName = name;
        mAbbreviation = abbreviation;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }
}
