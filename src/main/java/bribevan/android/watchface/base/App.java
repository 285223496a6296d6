package bribevan.android.watchface.base;

import android.app.Application;
import android.content.ContextWrapper;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.model.DeviceItem;
import bribevan.android.watchface.shared.model.LauncherItem;

/**
 * The application. Holds what the app knows about the connected watch: its node name, its
 * device info and the apps installed on it.
 */
public class App extends Application {

    public interface DeviceInfoReceivedListener {
        void onDeviceInfoReceived(DeviceItem item);
    }

    private static final String KEY_WATCH_PACKAGES = "KEY_WATCH_PACKAGES";

    private static App sInstance;

    private String mConnectedNode;
    private DeviceItem mDeviceItem;
    private DeviceInfoReceivedListener mDeviceInfoReceivedListener;
    private List<LauncherItem> mWatchPackages = new ArrayList<>();

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // the watch's last list, so a slot set to a watch app is found before any spinner fires
        try {
            mWatchPackages = toLauncherItems(Prefs.getString(KEY_WATCH_PACKAGES, "[]"));
        } catch (JSONException e) {
            Log.e("H_WF", "App.onCreate() watch packages e:" + e.getMessage());
        }
    }

    /**
     * The built-in actions followed by the apps installed on the watch, with icons of the given
     * size. Built anew on each call, always in the same order.
     */
    public List<AssetItem> getListOfWatchPackages(String prefix, float size) {
        List<LauncherItem> items = new ArrayList<>(Const.getDefaultActionList(prefix, this));
        items.addAll(mWatchPackages);
        return toAssetItems(items, size);
    }

    /**
     * The actions that fit an indicator slot, with icons of the given size.
     */
    public List<AssetItem> getListOfWatchPackagesForIndicator(String prefix, float size) {
        return toAssetItems(Const.getIndicatorActionList(prefix), size);
    }

    private List<AssetItem> toAssetItems(List<LauncherItem> items, float size) {
        List<AssetItem> list = new ArrayList<>();
        for (LauncherItem item : items) {
            list.add(new AssetItem(item.getTapAction(), item.getLabel(), item.getBitmap(size, false, this)));
        }
        return list;
    }

    /**
     * The apps installed on the watch, as last reported by it: JSON [{"id", "label"}], kept in
     * Prefs as it came.
     */
    public void setWatchPackages(String json) throws JSONException {
        mWatchPackages = toLauncherItems(json);
        Prefs.putString(KEY_WATCH_PACKAGES, json);
    }

    private static List<LauncherItem> toLauncherItems(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<LauncherItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(new LauncherItem(item.getString("id"), item.getString("label"), ""));
        }
        return items;
    }

    public void setConnectedNode(String connectedNode) {
        mConnectedNode = connectedNode;
    }

    public String getConnectedNode() {
        return mConnectedNode;
    }

    public void setDeviceInfoReceivedListener(DeviceInfoReceivedListener listener) {
        mDeviceInfoReceivedListener = listener;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        mDeviceItem = deviceItem;
        if (mDeviceInfoReceivedListener != null) {
            mDeviceInfoReceivedListener.onDeviceInfoReceived(deviceItem);
        }
    }

    public DeviceItem getDeviceItem() {
        return mDeviceItem;
    }

    /**
     * True until the watch has reported a device item with a real SDK level.
     */
    public boolean isDeviceItemEmpty() {
        return mDeviceItem == null || mDeviceItem.getSdk() <= 0;
    }
}
