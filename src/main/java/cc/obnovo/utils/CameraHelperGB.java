/*
 * Camera lookup through the per-id Camera API available from API level 9. It counts and opens
 * cameras by index, and answers facing queries by scanning each camera's info in id order.
 */
package cc.obnovo.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

@TargetApi(9)
public class CameraHelperGB implements CameraHelper.CameraHelperImpl {

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraIdByFacing(facing) != -1;
    }

    @Override
    public Camera getCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    // Returns the id of the first camera with the given facing, or -1
    private int findCameraIdByFacing(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        // One CameraInfo is reused; each getCameraInfo call overwrites its fields before facing is
        // read.
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            // The first match wins, so with two back cameras id 0 is returned, never id 1.
            if (info.facing == facing) return i;
        }
        return -1;
    }
}
