package bribevan.android.watchface.base.activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.util.PhotoApiManager;

/**
 * Configuration screen for the watch face. It keeps each preview view's visibility in step with
 * the stored preferences and the switches that change them.
 */
public class ConfigActivity extends BaseAppFeaturesActivity
		implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		PhotoApiManager.OnPhotoApiPhotoReadyListener,
		PhotoApiManager.OnPhotoApiCustomPhotoListener,
		ValueChangeThrottler.OnValueChangedFinishedListener,
		App.DeviceInfoReceivedListener {

	@BindView(R.id.midCircle) ImageView mMidCircle;
	@BindView(R.id.midSecondCircle) ImageView mMidSecondCircle;
	@BindView(R.id.handIv) ImageView mHandIv;
	@BindView(R.id.handAccentIv) ImageView mHandAccentIv;
	@BindView(R.id.secondHandView) View mSecondHandView;
	@BindView(R.id.secondHandLayout) RelativeLayout mSecondHandLayout;
	@BindView(R.id.handOuterColorLayout) RelativeLayout mHandOuterColorLayout;
	@BindView(R.id.handInnerColorLayout) RelativeLayout mHandInnerColorLayout;

	@BindView(R.id.showRightIndicatorSwitch) Switch mShowRightIndicatorSwitch;
	@BindView(R.id.showMidIndicatorSwitch) Switch mShowMidIndicatorSwitch;
	@BindView(R.id.showLeftIndicatorSwitch) Switch mShowLeftIndicatorSwitch;

	@BindView(R.id.enableAutoLockSwitch) Switch mEnableAutoLockSwitch;
	@BindView(R.id.showAutoLockIconSwitch) Switch mShowAutoLockIconSwitch;
	@BindView(R.id.autoLockIconIv) ImageView mAutoLockIconIv;

	@BindView(R.id.translationLayout) RelativeLayout mTranslationLayout;

	@BindView(R.id.watchHandsAmbientContrastLayout) LinearLayout mWatchHandsAmbientContrastLayout;

	@BindView(R.id.leftQaIconLayout) RelativeLayout mLeftQaIconLayout;
	@BindView(R.id.rightQaIconLayout) RelativeLayout mRightQaIconLayout;

	@BindView(R.id.enableQaRightSwitch) Switch mEnableQaRightSwitch;
	@BindView(R.id.rightQaLayout) LinearLayout mRightQaLayout;

	@BindView(R.id.enableQaLeftSwitch) Switch mEnableQaLeftSwitch;
	@BindView(R.id.leftQaLayout) LinearLayout mLeftQaLayout;

	@BindView(R.id.timeTv) TextView mTimeTv;
	@BindView(R.id.timezoneTv) TextView mTimezoneTv;
	@BindView(R.id.dayTv) TextView mDayTv;
	@BindView(R.id.amPmTv) TextView mAmPmTv;
	@BindView(R.id.secondTv) TextView mSecondTv;

	@BindView(R.id.fitIndicatorWarning) TextView mFitIndicatorWarning;
	@BindView(R.id.batteryIndicatorWarning) TextView mBatteryIndicatorWarning;
	@BindView(R.id.weatherIndicatorWarning) TextView mWeatherIndicatorWarning;

	@BindView(R.id.customPhotoPanel) LinearLayout mCustomPhotoPanel;
	@BindView(R.id.customPhotoSwitch) Switch mCustomPhotoSwitch;
	@BindView(R.id.categoriesPanel) LinearLayout mCategoriesPanel;
	@BindView(R.id.categorySwitch) Switch mCategorySwitch;
	@BindView(R.id.previewFake) CircleImageView mPreviewFakeImageView;

	@BindView(R.id.timezoneEditLabelLayout) RelativeLayout mTimezoneEditLabelLayout;
	@BindView(R.id.timezoneShowLabelSwitch) Switch mTimezoneShowLabelSwitch;
	@BindView(R.id.timezoneEditLabelSwitch) Switch mTimezoneEditLabelSwitch;
	@BindView(R.id.timezoneEnableForDigitalTimeSwitch) Switch mTimezoneEnableForDigitalTimeSwitch;
	@BindView(R.id.showTimezoneLayout) LinearLayout mShowTimezoneLayout;
	@BindView(R.id.showTimezoneLabelLayout) LinearLayout mShowTimezoneLabelLayout;

	@BindView(R.id.showSecondsHandSwitch) Switch mShowSecondsHandSwitch;

	private PhotoApiManager mPhotoApiManager;
	/**
	 * Hours and minutes of the automatic night mode window. They stay 0 until
	 * handleNightModeAutomaticSelected reads the stored millisecond values.
	 */
	private int mTimeToHour = 0;
	private int mTimeToMinute = 0;
	private int mTimeFromHour = 0;
	private int mTimeFromMinute = 0;

	private void handleAutoLockView() {
		// The icon is hidden first and shown again only when both auto-lock switches are checked.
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

	private void handleShowAmbientContrastHandsPanel() {
		if (Prefs.getBoolean("KEY_CONFIG_AMBIENT_SHOW_WATCH_HANDS", true)) {
			mWatchHandsAmbientContrastLayout.setVisibility(View.VISIBLE);
		} else {
			mWatchHandsAmbientContrastLayout.setVisibility(View.GONE);
		}
	}

	private boolean isCustomPhotoUsed() {
		return Prefs.getBoolean("KEY_CONFIG_USE_CUSTOM_PHOTO", false);
	}

	private void handlePhotoTypeSelected() {
		if (isCustomPhotoUsed()) {
			mCustomPhotoSwitch.setChecked(true);
			mCategorySwitch.setChecked(false);
			// Here the request runs on the calling thread. The placeholder is hidden only when
			// requestCustomImage reports true.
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

		// The preference is stored before the chooser opens, so a photo picked there is used
		// rather than a category image.
		if (! isCustomPhotoUsed()) {
			mCustomPhotoSwitch.setChecked(true);
			updateConfigData("KEY_CONFIG_USE_CUSTOM_PHOTO", true);
		}

		runChoosePhotoIntent();
	}

	private void handleCategoryImageSelected() {
		int imageSelected = Prefs.getInt("KEY_CONFIG_SELECTED_PHOTO_ID", -258561174);
		// The same sentinel must be used as the getInt default and in this comparison, or "nothing
		// stored" is no longer recognised.
		if (imageSelected != -258561174) {
			setImage(imageSelected, false);
		} else {
			// no photo selected yet: fall back to the default background
			setNoImage(true);
			setImage(1001, false);
		}
	}

	private void handlePhotoType(CompoundButton compoundButton) {
		boolean newValue = compoundButton.isChecked();

		if (compoundButton == mCustomPhotoSwitch) {
			// Keeps the two switches mutually exclusive. The preference below is then read from
			// the custom switch, so it reflects the pair whichever switch was toggled.
			mCategorySwitch.setChecked(! newValue);
		} else if (compoundButton == mCategorySwitch) {
			mCustomPhotoSwitch.setChecked(! newValue);
		}
		updateConfigData("KEY_CONFIG_USE_CUSTOM_PHOTO", mCustomPhotoSwitch.isChecked());
		handleCustomPhotoPanelsVisibility();

		if (isCustomPhotoUsed()) {
			// The custom image is requested only when the custom switch is turned on. The request
			// runs off the UI thread, and the view change is posted back with runOnUiThread
			// because views may only be touched on the UI thread.
			if (newValue && compoundButton == mCustomPhotoSwitch) {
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

	private void handleCustomPhotoPanelsVisibility() {
		if (mCustomPhotoSwitch.isChecked()) {
			mCustomPhotoPanel.setVisibility(View.VISIBLE);
			mCategoriesPanel.setVisibility(View.GONE);
		} else {
			mCustomPhotoPanel.setVisibility(View.GONE);
			mCategoriesPanel.setVisibility(View.VISIBLE);
		}
	}

	private void handleLanguageEnabled() {
		boolean enabled = Prefs.getBoolean("KEY_CONFIG_ENABLE_LOCALIZATION", false);
		if (enabled) {
			mTranslationLayout.setVisibility(View.VISIBLE);
		} else {
			mTranslationLayout.setVisibility(View.GONE);
		}
	}

	private void handleShowTimezoneLabel() {
		boolean showLabel = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_SHOW_LABEL", true);
		boolean showTzForDigitalTime = Prefs.getBoolean("KEY_CONFIG_TIMEZONE_USE_FOR_DIGI_TIME", false);

		mTimezoneShowLabelSwitch.setChecked(showLabel);
		if (showLabel) {
			mShowTimezoneLabelLayout.setVisibility(View.VISIBLE);
		} else {
			mShowTimezoneLabelLayout.setVisibility(View.GONE);
		}

		// The timezone text is shown only when the timezone is used for digital time and its label
		// is enabled.
		if (showTzForDigitalTime && showLabel) {
			mTimezoneTv.setVisibility(View.VISIBLE);
		} else {
			mTimezoneTv.setVisibility(View.GONE);
		}
	}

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
		// Types other than 2 and 3 change nothing. Pass setCheckboxValue = false when the switch
		// already holds the new state.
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

	private void handleNightModeAutomaticSelected() {
		Prefs.getBoolean("KEY_CONFIG_NIGHT_MODE_AUTOMATIC", false);

		long timeFromValue = Prefs.getLong("KEY_CONFIG_NIGHT_MODE_AUTOMATIC_FROM", 21600000L); //06:00:00
		long timeToValue = Prefs.getLong("KEY_CONFIG_NIGHT_MODE_AUTOMATIC_TO", 72000000L); //20:00:00
		Prefs.getBoolean("KEY_CONFIG_NIGHT_MODE_DECREASE_BRIGHTNESS", true);
		// Stored values are milliseconds since midnight. For example, 72000000 / 3600000 = 20
		// hours, and 72000000 / 60000 = 1200, and 1200 % 60 = 0 minutes. The % 24 folds values of
		// a day or more back into 0..23.
		mTimeToMinute = (int)((timeToValue / 60000L) % 60L);
		mTimeToHour   = (int)((timeToValue / 3600000L) % 24L);
		mTimeFromMinute = (int)((timeFromValue / 60000L) % 60L);
		mTimeFromHour   = (int)((timeFromValue / 3600000L) % 24L);

		handShowNightModeBrightnessLayout();
	}

	private boolean isWatchHandShown() {
		return Prefs.getBoolean("KEY_CONFIG_SHOW_WATCH_HANDS", true);
	}

	private void handleShowWatchHandSelected() {
		boolean shown = isWatchHandShown();
		handleShowWatchHand(shown);
	}

	private void handleShowWatchHand(boolean showWatchHand) {
		int visibility = showWatchHand ? View.VISIBLE : View.GONE;

		mHandIv.setVisibility(visibility);
		mHandAccentIv.setVisibility(visibility);
		mSecondHandView.setVisibility(visibility);
		mSecondHandLayout.setVisibility(visibility);
		mHandInnerColorLayout.setVisibility(visibility);
		mHandOuterColorLayout.setVisibility(visibility);
		mHandTransparencyLayout.setVisibility(visibility);

		// This runs last, so mSecondHandView ends up following the seconds switch rather than
		// showWatchHand.
		handleShowSecondHand(mShowSecondsHandSwitch.isChecked());
	}

	private void handleShowSecondHand(boolean showSecondHand) {
		int defaultHandOuterColor = Const.getDefaultHandOuterColor(9);
		int colorSelected = Prefs.getInt("KEY_CONFIG_HAND_OUTER_COLOR", defaultHandOuterColor);

		if (showSecondHand) {
			int colorResId = 0;
			// Only colors 1..3 have a centre drawable. Any other value keeps the drawable already
			// set.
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

	private void handleShowDigitalTime(boolean showDigitaltTime) {
		if (showDigitaltTime) {
			mAmPmTv.setVisibility(View.VISIBLE);
			mTimeTv.setVisibility(View.VISIBLE);
			mSecondTv.setVisibility(View.VISIBLE);
		} else {
			mAmPmTv.setVisibility(View.GONE);
			// The time uses INVISIBLE rather than GONE, so it keeps its space and the views laid
			// out around it do not move.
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

	private void handleShowIndicator(Switch indicator, boolean isShown) {
		if (indicator == mShowLeftIndicatorSwitch) {
			// A warning is shown exactly when its indicator is hidden.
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

	private void handleUnit(boolean isCelsius) {
		getString(isCelsius ? R.string.mock_temp_celsius : R.string.mock_temp_fahrenheit);
		updateConfigData("CONFIG_TEMPERATURE_UNIT_IN_CELSIUS", isCelsius);
	}

	private void handleSpeedUnit(boolean isMetric) {
		updateConfigData("CONFIG_SPEED_UNIT_IN_METRIC", isMetric);
	}

	// converts e.g. "5 min" into milliseconds
	private int convertTimeStringToInt(String text) {
		// The text needs at least two space-separated words, or parts[1] throws. parts[0] must
		// parse as an int. The unit is matched by prefix, so "hours", "minutes" and "seconds" also
		// work. For example, "2 hour" gives 7200000. Any other unit gives 0.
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
		// Only the leading number is read, and it is always taken as seconds. "15 sec" gives
		// 15000, and so does "15 min". Text made only of spaces splits to an empty array and gives
		// 0.
		String[] parts = text.split(" ");
		int result = 0;
		if (parts.length > 0 && !parts[0].equalsIgnoreCase("default")) {
			result = 1000 * Integer.parseInt(parts[0]);
		}
		return result;
	}

}
