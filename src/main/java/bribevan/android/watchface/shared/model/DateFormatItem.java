package bribevan.android.watchface.shared.model;

/**
 * A date pattern (SimpleDateFormat syntax) the watch face can show. The id is what gets stored.
 */
public class DateFormatItem {

    private final int mId;
    private final String mDateFormat;

    public DateFormatItem(int id, String dateFormat) {
        mId = id;
        mDateFormat = dateFormat;
    }

    public int getId() {
        return mId;
    }

    public String getDateFormat() {
        return mDateFormat;
    }
}
