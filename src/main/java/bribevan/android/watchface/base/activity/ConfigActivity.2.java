package bribevan.android.watchface.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.wearable.Node;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.rengwuxian.materialedittext.MaterialEditText;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.adapter.AvailableLanguagesAdapter;
import bribevan.android.watchface.base.adapter.DateFormatAdapter;
import bribevan.android.watchface.base.adapter.LauncherAdapter;
import bribevan.android.watchface.base.adapter.QuickActionAdapter;
import bribevan.android.watchface.base.adapter.TimeZoneAdapter;
import bribevan.android.watchface.base.ui.ColorPickerLinearLayout;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConfigActivity extends BaseAppFeaturesActivity
        implements View.OnClickListener,
                   CompoundButton.OnCheckedChangeListener,
                   PhotoApiManager.OnPhotoApiPhotoReadyListener,
                   PhotoApiManager.OnPhotoApiCustomPhotoListener,
                   ValueChangeThrottler.OnValueChangedFinishedListener,
                   App.DeviceInfoReceivedListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.snackbarPosition)
    CoordinatorLayout mSnackBarPosition;

    @BindView(R.id.ad_view)
    AdView mAdView;

    @BindView(R.id.scrollView)
    ScrollView mScrollView;

    @BindView(R.id.screenTimeAlert)
    TextView mScreenTimeAlertTv;

    @BindView(R.id.weatherIntervalAlert)
    TextView mWeatherIntervalAlertTv;

    @BindView(R.id.weatherUpdateInvervalLayout)
    RelativeLayout mWeatherUpdateInvervalLayout;

    @BindView(R.id.connectedContainer)
    LinearLayout mConnectedContainer;

    @BindView(R.id.connectedToTv)
    TextView mConnectedToTv;

    @BindView(R.id.notConnectedContainer)
    LinearLayout mNotConnectedContainer;

    @BindView(R.id.weatherIndicatorWarning)
    TextView mWeatherIndicatorWarning;

    @BindView(R.id.theme1Icon)
    ImageView mTheme1Icon;

    @BindView(R.id.theme2Icon)
    ImageView mTheme2Icon;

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

    @BindView(R.id.shorcutSpinner1)
    Spinner mShorcutSpinner1;

    @BindView(R.id.shorcutSpinner2)
    Spinner mShorcutSpinner2;

    @BindView(R.id.timezoneSpinner)
    Spinner mTimeZoneSpinner;

    @BindView(R.id.dateFormatSpinner)
    Spinner mDateFormatSpinner;

    @BindView(R.id.languageSpinner)
    Spinner mLanguageSpinner;

    @BindView(R.id.leftTopLbSpinner)
    Spinner mLeftTopLbSpinner;

    @BindView(R.id.middleTopLbSpinner)
    Spinner mMiddleTopLbSpinner;

    @BindView(R.id.rightTopLbSpinner)
    Spinner mRightTopLbSpinner;

    @BindView(R.id.leftBottomLbSpinner)
    Spinner mLeftBottomLbSpinner;

    @BindView(R.id.rightBottomLbSpinner)
    Spinner mRightBottomLbSpinner;

    @BindView(R.id.leftIndicatorSpinner)
    Spinner mLeftIndicatorSpinner;

    @BindView(R.id.midIndicatorSpinner)
    Spinner mMidIndicatorSpinner;

    @BindView(R.id.rightIndicatorSpinner)
    Spinner mRightIndicatorSpinner;

    @BindView(R.id.picker)
    ColorPicker mColorPicker;

    @BindView(R.id.colorPickerLayout)
    ColorPickerLinearLayout mColorPickerLayout;

    @BindView(R.id.hexColorEdt)
    MaterialEditText mHexColorEdt;

    @BindView(R.id.watchHandsAmbientContrastLayout)
    LinearLayout mWatchHandsAmbientContrastLayout;

    @BindView(R.id.watchHandsAmbientContrastSwitch)
    Switch mWatchHandsAmbientContrastSwitch;

    @BindView(R.id.circleView)
    CircleProgressView mProgressView;

    private List<View>    mBgVies;
    private LauncherAdapter       mActionSpinnerAdapter;
    private QuickActionAdapter    mQaSpinnerAdapter;
    private QuickActionAdapter    mIndicatorSpinnerAdapter;
    private TimeZoneAdapter       mTimeZoneAdapter;
    private DateFormatAdapter     mDateFormatAdapter;
    private AvailableLanguagesAdapter mLanguagesAdapter;

    private boolean mIsAccentColorSet;
    private ValueChangeThrottler mColorValueChangedThrottler;
    private boolean mIsPremiumEnabled;
    private PhotoApiManager mPhotoApiManager;

    private SimpleDateFormat mDateFormat      = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
    private SimpleDateFormat mTimeFormat12    = new SimpleDateFormat("h:mm", Locale.ENGLISH);
    private SimpleDateFormat mTimeFormat24    = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private SimpleDateFormat mDateAmPmFormat  = new SimpleDateFormat("aa");

    private List<Integer> mAccentColors = new ArrayList<>();
    private List<Drawable>   mDrawableSelectors = new ArrayList<>();
    private List<Drawable>   mDrawableCircles   = new ArrayList<>();
    private int               mSelected         = -258561174;

    private Date mDate = new Date();

    // Applies a valid hex color typed by the user to the color picker
    private TextWatcher mHexTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A null or empty editable is passed as an empty string, so validateColor and
            // parseColor never get null.
            boolean isValid = validateColor(!TextUtils.isEmpty(editable) ? editable.toString() : "");
            // A valid value clears the error shown by an earlier invalid one.
            mHexColorEdt.setError(isValid ? null : getString(R.string.set_color_directly_error));
            if (isValid) {
                int color = parseColor(!TextUtils.isEmpty(editable) ? editable.toString() : "");
                mColorPicker.setColor(color);
                // The keyboard is hidden only once a valid color has been applied, so typing
                // continues while the value is still invalid.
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
        // Created and wired before super.onCreate so the manager and its listeners already exist
        // when the base class starts its own setup. onResume and onPause still null-check it.
        mPhotoApiManager = new PhotoApiManager(getApplicationContext(), false);
        mPhotoApiManager.setOnPhotoApiPhotoReadyListener(this);
        mPhotoApiManager.setOnPhotoApiCustomPhotoListener(this);
        // Rebuilds the photo list once downloaded data arrives, using the premium flag current at
        // that moment rather than the one at creation.
        mPhotoApiManager.setOnDataDownloadedListener(() -> bindPhotoList(mIsPremiumEnabled));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(mToolbar);
        // setSupportActionBar must run first; until then getSupportActionBar returns null.
        getSupportActionBar().setTitle("");
        // This activity receives the throttled color callbacks through
        // OnValueChangedFinishedListener.
        mColorValueChangedThrottler = new ValueChangeThrottler(50, this, 123);

        mProgressView.spin();

        handleGDPRMessageAndInitAd();

        mPreviewLayout = findViewById(R.id.previewLayout);
    }

    @Override
    protected void setCoordinatorLayout() {
        mCoordinatorLayout = mSnackBarPosition;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNestedActivityInflated() {

        // These fields are set before the base implementation runs; keep the super call after
        // them.
        mInformationTextView = findViewById(R.id.information_text_view);
        mRemoteOpenButton = findViewById(R.id.remote_open_button);

        bindPhotoList(mIsPremiumEnabled);
        super.onNestedActivityInflated();
    }

    @Override
    protected void onPostApplyPreset() {
        super.onPostApplyPreset();
        // Cleared before reloading so the accent color counts as not yet set for the newly applied
        // preset.
        mIsAccentColorSet = false;
        onSetDataFromPrefs();
    }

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
        setTimeAndDate();
        if (mPhotoApiManager != null) {
            mPhotoApiManager.onResume();
        }

        handleAW2Visibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPhotoApiManager != null) {
            mPhotoApiManager.onPause();
        }
    }


    @Override
    protected void onWearDisconnected() {
        showDisconnectedOrConnectedUI(View.VISIBLE, View.GONE);
    }

    /**
     * Posts to the UI thread, so callers on any thread can switch the two containers. The two
     * arguments are expected to be opposite visibilities.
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
                // A null node still shows the connected container but hides the "connected to"
                // label.
                if (node != null) {
                    mConnectedToTv.setVisibility(View.VISIBLE);
                    mConnectedToTv.setText(getString(R.string.connected_to, node.getDisplayName()));
                    // The node name is stored before handleAW2Visibility runs again, which also
                    // runs from onResume.
                    App.getInstance().setConnectedNode(node.getDisplayName());
                    handleAW2Visibility();
                } else {
                    mConnectedToTv.setVisibility(View.GONE);
                }
            }
        });

        // Runs outside the posted runnable and whether or not the node is null.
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
        // The base class gets every click first; ids not listed below fall through to the empty
        // default.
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
                // Opening the changelog also resets the stored consent.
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
        // The picked image comes back through onActivityResult with this request code, so the
        // handler must check the same value.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 54785);
    }

    @Override
    protected void handlePlusMinus(AppCompatSeekBar seekBar, boolean increase) {
        super.handlePlusMinus(seekBar, increase);
        if (seekBar != null) {
            seekBar.getProgress();
            if (increase) {
                seekBar.getMax();
            }
        }
    }

    @Override
    protected void setPlusMinus(AppCompatSeekBar seekBar) {
        if (seekBar != null) {
            seekBar.getProgress();
            seekBar.getMax();
        }
    }

    /**
     * Minutes are always zero-padded; the hour is never padded. In 24-hour mode 9:05 stays "9:05".
     * Otherwise 0:05 -> "12:05 AM", 12:30 -> "12:30 PM", 15:07 -> "3:07 PM", 9:00 -> "9:00 AM".
     */
    private void setTimeText(Button btn, int hour, int minute) {
        String format = "";
        String minuteText = String.valueOf(minute);
        String hourText = String.valueOf(hour);
        if (minute < 10) {
            minuteText = "0" + minuteText;
        }
        if (!DateFormat.is24HourFormat(getApplicationContext())) {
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
        mColorPickerLayout.setOnInterceptTouchEventListener(new ColorPickerLinearLayout.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
                // Returns true while the picker is disabled, so touches are kept from the disabled
                // picker.
                return !mColorPicker.isEnabled();
            }
        });

        // Theme numbering starts at 1. For each i up to theme_size a color "theme_i" and drawables
        // "themei_selector" and "themei_circle" must exist. getIdentifier returns 0 for a missing
        // name, and loading resource 0 throws Resources.NotFoundException.
        int themeSize = getResources().getInteger(R.integer.theme_size);
        for (int i = 1; i <= themeSize; i++) {
            String name = "theme_" + i;
            int colorRes = getResources().getIdentifier(name, "color", getPackageName());
            // List index 0 holds theme 1, so index = theme number - 1 in all three lists.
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

        // Holds only the two theme icons, whatever theme_size is.
        mBgVies = new ArrayList<>();
        mBgVies.add(mTheme1Icon);
        mBgVies.add(mTheme2Icon);

        mActionSpinnerAdapter = new LauncherAdapter(this, R.layout.inc_spinner_row_with_image, Const
                .getDefaultActionList("ic_g_", getApplicationContext()), convertDpToPixel(20));

        mTimeZoneAdapter = new TimeZoneAdapter(this, android.R.layout.simple_list_item_2, Const
                .getTimeZoneList());

        mDateFormatAdapter = new DateFormatAdapter(this, android.R.layout.simple_list_item_1, Const
                .getDateFormatList());

        mLanguagesAdapter = new AvailableLanguagesAdapter(this, android.R.layout.simple_list_item_1, Const
                .getAvailableLanguagesForApp(1));

        // One adapter instance serves all quick action and top/bottom spinners below, so any
        // change to its data shows in every one of them.
        mQaSpinnerAdapter = new QuickActionAdapter(this, R.layout.inc_spinner_row_with_image, App.getInstance()
                .getListOfWatchPackages("ic_g_", convertDpToPixel(20)), convertDpToPixel(20));

        // Same package source as the quick action adapter, but built with the indicator-specific
        // list.
        mIndicatorSpinnerAdapter = new QuickActionAdapter(this, R.layout.inc_spinner_row_with_image, App.getInstance()
                .getListOfWatchPackagesForIndicator("ic_g_", convertDpToPixel(20)), convertDpToPixel(20));

        // Both alerts start hidden.
        mScreenTimeAlertTv.setVisibility(View.GONE);
        mWeatherIntervalAlertTv.setVisibility(View.GONE);

        mShorcutSpinner1.setAdapter(mActionSpinnerAdapter);
        mShorcutSpinner2.setAdapter(mActionSpinnerAdapter);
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

        mLeftTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mMiddleTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mRightTopLbSpinner.setAdapter(mQaSpinnerAdapter);
        mRightBottomLbSpinner.setAdapter(mQaSpinnerAdapter);
        mLeftBottomLbSpinner.setAdapter(mQaSpinnerAdapter);

        mLeftIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
        mMidIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
        mRightIndicatorSpinner.setAdapter(mIndicatorSpinnerAdapter);
    }

}
