package bribevan.android.watchface.base.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.DeviceItem;
import bribevan.android.watchface.shared.util.PhotoApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener,
                                                                        CompoundButton.OnCheckedChangeListener,
                                                                        PhotoApiManager.OnPhotoApiPhotoReadyListener,
                                                                        PhotoApiManager.OnPhotoApiCustomPhotoListener,
                                                                        ValueChangeThrottler.OnValueChangedFinishedListener,
                                                                        App.DeviceInfoReceivedListener {

    @BindView(R.id.previewFake)
    CircleImageView mPreviewFakeImageView;
    @BindView(R.id.markersFakeOutline)
    ImageView       mMarkersFakeOutline;
    @BindView(R.id.numbersFakeOutline)
    ImageView       mNumbersImageViewOutline;
    @BindView(R.id.amPmTv)
    TextView        mAmPmTv;
    @BindView(R.id.picker)
    ColorPicker     mColorPicker;
    @BindView(R.id.hexColorEdt)
    MaterialEditText mHexColorEdt;
    @BindView(R.id.dayTv)
    TextView         mDayTv;
    @BindView(R.id.handIv)
    ImageView        mHandIv;
    @BindView(R.id.numbersFake)
    ImageView        mNumbersImageView;
    @BindView(R.id.markersFake)
    ImageView        mMarkersImageView;
    @BindView(R.id.secondTv)
    TextView         mSecondTv;
    @BindView(R.id.timeTv)
    TextView         mTimeTv;
    @BindView(R.id.borderColorSpinner)
    Spinner          mBorderColorSpinner;
    @BindView(R.id.handAccentIv)
    ImageView        mHandAccentIv;
    @BindView(R.id.customPhotoIv)
    ImageView        mCustomPhotoIv;
    @BindView(R.id.midCircle)
    ImageView        mMidCircle;
    @BindView(R.id.midSecondCircle)
    ImageView        mMidSecondCircle;
    @BindView(R.id.secondHandView)
    View             mSecondHandView;

    private ValueChangeThrottler mColorValueChangedThrottler;
    private List<View>           mBgVies;

    /**
     * Starts at the same sentinel handleSelected uses for "no background view matched", so nothing
     * counts as selected until a background view is picked.
     */
    private int         mSelected         = -258561174;
    private boolean     mIsAccentColorSet;

    private int mAccentColor;

    private List<Integer> mAccentColors = new ArrayList<>();

    @Override
    public void onPhotoDownloaded(final Bitmap bitmap, final File file, boolean isFromCache, String id) {
        // The view update is posted to the UI thread because views must not be touched from the
        // thread that delivers the photo.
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
     * Only the first letter of the template string counts, case-insensitively. "W" maps to -1
     * (Color.WHITE) and outline 2, "B" maps to -16777216 (Color.BLACK) and outline 1. Any other
     * letter, an empty string or null gives the no-outline sentinel and outline 3.
     * handleOutlineSelected reads these stored values back.
     */
    private void handleOutline(String selectedTemplateString) {
        int shadowColor;
        int outlineProperty;
        if (!TextUtils.isEmpty(selectedTemplateString)) {
            String firstChar = selectedTemplateString.substring(0, 1).toUpperCase();
            switch (firstChar) {
                case "W":
                    shadowColor = -1;
                    outlineProperty = 2;
                    break;
                case "B":
                    shadowColor = -16777216;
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
        setTextShadow(shadowColor);
        setMarkerHourMinuteOutline(shadowColor);
        updateConfigData("KEY_CONFIG_SELECTED_OUTLINE", outlineProperty);
    }

    /**
     * In the tint branch this only recolors the outlines and does not change their visibility.
     * Callers that need them shown must make them visible themselves.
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

        // Detach the watcher so that writing the hex text here does not trigger it and feed the
        // color back in.
        hexTextWatcher(false);
        // The ARGB int is printed as hex and its first two characters (the alpha byte) are
        // dropped. Example: 0xFF33AA00 gives "ff33aa00", which is shown as "33aa00".
        String hex = Integer.toHexString(color);
        if (!TextUtils.isEmpty(hex) && hex.length() > 1) {
            mHexColorEdt.setText(hex.substring(2));
        }
        hexTextWatcher(true);

    }

    /**
     * Restores the outline from prefs, defaulting to 1 (black) when nothing is stored. Any value
     * other than 1 or 2 is treated as no outline.
     */
    private void handleOutlineSelected() {
        String[] array                   = getResources().getStringArray(R.array.outline_array);
        String   selectedTemplateString  = Prefs.getInt("KEY_CONFIG_SELECTED_OUTLINE", 1) + "";
        mMarkersFakeOutline.setVisibility(View.INVISIBLE);
        int     shadowColor;
        String  firstChar;
        switch (selectedTemplateString) {
            case "2":
                shadowColor = -1;
                firstChar = "W";
                mMarkersFakeOutline.setVisibility(View.VISIBLE);
                break;
            case "1":
                shadowColor = -16777216;
                firstChar = "B";
                mMarkersFakeOutline.setVisibility(View.VISIBLE);
                break;
            default:
                shadowColor = -258561174;
                firstChar = "N";
                break;
        }
        // Selects the first spinner entry whose first letter matches. If none matches, the spinner
        // keeps its selection. Every entry must be non-empty, or substring throws.
        for (int i = 0; i < array.length; i++) {
            if (array[i].substring(0, 1).toUpperCase().equalsIgnoreCase(firstChar)) {
                // Passing false selects the entry without animation.
                mBorderColorSpinner.setSelection(i, false);
                break;
            }
        }
        setTextShadow(shadowColor);
        setMarkerHourMinuteOutline(shadowColor);
    }

    /**
     * The sentinel clears the shadow with radius 0. Any other value is drawn as a 2px shadow
     * offset by 2px.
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

    @Override
    public void onCustomPhotoReady(final Bitmap photo, File file, String message, final boolean fromCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null photo shows the no-image placeholder instead.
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

    protected void setNoImage(boolean changeWallpaperId) {
        mPreviewFakeImageView.setVisibility(View.VISIBLE);
        mPreviewFakeImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_no_image_small_green2));
    }

    @Override
    public void onValueChangedFinished(int reqId, int value) {
        super.onValueChangedFinished(reqId, value);
        // Only the accent color throttler's request persists the color. Other request codes go
        // only to super.
        if (reqId == mColorValueChangedThrottler.getRequestCode()) {
            updateConfigData("CONFIG_ACCENT_COLOR", value);
            Log.d("H_WF", "onValueChangedFinished");
        }
    }

    @Override
    public void onConfigChanged(List<String> list) {
        // A changed accent color clears mIsAccentColorSet before super handles the list.
        if (list.contains("CONFIG_ACCENT_COLOR")) {
            mIsAccentColorSet = false;
        }

        super.onConfigChanged(list);
    }

    @Override
    public void onDeviceInfoReceived(DeviceItem item) {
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

    private void handShowNightModeBrightnessLayout() {

    }

    private void handleGrayScaleAmbientColor() {

    }

    private int getBrightnessLevelByProgress(int progress) {
        // Progress is 0-based and levels are 1-based, so progress 0 gives level 1.
        return progress + 1;
    }

    private void hexTextWatcher(boolean isOn) {
        if (isOn) {
            mHexColorEdt.addTextChangedListener(mHexTextWatcher);
        } else {
            mHexColorEdt.removeTextChangedListener(mHexTextWatcher);
        }
    }

    @Override
    protected void onHandTransparencyUpdated(int value) {
        super.onHandTransparencyUpdated(value);
        // The value is scaled to the 0..1 alpha range, so it is expected to be 0..10. For example,
        // 7 gives 0.7.
        float alpha = (float) ((float) value / (float) 10.00);
        mSecondHandView.setAlpha(alpha);
        mHandIv.setAlpha(alpha);
        mHandAccentIv.setAlpha(alpha);
        mMidCircle.setAlpha(alpha);
        mMidSecondCircle.setAlpha(alpha);
    }

    private void handleSelected(View v) {
        handleSelected(v, true);
    }

    /**
     * Toggles v, clears the selection of every other background view and takes the accent color at
     * v's index. mAccentColors must stay index-aligned with mBgVies and be at least as long. With
     * a null v nothing is deselected and the current accent color is reapplied. When changeColor
     * is false the preview updates but the color is not written to the config.
     */
    private void handleSelected(View v, boolean changeColor) {
        if (v != null) {
            v.setSelected(!v.isSelected());
        }

        // -258561174 marks that no background view matched
        int newSelected = -258561174;
        int color       = getAccentColor();

        if (mBgVies != null) {
            for (int i = 0; i < mBgVies.size(); i++) {
                if (v != null) {
                    if (v.getId() != mBgVies.get(i).getId()) {
                        mBgVies.get(i).setSelected(false);
                    } else {
                        newSelected = i;
                    }
                }
            }
        }

        if (newSelected != -258561174) {
            mSelected = newSelected;
            color = mAccentColors.get(newSelected);
        }


        mColorPicker.setColor(color);
        setColors(color);

        if (changeColor) {
            updateConfigData("CONFIG_ACCENT_COLOR", color);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
