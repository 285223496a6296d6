/*
 * Pairs one Category with the list of its photos. The list passed in is kept by reference and
 * returned as is, so later changes to it show through getPhotoList.
 */
package bribevan.android.watchface.shared.model.photoapi;

import java.util.List;

/**
 * A category together with its photos.
 */
public class CategoryPhoto {

    private Category mCategory;
    private List<Photo> mPhotoList;

    public CategoryPhoto(Category category, List<Photo> photoList) {
        mCategory = category;
        mPhotoList = photoList;
    }

    public Category getCategory() {
        return mCategory;
    }

    public List<Photo> getPhotoList() {
        return mPhotoList;
    }
}
