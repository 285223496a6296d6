/*
 * Handles two start commands. One reads the custom photo saved by PhotoApiManager and puts it into
 * the Wearable data layer on a worker thread. The other sends an empty weather-update message to
 * each connected watch node. Each branch calls stopSelf with its own start id once its work ends,
 * and unknown actions stop at once.
 */
package bribevan.android.watchface.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.file.Files;

import bribevan.android.watchface.shared.Const;
import bribevan.android.watchface.shared.util.PhotoApiManager;

/**
 * Runs the requests that outlive the screen: pushing the custom photo to the watch and asking the
 * watch for a weather update. Stops itself when the request is done.
 */
public class CompanionService extends Service {

    public static final String ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST = "ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST";
    public static final String ACTION_MANUAL_WEATHER_UPDATE_REQUEST = "ACTION_MANUAL_WEATHER_UPDATE_REQUEST";

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_MANUAL_CUSTOM_IMAGE_PUSH_REQUEST.equals(action)) {
            // Reading the file and building the asset block, so they run off the main thread that
            // delivers onStartCommand.
            new Thread(() -> {
                pushCustomImage();
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping requests do not cut each other short.
                stopSelf(startId);
            }).start();
        } else if (ACTION_MANUAL_WEATHER_UPDATE_REQUEST.equals(action)) {
            Wearable.getNodeClient(this).getConnectedNodes().addOnCompleteListener(task -> {
                // If the node query fails, no message is sent, but the service is still stopped
                // below.
                if (task.isSuccessful()) {
                    for (Node node : task.getResult()) {
                        Wearable.getMessageClient(this).sendMessage(node.getId(), Const.PATH_WEATHER_UPDATE, new byte[0]);
                    }
                }
                stopSelf(startId);
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    // the photo PhotoApiManager saved goes to the watch as an asset
    private void pushCustomImage() {
        File file = new PhotoApiManager(getApplicationContext(), false).getCustomPhotoFile();
        try {
            PutDataMapRequest request = PutDataMapRequest.create(Const.PATH_CUSTOM_PHOTO);
            request.getDataMap().putAsset("photo", Asset.createFromBytes(Files.readAllBytes(file.toPath())));
            // The changing timestamp makes each request a different data item, so the watch sees a
            // change even when the same photo is pushed again.
            request.getDataMap().putLong("timestamp", System.currentTimeMillis());
            Wearable.getDataClient(this).putDataItem(request.asPutDataRequest().setUrgent());
            Const.logPhotoPush("custom photo pushed: " + file.length() + " bytes");
        } catch (Exception e) {
            Log.e("H_WF", "pushCustomImage e:" + e.getMessage());
        }
    }
}
