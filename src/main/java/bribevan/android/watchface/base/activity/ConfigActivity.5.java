package bribevan.android.watchface.base.activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.CustomTimeZone;
import bribevan.android.watchface.shared.model.DateFormatItem;
import bribevan.android.watchface.shared.model.LauncherItem;
import bribevan.android.watchface.shared.model.LocaleItem;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.util.List;

public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PhotoApiManager.OnPhotoApiPhotoReadyListener,
        PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener,
        App.DeviceInfoReceivedListener {

    @BindView(R.id.timezoneLabelEdt)
    EditText mTimezoneLabelEdt;

    @BindView(R.id.shorcutSpinner1)
    Spinner mShorcutSpinner1;
    @BindView(R.id.shorcutSpinner2)
    Spinner mShorcutSpinner2;
    @BindView(R.id.qaSpinner1)
    Spinner mQaShortcutSpinner1;
    @BindView(R.id.qaSpinner2)
    Spinner mQaShortcutSpinner2;
    @BindView(R.id.qaSpinner3)
    Spinner mQaShortcutSpinner3;
    @BindView(R.id.qaSpinner4)
    Spinner mQaShortcutSpinner4;
    @BindView(R.id.qaSpinner5)
    Spinner mQaShortcutSpinnerL1;
    @BindView(R.id.qaSpinner6)
    Spinner mQaShortcutSpinnerL2;
    @BindView(R.id.qaSpinner7)
    Spinner mQaShortcutSpinnerL3;
    @BindView(R.id.qaSpinner8)
    Spinner mQaShortcutSpinnerL4;
    @BindView(R.id.qaSpinner9)
    Spinner mQaShortcutSpinnerR1;
    @BindView(R.id.qaSpinner10)
    Spinner mQaShortcutSpinnerR2;
    @BindView(R.id.qaSpinner11)
    Spinner mQaShortcutSpinnerR3;
    @BindView(R.id.qaSpinner12)
    Spinner mQaShortcutSpinnerR4;
    @BindView(R.id.languageSpinner)
    Spinner mLanguageSpinner;
    @BindView(R.id.timezoneSpinner)
    Spinner mTimeZoneSpinner;
    @BindView(R.id.dateFormatSpinner)
    Spinner mDateFormatSpinner;
    @BindView(R.id.leftSmallIv)
    ImageView mShortcut1ImageView;
    @BindView(R.id.rightSmallIv)
    ImageView mShortcut2ImageView;
    @BindView(R.id.screenTimeAlert)
    TextView mScreenTimeAlertTv;
    @BindView(R.id.timezoneTv)
    TextView mTimezoneTv;
    @BindView(R.id.weatherIntervalAlert)
    TextView mWeatherIntervalAlertTv;
    @BindView(R.id.numbersFakeOutline)
    ImageView mNumbersImageViewOutline;
    @BindView(R.id.numbersFake)
    ImageView mNumbersImageView;

    @BindView(R.id.numbersHourRb)
    RadioButton mNumbersHourRb;
    @BindView(R.id.numbersMinuteRb)
    RadioButton mNumbersMinuteRb;
    @BindView(R.id.numbersPureRb)
    RadioButton mNumbersPureRb;

    /**
     * Restores only the four main quick-action spinners. An index outside 1..4 leaves sValue null
     * and changes nothing.
     */
    private void setQaShortcutSpinnerSelected(int index) {
        String sValue = null;
        switch (index) {
            case 1: {
                sValue = Prefs.getString("KEY_CONFIG_QA_SHORTCUT_1", "PHONE_ACTION_DECREASE_VOLUME");
                break;
            }
            case 2: {
                sValue = Prefs.getString("KEY_CONFIG_QA_SHORTCUT_2", "PHONE_ACTION_INCREASE_VOLUME");
                break;
            }
            case 3: {
                sValue = Prefs.getString("KEY_CONFIG_QA_SHORTCUT_3", "VIEW_MY_DEVICE_USAGE");
                break;
            }
            case 4: {
                sValue = Prefs.getString("KEY_CONFIG_QA_SHORTCUT_4", "WATCH_APP_FLASHLIGHT");
                break;
            }
            default: {
                break;
            }
        }

        // Stays -1 when nothing matches. setSelection is only reached after a match, so -1 is
        // never passed to it.
        int position = -1;

        float size = convertDpToPixel(20.0F);
        // The selected position is an index into this list. It matches the right entry only if the
        // spinner holds the same items in the same order.
        List<AssetItem> items = App.getInstance().getListOfWatchPackages("ic_g_", size);
        AssetItem assetItem = null;
        if (items != null && items.size() > 0) {
            if (!TextUtils.isEmpty(sValue)) {
                for (int i = 0; i < items.size(); i++) {
                    AssetItem current = items.get(i);
                    // Matching ignores case, and the first match wins.
                    if (current != null && !TextUtils.isEmpty(current.identifier) && current.identifier.equalsIgnoreCase(sValue)) {
                        position = i;
                        assetItem = current;
                        break;
                    }
                }
                if (assetItem != null) {
                    switch (index) {
                        case 1: {
                            mQaShortcutSpinner1.setSelection(position);
                            break;
                        }
                        case 2: {
                            mQaShortcutSpinner2.setSelection(position);
                            break;
                        }
                        case 3: {
                            mQaShortcutSpinner3.setSelection(position);
                            break;
                        }
                        case 4: {
                            mQaShortcutSpinner4.setSelection(position);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    // pos: 1 = main shortcut, 2 = left shortcut, 3 = right shortcut
    private void setQaShortcutSpinnerSelected(int index, int pos) {
        // The default depends only on index, so the left and right slots fall back to the same
        // action as the main slot with that index.
        String sValue = null;
        String valueId = null;
        switch (index) {
            case 1: {
                // A pos outside 1..3 gives a null key. sValue then stays null and no spinner is
                // touched.
                valueId = (pos == 1) ? "KEY_CONFIG_QA_SHORTCUT_1" : (pos == 2) ? "KEY_CONFIG_QA_LEFT_SHORTCUT_1" : (pos == 3) ? "KEY_CONFIG_QA_RIGHT_SHORTCUT_1" : null;
                if (!TextUtils.isEmpty(valueId)) {
                    sValue = Prefs.getString(valueId, "PHONE_ACTION_DECREASE_VOLUME");
                }
                break;
            }
            case 2: {
                valueId = (pos == 1) ? "KEY_CONFIG_QA_SHORTCUT_2" : (pos == 2) ? "KEY_CONFIG_QA_LEFT_SHORTCUT_2" : (pos == 3) ? "KEY_CONFIG_QA_RIGHT_SHORTCUT_2" : null;
                if (!TextUtils.isEmpty(valueId)) {
                    sValue = Prefs.getString(valueId, "PHONE_ACTION_INCREASE_VOLUME");
                }
                break;
            }
            case 3: {
                valueId = (pos == 1) ? "KEY_CONFIG_QA_SHORTCUT_3" : (pos == 2) ? "KEY_CONFIG_QA_LEFT_SHORTCUT_3" : (pos == 3) ? "KEY_CONFIG_QA_RIGHT_SHORTCUT_3" : null;
                if (!TextUtils.isEmpty(valueId)) {
                    sValue = Prefs.getString(valueId, "VIEW_MY_DEVICE_USAGE");
                }
                break;
            }
            case 4: {
                valueId = (pos == 1) ? "KEY_CONFIG_QA_SHORTCUT_4" : (pos == 2) ? "KEY_CONFIG_QA_LEFT_SHORTCUT_4" : (pos == 3) ? "KEY_CONFIG_QA_RIGHT_SHORTCUT_4" : null;
                if (!TextUtils.isEmpty(valueId)) {
                    sValue = Prefs.getString(valueId, "WATCH_APP_FLASHLIGHT");
                }
                break;
            }
            default: {
                break;
            }
        }

        int position = -1;

        float size = convertDpToPixel(20.0F);
        List<AssetItem> items = App.getInstance().getListOfWatchPackages("ic_g_", size);
        AssetItem assetItem = null;
        if (items != null && items.size() > 0) {
            if (!TextUtils.isEmpty(sValue)) {
                for (int i = 0; i < items.size(); i++) {
                    AssetItem current = items.get(i);
                    if (current != null && !TextUtils.isEmpty(current.identifier) && current.identifier.equalsIgnoreCase(sValue)) {
                        position = i;
                        assetItem = current;
                        break;
                    }
                }
                if (assetItem != null) {
                    switch (index) {
                        case 1: {
                            if (pos == 1) {
                                mQaShortcutSpinner1.setSelection(position);
                            } else if (pos == 2) {
                                mQaShortcutSpinnerL1.setSelection(position);
                            } else if (pos == 3) {
                                mQaShortcutSpinnerR1.setSelection(position);
                            }
                            break;
                        }
                        case 2: {
                            if (pos == 1) {
                                mQaShortcutSpinner2.setSelection(position);
                            } else if (pos == 2) {
                                mQaShortcutSpinnerL2.setSelection(position);
                            } else if (pos == 3) {
                                mQaShortcutSpinnerR2.setSelection(position);
                            }
                            break;
                        }
                        case 3: {
                            if (pos == 1) {
                                mQaShortcutSpinner3.setSelection(position);
                            } else if (pos == 2) {
                                mQaShortcutSpinnerL3.setSelection(position);
                            } else if (pos == 3) {
                                mQaShortcutSpinnerR3.setSelection(position);
                            }
                            break;
                        }
                        case 4: {
                            if (pos == 1) {
                                mQaShortcutSpinner4.setSelection(position);
                            } else if (pos == 2) {
                                mQaShortcutSpinnerL4.setSelection(position);
                            } else if (pos == 3) {
                                mQaShortcutSpinnerR4.setSelection(position);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns null when no list entry has the stored id. The stored id defaults to 1.
     */
    private String getDateFormatSelected(){
        String sFormat = null;
        List<DateFormatItem> dateFormatItems = Const.getDateFormatList();
        int val = Prefs.getInt("KEY_CONFIG_DATE_FORMAT", 1);
        for(int i = 0; i < dateFormatItems.size(); i++){
            DateFormatItem dateFormatItem = dateFormatItems.get(i);
            if(dateFormatItem != null && dateFormatItem.getId() == val){
                sFormat = dateFormatItem.getDateFormat();
                break;
            }
        }
        return sFormat;
    }

    /**
     * Stores the locale id, not the position. The list must be the same one, with the same
     * argument 1, that fills the spinner.
     */
    private void handleLanguageSelected(int pos) {
        List<LocaleItem> list = Const.getAvailableLanguagesForApp(1);

        if (list != null && list.size() > 0) {
            if (list.size() > pos) {
                LocaleItem item = list.get(pos);
                if (item != null) {
                    updateConfigData("KEY_CONFIG_SELECTED_LOCALIZATION", item.getId());
                }
            }
        }
    }

    /**
     * Falls back to "en" when nothing is stored. An id with no matching entry leaves the spinner
     * unchanged.
     */
    private void setLanguageSelected() {
        List<LocaleItem> list = Const.getAvailableLanguagesForApp(1);

        String lastSelectedId = Prefs.getString("KEY_CONFIG_SELECTED_LOCALIZATION", "en");
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            LocaleItem item = list.get(i);
            if(item != null && item.getId().equalsIgnoreCase(lastSelectedId)){
                position = i;
                break;
            }
        }
        if(position != -1){
            mLanguageSpinner.setSelection(position);
        }
    }

    /**
     * Stores the format's id rather than the spinner position. The time and date preview is
     * refreshed only after the new id is stored.
     */
    private void handleDateFormatSelected(int pos) {
        List<DateFormatItem> list = Const.getDateFormatList();

        if (list != null && list.size() > 0) {
            if (list.size() > pos) {
                DateFormatItem item = list.get(pos);
                if (item != null) {
                    updateConfigData("KEY_CONFIG_DATE_FORMAT", Integer.valueOf(item.getId()));
                    setTimeAndDate();
                }
            }
        }
    }

    /**
     * A stored id that is missing from the list leaves the spinner where it is.
     */
    private void setDateFormatSpinnerSelected() {
        List<DateFormatItem> list = Const.getDateFormatList();

        int lastSelectedId = Prefs.getInt("KEY_CONFIG_DATE_FORMAT", 1);
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            DateFormatItem item = list.get(i);
            if(item != null && item.getId() == lastSelectedId){
                position = i;
                break;
            }
        }
        if(position != -1){
            mDateFormatSpinner.setSelection(position);
        }
    }

    /**
     * Positions past the end of the list are ignored.
     */
    private void handleTimeZoneSelected(int pos) {
        List<CustomTimeZone> list = Const.getTimeZoneList();

        if (list != null && list.size() > 0) {
            if (list.size() > pos) {
                CustomTimeZone item = list.get(pos);
                if (item != null) {
                    updateConfigData("KEY_CONFIG_TIMEZONE_SELECTED", Integer.valueOf(item.getId()));

                    // The timezone id is stored before its abbreviation, with a 200 ms pause
                    // between the two writes. The pause blocks whichever thread calls this method
                    // for that time.
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    updateConfigData("KEY_CONFIG_TIMEZONE_LABEL_VALUE", item.getAbbreviation());
                    // Passing false makes the label re-read from prefs. That picks up the
                    // abbreviation just stored, unless the custom-label flag is set.
                    handleTimeZoneLabelText(false, null);
                }
            }
        }
    }

    private void setTimezoneSpinnerSelected() {
        List<CustomTimeZone> list = Const.getTimeZoneList();

        // 15 is the id used when nothing has been stored yet. If no entry has the id, the spinner
        // is left as it is.
        int lastSelectedId = Prefs.getInt("KEY_CONFIG_TIMEZONE_SELECTED", 15);
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            CustomTimeZone item = list.get(i);
            if(item != null && item.getId() == lastSelectedId){
                position = i;
                break;
            }
        }
        if(position != -1){
            mTimeZoneSpinner.setSelection(position);
        }
    }

    /**
     * With edited true, sText is stored as the custom label and shown, and the custom-label flag
     * is left as it is. With edited false, sText is ignored. The label is then read from the
     * custom or the abbreviation key, depending on the flag, and defaults to "GMT".
     */
    private void handleTimeZoneLabelText(boolean edited, String sText) {
        if (edited) {
            updateConfigData("KEY_CONFIG_TIMEZONE_CUSTOM_LABEL_VALUE", sText);
        } else {
            boolean isCustom = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_IS_CUSTOM_LABEL", false);
            String id = (isCustom ? "KEY_CONFIG_TIMEZONE_CUSTOM_LABEL_VALUE" : "KEY_CONFIG_TIMEZONE_LABEL_VALUE");
            sText = Prefs.getString(id, "GMT");
            // The edit box is only overwritten in custom mode, so otherwise it keeps whatever the
            // user typed.
            if (isCustom) {
                mTimezoneLabelEdt.setText(sText);
            }
        }
        mTimezoneTv.setText(sText);
    }

    /**
     * type 1 and 2 are the two shortcut slots. The stored value is the item's tap action, not the
     * position, so reordering the list does not break saved choices.
     */
    private void handleShortcutSelected(int type, int pos) {
        List<LauncherItem> list = Const.getDefaultActionList("ic_w_", getApplicationContext());

        if (list != null && list.size() > 0) {
            // Positions past the end of the list are ignored, and nothing is stored.
            if (list.size() > pos) {
                float size = convertDpToPixel(10);
                LauncherItem item = list.get(pos);
                if (item != null) {
                    switch (type) {
                        case 1: {
                            mShortcut1ImageView.setImageBitmap(item.getBitmap(size, false, getApplicationContext()));
                            updateConfigData("KEY_CONFIG_SHORTCUT_1", item.getTapAction());
                            break;
                        }
                        case 2: {
                            mShortcut2ImageView.setImageBitmap(item.getBitmap(size, false, getApplicationContext()));
                            updateConfigData("KEY_CONFIG_SHORTCUT_2", item.getTapAction());
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse of handleShortcutSelected. It uses the same "ic_w_" list so that positions line up
     * with the spinner. A stored action that no longer exists leaves both the spinner and the icon
     * unchanged.
     */
    private void setShortcutSpinnerSelected(int shortcut) {
        int position;

        List<LauncherItem> list = Const.getDefaultActionList("ic_w_", getApplicationContext());
        float size = convertDpToPixel(10);

        String sAction = null;
        switch (shortcut) {
            case 1: {
                sAction = Prefs.getString("KEY_CONFIG_SHORTCUT_1", "WATCH_ACTION_SETTINGS");
                break;
            }
            case 2: {
                sAction = Prefs.getString("KEY_CONFIG_SHORTCUT_2", "VIEW_MY_DAY_WEEK_STATS");
                break;
            }
            default: {
                break;
            }
        }

        position = -1;
        LauncherItem item = null;
        if (list != null && list.size() > 0) {
            if (!TextUtils.isEmpty(sAction)) {
                for (int i = 0; i < list.size(); i++) {
                    LauncherItem current = list.get(i);
                    // Tap actions are compared without regard to case, and the first match wins.
                    if (current != null && !TextUtils.isEmpty(current.getTapAction()) && current.getTapAction().equalsIgnoreCase(sAction)) {
                        position = i;
                        item = current;
                        break;
                    }
                }
                if (item != null) {
                    switch (shortcut) {
                        case 1: {
                            mShortcut1ImageView.setImageBitmap(item.getBitmap(size, false, getApplicationContext()));
                            mShorcutSpinner1.setSelection(position);
                            break;
                        }
                        case 2: {
                            mShortcut2ImageView.setImageBitmap(item.getBitmap(size, false, getApplicationContext()));
                            mShorcutSpinner2.setSelection(position);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * val is in milliseconds and base is one hour (3,600,000 ms). Integer division truncates, so 3
     * h 59 min (14,340,000 ms) gives 3 and shows the alert, while exactly 4 h gives 4 and hides
     * it. The alert therefore shows for any interval under four hours.
     */
    private void handleAlertWeatherInterval(long val) {
        long base = 1000L * 60L * 60L;
        if (val / base < 4) {
            mWeatherIntervalAlertTv.setVisibility(View.VISIBLE);
        } else {
            mWeatherIntervalAlertTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * val is in milliseconds and integer division truncates. 7,999 ms gives 7 and keeps the alert
     * hidden, while 8,000 ms gives 8 and shows it. The alert therefore shows from eight whole
     * seconds up.
     */
    private void handleAlertScreenTime(long val) {
        long base = 1000L;
        if (val / base > 7L) {
            mScreenTimeAlertTv.setVisibility(View.VISIBLE);
        } else {
            mScreenTimeAlertTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the checked button to a dial type: hour is 1, minute is 0, pure is 2. Only hour and
     * minute have an outline drawable. For any other button nothing is stored, but the preview
     * below is still rebuilt.
     */
    private void handleNumbersType(final CompoundButton buttonView) {
        int type = -1;
        int resOutline = 0;
        if (buttonView == mNumbersHourRb) {
            type = 1;
            resOutline = R.drawable.ic_dial_h_outline;
        } else if (buttonView == mNumbersMinuteRb) {
            type = 0;
            resOutline = R.drawable.ic_dial_m_outline;
        } else if (buttonView == mNumbersPureRb) {
            type = 2;
        }

        if (type >= 0) {
            updateConfigData("KEY_CONFIG_DIAL_TYPE", Integer.valueOf(type));
        }

        // Both previews are hidden first so a previous drawable never stays visible. They reappear
        // only when getNumbersImageId returns a positive id.
        mNumbersImageView.setVisibility(View.GONE);
        mNumbersImageViewOutline.setVisibility(View.GONE);

        Drawable drawableOutline;
        int resId = getNumbersImageId();
        if (resId > 0) {
            Drawable drawable;
            mNumbersImageView.setVisibility(View.VISIBLE);
            drawable = ContextCompat.getDrawable(getApplicationContext(), resId);
            mNumbersImageView.setImageDrawable(drawable);
            // The outline is only shown together with the main image, never on its own.
            if (resOutline > 0) {
                mNumbersImageViewOutline.setVisibility(View.VISIBLE);
                drawableOutline = ContextCompat.getDrawable(getApplicationContext(), resOutline);
                mNumbersImageViewOutline.setImageDrawable(drawableOutline);
            }
        }

        // Colors are applied last, after the drawables have been replaced.
        setColors(getAccentColor());
    }

    /**
     * Restores the radio button and preview from the stored dial type, which defaults to 0
     * (minute). An unknown stored type checks no button and shows no outline.
     */
    private void handleNumbersTypeSelected() {
        int resOutline = 0;
        int type = Prefs.getInt("KEY_CONFIG_DIAL_TYPE", 0);
        if (type == 1) {
            mNumbersHourRb.setChecked(true);
            resOutline = R.drawable.ic_dial_h_outline;
        } else if (type == 0) {
            mNumbersMinuteRb.setChecked(true);
            resOutline = R.drawable.ic_dial_m_outline;
        } else if (type == 2) {
            mNumbersPureRb.setChecked(true);
        }

        // Same hide-then-show order as in handleNumbersType, so no stale image remains.
        mNumbersImageView.setVisibility(View.GONE);
        mNumbersImageViewOutline.setVisibility(View.GONE);

        Drawable drawableOutline;
        int resId = getNumbersImageId();
        if (resId > 0) {
            Drawable drawable;
            mNumbersImageView.setVisibility(View.VISIBLE);
            drawable = ContextCompat.getDrawable(getApplicationContext(), resId);
            mNumbersImageView.setImageDrawable(drawable);
            if (resOutline > 0) {
                mNumbersImageViewOutline.setVisibility(View.VISIBLE);
                drawableOutline = ContextCompat.getDrawable(getApplicationContext(), resOutline);
                mNumbersImageViewOutline.setImageDrawable(drawableOutline);
            }
        }

        setColors(getAccentColor());
    }
}
