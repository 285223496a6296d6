package bribevan.android.watchface.base.activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.pixplicity.easyprefs.library.Prefs;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Configuration screen for the watch face that shows a live preview. Each option has a handler
 * that saves the choice made here, and a matching "...Selected" method that restores it from
 * Prefs. The saved integer codes must stay the same in both.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PhotoApiManager.OnPhotoApiPhotoReadyListener,
        PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener,
        App.DeviceInfoReceivedListener {
    // Watch top part
    @BindView(R.id.timeTv) TextView mTimeTv;
    @BindView(R.id.amPmTv) TextView mAmPmTv;
    @BindView(R.id.dayTv) TextView mDayTv;
    // Watch bottom part
    @BindView(R.id.secondHandView) View mSecondHandView;
    // Hands views
    @BindView(R.id.handIv) ImageView mHandIv;
    @BindView(R.id.handAccentIv) ImageView mHandAccentIv;
    // hand marker
    @BindView(R.id.markersFake) ImageView mMarkersImageView;
    @BindView(R.id.markersFakeOutline) ImageView mMarkersFakeOutline;
    // Hands colors
    @BindView(R.id.handOuterDKGrayRb) RadioButton mHandOuterDKGrayRb;
    @BindView(R.id.handOuterLTGrayRb) RadioButton mHandOuterLTGrayRb;
    @BindView(R.id.handOuterWhiteRb) RadioButton mHandOuterWhiteRb;
    @BindView(R.id.handWhiteRb) RadioButton mHandWhiteRb;
    @BindView(R.id.handAccentRb) RadioButton mHandAccentRb;
    @BindView(R.id.handBlackRb) RadioButton mHandBlackRb;
    @BindView(R.id.secondsAccentRb) RadioButton mSecondsAccentRb;
    @BindView(R.id.secondsWhiteRb) RadioButton mSecondsWhiteRb;
    // marker style
    @BindView(R.id.markerStyle1Rb) RadioButton mMarkerStyle1Rb;
    @BindView(R.id.markerStyle2Rb) RadioButton mMarkerStyle2Rb;
    @BindView(R.id.markerStyle3Rb) RadioButton mMarkerStyle3Rb;
    @BindView(R.id.markerStyle4Rb) RadioButton mMarkerStyle4Rb;

    // Qa and shortcut
    @BindView(R.id.enableQaMiddleSwitch) Switch mEnableQaMiddleSwitch;
    @BindView(R.id.qaMiddleLayout) LinearLayout mQaMiddleLayout;
    @BindView(R.id.enableTopShortcutSwitch) Switch mEnableTopShortcutSwitch;
    @BindView(R.id.topShortcutLayout) LinearLayout mTopShortcutLayout;
    // Configure lost conn
    @BindView(R.id.enableLostConnSwitch) Switch mLostConnEnableSwitch;
    @BindView(R.id.lostConnSettingsLayout) LinearLayout mLostConnSettingsLayout;
    @BindView(R.id.lostConnWithNotificationSwitch) Switch mLostConnWithNotificationSwitch;
    @BindView(R.id.lostConnVibrationSwitch) Switch mLostConnVibrationSwitch;
    @BindView(R.id.lostConnVibrationNmLayout) LinearLayout mLostConnVibrationNmLayout;

    // Configure sound/vibration
    @BindView(R.id.enableFullHourSwitch) Switch mFullHourEnableSwitch;
    @BindView(R.id.fullHourSettingsLayout) LinearLayout mFullHourSettingsLayout;
    @BindView(R.id.fullHourSoundSwitch) Switch mFullHourSoundSwitch;
    @BindView(R.id.soundDndLayout) LinearLayout mSoundDndLayout;
    @BindView(R.id.fullHourVibrationSwitch) Switch mFullHourVibrationSwitch;
    @BindView(R.id.vibrationDndLayout) LinearLayout mVibrationDndLayout;

    // private fields
    private SimpleDateFormat mDateAmPmFormat = new SimpleDateFormat("aa");
    private Date mDate = new Date();
    private List<Integer> mAccentColors = new ArrayList<>();
    private List<View> mBgVies;


    private void handleSecondsColor(CompoundButton buttonView) {

        // -258561174 marks "nothing chosen" here and in the other handlers. It is compared by
        // value, so any real result must never equal it.
        int color = -258561174;
        // -1 means no radio button matched, so nothing is written.
        int colorToSave = -1;
        if (buttonView == mSecondsAccentRb) {
            // Saved codes: 2 is accent, 1 is white. handleSecondsColorSelected reads the same
            // codes.
            colorToSave = 2;
            color = getAccentColor();
        } else if (buttonView == mSecondsWhiteRb) {
            colorToSave = 1;
            color = 0xffffffff;
        }

        if (colorToSave >= 0) {
            updateConfigData("KEY_CONFIG_SECONDS_COLOR", colorToSave);
        }
        if (color != -258561174 && mSecondHandView != null)
            mSecondHandView.setBackgroundColor(color);
    }

    private void handleSecondsColorSelected() {
        int color = -258561174;
        // Defaults to 2 (accent) when nothing is saved. Any code other than 1 or 2 leaves the
        // radio buttons and the preview unchanged.
        int savedValue = Prefs.getInt("KEY_CONFIG_SECONDS_COLOR", 2);
        if (savedValue == 2) {
            mSecondsAccentRb.setChecked(true);
            color = getAccentColor();
        } else if (savedValue == 1) {
            mSecondsWhiteRb.setChecked(true);
            color = 0xffffffff;
        }

        if (color != -258561174 && mSecondHandView != null)
            mSecondHandView.setBackgroundColor(color);
    }

    private void handleHandsOuterColor(CompoundButton buttonView) {

        int colorToSave = -1;
        // The sentinel is negative, so the "> 0" check below skips the image swap when no button
        // matched.
        int drawableId = -258561174;
        if (buttonView == mHandOuterDKGrayRb) {
            // Saved codes: 1 is dark gray, 2 is light gray, 3 is white.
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
        // Runs even when nothing matched, so the hand preview is always refreshed.
        handleShowWatchHandSelected();
    }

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

    private int getNumbersImageId() {
        // Dial type 0 maps to the "m" dial and 1 to the "h" dial. Any other value returns 0, which
        // is not a valid resource.
        int drawableId = 0;
        int dialType = Prefs.getInt("KEY_CONFIG_DIAL_TYPE", 0);
        if (dialType == 0) {
            drawableId = R.drawable.ic_dial_m_7;
        } else if (dialType == 1) {
            drawableId = R.drawable.ic_dial_h_7;
        }
        return drawableId;
    }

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
        // The inner marker is looked up by name. getIdentifier returns 0 when no drawable has that
        // name, so the image is then left unchanged.
        if (!TextUtils.isEmpty(markerInnerName))
            drawableId = getResources().getIdentifier(markerInnerName, "drawable", getPackageName());

        if (drawableId > 0) {
            mMarkersImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }

        if (markerOutlineDrawableId > 0) {
            mMarkersFakeOutline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), markerOutlineDrawableId));
        }

        // Runs after both marker images are replaced, so it acts on the new drawables.
        setColors(getAccentColor());

        if (styleToSave >= 0) {
            updateConfigData("KEY_CONFIG_MARKER_STYLE", styleToSave);
        }
    }

    private void handleMarkerStyleSelected() {
        // Style codes 1 to 4 must match handleMarkerStyle. Defaults to 1, and any other value
        // leaves the preview unchanged.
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

    private void handleHandType(CompoundButton buttonView) {
        handleHandType(buttonView, true);
    }

    /**
     * With saveChanges false the preview is updated without writing to the config.
     */
    private void handleHandType(CompoundButton buttonView, boolean saveChanges) {
        int drawableId = 0;
        int typeToSave = -1;
        if (buttonView == mHandWhiteRb) {
            // Saved codes: 1 is black, 2 is white, 3 is accent.
            typeToSave = 2;
            drawableId = R.drawable.ic_hand_accent_7;
        } else if (buttonView == mHandBlackRb) {
            drawableId = R.drawable.ic_hand_accent_12;
            typeToSave = 1;
        } else if (buttonView == mHandAccentRb) {
            typeToSave = 3;
            // The accent option swaps no drawable. It only tints whatever image mHandAccentIv
            // already shows.
            setTintToImageView(getAccentColor(), mHandAccentIv);
        }

        if (drawableId > 0) {
            mHandAccentIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }

        if (typeToSave >= 0 && saveChanges) {
            updateConfigData("KEY_CONFIG_HAND_TYPE", typeToSave);
        }
    }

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
            mHandAccentIv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), drawableId));
        }
    }

    @Override
    protected void onLastUpdateDataChanged() {
        super.onLastUpdateDataChanged();
        showSnackBarMessage(getText(R.string.weather_refresh_succeeded).toString());
    }

    @Override
    protected void onTimeChanged() {
        setTimeAndDate();
    }

    @Override
    protected void onOnSalePurchase() {
        onPremiumContentUpgradeButtonClicked();
    }

    private void setTimeAndDate() {
        // Skipped while the activity is not visible. The preview is refreshed again through
        // onTimeChanged.
        if (!isVisibleActivity)
            return;

        mDate.setTime(System.currentTimeMillis());

        final boolean is24HourFormat = DateFormat.is24HourFormat(ConfigActivity.this);
        // The preview always shows a fixed demo time in the user's 12 or 24 hour style. Only the
        // AM/PM marker and the date come from the current time.
        final String demoHours = is24HourFormat ? "18:50" : "6:50";

        if (mTimeTv != null) {
            mTimeTv.setText(demoHours);
        }

        if (mAmPmTv != null) {
            if (!is24HourFormat) {
                mAmPmTv.setVisibility(View.VISIBLE);
                mAmPmTv.setText(mDateAmPmFormat.format(mDate));
            } else {
                mAmPmTv.setVisibility(View.GONE);
            }
        }
        if (mDayTv != null) {
            String dateFormatStr =  getDateFormatSelected();
            // A user date pattern is applied only when one is set. Otherwise the day text keeps
            // its previous value.
            if (!TextUtils.isEmpty(dateFormatStr)) {
                try {
                    // An invalid pattern makes SimpleDateFormat throw. The error is logged and the
                    // old text stays. Locale.ENGLISH fixes the day and month names before
                    // upper-casing, so "EEE d" gives "MON 5".
                    SimpleDateFormat dateFormatSdf = new SimpleDateFormat(dateFormatStr, Locale.ENGLISH);
                    mDayTv.setText(dateFormatSdf.format(mDate).toString().toUpperCase());
                } catch (Exception e) {
                    Log.e("H_WF", "ConfigActivity.setTimeAndDate() Error when parsing date format. e:" + e.getMessage());
                }
            }
        }
    }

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

    private void handleLostConnBlockVisibility() {

        // The notification switch is hidden together with the settings block. The vibration
        // sub-layout below follows its own switch regardless of the enable switch.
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

    private void handleSoundVibrationBlockVisibility() {

        // Each of the three layouts follows only its own switch. The sound and vibration layouts
        // are not tied to the full-hour enable switch.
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
     * Returns the position of the saved accent color in mAccentColors. It returns the sentinel
     * when the list is null, nothing is saved, or the color is not in the list.
     */
    private int getSelectedAccentColorIndex() {
        int accentColorValue = -258561174;

        if (mAccentColors == null)
            return accentColorValue;

        int savedColor = Prefs.getInt("CONFIG_ACCENT_COLOR", -258561174);
        if (savedColor != -258561174) {

            for (int i = 0; i < mAccentColors.size(); i++) {
                // savedColor is an int, so the Integer from the list is unboxed and compared by
                // value, not by reference.
                if (mAccentColors.get(i) == savedColor)
                    return i;
            }

        }

        return accentColorValue;
    }

    private View getAccentViewByIndex(int accentViewIndex) {
        // The index must be a real position in mBgVies, for example from
        // getSelectedAccentColorIndex. Any other non-sentinel value out of range throws. A null or
        // empty list, or the sentinel, yields null.
        if (mBgVies != null && mBgVies.size() > 0 && accentViewIndex != -258561174) {
            return mBgVies.get(accentViewIndex);
        }
        return null;
    }

}
