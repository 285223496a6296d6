/*
 * Robolectric tests for how ConfigActivity's spinners and colour picker write to Prefs and read
 * back from them. Each test starts the activity and idles the main looper so posted selection
 * callbacks run. It then changes a control and checks the stored value. Several tests then start a
 * second activity over the same preferences to check that the choice is restored. The colour test
 * also moves the looper clock forward to check that rapid picker changes produce a single delayed
 * write.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.ui.ColorPickerLinearLayout;
import bribevan.android.watchface.shared.model.CustomTimeZone;
import bribevan.android.watchface.shared.model.LocaleItem;

@RunWith(RobolectricTestRunner.class)
public class ConfigSpinnersAndColorTest {

    @Before
    public void setUp() {
        // Wearable is reached through static calls, so its state outlives a test unless it is
        // cleared here before each one.
        Wearable.reset();
    }

    /**
     * setup() drives the activity through create, start and resume. The idle that follows runs
     * whatever those callbacks posted to the main looper, so tests assert on a settled screen.
     */
    private static ConfigActivity start() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Spinner reports a new selection through a message posted to the main looper. Without the
     * idle, onItemSelected would not have run yet and nothing would be stored when the test reads
     * Prefs.
     */
    private static Spinner select(ConfigActivity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        spinner.setSelection(position);
        idle();
        return spinner;
    }

    /**
     * Only works for spinners whose adapter holds AssetItem. Any other item type makes the cast
     * throw.
     */
    private static String shown(Spinner spinner) {
        return ((AssetItem) spinner.getSelectedItem()).identifier;
    }

    @Test
    public void shortcutSlotsStoreTheShownIdentifierAndRestoreItOnNextStart() {
        ConfigActivity activity = start();
        // positions away from each slot's default, so a failed restore shows
        String qa = shown(select(activity, R.id.qaSpinner5, 10));
        String indicator = shown(select(activity, R.id.midIndicatorSpinner, 3));
        String launchBar = shown(select(activity, R.id.rightTopLbSpinner, 7));

        // The stored value is the item's identifier, not its position. The restore checks below
        // therefore show that the identifier is mapped back to the same position.
        assertEquals(qa, Prefs.getString("KEY_CONFIG_QA_LEFT_SHORTCUT_1", null));
        assertEquals(indicator, Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_MID", null));
        assertEquals(launchBar, Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT", null));

        // A fresh activity sees only what was persisted. The selected positions 10, 3 and 7 can
        // only come from the identifiers saved above.
        ConfigActivity next = start();
        assertEquals(10, ((Spinner) next.findViewById(R.id.qaSpinner5)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) next.findViewById(R.id.midIndicatorSpinner)).getSelectedItemPosition());
        assertEquals(7, ((Spinner) next.findViewById(R.id.rightTopLbSpinner)).getSelectedItemPosition());
        // the selection the restore fires saves the same items again, nothing else
        assertEquals(qa, Prefs.getString("KEY_CONFIG_QA_LEFT_SHORTCUT_1", null));
        assertEquals(indicator, Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_MID", null));
        assertEquals(launchBar, Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT", null));
    }

    @Test
    public void timeZoneDateFormatAndLanguageSpinnersStoreTheirChoice() {
        ConfigActivity activity = start();
        // the default second zone (GMT) is shown at start
        assertEquals("GMT", ((TextView) activity.findViewById(R.id.timezoneTv)).getText().toString());

        // Picks the zone at position 22. Its int id and its abbreviation are stored under separate
        // keys, and the abbreviation replaces "GMT" in the preview label.
        CustomTimeZone zone = (CustomTimeZone) select(activity, R.id.timezoneSpinner, 22).getSelectedItem();
        assertEquals(zone.getId(), Prefs.getInt("KEY_CONFIG_TIMEZONE_SELECTED", -1));
        assertEquals(zone.getAbbreviation(), Prefs.getString("KEY_CONFIG_TIMEZONE_LABEL_VALUE", null));
        assertEquals(zone.getAbbreviation(), ((TextView) activity.findViewById(R.id.timezoneTv)).getText().toString());

        // "dd.MM." replaces the default "EEE d" (e.g. "MON 5") in the preview
        select(activity, R.id.dateFormatSpinner, 3);
        String day = ((TextView) activity.findViewById(R.id.dayTv)).getText().toString();
        // Two digits, a dot, two digits, a dot, for example "05.03.". The day name of the default
        // format would not match.
        assertTrue(day, day.matches("\\d{2}\\.\\d{2}\\."));

        LocaleItem language = (LocaleItem) select(activity, R.id.languageSpinner, 1).getSelectedItem();
        assertEquals(language.getId(), Prefs.getString("KEY_CONFIG_SELECTED_LOCALIZATION", null));
        // Position 1 must not be "en", so the stored id is a real change of language.
        assertFalse("en".equals(language.getId()));

        ConfigActivity next = start();
        assertEquals(22, ((Spinner) next.findViewById(R.id.timezoneSpinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) next.findViewById(R.id.dateFormatSpinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) next.findViewById(R.id.languageSpinner)).getSelectedItemPosition());
        // The preview label is rebuilt from the stored abbreviation on start, not only on
        // selection.
        assertEquals(zone.getAbbreviation(), ((TextView) next.findViewById(R.id.timezoneTv)).getText().toString());
    }

    @Test
    public void burstOfColourChangesStoresTheLastColourOnce() {
        ConfigActivity activity = start();
        ColorPicker picker = activity.findViewById(R.id.picker);
        // Collects every value written under the accent key, so the test can count writes and not
        // just read the final value.
        final List<Integer> stored = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if ("CONFIG_ACCENT_COLOR".equals(key)) {
                stored.add(prefs.getInt(key, 0));
            }
        };
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        // Starting the activity does not write the accent colour. Any entry seen later comes from
        // the picker changes.
        assertFalse(Prefs.contains("CONFIG_ACCENT_COLOR"));

        // each change comes within the 50 ms of the one before: no value is final yet
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int colour : colours) {
            // Changes are made at looper times 0, 30 and 60 ms. After the loop the clock is at 90
            // ms, only 30 ms after the last change, so nothing has been written.
            picker.setColor(colour);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertFalse(Prefs.contains("CONFIG_ACCENT_COLOR"));
        assertTrue(stored.isEmpty());

        // The clock reaches 120 ms, 60 ms after the blue change. The pending write fires once,
        // with the last colour, and the two earlier colours are never stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(1, stored.size());
        assertEquals(0xFF0000FF, Prefs.getInt("CONFIG_ACCENT_COLOR", 0));
        // The listener is registered on shared preferences that later tests also use, so it is
        // removed here.
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void colourPickerLayoutKeepsTouchesOnlyWhileThePickerIsLocked() {
        ConfigActivity activity = start();
        ColorPickerLinearLayout layout = activity.findViewById(R.id.colorPickerLayout);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is used for both checks and recycled at the end.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);

        // premium is locked at start, so the picker is disabled
        assertFalse(activity.findViewById(R.id.picker).isEnabled());
        // Returning true means the layout takes the touch, so the disabled picker never receives
        // it.
        assertTrue(layout.onInterceptTouchEvent(down));

        // The unlock callback is invoked directly. After it the layout passes touches through to
        // the picker.
        activity.onPremiumFeaturesStateChange(true);
        assertFalse(layout.onInterceptTouchEvent(down));
        down.recycle();
    }
}
