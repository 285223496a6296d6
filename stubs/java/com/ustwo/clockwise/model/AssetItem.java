// Stands in for the clockwise library's AssetItem, which no registry serves.
package com.ustwo.clockwise.model;

import android.graphics.Bitmap;

public class AssetItem {
    public String identifier;
    public String label;
    public Bitmap bitmap;

    public AssetItem(String identifier, String label, Bitmap bitmap) {
        this.identifier = identifier;
        this.label = label;
        this.bitmap = bitmap;
    }
}
