/*
 * Tests ConfigActivity and CompanionService against the Wearable layer in both directions. Whether
 * a watch is connected depends on the JVM-wide "watch.name" property: startWithWatch sets it, and
 * tearDown clears it. Messages the app sends are read back from Wearable.getSentMessages, and data
 * items through getDataItem. Messages from the watch are injected with sendToPhone, which idles
 * the looper so the activity has handled them before the assertions.
 */
package bribevan.android.watchface.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.service.CompanionService;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.util.PhotoApiManager;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @Before
    public void setUp() {
        Wearable.reset();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a watch set up in one test would otherwise stay
        // connected in the next.
        System.clearProperty("watch.name");
    }

    // ----- connection

    @Test
    public void connectedWatchIsShownAndAskedForInfoAndPackages() {
        // On connect, the activity shows the watch name and sends device-info and package-list
        // requests.
        ConfigActivity activity = startWithWatch();

        TextView connectedTo = activity.findViewById(R.id.connectedToTv);
        assertEquals(View.VISIBLE, connectedTo.getVisibility());
        assertEquals(activity.getString(R.string.connected_to, "Pixel Watch"), connectedTo.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.notConnectedContainer).getVisibility());
        List<String> paths = sentPaths();
        assertTrue(paths.toString(), paths.contains(Const.PATH_DEVICE_INFO_REQUEST));
        assertTrue(paths.toString(), paths.contains(Const.PATH_PACKAGES_REQUEST));
    }

    @Test
    public void withoutWatchTestRequestSaysNoneAndReconnectConnects() {
        ConfigActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notConnectedContainer).getVisibility());

        // Without a watch, the test button shows a snackbar and sends nothing.
        activity.findViewById(R.id.fullHourTestBtn).performClick();
        idle();
        assertEquals(activity.getString(R.string.watch_not_connected), snackbarText(activity));
        assertTrue(Wearable.getSentMessages().isEmpty());

        // The property is set only now, so the watch appears solely through the reconnect button.
        System.setProperty("watch.name", "Pixel Watch");
        activity.findViewById(R.id.reconnectButton).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.notConnectedContainer).getVisibility());
        assertEquals(activity.getString(R.string.connected_to, "Pixel Watch"),
                ((TextView) activity.findViewById(R.id.connectedToTv)).getText().toString());
        assertTrue(sentPaths().contains(Const.PATH_DEVICE_INFO_REQUEST));
    }

    @Test
    public void fullHourTestButtonSendsRequest() {
        ConfigActivity activity = startWithWatch();
        activity.findViewById(R.id.fullHourTestBtn).performClick();
        idle();
        assertTrue(sentPaths().contains(Const.PATH_FULL_HOUR_TEST));
    }

    // ----- phone to watch

    @Test
    public void switchChangeReachesWatchDataItem() {
        ConfigActivity activity = start();
        Switch showDate = activity.findViewById(R.id.showDigitalDateSwitch);
        // Flips whatever the switch starts at, so the check does not depend on the default.
        boolean checked = !showDate.isChecked();
        showDate.setChecked(checked);
        idle();

        DataMap config = Wearable.getDataItem(Const.PATH_CONFIG);
        assertNotNull(config);
        assertTrue(config.containsKey("KEY_CONFIG_SHOW_DATE"));
        assertEquals(checked, config.getBoolean("KEY_CONFIG_SHOW_DATE"));
        // The opposite default makes a missing key fail instead of passing by accident.
        assertEquals(checked, Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", !checked));
    }

    // ----- watch to phone

    @Test
    public void deviceInfoSdkDecidesUninstallSwitch() {
        ConfigActivity activity = startWithWatch();
        View uninstall = activity.findViewById(R.id.appInfoUninstallSwitch);

        // SDK 28 shows the uninstall switch and SDK 23 hides it. A later message can flip the same
        // view back.
        sendToPhone(Const.PATH_DEVICE_INFO, "{\"sdk\":28,\"model\":\"Pixel Watch\"}");
        assertEquals(View.VISIBLE, uninstall.getVisibility());

        sendToPhone(Const.PATH_DEVICE_INFO, "{\"sdk\":23,\"model\":\"Old Watch\"}");
        assertEquals(View.GONE, uninstall.getVisibility());
    }

    @Test
    public void packagesMessageAddsQuickAccessEntryThatANewProcessKeeps() {
        ConfigActivity activity = startWithWatch();
        Spinner qa = activity.findViewById(R.id.qaSpinner1);
        // The count before the message. The received package should be appended at exactly this
        // index.
        int before = qa.getAdapter().getCount();

        sendToPhone(Const.PATH_PACKAGES, "[{\"id\":\"com.example.app\",\"label\":\"Example\"}]");

        assertEquals(before + 1, qa.getAdapter().getCount());
        AssetItem last = (AssetItem) qa.getAdapter().getItem(before);
        assertEquals("com.example.app", last.identifier);
        assertEquals("Example", last.label);
        // Selecting the new entry stores its identifier under the first shortcut key.
        qa.setSelection(before);
        idle();

        // a new process: a new App without the list in memory, no watch to send it again
        System.clearProperty("watch.name");
        // Application.attach is not public API, so it is called by reflection. The new App gets
        // the test application's base context before onCreate.
        App app = new App();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        // With no watch connected, the entry can only come from what was persisted earlier.
        Spinner qaAgain = start().findViewById(R.id.qaSpinner1);
        assertEquals("com.example.app", ((AssetItem) qaAgain.getSelectedItem()).identifier);
        assertEquals("com.example.app", Prefs.getString("KEY_CONFIG_QA_SHORTCUT_1", null));
    }

    @Test
    public void openCustomPhotoRequestWaitsForPremium() {
        ConfigActivity activity = startWithWatch();
        // The request carries an empty payload.
        sendToPhone(Const.PATH_OPEN_CUSTOM_PHOTO, "");
        // While locked, the request changes nothing and starts no chooser.
        assertFalse(Prefs.getBoolean("KEY_CONFIG_USE_CUSTOM_PHOTO", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onPremiumFeaturesStateChange(true); // the test's own unlock
        sendToPhone(Const.PATH_OPEN_CUSTOM_PHOTO, "");
        assertTrue(Prefs.getBoolean("KEY_CONFIG_USE_CUSTOM_PHOTO", false));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void accentColourChangeRecoloursPreview() {
        ConfigActivity activity = startWithWatch();
        int color = 0xFF2196F3;

        // Config changes arrive as JSON mapping each key to [type tag, value]. Here the tag "i"
        // marks an int.
        sendToPhone(Const.PATH_CONFIG_CHANGED, "{\"CONFIG_ACCENT_COLOR\":[\"i\"," + color + "]}");

        assertEquals(color, ((TextView) activity.findViewById(R.id.timeTv)).getCurrentTextColor());
        assertEquals(color, Prefs.getInt("CONFIG_ACCENT_COLOR", 0));
        // Unlike the weather message below, an accent change shows no snackbar.
        assertNull(snackbarText(activity));
    }

    // every type is stored in Prefs and the screen reloaded from them
    @Test
    public void configChangedStoresTypesAndWeatherUpdateShowsSnackbar() {
        ConfigActivity activity = startWithWatch();

        // Tags "l", "b" and "s" mark long, boolean and string. 1600000000000 is above
        // Integer.MAX_VALUE, so it only fits as a long.
        sendToPhone(Const.PATH_CONFIG_CHANGED, "{\"KEY_CONFIG_WEATHER_LAST_UPDATE\":[\"l\",1600000000000],"
                + "\"KEY_CONFIG_SHOW_DATE\":[\"b\",false],\"KEY_CONFIG_WEATHER_LOCATION_NAME\":[\"s\",\"Prague\"]}");

        assertEquals(1600000000000L, Prefs.getLong("KEY_CONFIG_WEATHER_LAST_UPDATE", 0));
        assertFalse(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", true));
        // Besides Prefs, the switch and the location button show the new values.
        assertFalse(((Switch) activity.findViewById(R.id.showDigitalDateSwitch)).isChecked());
        assertEquals("Prague", ((Button) activity.findViewById(R.id.weatherLocationBtn)).getText().toString());
        assertEquals(activity.getString(R.string.weather_refresh_succeeded), snackbarText(activity));
    }

    // ----- CompanionService

    @Test
    public void customImagePushPutsAssetAndStops() throws Exception {
        // Writes a 4×4 PNG where the service looks for the custom photo, so it has bytes to push.
        File file = new PhotoApiManager(RuntimeEnvironment.getApplication(), false).getCustomPhotoFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ServiceController<CompanionService> service = runService(CompanionService.ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST);
        // Polls up to 100 rounds of 100 ms real time, idling the looper each time, until the
        // service stops itself.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            idle();
        }

        DataMap photo = Wearable.getDataItem(Const.PATH_CUSTOM_PHOTO);
        assertNotNull(photo);
        // The asset under "photo" must hold the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), photo.getAsset("photo").getData());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void weatherUpdateRequestReachesWatchOnlyWhenConnected() {
        // With no watch, nothing is sent, but the service still stops itself.
        ServiceController<CompanionService> service = runService(CompanionService.ACTION_MANUAL_WEATHER_UPDATE_REQUEST);
        idle();
        assertTrue(Wearable.getSentMessages().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        System.setProperty("watch.name", "Pixel Watch");
        runService(CompanionService.ACTION_MANUAL_WEATHER_UPDATE_REQUEST);
        idle();
        // List.of demands exactly one message, the weather update, and nothing else.
        assertEquals(List.of(Const.PATH_WEATHER_UPDATE), sentPaths());
    }

    // ----- helpers

    private static ConfigActivity start() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ConfigActivity startWithWatch() {
        System.setProperty("watch.name", "Pixel Watch");
        return start();
    }

    private static ServiceController<CompanionService> runService(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanionService.class).setAction(action);
        // Starts the service with flags 0 and start id 1, as a plain startService call would
        // deliver it.
        return Robolectric.buildService(CompanionService.class, intent).create().startCommand(0, 1);
    }

    private static void sendToPhone(String path, String json) {
        // The payload is sent as UTF-8 bytes. The idle lets the activity's listener run before the
        // caller checks the result.
        Wearable.sendMessageToPhone(path, json.getBytes(StandardCharsets.UTF_8));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sentPaths() {
        List<String> paths = new ArrayList<>();
        for (MessageEvent event : Wearable.getSentMessages()) {
            paths.add(event.getPath());
        }
        return paths;
    }

    private static String snackbarText(ConfigActivity activity) {
        TextView text = findSnackbarText(activity.getWindow().getDecorView());
        // null when no snackbar is currently in the window.
        return text == null ? null : text.getText().toString();
    }

    private static TextView findSnackbarText(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited from last to first, so the most recently added snackbar is
            // found before older ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findSnackbarText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
