package com.megvii.sdk.entity;

/**
 * Pixel format codes handed to the native detector (by ordinal).
 */
public enum RealImageType {
    ImageFormat_RGB,
    ImageFormat_BGR,
    ImageFormat_RGBA,
    ImageFormat_BGRA,
    ImageFormat_YUVNV21,
    ImageFormat_YUVNV12
}
