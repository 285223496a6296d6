/*
 * Runs the phone-side settings screen for a watch face. It binds the layout views, draws a live
 * preview of the face (time and date text, dial markers and numbers, hands, background photo) and
 * writes each change with updateConfigData. onSetDataFromPrefs restores the controls from Prefs.
 * User input then comes back through onCheckedChanged, the spinner listeners, onClick and the
 * color picker, whose config write is held back by a ValueChangeThrottler. Photo choices go
 * through a PhotoApiManager, whose callbacks redraw the preview on the UI thread. When the watch
 * package list arrives, the quick-access, indicator and launch-bar spinners are refilled and only
 * then get their listeners.
 */
package bribevan.android.watchface.base.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;

import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.adapter.AvailableLanguagesAdapter;
import bribevan.android.watchface.base.adapter.DateFormatAdapter;
import bribevan.android.watchface.base.adapter.LauncherAdapter;
import bribevan.android.watchface.base.adapter.QuickActionAdapter;
import bribevan.android.watchface.base.adapter.TimeZoneAdapter;
import bribevan.android.watchface.base.ui.ColorPickerLinearLayout;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.CustomTimeZone;
import bribevan.android.watchface.shared.model.DateFormatItem;
import bribevan.android.watchface.shared.model.DeviceItem;
import bribevan.android.watchface.shared.model.LauncherItem;
import bribevan.android.watchface.shared.model.LocaleItem;
import bribevan.android.watchface.shared.model.geo.GeoNameResult;
import bribevan.android.watchface.shared.model.photoapi.Category;
import bribevan.android.watchface.shared.model.photoapi.CategoryPhoto;
import bribevan.android.watchface.shared.model.photoapi.Photo;
import butterknife.OnClick;
import butterknife.Optional;
import com.google.android.gms.wearable.Node;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.ustwo.clockwise.model.AssetItem;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One instance serves as the listener for most switches and radio buttons (onCheckedChanged), the
 * bound click targets (onClick), PhotoApiManager photo results, the color throttler's final value
 * and device info from App. Most handlers find the view that changed by identity, store one key,
 * then redraw the matching part of the preview.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, PhotoApiManager.OnPhotoApiPhotoReadyListener, PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener, App.DeviceInfoReceivedListener {

    /**
     * Request code given to the system image chooser. onActivityResult matches it, decodes the
     * picked image and hands the bitmap to PhotoApiManager.saveCustomImage.
     */
    private static final int SELECT_PICTURE_REQUEST = 54785;
    private static final int TIME_PICKER_DIALOG_FROM = 12345;
    private static final int TIME_PICKER_DIALOG_TO = 55545;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.scrollView)
    ScrollView mScrollView;

    @BindView(R.id.snackbarPosition)
    CoordinatorLayout mSnackBarPosition;

    @BindView(R.id.focusThiefView)
    View mFocusThiefView;

    /**
     * Preview background photo. setImage and handlePhotoTypeSelected hide it while a request is
     * pending, and onPhotoDownloaded, onCustomPhotoReady or setNoImage make it visible again with
     * a bitmap or the placeholder.
     */
    @BindView(R.id.previewFake)
    CircleImageView mPreviewFakeImageView;

    @BindView(R.id.circleView)
    CircleProgressView mProgressView;
    // Watch top part

    @BindView(R.id.timeTv)
    TextView mTimeTv;

    @BindView(R.id.amPmTv)
    TextView mAmPmTv;

    @BindView(R.id.secondTv)
    TextView mSecondTv;

    @BindView(R.id.dayTv)
    TextView mDayTv;

    @BindView(R.id.fitIndicatorWarning)
    TextView mFitIndicatorWarning;

    @BindView(R.id.batteryIndicatorWarning)
    TextView mBatteryIndicatorWarning;

    /**
     * Hidden at start in onInitViews. handleAlertScreenTime shows it when the chosen screen time
     * is more than 7 whole seconds and sets it INVISIBLE otherwise.
     */
    @BindView(R.id.screenTimeAlert)
    TextView mScreenTimeAlertTv;

    /**
     * This binds noticeGrayScaleColorTv. The field name does not follow the ID.
     */
    @BindView(R.id.noticeGrayScaleColorTv)
    TextView mGrayScaleAlertTv;

    @BindView(R.id.timezoneTv)
    TextView mTimezoneTv;

    @BindView(R.id.leftQaLayout)
    LinearLayout mLeftQaLayout;

    @BindView(R.id.rightQaLayout)
    LinearLayout mRightQaLayout;

    @BindView(R.id.leftQaIconLayout)
    RelativeLayout mLeftQaIconLayout;

    @BindView(R.id.rightQaIconLayout)
    RelativeLayout mRightQaIconLayout;

    @BindView(R.id.secondHandLayout)
    RelativeLayout mSecondHandLayout;
    // Watch bottom part

    @BindView(R.id.secondHandView)
    View mSecondHandView;

    @BindView(R.id.handInnerColorLayout)
    RelativeLayout mHandInnerColorLayout;

    @BindView(R.id.handOuterColorLayout)
    RelativeLayout mHandOuterColorLayout;


    @BindView(R.id.enableQaLeftSwitch)
    Switch mEnableQaLeftSwitch;

    @BindView(R.id.enableQaRightSwitch)
    Switch mEnableQaRightSwitch;

    // Qa and shortcut

    @BindView(R.id.enableQaMiddleSwitch)
    Switch mEnableQaMiddleSwitch;

    //Quick Access Top

    @BindView(R.id.qaSpinner1)
    Spinner mQaShortcutSpinner1;

    @BindView(R.id.qaSpinner2)
    Spinner mQaShortcutSpinner2;

    @BindView(R.id.qaSpinner3)
    Spinner mQaShortcutSpinner3;

    @BindView(R.id.qaSpinner4)
    Spinner mQaShortcutSpinner4;

    @BindView(R.id.qaMiddleLayout)
    LinearLayout mQaMiddleLayout;

    @BindView(R.id.qaSpinner5)
    Spinner mQaShortcutSpinnerL1;

    @BindView(R.id.qaSpinner6)
    Spinner mQaShortcutSpinnerL2;

    @BindView(R.id.qaSpinner7)
    Spinner mQaShortcutSpinnerL3;

    @BindView(R.id.qaSpinner8)
    Spinner mQaShortcutSpinnerL4;

    //Quick Access Bottom Right

    @BindView(R.id.qaSpinner9)
    Spinner mQaShortcutSpinnerR1;

    @BindView(R.id.qaSpinner10)
    Spinner mQaShortcutSpinnerR2;

    @BindView(R.id.qaSpinner11)
    Spinner mQaShortcutSpinnerR3;

    @BindView(R.id.qaSpinner12)
    Spinner mQaShortcutSpinnerR4;

    @BindView(R.id.topShortcutLayout)
    LinearLayout mTopShortcutLayout;

    @BindView(R.id.enableTopShortcutSwitch)
    Switch mEnableTopShortcutSwitch;

    @BindView(R.id.soundDndLayout)
    LinearLayout mSoundDndLayout;

    @BindView(R.id.vibrationNmSwitch)
    Switch mVibrationNmSwitch;

    @BindView(R.id.soundNmSwitch)
    Switch mSoundNmSwitch;

    @BindView(R.id.vibrationDndLayout)
    LinearLayout mVibrationDndLayout;

    @BindView(R.id.vibrationDndSwitch)
    Switch mVibrationDndSwitch;

    @BindView(R.id.vibrationChargerSwitch)
    Switch mVibrationChargerSwitch;

    @BindView(R.id.soundChargerSwitch)
    Switch mSoundChargerSwitch;

    @BindView(R.id.showAutoLockIconSwitch)
    Switch mShowAutoLockIconSwitch;

    @BindView(R.id.launcherType32Rb)
    RadioButton mLauncherType32Rb;

    @BindView(R.id.launcherType22Rb)
    RadioButton mLauncherType22Rb;

    @BindView(R.id.categorySwitch)
    Switch mCategorySwitch;

    @BindView(R.id.categoriesContainer)
    LinearLayout mCategoriesContainer;

    @BindView(R.id.categoriesPanel)
    LinearLayout mCategoriesPanel;

    @BindView(R.id.presetParentLayout)
    LinearLayout mPresetParentLayout;

    @BindView(R.id.donateParentLayout)
    RelativeLayout mDonateParentLayout;

    // Configure sound/vibration

    @BindView(R.id.enableFullHourSwitch)
    Switch mFullHourEnableSwitch;
    // Configure lost conn

    @BindView(R.id.enableLostConnSwitch)
    Switch mLostConnEnableSwitch;



    @BindView(R.id.fullHourVibrationSwitch)
    Switch mFullHourVibrationSwitch;

    @BindView(R.id.fullHourSoundSwitch)
    Switch mFullHourSoundSwitch;

    @BindView(R.id.connectedContainer)
    LinearLayout mConnectedContainer;

    @BindView(R.id.notConnectedContainer)
    LinearLayout mNotConnectedContainer;

    @BindView(R.id.connectedToTv)
    TextView mConnectedToTv;

    @BindView(R.id.versionTv)
    TextView mVersionTv;

    @BindView(R.id.fullHourSettingsLayout)
    LinearLayout mFullHourSettingsLayout;

    @BindView(R.id.languageEnableTranslationSwitch)
    Switch mLanguageEnableTranslationSwitch;

    @BindView(R.id.languageSpinner)
    Spinner mLanguageSpinner;

    @BindView(R.id.translationLayout)
    RelativeLayout mTranslationLayout;

    @BindView(R.id.fullHourTestBtn)
    Button mFullHourTestBtn;

    @BindView(R.id.lostConnTestBtn)
    Button mLostConnTestBtn;

    @BindView(R.id.showWatchHandsSwitch)
    Switch mShowWatchHandsSwitch;

    @BindView(R.id.showShortcutsAmbientSwitch)
    Switch mShowShortcutsAmbientSwitch;

    @BindView(R.id.showMenuIconAmbientSwitch)
    Switch mShowMenuIconAmbientSwitch;

    @BindView(R.id.showWatchHandsAmbientSwitch)
    Switch mShowWatchHandsAmbientSwitch;

    @BindView(R.id.showLeftSideQaIconAmbientSwitch)
    Switch mShowLeftSideQaIconAmbientSwitch;

    @BindView(R.id.showRightSideQaIconAmbientSwitch)
    Switch mShowRightSideQaIconAmbientSwitch;

    @BindView(R.id.premiumContentTv)
    TextView mPremiumContentTv;
    @BindView(R.id.premiumContentLayout)
    LinearLayout mPremiumContentLayout;
    @BindView(R.id.unlockPremiumButton)
    AppCompatButton mPremiumContentButton;

    @BindView(R.id.showBlackBgAmbientSwitch)
    Switch mShowBlackBgAmbientSwitch;

    @BindView(R.id.showDigitalTimeAmbientSwitch)
    Switch mShowDigitalTimeAmbientSwitch;

    @BindView(R.id.showDigitalDateAmbientSwitch)
    Switch mShowDigitalDateAmbientSwitch;

    /**
     * Hex entry for the accent color. setColors writes six hex digits into it while the watcher is
     * detached. mHexTextWatcher sends valid typed values the other way, into the picker.
     */
    @BindView(R.id.hexColorEdt)
    MaterialEditText mHexColorEdt;

    @BindView(R.id.leftTopLbIv)
    ImageView mLeftTopLbIv;

    @BindView(R.id.leftTopLbSpinner)
    Spinner mLeftTopLbSpinner;

    @BindView(R.id.middleTopLbIv)
    ImageView mMiddleTopLbIv;

    @BindView(R.id.middleTopLbSpinner)
    Spinner mMiddleTopLbSpinner;

    @BindView(R.id.rightTopLbIv)
    ImageView mRightTopLbIv;

    @BindView(R.id.rightTopLbSpinner)
    Spinner mRightTopLbSpinner;

    @BindView(R.id.leftBottomLbIv)
    ImageView mLeftBottomLbIv;

    @BindView(R.id.leftBottomLbSpinner)
    Spinner mLeftBottomLbSpinner;

    @BindView(R.id.rightBottomLbIv)
    ImageView mRightBottomLbIv;

    @BindView(R.id.rightBottomLbSpinner)
    Spinner mRightBottomLbSpinner;

    @BindView(R.id.showLeftIndicatorSwitch)
    Switch mShowLeftIndicatorSwitch;
    @BindView(R.id.showRightIndicatorSwitch)
    Switch mShowRightIndicatorSwitch;

    @BindView(R.id.showMidIndicatorSwitch)
    Switch mShowMidIndicatorSwitch;

    @BindView(R.id.leftIndicatorSpinner)
    Spinner mLeftIndicatorSpinner;
    @BindView(R.id.rightIndicatorSpinner)
    Spinner mRightIndicatorSpinner;

    @BindView(R.id.midIndicatorSpinner)
    Spinner mMidIndicatorSpinner;

    @BindView(R.id.leftIndicatorIv)
    ImageView mLeftIndicatorIv;

    @BindView(R.id.rightIndicatorIv)
    ImageView mRightIndicatorIv;

    @BindView(R.id.midIndicatorIv)
    ImageView mMidIndicatorIv;

    @BindView(R.id.autoLockIconIv)
    ImageView mAutoLockIconIv;

    @BindView(R.id.enableAutoLockSwitch)
    Switch mEnableAutoLockSwitch;

    @BindView(R.id.timezoneEnableForDigitalTimeSwitch)
    Switch mTimezoneEnableForDigitalTimeSwitch;

    @BindView(R.id.timezoneEditLabelLayout)
    RelativeLayout mTimezoneEditLabelLayout;

    @BindView(R.id.timezoneIgnoreDstSwitch)
    Switch mTimezoneIgnoreDstSwitch;
    @BindView(R.id.timezoneShowLabelSwitch)
    Switch mTimezoneShowLabelSwitch;

    @BindView(R.id.timezoneEditLabelSwitch)
    Switch mTimezoneEditLabelSwitch;

    @BindView(R.id.appInfoUninstallSwitch)
    Switch mAppInfoUninstallSwitch;

    @BindView(R.id.timezoneLabelEdt)
    EditText mTimezoneLabelEdt;

    @BindView(R.id.languageSupportedTv)
    TextView mLanguageSupportedTv;

    @BindView(R.id.renderNoDataSwitch)
    Switch mRenderNoDataSwitch;

    @BindView(R.id.showGrayScaleColorBgSwitch)
    Switch mShowGrayScaleColorBgSwitch;

    @BindView(R.id.ad_view)
    AdView mAdView;

    @BindView(R.id.showDigitalDateSwitch)
    Switch mShowDigitalDateSwitch;

    @BindView(R.id.showDigitalTimeSwitch)
    Switch mShowDigitalTimeSwitch;

    @BindView(R.id.shortcutSizeSpinner)
    Spinner mShortcutSizeSpinner;

    @BindView(R.id.borderColorSpinner)
    Spinner mBorderColorSpinner;

    @BindView(R.id.showTouchFeedbackSwitch)
    Switch mShowTouchFeedbackSwitch;

    @BindView(R.id.smoothSecondSwitch)
    Switch mSmoothSecondSwitch;

    @BindView(R.id.enableHandsShadowSwitch)
    Switch mEnableHandsShadowSwitch;
    // hand marker

    @BindView(R.id.markersFake)
    ImageView mMarkersImageView;

    @BindView(R.id.markersFakeOutline)
    ImageView mMarkersFakeOutline;
    // marker style

    @BindView(R.id.markerStyle1Rb)
    RadioButton mMarkerStyle1Rb;

    @BindView(R.id.markerStyle2Rb)
    RadioButton mMarkerStyle2Rb;

    @BindView(R.id.markerStyle3Rb)
    RadioButton mMarkerStyle3Rb;

    @BindView(R.id.markerStyle4Rb)
    RadioButton mMarkerStyle4Rb;

    @BindView(R.id.numbersFake)
    ImageView mNumbersImageView;

    @BindView(R.id.numbersFakeOutline)
    ImageView mNumbersImageViewOutline;

    @BindView(R.id.numbersPureRb)
    RadioButton mNumbersPureRb;

    @BindView(R.id.numbersHourRb)
    RadioButton mNumbersHourRb;

    @BindView(R.id.numbersMinuteRb)
    RadioButton mNumbersMinuteRb;

    @BindView(R.id.handAccentRb)
    RadioButton mHandAccentRb;
    @BindView(R.id.handAccentIv)
    ImageView mHandAccentIv;
    @BindView(R.id.handBlackRb)
    RadioButton mHandBlackRb;
    /**
     * Fields used for views in settings page.
     */
    @BindView(R.id.handWhiteRb)
    RadioButton mHandWhiteRb;
    // Hands views
    @BindView(R.id.handIv)
    ImageView mHandIv;
    @BindView(R.id.handOuterWhiteRb)
    RadioButton mHandOuterWhiteRb;
    @BindView(R.id.handOuterLTGrayRb)
    RadioButton mHandOuterLTGrayRb;
    // Hands colors
    @BindView(R.id.handOuterDKGrayRb)
    RadioButton mHandOuterDKGrayRb;

    @BindView(R.id.secondsAccentRb)
    RadioButton mSecondsAccentRb;
    @BindView(R.id.secondsWhiteRb)
    RadioButton mSecondsWhiteRb;

    @BindView(R.id.midCircle)
    ImageView mMidCircle;
    @BindView(R.id.midSecondCircle)
    ImageView mMidSecondCircle;

    /**
     * Wrapper around the picker. The listener set in onInitViews makes it swallow touches while
     * the picker is disabled.
     */
    @BindView(R.id.colorPickerLayout)
    ColorPickerLinearLayout mColorPickerLayout;

    @BindView(R.id.picker)
    ColorPicker mColorPicker;
    @BindView(R.id.svbar)
    SVBar mSVBar;

    @BindView(R.id.celsiusRadioButton)
    RadioButton mCelsiusRb;

    @BindView(R.id.fahrenheitRadioButton)
    RadioButton mFahrenheitRb;

    @BindView(R.id.metricRadioButton)
    RadioButton mMetricRb;

    @BindView(R.id.imperialRadioButton)
    RadioButton mImperialRb;

    @BindView(R.id.soundDndSwitch)
    Switch mSoundDndSwitch;

    @BindView(R.id.indicatorSizeSpinner)
    Spinner mIndicatorSizeSpinner;
    @BindView(R.id.dateFormatSpinner)
    Spinner mDateFormatSpinner;
    @BindView(R.id.timezoneSpinner)
    Spinner mTimeZoneSpinner;
    @BindView(R.id.timeTextSizeSpinner)
    Spinner mTimeTextSizeSpinner;
    @BindView(R.id.timeTextSizeAmbientSpinner)
    Spinner mTimeTextSizeAmbientSpinner;
    @BindView(R.id.screenTimeSpinner)
    Spinner mScreenTimeSpinner;
    @BindView(R.id.intervalSpinner)
    Spinner mIntervalSpinner;

    @BindView(R.id.customPhotoLayout)
    LinearLayout mCustomPhotoLayout;
    @BindView(R.id.customPhotoSwitch)
    Switch mCustomPhotoSwitch;
    @BindView(R.id.customPhotoPanel)
    LinearLayout mCustomPhotoPanel;
    @BindView(R.id.customPhotoIv)
    ImageView mCustomPhotoIv;
    @BindView(R.id.emptyPhotoLayout)
    RelativeLayout mEmptyPhotoLayout;

    @BindView(R.id.shorcutSpinner1)
    Spinner mShorcutSpinner1;
    @BindView(R.id.shorcutSpinner2)
    Spinner mShorcutSpinner2;

    @BindView(R.id.showTimezoneLabelLayout)
    LinearLayout mShowTimezoneLabelLayout;
    @BindView(R.id.showTimezoneLayout)
    LinearLayout mShowTimezoneLayout;


    @BindView(R.id.leftSmallIv)
    ImageView mShortcut1ImageView;

    @BindView(R.id.rightSmallIv)
    ImageView mShortcut2ImageView;

    @BindView(R.id.showLeftIndicatorAmbientSwitch)
    Switch mShowLeftIndicatorAmbientSwitch;

    @BindView(R.id.showRightIndicatorAmbientSwitch)
    Switch mShowRightIndicatorAmbientSwitch;

    @BindView(R.id.showMidIndicatorAmbientSwitch)
    Switch mShowMidIndicatorAmbientSwitch;

    @BindView(R.id.theme1Icon)
    ImageView mTheme1Icon;

    @BindView(R.id.theme2Icon)
    ImageView mTheme2Icon;

    @BindView(R.id.lostConnSettingsLayout)
    LinearLayout mLostConnSettingsLayout;

    @BindView(R.id.lostConnVibrationSwitch)
    Switch mLostConnVibrationSwitch;

    @BindView(R.id.lostConnVibrationNmSwitch)
    Switch mLostConnVibrationNmSwitch;

    @BindView(R.id.lostConnVibrationNmLayout)
    LinearLayout mLostConnVibrationNmLayout;

    @BindView(R.id.lostConnWithNotificationSwitch)
    Switch mLostConnWithNotificationSwitch;

    @BindView(R.id.refreshPhotoBtn)
    Button mRefreshPhotoBtn;

    @BindView(R.id.timeTopRb)
    RadioButton mTimeTopRb;

    @BindView(R.id.timeCenterRb)
    RadioButton mTimeCenterRb;

    @BindView(R.id.timeCenterAmbientRb)
    RadioButton mTimeCenterAmbientRb;

    @BindView(R.id.timeTopAmbientRb)
    RadioButton mTimeTopAmbientRb;

    @BindView(R.id.blinkFastRb)
    RadioButton mBlinkFastRb;

    @BindView(R.id.blinkNormalRb)
    RadioButton mBlinkNormalRb;

    @BindView(R.id.blinkSlowRb)
    RadioButton mBlinkSlowRb;

    @BindView(R.id.showSecondsHandSwitch)
    Switch mShowSecondsHandSwitch;

    /**
     * Cached accent color. getAccentColor fills it from Prefs after each invalidation, and
     * setColors overwrites it with every previewed color. While the cache flag stays set, it can
     * therefore hold a dragged color that the throttler has not yet stored.
     */
    private int mAccentColor;

    private TimeZoneAdapter mTimeZoneAdapter;
    /**
     * Shared by the left, middle and right indicator spinners. setDataForIndicator replaces its
     * data before their selections are restored, so restored positions refer to the new list.
     */
    private QuickActionAdapter mIndicatorSpinnerAdapter;
    /**
     * Backs only the two top shortcut spinners. Its list is built once in onInitViews and is not
     * replaced afterwards.
     */
    private LauncherAdapter mActionSpinnerAdapter;
    /**
     * One adapter for all twelve quick-access spinners and the five launch-bar spinners, so a
     * single setData call in onQuickActionPopulated refreshes all seventeen.
     */
    private QuickActionAdapter mQaSpinnerAdapter;
    private DateFormatAdapter mDateFormatAdapter;
    private AvailableLanguagesAdapter mLanguagesAdapter;

	/**
	 * Night-mode window as separate hour and minute values. handleNightModeAutomaticSelected fills
	 * them from the stored millisecond offsets.
	 */
	private int mTimeFromHour = 0;
	private int mTimeFromMinute = 0;
	private int mTimeToHour = 0;
	private int mTimeToMinute = 0;

    private PhotoApiManager mPhotoApiManager;

    /**
     * Theme icon views, in the same order as mAccentColors, so index i in one list matches index i
     * in the other.
     */
    private List<View> mBgViews;

    /**
     * False means getAccentColor must reread Prefs on its next call. onPostApplyPreset clears it,
     * and so does onConfigChanged when the accent color key is in the changed list.
     */
    private boolean mIsAccentColorSet;

    /**
     * Last premium state seen by onPremiumFeaturesStateChange. bindPhotoList gets it from the
     * download listener and from onNestedActivityInflated and uses it to enable the per-category
     * more buttons.
     */
    private boolean mIsPremiumEnabled;

    /**
     * Created in onCreate. It collects the latest color from the picker listener and hands it to
     * onValueChangedFinished, which does the single config write.
     */
    private ValueChangeThrottler mColorValueChangedThrottler;

    @BindView(R.id.weatherIntervalAlert)
    TextView mWeatherIntervalAlertTv;

    @BindView(R.id.weatherUpdateInvervalLayout)
    RelativeLayout mWeatherUpdateInvervalLayout;

    @BindView(R.id.weatherIndicatorWarning)
    TextView mWeatherIndicatorWarning;

    @BindView(R.id.watchHandsAmbientContrastLayout)
    LinearLayout mWatchHandsAmbientContrastLayout;

    @BindView(R.id.watchHandsAmbientContrastSwitch)
    Switch mWatchHandsAmbientContrastSwitch;

    private SimpleDateFormat mDateFormat      = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
    private SimpleDateFormat mTimeFormat12    = new SimpleDateFormat("h:mm", Locale.ENGLISH);
    private SimpleDateFormat mTimeFormat24    = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    // private fields
    private SimpleDateFormat mDateAmPmFormat  = new SimpleDateFormat("aa");

    /**
     * Colors loaded from the theme_1 to theme_N color resources in onInitViews. Position 0 holds
     * theme_1, matching mTheme1Icon in mBgViews.
     */
    private List<Integer> mAccentColors = new ArrayList<>();
    private List<Drawable>   mDrawableSelectors = new ArrayList<>();
    private List<Drawable>   mDrawableCircles   = new ArrayList<>();

    /**
     * Index of the selected theme icon in mBgViews, written by handleSelected. It starts at the
     * same no-match sentinel this class uses for colors, drawables and photo ids.
     */
    private int               mSelected         = -258561174;

    /**
     * Reused Date instance. setTimeAndDate sets it to the current time before formatting the AM/PM
     * marker and the date.
     */
    private Date mDate = new Date();

    // Applies a valid hex color typed by the user to the color picker
    private TextWatcher mHexTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Empty or null text is passed to validation as an empty string, so the method never
            // hands null to validateColor or parseColor.
            boolean isValid = validateColor(!TextUtils.isEmpty(editable) ? editable.toString() : "");
            mHexColorEdt.setError(isValid ? null : getString(R.string.set_color_directly_error));
            if (isValid) {
                int color = parseColor(!TextUtils.isEmpty(editable) ? editable.toString() : "");
                // The keyboard is closed only after a valid color has been pushed into the picker,
                // so partial input keeps it open and keeps showing the error text.
                mColorPicker.setColor(color);
                hideKeyboard(mHexColorEdt, true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so it exists before any photo work starts. bindPhotoList and
        // handlePhotoTypeSelected use it without a null check; onResume and onPause do check.
        mPhotoApiManager = new PhotoApiManager(getApplicationContext(), false);
        mPhotoApiManager.setOnPhotoApiPhotoReadyListener(this);
        mPhotoApiManager.setOnPhotoApiCustomPhotoListener(this);
        // When the photo catalogue finishes downloading, the category rows are rebuilt with the
        // current premium flag. bindPhotoList posts its view changes through runOnUiThread, so it
        // works whichever thread delivers this callback.
        mPhotoApiManager.setOnDataDownloadedListener(() -> bindPhotoList(mIsPremiumEnabled));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        // onValueChangedFinished recognises this throttler by comparing reqId with getRequestCode,
        // so the request code given here is the only link between the two.
        mColorValueChangedThrottler = new ValueChangeThrottler(50, this, 123);

        mProgressView.spin();

        handleGDPRMessageAndInitAd();

        mPreviewLayout = findViewById(R.id.previewLayout);
    }

    @Override
    protected void setCoordinatorLayout() {
        // Points the shared coordinator field at this screen's snackbar anchor, which
        // showSnackBarMessage calls such as the weather refresh notice then use.
        mCoordinatorLayout = mSnackBarPosition;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNestedActivityInflated() {

        mInformationTextView = findViewById(R.id.information_text_view);
        mRemoteOpenButton = findViewById(R.id.remote_open_button);

        // Builds the photo rows from whatever catalogue PhotoApiManager holds at this moment. An
        // empty catalogue shows the empty-photo layout until the download listener rebuilds the
        // rows.
        bindPhotoList(mIsPremiumEnabled);
        super.onNestedActivityInflated();
    }

    @Override
    protected void onPostApplyPreset() {
        super.onPostApplyPreset();
        // Clearing the cache flag makes getAccentColor reread the preset's stored accent color
        // before onSetDataFromPrefs redraws every control from Prefs.
        mIsAccentColorSet = false;
        onSetDataFromPrefs();
    }

    /**
     * Supplies the banner view and the scroll view that contains it to the ad handling;
     * setAdsState in onPremiumFeaturesStateChange switches ads against the premium state.
     */
    @Override
    protected AdView getAdView() {
        return mAdView;
    }

    @Override
    protected View getAdContainer() {
        return mScrollView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the demo time, the real AM/PM marker and the date text each time the screen
        // comes back, since the current time may have moved on.
        setTimeAndDate();
        if (mPhotoApiManager != null) {
            mPhotoApiManager.onResume();
        }

        // Rechecks the uninstall switch against App's current device item on every resume, in
        // addition to the checks in onWearConnected and onDeviceInfoReceived.
        handleAW2Visibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPhotoApiManager != null) {
            mPhotoApiManager.onPause();
        }
    }


    /**
     * Shows the not-connected layout and hides the connected one; showDisconnectedOrConnectedUI
     * posts both changes to the UI thread.
     */
    @Override
    protected void onWearDisconnected() {
        showDisconnectedOrConnectedUI(View.VISIBLE, View.GONE);
    }

    /**
     * Both visibility changes are posted with runOnUiThread, so connection callbacks can call this
     * from any thread.
     */
    private void showDisconnectedOrConnectedUI(final int showDisconnected, final int showConnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNotConnectedContainer.setVisibility(showDisconnected);
                mConnectedContainer.setVisibility(showConnected);
            }
        });
    }

    @Override
    protected void onWearConnected(Node node) {
        super.onWearConnected(node);

        showDisconnectedOrConnectedUI(View.GONE, View.VISIBLE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a node, its display name is shown, stored in App as the connected node, and
                // the uninstall switch visibility is rechecked. A null node only hides the label
                // and keeps the connected layout shown.
                if (node != null) {
                    mConnectedToTv.setVisibility(View.VISIBLE);
                    mConnectedToTv.setText(getString(R.string.connected_to, node.getDisplayName()));
                    App.getInstance().setConnectedNode(node.getDisplayName());
                    handleAW2Visibility();
                } else {
                    mConnectedToTv.setVisibility(View.GONE);
                }
            }
        });

        // Runs on the calling thread right after the UI work is posted, so it does not wait for
        // the label update above.
        tryGetWatchPackages();
    }

    @OnClick({R.id.logoLayout, R.id.unlockPremiumButton,
            R.id.choosePhotoBtn, R.id.moreAppBtn, R.id.fullHourTestBtn,
            R.id.lostConnTestBtn, R.id.theme1Icon, R.id.theme2Icon,
            R.id.openChangeLogBtn, R.id.donateBtn, R.id.rateAppBtn,
            R.id.resetPresetButton, R.id.reconnectButton, R.id.sendLogBtn,
            R.id.savePresetButton, R.id.customPhotoIv,
            R.id.restorePurchaseBtn, R.id.translationMoreInfoBtn})
    @Optional
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.theme1Icon:
                handleSelected(mTheme1Icon);
                break;
            case R.id.theme2Icon:
                handleSelected(mTheme2Icon);
                break;
            case R.id.fullHourTestBtn:
                hourlySoundVibrationTestRequest();
                break;
            case R.id.lostConnTestBtn:
                lostConnTestRequest();
                break;
            case R.id.choosePhotoBtn:
            case R.id.customPhotoIv:
                // Both the choose button and the custom photo thumbnail open the same system image
                // chooser.
                runChoosePhotoIntent();
                break;
            case R.id.moreAppBtn:
            case R.id.logoLayout:
                openOnPlayMoreFromDeveloper();
                break;
            case R.id.unlockPremiumButton:
                onPremiumContentUpgradeButtonClicked();
                break;
            case R.id.openChangeLogBtn:
                openWhatsNewDialogFragment();
                resetConsent();
                break;
            case R.id.donateBtn:
                openDonateActivity();
                break;
            case R.id.rateAppBtn:
                openOnPlay();
                break;
            case R.id.resetPresetButton:
                startResetPresetToDefault();
                break;
            case R.id.reconnectButton:
                connectWearGoogleClient();
                break;
            case R.id.sendLogBtn:
                sendLogToDeveloper();
                break;
            case R.id.savePresetButton:
                openSavePresetDialog();
                break;
            case R.id.restorePurchaseBtn:
                handleInAppRestore();
                break;
            case R.id.translationMoreInfoBtn:
                openTranslationRequest();
                break;
            default:
                break;
        }
    }

    private void runChoosePhotoIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_REQUEST);
    }

    @Override
    protected void setPlusMinus(AppCompatSeekBar seekBar) {
        // The plus and minus buttons stay enabled here, also at the ends of the range.
    }

    /**
     * Formats an hour and minute for a button label. The minute is zero-padded; on a 12-hour
     * device the hour is shifted and gets an AM or PM suffix. Traces: 0:05 becomes 12:05 AM, 9:07
     * becomes 9:07 AM, 12:30 becomes 12:30 PM and 13:05 becomes 1:05 PM. In 24-hour mode 9:07
     * stays 9:07, with no padding on the hour.
     */
    private void setTimeText(Button btn, int hour, int minute) {
        String format = "";
        String minuteText = String.valueOf(minute);
        String hourText = String.valueOf(hour);
        if (minute < 10) {
            minuteText = "0" + minuteText;
        }
        if (!DateFormat.is24HourFormat(getApplicationContext())) {
            // PM is the starting value. Midnight and hours 1 to 11 switch it to AM, hour 12 keeps
            // PM, and hours above 12 drop by 12 and keep PM.
            format = " PM";
            if (hour == 0) {
                format = " AM";
                hour += 12;
            } else if (hour == 12) {
                format = " PM";
            } else if (hour > 12) {
                hour -= 12;
            } else {
                format = " AM";
            }
            hourText = String.valueOf(hour);
        }
        btn.setText(hourText + ":" + minuteText + format);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // While the picker is disabled, for example when premium is off, the wrapper claims every
        // touch, so a locked picker cannot be dragged.
        mColorPickerLayout.setOnInterceptTouchEventListener(new ColorPickerLinearLayout.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
                return !mColorPicker.isEnabled();
            }
        });

        // theme_size sets how many theme colors and drawables are loaded. Every theme_i color and
        // every theme{i}_selector and theme{i}_circle drawable up to that count must exist:
        // getIdentifier returns 0 for a missing name, and loading resource 0 throws.
        int themeSize = getResources().getInteger(R.integer.theme_size);
        for (int i = 1; i <= themeSize; i++) {
            String name = "theme_" + i;
            int colorRes = getResources().getIdentifier(name, "color", getPackageName());
            // Theme i is stored at list position i - 1, so theme_1 sits at index 0 beside
            // mTheme1Icon in mBgViews.
            mAccentColors.add(getResources().getColor(colorRes));
        }

        for (int i = 1; i <= themeSize; i++) {
            String name = "theme" + i + "_selector";
            int drawableRes = getResources().getIdentifier(name, "drawable", getPackageName());
            mDrawableSelectors.add(ContextCompat.getDrawable(getApplicationContext(), drawableRes));
            name = "theme" + i + "_circle";
            drawableRes = getResources().getIdentifier(name, "drawable", getPackageName());
            mDrawableCircles.add(ContextCompat.getDrawable(getApplicationContext(), drawableRes));
        }

        // Only two icons are listed, so handleSelected can match at most the first two accent
        // colors, even when theme_size is larger.
        mBgViews = new ArrayList<>();
        mBgViews.add(mTheme1Icon);
        mBgViews.add(mTheme2Icon);

        // The top shortcut spinners show ic_g_ icons at 20 dp. handleShortcutSelected later
        // indexes an ic_w_ list by the same position, so both lists from
        // Const.getDefaultActionList must keep the same order.
        mActionSpinnerAdapter = new LauncherAdapter(this, R.layout.inc_spinner_row_with_image, Const
                .getDefaultActionList("ic_g_", getApplicationContext()), convertDpToPixel(20));

        mTimeZoneAdapter = new TimeZoneAdapter(this, android.R.layout.simple_list_item_2, Const
                .getTimeZoneList());

        mDateFormatAdapter = new DateFormatAdapter(this, android.R.layout.simple_list_item_1, Const
                .getDateFormatList());

        // The argument 1 must match the one used by handleLanguageSelected and
        // setLanguageSelected, because they index the same list by spinner position.
        mLanguagesAdapter = new AvailableLanguagesAdapter(this, android.R.layout.simple_list_item_1, Const
                .getAvailableLanguagesForApp(1));

        // Both adapters start from App's current package list, which may still be partial.
        // onQuickActionPopulated and setDataForIndicator replace their data once the watch
        // packages arrive.
        mQaSpinnerAdapter = new QuickActionAdapter(this, R.layout.inc_spinner_row_with_image, App.getInstance()
                .getListOfWatchPackages("ic_g_", convertDpToPixel(20)), convertDpToPixel(20));

        mIndicatorSpinnerAdapter = new QuickActionAdapter(this, R.layout.inc_spinner_row_with_image, App.getInstance()
                .getListOfWatchPackagesForIndicator("ic_g_", convertDpToPixel(20)), convertDpToPixel(20));

        // Both alerts start hidden. The interval and screen-time listeners and the restore in
        // onSetDataFromPrefs show them when a stored value calls for it.
        mScreenTimeAlertTv.setVisibility(View.GONE);
        mWeatherIntervalAlertTv.setVisibility(View.GONE);

        mShorcutSpinner1.setAdapter(mActionSpinnerAdapter);
        mShorcutSpinner2.setAdapter(mActionSpinnerAdapter);
        // All twelve quick-access spinners share one adapter. Their positions therefore index the
        // same list that handleQaShortcutSelected fetches with the same prefix and size.
        mQaShortcutSpinner1.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinner2.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinner3.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinner4.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerL1.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerL2.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerL3.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerL4.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerR1.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerR2.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerR3.setAdapter(mQaSpinnerAdapter);
        mQaShortcutSpinnerR4.setAdapter(mQaSpinnerAdapter);

        mTimeZoneSpinner.setAdapter(mTimeZoneAdapter);
        mDateFormatSpinner.setAdapter(mDateFormatAdapter);
        mLanguageSpinner.setAdapter(mLanguagesAdapter);

        // The five launch-bar spinners reuse the quick-access adapter, while
        // handleLaunchBarSelected maps their positions through a separately fetched list.
        mLeftTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mMiddleTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mRightTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mRightBottomLbSpinner.setAdapter(mQaSpinnerAdapter);
        mLeftBottomLbSpinner.setAdapter(mQaSpinnerAdapter);

        mLeftIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
        mMidIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
        mRightIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
    }

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		initColorPicker();

		// Spinners handled here map a position straight to a stored value. The quick-access,
		// indicator and launch-bar spinners get their listeners in setIndicatorListeners, which
		// onQuickActionPopulated calls after restoring their data.
		mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleLanguageSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mDateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleDateFormatSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleTimeZoneSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mShorcutSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleShortcutSelected(1, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mShorcutSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleShortcutSelected(2, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String interval = (String) parentView.getItemAtPosition(position);

				// Converts the label to milliseconds, for example 30 min to 1,800,000. A label
				// with an unknown unit gives 0; that value is not stored but still reaches the
				// alert check, where 0 hours counts as under four and shows the alert.
				long time = convertTimeStringToInt(interval);
				if (time != 0) {
					updateConfigData("CONFIG_WEATHER_UPDATE_INTERVAL", time);
				}
				handleAlertWeatherInterval(time);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mIndicatorSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Position 1 stores size 2, and every other position stores 1. onSetDataFromPrefs
				// maps size 2 back to position 1 and anything else to 0. The size > 0 test always
				// passes, since size is 1 or 2 here.
				int size = 1;
				switch (position) {
					case 1:
						size = 2;
						break;
				}

				if (size > 0) {
					updateConfigData("KEY_CONFIG_INDICATOR_SIZE", size);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mShortcutSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Same two-way mapping as the indicator size: position 1 stores 2, any other
				// stores 1, and a stored 2 is read back as position 1 and anything else as 0.
				int size = 1;
				switch (position) {
					case 1:
						size = 2;
						break;
				}

				if (size > 0) {
					updateConfigData("KEY_CONFIG_SHORTCUT_SIZE", size);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mTimeTextSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Three positions map to sizes 1, 2 and 3. onSetDataFromPrefs reverses this: 2 to
				// position 1, 3 to position 2, anything else to 0.
				int size = 1;
				switch (position) {
					case 1:
						size = 2;
						break;
					case 2:
						size = 3;
						break;
				}

				if (size > 0) {
					updateConfigData("KEY_CONFIG_TIME_TEXT_SIZE", size);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mTimeTextSizeAmbientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Same three-way mapping as the normal time size, stored under the ambient key.
				int size = 1;
				switch (position) {
					case 1:
						size = 2;
						break;
					case 2:
						size = 3;
						break;
				}

				if (size > 0) {
					updateConfigData("KEY_CONFIG_AMBIENT_TIME_TEXT_SIZE", size);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mBorderColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Only the selected label's first letter matters; handleOutline turns W, B or
				// anything else into a shadow color and a stored outline number.
				handleOutline((String) parentView.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mScreenTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String interval = (String) parentView.getItemAtPosition(position);
				// A label such as 15 sec becomes 15,000 ms, and a label starting with default
				// becomes 0. Unlike the weather interval, the value is stored even when it is 0.
				long time = convertScreenTimeStringToInt(interval);
				updateConfigData("CONFIG_SCREEN_TIME_INTERVAL", time);
				handleAlertScreenTime(time);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mTimezoneLabelEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit stores the custom label and updates the preview label at once. The
				// watcher also fires when handleTimeZoneLabelText sets the field itself, which
				// stores the same text again without further recursion.
				handleTimeZoneLabelText(true, !TextUtils.isEmpty(s) ? s.toString() : "");
			}
		});

		// Adds the hex watcher once here. setColors later removes and re-adds it around its own
		// writes, so these calls must stay paired.
		hexTextWatcher(true);

		mSmoothSecondSwitch.setOnCheckedChangeListener(this);
		mCelsiusRb.setOnCheckedChangeListener(this);
		mFahrenheitRb.setOnCheckedChangeListener(this);
		mMetricRb.setOnCheckedChangeListener(this);
		mImperialRb.setOnCheckedChangeListener(this);


		// indicators
		mShowLeftIndicatorSwitch.setOnCheckedChangeListener(this);
		mShowMidIndicatorSwitch.setOnCheckedChangeListener(this);
		mShowRightIndicatorSwitch.setOnCheckedChangeListener(this);

		mShowGrayScaleColorBgSwitch.setOnCheckedChangeListener(this);
		mShowTouchFeedbackSwitch.setOnCheckedChangeListener(this);

		// numbers
		mNumbersHourRb.setOnCheckedChangeListener(this);
		mNumbersMinuteRb.setOnCheckedChangeListener(this);
		mNumbersPureRb.setOnCheckedChangeListener(this);

		// hands
		mHandBlackRb.setOnCheckedChangeListener(this);
		mHandWhiteRb.setOnCheckedChangeListener(this);
		mHandAccentRb.setOnCheckedChangeListener(this);
		mLauncherType22Rb.setOnCheckedChangeListener(this);
		mLauncherType32Rb.setOnCheckedChangeListener(this);

		// digital time
		mShowDigitalTimeSwitch.setOnCheckedChangeListener(this);
		mShowDigitalDateSwitch.setOnCheckedChangeListener(this);

		// watch hands shadow
		mEnableHandsShadowSwitch.setOnCheckedChangeListener(this);

		// colors
		mSecondsWhiteRb.setOnCheckedChangeListener(this);
		mSecondsAccentRb.setOnCheckedChangeListener(this);
		mHandOuterDKGrayRb.setOnCheckedChangeListener(this);
		mHandOuterLTGrayRb.setOnCheckedChangeListener(this);
		mHandOuterWhiteRb.setOnCheckedChangeListener(this);

		mVersionTv.setText("1.39 (18041)");

		mTimeTopRb.setOnCheckedChangeListener(this);
		mShowWatchHandsSwitch.setOnCheckedChangeListener(this);
		mTimeCenterRb.setOnCheckedChangeListener(this);
		mShowWatchHandsAmbientSwitch.setOnCheckedChangeListener(this);
		mShowDigitalDateAmbientSwitch.setOnCheckedChangeListener(this);
		mShowDigitalTimeAmbientSwitch.setOnCheckedChangeListener(this);
		mShowLeftIndicatorAmbientSwitch.setOnCheckedChangeListener(this);
		mShowMidIndicatorAmbientSwitch.setOnCheckedChangeListener(this);
		mShowRightIndicatorAmbientSwitch.setOnCheckedChangeListener(this);
		mShowShortcutsAmbientSwitch.setOnCheckedChangeListener(this);
		mShowBlackBgAmbientSwitch.setOnCheckedChangeListener(this);
		mTimeTopAmbientRb.setOnCheckedChangeListener(this);
		mTimeCenterAmbientRb.setOnCheckedChangeListener(this);
		mBlinkNormalRb.setOnCheckedChangeListener(this);
		mBlinkFastRb.setOnCheckedChangeListener(this);
		mBlinkSlowRb.setOnCheckedChangeListener(this);
		mMarkerStyle2Rb.setOnCheckedChangeListener(this);
		mMarkerStyle1Rb.setOnCheckedChangeListener(this);
		mMarkerStyle4Rb.setOnCheckedChangeListener(this);
		mMarkerStyle3Rb.setOnCheckedChangeListener(this);

		mTimezoneEnableForDigitalTimeSwitch.setOnCheckedChangeListener(this);
		mTimezoneShowLabelSwitch.setOnCheckedChangeListener(this);
		mTimezoneEditLabelSwitch.setOnCheckedChangeListener(this);
		mTimezoneIgnoreDstSwitch.setOnCheckedChangeListener(this);

		mEnableQaRightSwitch.setOnCheckedChangeListener(this);
		mEnableQaLeftSwitch.setOnCheckedChangeListener(this);
		mLanguageEnableTranslationSwitch.setOnCheckedChangeListener(this);
		mShowSecondsHandSwitch.setOnCheckedChangeListener(this);

		mCustomPhotoSwitch.setOnCheckedChangeListener(this);

		mCategorySwitch.setOnCheckedChangeListener(this);

		mWatchHandsAmbientContrastSwitch.setOnCheckedChangeListener(this);
		mRenderNoDataSwitch.setOnCheckedChangeListener(this);


		mAppInfoUninstallSwitch.setOnCheckedChangeListener(this);

		mFullHourEnableSwitch.setOnCheckedChangeListener(this);
		mFullHourSoundSwitch.setOnCheckedChangeListener(this);
		mFullHourVibrationSwitch.setOnCheckedChangeListener(this);

		mSoundDndSwitch.setOnCheckedChangeListener(this);
		mSoundNmSwitch.setOnCheckedChangeListener(this);
		mSoundChargerSwitch.setOnCheckedChangeListener(this);

		mVibrationDndSwitch.setOnCheckedChangeListener(this);
		mVibrationNmSwitch.setOnCheckedChangeListener(this);
		mVibrationChargerSwitch.setOnCheckedChangeListener(this);

		mLostConnVibrationNmSwitch.setOnCheckedChangeListener(this);
		mLostConnVibrationSwitch.setOnCheckedChangeListener(this);
		mLostConnEnableSwitch.setOnCheckedChangeListener(this);
		mLostConnWithNotificationSwitch.setOnCheckedChangeListener(this);


		mEnableTopShortcutSwitch.setOnCheckedChangeListener(this);
		mEnableQaMiddleSwitch.setOnCheckedChangeListener(this);
		// Registers this screen for device info, so onDeviceInfoReceived can refresh the uninstall
		// switch when the watch reports its details.
		App.getInstance().setDeviceInfoReceivedListener(this);

		mEnableAutoLockSwitch.setOnCheckedChangeListener(this);
		mShowLeftSideQaIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowRightSideQaIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowMenuIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowAutoLockIconSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Links the saturation/value bar to the picker and seeds the picker with the cached accent
	 * color. It also makes the old center color that same starting color and then installs the
	 * change listener, so setting up the picker does not send this first color through the
	 * listener.
	 */
	private void initColorPicker() {
		mColorPicker.addSVBar(mSVBar);
		mColorPicker.setColor(getAccentColor());
		mColorPicker.setOldCenterColor(mColorPicker.getColor());
		initColorPickerListener();
	}

	@Override
	protected void initColorPickerListener() {
		super.initColorPickerListener();
		mColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				Log.d("H_WF", "OnColorChangedListener");
				// Each drag step updates the preview at once through setColors. The throttler
				// keeps only the latest value and reports it to onValueChangedFinished, so the
				// config gets a single write instead of one per step.
				mColorValueChangedThrottler.setLastIntValue(color);
				setColors(color);
			}
		});
	}

	/**
	 * Detaches the picker listener after the base class detaches its own, so later picker color
	 * changes no longer reach setColors or the throttler.
	 */
	@Override
	protected void removeColorPickerListener() {
		super.removeColorPickerListener();
		mColorPicker.setOnColorChangedListener(null);
	}

	// reads the stored accent color once and caches it
	private int getAccentColor() {
		if (!mIsAccentColorSet) {
			mAccentColor = Prefs.getInt("CONFIG_ACCENT_COLOR", -1);
			mIsAccentColorSet = true;
		}
		return mAccentColor;
	}

	/**
	 * Attaches the three indicator listeners; slot numbers 1, 2 and 3 stand for left, middle and
	 * right and pick the key in handleIndicatorSelected. Setting a listener replaces the old one,
	 * so repeated calls from setIndicatorListeners leave exactly one per spinner.
	 */
	private void setIndicatorSpinnersListeners() {
		mLeftIndicatorSpinner.setOnItemSelectedListener(null);
		mMidIndicatorSpinner.setOnItemSelectedListener(null);
		mRightIndicatorSpinner.setOnItemSelectedListener(null);

		mLeftIndicatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleIndicatorSelected(1, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mMidIndicatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleIndicatorSelected(2, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mRightIndicatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleIndicatorSelected(3, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

    //Launch Bar Shortcuts
    private void setLaunchBarSpinnersListeners(){
        // Slot numbers follow handleLaunchBarSelected: 1 top left, 2 top middle, 3 top right, 4
        // bottom left, 5 bottom right. The right-bottom spinner therefore passes 5 and the
        // left-bottom spinner passes 4.
        mLeftTopLbSpinner.setOnItemSelectedListener(null);
        mMiddleTopLbSpinner.setOnItemSelectedListener(null);
        mRightTopLbSpinner.setOnItemSelectedListener(null);
        mRightBottomLbSpinner.setOnItemSelectedListener(null);
        mLeftBottomLbSpinner.setOnItemSelectedListener(null);

        mLeftTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(1, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mMiddleTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(2, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mRightTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(3, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mRightBottomLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(5, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mLeftBottomLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(4, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    //position of the item in the spinner
    private void handleLaunchBarSelected(int shortcutId, int position) {
        // Positions index a list of ic_w_ icons at 40 dp while the spinners show the shared ic_g_
        // adapter, so both lists must keep the same order for a position to name the same item. A
        // position past the end, an empty list or a null item stores nothing; otherwise the item's
        // identifier goes under the slot's key.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_w_", convertDpToPixel(40.0F));
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            if (assetItem != null) {
                switch (shortcutId) {
                    case 1: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_LEFT";
                        break;
                    }
                    case 2: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_MID";
                        break;
                    }
                    case 3: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT";
                        break;
                    }
                    case 4: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_LEFT";
                        break;
                    }
                    case 5: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_RIGHT";
                        break;
                    }
                    default: {
                        key = null;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }

    /**
     * Reads the slot's stored identifier, or its default when nothing is stored, and finds the
     * first entry whose identifier matches ignoring case, then selects that position in the slot's
     * spinner. For example a stored view_my_toggles still selects an entry identified
     * VIEW_MY_TOGGLES. An unknown slot, an empty list or no match leaves the spinner as it is.
     */
    private void setLaunchBarSelected(int shortcutId) {
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(40.0F));
        String key = null;
        Spinner spinner = null;
        switch (shortcutId){
            case 1: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_LEFT", "WATCH_ACTION_WATCH_FACE_SETTINGS");
                spinner = mLeftTopLbSpinner;
                break;
            }
            case 2: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_MID", "WATCH_APP_MY_PHONE_DIALER");
                spinner = mMiddleTopLbSpinner;
                break;
            }
            case 3: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT", "VIEW_MY_TOGGLES");
                spinner = mRightTopLbSpinner;
                break;
            }
            case 4: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_LEFT", "PHONE_ACTION_DECREASE_VOLUME");
                spinner = mLeftBottomLbSpinner;
                break;
            }
            case 5: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_RIGHT", "PHONE_ACTION_INCREASE_VOLUME");
                spinner = mRightBottomLbSpinner;
                break;
            }
        }

        if (watchIcons!=null && watchIcons.size()>0 && !TextUtils.isEmpty(key)) {
            AssetItem selectedAssetItem = null;
            int selectedPosition = -1;
            for (int i=0;i<watchIcons.size();i++){
                AssetItem assetItem = watchIcons.get(i);
                if (assetItem != null && !TextUtils.isEmpty(assetItem.identifier) && assetItem.identifier.equalsIgnoreCase(key)){
                    selectedAssetItem = assetItem;
                    selectedPosition = i;
                    break;
                }
            }

            if (selectedAssetItem!=null) {
                if (spinner!=null) {
                    spinner.setSelection(selectedPosition);
                }
            }
        }
    }

    //Indicators
    private void handleIndicatorSelected(int shortcutId, int position) {
        // Same index lookup as handleLaunchBarSelected, but against the indicator list. It also
        // shows the chosen icon's bitmap in the slot's preview image before storing the
        // identifier, so the preview changes even before the config write reaches the watch.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackagesForIndicator("ic_w_", convertDpToPixel(40.0F));
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            if (assetItem != null) {
                switch (shortcutId) {
                    case 1: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_LEFT";
                        mLeftIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                    case 2: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_MID";
                        mMidIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                    case 3: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_RIGHT";
                        mRightIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }

    /**
     * Restores one indicator slot from Prefs, with a default identifier per slot. The match
     * ignores case, and only a found entry updates both the preview bitmap and the spinner
     * position; otherwise both stay unchanged.
     */
    private void setIndicatorSelected(int shortcutId) {
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackagesForIndicator("ic_w_", convertDpToPixel(40.0F));

        String key = null;
        switch (shortcutId){
            case 1: {
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_LEFT", "MY_BATTERY_1");
                break;
            }
            case 2: {
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_MID", "MY_FIT_STEPS");
                break;
            }
            case 3: {
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_RIGHT", "VIEW_MY_WEATHER");
                break;
            }
        }

        if (watchIcons!=null && watchIcons.size()>0 && !TextUtils.isEmpty(key)) {
            AssetItem selectedAssetItem = null;
            int selectedPosition = -1;
            for (int i=0;i<watchIcons.size();i++){
                AssetItem assetItem = watchIcons.get(i);
                if (assetItem != null && !TextUtils.isEmpty(assetItem.identifier) && assetItem.identifier.equalsIgnoreCase(key)){
                    selectedAssetItem = assetItem;
                    selectedPosition = i;
                    break;
                }
            }

            if (selectedAssetItem!=null) {
                Spinner spinner = null;
                switch (shortcutId) {
                    case 1: {
                        spinner = mLeftIndicatorSpinner;
                        mLeftIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                    case 2: {
                        spinner = mMidIndicatorSpinner;
                        mMidIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                    case 3: {
                        spinner = mRightIndicatorSpinner;
                        mRightIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                }

                if (spinner!=null) {
                    spinner.setSelection(selectedPosition);
                }
            }
        }
    }

    /**
     * Each listener passes (slot 1 to 4, position, group): group 1 is the top row, 2 the
     * bottom-left column and 3 the bottom-right column, matching the key table in
     * handleQaShortcutSelected. Clearing and re-adding replaces any older listeners.
     */
    private void setQaSpinnersListeners(){
        mQaShortcutSpinner1.setOnItemSelectedListener(null);
        mQaShortcutSpinner2.setOnItemSelectedListener(null);
        mQaShortcutSpinner3.setOnItemSelectedListener(null);
        mQaShortcutSpinner4.setOnItemSelectedListener(null);

        mQaShortcutSpinnerL1.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL2.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL3.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL4.setOnItemSelectedListener(null);

        mQaShortcutSpinnerR1.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR2.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR3.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR4.setOnItemSelectedListener(null);

        //Top Quick Access
        mQaShortcutSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //Bottom Left Quick Access
        mQaShortcutSpinnerL1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //Bottom Right Quick Access
        mQaShortcutSpinnerR1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    // quickAccessId : which quick access position (1 - 4)
    // group : Which group, Top, Bottom left, bottom right
    private void handleQaShortcutSelected(int quickAccessId, int position, int group) {
        // Uses the same ic_g_ prefix and 20 dp size as the shared adapter, so positions line up as
        // long as App returns the list in the same order both times.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(20.0F));
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            if (assetItem != null) {
                // Slot and group together pick one of twelve keys; for example slot 3 in group 2
                // stores KEY_CONFIG_QA_LEFT_SHORTCUT_3. A slot outside 1 to 4 or a group outside 1
                // to 3 leaves the key null, and nothing is stored.
                switch (quickAccessId) {
                    case 1: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_1"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_1"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_1"; break;
                        }
                        break;
                    }
                    case 2: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_2"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_2"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_2"; break;
                        }
                        break;
                    }
                    case 3: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_3"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_3"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_3"; break;
                        }
                        break;
                    }
                    case 4: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_4"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_4"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_4"; break;
                        }
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }

    /**
     * Restores one top-row spinner from its stored identifier, with per-slot defaults. The
     * two-argument form with pos 1 reads the same keys and defaults, so both give the same result
     * for the top row.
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

        // position stays -1 only when nothing matched, and in that case no spinner is touched,
        // because selection happens only for a non-null match.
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
        String sValue = null;
        String valueId = null;
        switch (index) {
            case 1: {
                // A pos outside 1 to 3 gives a null key and so no stored value, and the method
                // then returns without touching any spinner.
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
                // The spinner is picked by slot index and group pos, mirroring the keys read
                // above, so the value read from a left key always lands in a left spinner.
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
     * Returns the pattern of the item whose id equals the stored id (default 1), or null when no
     * item has that id; setTimeAndDate then leaves the date text unchanged.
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
     * Stores the id of the language at the spinner position. A position past the end of the list,
     * an empty or null list, or a null item stores nothing.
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

    private void setLanguageSelected() {
        List<LocaleItem> list = Const.getAvailableLanguagesForApp(1);

        // Ids are compared with the stored id ignoring case, with en as the default. With no match
        // the spinner keeps its current position.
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

    private void handleDateFormatSelected(int pos) {
        List<DateFormatItem> list = Const.getDateFormatList();

        if (list != null && list.size() > 0) {
            if (list.size() > pos) {
                DateFormatItem item = list.get(pos);
                if (item != null) {
                    updateConfigData("KEY_CONFIG_DATE_FORMAT", item.getId());
                    // Redraws the preview date at once, so the new format shows without waiting
                    // for the next time tick.
                    setTimeAndDate();
                }
            }
        }
    }

    private void setDateFormatSpinnerSelected() {
        List<DateFormatItem> list = Const.getDateFormatList();

        // Restores by item id rather than by position, so the saved choice survives a reordering
        // of the format list.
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

    private void handleTimeZoneSelected(int pos) {
        List<CustomTimeZone> list = Const.getTimeZoneList();

        if (list != null && list.size() > 0) {
            if (list.size() > pos) {
                CustomTimeZone item = list.get(pos);
                if (item != null) {
                    // The zone id is written first and its abbreviation second, with a 200 ms
                    // pause of the calling thread between them. An interrupt only prints a stack
                    // trace, and the second write still happens.
                    updateConfigData("KEY_CONFIG_TIMEZONE_SELECTED", item.getId());

                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    updateConfigData("KEY_CONFIG_TIMEZONE_LABEL_VALUE", item.getAbbreviation());
                    // Refreshes the preview label. If a custom label is in use, it wins over the
                    // abbreviation just stored.
                    handleTimeZoneLabelText(false, null);
                }
            }
        }
    }

    private void setTimezoneSpinnerSelected() {
        List<CustomTimeZone> list = Const.getTimeZoneList();

        // Default id 15 applies when nothing is stored. A stored id missing from the list leaves
        // the spinner unchanged.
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
     * With edited true, the given text is stored as the custom label and shown. Otherwise the
     * custom or the automatic key is read, as chosen by KEY_CONFIG_TIMEZONE_IS_CUSTOM_LABEL, with
     * GMT when that key is absent, and a custom label is also copied into the edit field. Once the
     * watcher from onInitListeners is attached, that copy calls back here with edited true and
     * stores the same text; that path never sets the field, so it stops there.
     */
    private void handleTimeZoneLabelText(boolean edited, String sText) {
        if (edited) {
            updateConfigData("KEY_CONFIG_TIMEZONE_CUSTOM_LABEL_VALUE", sText);
        } else {
            boolean isCustom = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_IS_CUSTOM_LABEL", false);
            String id = (isCustom ? "KEY_CONFIG_TIMEZONE_CUSTOM_LABEL_VALUE" : "KEY_CONFIG_TIMEZONE_LABEL_VALUE");
            sText = Prefs.getString(id, "GMT");
            if (isCustom) {
                mTimezoneLabelEdt.setText(sText);
            }
        }
        mTimezoneTv.setText(sText);
    }

    /**
     * The position indexes the ic_w_ action list while the spinner shows the ic_g_ list built in
     * onInitViews, so both must keep the same order. For type 1 or 2 the item's 10 dp bitmap goes
     * into that preview icon and its tap action is stored; any other type, a short list or a null
     * item does nothing.
     */
    private void handleShortcutSelected(int type, int pos) {
        List<LauncherItem> list = Const.getDefaultActionList("ic_w_", getApplicationContext());

        if (list != null && list.size() > 0) {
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
     * Matches the stored tap action, or the slot default, ignoring case. For the first match it
     * updates both the preview icon and the spinner; with no match both stay unchanged.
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
     * val is in milliseconds and is divided by one hour (3,600,000 ms). Integer division
     * truncates, so 3 h 59 min (14,340,000 ms) gives 3 and shows the alert, while exactly 4 h gives
     * 4 and hides it. The alert therefore shows for any interval under four hours.
     */
    private void handleAlertWeatherInterval(long val) {
        if (val / DateUtils.HOUR_IN_MILLIS < 4) {
            mWeatherIntervalAlertTv.setVisibility(View.VISIBLE);
        } else {
            mWeatherIntervalAlertTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Whole seconds above 7 show the alert: 8,000 ms gives 8 and shows it, 7,999 ms gives 7 and
     * hides it, and the default 0 hides it. Hiding uses INVISIBLE, so the alert keeps its space.
     */
    private void handleAlertScreenTime(long val) {
        if (val / DateUtils.SECOND_IN_MILLIS > 7L) {
            mScreenTimeAlertTv.setVisibility(View.VISIBLE);
        } else {
            mScreenTimeAlertTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the pressed button to a dial type and its outline: hour 1, minute 0, pure 2 with no
     * outline. It stores the type, then redraws from getNumbersImageId, which reads Prefs and so
     * relies on the write having landed. Pure numbers give no image id, so both views stay hidden.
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
            updateConfigData("KEY_CONFIG_DIAL_TYPE", type);
        }

        // Both views start hidden, so a type with no image or no outline leaves nothing of the
        // previous choice on screen.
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

        // setColors runs last. It tints the new numbers image and reapplies the stored outline
        // setting, which hides the outline shown just above when no outline is chosen.
        setColors(getAccentColor());
    }

    /**
     * Restores the dial type from Prefs (default 0, minute) by checking its radio button, then
     * draws the same images as handleNumbersType. An unknown stored type checks no button, and
     * getNumbersImageId returns 0 for it, so both views stay hidden.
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


    /**
     * Accent stores 2 and paints the second hand with the current accent color; white stores 1 and
     * paints it white. The local sentinel skips both the store and the painting when neither
     * button matched.
     */
    private void handleSecondsColor(CompoundButton buttonView) {

        int color = -258561174;
        int colorToSave = -1;
        if (buttonView == mSecondsAccentRb) {
            colorToSave = 2;
            color = getAccentColor();
        } else if (buttonView == mSecondsWhiteRb) {
            colorToSave = 1;
            color = Color.WHITE;
        }

        if (colorToSave >= 0) {
            updateConfigData("KEY_CONFIG_SECONDS_COLOR", colorToSave);
        }
        if (color != -258561174 && mSecondHandView != null)
            mSecondHandView.setBackgroundColor(color);
    }

    /**
     * Restores from Prefs with 2 (accent) as the default. setColors calls this on every color
     * change, so an accent second hand follows the picker while it is dragged.
     */
    private void handleSecondsColorSelected() {
        int color = -258561174;
        int savedValue = Prefs.getInt("KEY_CONFIG_SECONDS_COLOR", 2);
        if (savedValue == 2) {
            mSecondsAccentRb.setChecked(true);
            color = getAccentColor();
        } else if (savedValue == 1) {
            mSecondsWhiteRb.setChecked(true);
            color = Color.WHITE;
        }

        if (color != -258561174 && mSecondHandView != null)
            mSecondHandView.setBackgroundColor(color);
    }

    /**
     * Dark gray, light gray and white store 1, 2 and 3 and swap the hand background drawable.
     * handleShowWatchHandSelected then reruns the hand visibility, and its call to
     * handleShowSecondHand picks the center circle drawable from the same stored value.
     */
    private void handleHandsOuterColor(CompoundButton buttonView) {

        int colorToSave = -1;
        int drawableId = -258561174;
        if (buttonView == mHandOuterDKGrayRb) {
            colorToSave = 1;
            drawableId = R.drawable.ic_hand_bg_dkgray;
        } else if (buttonView == mHandOuterLTGrayRb) {
            colorToSave = 2;
            drawableId = R.drawable.ic_hand_bg_ltgray;
        } else if (buttonView == mHandOuterWhiteRb) {
            colorToSave = 3;
            drawableId = R.drawable.ic_hand_bg_white;
        }

        if (colorToSave >= 0) {
            updateConfigData("KEY_CONFIG_HAND_OUTER_COLOR", colorToSave);
        }
        if (drawableId > 0) {
            mHandIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }
        handleShowWatchHandSelected();
    }

    /**
     * Reads the stored outer color, defaulting to Const.getDefaultHandOuterColor(9). Any value
     * outside 1 to 3 checks no button and keeps the current drawable.
     */
    private void handleHandOuterColorSelected() {
        int savedValue = Prefs.getInt("KEY_CONFIG_HAND_OUTER_COLOR", Const.getDefaultHandOuterColor(9));
        int drawableId = -258561174;
        if (savedValue == 1) {
            mHandOuterDKGrayRb.setChecked(true);
            drawableId = R.drawable.ic_hand_bg_dkgray;
        } else if (savedValue == 2) {
            mHandOuterLTGrayRb.setChecked(true);
            drawableId = R.drawable.ic_hand_bg_ltgray;
        } else if (savedValue == 3) {
            mHandOuterWhiteRb.setChecked(true);
            drawableId = R.drawable.ic_hand_bg_white;
        }

        if (drawableId > 0) {
            mHandIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }
        handleShowWatchHandSelected();
    }

    /**
     * Dial type 0 gives the minute numbers image and 1 the hour numbers image. Type 2 and any
     * other value give 0, which callers treat as no image and leave the view hidden.
     */
    private int getNumbersImageId() {
        int drawableId = 0;
        int dialType = Prefs.getInt("KEY_CONFIG_DIAL_TYPE", 0);
        if (dialType == 0) {
            drawableId = R.drawable.ic_dial_m_7;
        } else if (dialType == 1) {
            drawableId = R.drawable.ic_dial_h_7;
        }
        return drawableId;
    }

    /**
     * Styles 1 to 4 pick an inner marker drawable by name through getIdentifier and an outline
     * drawable by id; a missing name yields 0 and skips the inner update. Callers pass only the
     * four style buttons, so the stored style is 1 to 4. setColors runs before the write and
     * retints the new inner image with the accent color.
     */
    private void handleMarkerStyle(CompoundButton buttonView) {

        int styleToSave = 0;
        String markerInnerName = "";
        int markerOutlineDrawableId = 0;

        if (buttonView == mMarkerStyle1Rb) {
            styleToSave = 1;
            markerInnerName = "ic_dial1_7";
            markerOutlineDrawableId = R.drawable.ic_dial1_outline;
        } else if (buttonView == mMarkerStyle2Rb) {
            styleToSave = 2;
            markerInnerName = "ic_dial2_7";
            markerOutlineDrawableId = R.drawable.ic_dial2_outline;
        } else if (buttonView == mMarkerStyle3Rb) {
            styleToSave = 3;
            markerInnerName = "ic_dial3_7";
            markerOutlineDrawableId = R.drawable.ic_dial3_outline;
        } else if (buttonView == mMarkerStyle4Rb) {
            styleToSave = 4;
            markerInnerName = "ic_dial4_7";
            markerOutlineDrawableId = R.drawable.ic_dial4_outline;
        }

        int drawableId = 0;
        if (!TextUtils.isEmpty(markerInnerName))
            drawableId = getResources().getIdentifier(markerInnerName, "drawable", getPackageName());

        if (drawableId > 0) {
            mMarkersImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }

        if (markerOutlineDrawableId > 0) {
            mMarkersFakeOutline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), markerOutlineDrawableId));
        }

        setColors(getAccentColor());

        if (styleToSave >= 0) {
            updateConfigData("KEY_CONFIG_MARKER_STYLE", styleToSave);
        }
    }

    /**
     * Restores the style from Prefs, default 1, with direct drawable ids instead of a name lookup.
     * A stored value outside 1 to 4 changes neither the radio buttons nor the images, though
     * setColors still retints them.
     */
    private void handleMarkerStyleSelected() {
        int templateNum = Prefs.getInt("KEY_CONFIG_MARKER_STYLE", 1);

        int drawableId = 0;
        int markerOutlineDrawableId = 0;
        if (templateNum == 1) {
            drawableId = R.drawable.ic_dial1_7;
            mMarkerStyle1Rb.setChecked(true);
            markerOutlineDrawableId = R.drawable.ic_dial1_outline;
        } else if (templateNum == 2) {
            drawableId = R.drawable.ic_dial2_7;
            markerOutlineDrawableId = R.drawable.ic_dial2_outline;
            mMarkerStyle2Rb.setChecked(true);
        } else if (templateNum == 3) {
            drawableId = R.drawable.ic_dial3_7;
            markerOutlineDrawableId = R.drawable.ic_dial3_outline;
            mMarkerStyle3Rb.setChecked(true);
        } else if (templateNum == 4) {
            drawableId = R.drawable.ic_dial4_7;
            markerOutlineDrawableId = R.drawable.ic_dial4_outline;
            mMarkerStyle4Rb.setChecked(true);
        }

        if (drawableId > 0) {
            mMarkersImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }

        if (markerOutlineDrawableId > 0) {
            mMarkersFakeOutline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), markerOutlineDrawableId));
        }

        setColors(getAccentColor());
    }

    /**
     * One-argument form used by the hand radio buttons. It always stores the choice.
     */
    private void handleHandType(CompoundButton buttonView) {
        handleHandType(buttonView, true);
    }

    /**
     * White stores 2 with one fixed hand drawable, black stores 1 with another, and accent stores
     * 3 and tints whatever drawable the view holds with the accent color. Fixed drawables clear
     * the color filter first, so a tint left from accent mode does not color them. With
     * saveChanges false the preview is redrawn without storing.
     */
    private void handleHandType(CompoundButton buttonView, boolean saveChanges) {
        int drawableId = 0;
        int typeToSave = -1;
        if (buttonView == mHandWhiteRb) {
            typeToSave = 2;
            drawableId = R.drawable.ic_hand_accent_7;
        } else if (buttonView == mHandBlackRb) {
            drawableId = R.drawable.ic_hand_accent_12;
            typeToSave = 1;
        } else if (buttonView == mHandAccentRb) {
            typeToSave = 3;
            setTintToImageView(getAccentColor(), mHandAccentIv);
        }

        if (drawableId > 0) {
            mHandAccentIv.clearColorFilter();
            mHandAccentIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }

        if (typeToSave >= 0 && saveChanges) {
            updateConfigData("KEY_CONFIG_HAND_TYPE", typeToSave);
        }
    }

    /**
     * Restores the hand type, defaulting to Const.getDefaultHandInnerColor(9). setColors calls it
     * on every color change, which keeps an accent-tinted hand in step with the picker.
     */
    private void handleHandsSelected() {
        int savedValue = Prefs.getInt("KEY_CONFIG_HAND_TYPE", Const.getDefaultHandInnerColor(9));
        int drawableId = 0;
        if (savedValue == 2) {
            drawableId = R.drawable.ic_hand_accent_7;
            mHandWhiteRb.setChecked(true);
        } else if (savedValue == 1) {
            drawableId = R.drawable.ic_hand_accent_12;
            mHandBlackRb.setChecked(true);
        } else if (savedValue == 3) {
            mHandAccentRb.setChecked(true);
            setTintToImageView(getAccentColor(), mHandAccentIv);
        }

        if (drawableId > 0) {
            mHandAccentIv.clearColorFilter();
            mHandAccentIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }
    }

    @Override
    protected void onLastUpdateDataChanged() {
        super.onLastUpdateDataChanged();
        // Reports a finished weather refresh in a snackbar after the base class has handled the
        // new data.
        showSnackBarMessage(getText(R.string.weather_refresh_succeeded).toString());
    }

    @Override
    protected void onTimeChanged() {
        setTimeAndDate();
    }

    @Override
    protected void onOnSalePurchase() {
        // A sale purchase takes the same path as the unlock button.
        onPremiumContentUpgradeButtonClicked();
    }

    /**
     * Does nothing while the activity is not visible. The time digits are fixed demo values, 18:50
     * or 6:50 depending on the device clock format, but the AM/PM marker comes from the real
     * current time through mDateAmPmFormat. In the morning the preview therefore reads 6:50 AM.
     */
    private void setTimeAndDate() {
        if (!isVisibleActivity)
            return;

        mDate.setTime(System.currentTimeMillis());

        final boolean is24HourFormat = DateFormat.is24HourFormat(ConfigActivity.this);
        final String demoHours = is24HourFormat ? "18:50" : "6:50";

        if (mTimeTv != null) {
            mTimeTv.setText(demoHours);
        }

        if (mAmPmTv != null) {
            // The marker shows only for a 12-hour clock with digital time on. In 24-hour mode it
            // is hidden, even if handleShowDigitalTime has just made it visible.
            if (!is24HourFormat && mShowDigitalTimeSwitch.isChecked()) {
                mAmPmTv.setVisibility(View.VISIBLE);
                mAmPmTv.setText(mDateAmPmFormat.format(mDate));
            } else {
                mAmPmTv.setVisibility(View.GONE);
            }
        }
        if (mDayTv != null) {
            String dateFormatStr =  getDateFormatSelected();
            if (!TextUtils.isEmpty(dateFormatStr)) {
                try {
                    // The date is formatted in English and uppercased. A pattern that
                    // SimpleDateFormat rejects throws here, and that is only logged, leaving the
                    // previous date text in place.
                    SimpleDateFormat dateFormatSdf = new SimpleDateFormat(dateFormatStr, Locale.ENGLISH);
                    mDayTv.setText(dateFormatSdf.format(mDate).toUpperCase());
                } catch (Exception e) {
                    Log.e("H_WF", "ConfigActivity.setTimeAndDate() Error when parsing date format. e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the switch itself rather than Prefs, so it gives the same result whether it runs
     * before or after the store.
     */
    private void handleMiddleQaVisibility() {
        if (mEnableQaMiddleSwitch.isChecked()) {
            mQaMiddleLayout.setVisibility(View.VISIBLE);
        } else {
            mQaMiddleLayout.setVisibility(View.GONE);
        }
    }

    private void handleTopShortcutsVisibility() {
        if (mEnableTopShortcutSwitch.isChecked()) {
            mTopShortcutLayout.setVisibility(View.VISIBLE);
        } else {
            mTopShortcutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The settings block and the notification switch follow the enable switch. The vibration
     * sub-layout follows the vibration switch on its own, whatever the enable switch says.
     */
    private void handleLostConnBlockVisibility() {

        if (mLostConnEnableSwitch.isChecked()) {
            mLostConnSettingsLayout.setVisibility(View.VISIBLE);
            mLostConnWithNotificationSwitch.setVisibility(View.VISIBLE);
        } else {
            mLostConnSettingsLayout.setVisibility(View.GONE);
            mLostConnWithNotificationSwitch.setVisibility(View.GONE);
        }

        if (mLostConnVibrationSwitch.isChecked()) {
            mLostConnVibrationNmLayout.setVisibility(View.VISIBLE);
        } else {
            mLostConnVibrationNmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three independent checks: the enable switch shows the whole block, the sound switch shows
     * its DND row and the vibration switch shows its own row.
     */
    private void handleSoundVibrationBlockVisibility() {

        if (mFullHourEnableSwitch.isChecked()) {
            mFullHourSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            mFullHourSettingsLayout.setVisibility(View.GONE);
        }

        if (mFullHourSoundSwitch.isChecked()) {
            mSoundDndLayout.setVisibility(View.VISIBLE);
        } else {
            mSoundDndLayout.setVisibility(View.GONE);
        }

        if (mFullHourVibrationSwitch.isChecked()) {
            mVibrationDndLayout.setVisibility(View.VISIBLE);
        } else {
            mVibrationDndLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the index of the first theme color equal to the stored accent color. It returns the
     * sentinel when nothing is stored or when the color came from the picker and matches no theme.
     * The Integer list entries are unboxed for the comparison, so equal values match.
     */
    private int getSelectedAccentColorIndex() {
        int accentColorValue = -258561174;

        if (mAccentColors == null)
            return accentColorValue;

        int savedColor = Prefs.getInt("CONFIG_ACCENT_COLOR", -258561174);
        if (savedColor != -258561174) {

            for (int i = 0; i < mAccentColors.size(); i++) {
                if (mAccentColors.get(i) == savedColor)
                    return i;
            }

        }

        return accentColorValue;
    }

    private View getAccentViewByIndex(int accentViewIndex) {
        // The index must be a real position in mBgViews, for example from
        // getSelectedAccentColorIndex. Any other non-sentinel value out of range throws. A null or
        // empty list, or the sentinel, yields null.
        if (mBgViews != null && mBgViews.size() > 0 && accentViewIndex != -258561174) {
            return mBgViews.get(accentViewIndex);
        }
        return null;
    }

    @Override
    protected void onSetDataFromPrefs() {
        super.onSetDataFromPrefs();

        // Selects the theme icon that matches the stored color, without writing the color back. A
        // custom picker color yields a null view, and handleSelected then just reapplies the
        // current accent color.
        handleSelected(getAccentViewByIndex(getSelectedAccentColorIndex()), false);
        // Each restore below sets a control from Prefs and redraws its part of the preview. While
        // listeners are attached, a setChecked that flips a control also runs onCheckedChanged,
        // which writes the same value back.
        handlePhotoTypeSelected();
        handleOutlineSelected();

        handleSecondsColorSelected();
        handleHandsSelected();
        handleMarkerStyleSelected();

        // full hour options
        mFullHourEnableSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_ENABLED", false));
        mFullHourVibrationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_ENABLED", true));
        mFullHourSoundSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_ENABLED", true));

        mSoundDndSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_DND_ENABLED", true));
        mSoundNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_NM_ENABLED", true));
        mSoundChargerSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_SOUND_CHARGER_ENABLED", true));

        mVibrationDndSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_DND_ENABLED", true));
        mVibrationNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_NM_ENABLED", true));
        mVibrationChargerSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_FULL_HOUR_VIBRATION_CHARGER_ENABLED", true));

        // Visibility is refreshed explicitly, because setChecked fires no callback when a switch
        // already holds the stored state.
        handleSoundVibrationBlockVisibility();

        // lost connection vibration options
        mLostConnVibrationNmSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_VIBRATION_NM_ENABLED", true));
        mLostConnVibrationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_VIBRATION_ENABLED", true));

        // lost connection
        mLostConnEnableSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_ENABLED", false));
        mLostConnWithNotificationSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_LOST_CONN_WITH_NOTIFICATION", true));

        handleLostConnBlockVisibility();

        // auto lock
        mEnableAutoLockSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AUTO_LOCK_ENABLED", false));
        mShowAutoLockIconSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AUTO_LOCK_ICON_SHOWN", true));

        handleAutoLockView();

        mShowMenuIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_MENU_ICON_SHOWN", true));
        mShowLeftSideQaIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_QA_LEFT_ENABLED", false));
        mShowRightSideQaIconAmbientSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_AMBIENT_QA_RIGHT_ENABLED", false));
        mEnableQaMiddleSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_QA_MIDDLE_ENABLED", true));

        handleMiddleQaVisibility();

        mEnableTopShortcutSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_TOP_SHORTCUTS", true));

        handleTopShortcutsVisibility();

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


        // Arguments 2 and 3 are the left and right quick-access groups. true also sets their
        // switches from Prefs, which onCheckedChanged avoids by passing false.
        handleQaEnabled(2, true);
        handleQaEnabled(3, true);

        mEnableHandsShadowSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_ENABLE_HANDS_SHADOW", true));
        mShowDigitalTimeSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_DIGITAL_CLOCK", true));
        // handleShowDigitalTime and handleShowDate run after setChecked to cover the case where
        // the switch state did not change and no callback ran.
        handleShowDigitalTime(mShowDigitalTimeSwitch.isChecked());
        mShowDigitalDateSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_DATE", true));
        handleShowDate(mShowDigitalDateSwitch.isChecked());
        mShowWatchHandsSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_WATCH_HANDS", true));
        mShowSecondsHandSwitch.setChecked(Prefs.getBoolean("KEY_CONFIG_SHOW_SECONDS_HANDS", true));
        // Runs after the seconds switch is restored, since handleShowWatchHand reads that switch
        // to decide on the second hand.
        handleShowWatchHand(mShowWatchHandsSwitch.isChecked());

        // Loads the stored night-mode start and end into the hour and minute fields.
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

        // Stored sizes map to spinner positions: 2 to 1, 3 to 2, anything else to 0. The false
        // argument turns off the selection animation.
        long textSize = Prefs.getInt("KEY_CONFIG_TIME_TEXT_SIZE", 1);
        int textSizePositionToSet = textSize == 2L ? 1 : (textSize == 3L ? 2 : 0);
        mTimeTextSizeSpinner.setSelection(textSizePositionToSet, false);

        long textSizeAmbient = Prefs.getInt("KEY_CONFIG_AMBIENT_TIME_TEXT_SIZE", 1);
        int textSizeAmbientPositionToSet = textSizeAmbient == 2L ? 1 : (textSizeAmbient == 3L ? 2 : 0);
        mTimeTextSizeAmbientSpinner.setSelection(textSizeAmbientPositionToSet, false);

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

        // Only 250, 500 and 1000 ms map to a radio button. Any other stored rate leaves all three
        // unchanged.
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

        boolean isCelsius = Prefs.getBoolean("CONFIG_TEMPERATURE_UNIT_IN_CELSIUS", Const.DEFAULT_UNIT_IN_CELSIUS);
        if (isCelsius) {
            mCelsiusRb.setChecked(true);
        } else {
            mFahrenheitRb.setChecked(true);
        }

        boolean isMetric = Prefs.getBoolean("CONFIG_SPEED_UNIT_IN_METRIC", Const.DEFAULT_SPEED_UNIT_IN_METRIC);
        if (isMetric) {
            mMetricRb.setChecked(true);
        } else {
            mImperialRb.setChecked(true);
        }


        // Finds the label whose converted value equals the stored interval, four hours by default,
        // and selects it along with the matching alert state. With no matching label neither the
        // spinner nor the alert changes.
        String[] intervalArray = getResources().getStringArray(R.array.interval_array);
        long weatherUpdateInterval = Prefs.getLong("CONFIG_WEATHER_UPDATE_INTERVAL", DateUtils.HOUR_IN_MILLIS * 4);
        for (int i = 0; i < intervalArray.length; i++) {
            if (convertTimeStringToInt(intervalArray[i]) == weatherUpdateInterval) {
                mIntervalSpinner.setSelection(i, false);
                handleAlertWeatherInterval(weatherUpdateInterval);
                break;
            }
        }

        // Same restore for screen time, with 0 as the default, which matches any label whose first
        // word is default.
        String[] screenTimeArray = getResources().getStringArray(R.array.screen_time_array);
        long screenTimeInterval = Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L);
        for (int i = 0; i < screenTimeArray.length; i++) {
            if (convertScreenTimeStringToInt(screenTimeArray[i]) == Prefs.getLong("CONFIG_SCREEN_TIME_INTERVAL", 0L)) {
                mScreenTimeSpinner.setSelection(i, false);
                handleAlertScreenTime(screenTimeInterval);
                break;
            }
        }

        long qaSize = Prefs.getInt("KEY_CONFIG_SHORTCUT_SIZE", 1);
        int qaSizePositionToSet = qaSize == 2L ? 1 : 0;
        mShortcutSizeSpinner.setSelection(qaSizePositionToSet, false);

        long qaIndicator = Prefs.getInt("KEY_CONFIG_INDICATOR_SIZE", 1);
        int qaIndicatorPositionToSet = qaIndicator == 2L ? 1 : 0;
        mIndicatorSizeSpinner.setSelection(qaIndicatorPositionToSet, false);

        // Top shortcuts, time zone, date format and language are restored by stored id, then the
        // quick-access, indicator and launch-bar spinners.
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
        DeviceItem deviceItem = App.getInstance().getDeviceItem();
        // Hidden first, so unless all three conditions hold on this call the switch ends up
        // hidden, whatever it showed before.
        mAppInfoUninstallSwitch.setVisibility(View.GONE);
        if (deviceItem != null && !App.getInstance().isDeviceItemEmpty() && deviceItem.getSdk() > 23) {
            mAppInfoUninstallSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores all five launch-bar slots from Prefs, in slot order 1 to 5.
     */
    private void setDataForLaunchBarSpinners() {
        setLaunchBarSelected(1);
        setLaunchBarSelected(2);
        setLaunchBarSelected(3);
        setLaunchBarSelected(4);
        setLaunchBarSelected(5);
    }

    /**
     * Replaces the indicator adapter data first, so the positions chosen by setIndicatorSelected
     * refer to the new list. A null list keeps the old data, but the restore still runs against
     * App's current indicator list.
     */
    private void setDataForIndicator() {
        List<AssetItem> listOfWatchPackagesForIndicator = App.getInstance()
                .getListOfWatchPackagesForIndicator("ic_g_", convertDpToPixel(20.0F));
        if (listOfWatchPackagesForIndicator != null && mIndicatorSpinnerAdapter != null) {
            mIndicatorSpinnerAdapter.setData(listOfWatchPackagesForIndicator);
        }
        setIndicatorSelected(1);
        setIndicatorSelected(2);
        setIndicatorSelected(3);
    }

    /**
     * Restores the top row with the one-argument form, then the left (2) and right (3) groups with
     * the two-argument form.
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
     * Base handling runs first. Radio buttons act only when they become checked, so the button
     * being unchecked in the same group does nothing, while switches act on both states and store
     * isChecked. Each button appears in one branch only, so the first match is the only one that
     * runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        super.onCheckedChanged(button, isChecked);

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
            // The warning under each indicator changes before the new state is stored, so the
            // preview reacts even if the store is slow.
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
            // The state is stored before handleShowWatchHand runs; handleShowWatchHandSelected,
            // used by the outer color handlers, reads this stored key rather than the switch.
            updateConfigData("KEY_CONFIG_SHOW_WATCH_HANDS", mShowWatchHandsSwitch.isChecked());
            handleShowWatchHand(mShowWatchHandsSwitch.isChecked());
        }
        else if (button == mTimeTopRb && isChecked)
            updateConfigData("KEY_CONFIG_TIME_POSITION", 1);
        else if (button == mTimeCenterRb && isChecked)
            updateConfigData("KEY_CONFIG_TIME_POSITION", 2);
        else if (button == mShowWatchHandsAmbientSwitch)
        {
            updateConfigData("KEY_CONFIG_AMBIENT_SHOW_WATCH_HANDS", mShowWatchHandsAmbientSwitch.isChecked());
            // handleShowAmbientContrastHandsPanel reads Prefs, so the store has to come first.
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
            // false keeps handleQaEnabled from setting the switch that just changed; it only
            // updates the layout visibility from the stored value.
            handleQaEnabled(2, false);
        }
        else if (button == mEnableQaRightSwitch) {
            updateConfigData("KEY_CONFIG_QA_RIGHT_ENABLED", mEnableQaRightSwitch.isChecked());
            handleQaEnabled(3, false);
        }
        else if (button == mLanguageEnableTranslationSwitch) {
            updateConfigData("KEY_CONFIG_ENABLE_LOCALIZATION", mLanguageEnableTranslationSwitch.isChecked());
            handleLanguageEnabled();
        }
        else if (button == mShowSecondsHandSwitch) {
            updateConfigData("KEY_CONFIG_SHOW_SECONDS_HANDS", mShowSecondsHandSwitch.isChecked());
            // Only the center circles and the second hand view change; the other hand parts keep
            // their visibility.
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
            // Each of the three full-hour switches redraws all three rows, because the rows depend
            // on different switches.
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
            handleLostConnBlockVisibility();
        }
        else if (button == mLostConnVibrationSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_VIBRATION_ENABLED", mLostConnVibrationSwitch.isChecked());
            handleLostConnBlockVisibility();
        }
        else if (button == mLostConnVibrationNmSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_VIBRATION_NM_ENABLED", mLostConnVibrationNmSwitch.isChecked());
        }
        else if (button == mLostConnWithNotificationSwitch)
        {
            updateConfigData("KEY_CONFIG_LOST_CONN_WITH_NOTIFICATION", mLostConnWithNotificationSwitch.isChecked());
        }
        else if (button == mEnableQaMiddleSwitch)
        {
            updateConfigData("KEY_CONFIG_QA_MIDDLE_ENABLED", mEnableQaMiddleSwitch.isChecked());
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
            handleAutoLockView();
        }
        else if (button == mShowAutoLockIconSwitch)
        {
            updateConfigData("KEY_CONFIG_AUTO_LOCK_ICON_SHOWN", mShowAutoLockIconSwitch.isChecked());
            handleAutoLockView();
        }
        else if (button == mShowMenuIconAmbientSwitch)
        {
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

	/**
	 * The preview icon is hidden first and shown only when auto lock and its icon switch are both
	 * on. Turning auto lock off also hides the icon switch itself.
	 */
	private void handleAutoLockView() {
		mAutoLockIconIv.setVisibility(View.GONE);

		if (mEnableAutoLockSwitch.isChecked()) {
			mShowAutoLockIconSwitch.setVisibility(View.VISIBLE);
			if (mShowAutoLockIconSwitch.isChecked()) {
				mAutoLockIconIv.setVisibility(View.VISIBLE);
			}
		} else {
			mShowAutoLockIconSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the stored ambient hands flag instead of the switch, so callers store the flag before
	 * calling.
	 */
	private void handleShowAmbientContrastHandsPanel() {
		if (Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_WATCH_HANDS", true)) {
			mWatchHandsAmbientContrastLayout.setVisibility(View.VISIBLE);
		} else {
			mWatchHandsAmbientContrastLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Custom photo mode defaults to off, so a fresh install starts with the category photos.
	 */
	private boolean isCustomPhotoUsed() {
		return Prefs.getBoolean("KEY_CONFIG_USE_CUSTOM_PHOTO", false);
	}

	/**
	 * Sets the two photo switches to opposite states from the stored flag. In custom mode
	 * requestCustomImage runs on the calling thread, and a true result hides the preview until
	 * onCustomPhotoReady fills it. Otherwise the stored category photo is requested. With
	 * listeners attached, flipping the switches also runs handlePhotoType.
	 */
	private void handlePhotoTypeSelected() {
		if (isCustomPhotoUsed()) {
			mCustomPhotoSwitch.setChecked(true);
			mCategorySwitch.setChecked(false);
			if (mPhotoApiManager.requestCustomImage()) {
				mPreviewFakeImageView.setVisibility(View.INVISIBLE);
			}
		} else {
			mCustomPhotoSwitch.setChecked(false);
			mCategorySwitch.setChecked(true);
			handleCategoryImageSelected();
		}

		handleCustomPhotoPanelsVisibility();
	}

	@Override
	protected void openCustomPhoto() {
		super.openCustomPhoto();

		// Picking a custom photo from outside the switch first turns custom mode on and stores it,
		// then opens the image chooser.
		if (! isCustomPhotoUsed()) {
			mCustomPhotoSwitch.setChecked(true);
			updateConfigData("KEY_CONFIG_USE_CUSTOM_PHOTO", true);
		}

		runChoosePhotoIntent();
	}

	/**
	 * Requests the stored category photo without writing the id again. When no id is stored, the
	 * preview shows the placeholder first, then photo id 1001 is requested, also without storing
	 * it.
	 */
	private void handleCategoryImageSelected() {
		int imageSelected = Prefs.getInt("KEY_CONFIG_SELECTED_PHOTO_ID", -258561174);
		if (imageSelected != -258561174) {
			setImage(imageSelected, false);
		} else {
			// no photo selected yet: fall back to the default background
			setNoImage(true);
			setImage(1001, false);
		}
	}

	/**
	 * Keeps the two switches opposite. Flipping the other switch runs this method once more for
	 * it, and that inner call sets the first switch to the value it already has, which fires no
	 * callback, so the chain stops after one level. Turning custom on: the inner call stores true
	 * for the category change, then the outer call stores true again and starts the custom image
	 * request.
	 */
	private void handlePhotoType(CompoundButton compoundButton) {
		boolean newValue = compoundButton.isChecked();

		if (compoundButton == mCustomPhotoSwitch) {
			mCategorySwitch.setChecked(! newValue);
		} else if (compoundButton == mCategorySwitch) {
			mCustomPhotoSwitch.setChecked(! newValue);
		}
		updateConfigData("KEY_CONFIG_USE_CUSTOM_PHOTO", mCustomPhotoSwitch.isChecked());
		handleCustomPhotoPanelsVisibility();

		// isCustomPhotoUsed reads Prefs, so this branch depends on updateConfigData having stored
		// the value just written.
		if (isCustomPhotoUsed()) {
			if (newValue && compoundButton == mCustomPhotoSwitch) {
				// requestCustomImage runs on a new thread here, and only the preview change is
				// posted back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mPhotoApiManager.requestCustomImage()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPreviewFakeImageView.setVisibility(View.INVISIBLE);
								}
							});
						}
					}
				}).start();
			}
		} else {
			handleCategoryImageSelected();
		}
	}

	/**
	 * Exactly one of the two panels is visible, chosen by the custom switch alone.
	 */
	private void handleCustomPhotoPanelsVisibility() {
		if (mCustomPhotoSwitch.isChecked()) {
			mCustomPhotoPanel.setVisibility(View.VISIBLE);
			mCategoriesPanel.setVisibility(View.GONE);
		} else {
			mCustomPhotoPanel.setVisibility(View.GONE);
			mCategoriesPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the stored flag, so the translation switch handler stores it before calling.
	 */
	private void handleLanguageEnabled() {
		boolean enabled = Prefs.getBoolean("KEY_CONFIG_ENABLE_LOCALIZATION", false);
		if (enabled) {
			mTranslationLayout.setVisibility(View.VISIBLE);
		} else {
			mTranslationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the label switch from Prefs, default shown. The preview time zone text shows only when
	 * both the label flag and the use-for-digital-time flag are on. With the listener attached, a
	 * flip of the switch makes onCheckedChanged store the same value and call this again, which
	 * then changes nothing.
	 */
	private void handleShowTimezoneLabel() {
		boolean showLabel = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_SHOW_LABEL", true);
		boolean showTzForDigitalTime = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_USE_FOR_DIGI_TIME", false);

		mTimezoneShowLabelSwitch.setChecked(showLabel);
		if (showLabel) {
			mShowTimezoneLabelLayout.setVisibility(View.VISIBLE);
		} else {
			mShowTimezoneLabelLayout.setVisibility(View.GONE);
		}

		if (showTzForDigitalTime && showLabel) {
			mTimezoneTv.setVisibility(View.VISIBLE);
		} else {
			mTimezoneTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the custom label editor when the stored flag is set, then redraws the label from the
	 * custom or automatic value.
	 */
	private void handleEditTimezoneLabel() {
		boolean editLabel = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_IS_CUSTOM_LABEL", false);

		mTimezoneEditLabelSwitch.setChecked(editLabel);
		if (editLabel) {
			mTimezoneEditLabelLayout.setVisibility(View.VISIBLE);
		} else {
			mTimezoneEditLabelLayout.setVisibility(View.GONE);
		}

		handleTimeZoneLabelText(false, null);
	}

	/**
	 * The label options depend on the digital-time flag, so label visibility is recomputed right
	 * after it.
	 */
	private void handleShowTimezoneOptions() {
		boolean showTimeZone = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_USE_FOR_DIGI_TIME", false);

		mTimezoneEnableForDigitalTimeSwitch.setChecked(showTimeZone);
		if (showTimeZone) {
			mShowTimezoneLayout.setVisibility(View.VISIBLE);
		} else {
			mShowTimezoneLayout.setVisibility(View.GONE);
		}

		handleShowTimezoneLabel();
	}

	// type 2 = left quick access, type 3 = right quick access
	private void handleQaEnabled(int type, boolean setCheckboxValue) {
		// Any other type changes nothing. The preview icon layout and the settings layout for a
		// side always share one visibility.
		boolean enabled;
		if (type == 2) {
			enabled = Prefs.getBoolean("KEY_CONFIG_QA_LEFT_ENABLED", false);
			if (setCheckboxValue) {
				mEnableQaLeftSwitch.setChecked(enabled);
			}
			if (enabled) {
				mLeftQaLayout.setVisibility(View.VISIBLE);
				mLeftQaIconLayout.setVisibility(View.VISIBLE);
			} else {
				mLeftQaLayout.setVisibility(View.GONE);
				mLeftQaIconLayout.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			enabled = Prefs.getBoolean("KEY_CONFIG_QA_RIGHT_ENABLED", false);
			if (setCheckboxValue) {
				mEnableQaRightSwitch.setChecked(enabled);
			}
			if (enabled) {
				mRightQaLayout.setVisibility(View.VISIBLE);
				mRightQaIconLayout.setVisibility(View.VISIBLE);
			} else {
				mRightQaLayout.setVisibility(View.GONE);
				mRightQaIconLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits the stored milliseconds into hour and minute: minutes are total minutes mod 60, hours
	 * are total hours mod 24. For 5,400,000 ms that gives 90 minutes, so minute 30, and 1 hour, so
	 * 1:30. Values of 24 hours or more wrap around.
	 */
	private void handleNightModeAutomaticSelected() {
		long timeFromValue = Prefs.getLong("KEY_CONFIG_NIGHT_MODE_AUTOMATIC_FROM", 21600000L); //06:00:00
		long timeToValue = Prefs.getLong("KEY_CONFIG_NIGHT_MODE_AUTOMATIC_TO", 72000000L); //20:00:00
		mTimeToMinute = (int)((timeToValue / DateUtils.MINUTE_IN_MILLIS) % 60L);
		mTimeToHour   = (int)((timeToValue / DateUtils.HOUR_IN_MILLIS) % 24L);
		mTimeFromMinute = (int)((timeFromValue / DateUtils.MINUTE_IN_MILLIS) % 60L);
		mTimeFromHour   = (int)((timeFromValue / DateUtils.HOUR_IN_MILLIS) % 24L);

		handleShowNightModeBrightnessLayout();
	}

	private boolean isWatchHandShown() {
		return Prefs.getBoolean("KEY_CONFIG_SHOW_WATCH_HANDS", true);
	}

	private void handleShowWatchHandSelected() {
		boolean shown = isWatchHandShown();
		handleShowWatchHand(shown);
	}

	/**
	 * Shows or hides the hand images, the hand color rows and the transparency row together, then
	 * defers to handleShowSecondHand. That call comes last and so decides the final visibility of
	 * mSecondHandView.
	 */
	private void handleShowWatchHand(boolean showWatchHand) {
		int visibility = showWatchHand ? View.VISIBLE : View.GONE;

		mHandIv.setVisibility(visibility);
		mHandAccentIv.setVisibility(visibility);
		mSecondHandView.setVisibility(visibility);
		mSecondHandLayout.setVisibility(visibility);
		mHandInnerColorLayout.setVisibility(visibility);
		mHandOuterColorLayout.setVisibility(visibility);
		mHandTransparencyLayout.setVisibility(visibility);

		handleShowSecondHand(mShowSecondsHandSwitch.isChecked());
	}

	/**
	 * When shown, the center circle drawable follows the stored outer color: 1 black, 2 gray, 3
	 * white. Any other value keeps the current drawable. Both circles and the second hand view are
	 * shown or hidden together.
	 */
	private void handleShowSecondHand(boolean showSecondHand) {
		int defaultHandOuterColor = Const.getDefaultHandOuterColor(9);
		int colorSelected = Prefs.getInt("KEY_CONFIG_HAND_OUTER_COLOR", defaultHandOuterColor);

		if (showSecondHand) {
			int colorResId = 0;
			switch (colorSelected) {
				case 1:
					colorResId = R.drawable.ic_mid_black;
					break;
				case 2:
					colorResId = R.drawable.ic_mid_gray;
					break;
				case 3:
					colorResId = R.drawable.ic_mid_white;
					break;
			}
			if (colorResId != 0) {
				mMidSecondCircle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), colorResId));
			}
			mMidSecondCircle.setVisibility(View.VISIBLE);

			mMidCircle.setVisibility(View.VISIBLE);
			mSecondHandView.setVisibility(View.VISIBLE);
		} else {
			mMidCircle.setVisibility(View.GONE);
			mMidSecondCircle.setVisibility(View.GONE);
			mSecondHandView.setVisibility(View.GONE);
		}
	}

	/**
	 * The main time text is hidden with INVISIBLE, so the layout around it keeps its space; the
	 * AM/PM and seconds use GONE. setTimeAndDate then decides the AM/PM marker again.
	 */
	private void handleShowDigitalTime(boolean showDigitalTime) {
		if (showDigitalTime) {
			mAmPmTv.setVisibility(View.VISIBLE);
			mTimeTv.setVisibility(View.VISIBLE);
			mSecondTv.setVisibility(View.VISIBLE);
		} else {
			mAmPmTv.setVisibility(View.GONE);
			mTimeTv.setVisibility(View.INVISIBLE);
			mSecondTv.setVisibility(View.GONE);
		}

		setTimeAndDate();
	}

	private void handleShowDate(boolean show) {
		if (show) {
			mDayTv.setVisibility(View.VISIBLE);
		} else {
			mDayTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Each indicator has its own warning, shown while that indicator is off.
	 */
	private void handleShowIndicator(Switch indicator, boolean isShown) {
		if (indicator == mShowLeftIndicatorSwitch) {
			if (isShown) {
				mBatteryIndicatorWarning.setVisibility(View.GONE);
			} else {
				mBatteryIndicatorWarning.setVisibility(View.VISIBLE);
			}
		} else if (indicator == mShowMidIndicatorSwitch) {
			if (isShown) {
				mFitIndicatorWarning.setVisibility(View.GONE);
			} else {
				mFitIndicatorWarning.setVisibility(View.VISIBLE);
			}
		} else if (indicator == mShowRightIndicatorSwitch) {
			if (isShown) {
				mWeatherIndicatorWarning.setVisibility(View.GONE);
			} else {
				mWeatherIndicatorWarning.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The radio pairs call these only for the newly checked button, so each tap stores one unit
	 * value.
	 */
	private void handleUnit(boolean isCelsius) {
		updateConfigData("CONFIG_TEMPERATURE_UNIT_IN_CELSIUS", isCelsius);
	}

	private void handleSpeedUnit(boolean isMetric) {
		updateConfigData("CONFIG_SPEED_UNIT_IN_METRIC", isMetric);
	}

	// converts e.g. "5 min" into milliseconds
	private int convertTimeStringToInt(String text) {
		// Expects a count, a space and a unit word, with the unit matched by prefix, so 4 hours
		// gives 14,400,000 and matches the four-hour default. An unknown unit returns 0. The math
		// is done in int, so hour counts above 596 do not fit.
		String[] parts = text.split(" ");
		int result = 0;
		if (parts[1].startsWith("hour")) {
			result = 60 * 60 * 1000 * Integer.parseInt(parts[0]);
		} else if (parts[1].startsWith("min")) {
			result = 60 * 1000 * Integer.parseInt(parts[0]);
		} else if (parts[1].startsWith("sec")) {
			result = 1000 * Integer.parseInt(parts[0]);
		}
		return result;
	}

	// converts e.g. "15 sec" into milliseconds, "default" into 0
	private int convertScreenTimeStringToInt(String text) {
		// Only the first word is read, and it is always taken as seconds; the unit word is not
		// looked at. So 30 sec gives 30,000, and a first word of default in any case gives 0.
		String[] parts = text.split(" ");
		int result = 0;
		if (parts.length > 0 && !parts[0].equalsIgnoreCase("default")) {
			result = 1000 * Integer.parseInt(parts[0]);
		}
		return result;
	}

    /**
     * Stores the new state, then shows the upgrade text and button only while locked; when
     * unlocked the button becomes INVISIBLE and keeps its space. The premium controls listed below
     * are enabled or disabled to match, the state goes to the config, ads follow the opposite
     * state, and the photo rows are rebuilt only on unlock so their more buttons become enabled.
     */
    @Override
    public void onPremiumFeaturesStateChange(boolean oPremiumUnlocked) {
        super.onPremiumFeaturesStateChange(oPremiumUnlocked);
        this.mIsPremiumEnabled = oPremiumUnlocked;

        if (oPremiumUnlocked) {
            mPremiumContentTv.setVisibility(View.GONE);
            mPremiumContentButton.setVisibility(View.INVISIBLE);
        } else {
            mPremiumContentTv.setVisibility(View.VISIBLE);
            mPremiumContentButton.setVisibility(View.VISIBLE);
        }

        onEnableDisablePremium(oPremiumUnlocked);

        disableEnableControls(oPremiumUnlocked, mDonateParentLayout);
        disableEnableControls(oPremiumUnlocked, mPremiumContentLayout);
        disableEnableControls(oPremiumUnlocked, mCustomPhotoLayout);

        setViewEnabled(mCustomPhotoIv, oPremiumUnlocked);

        setViewEnabled(mCategorySwitch, oPremiumUnlocked);

        // Disabling the picker also makes mColorPickerLayout intercept its touches, through the
        // listener set in onInitViews.
        disableEnableControls(oPremiumUnlocked, mColorPickerLayout);
        setViewEnabled(mColorPicker, oPremiumUnlocked);
        setViewEnabled(mSVBar, oPremiumUnlocked);

        setViewEnabled(mBorderColorSpinner, oPremiumUnlocked);

        setViewEnabled(mIndicatorSizeSpinner, oPremiumUnlocked);
        setViewEnabled(mShortcutSizeSpinner, oPremiumUnlocked);

        setViewEnabled(mShorcutSpinner1, oPremiumUnlocked);
        setViewEnabled(mShorcutSpinner2, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinner1, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinner2, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinner3, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinner4, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerL1, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerL2, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerL3, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerL4, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerR1, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerR2, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerR3, oPremiumUnlocked);
        setViewEnabled(mQaShortcutSpinnerR4, oPremiumUnlocked);

        setViewEnabled(mLeftIndicatorSpinner, oPremiumUnlocked);
        setViewEnabled(mRightIndicatorSpinner, oPremiumUnlocked);
        setViewEnabled(mMidIndicatorSpinner, oPremiumUnlocked);

        setViewEnabled(mDateFormatSpinner, oPremiumUnlocked);

        setViewEnabled(mLanguageSpinner, oPremiumUnlocked);
        setViewEnabled(mLanguageEnableTranslationSwitch, oPremiumUnlocked);

        setViewEnabled(mTimeZoneSpinner, oPremiumUnlocked);
        setViewEnabled(mTimezoneShowLabelSwitch, oPremiumUnlocked);
        setViewEnabled(mTimezoneEnableForDigitalTimeSwitch, oPremiumUnlocked);
        setViewEnabled(mTimezoneLabelEdt, oPremiumUnlocked);
        setViewEnabled(mTimezoneEditLabelSwitch, oPremiumUnlocked);
        setViewEnabled(mTimezoneIgnoreDstSwitch, oPremiumUnlocked);

        setViewEnabled(mRenderNoDataSwitch, oPremiumUnlocked);
        setViewEnabled(mAppInfoUninstallSwitch, oPremiumUnlocked);

        setViewEnabled(mScreenTimeSpinner, oPremiumUnlocked);
        setViewEnabled(mIntervalSpinner, oPremiumUnlocked);

        setViewEnabled(mTimeTextSizeSpinner, oPremiumUnlocked);
        setViewEnabled(mWeatherUpdateInvervalLayout, oPremiumUnlocked);

        setViewEnabled(mLeftTopLbSpinner, oPremiumUnlocked);
        setViewEnabled(mMiddleTopLbSpinner, oPremiumUnlocked);
        setViewEnabled(mRightTopLbSpinner, oPremiumUnlocked);
        setViewEnabled(mRightBottomLbSpinner, oPremiumUnlocked);
        setViewEnabled(mLeftBottomLbSpinner, oPremiumUnlocked);
        setViewEnabled(mLeftTopLbIv, oPremiumUnlocked);
        setViewEnabled(mMiddleTopLbIv, oPremiumUnlocked);
        setViewEnabled(mRightTopLbIv, oPremiumUnlocked);
        setViewEnabled(mLeftBottomLbIv, oPremiumUnlocked);
        setViewEnabled(mRightBottomLbIv, oPremiumUnlocked);

        setViewEnabled(mSmoothSecondSwitch, oPremiumUnlocked);

        setViewEnabled(mShowWatchHandsSwitch, oPremiumUnlocked);
        setViewEnabled(mEnableQaLeftSwitch, oPremiumUnlocked);

        setViewEnabled(mEnableQaRightSwitch, oPremiumUnlocked);
        setViewEnabled(mShowSecondsHandSwitch, oPremiumUnlocked);

        setViewEnabled(mEnableTopShortcutSwitch, oPremiumUnlocked);
        setViewEnabled(mEnableQaMiddleSwitch, oPremiumUnlocked);
        setViewEnabled(mEnableAutoLockSwitch, oPremiumUnlocked);
        setViewEnabled(mShowAutoLockIconSwitch, oPremiumUnlocked);

        setViewEnabled(mLostConnVibrationNmSwitch, oPremiumUnlocked);
        setViewEnabled(mLostConnVibrationSwitch, oPremiumUnlocked);
        setViewEnabled(mLostConnEnableSwitch, oPremiumUnlocked);
        setViewEnabled(mLostConnWithNotificationSwitch, oPremiumUnlocked);

        setViewEnabled(mPresetParentLayout, oPremiumUnlocked);

        // disable all controls if premium off
        disableEnableControls(oPremiumUnlocked, mPresetParentLayout);

        // update value in config
        updateConfigData("KEY_CONFIG_PREMIUM_UNLOCKED", oPremiumUnlocked);

        setAdsState(!oPremiumUnlocked);

        checkOnSaleWatchFaceItem(oPremiumUnlocked);

        if(oPremiumUnlocked)
            bindPhotoList(oPremiumUnlocked);
    }

    @Override
    protected void onSaveSearchResult(GeoNameResult result) {
        super.onSaveSearchResult(result);
        // A newly saved location starts a manual weather refresh.
        startWeatherManualUpdate();
    }

    /**
     * Puts the fresh package list into the shared quick-access adapter, restores the saved
     * quick-access, indicator and launch-bar choices, and only then attaches their listeners
     * through setIndicatorListeners. A null list leaves the old adapter data in place.
     */
    @Override
    protected void onQuickActionPopulated() {
        super.onQuickActionPopulated();
        List<AssetItem> packages = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(20.0F));
        if (packages != null && mQaSpinnerAdapter != null){
            mQaSpinnerAdapter.setData(packages);
        }

        Log.d("H_WF", "onQuickActionPopulated data populated count:" + (packages != null ? packages.size() : 0));

        setDataForQa();
        setDataForIndicator();
        setDataForLaunchBarSpinners();
        setIndicatorListeners();
    }

    @Override
    protected void setIndicatorListeners(){
        // Runs the base listeners first, then replaces the listeners on all twenty quick-access,
        // indicator and launch-bar spinners.
        super.setIndicatorListeners();
        setQaSpinnersListeners();
        setIndicatorSpinnersListeners();
        setLaunchBarSpinnersListeners();
    }

    @Override
    protected void onLogSend(String logText) {
        super.onLogSend(logText);
        // Keeps the last sent log text in Prefs.
        Prefs.putString("KEY_LAST_LOG_TAG", logText);
    }

    /**
     * Rebuilds one row per category in mCategoriesContainer. Row inflation runs on the calling
     * thread, while clearing, adding rows and image loads are posted with runOnUiThread; posts run
     * in order, so the clear comes before the new rows. The refresh button is rebound on each call
     * to rerun the photo mediation.
     */
    private void bindPhotoList(boolean oPremiumUnlocked) {
        final List<CategoryPhoto> categoryPhotoList = mPhotoApiManager.getCategoryPhotoList();
        final LinearLayout containerView = mCategoriesContainer;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty-photo layout is hidden here and shown again below only when the
                // catalogue is empty.
                if (containerView != null && containerView.getChildCount() > 0)
                    containerView.removeAllViews();
                mEmptyPhotoLayout.setVisibility(View.GONE);
            }
        });

        mRefreshPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoApiManager.runMediation();
            }
        });

        if (categoryPhotoList != null && categoryPhotoList.size() > 0 && containerView != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < categoryPhotoList.size(); i++) {
                final View row = inflater.inflate(R.layout.inc_photo_category_item_layout, null);
                TextView categoryTitleTv = row.findViewById(R.id.categoryTitleTv);
                Button moreBtn = row.findViewById(R.id.morePhotoBtn);

                // All three author and picture slots start invisible; only the first photoCount
                // slots are filled and shown.
                row.findViewById(R.id.author1Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.author2Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.author3Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture1Iv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture2Iv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture3Iv).setVisibility(View.INVISIBLE);

                CategoryPhoto categoryPhoto = categoryPhotoList.get(i);
                final Category category = categoryPhoto.getCategory();
                if (category != null) {
                    categoryTitleTv.setText(category.getName());
                    moreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the category screen with the category id and name as extras.
                            // Its result returns to onActivityResult under request code 4521 with
                            // the chosen photo id.
                            Intent categoryIntent = new Intent(getApplicationContext(), CategoryActivity.class);
                            categoryIntent.putExtra("INTENT_EXTRA_INT", category.getId());
                            categoryIntent.putExtra("INTENT_EXTRA_STRING", category.getName());
                            // 4521: request code of the category photo picker
                            ConfigActivity.this.startActivityForResult(categoryIntent, 4521);
                        }
                    });

                    // More buttons follow the premium flag passed in, so a locked screen cannot
                    // open the full category list.
                    setViewEnabled(moreBtn, oPremiumUnlocked);
                }

                // At most three photos are shown per category: five photos show three, and two
                // photos fill two slots and leave the third invisible.
                int photoCount = categoryPhoto.getPhotoList().size() < 3 ? categoryPhoto.getPhotoList().size() : 3;
                for (int j = 0; j < photoCount; j++) {
                    final Photo photoItem = categoryPhoto.getPhotoList().get(j);
                    TextView authorTv = null;
                    ImageView iconIv = null;
                    switch (j) {
                        case 0: {
                            authorTv = row.findViewById(R.id.author1Tv);
                            iconIv = row.findViewById(R.id.picture1Iv);
                            break;
                        }
                        case 1: {
                            authorTv = row.findViewById(R.id.author2Tv);
                            iconIv = row.findViewById(R.id.picture2Iv);
                            break;
                        }
                        case 2: {
                            authorTv = row.findViewById(R.id.author3Tv);
                            iconIv = row.findViewById(R.id.picture3Iv);
                            break;
                        }
                    }

                    if (authorTv != null) {
                        authorTv.setVisibility(View.VISIBLE);
                        authorTv.setText(photoItem.getAuthor());
                    }

                    try {
                        final ImageView iconIvTarget = iconIv;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iconIvTarget != null) {
                                    iconIvTarget.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(photoItem.getLink())) {
                                        // Links get query parameters appended asking for a 120 by
                                        // 120 cropped JPEG. An empty link shows the placeholder
                                        // icon instead.
                                        Picasso.with(getApplicationContext())
                                                .load(photoItem.getLink() + "?fm=jpg&w=120&h=120&fit=crop")
                                                .into(iconIvTarget);
                                    } else {
                                        Picasso.with(getApplicationContext())
                                                .load(R.drawable.ic_no_icon_found_placeholder)
                                                .into(iconIvTarget);
                                    }

                                    iconIvTarget.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping a thumbnail stores its photo id and requests
                                            // that photo for the preview.
                                            setImage(photoItem.getId());
                                        }
                                    });
                                }
                            }
                        });

                    } catch (Exception ex) {
                        Log.d("H_WF", "bindMoreWatchFace - Chyba pri nahravani ikony more app. ex:" + ex.getMessage());
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.addView(row);
                    }
                });
            }
        } else {
            // Photo list is empty!
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyPhotoLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A category result without the photo extra passes the sentinel id to setImage, which stores
     * it. The picked-image branch expects data to carry the content Uri; the decoded bitmap goes
     * to saveCustomImage, and a read failure is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4521: category photo picker, SELECT_PICTURE_REQUEST: custom image picker
        if (requestCode == 4521 && resultCode == Activity.RESULT_OK) {
            int selectedPhotoId = -258561174;
            if (data != null && data.hasExtra("INTENT_EXTRA_INT"))
                selectedPhotoId = data.getIntExtra("INTENT_EXTRA_INT", -258561174);

            Const.logPhotoPush("onActivityResult selectedPhotoId:" + selectedPhotoId + " resultCode:" + resultCode);
            Log.d("H_WF", "onActivityResult selectedPhotoId:" + selectedPhotoId + " resultCode:" + resultCode);

            setImage(selectedPhotoId);
        } else if (requestCode == SELECT_PICTURE_REQUEST && resultCode == Activity.RESULT_OK) {
            final Uri imageUri = data.getData();
            try {
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                mPhotoApiManager.saveCustomImage(selectedImage);
            } catch (IOException e) {
                Log.e("H_WF", "onActivityResult get bitmap from image uri failed: e:" + e.getMessage());
            }
        }
    }

    private void setImage(int id) {
        setImage(id, true);
    }
    /**
     * Stores the id only when needUpdate is true, then asks PhotoApiManager for the photo. When
     * getPhotoById returns null nothing else happens. A false result from requestImage hides the
     * preview until onPhotoDownloaded shows the bitmap.
     */
    private void setImage(int id, boolean needUpdate) {
        if(needUpdate)
            updateConfigData("KEY_CONFIG_SELECTED_PHOTO_ID", id);

        Const.logPhotoPush("ConfigActivity setImage:" + id);

        Photo photo = mPhotoApiManager.getPhotoById(id);
        if (photo != null){
            if (!mPhotoApiManager.requestImage(photo)){
                mPreviewFakeImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPhotoDownloaded(final Bitmap bitmap, final File file, boolean isFromCache, String id) {
        // The preview is made visible before the bitmap is set, so a failing set still leaves it
        // visible with its old image; the failure is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewFakeImageView.setVisibility(View.VISIBLE);
                try {
                    mPreviewFakeImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    Const.logPhotoPush("onPhotoDownloaded e:" + e.getMessage());
                    Log.e("H_WF", "onPhotoDownloaded e:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Only the first letter of the template string counts, case-insensitively. "W" maps to
     * Color.WHITE and outline 2, "B" maps to Color.BLACK and outline 1. Any other letter, an
     * empty string or null gives the no-outline sentinel and outline 3. handleOutlineSelected reads
     * these stored values back.
     */
    private void handleOutline(String selectedTemplateString) {
        int shadowColor;
        int outlineProperty;
        if (!TextUtils.isEmpty(selectedTemplateString)) {
            String firstChar = selectedTemplateString.substring(0, 1).toUpperCase();
            switch (firstChar) {
                case "W":
                    shadowColor = Color.WHITE;
                    outlineProperty = 2;
                    break;
                case "B":
                    shadowColor = Color.BLACK;
                    outlineProperty = 1;
                    break;
                default:
                    shadowColor = -258561174;
                    outlineProperty = 3;
                    break;
            }
        } else {
            shadowColor = -258561174;
            outlineProperty = 3;
        }
        // The shadow and the outline tint are applied before the choice is stored.
        setTextShadow(shadowColor);
        setMarkerHourMinuteOutline(shadowColor);
        updateConfigData("KEY_CONFIG_SELECTED_OUTLINE", outlineProperty);
        // Shows the outlines again as a restart does: the numbers outline by type, then the
        // marker outline and tint from the stored choice.
        handleNumbersTypeSelected();
    }

    /**
     * With a color, both outline images are tinted but their visibility is left alone. With the
     * sentinel, both are hidden.
     */
    private void setMarkerHourMinuteOutline(int shadowColor) {
        if (shadowColor != -258561174) {
            setTintToImageView(shadowColor, mMarkersFakeOutline);
            setTintToImageView(shadowColor, mNumbersImageViewOutline);
        } else {
            mMarkersFakeOutline.setVisibility(View.INVISIBLE);
            mNumbersImageViewOutline.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes color the current accent: updates the cache, the text colors and the marker and
     * numbers tints, then redraws the outline, second hand color and hand type. Those read the
     * accent through getAccentColor and see this value while the cache flag is set; if the flag
     * was cleared, getAccentColor reloads the stored color instead.
     */
    private void setColors(int color) {
        mAccentColor = color;

        mTimeTv.setTextColor(color);
        mDayTv.setTextColor(color);
        mSecondTv.setTextColor(color);
        mAmPmTv.setTextColor(color);

        setTintToImageView(color, mMarkersImageView);
        setTintToImageView(color, mNumbersImageView);

        handleOutlineSelected();
        handleSecondsColorSelected();
        handleHandsSelected();

        // The watcher is detached while the field is written, so this text change is not sent back
        // into the picker.
        hexTextWatcher(false);
        String hex = Integer.toHexString(color);
        if (!TextUtils.isEmpty(hex) && hex.length() > 1) {
            // Drops the first two hex digits, the alpha of an opaque color: 0xFF3366CC prints as
            // ff3366cc, and the field shows 3366cc.
            mHexColorEdt.setText(hex.substring(2));
        }
        hexTextWatcher(true);

    }

    /**
     * Maps the stored outline, default 1, to a letter and a color: 2 is W with white, 1 is B with
     * black, anything else is N with the sentinel. It selects the first outline label starting
     * with that letter, without animation, and shows the marker outline only for white or black.
     */
    private void handleOutlineSelected() {
        String[] array                   = getResources().getStringArray(R.array.outline_array);
        String   selectedTemplateString  = Prefs.getInt("KEY_CONFIG_SELECTED_OUTLINE", 1) + "";
        mMarkersFakeOutline.setVisibility(View.INVISIBLE);
        int     shadowColor;
        String  firstChar;
        switch (selectedTemplateString) {
            case "2":
                shadowColor = Color.WHITE;
                firstChar = "W";
                mMarkersFakeOutline.setVisibility(View.VISIBLE);
                break;
            case "1":
                shadowColor = Color.BLACK;
                firstChar = "B";
                mMarkersFakeOutline.setVisibility(View.VISIBLE);
                break;
            default:
                shadowColor = -258561174;
                firstChar = "N";
                break;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i].substring(0, 1).toUpperCase().equalsIgnoreCase(firstChar)) {
                mBorderColorSpinner.setSelection(i, false);
                break;
            }
        }
        setTextShadow(shadowColor);
        setMarkerHourMinuteOutline(shadowColor);
    }

    /**
     * With the sentinel, a zero radius removes the shadow from the four time and date texts. Any
     * other color draws a shadow of radius 2 px, offset 2 px right and 2 px down.
     */
    private void setTextShadow(int shadowColor) {
        if (shadowColor == -258561174) {
            mTimeTv.setShadowLayer(0, 0, 0, Color.BLACK);
            mDayTv.setShadowLayer(0, 0, 0, Color.BLACK);
            mSecondTv.setShadowLayer(0, 0, 0, Color.BLACK);
            mAmPmTv.setShadowLayer(0, 0, 0, Color.BLACK);
        } else {
            mTimeTv.setShadowLayer(2, 2, 2, shadowColor);
            mDayTv.setShadowLayer(2, 2, 2, shadowColor);
            mSecondTv.setShadowLayer(2, 2, 2, shadowColor);
            mAmPmTv.setShadowLayer(2, 2, 2, shadowColor);
        }
    }

    /**
     * Runs on the UI thread. A photo fills both the preview and the custom photo thumbnail; a null
     * photo shows the placeholder; any exception is only logged.
     */
    @Override
    public void onCustomPhotoReady(final Bitmap photo, File file, String message, final boolean fromCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (photo != null) {
                        mPreviewFakeImageView.setVisibility(View.VISIBLE);
                        mPreviewFakeImageView.setImageBitmap(photo);

                        mCustomPhotoIv.setImageBitmap(photo);

                        // request a push only when the photo did not come from the cache
                        if (!fromCache) {
                            startCompanionService("ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST");
                        }
                    } else {
                        setNoImage(false);
                    }


                } catch (Exception e) {
                    Log.e("H_WF", "onCustomPhotoReady e:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the small placeholder drawable in the preview and makes sure the preview is visible.
     */
    protected void setNoImage(boolean changeWallpaperId) {
        mPreviewFakeImageView.setVisibility(View.VISIBLE);
        mPreviewFakeImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_no_image_small_green2));
    }

    /**
     * Only this throttler's request code stores the accent color, so other throttled values
     * handled by the base class pass through untouched.
     */
    @Override
    public void onValueChangedFinished(int reqId, int value) {
        super.onValueChangedFinished(reqId, value);
        if (reqId == mColorValueChangedThrottler.getRequestCode()) {
            updateConfigData("CONFIG_ACCENT_COLOR", value);
            Log.d("H_WF", "onValueChangedFinished");
        }
    }

    /**
     * The cache is cleared before super runs, so anything super triggers that calls getAccentColor
     * reads the newly stored color.
     */
    @Override
    public void onConfigChanged(List<String> list) {
        if (list.contains("CONFIG_ACCENT_COLOR")) {
            mIsAccentColorSet = false;
        }

        super.onConfigChanged(list);
    }

    @Override
    public void onDeviceInfoReceived(DeviceItem item) {
        // Posts the uninstall-switch refresh to the UI thread, so this callback can be delivered
        // on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAW2Visibility();
            }
        });
    }

    @Override
    protected String getGAPageName() {
        return "ConfigActivity";
    }

    private void handleNightModeAutomatic() {

    }

    private void handleShowNightModeBrightnessLayout() {

    }

    /**
     * The grayscale notice follows the stored flag, which defaults to on.
     */
    private void handleGrayScaleAmbientColor() {
        mGrayScaleAlertTv.setVisibility(Prefs.getBoolean("KEY_CONFIG_ENABLE_GRAYSCALE_FOR_OLED", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * Progress maps one higher: 0 gives level 1 and 4 gives level 5.
     */
    private int getBrightnessLevelByProgress(int progress) {
        return progress + 1;
    }

    /**
     * Adds or removes the one shared watcher. Calls must alternate, since adding twice would
     * register it twice and a single remove would then leave one copy active.
     */
    private void hexTextWatcher(boolean isOn) {
        if (isOn) {
            mHexColorEdt.addTextChangedListener(mHexTextWatcher);
        } else {
            mHexColorEdt.removeTextChangedListener(mHexTextWatcher);
        }
    }

    /**
     * Divides by 10 for alpha, so 7 gives 0.7 and 10 gives fully opaque. The hand images, the
     * second hand and both center circles all take the same alpha.
     */
    @Override
    protected void onHandTransparencyUpdated(int value) {
        super.onHandTransparencyUpdated(value);
        float alpha = value / 10f;
        mSecondHandView.setAlpha(alpha);
        mHandIv.setAlpha(alpha);
        mHandAccentIv.setAlpha(alpha);
        mMidCircle.setAlpha(alpha);
        mMidSecondCircle.setAlpha(alpha);
    }

    /**
     * Theme icon taps come through here, which also stores the picked theme color.
     */
    private void handleSelected(View v) {
        handleSelected(v, true);
    }

    /**
     * Selects v, clears the selection of every other background view and takes the accent color at
     * v's index. mAccentColors must stay index-aligned with mBgViews and be at least as long. With
     * a null v nothing is deselected and the current accent color is reapplied. When changeColor
     * is false the preview updates but the color is not written to the config.
     */
    private void handleSelected(View v, boolean changeColor) {
        if (v != null) {
            v.setSelected(true);
        }

        // -258561174 marks that no background view matched
        int newSelected = -258561174;
        int color       = getAccentColor();

        if (mBgViews != null) {
            for (int i = 0; i < mBgViews.size(); i++) {
                if (v != null) {
                    // Views are compared by id. The matching view stays selected and every other
                    // one is deselected; with a null v the loop changes nothing.
                    if (v.getId() != mBgViews.get(i).getId()) {
                        mBgViews.get(i).setSelected(false);
                    } else {
                        newSelected = i;
                    }
                }
            }
        }

        if (newSelected != -258561174) {
            mSelected = newSelected;
            // The color comes from the theme list at the matching index. mColorPicker.setColor and
            // setColors then bring the picker and the preview to it.
            color = mAccentColors.get(newSelected);
        }


        mColorPicker.setColor(color);
        setColors(color);

        if (changeColor) {
            updateConfigData("CONFIG_ACCENT_COLOR", color);
        }
    }

    /**
     * Returns true without adding any items, so the toolbar shows no menu entries from this
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
