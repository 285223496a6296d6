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

/**
 * This activity registers itself as the listener for switches, clicks, photo results, throttled
 * value changes and device info. Every callback from those sources arrives here, so the handlers
 * must check which view or source fired.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, PhotoApiManager.OnPhotoApiPhotoReadyListener, PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener, App.DeviceInfoReceivedListener {

    /**
     * Keep these three codes distinct so each returned result or dialog callback can be matched to
     * the action that started it. All of them stay below 65536, the 16-bit range that the AndroidX
     * activity classes accept for request codes.
     */
    private static final int SELECT_PICTURE_REQUEST = 54785;
    private static final int TIME_PICKER_DIALOG_FROM = 12345;
    private static final int TIME_PICKER_DIALOG_TO = 55545;

    /**
     * ButterKnife assigns these fields from generated code, so they cannot be private. They stay
     * null until binding runs. The declared type must match the view class in the layout, or
     * binding fails.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.scrollView)
    ScrollView mScrollView;

    @BindView(R.id.snackbarPosition)
    CoordinatorLayout mSnackBarPosition;

    @BindView(R.id.focusThiefView)
    View mFocusThiefView;

    @BindView(R.id.previewFake)
    CircleImageView mPreviewFakeImageView;

    @BindView(R.id.circleView)
    CircleProgressView mProgressView;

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

    @BindView(R.id.screenTimeAlert)
    TextView mScreenTimeAlertTv;

    /**
     * This binds noticeGrayScaleColorTv. The field name keeps its own spelling and does not follow
     * the ID.
     */
    @BindView(R.id.noticeGrayScaleColorTv)
    TextView mGrayScaleAlerttTv;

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

    @BindView(R.id.enableQaMiddleSwitch)
    Switch mEnableQaMiddleSwitch;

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

    /**
     * The left-column fields do not follow the ID numbers one to one: L1–L4 bind
     * qaSpinner5–qaSpinner8, and R1–R4 below bind qaSpinner9–qaSpinner12. The first group uses
     * qaSpinner1–qaSpinner4. Keep this mapping when adding or moving spinners in the layout.
     */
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

    @BindView(R.id.enableFullHourSwitch)
    Switch mFullHourEnableSwitch;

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
    /**
     * The field name does not match the ID: this binds unlockPremiumButton. It must be declared as
     * AppCompatButton for the cast at bind time to succeed.
     */
    @BindView(R.id.unlockPremiumButton)
    AppCompatButton mPremiumContentButton;

    @BindView(R.id.showBlackBgAmbientSwitch)
    Switch mShowBlackBgAmbientSwitch;

    @BindView(R.id.showDigitalTimeAmbientSwitch)
    Switch mShowDigitalTimeAmbientSwitch;

    @BindView(R.id.showDigitalDateAmbientSwitch)
    Switch mShowDigitalDateAmbientSwitch;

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

    @BindView(R.id.markersFake)
    ImageView mMarkersImageView;

    @BindView(R.id.markersFakeOutline)
    ImageView mMarkersFakeOutline;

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
    @BindView(R.id.handWhiteRb)
    RadioButton mHandWhiteRb;
    @BindView(R.id.handIv)
    ImageView mHandIv;
    @BindView(R.id.handOuterWhiteRb)
    RadioButton mHandOuterWhiteRb;
    @BindView(R.id.handOuterLTGrayRb)
    RadioButton mHandOuterLTGrayRb;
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

    /**
     * The IDs spell "shorcut" as they appear in the layout. Renaming the field does not change the
     * ID it binds to.
     */
    @BindView(R.id.shorcutSpinner1)
    Spinner mShorcutSpinner1;
    @BindView(R.id.shorcutSpinner2)
    Spinner mShorcutSpinner2;

    @BindView(R.id.showTimezoneLabelLayout)
    LinearLayout mShowTimezoneLabelLayout;
    @BindView(R.id.showTimezoneLayout)
    LinearLayout mShowTimezoneLayout;


    /**
     * Small image views bind by position: leftSmallIv pairs with shortcut 1 and rightSmallIv with
     * shortcut 2.
     */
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
     * An int field starts at 0, and 0 is itself a valid color value. A separate flag is therefore
     * needed to tell whether this value has been assigned.
     */
    private int mAccentColor;

    private TimeZoneAdapter mTimeZoneAdapter;
    /**
     * Declared as the same adapter type as mQaSpinnerAdapter but held in its own field, so the
     * indicator spinners and the quick-action spinners can each be given their own adapter.
     */
    private QuickActionAdapter mIndicatorSpinnerAdapter;
    private LauncherAdapter mActionSpinnerAdapter;
    private QuickActionAdapter mQaSpinnerAdapter;
    private DateFormatAdapter mDateFormatAdapter;
    private AvailableLanguagesAdapter mLanguagesAdapter;

    /**
     * Both start at 0 until assigned, which reads as 00:00. The "from" and "to" pairs are kept
     * separately, and nothing here orders one before the other.
     */
    private int mTimeFromHour;
    private int mTimeFromMinute;

    private int mTimeToHour;
    private int mTimeToMinute;

    /**
     * The activity implements both PhotoApiManager listener interfaces, so this manager can report
     * ready photos and custom-photo results back to it.
     */
    private PhotoApiManager mPhotoApiManager;

    private List<View> mBgVies;

    /**
     * False until set, and it starts false on every new activity instance. Read it before trusting
     * mAccentColor.
     */
    private boolean mIsAccentColorSet;

    /**
     * False by default, so premium-only controls start as not enabled until this flag is set.
     */
    private boolean mIsPremiumEnabled;

    /**
     * The activity implements OnValueChangedFinishedListener so it can receive this throttler's
     * callback.
     */
    private ValueChangeThrottler mColorValueChangedThrottler;

}
