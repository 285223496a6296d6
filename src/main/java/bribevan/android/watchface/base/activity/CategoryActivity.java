/*
 * Lists the photos of one category in rows of three and returns the tapped photo's id to the
 * caller. onCreate looks the requested category up in PhotoApiManager's category list and hands
 * its photos to bindPhotos. bindPhotos inflates one row layout per three photos and loads each
 * thumbnail with Picasso. Each thumbnail's click listener calls selectPhoto, which sets the result
 * and finishes.
 */
package bribevan.android.watchface.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.shared.model.photoapi.CategoryPhoto;
import bribevan.android.watchface.shared.model.photoapi.Photo;
import bribevan.android.watchface.shared.util.PhotoApiManager;

/**
 * Shows all photos of one category (id in INTENT_EXTRA_INT, name in INTENT_EXTRA_STRING). A tap
 * on a photo returns RESULT_OK with its id in INTENT_EXTRA_INT.
 */
public class CategoryActivity extends AppCompatActivity {

    /**
     * Slot j of a row uses AUTHOR_IDS[j] and PICTURE_IDS[j], so both arrays must keep the three
     * entries that the inner loop in bindPhotos walks.
     */
    private static final int[] AUTHOR_IDS = {R.id.author1Tv, R.id.author2Tv, R.id.author3Tv};
    private static final int[] PICTURE_IDS = {R.id.picture1Iv, R.id.picture2Iv, R.id.picture3Iv};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // This fallback id is used when the extra is absent; the loop below then matches only a
        // category with exactly this id.
        int categoryId = getIntent().getIntExtra("INTENT_EXTRA_INT", -258561174);
        setTitle(getIntent().getStringExtra("INTENT_EXTRA_STRING"));

        // Stays empty when no category matches, so bindPhotos adds no rows and the screen shows
        // none.
        List<Photo> photoList = new ArrayList<>();
        for (CategoryPhoto categoryPhoto : new PhotoApiManager(getApplicationContext(), false).getCategoryPhotoList()) {
            // The first category with the id wins, and the break means later ones are never read.
            if (categoryPhoto.getCategory().getId() == categoryId) {
                photoList = categoryPhoto.getPhotoList();
                break;
            }
        }
        bindPhotos(photoList);
    }

    /**
     * Adds the photos in rows of three; the row's title and more button are hidden, unused slots
     * stay blank.
     */
    private void bindPhotos(List<Photo> photoList) {
        LinearLayout container = findViewById(R.id.categoryPhotosContainer);
        LayoutInflater inflater = getLayoutInflater();
        // Steps by three, one row per step: with 7 photos, i takes 0, 3 and 6, giving three rows,
        // and the last row fills only slot 0, with photo 6.
        for (int i = 0; i < photoList.size(); i += 3) {
            View row = inflater.inflate(R.layout.inc_photo_category_item_layout, container, false);
            row.findViewById(R.id.categoryTitleTv).setVisibility(View.GONE);
            row.findViewById(R.id.morePhotoBtn).setVisibility(View.GONE);
            for (int j = 0; j < 3; j++) {
                TextView authorTv = row.findViewById(AUTHOR_IDS[j]);
                ImageView pictureIv = row.findViewById(PICTURE_IDS[j]);
                if (i + j < photoList.size()) {
                    final Photo photo = photoList.get(i + j);
                    authorTv.setVisibility(View.VISIBLE);
                    authorTv.setText(photo.getAuthor());
                    pictureIv.setVisibility(View.VISIBLE);
                    // Fixed size and format query parameters are appended to the photo link before
                    // loading.
                    Picasso.with(this).load(photo.getLink() + "?fm=jpg&w=120&h=120&fit=crop").into(pictureIv);
                    pictureIv.setOnClickListener(v -> selectPhoto(photo.getId()));
                } else {
                    // INVISIBLE rather than GONE keeps the empty slots' space, so a short last row
                    // stays aligned with the full rows above it.
                    authorTv.setVisibility(View.INVISIBLE);
                    pictureIv.setVisibility(View.INVISIBLE);
                }
            }
            container.addView(row);
        }
    }

    private void selectPhoto(int id) {
        Intent result = new Intent();
        result.putExtra("INTENT_EXTRA_INT", id);
        setResult(RESULT_OK, result);
        finish();
    }
}
