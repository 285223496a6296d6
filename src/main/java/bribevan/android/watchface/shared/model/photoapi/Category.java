package bribevan.android.watchface.shared.model.photoapi;

/**
 * A photo category of the photo service.
 */
public class Category {

    private int mId;
    private String mName;

    public Category(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
