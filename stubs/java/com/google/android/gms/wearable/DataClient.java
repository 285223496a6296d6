// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DataClient {
    private final Map<String, DataMap> mItems = new HashMap<>();

    DataClient() {
    }

    /** Keeps the request's map by path. */
    public synchronized Task<DataItem> putDataItem(PutDataRequest request) {
        final String path = request.getPath();
        mItems.put(path, request.getDataMap());
        Log.d("H_WF", "putDataItem " + path + " " + request.getDataMap());
        return Tasks.forResult(new DataItem() {
            @Override
            public Uri getUri() {
                return Uri.parse("wear://" + MessageClient.LOCAL_NODE_ID + path);
            }

            @Override
            public byte[] getData() {
                return null;
            }
        });
    }

    synchronized DataMap getDataMap(String path) {
        return mItems.get(path);
    }

    synchronized void reset() {
        mItems.clear();
    }
}
