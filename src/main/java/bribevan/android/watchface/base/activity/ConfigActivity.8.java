package bribevan.android.watchface.base.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import butterknife.BindView;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.util.PhotoApiManager;

/**
 * Settings screen for the watch face. Each checked-state change is routed to a config key, and
 * sometimes to a handler that refreshes related parts of the screen.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PhotoApiManager.OnPhotoApiPhotoReadyListener, PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener, App.DeviceInfoReceivedListener {
    /**
     * Fields used for views in settings page.
     */
    @BindView(R.id.handWhiteRb) RadioButton mHandWhiteRb;
    @BindView(R.id.handBlackRb) RadioButton mHandBlackRb;
    @BindView(R.id.handAccentRb) RadioButton mHandAccentRb;
    /**
     * Type 22 stores launcher mode 2 and type 32 stores mode 1, so the stored value is not the
     * number in the name.
     */
    @BindView(R.id.launcherType22Rb) RadioButton mLauncherType22Rb;
    @BindView(R.id.launcherType32Rb) RadioButton mLauncherType32Rb;
    /**
     * The number-style buttons pass themselves to handleNumbersType, and the chain writes no key
     * for them directly.
     */
    @BindView(R.id.numbersHourRb) RadioButton mNumbersHourRb;
    @BindView(R.id.numbersMinuteRb) RadioButton mNumbersMinuteRb;
    @BindView(R.id.numbersPureRb) RadioButton mNumbersPureRb;
    @BindView(R.id.showDigitalTimeSwitch) Switch mShowDigitalTimeSwitch;
    @BindView(R.id.showDigitalDateSwitch) Switch mShowDigitalDateSwitch;
    @BindView(R.id.enableHandsShadowSwitch) Switch mEnableHandsShadowSwitch;
    @BindView(R.id.secondsWhiteRb) RadioButton mSecondsWhiteRb;
    @BindView(R.id.secondsAccentRb) RadioButton mSecondsAccentRb;
    @BindView(R.id.handOuterDKGrayRb) RadioButton mHandOuterDKGrayRb;
    @BindView(R.id.handOuterLTGrayRb) RadioButton mHandOuterLTGrayRb;
    @BindView(R.id.handOuterWhiteRb) RadioButton mHandOuterWhiteRb;
    @BindView(R.id.showDigitalTimeAmbientSwitch) Switch mShowDigitalTimeAmbientSwitch;
    @BindView(R.id.showDigitalDateAmbientSwitch) Switch mShowDigitalDateAmbientSwitch;
    @BindView(R.id.showBlackBgAmbientSwitch) Switch mShowBlackBgAmbientSwitch;
    /**
     * The blink choices store 500 for normal, 250 for fast and 1000 for slow under
     * KEY_CONFIG_FLASH_LIGHT_BLINK_RATE, so a smaller value means a faster blink.
     */
    @BindView(R.id.blinkNormalRb) RadioButton mBlinkNormalRb;
    @BindView(R.id.blinkFastRb) RadioButton mBlinkFastRb;
    @BindView(R.id.blinkSlowRb) RadioButton mBlinkSlowRb;
    /**
     * Celsius calls handleUnit(true) and Fahrenheit calls handleUnit(false).
     */
    @BindView(R.id.celsiusRadioButton) RadioButton mCelsiusRb;
    @BindView(R.id.fahrenheitRadioButton) RadioButton mFahrenheitRb;
    /**
     * Metric calls handleSpeedUnit(true) and imperial calls handleSpeedUnit(false).
     */
    @BindView(R.id.imperialRadioButton) RadioButton mImperialRb;
    @BindView(R.id.metricRadioButton) RadioButton mMetricRb;
    @BindView(R.id.markerStyle1Rb) RadioButton mMarkerStyle1Rb;
    @BindView(R.id.markerStyle2Rb) RadioButton mMarkerStyle2Rb;
    @BindView(R.id.markerStyle3Rb) RadioButton mMarkerStyle3Rb;
    @BindView(R.id.markerStyle4Rb) RadioButton mMarkerStyle4Rb;
    @BindView(R.id.enableQaLeftSwitch) Switch mEnableQaLeftSwitch;
    @BindView(R.id.enableQaRightSwitch) Switch mEnableQaRightSwitch;
    @BindView(R.id.languageEnableTranslationSwitch) Switch mLanguageEnableTranslationSwitch;
    /**
     * Both photo switches go to handlePhotoType with the switch itself, and neither writes a key
     * in the chain.
     */
    @BindView(R.id.customPhotoSwitch) Switch mCustomPhotoSwitch;
    @BindView(R.id.categorySwitch) Switch mCategorySwitch;
    @BindView(R.id.renderNoDataSwitch) Switch mRenderNoDataSwitch;
    /**
     * This switch stores its state under KEY_CONFIG_EXTENDED_CUSTOM_RUN, not under a key named
     * after the view.
     */
    @BindView(R.id.appInfoUninstallSwitch) Switch mAppInfoUninstallSwitch;
    @BindView(R.id.fullHourSoundSwitch) Switch mFullHourSoundSwitch;
    @BindView(R.id.fullHourVibrationSwitch) Switch mFullHourVibrationSwitch;
    @BindView(R.id.enableFullHourSwitch) Switch mFullHourEnableSwitch;
    @BindView(R.id.enableLostConnSwitch) Switch mLostConnEnableSwitch;
    @BindView(R.id.lostConnVibrationSwitch) Switch mLostConnVibrationSwitch;
    @BindView(R.id.lostConnVibrationNmSwitch) Switch mLostConnVibrationNmSwitch;
    @BindView(R.id.lostConnWithNotificationSwitch) Switch mLostConnWithNotificationSwitch;
    @BindView(R.id.enableQaMiddleSwitch) Switch mEnableQaMiddleSwitch;
    @BindView(R.id.enableTopShortcutSwitch) Switch mEnableTopShortcutSwitch;
    @BindView(R.id.enableAutoLockSwitch) Switch mEnableAutoLockSwitch;
    @BindView(R.id.showAutoLockIconSwitch) Switch mShowAutoLockIconSwitch;

    /**
     * Single entry point for every switch and radio button on this screen.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Every change goes to the base activity first, even when no branch below matches the
        // button.
        super.onCheckedChanged(button, isChecked);

        // Radio branches run only when isChecked is true. The button losing its selection writes
        // nothing, so one pick stores one value. Switch branches have no such guard and store both
        // on and off, reading the state from the switch itself. The first matching branch wins,
        // and a button that matches none is ignored. Each key is a plain string, so renaming one
        // stops an earlier saved value from being found under the new name. The time position
        // radios store 1 for top and 2 for center, both normal and ambient.
        if (button == mFahrenheitRb && isChecked)
            handleUnit(false);
        else if (button == mCelsiusRb && isChecked)
            handleUnit(true);
        else if (button == mImperialRb && isChecked)
            handleSpeedUnit(false);
        else if (button == mMetricRb && isChecked)
            handleSpeedUnit(true);
        else if (button == mShowLeftIndicatorSwitch)
        {
            // The handler receives the switch itself along with its new state. The same pattern is
            // used for the middle and right indicators.
            handleShowIndicator(mShowLeftIndicatorSwitch, mShowLeftIndicatorSwitch.isChecked());
            updateConfigData("KEY_CONFIG_SHOW_LEFT_INDICATOR", mShowLeftIndicatorSwitch.isChecked());
        }
        else if (button == mShowMidIndicatorSwitch)
        {
            handleShowIndicator(mShowMidIndicatorSwitch, mShowMidIndicatorSwitch.isChecked());
            updateConfigData("KEY_CONFIG_SHOW_MID_INDICATOR", mShowMidIndicatorSwitch.isChecked());
        }
        else if (button == mShowRightIndicatorSwitch)
        {
            handleShowIndicator(mShowRightIndicatorSwitch, mShowRightIndicatorSwitch.isChecked());
            updateConfigData("KEY_CONFIG_SHOW_RIGHT_INDICATOR", mShowRightIndicatorSwitch.isChecked());
        }
        else if (button == mShowTouchFeedbackSwitch)
        {
            updateConfigData("KEY_CONFIG_ENABLE_TOUCH_FEEDBACK", mShowTouchFeedbackSwitch.isChecked());
        }
        else if (button == mShowGrayScaleColorBgSwitch)
        {
            // The value is stored before the ambient grayscale colour handler runs.
            updateConfigData("KEY_CONFIG_ENABLE_GRAYSCALE_FOR_OLED", mShowGrayScaleColorBgSwitch.isChecked());
            handleGrayScaleAmbientColor();
        }
        else if (button == mNumbersPureRb && isChecked)
            handleNumbersType(button);
        else if (button == mNumbersMinuteRb && isChecked)
            handleNumbersType(button);
        else if (button == mNumbersHourRb && isChecked)
            handleNumbersType(button);
        else if(button == mSmoothSecondSwitch)
        {
            // This key has no KEY_ prefix, and it must stay spelled exactly as it is stored.
            updateConfigData("CONFIG_SMOOTH_SECOND", mSmoothSecondSwitch.isChecked());
        }
        else if (button == mHandBlackRb && isChecked)
            handleHandType(button);
        else if (button == mHandWhiteRb && isChecked)
            handleHandType(button);
        else if (button == mHandAccentRb && isChecked)
            handleHandType(button);
        else if (button == mLauncherType22Rb && isChecked)
            updateConfigData("KEY_CONFIG_LAUNCHER_MODE",  2);
        else if (button == mLauncherType32Rb && isChecked)
            updateConfigData("KEY_CONFIG_LAUNCHER_MODE",  1);
        else if (button == mShowDigitalTimeSwitch)
        {
            handleShowDigitalTime(mShowDigitalTimeSwitch.isChecked());
            updateConfigData("KEY_CONFIG_SHOW_DIGITAL_CLOCK", mShowDigitalTimeSwitch.isChecked());
        }
        else if (button == mShowDigitalDateSwitch)
        {
            handleShowDate(mShowDigitalDateSwitch.isChecked());
            updateConfigData("KEY_CONFIG_SHOW_DATE", mShowDigitalDateSwitch.isChecked());
        }
        else if (button == mEnableHandsShadowSwitch)
        {
            updateConfigData("KEY_CONFIG_ENABLE_HANDS_SHADOW", mEnableHandsShadowSwitch.isChecked());
        }
        else if (button == mSecondsWhiteRb && isChecked)
            handleSecondsColor(button);
        else if (button == mSecondsAccentRb && isChecked)
            handleSecondsColor(button);
        else if (button == mHandOuterDKGrayRb && isChecked)
            handleHandsOuterColor(button);
        else if (button == mHandOuterLTGrayRb && isChecked)
            handleHandsOuterColor(button);
        else if (button == mHandOuterWhiteRb && isChecked)
            handleHandsOuterColor(button);
        else if (button == mShowWatchHandsSwitch)
        {
            // Here the key is written before the hand views are updated, while the digital time
            // and date branches update first and store afterwards.
            updateConfigData("KEY_CONFIG_SHOW_WATCH_HANDS", mShowWatchHandsSwitch.isChecked());
            handleShowWatchHand(mShowWatchHandsSwitch.isChecked());
        }
        else if (button == mTimeTopRb && isChecked)
            updateConfigData("KEY_CONFIG_TIME_POSITION", 1);
        else if (button == mTimeCenterRb && isChecked)
            updateConfigData("KEY_CONFIG_TIME_POSITION", 2);
        else if (button == mShowWatchHandsAmbientSwitch)
        {
            // Toggling ambient hands re-runs the contrast panel handler. The contrast switch
            // itself only stores its value.
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_WATCH_HANDS", mShowWatchHandsAmbientSwitch.isChecked());
            handleShowAmbientContrastHandsPanel();
        }
        else if (button == mShowDigitalDateAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_DATE", mShowDigitalDateAmbientSwitch.isChecked());
        else if (button == mShowDigitalTimeAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_DIGITAL_CLOCK", mShowDigitalTimeAmbientSwitch.isChecked());
        else if (button == mShowLeftIndicatorAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_LEFT_INDICATOR", mShowLeftIndicatorAmbientSwitch.isChecked());
        else if (button == mShowMidIndicatorAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_MID_INDICATOR", mShowMidIndicatorAmbientSwitch.isChecked());
        else if (button == mShowRightIndicatorAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_RIGHT_INDICATOR", mShowRightIndicatorAmbientSwitch.isChecked());
        else if (button == mShowShortcutsAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_TOP_SHORTCUTS", mShowShortcutsAmbientSwitch.isChecked());
        else if (button == mTimeTopAmbientRb && isChecked)
            updateConfigData("KEY_CONFIG_AMBIENT_TIME_POSITION", 1);
        else if (button == mTimeCenterAmbientRb && isChecked)
            updateConfigData("KEY_CONFIG_AMBIENT_TIME_POSITION", 2);
        else if (button == mBlinkNormalRb && isChecked)
            updateConfigData("KEY_CONFIG_FLASH_LIGHT_BLINK_RATE", 500);
        else if (button == mBlinkFastRb && isChecked)
            updateConfigData("KEY_CONFIG_FLASH_LIGHT_BLINK_RATE", 250);
        else if (button == mBlinkSlowRb && isChecked)
            updateConfigData("KEY_CONFIG_FLASH_LIGHT_BLINK_RATE", 1000);
        else if (button == mMarkerStyle1Rb && isChecked)
            handleMarkerStyle(button);
        else if (button == mMarkerStyle2Rb && isChecked)
            handleMarkerStyle(button);
        else if (button == mMarkerStyle3Rb && isChecked)
            handleMarkerStyle(button);
        else if (button == mMarkerStyle4Rb && isChecked)
            handleMarkerStyle(button);
        else if (button == mTimezoneEnableForDigitalTimeSwitch)
        {
            // All three timezone switches store first and then refresh their own part of the
            // timezone options. The ignore-DST switch only stores.
            updateConfigData("KEY_CONFIG_TIMEZONE_USE_FOR_DIGI_TIME", mTimezoneEnableForDigitalTimeSwitch.isChecked());
            handleShowTimezoneOptions();
        }
        else if (button == mTimezoneShowLabelSwitch)
        {
            updateConfigData("KEY_CONFIG_TIMEZONE_SHOW_LABEL", mTimezoneShowLabelSwitch.isChecked());
            handleShowTimezoneLabel();
        }
        else if (button == mTimezoneEditLabelSwitch)
        {
            updateConfigData("KEY_CONFIG_TIMEZONE_IS_CUSTOM_LABEL", mTimezoneEditLabelSwitch.isChecked());
            handleEditTimezoneLabel();
        }
        else if (button == mTimezoneIgnoreDstSwitch)
        {
            updateConfigData("KEY_CONFIG_TIMEZONE_IGNORE_DST", mTimezoneIgnoreDstSwitch.isChecked());
        }
        else if (button == mEnableQaLeftSwitch) {
            updateConfigData("KEY_CONFIG_QA_LEFT_ENABLED", mEnableQaLeftSwitch.isChecked());
            // The left switch passes 2 and the right passes 3, both with false. The middle switch
            // uses handleMiddleQaVisibility instead.
            handleQaEnabled(2, false);
        }
        else if (button == mEnableQaRightSwitch) {
            updateConfigData("KEY_CONFIG_QA_RIGHT_ENABLED", mEnableQaRightSwitch.isChecked());
            handleQaEnabled(3, false);
        }
        else if (button == mLanguageEnableTranslationSwitch) {
            updateConfigData("KEY_CONFIG_ENABLE_LOCALIZATION", mLanguageEnableTranslationSwitch.isChecked());
            // The value is stored before the language handler runs.
            handleLanguageEnabled();
        }
        else if (button == mShowSecondsHandSwitch) {
            updateConfigData("KEY_CONFIG_SHOW_SECONDS_HANDS", mShowSecondsHandSwitch.isChecked());
            handleShowSecondHand(mShowSecondsHandSwitch.isChecked());
        }
        else if (button == mCustomPhotoSwitch)
            handlePhotoType(button);
        else if (button == mCategorySwitch)
            handlePhotoType(button);
        else if (button == mShowBlackBgAmbientSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_BLACK_BG_INSTEAD_OF_IMAGE", mShowBlackBgAmbientSwitch.isChecked());
        else if (button == mWatchHandsAmbientContrastSwitch)
            updateConfigData("KEY_CONFIG_AMBIENT_CONTRAST_WATCH_HAND", mWatchHandsAmbientContrastSwitch.isChecked());
        else if (button == mRenderNoDataSwitch)
            updateConfigData("KEY_CONFIG_COMPLICATION_NO_DATA_RENDER_ENABLED", mRenderNoDataSwitch.isChecked());
        else if (button == mAppInfoUninstallSwitch)
            updateConfigData("KEY_CONFIG_EXTENDED_CUSTOM_RUN", mAppInfoUninstallSwitch.isChecked());
        else if (button == mFullHourEnableSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_ENABLED", mFullHourEnableSwitch.isChecked());
            // The enable, sound and vibration switches all re-run the same visibility handler. The
            // block therefore follows the combination of all three, not just the switch that
            // changed.
            handleSoundVibrationBlockVisibility();
        }
        else if (button == mFullHourSoundSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_SOUND_ENABLED", mFullHourSoundSwitch.isChecked());
            handleSoundVibrationBlockVisibility();
        }
        else if (button == mFullHourVibrationSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_VIBRATION_ENABLED", mFullHourVibrationSwitch.isChecked());
            handleSoundVibrationBlockVisibility();
        }
        else if (button == mSoundDndSwitch) {
            // The do-not-disturb, NM and charger switches for sound and vibration only store their
            // value and change no visibility.
            updateConfigData("KEY_CONFIG_FULL_HOUR_SOUND_DND_ENABLED", mSoundDndSwitch.isChecked());
        }
        else if (button == mSoundNmSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_SOUND_NM_ENABLED", mSoundNmSwitch.isChecked());
        }
        else if (button == mVibrationDndSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_VIBRATION_DND_ENABLED", mVibrationDndSwitch.isChecked());
        }
        else if (button == mVibrationNmSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_VIBRATION_NM_ENABLED", mVibrationNmSwitch.isChecked());
        }
        else if (button == mSoundChargerSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_SOUND_CHARGER_ENABLED", mSoundChargerSwitch.isChecked());
        }
        else if (button == mVibrationChargerSwitch) {
            updateConfigData("KEY_CONFIG_FULL_HOUR_VIBRATION_CHARGER_ENABLED", mVibrationChargerSwitch.isChecked());
        }
        else if (button == mLostConnEnableSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_ENABLED", mLostConnEnableSwitch.isChecked());
            // The enable and vibration switches share this handler, so either one changing
            // refreshes the whole lost-connection block.
            handleLostConnBlockVisibility();
        }
        else if (button == mLostConnVibrationSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_VIBRATION_ENABLED", mLostConnVibrationSwitch.isChecked());
            handleLostConnBlockVisibility();
        }
        else if (button == mLostConnVibrationNmSwitch)
        {
            // Stored only, with no visibility change.
            updateConfigData("KEY_CONFIG_LOST_CONN_VIBRATION_NM_ENABLED", mLostConnVibrationNmSwitch.isChecked());
        }
        else if (button == mLostConnWithNotificationSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_WITH_NOTIFICATION", mLostConnWithNotificationSwitch.isChecked());
        }
        else if (button == mEnableQaMiddleSwitch)
        {
            updateConfigData("KEY_CONFIG_QA_MIDDLE_ENABLED", mEnableQaMiddleSwitch.isChecked());
            // The middle switch uses its own visibility handler instead of handleQaEnabled.
            handleMiddleQaVisibility();
        }
        else if (button == mEnableTopShortcutSwitch)
        {
            updateConfigData("KEY_CONFIG_SHOW_TOP_SHORTCUTS", mEnableTopShortcutSwitch.isChecked());
            handleTopShortcutsVisibility();
        }
        else if (button == mEnableAutoLockSwitch)
        {
            updateConfigData("KEY_CONFIG_AUTO_LOCK_ENABLED", mEnableAutoLockSwitch.isChecked());
            // Both auto-lock switches re-run handleAutoLockView, so the view reflects the enabled
            // flag and the icon flag together.
            handleAutoLockView();
        }
        else if (button == mShowAutoLockIconSwitch)
        {
            updateConfigData("KEY_CONFIG_AUTO_LOCK_ICON_SHOWN", mShowAutoLockIconSwitch.isChecked());
            handleAutoLockView();
        }
        else if (button == mShowMenuIconAmbientSwitch)
        {
            // The ambient menu and side-icon switches only store their value.
            updateConfigData("KEY_CONFIG_AMBIENT_MENU_ICON_SHOWN", mShowMenuIconAmbientSwitch.isChecked());
        }
        else if (button == mShowLeftSideQaIconAmbientSwitch)
        {
            updateConfigData("KEY_CONFIG_AMBIENT_QA_LEFT_ENABLED", mShowLeftSideQaIconAmbientSwitch.isChecked());
        }
        else if (button == mShowRightSideQaIconAmbientSwitch)
        {
            updateConfigData("KEY_CONFIG_AMBIENT_QA_RIGHT_ENABLED", mShowRightSideQaIconAmbientSwitch.isChecked());
        }
    }
}
