/*
 * Reports camera availability using only the package manager's camera feature flag. At most one
 * camera is ever counted, and it is assumed to face the back.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public class CameraHelperBase implements CameraHelper.CameraHelperImpl {

    private final Context mContext;

    public CameraHelperBase(Context context){
        mContext = context;
    }

    @Override
    public int getNumberOfCameras() {
        return hasSystemCamera() ? 1 : 0;
    }

    @Override
    public Camera getCamera(int cameraId) {
        // cameraId is ignored; the no-argument open picks the first back-facing camera.
        return Camera.open();
    }

    @Override
    public boolean hasCamera(int facing) {
        return facing == CameraInfo.CAMERA_FACING_BACK
                ? hasSystemCamera() : false;
    }

    private boolean hasSystemCamera() {
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
}
