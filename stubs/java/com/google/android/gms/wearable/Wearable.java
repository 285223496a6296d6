// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Wearable {
    private static final NodeClient sNodeClient = new NodeClient();
    private static final MessageClient sMessageClient = new MessageClient();
    private static final DataClient sDataClient = new DataClient();

    public static NodeClient getNodeClient(Context context) {
        return sNodeClient;
    }

    public static MessageClient getMessageClient(Context context) {
        return sMessageClient;
    }

    public static DataClient getDataClient(Context context) {
        return sDataClient;
    }

    /** Every message the app sent, in order. */
    public static List<MessageEvent> getSentMessages() {
        return sMessageClient.getSentMessages();
    }

    /** The DataMap of the last putDataItem at that path, or null. */
    public static DataMap getDataItem(String path) {
        return sDataClient.getDataMap(path);
    }

    /** The watch sends the app a message; listeners get it on the main looper. */
    public static void sendMessageToPhone(String path, byte[] data) {
        String nodeId = NodeClient.connectedNodeId();
        if (nodeId == null) {
            throw new IllegalStateException("No watch connected (system property watch.name unset)");
        }
        MessageEvent event = new MessageEventImpl(path, data, nodeId, 0);
        new Handler(Looper.getMainLooper()).post(() -> sMessageClient.deliver(event));
    }

    /** Clears sent messages, data items and listeners. */
    public static void reset() {
        sMessageClient.reset();
        sDataClient.reset();
    }
}
