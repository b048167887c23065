/*
 * Asks the platform whether the given activity holds the camera permission and returns the
 * platform's result code unchanged.
 */
package permission;

import android.Manifest;
import android.app.Activity;

public class CameraPermissionChecker {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the camera.
     */
    public static int checkCameraPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
    }
}
