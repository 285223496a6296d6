/*
 * Stores false for the show-date preference, builds the activity, then checks the first screen. It
 * expects the demo time, the version label, an unchecked date switch and a day text that is GONE.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bribevan.android.watchface.base.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityStartTest {

    @Test
    public void startsShowsDemoTimeAndRestoresPrefs() {
        // Written before setup so the stored value is in place when the activity restores its
        // controls.
        Prefs.putBoolean("KEY_CONFIG_SHOW_DATE", false);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        String time = ((TextView) activity.findViewById(R.id.timeTv)).getText().toString();
        // Accepts both the 24-hour and the 12-hour form of the same demo time, since the clock
        // format may follow the device's 12/24-hour setting. The actual text serves as the failure
        // message.
        assertTrue(time, time.equals("18:50") || time.equals("6:50"));
        assertEquals("1.39 (18041)", ((TextView) activity.findViewById(R.id.versionTv)).getText().toString());
        assertFalse(((Switch) activity.findViewById(R.id.showDigitalDateSwitch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.dayTv).getVisibility());
    }
}
