/*
 * Tests for the photo section of ConfigActivity and for CategoryActivity, run against a local
 * server process and Picasso image loading. Downloads and decoding run off the main thread, so
 * waitFor alternates real sleeps with advancing the main looper clock until a condition holds.
 * Each test either starts the server before the activity or starts the activity without it and
 * checks the fallback. The last test feeds a gallery pick through the content resolver instead of
 * the server.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.StubServerProcess;
import bribevan.android.watchface.base.service.CompanionService;
import bribevan.android.watchface.shared.Const;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * AUTHORS and PICTURES are parallel. Index j names the author text and the thumbnail of the
     * same slot in a row.
     */
    private static final int[] AUTHORS = {R.id.author1Tv, R.id.author2Tv, R.id.author3Tv};
    private static final int[] PICTURES = {R.id.picture1Iv, R.id.picture2Iv, R.id.picture3Iv};

    @Before
    public void setUp() {
        Wearable.reset();
    }

    /**
     * Runs at most 500 rounds. Each round sleeps 20 ms of real time so background threads can
     * progress, then advances the looper by 20 ms, about 10 s in all. The condition is checked
     * once more afterwards, so a late success still passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // moves the clock too: Picasso batches its results with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Three rows is the number of categories the server returns. Waiting for them ensures the list
     * has been downloaded and inflated.
     */
    private static ConfigActivity startWithList() throws InterruptedException {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        waitFor(() -> categories(activity).getChildCount() == 3);
        return activity;
    }

    private static ViewGroup categories(Activity activity) {
        return activity.findViewById(R.id.categoriesContainer);
    }

    /** Waits until the view shows a bitmap whose pixels have that colour (the stub photos are solid). */
    private static void waitForColour(ImageView view, int rgb) throws InterruptedException {
        waitFor(() -> {
            Drawable d = view.getDrawable();
            // Only pixel (0, 0) is read, with alpha masked off. For example, 0xFFB22222 & 0xFFFFFF
            // gives 0xB22222. This is enough because each photo is one solid colour.
            return view.getVisibility() == View.VISIBLE && d instanceof BitmapDrawable
                    && (((BitmapDrawable) d).getBitmap().getPixel(0, 0) & 0xFFFFFF) == rgb;
        });
    }

    /** Per slot the author shown, or null when the slot (author and picture alike) is hidden. */
    private static String[] slots(View row) {
        // Also asserts that author and picture share visibility in every slot, so a slot is never
        // half shown.
        String[] out = new String[3];
        for (int j = 0; j < 3; j++) {
            TextView author = row.findViewById(AUTHORS[j]);
            assertEquals(author.getVisibility(), row.findViewById(PICTURES[j]).getVisibility());
            out[j] = author.getVisibility() == View.VISIBLE ? author.getText().toString() : null;
        }
        return out;
    }

    @Test
    public void rowsShowTitlesAuthorsAndAtMostThreeThumbnails() throws Exception {
        try (StubServerProcess server = new StubServerProcess()) {
            ConfigActivity activity = startWithList();
            assertEquals(View.GONE, activity.findViewById(R.id.emptyPhotoLayout).getVisibility());
            // The first category fills all three slots, the second two, the third one. null marks
            // a hidden slot.
            String[][] authors = {{"Ann Example", "Ben Sample", "Cleo Test"},
                    {"Finn Placeholder", "Gina Dummy", null}, {"Hugo Stand-in", null, null}};
            String[] titles = {"Nature", "City", "Animals"};
            for (int i = 0; i < 3; i++) {
                View row = categories(activity).getChildAt(i);
                assertEquals(titles[i], ((TextView) row.findViewById(R.id.categoryTitleTv)).getText().toString());
                assertArrayEquals(authors[i], slots(row));
            }
            // the thumbnail is the photo itself (2002 is solid #B22222)
            waitForColour(categories(activity).getChildAt(1).findViewById(R.id.picture2Iv), 0xB22222);
        }
    }

    @Test
    public void serverDownShowsEmptyLayoutUntilRefreshDownloadsTheList() throws Exception {
        // No server is running, so the list download fails from the start.
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Waits for a log message under tag H_WF that mentions runMediation before checking the
        // empty state.
        waitFor(() -> ShadowLog.getLogsForTag("H_WF").stream().anyMatch(l -> l.msg.contains("runMediation")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyPhotoLayout).getVisibility());
        assertEquals(0, categories(activity).getChildCount());

        // The server starts only now. The three rows can only appear if the refresh button
        // downloads again.
        try (StubServerProcess server = new StubServerProcess()) {
            activity.findViewById(R.id.refreshPhotoBtn).performClick();
            waitFor(() -> categories(activity).getChildCount() == 3);
            assertEquals(View.GONE, activity.findViewById(R.id.emptyPhotoLayout).getVisibility());
        }
    }

    @Test
    public void tappingThumbnailSelectsAndShowsPhoto() throws Exception {
        try (StubServerProcess server = new StubServerProcess()) {
            ConfigActivity activity = startWithList();
            // Row 1, slot 2 holds photo 2002.
            categories(activity).getChildAt(1).findViewById(R.id.picture2Iv).performClick();

            assertEquals(2002, Prefs.getInt("KEY_CONFIG_SELECTED_PHOTO_ID", 0));
            // The selection is stored locally and also put into the config data item for the
            // watch.
            assertEquals(2002, Wearable.getDataItem(Const.PATH_CONFIG).getInt("KEY_CONFIG_SELECTED_PHOTO_ID"));
            waitForColour(activity.findViewById(R.id.previewFake), 0xB22222);
        }
    }

    @Test
    public void moreOpensCategoryWhosePickSelectsPhoto() throws Exception {
        try (StubServerProcess server = new StubServerProcess()) {
            ConfigActivity activity = startWithList();
            View more = categories(activity).getChildAt(0).findViewById(R.id.morePhotoBtn);
            // performClick calls the listener even on a disabled view, so the click below still
            // reaches the handler.
            assertFalse("more is premium-only", more.isEnabled());
            more.performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
            // The intent carries the category id (1) and its title ("Nature").
            assertEquals(1, started.getIntExtra("INTENT_EXTRA_INT", 0));
            assertEquals("Nature", started.getStringExtra("INTENT_EXTRA_STRING"));

            // The activity is built from the captured intent, as the system would start it.
            CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, started).setup().get();
            assertEquals("Nature", category.getTitle().toString());
            ViewGroup rows = category.findViewById(R.id.categoryPhotosContainer);
            // The category has two rows, and the second row shows two photos.
            assertEquals(2, rows.getChildCount());
            assertArrayEquals(new String[] {"Dan Demo", "Eva Mock", null}, slots(rows.getChildAt(1)));
            // This thumbnail is photo 1005, the id expected after the result is delivered.
            rows.getChildAt(1).findViewById(R.id.picture2Iv).performClick();

            assertTrue(category.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
            // Robolectric does not route a finished activity's result back by itself. It is handed
            // to ConfigActivity here.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(category).getResultIntent());
            assertEquals(1005, Prefs.getInt("KEY_CONFIG_SELECTED_PHOTO_ID", 0));
            // Photo 1005 is solid 0xA0522D.
            waitForColour(activity.findViewById(R.id.previewFake), 0xA0522D);
        }
    }

    @Test
    public void galleryPhotoIsSavedShownAndPushedOnce() throws Exception {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        activity.findViewById(R.id.choosePhotoBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        ImageView custom = activity.findViewById(R.id.customPhotoIv);
        ImageView preview = activity.findViewById(R.id.previewFake);
        Drawable placeholder = custom.getDrawable();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return this file's bytes for the picked URI. The path is
        // relative to the test's working directory.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new FileInputStream("stubs/server/data/photos/2002.png"));
        // Clears earlier service starts, so the next service read below is the one caused by this
        // pick.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // legacy graphics decode gallery picks without their pixels: the preview shows the very bitmap
        waitFor(() -> custom.getDrawable() != placeholder && custom.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // assertSame requires the same Bitmap instance in both views, not just equal pixels.
        assertSame(((BitmapDrawable) custom.getDrawable()).getBitmap(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // The pick is copied into the app's files dir as custom_photo.png.
        assertTrue(new File(activity.getFilesDir(), "custom_photo.png").exists());
        // Reading the started service also consumes it. The null check at the end therefore refers
        // only to starts after this one.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CompanionService.class.getName(), push.getComponent().getClassName());
        assertEquals(CompanionService.ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST, push.getAction());

        // next start shows the saved photo but doesn't push it again
        Prefs.putBoolean("KEY_CONFIG_USE_CUSTOM_PHOTO", true);
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ImageView customAgain = again.findViewById(R.id.customPhotoIv);
        // The new activity has its own drawable instances, so they are compared through their
        // constant state.
        waitFor(() -> customAgain.getDrawable().getConstantState() != placeholder.getConstantState());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
