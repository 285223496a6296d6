// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

/**
 * Holds one message's path, payload, sender node id and request id, returned as given.
 */
class MessageEventImpl implements MessageEvent {
    private final String mPath;
    private final byte[] mData;
    private final String mSourceNodeId;
    private final int mRequestId;

    MessageEventImpl(String path, byte[] data, String sourceNodeId, int requestId) {
        mPath = path;
        mData = data;
        mSourceNodeId = sourceNodeId;
        mRequestId = requestId;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public byte[] getData() {
        return mData;
    }

    @Override
    public String getSourceNodeId() {
        return mSourceNodeId;
    }

    @Override
    public int getRequestId() {
        return mRequestId;
    }

    @Override
    public String toString() {
        return "MessageEvent[" + mPath + " from " + mSourceNodeId + "]";
    }
}
