/*
 * Holds the constants and lists that the phone app and the watch face must agree on. The action
 * identifiers double as stored config values. They are paired with their spinner labels only
 * inside getDefaultActionList and getIndicatorActionList, and the list order is the order shown in
 * spinners. Every list is built anew on each call, so callers may change what they get back. The
 * data-layer paths name the messages and data items exchanged with the watch.
 */
package bribevan.android.watchface.shared;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.shared.model.CustomTimeZone;
import bribevan.android.watchface.shared.model.DateFormatItem;
import bribevan.android.watchface.shared.model.LauncherItem;
import bribevan.android.watchface.shared.model.LocaleItem;

/**
 * Values shared by the phone app and the watch face: action identifiers, selectable lists,
 * defaults and data-layer paths.
 */
public final class Const {

    // Tap actions. The value is what is stored in the config and sent to the watch.
    public static final String WATCH_ACTION_WATCH_FACE_SETTINGS = "WATCH_ACTION_WATCH_FACE_SETTINGS";
    /**
     * Changing any of these strings changes what is stored and sent, so values saved under the old
     * string no longer match it.
     */
    public static final String WATCH_APP_MY_PHONE_DIALER = "WATCH_APP_MY_PHONE_DIALER";
    public static final String VIEW_MY_TOGGLES = "VIEW_MY_TOGGLES";
    public static final String PHONE_ACTION_DECREASE_VOLUME = "PHONE_ACTION_DECREASE_VOLUME";
    public static final String PHONE_ACTION_INCREASE_VOLUME = "PHONE_ACTION_INCREASE_VOLUME";
    public static final String VIEW_MY_DEVICE_USAGE = "VIEW_MY_DEVICE_USAGE";
    public static final String WATCH_APP_FLASHLIGHT = "WATCH_APP_FLASHLIGHT";
    public static final String MY_BATTERY_1 = "MY_BATTERY_1";
    public static final String MY_FIT_STEPS = "MY_FIT_STEPS";
    public static final String VIEW_MY_WEATHER = "VIEW_MY_WEATHER";
    public static final String WATCH_ACTION_SETTINGS = "WATCH_ACTION_SETTINGS";
    public static final String VIEW_MY_DAY_WEEK_STATS = "VIEW_MY_DAY_WEEK_STATS";

    // Labels shown in the spinners
    private static final String LABEL_WATCH_ACTION_WATCH_FACE_SETTINGS = "Watch face settings";
    /**
     * Only the list builders below read these labels; each one matches the action constant with
     * the same suffix.
     */
    private static final String LABEL_WATCH_APP_MY_PHONE_DIALER = "Phone dialer";
    private static final String LABEL_VIEW_MY_TOGGLES = "Toggles";
    private static final String LABEL_PHONE_ACTION_DECREASE_VOLUME = "Phone volume down";
    private static final String LABEL_PHONE_ACTION_INCREASE_VOLUME = "Phone volume up";
    private static final String LABEL_VIEW_MY_DEVICE_USAGE = "Device usage";
    private static final String LABEL_WATCH_APP_FLASHLIGHT = "Flashlight";
    private static final String LABEL_MY_BATTERY_1 = "Battery";
    private static final String LABEL_MY_FIT_STEPS = "Steps";
    private static final String LABEL_VIEW_MY_WEATHER = "Weather";
    private static final String LABEL_WATCH_ACTION_SETTINGS = "Watch settings";
    private static final String LABEL_VIEW_MY_DAY_WEEK_STATS = "Day & week stats";

    /**
     * Defaults for boolean settings: smooth seconds off, touch feedback on, Celsius and metric
     * speed on.
     */
    public static final boolean DEFAULT_CLASSIC_SMOOTH_SECOND = false;
    public static final boolean DEFAULT_ENABLE_TOUCH_FEEDBACK = true;
    public static final boolean DEFAULT_UNIT_IN_CELSIUS = true;
    public static final boolean DEFAULT_SPEED_UNIT_IN_METRIC = true;

    // Watch data-layer paths
    public static final String PATH_CONFIG = "/config";
    /**
     * CompanionService puts the custom photo under this path as a data item, with the bytes in the
     * asset named photo and a timestamp beside them.
     */
    public static final String PATH_CUSTOM_PHOTO = "/custom_photo";
    public static final String PATH_DEVICE_INFO_REQUEST = "/device_info_request";
    public static final String PATH_DEVICE_INFO = "/device_info";
    public static final String PATH_PACKAGES_REQUEST = "/packages_request";
    public static final String PATH_PACKAGES = "/packages";
    public static final String PATH_CONFIG_CHANGED = "/config_changed";
    public static final String PATH_OPEN_CUSTOM_PHOTO = "/open_custom_photo";
    public static final String PATH_FULL_HOUR_TEST = "/full_hour_test";
    public static final String PATH_LOST_CONN_TEST = "/lost_conn_test";
    /**
     * CompanionService sends this path as a message with an empty payload to each connected node.
     */
    public static final String PATH_WEATHER_UPDATE = "/weather_update";
    public static final String PATH_OPEN_PLAY_STORE = "/open_play_store";

    /**
     * Log tag for logPhotoPush, kept apart from the H_WF tag so that photo push entries can be
     * filtered on their own.
     */
    private static final String TAG_PHOTO_PUSH = "H_WF_PHOTO_PUSH";

    /**
     * Private, so the class only holds static members and is never instantiated.
     */
    private Const() {
    }

    /**
     * The built-in actions, with icons looked up under the given drawable prefix.
     */
    public static List<LauncherItem> getDefaultActionList(String prefix, Context context) {
        // Builds a new list on each call; the order here, with watch settings second, is the order
        // the spinner offers.
        List<LauncherItem> list = new ArrayList<>();
        list.add(new LauncherItem(WATCH_ACTION_WATCH_FACE_SETTINGS, LABEL_WATCH_ACTION_WATCH_FACE_SETTINGS, prefix));
        list.add(new LauncherItem(WATCH_ACTION_SETTINGS, LABEL_WATCH_ACTION_SETTINGS, prefix));
        list.add(new LauncherItem(WATCH_APP_MY_PHONE_DIALER, LABEL_WATCH_APP_MY_PHONE_DIALER, prefix));
        list.add(new LauncherItem(VIEW_MY_TOGGLES, LABEL_VIEW_MY_TOGGLES, prefix));
        list.add(new LauncherItem(PHONE_ACTION_DECREASE_VOLUME, LABEL_PHONE_ACTION_DECREASE_VOLUME, prefix));
        list.add(new LauncherItem(PHONE_ACTION_INCREASE_VOLUME, LABEL_PHONE_ACTION_INCREASE_VOLUME, prefix));
        list.add(new LauncherItem(VIEW_MY_DEVICE_USAGE, LABEL_VIEW_MY_DEVICE_USAGE, prefix));
        list.add(new LauncherItem(WATCH_APP_FLASHLIGHT, LABEL_WATCH_APP_FLASHLIGHT, prefix));
        list.add(new LauncherItem(MY_BATTERY_1, LABEL_MY_BATTERY_1, prefix));
        list.add(new LauncherItem(MY_FIT_STEPS, LABEL_MY_FIT_STEPS, prefix));
        list.add(new LauncherItem(VIEW_MY_WEATHER, LABEL_VIEW_MY_WEATHER, prefix));
        list.add(new LauncherItem(VIEW_MY_DAY_WEEK_STATS, LABEL_VIEW_MY_DAY_WEEK_STATS, prefix));
        return list;
    }

    /**
     * The actions whose state fits in an indicator slot.
     */
    public static List<LauncherItem> getIndicatorActionList(String prefix) {
        // Holds the last four entries of the default list, in the same order, built as separate
        // LauncherItem objects.
        List<LauncherItem> list = new ArrayList<>();
        list.add(new LauncherItem(MY_BATTERY_1, LABEL_MY_BATTERY_1, prefix));
        list.add(new LauncherItem(MY_FIT_STEPS, LABEL_MY_FIT_STEPS, prefix));
        list.add(new LauncherItem(VIEW_MY_WEATHER, LABEL_VIEW_MY_WEATHER, prefix));
        list.add(new LauncherItem(VIEW_MY_DAY_WEEK_STATS, LABEL_VIEW_MY_DAY_WEEK_STATS, prefix));
        return list;
    }

    /**
     * Second time zones, ordered by UTC offset. Id 15 (GMT) is the default.
     */
    public static List<CustomTimeZone> getTimeZoneList() {
        // Ids run from 1 to 25 in list order, so the id of an entry is its index plus one.
        List<CustomTimeZone> list = new ArrayList<>();
        list.add(new CustomTimeZone(1, "Baker Island (UTC-12)", "AoE"));
        list.add(new CustomTimeZone(2, "Samoa (UTC-11)", "SST"));
        list.add(new CustomTimeZone(3, "Hawaii (UTC-10)", "HST"));
        list.add(new CustomTimeZone(4, "Alaska (UTC-9)", "AKST"));
        list.add(new CustomTimeZone(5, "Pacific (UTC-8)", "PST"));
        list.add(new CustomTimeZone(6, "Mountain (UTC-7)", "MST"));
        list.add(new CustomTimeZone(7, "Central (UTC-6)", "CST"));
        list.add(new CustomTimeZone(8, "Eastern (UTC-5)", "EST"));
        list.add(new CustomTimeZone(9, "Atlantic (UTC-4)", "AST"));
        list.add(new CustomTimeZone(10, "Newfoundland (UTC-3:30)", "NST"));
        list.add(new CustomTimeZone(11, "Brasilia (UTC-3)", "BRT"));
        list.add(new CustomTimeZone(12, "South Georgia (UTC-2)", "GST"));
        list.add(new CustomTimeZone(13, "Cape Verde (UTC-1)", "CVT"));
        // UTC and GMT are separate entries with the same offset, so the default id 15 picks the
        // GMT one.
        list.add(new CustomTimeZone(14, "Coordinated Universal Time (UTC+0)", "UTC"));
        list.add(new CustomTimeZone(15, "GMT (UTC+0)", "GMT"));
        list.add(new CustomTimeZone(16, "Central European (UTC+1)", "CET"));
        list.add(new CustomTimeZone(17, "Eastern European (UTC+2)", "EET"));
        list.add(new CustomTimeZone(18, "Moscow (UTC+3)", "MSK"));
        // Abbreviations are not unique here: GST appears for ids 12 and 19 and CST for ids 7 and
        // 22, so only the id identifies a zone.
        list.add(new CustomTimeZone(19, "Gulf (UTC+4)", "GST"));
        list.add(new CustomTimeZone(20, "India (UTC+5:30)", "IST"));
        list.add(new CustomTimeZone(21, "Indochina (UTC+7)", "ICT"));
        list.add(new CustomTimeZone(22, "China (UTC+8)", "CST"));
        list.add(new CustomTimeZone(23, "Japan (UTC+9)", "JST"));
        list.add(new CustomTimeZone(24, "Australian Eastern (UTC+10)", "AEST"));
        list.add(new CustomTimeZone(25, "New Zealand (UTC+12)", "NZST"));
        return list;
    }

    /**
     * Date patterns in SimpleDateFormat syntax. Id 1 is the default.
     */
    public static List<DateFormatItem> getDateFormatList() {
        // DateFormatAdapter applies these patterns with Locale.ENGLISH; for example, d MMM shows
        // the day number followed by the English three-letter month.
        List<DateFormatItem> list = new ArrayList<>();
        list.add(new DateFormatItem(1, "EEE d"));
        list.add(new DateFormatItem(2, "d MMM"));
        list.add(new DateFormatItem(3, "EEE, d MMM"));
        // dd and MM pad to two digits, unlike the d in patterns 1 to 3.
        list.add(new DateFormatItem(4, "dd.MM."));
        list.add(new DateFormatItem(5, "MM/dd"));
        return list;
    }

    /**
     * Languages the watch face is translated into. All apps share one list, so appId does not
     * change the result.
     */
    public static List<LocaleItem> getAvailableLanguagesForApp(int appId) {
        // Each entry pairs a language code with the language's name in that language.
        List<LocaleItem> list = new ArrayList<>();
        list.add(new LocaleItem("en", "English"));
        list.add(new LocaleItem("de", "Deutsch"));
        list.add(new LocaleItem("cs", "Čeština"));
        list.add(new LocaleItem("fr", "Français"));
        list.add(new LocaleItem("es", "Español"));
        return list;
    }

    /**
     * The names of getAvailableLanguagesForApp(appId), joined with ", ".
     */
    public static String getSupportedLanguages(int appId) {
        // The separator goes before every name but the first, so the five names give English,
        // Deutsch, Čeština, Français, Español with no trailing comma.
        StringBuilder sb = new StringBuilder();
        for (LocaleItem item : getAvailableLanguagesForApp(appId)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item.getName());
        }
        return sb.toString();
    }

    /**
     * Outer hand colour (1 dark gray, 2 light gray, 3 white). Every template starts with 1.
     */
    public static int getDefaultHandOuterColor(int template) {
        // The template argument is not read, so every template gets the same value.
        return 1;
    }

    /**
     * Inner hand colour (1 black, 2 white, 3 accent). Every template starts with 3.
     */
    public static int getDefaultHandInnerColor(int template) {
        // Likewise, this value does not depend on the template.
        return 3;
    }

    /**
     * Writes a debug-level entry under TAG_PHOTO_PUSH.
     */
    public static void logPhotoPush(String message) {
        Log.d(TAG_PHOTO_PUSH, message);
    }
}
