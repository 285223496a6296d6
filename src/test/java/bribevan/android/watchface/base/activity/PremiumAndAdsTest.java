/*
 * Tests the locked premium state, the unlock callback, and the ad consent dialog of
 * ConfigActivity. When the consent key is set before start, no dialog appears and the screen can
 * be checked directly. Without the key, the dialog opens at start. Billing-driven results arrive
 * as snackbars, which awaitSnackbar polls for. Unlocking is done by calling
 * onPremiumFeaturesStateChange directly.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class PremiumAndAdsTest {

    /**
     * If this key is stored before start, no consent dialog is shown. If it is absent, one opens
     * at start.
     */
    private static final String KEY_CONSENT = "KEY_ADS_CONSENT_PERSONALISED";

    @Before
    public void setUp() {
        Wearable.reset();
    }

    private static ConfigActivity start() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // billing may answer on its own thread: idle the main looper until the newest snackbar tells it
    private static String awaitSnackbar(ConfigActivity activity, String expected) throws InterruptedException {
        // Polls up to 1000 times, sleeping 10 ms only while the text differs. It returns the last
        // text seen even without a match, so a failing assertEquals shows what was actually shown.
        ViewGroup snackbars = activity.findViewById(R.id.snackbarPosition);
        String text = null;
        for (int i = 0; i < 1000 && !expected.equals(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getChildAt returns null for index -1 when no snackbar exists yet, giving a null
            // text.
            View last = snackbars.getChildAt(snackbars.getChildCount() - 1);
            text = last == null ? null : ((TextView) last.findViewById(
                    com.google.android.material.R.id.snackbar_text)).getText().toString();
            Thread.sleep(expected.equals(text) ? 0 : 10);
        }
        return text;
    }

    // as a user's tap: fails on a disabled or hidden button
    private static void click(ConfigActivity activity, int id) {
        View button = activity.findViewById(id);
        shadowOf(button).checkedPerformClick();
    }

    private static void assertLocked(ConfigActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlockPremiumButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premiumContentTv).getVisibility());
        assertFalse(activity.findViewById(R.id.languageSpinner).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        // The default is true, so a missing key fails just like a stored true.
        assertFalse(Prefs.getBoolean("KEY_CONFIG_PREMIUM_UNLOCKED", true));
    }

    @Test
    public void startsLockedAndUnlockOrRestoreLeaveItLocked() throws InterruptedException {
        Prefs.putBoolean(KEY_CONSENT, true);
        ConfigActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertLocked(activity);
        // While locked, the scroll view keeps bottom padding above the ad. After unlock it drops
        // to 0.
        assertNotEquals(0, activity.findViewById(R.id.scrollView).getPaddingBottom());
        // billing has no on-sale offer here: nothing is shown
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.snackbarPosition)).getChildCount());

        // Here billing reports the purchase as unavailable, so the tap only shows a snackbar and
        // nothing unlocks.
        click(activity, R.id.unlockPremiumButton);
        String text = activity.getString(R.string.purchase_not_available);
        assertEquals(text, awaitSnackbar(activity, text));
        assertLocked(activity);

        click(activity, R.id.restorePurchaseBtn);
        text = activity.getString(R.string.billing_unavailable);
        assertEquals(text, awaitSnackbar(activity, text));
        assertLocked(activity);
    }

    @Test
    public void ownUnlockCallEnablesGatedControlsAndHidesAd() {
        Prefs.putBoolean(KEY_CONSENT, true);
        ConfigActivity activity = start();

        // Bypasses billing and calls the state callback directly.
        activity.onPremiumFeaturesStateChange(true);

        assertTrue(activity.findViewById(R.id.languageSpinner).isEnabled());
        assertTrue(activity.findViewById(R.id.savePresetButton).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(0, activity.findViewById(R.id.scrollView).getPaddingBottom());
        // Only requires the button not to be visible, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.unlockPremiumButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumContentTv).getVisibility());
        assertTrue(Prefs.getBoolean("KEY_CONFIG_PREMIUM_UNLOCKED", false));
    }

    @Test
    public void consentDialogStoresChoiceAndChangelogResetsIt() {
        ConfigActivity activity = start();
        // No consent key was stored, so the consent dialog is the latest dialog at start.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // The negative button stores false, not just dismisses, which is why contains and
        // getBoolean are both checked.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(Prefs.contains(KEY_CONSENT));
        assertFalse(Prefs.getBoolean(KEY_CONSENT, true));
        // Declining personalised ads still leaves the ad view shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());

        click(activity, R.id.openChangeLogBtn);
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals(activity.getString(R.string.changelog),
                ((TextView) changelog.findViewById(android.R.id.message)).getText().toString());
        // Opening the changelog removes the stored consent choice altogether.
        assertFalse(Prefs.contains(KEY_CONSENT));
    }
}
