package bribevan.android.watchface.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.ui.ColorPickerLinearLayout;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.geo.GeoNameResult;
import bribevan.android.watchface.shared.model.photoapi.Category;
import bribevan.android.watchface.shared.model.photoapi.CategoryPhoto;
import bribevan.android.watchface.shared.model.photoapi.Photo;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.io.IOException;
import java.util.List;

/**
 * Settings screen for the watch face. Premium unlock gates most controls, and photo categories are
 * bound from PhotoApiManager.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PhotoApiManager.OnPhotoApiPhotoReadyListener, PhotoApiManager.OnPhotoApiCustomPhotoListener, ValueChangeThrottler.OnValueChangedFinishedListener, App.DeviceInfoReceivedListener {

    @BindView(R.id.enableAutoLockSwitch)
    Switch mEnableAutoLockSwitch;

    @BindView(R.id.intervalSpinner)
    Spinner mIntervalSpinner;

    private PhotoApiManager mPhotoApiManager;

    @BindView(R.id.unlockPremiumButton)
    AppCompatButton mPremiumContentButton;
    @BindView(R.id.premiumContentTv)
    TextView mPremiumContentTv;

    @BindView(R.id.customPhotoIv)
    ImageView mCustomPhotoIv;

    @BindView(R.id.premiumContentLayout)
    LinearLayout mPremiumContentLayout;
    @BindView(R.id.customPhotoLayout)
    LinearLayout mCustomPhotoLayout;
    @BindView(R.id.presetParentLayout)
    LinearLayout mPresetParentLayout;

    @BindView(R.id.midIndicatorSpinner)
    Spinner mMidIndicatorSpinner;
    @BindView(R.id.leftIndicatorSpinner)
    Spinner mLeftIndicatorSpinner;

    @BindView(R.id.leftTopLbSpinner)
    Spinner mLeftTopLbSpinner;
    @BindView(R.id.middleTopLbSpinner)
    Spinner mMiddleTopLbSpinner;
    @BindView(R.id.leftBottomLbSpinner)
    Spinner mLeftBottomLbSpinner;
    @BindView(R.id.rightBottomLbSpinner)
    Spinner mRightBottomLbSpinner;

    @BindView(R.id.leftTopLbIv)
    ImageView mLeftTopLbIv;
    @BindView(R.id.middleTopLbIv)
    ImageView mMiddleTopLbIv;
    @BindView(R.id.leftBottomLbIv)
    ImageView mLeftBottomLbIv;
    @BindView(R.id.rightBottomLbIv)
    ImageView mRightBottomLbIv;

    @BindView(R.id.indicatorSizeSpinner)
    Spinner mIndicatorSizeSpinner;
    @BindView(R.id.borderColorSpinner)
    Spinner mBorderColorSpinner;
    @BindView(R.id.qaSpinner1)
    Spinner mQaShortcutSpinner1;
    @BindView(R.id.qaSpinner2)
    Spinner mQaShortcutSpinner2;
    @BindView(R.id.qaSpinner3)
    Spinner mQaShortcutSpinner3;
    @BindView(R.id.qaSpinner4)
    Spinner mQaShortcutSpinner4;
    /**
     * Layout ids qaSpinner5 to qaSpinner8 map to the L1 to L4 slots, and qaSpinner9 to qaSpinner12
     * map to R1 to R4.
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

    @BindView(R.id.picker)
    ColorPicker mColorPicker;
    @BindView(R.id.colorPickerLayout)
    ColorPickerLinearLayout mColorPickerLayout;

    @BindView(R.id.renderNoDataSwitch)
    Switch mRenderNoDataSwitch;

    @BindView(R.id.dateFormatSpinner)
    Spinner mDateFormatSpinner;

    @BindView(R.id.languageSpinner)
    Spinner mLanguageSpinner;
    @BindView(R.id.languageEnableTranslationSwitch)
    Switch mLanguageEnableTranslationSwitch;

    @BindView(R.id.appInfoUninstallSwitch)
    Switch mAppInfoUninstallSwitch;

    @BindView(R.id.enableTopShortcutSwitch)
    Switch mEnableTopShortcutSwitch;

    @BindView(R.id.enableQaLeftSwitch)
    Switch mEnableQaLeftSwitch;
    @BindView(R.id.enableQaRightSwitch)
    Switch mEnableQaRightSwitch;
    @BindView(R.id.enableQaMiddleSwitch)
    Switch mEnableQaMiddleSwitch;

    @BindView(R.id.categorySwitch)
    Switch mCategorySwitch;

    @BindView(R.id.enableLostConnSwitch)
    Switch mLostConnEnableSwitch;
    @BindView(R.id.lostConnVibrationSwitch)
    Switch mLostConnVibrationSwitch;
    @BindView(R.id.lostConnVibrationNmSwitch)
    Switch mLostConnVibrationNmSwitch;
    @BindView(R.id.lostConnWithNotificationSwitch)
    Switch mLostConnWithNotificationSwitch;

    @BindView(R.id.donateParentLayout)
    RelativeLayout mDonateParentLayout;

    /**
     * Holds the last state passed to onPremiumFeaturesStateChange.
     */
    private boolean mIsPremiumEnabled;

    /**
     * Applies the premium state to every gated control, the ads and the stored config. Locked
     * controls stay visible but disabled, apart from the premium prompt.
     */
    @Override
    public void onPremiumFeaturesStateChange(boolean oPremiumUnlocked) {
        super.onPremiumFeaturesStateChange(oPremiumUnlocked);
        this.mIsPremiumEnabled = oPremiumUnlocked;

        if (oPremiumUnlocked) {
            mPremiumContentTv.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space in the layout, while the text view collapses with
            // GONE.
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

        // The preset layout itself is toggled here, and its children are toggled in the next step.
        setViewEnabled(mPresetParentLayout, oPremiumUnlocked);

        // disable all controls if premium off
        disableEnableControls(oPremiumUnlocked, mPresetParentLayout);

        // update value in config
        updateConfigData("KEY_CONFIG_PREMIUM_UNLOCKED", oPremiumUnlocked);

        // Ads are shown only while premium is locked.
        setAdsState(!oPremiumUnlocked);

        checkOnSaleWatchFaceItem(oPremiumUnlocked);

        // Photos are rebound only on unlock, so here bindPhotoList always receives true. When
        // premium is locked, rows already bound keep their more buttons as they were.
        if(oPremiumUnlocked)
            bindPhotoList(oPremiumUnlocked);
    }

    @Override
    protected void onSaveSearchResult(GeoNameResult result) {
        super.onSaveSearchResult(result);
        // A saved location triggers a weather update right away instead of waiting for the next
        // interval.
        startWeatherManualUpdate();
    }

    @Override
    protected void onQuickActionPopulated() {
        super.onQuickActionPopulated();
        // Icons are requested at 20dp converted to pixels. A null list or adapter leaves the
        // adapter's previous data in place.
        List packages = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(20.0F));
        if (packages != null && mQaSpinnerAdapter != null){
            mQaSpinnerAdapter.setData(packages);
        }

        // A null package list is logged as count 0.
        Log.d("H_WF", "onQuickActionPopulated data populated count:" + (packages != null ? packages.size() : 0));

        // All spinners get their data and selections before any listener is attached by
        // setIndicatorListeners. Keep this order when adding spinners.
        setDataForQa();
        setDataForIndicator();
        setDataForLaunchBarSpinners();
        setIndicatorListeners();
    }

    /**
     * Adds the quick action, indicator and launch bar spinner listeners on top of the base
     * listeners.
     */
    @Override
    protected void setIndicatorListeners(){
        super.setIndicatorListeners();
        setQaSpinnersListeners();
        setIndicatorSpinnersListeners();
        setLaunchBarSpinnersListeners();
    }

    @Override
    protected void onLogSend(String logText) {
        super.onLogSend(logText);
        // Only the last sent log is kept; each send overwrites the stored text.
        Prefs.putString("KEY_LAST_LOG_TAG", logText);
    }

    /**
     * View changes are posted through runOnUiThread, so this can be called from any thread. The
     * clearing runnable is posted before any row is added, which keeps old rows from mixing with
     * new ones when the list is bound again.
     */
    private void bindPhotoList(boolean oPremiumUnlocked) {
        final List<CategoryPhoto> categoryPhotoList = mPhotoApiManager.getCategoryPhotoList();
        // The container is read once into a local so that every posted runnable uses the same
        // view.
        final LinearLayout containerView = mCategoriesContainer;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the previous rows makes repeated binds replace the list instead of
                // appending duplicates.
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

        // A null or empty photo list, or a missing container, shows the empty-photo layout instead
        // of rows.
        if (categoryPhotoList != null && categoryPhotoList.size() > 0 && containerView != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < categoryPhotoList.size(); i++) {
                final View row = inflater.inflate(R.layout.inc_photo_category_item_layout, null);
                TextView categoryTitleTv = (TextView) row.findViewById(R.id.categoryTitleTv);
                Button moreBtn = (Button) row.findViewById(R.id.morePhotoBtn);

                // All three slots start hidden and only slots that get a photo are shown. A
                // category with one photo shows one slot, and the other two keep their space but
                // stay blank.
                row.findViewById(R.id.author1Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.author2Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.author3Tv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture1Iv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture2Iv).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.picture3Iv).setVisibility(View.INVISIBLE);

                CategoryPhoto categoryPhoto = categoryPhotoList.get(i);
                final Category category = categoryPhoto.getCategory();
                // Without a category the title keeps its layout default and the more button gets
                // no listener or enabled state.
                if (category != null) {
                    categoryTitleTv.setText(category.getName());
                    moreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent categoryIntent = new Intent(getApplicationContext(), CategoryActivity.class);
                            // The category id and name travel as extras; the picked photo id comes
                            // back in onActivityResult under request code 4521.
                            categoryIntent.putExtra("INTENT_EXTRA_INT", category.getId());
                            categoryIntent.putExtra("INTENT_EXTRA_STRING", category.getName());
                            // 4521: request code of the category photo picker
                            ConfigActivity.this.startActivityForResult(categoryIntent, 4521);
                        }
                    });

                    setViewEnabled(moreBtn, oPremiumUnlocked);
                }

                // At most three photos per category are shown, one per slot. With 5 photos this
                // gives 3, and with 2 photos it gives 2.
                int photoCount = categoryPhoto.getPhotoList().size() < 3 ? categoryPhoto.getPhotoList().size() : 3;
                for (int j = 0; j < photoCount; j++) {
                    final Photo photoItem = (Photo) categoryPhoto.getPhotoList().get(j);
                    TextView authorTv = null;
                    ImageView iconIv = null;
                    switch (j) {
                        case 0: {
                            authorTv = (TextView) row.findViewById(R.id.author1Tv);
                            iconIv = (ImageView) row.findViewById(R.id.picture1Iv);
                            break;
                        }
                        case 1: {
                            authorTv = (TextView) row.findViewById(R.id.author2Tv);
                            iconIv = (ImageView) row.findViewById(R.id.picture2Iv);
                            break;
                        }
                        case 2: {
                            authorTv = (TextView) row.findViewById(R.id.author3Tv);
                            iconIv = (ImageView) row.findViewById(R.id.picture3Iv);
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
                                        // The query string is appended directly after a "?", so
                                        // the link must not already carry a query. The parameters
                                        // ask for a 120x120 cropped JPEG thumbnail.
                                        Picasso.with(getApplicationContext())
                                                .load(photoItem.getLink() + "?fm=jpg&w=120&h=120&fit=crop")
                                                .into(iconIvTarget);
                                    } else {
                                        // A null or empty link falls back to the placeholder
                                        // drawable, so the slot is never left blank once shown.
                                        Picasso.with(getApplicationContext())
                                                .load(R.drawable.ic_no_icon_found_placeholder)
                                                .into(iconIvTarget);
                                    }

                                    iconIvTarget.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping a thumbnail selects that photo and saves its
                                            // id to the config.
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
                        // Each row is attached only after its title, authors and thumbnails have
                        // been set or posted.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4521: category photo picker, 54785: custom image picker
        if (requestCode == 4521 && resultCode == Activity.RESULT_OK) {
            // The sentinel -258561174 stands in when the picker returns no id. It still reaches
            // setImage, so it is written to the config as the selected photo id before any lookup.
            int selectedPhotoId = -258561174;
            if (data != null && data.hasExtra("INTENT_EXTRA_INT"))
                selectedPhotoId = data.getIntExtra("INTENT_EXTRA_INT", -258561174);

            Const.logPhotoPush("onActivityResult selectedPhotoId:" + selectedPhotoId + " resultCode:" + resultCode);
            Log.d("H_WF", "onActivityResult selectedPhotoId:" + selectedPhotoId + " resultCode:" + resultCode);

            setImage(selectedPhotoId);
        } else if (requestCode == 54785 && resultCode == Activity.RESULT_OK) {
            final Uri imageUri = data.getData();
            try {
                // Decoding runs on the main thread in onActivityResult. On IOException only a log
                // entry is written and saveCustomImage is not called.
                Bitmap selectedImagePath = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                mPhotoApiManager.saveCustomImage(selectedImagePath);
            } catch (IOException e) {
                Log.e("H_WF", "onActivityResult get bitmap from image uri failed: e:" + e.getMessage());
            }
        }
    }

    /**
     * Selects the photo and always persists its id.
     */
    private void setImage(int id) {
        setImage(id, true);
    }
    /**
     * With needUpdate false the id is only looked up and shown, not written to the config. The
     * config write comes before the lookup, so an id that getPhotoById cannot resolve is still
     * stored while the preview stays unchanged.
     */
    private void setImage(int id, boolean needUpdate) {
        if(needUpdate)
            updateConfigData("KEY_CONFIG_SELECTED_PHOTO_ID", id);

        Const.logPhotoPush("ConfigActivity setImage:" + id);

        Photo photo = mPhotoApiManager.getPhotoById(id);
        if (photo != null){
            // The fake preview is hidden only when requestImage returns false; on true it keeps
            // its current visibility.
            if (!mPhotoApiManager.requestImage(photo)){
                mPreviewFakeImageView.setVisibility(View.INVISIBLE);
            }
        }
    }


}
