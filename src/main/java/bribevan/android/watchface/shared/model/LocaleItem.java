package bribevan.android.watchface.shared.model;

/**
 * A language the watch face is translated into: language code (e.g. "en") and its name.
 */
public class LocaleItem {

    private final String mId;
    private final String mName;

    public LocaleItem(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
