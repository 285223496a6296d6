package bribevan.android.watchface.shared.model;

/**
 * The watch's Android SDK level and model name, as reported by the watch.
 */
public class DeviceItem {

    private final int mSdk;
    private final String mModel;

    public DeviceItem(int sdk, String model) {
        mSdk = sdk;
        mModel = model;
    }

    public int getSdk() {
        return mSdk;
    }

    public String getModel() {
        return mModel;
    }
}
