package bribevan.android.watchface.shared.model.photoapi;

/**
 * A photo of the photo service: its id, author and image link.
 */
public class Photo {

    private int mId;
    private String mAuthor;
    private String mLink;

    public Photo(int id, String author, String link) {
        mId = id;
        mAuthor = author;
        mLink = link;
    }

    public int getId() {
        return mId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getLink() {
        return mLink;
    }
}
