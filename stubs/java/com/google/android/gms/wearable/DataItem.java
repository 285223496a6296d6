// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    /** May be null. */
    byte[] getData();
}
