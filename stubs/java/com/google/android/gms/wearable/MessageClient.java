// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
    /** Node id the app's own messages are recorded with. */
    static final String LOCAL_NODE_ID = "phone";

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final List<MessageEvent> mSentMessages = new ArrayList<>();
    private final List<OnMessageReceivedListener> mListeners = new CopyOnWriteArrayList<>();
    private int mNextRequestId = 1;

    MessageClient() {
    }

    /** Records the message; fails when no node with that id is connected. */
    public synchronized Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        // An unconnected node fails the task with IllegalStateException here, whereas Play
        // services fails it with an ApiException.
        if (!nodeId.equals(NodeClient.connectedNodeId())) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        int requestId = mNextRequestId++;
        Log.d("H_WF", "sendMessage " + nodeId + " " + path + " (" + data.length + " bytes)");
        mSentMessages.add(new MessageEventImpl(path, data, LOCAL_NODE_ID, requestId));
        return Tasks.forResult(requestId);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        mListeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(mListeners.remove(listener));
    }

    synchronized List<MessageEvent> getSentMessages() {
        return new ArrayList<>(mSentMessages);
    }

    void deliver(MessageEvent event) {
        for (OnMessageReceivedListener listener : mListeners) {
            listener.onMessageReceived(event);
        }
    }

    synchronized void reset() {
        mSentMessages.clear();
        mListeners.clear();
    }
}
