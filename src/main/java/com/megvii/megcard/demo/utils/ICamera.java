package com.megvii.megcard.demo.utils;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * The back camera through the android.hardware.Camera API: opens it, picks a 4:3 preview size
 * (the card guides assume 4:3) and sizes the preview view.
 */
public class ICamera {
    private static final int MAX_PREVIEW_WIDTH = 1920;

    public int cameraWidth;
    public int cameraHeight;
    private final boolean mIsVertical;
    private Camera mCamera;
    private int mCameraId = -1;
    /** The sensor's mounting angle, read when the camera opens. */
    private int mOrientation;

    public ICamera(boolean vertical) {
        mIsVertical = vertical;
    }

    /**
     * Opens the first back camera and starts nothing yet; null when there is none or it fails.
     */
    public Camera openCamera(Activity activity) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && mCameraId < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraId = i;
                    mOrientation = info.orientation;
                }
            }
            if (mCameraId < 0) {
                return null;
            }
            mCamera = Camera.open(mCameraId);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = pickPreviewSize(params.getSupportedPreviewSizes());
            cameraWidth = size.width;
            cameraHeight = size.height;
            params.setPreviewSize(cameraWidth, cameraHeight);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(getCameraAngle(activity));
            return mCamera;
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            return null;
        }
    }

    /**
     * The widest 4:3 size up to MAX_PREVIEW_WIDTH, else the widest size offered.
     */
    private static Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        Camera.Size widest = null;
        for (Camera.Size s : sizes) {
            if (widest == null || s.width > widest.width) {
                widest = s;
            }
            if (s.width * 3 == s.height * 4 && s.width <= MAX_PREVIEW_WIDTH
                    && (best == null || s.width > best.width)) {
                best = s;
            }
        }
        return best != null ? best : widest;
    }

    /**
     * Preview size on screen: full width in portrait (the preview is turned upright), full
     * height in landscape.
     */
    public RelativeLayout.LayoutParams getLayoutParam(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (mIsVertical) {
            int width = dm.widthPixels;
            return new RelativeLayout.LayoutParams(width, width * cameraWidth / cameraHeight);
        }
        int height = dm.heightPixels;
        return new RelativeLayout.LayoutParams(height * cameraWidth / cameraHeight, height);
    }

    /**
     * The foldable's layouts show the preview turned upright at full width.
     */
    public RelativeLayout.LayoutParams getLayoutParamForFindN(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        return new RelativeLayout.LayoutParams(width, width * cameraWidth / cameraHeight);
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void autoFocus() {
        try {
            if (mCamera != null) {
                mCamera.autoFocus(null);
            }
        } catch (RuntimeException e) {
            // Not supported, or the preview is not running.
            e.printStackTrace();
        }
    }

    /**
     * Clockwise angle that turns a frame upright on the current display.
     */
    public int getCameraAngle(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (mOrientation - degrees + 360) % 360;
    }
}
