/*
 * Base for the settings screens: setContentView binds the views and calls the subclass hooks in a
 * fixed order, and each setting change is written to Prefs and then pushed to the watch as one
 * data item holding every config value. Watch traffic runs both ways: messages to the first
 * connected node ask for device info, packages and tests, and onMessageReceived feeds device info,
 * packages and config changes back into App and Prefs. Billing starts in onCreate, and its answers
 * are posted to the main thread to set the premium flag that ads and the custom photo read.
 * Presets save the config keys of Prefs as typed JSON and restore them after wiping the current
 * ones. The weather search runs on a worker thread and stores the chosen place as three config
 * values.
 */
package bribevan.android.watchface.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.snackbar.Snackbar;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.service.CompanionService;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.DeviceItem;
import bribevan.android.watchface.shared.model.geo.GeoNameResult;
import bribevan.android.watchface.shared.util.PhotoApiManager;

import butterknife.ButterKnife;

/**
 * Everything the settings screens share: the set-up order of the screen, the link to the watch,
 * premium (billing), ads and consent, presets, the plain buttons and the weather location search.
 * Subclasses fill in the hooks; each hook is called here at its moment.
 */
public abstract class BaseAppFeaturesActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ValueChangeThrottler.OnValueChangedFinishedListener,
        MessageClient.OnMessageReceivedListener, PurchasesUpdatedListener {

    /**
     * Only whether this key exists marks that the user has answered; its value picks personalised
     * (true) or non-personalised (false) ads.
     */
    private static final String KEY_ADS_CONSENT = "KEY_ADS_CONSENT_PERSONALISED";
    /**
     * One Prefs string holding a JSON object of name to preset, each preset mapping a config key
     * to [type, value].
     */
    private static final String KEY_PRESETS = "KEY_PRESETS";
    /**
     * Starts with KEY_CONFIG_, so it is also a config key: it goes to the watch, into presets, and
     * is wiped by a reset.
     */
    private static final String KEY_WEATHER_LAST_UPDATE = "KEY_CONFIG_WEATHER_LAST_UPDATE";
    /**
     * Request id given to the throttler and matched in onValueChangedFinished to tell the
     * transparency bar apart.
     */
    private static final int HAND_TRANSPARENCY_REQUEST = 124;

    /**
     * Must be set by setCoordinatorLayout; every snackbar is anchored to it.
     */
    protected CoordinatorLayout mCoordinatorLayout;
    protected View mPreviewLayout;
    protected TextView mInformationTextView;
    /**
     * Subclasses must assign this and mInformationTextView before onNestedActivityInflated runs,
     * because it attaches a listener and writes text to them.
     */
    protected View mRemoteOpenButton;
    protected View mHandTransparencyLayout;
    /**
     * True only between onResume and onPause.
     */
    protected boolean isVisibleActivity;

    private AppCompatSeekBar mHandTransparencySeekBar;
    private View mHandTransparencyMinusBtn;
    private View mHandTransparencyPlusBtn;
    private ValueChangeThrottler mHandTransparencyThrottler;
    private Button mWeatherLocationBtn;
    private LinearLayout mPresetListLayout;

    /**
     * Main-thread handler; billing and search callbacks post here before touching views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The first node from getConnectedNodes, or null when none is known; while null,
     * sendMessageToWatch sends nothing.
     */
    private Node mConnectedNode;
    /**
     * Guards against adding this activity as a message listener twice when connectWearGoogleClient
     * is called again.
     */
    private boolean mMessageListenerAdded;
    private BillingClient mBillingClient;
    /**
     * Locked (false) until billing reports an owned premium purchase; read by initAds and by the
     * custom photo request from the watch.
     */
    private boolean mIsPremiumUnlocked;
    /**
     * Set on the first ad load so later setAdsState(true) calls only change visibility.
     */
    private boolean mAdLoaded;

    /**
     * Registered in onResume and unregistered in onPause; every tick or clock change calls the
     * onTimeChanged hook.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    protected abstract void setCoordinatorLayout();

    protected abstract AdView getAdView();

    protected abstract View getAdContainer();

    protected abstract String getGAPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending purchases must be enabled before the client can be built; this activity gets
        // purchase updates through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Once setup succeeds, existing purchases are looked up without the restore
                // snackbar; if setup fails, premium is posted as locked.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPremiumPurchase(false);
                } else {
                    postPremiumState(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Starts the watch link now so the device info request goes out as soon as a node is
        // found.
        connectWearGoogleClient();
    }

    /**
     * Binds the views, then runs the hooks in this order: views, nested views, data from Prefs,
     * listeners. Premium stays locked until billing answers.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // ButterKnife binding and setCoordinatorLayout come first, so every hook below sees its
        // views bound.
        ButterKnife.bind(this);
        setCoordinatorLayout();
        mHandTransparencyLayout = findViewById(R.id.handTransparencyLayout);
        mHandTransparencySeekBar = findViewById(R.id.handTransparencySeekBar);
        mHandTransparencyMinusBtn = findViewById(R.id.handTransparencyMinusBtn);
        mHandTransparencyPlusBtn = findViewById(R.id.handTransparencyPlusBtn);
        mWeatherLocationBtn = findViewById(R.id.weatherLocationBtn);
        mPresetListLayout = findViewById(R.id.presetListLayout);
        // The seek bar's values go through this throttler, whose finished callback writes the
        // value to Prefs and the watch.
        mHandTransparencyThrottler = new ValueChangeThrottler(300, this, HAND_TRANSPARENCY_REQUEST);
        onInitViews();
        onNestedActivityInflated();
        // Data is loaded before onInitListeners, so filling the views in at start does not trip
        // change listeners into writing back.
        onSetDataFromPrefs();
        onInitListeners();
        // Replays the current premium flag, which billing may already have set before the views
        // existed.
        onPremiumFeaturesStateChange(mIsPremiumUnlocked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibleActivity = true;
        // ACTION_TIME_TICK reaches only receivers registered in code, which is why this one is
        // registered here and not in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeReceiver, filter);
        // analytics can't be had here: the screen view goes to the log
        Log.d("H_WF", "screen view: " + getGAPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisibleActivity = false;
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay balanced.
        unregisterReceiver(mTimeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addListener in connectWearGoogleClient so the destroyed activity stops
        // getting watch messages.
        Wearable.getMessageClient(this).removeListener(this);
        mBillingClient.endConnection();
    }

    protected void onInitViews() {
        mHandTransparencyMinusBtn.setOnClickListener(this);
        mHandTransparencyPlusBtn.setOnClickListener(this);
        mWeatherLocationBtn.setOnClickListener(this);
    }

    protected void onInitListeners() {
        mHandTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move updates the preview at once, while the throttler gets the value to
                // store later.
                onHandTransparencyUpdated(progress);
                mHandTransparencyThrottler.setLastIntValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Subclasses override setIndicatorListeners to wire their own controls at this step.
        setIndicatorListeners();
    }

    protected void onSetDataFromPrefs() {
        // Default transparency is 10 when nothing is stored.
        int transparency = Prefs.getInt("KEY_CONFIG_HAND_TRANSPARENCY", 10);
        mHandTransparencySeekBar.setProgress(transparency);
        // Called by hand because at first load no seek bar listener is attached yet.
        onHandTransparencyUpdated(transparency);
        setPlusMinus(mHandTransparencySeekBar);
        String location = Prefs.getString("KEY_CONFIG_WEATHER_LOCATION_NAME", "");
        // An empty stored name shows the generic label instead of a blank button.
        mWeatherLocationBtn.setText(TextUtils.isEmpty(location) ? getString(R.string.weather_location) : location);
        showPresetList();
    }

    /**
     * The remote-open button asks the connected watch to open this watch face's store page there.
     */
    protected void onNestedActivityInflated() {
        mRemoteOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is the store URI as UTF-8 bytes; the text shows whether a node was
                // known, not whether the watch opened it.
                boolean sent = sendMessageToWatch(Const.PATH_OPEN_PLAY_STORE,
                        ("market://details?id=" + getPackageName()).getBytes(StandardCharsets.UTF_8));
                mInformationTextView.setText(sent ? R.string.remote_open_sent : R.string.watch_not_connected);
            }
        });
    }

    protected void setIndicatorListeners() {
    }

    protected void onTimeChanged() {
    }

    protected void initColorPickerListener() {
    }

    protected void removeColorPickerListener() {
    }

    protected void onHandTransparencyUpdated(int value) {
    }

    protected void onPostApplyPreset() {
    }

    protected void onLastUpdateDataChanged() {
    }

    protected void onOnSalePurchase() {
    }

    protected void onQuickActionPopulated() {
    }

    protected void onLogSend(String logText) {
    }

    protected void openCustomPhoto() {
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields bound in setContentView.
        if (v == mHandTransparencyMinusBtn) {
            handlePlusMinus(mHandTransparencySeekBar, false);
        } else if (v == mHandTransparencyPlusBtn) {
            handlePlusMinus(mHandTransparencySeekBar, true);
        } else if (v == mWeatherLocationBtn) {
            openWeatherLocationSearch();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onValueChangedFinished(int reqId, int value) {
        if (reqId == HAND_TRANSPARENCY_REQUEST) {
            // Only the throttled final value is stored and sent, so dragging the bar does not push
            // a config item for every step.
            updateConfigData("KEY_CONFIG_HAND_TRANSPARENCY", value);
        }
    }

    // one step within 0..max
    protected void handlePlusMinus(AppCompatSeekBar seekBar, boolean increase) {
        // Clamped into 0..max: at 0, minus gives -1 and stays 0; at max 20, plus gives 21 and
        // stays 20.
        int progress = seekBar.getProgress() + (increase ? 1 : -1);
        seekBar.setProgress(Math.max(0, Math.min(seekBar.getMax(), progress)));
        setPlusMinus(seekBar);
    }

    protected void setPlusMinus(AppCompatSeekBar seekBar) {
        // Each button is disabled at its end of the range, so the user sees when no further step
        // is possible.
        mHandTransparencyMinusBtn.setEnabled(seekBar.getProgress() > 0);
        mHandTransparencyPlusBtn.setEnabled(seekBar.getProgress() < seekBar.getMax());
    }

    // ----- helpers

    protected void updateConfigData(String key, boolean value) {
        // Each overload writes one key, then resends the full config, so several calls in a row
        // send several data items.
        Prefs.putBoolean(key, value);
        sendConfigToWatch();
    }

    protected void updateConfigData(String key, int value) {
        Prefs.putInt(key, value);
        sendConfigToWatch();
    }

    protected void updateConfigData(String key, long value) {
        Prefs.putLong(key, value);
        sendConfigToWatch();
    }

    protected void updateConfigData(String key, String value) {
        Prefs.putString(key, value);
        sendConfigToWatch();
    }

    /**
     * The config data item holds every config value, so a watch that was away gets all changes.
     * A data item waits for the watch; no node is needed.
     */
    private void sendConfigToWatch() {
        PutDataMapRequest request = PutDataMapRequest.create(Const.PATH_CONFIG);
        DataMap dataMap = request.getDataMap();
        // Only keys starting KEY_CONFIG_ or CONFIG_ are sent; unlike isConfigKey, this filter
        // keeps KEY_CONFIG_PREMIUM_UNLOCKED.
        for (Map.Entry<String, ?> entry : Prefs.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!key.startsWith("KEY_CONFIG_") && !key.startsWith("CONFIG_")) {
                continue;
            }
            if (value instanceof Boolean) {
                dataMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                dataMap.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                dataMap.putLong(key, (Long) value);
            } else {
                dataMap.putString(key, String.valueOf(value));
            }
        }
        // A fresh timestamp makes every item differ from the last, since the data layer reports
        // only items whose content changed.
        dataMap.putLong("timestamp", System.currentTimeMillis());
        Wearable.getDataClient(this).putDataItem(request.asPutDataRequest().setUrgent());
    }

    protected float convertDpToPixel(float dp) {
        // Pixels are dp scaled by densityDpi over 160: 16 dp on a 320 dpi screen gives 32 px.
        return dp * getResources().getDisplayMetrics().densityDpi / 160f;
    }

    protected void setTintToImageView(int color, ImageView imageView) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are also drawn at half opacity so the lock is visible.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    protected void disableEnableControls(boolean enable, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                // Recurses into nested groups so controls at any depth are switched, not only
                // direct children.
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    protected void hideKeyboard(View view, boolean clearFocus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the window token of a view in this window; focus is cleared
        // only when asked.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (clearFocus) {
            view.clearFocus();
        }
    }

    protected void showSnackBarMessage(String message) {
        Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    // exactly six hex digits, as written into hexColorEdt
    protected boolean validateColor(String color) {
        // The whole string must match, so "#FF8800" or "FFF" is refused while "ff8800" passes.
        return color.matches("[0-9a-fA-F]{6}");
    }

    protected int parseColor(String color) {
        // The parsed RGB gets full alpha: "FF8800" becomes 0xFFFF8800.
        return 0xFF000000 | Integer.parseInt(color, 16);
    }

    // ----- watch link

    protected void connectWearGoogleClient() {
        if (!mMessageListenerAdded) {
            Wearable.getMessageClient(this).addListener(this);
            mMessageListenerAdded = true;
        }
        Wearable.getNodeClient(this).getConnectedNodes()
                .addOnSuccessListener(this, nodes -> {
                    if (nodes.isEmpty()) {
                        onWearDisconnected();
                    } else {
                        onWearConnected(nodes.get(0));
                    }
                })
                .addOnFailureListener(this, e -> onWearDisconnected());
    }

    protected void onWearConnected(Node node) {
        mConnectedNode = node;
        // The watch answers on PATH_DEVICE_INFO, handled in onMessageReceived.
        sendMessageToWatch(Const.PATH_DEVICE_INFO_REQUEST, new byte[0]);
    }

    protected void onWearDisconnected() {
        mConnectedNode = null;
    }

    protected void tryGetWatchPackages() {
        sendMessageToWatch(Const.PATH_PACKAGES_REQUEST, new byte[0]);
    }

    protected void hourlySoundVibrationTestRequest() {
        // A snackbar appears only when no node is known; a sent message gets no confirmation here.
        if (!sendMessageToWatch(Const.PATH_FULL_HOUR_TEST, new byte[0])) {
            showSnackBarMessage(getString(R.string.watch_not_connected));
        }
    }

    protected void lostConnTestRequest() {
        if (!sendMessageToWatch(Const.PATH_LOST_CONN_TEST, new byte[0])) {
            showSnackBarMessage(getString(R.string.watch_not_connected));
        }
    }

    protected void startWeatherManualUpdate() {
        startCompanionService(CompanionService.ACTION_MANUAL_WEATHER_UPDATE_REQUEST);
    }

    protected void startCompanionService(String action) {
        // The action string tells CompanionService which job to run.
        startService(new Intent(this, CompanionService.class).setAction(action));
    }

    private boolean sendMessageToWatch(String path, byte[] data) {
        if (mConnectedNode == null) {
            return false;
        }
        // The send task is not awaited, so true means a node was known, not that the watch
        // received the message.
        Wearable.getMessageClient(this).sendMessage(mConnectedNode.getId(), path, data);
        return true;
    }

    /**
     * Messages from the watch carry JSON: device info {"sdk", "model"}, packages [{"id", "label"}],
     * config changes {key: [type, value]} (see applyConfig).
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Every payload is read as UTF-8 text before its path picks the JSON parser.
        String data = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        try {
            switch (messageEvent.getPath()) {
                case Const.PATH_DEVICE_INFO: {
                    JSONObject json = new JSONObject(data);
                    App.getInstance().setDeviceItem(new DeviceItem(json.optInt("sdk"), json.optString("model")));
                    break;
                }
                case Const.PATH_PACKAGES:
                    // Invalid JSON throws before the list in App is replaced, so the old list
                    // stays and the hook below is skipped.
                    App.getInstance().setWatchPackages(data);
                    onQuickActionPopulated();
                    break;
                case Const.PATH_CONFIG_CHANGED:
                    // Applied without sending back, so a change that came from the watch is not
                    // echoed to it.
                    onConfigChanged(applyConfig(new JSONObject(data), false));
                    break;
                case Const.PATH_OPEN_CUSTOM_PHOTO:
                    // the custom photo is premium: while locked the watch's request is dropped
                    if (mIsPremiumUnlocked) {
                        openCustomPhoto();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e("H_WF", "onMessageReceived " + messageEvent.getPath() + " e:" + e.getMessage());
        }
    }

    public void onConfigChanged(List<String> keys) {
        // The color picker listeners are off while views are refilled from Prefs, so the refill is
        // not taken as user edits.
        removeColorPickerListener();
        onSetDataFromPrefs();
        initColorPickerListener();
        // Only a change to the weather update time triggers the last-update hook.
        if (keys.contains(KEY_WEATHER_LAST_UPDATE)) {
            onLastUpdateDataChanged();
        }
    }

    // ----- premium, billing, ads

    public void onPremiumFeaturesStateChange(boolean premiumUnlocked) {
        mIsPremiumUnlocked = premiumUnlocked;
    }

    protected void onEnableDisablePremium(boolean enabled) {
        setViewEnabled(mHandTransparencyLayout, enabled);
        // The layout is dimmed and every nested control in it is switched too.
        disableEnableControls(enabled, (ViewGroup) mHandTransparencyLayout);
    }

    private void postPremiumState(final boolean premiumUnlocked) {
        // Billing setup answers off the main thread, so the state change is posted to the main
        // handler.
        mHandler.post(() -> onPremiumFeaturesStateChange(premiumUnlocked));
    }

    // owned = the premium product was bought; with restore, a snackbar tells when it wasn't
    private void queryPremiumPurchase(final boolean restore) {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            boolean owned = false;
            // A failed query is treated as no purchases, which leaves premium locked on a plain
            // check.
            for (Purchase purchase : ok ? purchases : Collections.<Purchase>emptyList()) {
                acknowledge(purchase);
                // Any premium purchase among the results unlocks; other products are still
                // acknowledged.
                owned |= isPremiumPurchase(purchase);
            }
            final boolean premium = owned;
            mHandler.post(() -> {
                // A plain check always sets the state; a restore sets it only when premium is
                // found, otherwise a snackbar says whether nothing was found or billing failed.
                if (premium || !restore) {
                    onPremiumFeaturesStateChange(premium);
                } else {
                    showSnackBarMessage(getString(ok ? R.string.restore_nothing_found : R.string.billing_unavailable));
                }
            });
        });
    }

    // the store refunds a purchase that is not acknowledged within three days
    private void acknowledge(Purchase purchase) {
        // Only completed, unacknowledged purchases are acknowledged; pending ones are left until
        // they complete.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> { });
        }
    }

    private boolean isPremiumPurchase(Purchase purchase) {
        // A pending premium purchase does not unlock; the state must be PURCHASED and the SKU list
        // must hold the premium id.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSkus().contains(getString(R.string.premium_product_id));
    }

    protected void onPremiumContentUpgradeButtonClicked() {
        startPurchase(getString(R.string.premium_product_id));
    }

    protected void openDonateActivity() {
        startPurchase(getString(R.string.donate_product_id));
    }

    protected void handleInAppRestore() {
        queryPremiumPurchase(true);
    }

    private void startPurchase(String sku) {
        // The billing flow needs SkuDetails, so the product is queried first; an empty or failed
        // answer shows a snackbar instead.
        querySku(sku, (billingResult, skuDetailsList) -> mHandler.post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                mBillingClient.launchBillingFlow(this,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            } else {
                showSnackBarMessage(getString(R.string.purchase_not_available));
            }
        }));
    }

    private void querySku(String sku, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build(), listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel by the user is silent; any other failure or a null list shows the not-available
        // message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            showSnackBarMessage(getString(R.string.purchase_not_available));
            return;
        }
        for (Purchase purchase : purchases) {
            acknowledge(purchase);
            if (isPremiumPurchase(purchase)) {
                // Unlocks at once, without waiting for the acknowledgement to finish.
                onPremiumFeaturesStateChange(true);
            } else if (purchase.getSkus().contains(getString(R.string.donate_product_id))) {
                showSnackBarMessage(getString(R.string.donate_thanks));
            }
        }
    }

    // while locked, offers the on-sale product when billing has it
    protected void checkOnSaleWatchFaceItem(boolean premium) {
        if (premium) {
            return;
        }
        querySku(getString(R.string.on_sale_product_id), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // The offer stays until dismissed; its button calls the onOnSalePurchase hook.
                mHandler.post(() -> Snackbar.make(mCoordinatorLayout, R.string.on_sale_offer, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.buy, v -> onOnSalePurchase()).show());
            }
        });
    }

    protected void handleGDPRMessageAndInitAd() {
        // Any stored answer counts, so the dialog is shown only until the user has picked once.
        if (Prefs.contains(KEY_ADS_CONSENT)) {
            initAds();
            return;
        }
        // Not cancelable, so the dialog closes only through one of its two answers, each of which
        // stores it and starts ads.
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_personalised, (dialog, which) -> {
                    Prefs.putBoolean(KEY_ADS_CONSENT, true);
                    initAds();
                })
                .setNegativeButton(R.string.consent_non_personalised, (dialog, which) -> {
                    Prefs.putBoolean(KEY_ADS_CONSENT, false);
                    initAds();
                })
                .show();
    }

    private void initAds() {
        MobileAds.initialize(this);
        // Ads show only while premium is locked.
        setAdsState(!mIsPremiumUnlocked);
    }

    protected void resetConsent() {
        // The next handleGDPRMessageAndInitAd asks again; an ad already loaded is not loaded
        // again.
        Prefs.remove(KEY_ADS_CONSENT);
    }

    // the ad is loaded once, after consent; the container keeps clear of it while it shows
    protected void setAdsState(boolean show) {
        AdView adView = getAdView();
        adView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && !mAdLoaded && Prefs.contains(KEY_ADS_CONSENT)) {
            mAdLoaded = true;
            Bundle extras = new Bundle();
            if (!Prefs.getBoolean(KEY_ADS_CONSENT, false)) {
                // "npa" = "1" is the AdMob extra that requests non-personalised ads.
                extras.putString("npa", "1");
            }
            adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
        View container = getAdContainer();
        // The bottom padding equals the ad's height in pixels while it shows and 0 when hidden.
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(),
                show ? adView.getAdSize().getHeightInPixels(this) : 0);
    }

    // ----- presets

    private static boolean isConfigKey(String key) {
        // The premium flag is kept out so presets, resets and the log never carry or remove it.
        return (key.startsWith("KEY_CONFIG_") || key.startsWith("CONFIG_")) && !key.equals("KEY_CONFIG_PREMIUM_UNLOCKED");
    }

    private JSONObject getPresets() {
        try {
            // Corrupt or missing data reads as no presets, so a later save starts a fresh object.
            return new JSONObject(Prefs.getString(KEY_PRESETS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    protected void openSavePresetDialog() {
        showTextInputDialog(R.string.save_preset, R.string.preset_name_hint, R.string.save, R.string.preset_name_empty,
                this::savePreset);
    }

    // a dialog with one text field; empty text is refused with an error on the field
    private void showTextInputDialog(int title, int hint, int positive, final int emptyError, final Consumer<String> onText) {
        final EditText textEdt = new EditText(this);
        textEdt.setHint(hint);
        // The positive button gets its own listener after show(), because the button exists only
        // then and a dialog listener would close it even on empty text.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(textEdt)
                .setPositiveButton(positive, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed first, so text of only spaces counts as empty.
            String text = textEdt.getText().toString().trim();
            if (text.isEmpty()) {
                textEdt.setError(getString(emptyError));
                return;
            }
            dialog.dismiss();
            onText.accept(text);
        });
    }

    /**
     * Every config value is kept as [type, value], so a long stays a long: "b" boolean, "i" int,
     * "l" long, "s" string.
     */
    private void savePreset(String name) {
        try {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, ?> entry : Prefs.getAll().entrySet()) {
                Object value = entry.getValue();
                if (isConfigKey(entry.getKey())) {
                    // For example, a stored Integer 10 is saved as ["i", 10] and a Boolean true as
                    // ["b", true].
                    String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i" : value instanceof Long ? "l" : "s";
                    values.put(entry.getKey(), new JSONArray().put(type).put(value));
                }
            }
            // put replaces a preset of the same name.
            Prefs.putString(KEY_PRESETS, getPresets().put(name, values).toString());
        } catch (JSONException e) {
            Log.e("H_WF", "savePreset e:" + e.getMessage());
        }
        showPresetList();
    }

    private void showPresetList() {
        // The list is rebuilt from scratch, so it always matches what is stored.
        mPresetListLayout.removeAllViews();
        final JSONObject presets = getPresets();
        for (Iterator<String> names = presets.keys(); names.hasNext(); ) {
            final String name = names.next();
            Button presetBtn = new Button(this);
            presetBtn.setText(name);
            // a row follows the premium lock of its list
            presetBtn.setEnabled(mPresetListLayout.isEnabled());
            // Each button reads its preset from the snapshot taken when the list was built.
            presetBtn.setOnClickListener(v -> applyPreset(presets.optJSONObject(name)));
            mPresetListLayout.addView(presetBtn);
        }
    }

    // a preset holds only the keys set when it was saved: every other setting goes back to its default
    private void applyPreset(JSONObject values) {
        // Listeners are detached while keys are wiped and rewritten, then reattached once the
        // views are refilled.
        removeColorPickerListener();
        removeConfigKeys();
        try {
            // Sending once after all keys are written pushes one data item, not one per key.
            applyConfig(values, true);
        } catch (JSONException e) {
            Log.e("H_WF", "applyPreset e:" + e.getMessage());
        }
        onPostApplyPreset();
        initColorPickerListener();
    }

    // stores {key: [type, value]} in Prefs (and sends the config to the watch); returns the keys
    private List<String> applyConfig(JSONObject values, boolean sendToWatch) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each value must be an array [type, value]; a plain value throws and stops the loop,
            // leaving earlier keys written.
            JSONArray typedValue = values.getJSONArray(key);
            switch (typedValue.getString(0)) {
                case "b":
                    Prefs.putBoolean(key, typedValue.getBoolean(1));
                    break;
                case "i":
                    Prefs.putInt(key, typedValue.getInt(1));
                    break;
                case "l":
                    Prefs.putLong(key, typedValue.getLong(1));
                    break;
                default:
                    // Unknown type codes are stored as strings, so "s" and anything else behave
                    // the same.
                    Prefs.putString(key, typedValue.getString(1));
                    break;
            }
            keys.add(key);
        }
        if (sendToWatch) {
            sendConfigToWatch();
        }
        return keys;
    }

    private static void removeConfigKeys() {
        // A separate copy of the keys is walked while entries are removed from Prefs.
        for (String key : new ArrayList<>(Prefs.getAll().keySet())) {
            if (isConfigKey(key)) {
                Prefs.remove(key);
            }
        }
    }

    protected void startResetPresetToDefault() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.reset_preset_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    removeColorPickerListener();
                    removeConfigKeys();
                    // The reset is pushed to the watch before the views are refreshed through the
                    // hook.
                    sendConfigToWatch();
                    onPostApplyPreset();
                    initColorPickerListener();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ----- plain buttons

    protected void openOnPlay() {
        // A market URI is handled by the store app on the phone, unlike the remote open, which
        // targets the watch.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    protected void openOnPlayMoreFromDeveloper() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + Uri.encode(getString(R.string.developer_name)))));
    }

    protected void openWhatsNewDialogFragment() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.changelog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void sendLogToDeveloper() {
        StringBuilder log = new StringBuilder();
        try {
            log.append("App: ").append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            log.append("App: ?\n");
        }
        log.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        log.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        // With no node set, StringBuilder writes the text "null" here.
        log.append("Watch: ").append(App.getInstance().getConnectedNode()).append('\n');
        DeviceItem deviceItem = App.getInstance().getDeviceItem();
        if (deviceItem != null) {
            log.append("Watch device: ").append(deviceItem.getModel()).append(" (SDK ").append(deviceItem.getSdk()).append(")\n");
        }
        List<String> keys = new ArrayList<>(Prefs.getAll().keySet());
        // Sorted so config lines come out in the same order in every log.
        Collections.sort(keys);
        for (String key : keys) {
            if (isConfigKey(key)) {
                log.append(key).append('=').append(Prefs.getAll().get(key)).append('\n');
            }
        }
        String logText = log.toString();
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_subject))
                .putExtra(Intent.EXTRA_TEXT, logText), getString(R.string.send_log)));
        // The hook gets the same text that was offered to the share chooser.
        onLogSend(logText);
    }

    protected void openTranslationRequest() {
        // The stored code is turned into an English language name: "de" gives "German", and the
        // default "en" gives "English".
        String language = new Locale(Prefs.getString("KEY_CONFIG_SELECTED_LOCALIZATION", "en")).getDisplayLanguage(Locale.ENGLISH);
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.translation_subject))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.translation_request, language)), getString(R.string.translation_subject)));
    }

    // ----- weather location

    private void openWeatherLocationSearch() {
        showTextInputDialog(R.string.weather_location, R.string.weather_location_hint, R.string.search,
                R.string.weather_location_empty, query -> new Thread(() -> {
                    List<GeoNameResult> results = searchPlaces(query);
                    mHandler.post(() -> showSearchResults(results));
                }).start());
    }

    // GeoNames-style search; an error reads as no result
    private List<GeoNameResult> searchPlaces(String query) {
        List<GeoNameResult> results = new ArrayList<>();
        try {
            byte[] body = PhotoApiManager.download(getString(R.string.geo_service_url)
                    + "search?q=" + URLEncoder.encode(query, "UTF-8"));
            JSONArray places = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("geonames");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                // A place needs name, lat and lng; a missing country name becomes an empty string.
                results.add(new GeoNameResult(place.getString("name"), place.optString("countryName"),
                        place.getDouble("lat"), place.getDouble("lng")));
            }
        } catch (Exception e) {
            Log.e("H_WF", "searchPlaces e:" + e.getMessage());
        }
        return results;
    }

    private void showSearchResults(final List<GeoNameResult> results) {
        if (results.isEmpty()) {
            // An empty list, which is also what a failed request gives, shows the not-found
            // message.
            showSnackBarMessage(getString(R.string.weather_location_not_found));
            return;
        }
        String[] names = new String[results.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = results.get(i).toString();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.weather_location)
                .setItems(names, (dialog, which) -> onSaveSearchResult(results.get(which)))
                .show();
    }

    protected void onSaveSearchResult(GeoNameResult result) {
        updateConfigData("KEY_CONFIG_WEATHER_LOCATION_NAME", result.getName());
        // Coordinates are stored as strings, so 51.5 becomes "51.5"; each of the three calls sends
        // a full config to the watch.
        updateConfigData("KEY_CONFIG_WEATHER_LOCATION_LAT", String.valueOf(result.getLatitude()));
        updateConfigData("KEY_CONFIG_WEATHER_LOCATION_LON", String.valueOf(result.getLongitude()));
        // The button is set directly here, without reloading from Prefs.
        mWeatherLocationBtn.setText(result.getName());
    }
}
