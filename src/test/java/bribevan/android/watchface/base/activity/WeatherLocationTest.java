/*
 * Robolectric tests drive ConfigActivity's weather-location flow through its UI while a
 * StubServerProcess is open. The location button opens a dialog, search types a query into it and
 * presses Search, and the answer arrives asynchronously. One test picks the single match and
 * checks that it reaches Prefs, the Wearable config data item and the button label, and that
 * CompanionService is started for a manual weather update. The other checks that a blank query is
 * refused in place and that an unmatched one ends in a snackbar with nothing saved.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.Wearable;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.StubServerProcess;
import bribevan.android.watchface.base.service.CompanionService;
import bribevan.android.watchface.shared.Const;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocationTest {

    private ConfigActivity mActivity;
    private AlertDialog mSearchDialog;

    @Before
    public void setUp() {
        // Wearable keeps its clients in static fields, so without this reset the data items and
        // messages from an earlier test would still be there.
        Wearable.reset();
        mActivity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Cleared after setup, so getNextStartedService in a test reports only services started by
        // the search, not any the activity started while being built.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /**
     * Polls at most 500 times, each round a 20 ms real sleep plus 20 ms of main-looper time, so
     * the condition gets about 10 s (500 × 20 ms); if it is still false, the test fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Types the query into the location dialog and presses Search. */
    private EditText search(String query) {
        // The dialog is opened and captured once per test, so a second call types into the same
        // dialog again, as the empty-query test does after its first query left it open.
        if (mSearchDialog == null) {
            mActivity.findViewById(R.id.weatherLocationBtn).performClick();
            mSearchDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        // The query field is the first child of the dialog's custom view container, so this lookup
        // breaks if the layout puts another view there first.
        EditText field = (EditText) ((ViewGroup) mSearchDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        field.setText(query);
        mSearchDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return field;
    }

    @Test
    public void pickingAFoundPlaceStoresItAndStartsWeatherUpdate() throws Exception {
        try (StubServerProcess server = new StubServerProcess()) {
            search("Prague");
            // The results dialog appears only after the asynchronous answer, so the test waits
            // until the latest dialog is no longer the search dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != mSearchDialog);
            AlertDialog results = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(1, results.getListView().getAdapter().getCount());
            assertEquals("Prague, Czechia", results.getListView().getAdapter().getItem(0).toString());
            shadowOf(results.getListView()).performItemClick(0);

            // The stored name is the bare place name, without the country shown in the list item,
            // and latitude and longitude are stored as strings.
            assertEquals("Prague", Prefs.getString("KEY_CONFIG_WEATHER_LOCATION_NAME", null));
            assertEquals("50.08804", Prefs.getString("KEY_CONFIG_WEATHER_LOCATION_LAT", null));
            assertEquals("14.42076", Prefs.getString("KEY_CONFIG_WEATHER_LOCATION_LON", null));
            assertEquals("14.42076", Wearable.getDataItem(Const.PATH_CONFIG).getString("KEY_CONFIG_WEATHER_LOCATION_LON"));
            assertEquals("Prague", ((Button) mActivity.findViewById(R.id.weatherLocationBtn)).getText().toString());
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CompanionService.class.getName(), update.getComponent().getClassName());
            assertEquals(CompanionService.ACTION_MANUAL_WEATHER_UPDATE_REQUEST, update.getAction());
        }
    }

    @Test
    public void emptyQueryIsRefusedAndNoMatchShowsSnackbar() throws Exception {
        try (StubServerProcess server = new StubServerProcess()) {
            // Two spaces count as an empty query: the field gets the error text and the dialog
            // stays open.
            EditText field = search("  ");
            assertEquals(mActivity.getString(R.string.weather_location_empty), field.getError().toString());
            assertTrue(mSearchDialog.isShowing());

            search("Atlantis");
            assertFalse(mSearchDialog.isShowing());
            int snackbar = com.google.android.material.R.id.snackbar_text;
            // The snackbar appears only once the asynchronous answer is handled, so the test waits
            // for its text view to exist.
            waitFor(() -> mActivity.findViewById(snackbar) != null);
            assertEquals(mActivity.getString(R.string.weather_location_not_found),
                    ((TextView) mActivity.findViewById(snackbar)).getText().toString());
            assertFalse(Prefs.contains("KEY_CONFIG_WEATHER_LOCATION_NAME"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
    }
}
