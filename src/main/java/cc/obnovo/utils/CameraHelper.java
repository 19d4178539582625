/*
 * Facade that forwards camera counting, opening and facing checks to a CameraHelperImpl chosen
 * once in the constructor by SDK level: CameraHelperGB from Gingerbread on, otherwise
 * CameraHelperBase, which receives the context.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

@SuppressWarnings("deprecation")
public class CameraHelper {
    private final CameraHelperImpl impl;

    public CameraHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            impl = new CameraHelperGB();
        } else {
            impl = new CameraHelperBase(context);
        }
    }

    public int getNumberOfCameras() {
        return impl.getNumberOfCameras();
    }

    public Camera getCamera(int index) {
        return impl.getCamera(index);
    }

    /**
     * Both facing checks pass the matching Camera.CameraInfo facing constant to the selected
     * implementation.
     */
    public boolean hasFrontCamera() {
        return impl.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return impl.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Contract each SDK-specific implementation provides; hasCamera takes a Camera.CameraInfo
     * facing constant.
     */
    public interface CameraHelperImpl {
        public int getNumberOfCameras();

        public Camera getCamera(int index);

        public boolean hasCamera(int facing);
    }

    public static class CameraInfo2 {

    }

}
