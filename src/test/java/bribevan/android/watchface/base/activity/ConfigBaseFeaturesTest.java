/*
 * Drives the config screen under Robolectric, one control per step, and checks what each control
 * writes to preferences and how the preview views react. setUp resets the Wearable layer, builds
 * and resumes a fresh activity and drains the main looper. The click and select helpers drain it
 * again, so posted work has run before each assertion. Tests of delayed storage advance the fake
 * clock with idleFor, because idle alone runs only work that is already due.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bribevan.android.watchface.base.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigBaseFeaturesTest {

    private ActivityController<ConfigActivity> mController;
    private ConfigActivity mActivity;

    @Before
    public void setUp() {
        // Reset before the activity is built, so setup sees no state left by an earlier test.
        Wearable.reset();
        mController = Robolectric.buildActivity(ConfigActivity.class).setup();
        mActivity = mController.get();
        idle();
    }

    /**
     * Runs only tasks already due on the main looper. Delayed posts stay queued until the clock is
     * advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets the caller assign to the view type it needs. A wrong type throws
     * ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Reads back the resource id Robolectric recorded when it created the image's drawable, so
     * tests can compare it with R.drawable ids.
     */
    private int drawableRes(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The time text colour is the probe for the accent colour in the preview.
     */
    private int timeColor() {
        return ((TextView) view(R.id.timeTv)).getCurrentTextColor();
    }

    @Test
    public void themeIconStoresItsColourAndRecoloursPreview() {
        // The expected colour is read from resources, so the test follows any change to theme_2.
        int theme2 = mActivity.getResources().getColor(R.color.theme_2);
        click(R.id.theme2Icon);
        assertEquals(theme2, Prefs.getInt("CONFIG_ACCENT_COLOR", 0));
        assertEquals(theme2, timeColor());
        click(R.id.theme2Icon); // a second tap keeps it chosen
        assertTrue(view(R.id.theme2Icon).isSelected());
        assertFalse(view(R.id.theme1Icon).isSelected());
    }

    @Test
    public void hexColourIsCheckedThenAppliedAndStoredAfterThrottle() {
        EditText hexEdt = view(R.id.hexColorEdt);
        ColorPicker picker = view(R.id.picker);
        int pickerColor = picker.getColor();
        int previewColor = timeColor();

        // Text that is not hex must set the error string and leave both the picker colour and the
        // preview colour unchanged.
        hexEdt.setText("zzzzzz");
        idle();
        assertEquals(mActivity.getString(R.string.set_color_directly_error), hexEdt.getError().toString());
        assertEquals(pickerColor, picker.getColor());
        assertEquals(previewColor, timeColor());

        // Six hex digits are expected to become an opaque colour: 33AA00 turns into 0xFF33AA00 on
        // the preview at once. The preference stays absent until the throttle delay passes.
        hexEdt.setText("33AA00");
        idle();
        assertNull(hexEdt.getError());
        assertEquals(0xFF33AA00, timeColor());
        assertFalse(Prefs.contains("CONFIG_ACCENT_COLOR"));
        // Advancing the clock by 50 ms runs the delayed store, so the throttle is expected to be
        // at most 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0xFF33AA00, Prefs.getInt("CONFIG_ACCENT_COLOR", 0));
    }

    @Test
    public void handTransparencyChangesHandAlphaAndIsStoredOnce() {
        // Collects every write to the transparency key, so the test can count the writes and not
        // only read the final value.
        final List<Integer> stored = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if ("KEY_CONFIG_HAND_TRANSPARENCY".equals(key)) {
                stored.add(prefs.getInt(key, -1));
            }
        };
        // Registered on the same SharedPreferences that Prefs writes to, before any control is
        // touched.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        View hand = view(R.id.handIv);
        // premium control: locked here, but its code still runs for the preview
        assertFalse(view(R.id.handTransparencyPlusBtn).isEnabled());

        click(R.id.handTransparencyPlusBtn);
        // Plus leaves alpha at 1.0 and minus brings it to 0.9, a step of 0.1.
        assertEquals(1f, hand.getAlpha(), 0.001f);
        click(R.id.handTransparencyMinusBtn);
        assertEquals(0.9f, hand.getAlpha(), 0.001f);
        ((SeekBar) view(R.id.handTransparencySeekBar)).setProgress(3);
        // Progress 3 gives 0.3, so alpha is the progress divided by 10.
        assertEquals(0.3f, hand.getAlpha(), 0.001f);
        // No write yet: all three changes are held back by a delay.
        assertTrue(stored.isEmpty());

        // After 300 ms exactly one write lands, holding only the last value 3. The values behind
        // the earlier alphas 1.0 and 0.9 are never stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of(3), stored);
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void timeTickRefreshesPreviewDateOnlyWhileResumed() {
        // Format code 4 is expected to show as dd.MM. in English once a time tick reaches the
        // resumed activity.
        Prefs.putInt("KEY_CONFIG_DATE_FORMAT", 4);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        String ddMm = new SimpleDateFormat("dd.MM.", Locale.ENGLISH).format(new Date());
        assertEquals(ddMm, ((TextView) view(R.id.dayTv)).getText().toString());

        // After pause, code 5 and a second tick must leave the day text unchanged, so ticks are
        // expected to be ignored while paused.
        mController.pause();
        Prefs.putInt("KEY_CONFIG_DATE_FORMAT", 5);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(ddMm, ((TextView) view(R.id.dayTv)).getText().toString());
    }

    @Test
    public void plainSwitchAndRadioGroupStoreTheirKeys() {
        // The current state is read first, so the test holds for whichever default the layout has.
        boolean smooth = ((CompoundButton) view(R.id.smoothSecondSwitch)).isChecked();
        click(R.id.smoothSecondSwitch);
        // The default argument is the old state, so a key that was never written fails this check.
        assertEquals(!smooth, Prefs.getBoolean("CONFIG_SMOOTH_SECOND", smooth));
        click(R.id.blinkFastRb);
        assertEquals(250, Prefs.getInt("KEY_CONFIG_FLASH_LIGHT_BLINK_RATE", 0));
    }

    @Test
    public void markerNumbersAndHandColoursStoreCodesAndSwapPreview() {
        // Marker style 3 swaps the fake dial to its _7 drawable and the matching _outline
        // drawable.
        click(R.id.markerStyle3Rb);
        assertEquals(3, Prefs.getInt("KEY_CONFIG_MARKER_STYLE", 0));
        assertEquals(R.drawable.ic_dial3_7, drawableRes(R.id.markersFake));
        assertEquals(R.drawable.ic_dial3_outline, drawableRes(R.id.markersFakeOutline));

        click(R.id.numbersHourRb);
        // Dial type codes: hour numbers store 1, and pure stores 2 and hides both number layers.
        assertEquals(1, Prefs.getInt("KEY_CONFIG_DIAL_TYPE", -1));
        assertEquals(R.drawable.ic_dial_h_7, drawableRes(R.id.numbersFake));
        assertEquals(R.drawable.ic_dial_h_outline, drawableRes(R.id.numbersFakeOutline));
        click(R.id.numbersPureRb);
        assertEquals(2, Prefs.getInt("KEY_CONFIG_DIAL_TYPE", -1));
        assertEquals(View.GONE, visibility(R.id.numbersFake));
        assertEquals(View.GONE, visibility(R.id.numbersFakeOutline));

        // White outer colour stores 3 and swaps the hand background. White hand type stores 2 and
        // shows the accent hand drawable with no tint filter.
        click(R.id.handOuterWhiteRb);
        assertEquals(3, Prefs.getInt("KEY_CONFIG_HAND_OUTER_COLOR", 0));
        assertEquals(R.drawable.ic_hand_bg_white, drawableRes(R.id.handIv));
        click(R.id.handWhiteRb);
        assertEquals(2, Prefs.getInt("KEY_CONFIG_HAND_TYPE", 0));
        assertEquals(R.drawable.ic_hand_accent_7, drawableRes(R.id.handAccentIv));
        assertNull(((ImageView) view(R.id.handAccentIv)).getColorFilter()); // the accent tint is gone
    }

    /**
     * The idle lets the selection callback, which Robolectric delivers through the looper, run
     * before the caller asserts.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        idle();
    }

    @Test
    public void intervalSpinnersStoreMillisecondsAndShowAlerts() {
        // Spinner positions stand for seconds, stored in milliseconds: 8 s is 8 x 1000 = 8000. The
        // alert shows for 8 s but not for 5 s.
        select(R.id.screenTimeSpinner, 2); // 8 sec
        assertEquals(8000L, Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L));
        assertEquals(View.VISIBLE, visibility(R.id.screenTimeAlert));
        select(R.id.screenTimeSpinner, 1); // 5 sec
        assertEquals(5000L, Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L));
        assertEquals(View.INVISIBLE, visibility(R.id.screenTimeAlert));

        // 2 hours is 2 x 3600 x 1000 = 7200000 ms and shows the weather alert. 4 hours is 14400000
        // ms and hides it as INVISIBLE, not GONE, so the row keeps its space.
        select(R.id.intervalSpinner, 2); // 2 hours
        assertEquals(7200000L, Prefs.getLong("CONFIG_WEATHER_UPDATE_INTERVAL", 0L));
        assertEquals(View.VISIBLE, visibility(R.id.weatherIntervalAlert));
        select(R.id.intervalSpinner, 3); // 4 hours
        assertEquals(14400000L, Prefs.getLong("CONFIG_WEATHER_UPDATE_INTERVAL", 0L));
        assertEquals(View.INVISIBLE, visibility(R.id.weatherIntervalAlert));
    }

    @Test
    public void amPmHidesWithDigitalTimeAndOutlineReturnsAfterNone() {
        // Forces the 12-hour setting so the AM/PM view is in play. The view then follows the
        // digital time switch.
        Settings.System.putString(mActivity.getContentResolver(), Settings.System.TIME_12_24, "12");
        click(R.id.showDigitalTimeSwitch);
        assertEquals(View.GONE, visibility(R.id.amPmTv));
        click(R.id.showDigitalTimeSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.amPmTv));

        // Position 2 (None) hides the outline. Back at position 1 (White), the stored code is 2,
        // not the position, and the outline is tinted white with SRC_IN.
        select(R.id.borderColorSpinner, 2); // None
        assertEquals(View.INVISIBLE, visibility(R.id.markersFakeOutline));
        select(R.id.borderColorSpinner, 1); // White
        assertEquals(2, Prefs.getInt("KEY_CONFIG_SELECTED_OUTLINE", 0));
        assertEquals(View.VISIBLE, visibility(R.id.markersFakeOutline));
        assertEquals(View.VISIBLE, visibility(R.id.numbersFakeOutline)); // minute numbers have one
        // PorterDuffColorFilter equality compares colour and mode, so a newly built filter matches
        // the one on the view.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((ImageView) view(R.id.markersFakeOutline)).getColorFilter());
    }

    @Test
    public void grayScaleNoticeFollowsItsSwitch() {
        // The notice starts visible. The read uses true as its default, so only a stored false
        // passes the next check.
        assertEquals(View.VISIBLE, visibility(R.id.noticeGrayScaleColorTv));
        click(R.id.showGrayScaleColorBgSwitch);
        assertFalse(Prefs.getBoolean("KEY_CONFIG_ENABLE_GRAYSCALE_FOR_OLED", true));
        assertEquals(View.GONE, visibility(R.id.noticeGrayScaleColorTv));
        click(R.id.showGrayScaleColorBgSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.noticeGrayScaleColorTv));
    }

    @Test
    public void blocksFollowTheirSwitches() {
        // Each block starts hidden and appears when its enabling switch is clicked. A click on an
        // inner switch then hides the row that depends on it.
        assertEquals(View.GONE, visibility(R.id.fullHourSettingsLayout));
        click(R.id.enableFullHourSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.fullHourSettingsLayout));
        click(R.id.fullHourSoundSwitch);
        assertEquals(View.GONE, visibility(R.id.soundDndLayout));

        assertEquals(View.GONE, visibility(R.id.lostConnSettingsLayout));
        click(R.id.enableLostConnSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.lostConnSettingsLayout));
        assertEquals(View.VISIBLE, visibility(R.id.lostConnWithNotificationSwitch));
        click(R.id.lostConnVibrationSwitch);
        assertEquals(View.GONE, visibility(R.id.lostConnVibrationNmLayout));

        // Clicking the left quick action shows both of its rows. A click on the middle one hides
        // its layout.
        click(R.id.enableQaLeftSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.leftQaLayout));
        assertEquals(View.VISIBLE, visibility(R.id.leftQaIconLayout));
        click(R.id.enableQaMiddleSwitch);
        assertEquals(View.GONE, visibility(R.id.qaMiddleLayout));

        // Enabling the time zone shows its layout and label text. A click on the show-label switch
        // hides both, and the edit-label switch then reveals its editor.
        assertEquals(View.GONE, visibility(R.id.showTimezoneLayout));
        click(R.id.timezoneEnableForDigitalTimeSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.showTimezoneLayout));
        assertEquals(View.VISIBLE, visibility(R.id.timezoneTv));
        click(R.id.timezoneShowLabelSwitch);
        assertEquals(View.GONE, visibility(R.id.showTimezoneLabelLayout));
        assertEquals(View.GONE, visibility(R.id.timezoneTv));
        click(R.id.timezoneEditLabelSwitch);
        assertEquals(View.VISIBLE, visibility(R.id.timezoneEditLabelLayout));

        // Turning off the digital time leaves the time INVISIBLE, keeping its space, but makes the
        // seconds GONE. The date switch makes the day text GONE.
        click(R.id.showDigitalTimeSwitch);
        assertEquals(View.INVISIBLE, visibility(R.id.timeTv));
        assertEquals(View.GONE, visibility(R.id.secondTv));
        click(R.id.showDigitalDateSwitch);
        assertEquals(View.GONE, visibility(R.id.dayTv));
    }
}
