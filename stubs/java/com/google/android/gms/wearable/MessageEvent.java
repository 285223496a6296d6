// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();

    int getRequestId();
}
