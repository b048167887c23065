package com.megvii.megcard.demo.utils;

import android.os.Binder;

/**
 * Hands image bytes to the caller through a Bundle binder, avoiding the parcel size limit.
 */
public class ImageBinder extends Binder {
    private final byte[] image;

    public ImageBinder(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
