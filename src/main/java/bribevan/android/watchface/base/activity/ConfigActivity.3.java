package bribevan.android.watchface.base.activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pixplicity.easyprefs.library.Prefs;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.util.PhotoApiManager;

/**
 * Activity for watchface configuration
 */
public class ConfigActivity extends BaseAppFeaturesActivity
		implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		PhotoApiManager.OnPhotoApiPhotoReadyListener,
		PhotoApiManager.OnPhotoApiCustomPhotoListener,
		ValueChangeThrottler.OnValueChangedFinishedListener,
		App.DeviceInfoReceivedListener {

	/**
	 * Views are injected by ButterKnife and are null until binding has run; onInitListeners
	 * dereferences them without checks.
	 */
	@BindView(R.id.enableQaLeftSwitch)
	Switch mEnableQaLeftSwitch;

	@BindView(R.id.languageSpinner)
	Spinner mLanguageSpinner;
	@BindView(R.id.dateFormatSpinner)
	Spinner mDateFormatSpinner;

	@BindView(R.id.shorcutSpinner1)
	Spinner mShorcutSpinner1;
	@BindView(R.id.shorcutSpinner2)
	Spinner mShorcutSpinner2;

	@BindView(R.id.intervalSpinner)
	Spinner mIntervalSpinner;
	@BindView(R.id.metricRadioButton)
	RadioButton mMetricRb;
	@BindView(R.id.imperialRadioButton)
	RadioButton mImperialRb;
	@BindView(R.id.celsiusRadioButton)
	RadioButton mCelsiusRb;
	@BindView(R.id.fahrenheitRadioButton)
	RadioButton mFahrenheitRb;

	@BindView(R.id.numbersHourRb)
	RadioButton mNumbersHourRb;
	@BindView(R.id.numbersMinuteRb)
	RadioButton mNumbersMinuteRb;
	@BindView(R.id.numbersPureRb)
	RadioButton mNumbersPureRb;
	@BindView(R.id.indicatorSizeSpinner)
	Spinner mIndicatorSizeSpinner;

	@BindView(R.id.handBlackRb)
	RadioButton mHandBlackRb;
	@BindView(R.id.handWhiteRb)
	RadioButton mHandWhiteRb;
	@BindView(R.id.handAccentRb)
	RadioButton mHandAccentRb;
	@BindView(R.id.launcherType22Rb)
	RadioButton mLauncherType22Rb;
	@BindView(R.id.launcherType32Rb)
	RadioButton mLauncherType32Rb;

	@BindView(R.id.enableHandsShadowSwitch)
	Switch mEnableHandsShadowSwitch;

	@BindView(R.id.secondsWhiteRb)
	RadioButton mSecondsWhiteRb;
	@BindView(R.id.secondsAccentRb)
	RadioButton mSecondsAccentRb;
	@BindView(R.id.handOuterDKGrayRb)
	RadioButton mHandOuterDKGrayRb;
	@BindView(R.id.handOuterLTGrayRb)
	RadioButton mHandOuterLTGrayRb;
	@BindView(R.id.handOuterWhiteRb)
	RadioButton mHandOuterWhiteRb;

	@BindView(R.id.blinkNormalRb)
	RadioButton mBlinkNormalRb;
	@BindView(R.id.blinkFastRb)
	RadioButton mBlinkFastRb;
	@BindView(R.id.blinkSlowRb)
	RadioButton mBlinkSlowRb;

	@BindView(R.id.markerStyle1Rb)
	RadioButton mMarkerStyle1Rb;
	@BindView(R.id.markerStyle2Rb)
	RadioButton mMarkerStyle2Rb;
	@BindView(R.id.markerStyle3Rb)
	RadioButton mMarkerStyle3Rb;
	@BindView(R.id.markerStyle4Rb)
	RadioButton mMarkerStyle4Rb;

	@BindView(R.id.categorySwitch)
	Switch mCategorySwitch;
	@BindView(R.id.customPhotoSwitch)
	Switch mCustomPhotoSwitch;
	@BindView(R.id.languageEnableTranslationSwitch)
	Switch mLanguageEnableTranslationSwitch;
	@BindView(R.id.enableQaRightSwitch)
	Switch mEnableQaRightSwitch;

	@BindView(R.id.renderNoDataSwitch)
	Switch mRenderNoDataSwitch;

	@BindView(R.id.borderColorSpinner)
	Spinner mBorderColorSpinner;
	@BindView(R.id.screenTimeSpinner)
	Spinner mScreenTimeSpinner;
	@BindView(R.id.appInfoUninstallSwitch)
	Switch mAppInfoUninstallSwitch;

	@BindView(R.id.enableFullHourSwitch)
	Switch mFullHourEnableSwitch;
	@BindView(R.id.fullHourSoundSwitch)
	Switch mFullHourSoundSwitch;
	@BindView(R.id.fullHourVibrationSwitch)
	Switch mFullHourVibrationSwitch;

	@BindView(R.id.lostConnVibrationNmSwitch)
	Switch mLostConnVibrationNmSwitch;
	@BindView(R.id.lostConnVibrationSwitch)
	Switch mLostConnVibrationSwitch;
	@BindView(R.id.enableLostConnSwitch)
	Switch mLostConnEnableSwitch;
	@BindView(R.id.lostConnWithNotificationSwitch)
	Switch mLostConnWithNotificationSwitch;

	@BindView(R.id.enableTopShortcutSwitch)
	Switch mEnableTopShortcutSwitch;
	@BindView(R.id.enableQaMiddleSwitch)
	Switch mEnableQaMiddleSwitch;
	@BindView(R.id.enableAutoLockSwitch)
	Switch mEnableAutoLockSwitch;

	/**
	 * Calls super first so the base class listeners are in place, then sets up the color picker
	 * before the spinner and switch listeners of this screen.
	 */
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		initColorPicker();

		// A Spinner reports its initial selection through onItemSelected once it is laid out, so
		// every handler below also runs once without user input and may write config for the
		// preselected item.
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
				// Slot 1 for the first shortcut spinner and slot 2 for the second.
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
				// The adapter items must be Strings, or this cast throws ClassCastException.
				String interval = (String) parentView.getItemAtPosition(position);

				// A string that converts to 0 is not stored, so the previous interval stays in
				// config. handleAlertWeatherInterval is still called, including with 0.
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
				// Position 1 maps to 2, and every other position, including 0, maps to 1. The
				// stored value is therefore always 1 or 2, and the size > 0 check always passes.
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
				// Same mapping as the indicator size: position 1 gives 2, and any other position
				// gives 1.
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
				// Position 1 gives 2, position 2 gives 3, and any other position gives 1, so the
				// stored value is 1 to 3.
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
				// Same 1 to 3 mapping as the normal time text size, stored under the ambient key.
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
				// The displayed label is passed as is, so handleOutline depends on the spinner's
				// item text, not its position.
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
				// Unlike the weather interval, the screen time is stored even when it converts to
				// 0.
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
				// Empty text is passed as "" rather than null, so handleTimeZoneLabelText always
				// gets a non-null string.
				handleTimeZoneLabelText(true, !TextUtils.isEmpty(s) ? s.toString() : "");
			}
		});

		hexTextWatcher(true);

		// All of these buttons share this activity's onCheckedChanged. When a radio button in a
		// group takes the check, the button losing it also fires with isChecked false, so the
		// handler must check that flag.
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
		// Registers this activity with the App instance so device info results arrive in this
		// activity.
		App.getInstance().setDeviceInfoReceivedListener(this);

		mEnableAutoLockSwitch.setOnCheckedChangeListener(this);
		mShowLeftSideQaIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowRightSideQaIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowMenuIconAmbientSwitch.setOnCheckedChangeListener(this);
		mShowAutoLockIconSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Order matters here. The SV bar is attached before the color is set so the bar starts from
	 * the stored accent. The old center color is read back after setColor so the old and new
	 * halves match at start. The listener is attached last, so this initial setColor never reaches
	 * setColors or the throttler.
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
				// Every intermediate color during a drag is recorded in the throttler, which
				// reports back through onValueChangedFinished. setColors still runs on each
				// change, so the preview follows the drag immediately.
				mColorValueChangedThrottler.setLastIntValue(color);
				setColors(color);
			}
		});
	}

	@Override
	protected void removeColorPickerListener() {
		super.removeColorPickerListener();
		// With the listener removed, color changes made from code do not call setColors or touch
		// the throttler until initColorPickerListener runs again.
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
	 * Detaches all three indicator listeners before attaching new ones, so each spinner holds
	 * exactly one listener at a time. The numbers 1, 2 and 3 passed to handleIndicatorSelected
	 * stand for the left, middle and right slots.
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

}
