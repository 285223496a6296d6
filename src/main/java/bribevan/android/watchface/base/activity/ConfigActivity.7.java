package bribevan.android.watchface.base.activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.DeviceItem;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.util.List;

/**
 * This is the configuration screen. Each setting is read from Prefs into its switch, radio button
 * or spinner. It also listens for clicks, toggles, photo results, throttled value changes and
 * device info.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PhotoApiManager.OnPhotoApiPhotoReadyListener,
        PhotoApiManager.OnPhotoApiCustomPhotoListener,
        ValueChangeThrottler.OnValueChangedFinishedListener,
        App.DeviceInfoReceivedListener {

    /**
     * This fills every bound control from Prefs. The second argument of each getter is the value
     * used when the key has never been written.
     */
    @Override
    protected void onSetDataFromPrefs() {
        // The base class loads its settings first. This class then applies only its own controls
        // on top.
        super.onSetDataFromPrefs();

        handleSelected(getAccentViewByIndex(getSelectedAccentColorIndex()), false);
        handlePhotoTypeSelected();
        handleOutlineSelected();

        handleSecondsColorSelected();
        handleHandsSelected();
        handleMarkerStyleSelected();

        // full hour options
        mFullHourEnableSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_ENABLED", false));
        // These sub-options default to on, while the full-hour feature itself defaults to off.
        mFullHourVibrationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_ENABLED", true));
        mFullHourSoundSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_ENABLED", true));

        mSoundDndSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_DND_ENABLED", true));
        mSoundNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_NM_ENABLED", true));
        mSoundChargerSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_CHARGER_ENABLED", true));

        mVibrationDndSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_DND_ENABLED", true));
        mVibrationNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_NM_ENABLED", true));
        mVibrationChargerSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_CHARGER_ENABLED", true));

        handleSoundVibrationBlockVisibility();

        // lost connection vibration options
        mLostConnVibrationNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_VIBRATION_NM_ENABLED", true));
        mLostConnVibrationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_VIBRATION_ENABLED", true));

        // lost connection
        mLostConnEnableSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_ENABLED", false));
        // The notification option defaults to on, while lost-connection alerts default to off.
        mLostConnWithNotificationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_WITH_NOTIFICATION", true));

        handleLostConnBlockVisibility();

        // auto lock
        mEnableAutoLockSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AUTO_LOCK_ENABLED", false));
        // The icon option defaults to shown, while auto lock itself defaults to off.
        mShowAutoLockIconSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AUTO_LOCK_ICON_SHOWN", true));

        handleAutoLockView();

        mShowMenuIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_MENU_ICON_SHOWN", true));
        mShowLeftSideQaIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_QA_LEFT_ENABLED", false));
        mShowRightSideQaIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_QA_RIGHT_ENABLED", false));
        mEnableQaMiddleSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_QA_MIDDLE_ENABLED", true));

        handleMiddleQaVisibility();

        mEnableTopShortcutSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_TOP_SHORTCUTS", true));

        handleTopShortcutsVisibility();

        // When unset, the default comes from Const and not from a literal, so it follows the
        // shared setting.
        mSmoothSecondSwitch.setChecked(Prefs.getBoolean("CONFIG_SMOOTH_SECOND", Const.DEFAULT_CLASSIC_SMOOTH_SECOND));

        handleNumbersTypeSelected();
        handleHandOuterColorSelected();
        handleTimeZoneLabelText(false, null);

        boolean ignoreDst = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_IGNORE_DST", false);
        mTimezoneIgnoreDstSwitch.setChecked(ignoreDst);
        handleShowTimezoneOptions();
        handleShowTimezoneLabel();
        handleEditTimezoneLabel();

        mLanguageEnableTranslationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_ENABLE_LOCALIZATION", false));
        handleLanguageEnabled();

        mLanguageSupportedTv.setText(getString(R.string.language_options_currently_supported,
                Const.getSupportedLanguages(1)));


        handleQaEnabled(2, true);
        handleQaEnabled(3, true);

        mEnableHandsShadowSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_ENABLE_HANDS_SHADOW", true));
        mShowDigitalTimeSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_DIGITAL_CLOCK", true));
        // This passes the value just loaded from prefs, so the dependent views follow the stored
        // setting and not the layout default.
        handleShowDigitalTime(mShowDigitalTimeSwitch.isChecked());
        mShowDigitalDateSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", true));
        handleShowDate(mShowDigitalDateSwitch.isChecked());
        mShowWatchHandsSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_WATCH_HANDS", true));
        mShowSecondsHandSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_SECONDS_HANDS", true));
        // Both the hands and seconds-hand switches are set before this call, so it sees both
        // stored values.
        handleShowWatchHand(mShowWatchHandsSwitch.isChecked());

        handleNightModeAutomaticSelected();

        mShowWatchHandsAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_WATCH_HANDS", true));
        mShowDigitalDateAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_DATE", true));
        mShowDigitalTimeAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_DIGITAL_CLOCK", true));

        handleShowAmbientContrastHandsPanel();

        mShowLeftIndicatorAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_LEFT_INDICATOR", true));

        mShowMidIndicatorAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_MID_INDICATOR", true));

        mShowRightIndicatorAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_RIGHT_INDICATOR", true));
        mShowShortcutsAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_TOP_SHORTCUTS", true));
        mShowBlackBgAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_BLACK_BG_INSTEAD_OF_IMAGE", false));

        mShowLeftIndicatorSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_LEFT_INDICATOR", true));
        handleShowIndicator(mShowLeftIndicatorSwitch, mShowLeftIndicatorSwitch.isChecked());

        mShowMidIndicatorSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_MID_INDICATOR", true));
        handleShowIndicator(mShowMidIndicatorSwitch, mShowMidIndicatorSwitch.isChecked());

        mShowRightIndicatorSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_RIGHT_INDICATOR", true));
        handleShowIndicator(mShowRightIndicatorSwitch, mShowRightIndicatorSwitch.isChecked());

        mWatchHandsAmbientContrastSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_CONTRAST_WATCH_HAND", false));

        mRenderNoDataSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_COMPLICATION_NO_DATA_RENDER_ENABLED", true));
        mAppInfoUninstallSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_EXTENDED_CUSTOM_RUN", true));
        mShowTouchFeedbackSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_ENABLE_TOUCH_FEEDBACK", Const.DEFAULT_ENABLE_TOUCH_FEEDBACK));
        mShowGrayScaleColorBgSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_ENABLE_GRAYSCALE_FOR_OLED", true));

        // Mode 1 checks the 32 button and mode 2 checks the 22 button. Other values check neither.
        int launcherMode = Prefs.getInt("KEY_CONFIG_LAUNCHER_MODE", 1);

        switch (launcherMode) {
            case 1:
                mLauncherType32Rb.setChecked(true);
                break;
            case 2:
                mLauncherType22Rb.setChecked(true);
                break;
            default:
                break;
        }

        // The stored size code 1, 2 or 3 maps to spinner position 0, 1 or 2. Any other stored
        // value falls back to position 0, so a code of 7 shows the first entry.
        long textSize = Prefs.getInt("KEY_CONFIG_TIME_TEXT_SIZE", 1);
        int textSizePositionToSet = textSize == 2L ? 1 : (textSize == 3L ? 2 : 0);
        mTimeTextSizeSpinner.setSelection(textSizePositionToSet, false);

        long textSizeAmbient = Prefs.getInt("KEY_CONFIG_AMBIENT_TIME_TEXT_SIZE", 1);
        // The ambient size uses the same mapping as the interactive one: 2 gives position 1, 3
        // gives position 2, and anything else gives 0.
        int textSizeAmbientPositionToSet = textSizeAmbient == 2L ? 1 : (textSizeAmbient == 3L ? 2 : 0);
        mTimeTextSizeAmbientSpinner.setSelection(textSizeAmbientPositionToSet, false);

        // Position 1 is top and 2 is center. Other stored values leave both radio buttons
        // untouched.
        int textTimePosition = Prefs.getInt("KEY_CONFIG_TIME_POSITION", 1);
        switch (textTimePosition) {
            case 1:
                mTimeTopRb.setChecked(true);
                break;
            case 2:
                mTimeCenterRb.setChecked(true);
                break;
            default:
                break;
        }

        int ambientTextTimePosition = Prefs.getInt("KEY_CONFIG_AMBIENT_TIME_POSITION", 1);
        switch (ambientTextTimePosition) {
            case 1:
                mTimeTopAmbientRb.setChecked(true);
                break;
            case 2:
                mTimeCenterAmbientRb.setChecked(true);
                break;
            default:
                break;
        }

        // A larger value blinks slower: 1000 is slow, 500 normal and 250 fast. Any other stored
        // number leaves all three buttons as the layout set them.
        int flashLightBlinkRate = Prefs.getInt("KEY_CONFIG_FLASH_LIGHT_BLINK_RATE", 500);
        switch (flashLightBlinkRate) {
            case 500:
                mBlinkNormalRb.setChecked(true);
                break;
            case 1000:
                mBlinkSlowRb.setChecked(true);
                break;
            case 250:
                mBlinkFastRb.setChecked(true);
                break;
            default:
                break;
        }

        handleGrayScaleAmbientColor();

        // Exactly one of the two unit buttons is checked. When unset, the default comes from
        // Const.
        boolean isCelsius = Prefs.getBoolean("CONFIG_TEMPERATURE_UNIT_IN_CELSIUS", Const.DEFAULT_UNIT_IN_CELSIUS);
        if (isCelsius) {
            mCelsiusRb.setChecked(true);
        } else {
            mFahrenheitRb.setChecked(true);
        }

        // Exactly one of metric or imperial is checked, with the default taken from Const.
        boolean isMetric = Prefs.getBoolean("CONFIG_SPEED_UNIT_IN_METRIC", Const.DEFAULT_SPEED_UNIT_IN_METRIC);
        if (isMetric) {
            mMetricRb.setChecked(true);
        } else {
            mImperialRb.setChecked(true);
        }


        String[] intervalArray = getResources().getStringArray(R.array.interval_array);
        // The interval is stored in milliseconds and defaults to 4 × 3,600,000 = 14,400,000. It is
        // compared with each array entry after conversion. If no entry matches, the spinner keeps
        // its current selection and the alert handler is not called.
        long weatherUpdateInterval = Prefs.getLong("CONFIG_WEATHER_UPDATE_INTERVAL", DateUtils.HOUR_IN_MILLIS * 4);
        for (int i = 0; i < intervalArray.length; i++) {
            if (convertTimeStringToInt(intervalArray[i]) == weatherUpdateInterval) {
                mIntervalSpinner.setSelection(i, false);
                handleAlertWeatherInterval(weatherUpdateInterval);
                break;
            }
        }

        String[] screenTimeArray = getResources().getStringArray(R.array.screen_time_array);
        // The default is 0, so an unset value selects an entry only if one of the strings converts
        // to 0. The loop stops at the first match.
        long screenTimeInterval = Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L);
        for (int i = 0; i < screenTimeArray.length; i++) {
            if (convertScreenTimeStringToInt(screenTimeArray[i]) == Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L)) {
                mScreenTimeSpinner.setSelection(i, false);
                handleAlertScreenTime(screenTimeInterval);
                break;
            }
        }

        long qaSize = Prefs.getInt("KEY_CONFIG_SHORTCUT_SIZE", 1);
        // Only code 2 selects the second entry. Code 1, the default, and every unknown code select
        // position 0.
        int qaSizePositionToSet = qaSize == 2L ? 1 : 0;
        mShortcutSizeSpinner.setSelection(qaSizePositionToSet, false);

        long qaIndicator = Prefs.getInt("KEY_CONFIG_INDICATOR_SIZE", 1);
        int qaIndicatorPositionToSet = qaIndicator == 2L ? 1 : 0;
        mIndicatorSizeSpinner.setSelection(qaIndicatorPositionToSet, false);

        Prefs.getString("KEY_LAST_LOG_TAG", "");

        setShortcutSpinnerSelected(1);
        setShortcutSpinnerSelected(2);
        setTimezoneSpinnerSelected();
        setDateFormatSpinnerSelected();
        setLanguageSelected();

        setDataForQa();

        setDataForIndicator();
        setDataForLaunchBarSpinners();
    }

    // the uninstall option is shown only for known devices above SDK 23
    private void handleAW2Visibility() {
        // The switch is hidden first, so a null or empty device item, or an SDK of 23 or lower,
        // leaves it hidden.
        DeviceItem deviceItem = App.getInstance().getDeviceItem();
        mAppInfoUninstallSwitch.setVisibility(View.GONE);
        if (deviceItem != null && !App.getInstance().isDeviceItemEmpty() && deviceItem.getSdk() > 23) {
            mAppInfoUninstallSwitch.setVisibility(View.VISIBLE);
        } else if (deviceItem != null && !App.getInstance().isDeviceItemEmpty()) {
            deviceItem.getSdk();
        }
    }

    /**
     * This sets launch bar slots 1 to 5 in turn.
     */
    private void setDataForLaunchBarSpinners() {
        setLaunchBarSelected(1);
        setLaunchBarSelected(2);
        setLaunchBarSelected(3);
        setLaunchBarSelected(4);
        setLaunchBarSelected(5);
    }

    private void setDataForIndicator() {
        List<AssetItem> listOfWatchPackagesForIndicator = App.getInstance()
                .getListOfWatchPackagesForIndicator("ic_g_", convertDpToPixel(20.0F));
        // The adapter data is replaced only when both the list and the adapter exist. The three
        // selections below are still applied either way.
        if (listOfWatchPackagesForIndicator != null && mIndicatorSpinnerAdapter != null) {
            mIndicatorSpinnerAdapter.setData(listOfWatchPackagesForIndicator);
        }
        // This selects indicator slots 1 to 3 after the adapter data may have changed.
        setIndicatorSelected(1);
        setIndicatorSelected(2);
        setIndicatorSelected(3);
    }

    /**
     * The one-argument overload covers slots 1 to 4. The same slots are then repeated with second
     * argument 2 and then 3, for twelve calls in all.
     */
    private void setDataForQa() {
        setQaShortcutSpinnerSelected(1);
        setQaShortcutSpinnerSelected(2);
        setQaShortcutSpinnerSelected(3);
        setQaShortcutSpinnerSelected(4);
        setQaShortcutSpinnerSelected(1, 2);
        setQaShortcutSpinnerSelected(2, 2);
        setQaShortcutSpinnerSelected(3, 2);
        setQaShortcutSpinnerSelected(4, 2);
        setQaShortcutSpinnerSelected(1, 3);
        setQaShortcutSpinnerSelected(2, 3);
        setQaShortcutSpinnerSelected(3, 3);
        setQaShortcutSpinnerSelected(4, 3);
    }


    /**
     * ButterKnife injects these fields from the layout ids. They are null until binding has run,
     * so the prefs must be loaded after binding.
     */
    @BindView(R.id.fullHourVibrationSwitch)
    Switch mFullHourVibrationSwitch;

    @BindView(R.id.fullHourSoundSwitch)
    Switch mFullHourSoundSwitch;

    @BindView(R.id.imperialRadioButton)
    RadioButton mImperialRb;


    @BindView(R.id.metricRadioButton)
    RadioButton mMetricRb;


    @BindView(R.id.celsiusRadioButton)
    RadioButton mCelsiusRb;


    @BindView(R.id.fahrenheitRadioButton)
    RadioButton mFahrenheitRb;

    @BindView(R.id.lostConnVibrationSwitch)
    Switch mLostConnVibrationSwitch;


    @BindView(R.id.lostConnVibrationNmSwitch)
    Switch mLostConnVibrationNmSwitch;


    @BindView(R.id.enableLostConnSwitch)
    Switch mLostConnEnableSwitch;

    @BindView(R.id.lostConnWithNotificationSwitch)
    Switch mLostConnWithNotificationSwitch;


    @BindView(R.id.enableAutoLockSwitch)
    Switch mEnableAutoLockSwitch;


    @BindView(R.id.showAutoLockIconSwitch)
    Switch mShowAutoLockIconSwitch;


    @BindView(R.id.showMenuIconAmbientSwitch)
    Switch mShowMenuIconAmbientSwitch;


    @BindView(R.id.showGrayScaleColorBgSwitch)
    Switch mShowGrayScaleColorBgSwitch;


    @BindView(R.id.showLeftSideQaIconAmbientSwitch)
    Switch mShowLeftSideQaIconAmbientSwitch;


    @BindView(R.id.showRightSideQaIconAmbientSwitch)
    Switch mShowRightSideQaIconAmbientSwitch;

    @BindView(R.id.enableQaMiddleSwitch)
    Switch mEnableQaMiddleSwitch;

    @BindView(R.id.enableTopShortcutSwitch)
    Switch mEnableTopShortcutSwitch;


    @BindView(R.id.languageEnableTranslationSwitch)
    Switch mLanguageEnableTranslationSwitch;


    @BindView(R.id.languageSupportedTv)
    TextView mLanguageSupportedTv;

    @BindView(R.id.showDigitalTimeSwitch)
    Switch mShowDigitalTimeSwitch;


    @BindView(R.id.showDigitalDateSwitch)
    Switch mShowDigitalDateSwitch;


    @BindView(R.id.showSecondsHandSwitch)
    Switch mShowSecondsHandSwitch;


    @BindView(R.id.enableHandsShadowSwitch)
    Switch mEnableHandsShadowSwitch;


    @BindView(R.id.showDigitalTimeAmbientSwitch)
    Switch mShowDigitalTimeAmbientSwitch;


    @BindView(R.id.showDigitalDateAmbientSwitch)
    Switch mShowDigitalDateAmbientSwitch;


    @BindView(R.id.showLeftIndicatorAmbientSwitch)
    Switch mShowLeftIndicatorAmbientSwitch;


    @BindView(R.id.showMidIndicatorAmbientSwitch)
    Switch mShowMidIndicatorAmbientSwitch;


    @BindView(R.id.showRightIndicatorAmbientSwitch)
    Switch mShowRightIndicatorAmbientSwitch;


    @BindView(R.id.timeTopRb)
    RadioButton mTimeTopRb;


    @BindView(R.id.blinkSlowRb)
    RadioButton mBlinkSlowRb;


    @BindView(R.id.blinkNormalRb)
    RadioButton mBlinkNormalRb;


    @BindView(R.id.blinkFastRb)
    RadioButton mBlinkFastRb;


    @BindView(R.id.intervalSpinner)
    Spinner mIntervalSpinner;


    @BindView(R.id.screenTimeSpinner)
    Spinner mScreenTimeSpinner;

    @BindView(R.id.showBlackBgAmbientSwitch)
    Switch mShowBlackBgAmbientSwitch;


    @BindView(R.id.showLeftIndicatorSwitch)
    Switch mShowLeftIndicatorSwitch;


    @BindView(R.id.showMidIndicatorSwitch)
    Switch mShowMidIndicatorSwitch;


    @BindView(R.id.showRightIndicatorSwitch)
    Switch mShowRightIndicatorSwitch;

    @BindView(R.id.shortcutSizeSpinner)
    Spinner mShortcutSizeSpinner;

    @BindView(R.id.indicatorSizeSpinner)
    Spinner mIndicatorSizeSpinner;

    @BindView(R.id.appInfoUninstallSwitch)
    Switch mAppInfoUninstallSwitch;

    @BindView(R.id.renderNoDataSwitch)
    Switch mRenderNoDataSwitch;


    @BindView(R.id.launcherType32Rb)
    RadioButton mLauncherType32Rb;

    @BindView(R.id.launcherType22Rb)
    RadioButton mLauncherType22Rb;

    @BindView(R.id.enableFullHourSwitch)
    Switch mFullHourEnableSwitch;
}
