package com.megvii.sdk.entity;

/**
 * Where a frame comes from: a raw camera preview buffer or a Bitmap given afterwards.
 */
public enum DetectType {
    Preview,
    PostProcess
}
