package bribevan.android.watchface.shared.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.shared.model.photoapi.Category;
import bribevan.android.watchface.shared.model.photoapi.CategoryPhoto;
import bribevan.android.watchface.shared.model.photoapi.Photo;

/**
 * Talks to the photo service (base URL R.string.photo_service_url): downloads and stores the
 * category list, caches photos and keeps the custom photo picked from the gallery. Network and
 * disk work runs on a single background thread; listeners are called on the main thread, and not
 * at all between onPause and the next onResume.
 */
public class PhotoApiManager {

    public interface OnPhotoApiPhotoReadyListener {
        void onPhotoDownloaded(Bitmap bitmap, File file, boolean isFromCache, String id);
    }

    public interface OnPhotoApiCustomPhotoListener {
        void onCustomPhotoReady(Bitmap photo, File file, String message, boolean fromCache);
    }

    public interface OnDataDownloadedListener {
        void onDataDownloaded();
    }

    private final Context mContext;
    private final boolean mDebug;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Read and written on the main thread only (the posted listener calls check it there).
    private boolean mPaused;

    private OnPhotoApiPhotoReadyListener mPhotoReadyListener;
    private OnPhotoApiCustomPhotoListener mCustomPhotoListener;
    private OnDataDownloadedListener mDataDownloadedListener;

    public PhotoApiManager(Context context, boolean debug) {
        mContext = context;
        mDebug = debug;
    }

    public void setOnPhotoApiPhotoReadyListener(OnPhotoApiPhotoReadyListener listener) {
        mPhotoReadyListener = listener;
    }

    public void setOnPhotoApiCustomPhotoListener(OnPhotoApiCustomPhotoListener listener) {
        mCustomPhotoListener = listener;
    }

    public void setOnDataDownloadedListener(OnDataDownloadedListener listener) {
        mDataDownloadedListener = listener;
    }

    public void onResume() {
        mPaused = false;
        if (!getCategoriesFile().exists()) {
            runMediation();
        }
    }

    public void onPause() {
        mPaused = true;
    }

    /**
     * Downloads the category list, stores it and then calls the data-downloaded listener.
     */
    public void runMediation() {
        mExecutor.execute(() -> {
            try {
                byte[] data = download(mContext.getString(R.string.photo_service_url) + "categories");
                // written aside and renamed, so a read on the main thread never sees half a list
                File temp = new File(mContext.getFilesDir(), "photo_categories.json.tmp");
                writeFile(temp, data);
                temp.renameTo(getCategoriesFile());
            } catch (IOException e) {
                Log.e("H_WF", "PhotoApiManager runMediation e:" + e.getMessage());
                return;
            }
            mMainHandler.post(() -> {
                if (!mPaused && mDataDownloadedListener != null) {
                    mDataDownloadedListener.onDataDownloaded();
                }
            });
        });
    }

    /**
     * The stored category list, empty when none is stored (or it cannot be read).
     */
    public List<CategoryPhoto> getCategoryPhotoList() {
        List<CategoryPhoto> list = new ArrayList<>();
        File file = getCategoriesFile();
        if (!file.exists()) {
            return list;
        }
        try {
            JSONArray categories = new JSONArray(new String(readFile(file), "UTF-8"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray photos = category.getJSONArray("photos");
                List<Photo> photoList = new ArrayList<>();
                for (int j = 0; j < photos.length(); j++) {
                    JSONObject photo = photos.getJSONObject(j);
                    photoList.add(new Photo(photo.getInt("id"), photo.getString("author"), photo.getString("link")));
                }
                list.add(new CategoryPhoto(new Category(category.getInt("id"), category.getString("name")), photoList));
            }
        } catch (IOException | JSONException e) {
            Log.e("H_WF", "PhotoApiManager getCategoryPhotoList e:" + e.getMessage());
            list.clear();
        }
        return list;
    }

    public Photo getPhotoById(int id) {
        for (CategoryPhoto categoryPhoto : getCategoryPhotoList()) {
            for (Photo photo : categoryPhoto.getPhotoList()) {
                if (photo.getId() == id) {
                    return photo;
                }
            }
        }
        return null;
    }

    /**
     * Returns true when the image is cached (the listener then gets it with isFromCache true);
     * otherwise downloads and caches it, reports it with isFromCache false and returns false.
     */
    public boolean requestImage(final Photo photo) {
        final String id = String.valueOf(photo.getId());
        final File file = new File(new File(mContext.getFilesDir(), "photos"), id + ".png");
        if (file.exists()) {
            mExecutor.execute(() -> notifyPhotoReady(BitmapFactory.decodeFile(file.getPath()), file, true, id));
            return true;
        }
        mExecutor.execute(() -> {
            try {
                byte[] data = download(photo.getLink());
                file.getParentFile().mkdirs();
                writeFile(file, data);
                notifyPhotoReady(BitmapFactory.decodeByteArray(data, 0, data.length), file, false, id);
            } catch (IOException e) {
                Log.e("H_WF", "PhotoApiManager requestImage id:" + id + " e:" + e.getMessage());
            }
        });
        return false;
    }

    /**
     * Saves the picked gallery image as the custom photo (PNG) and reports it with fromCache false.
     */
    public void saveCustomImage(final Bitmap bitmap) {
        mExecutor.execute(() -> {
            File file = getCustomPhotoFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("H_WF", "PhotoApiManager saveCustomImage e:" + e.getMessage());
                return;
            }
            notifyCustomPhotoReady(bitmap, file, "saved", false);
        });
    }

    /**
     * Returns true when a custom photo is saved; the listener then gets it with fromCache true.
     */
    public boolean requestCustomImage() {
        final File file = getCustomPhotoFile();
        if (!file.exists()) {
            return false;
        }
        mExecutor.execute(() -> notifyCustomPhotoReady(BitmapFactory.decodeFile(file.getPath()), file, "from cache", true));
        return true;
    }

    private void notifyPhotoReady(final Bitmap bitmap, final File file, final boolean isFromCache, final String id) {
        mMainHandler.post(() -> {
            if (!mPaused && mPhotoReadyListener != null) {
                mPhotoReadyListener.onPhotoDownloaded(bitmap, file, isFromCache, id);
            }
        });
    }

    private void notifyCustomPhotoReady(final Bitmap bitmap, final File file, final String message, final boolean fromCache) {
        mMainHandler.post(() -> {
            if (!mPaused && mCustomPhotoListener != null) {
                mCustomPhotoListener.onCustomPhotoReady(bitmap, file, message, fromCache);
            }
        });
    }

    private File getCategoriesFile() {
        return new File(mContext.getFilesDir(), "photo_categories.json");
    }

    public File getCustomPhotoFile() {
        return new File(mContext.getFilesDir(), "custom_photo.png");
    }

    /**
     * The body of a GET request (15 s connect and read timeouts).
     */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return readStream(in);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
