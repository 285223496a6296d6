/*
 * Tests preset saving and applying, reset to defaults, and the buttons that only start an intent.
 * setUp stores ad consent so no consent dialog opens, and each test gets its own freshly started
 * activity. Clicks go through checkedPerformClick and then idle the looper. A click on a disabled
 * or hidden view therefore fails, and any posted work has run before the assertions.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.Wearable;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bribevan.android.watchface.base.R;

@RunWith(RobolectricTestRunner.class)
public class PresetsAndButtonsTest {

    private ConfigActivity mActivity;

    @Before
    public void setUp() {
        Wearable.reset();
        // With consent already stored, no dialog opens at start. ShadowDialog.getLatestDialog
        // later returns the dialog a test opened itself.
        Prefs.putBoolean("KEY_ADS_CONSENT_PERSONALISED", true);
        mActivity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // as a user's tap: fails on a disabled or hidden view
    private void click(View view) {
        shadowOf(view).checkedPerformClick();
        // Lets handlers posted by the click run, for example spinner or preference updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(mActivity.findViewById(id));
    }

    private Switch dateSwitch() {
        return mActivity.findViewById(R.id.showDigitalDateSwitch);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the save dialog, types the name, and confirms. It assumes the name is accepted and the
     * dialog closes.
     */
    private void savePreset(String name) {
        click(R.id.savePresetButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void savedPresetRestoresSettingsDefaultsIncludedAndEmptyNameSavesNothing() {
        // presets are premium-gated: the test's own unlock
        mActivity.onPremiumFeaturesStateChange(true);
        ViewGroup presetList = mActivity.findViewById(R.id.presetListLayout);
        Spinner interval = mActivity.findViewById(R.id.intervalSpinner);

        click(R.id.savePresetButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(dialog.getWindow().getDecorView());
        // Confirming with an empty name sets an error on the field and keeps the dialog open. No
        // preset is added and KEY_PRESETS is never written.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(name.getError());
        assertTrue(dialog.isShowing());
        assertEquals(0, presetList.getChildCount());
        assertFalse(Prefs.contains("KEY_PRESETS"));

        name.setText("Plain"); // every setting at its default
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // Each saved preset appears as a button labelled with its name, in save order.
        assertEquals("Plain", ((Button) presetList.getChildAt(0)).getText().toString());

        // "Evening" differs from the defaults in two places: date off, and interval position 1 (1
        // hour).
        click(dateSwitch());
        interval.setSelection(1); // 1 hour
        shadowOf(Looper.getMainLooper()).idle();
        savePreset("Evening");
        assertEquals(2, presetList.getChildCount());

        // The switch is turned back on, so applying "Evening" must visibly turn it off again.
        click(dateSwitch());
        assertTrue(dateSwitch().isChecked());
        click(presetList.getChildAt(1));
        assertFalse(dateSwitch().isChecked());
        assertFalse(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", true));

        // "Plain" was saved before anything changed. Applying it brings back the default values,
        // not just the changed ones: date on and interval position 3.
        click(presetList.getChildAt(0));
        assertTrue(dateSwitch().isChecked());
        assertTrue(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", false));
        assertEquals(3, interval.getSelectedItemPosition()); // 4 hours
        // 4 hours × 3,600,000 ms = 14,400,000 ms.
        assertEquals(14400000L, Prefs.getLong("CONFIG_WEATHER_UPDATE_INTERVAL", 14400000L));
    }

    @Test
    public void resetToDefaultBringsChangedSettingBack() {
        mActivity.onPremiumFeaturesStateChange(true);
        click(dateSwitch());
        assertFalse(dateSwitch().isChecked());

        click(R.id.resetPresetButton);
        // Reset takes effect only after its confirmation dialog is accepted.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dateSwitch().isChecked());
        assertTrue(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", false));
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void plainButtonsStartTheirIntents() {
        click(R.id.rateAppBtn);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is a market URI built from the app's own package name.
        assertEquals("market://details?id=" + mActivity.getPackageName(), rate.getDataString());

        click(R.id.moreAppBtn);
        assertEquals("market://search?q=pub:" + mActivity.getString(R.string.developer_name), nextStarted().getDataString());

        // Turns the date off so the sent log shows a non-default value,
        // KEY_CONFIG_SHOW_DATE=false.
        click(dateSwitch());
        click(R.id.sendLogBtn);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String log = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(log, log.contains("KEY_CONFIG_SHOW_DATE=false"));
        // The same log text is also kept in Prefs under KEY_LAST_LOG_TAG.
        assertEquals(log, Prefs.getString("KEY_LAST_LOG_TAG", ""));

        // the language controls are premium-gated: the test's own unlock
        mActivity.onPremiumFeaturesStateChange(true);
        // Translation is switched on and language position 2 chosen. The more-info message then
        // names that language, Czech.
        click(R.id.languageEnableTranslationSwitch);
        ((Spinner) mActivity.findViewById(R.id.languageSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.translationMoreInfoBtn);
        chooser = nextStarted();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Czech"));
    }
}
