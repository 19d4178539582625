/*
 * Lazily created singleton that picks a camera size from a list. getOptimalSize sorts the list by
 * width, in place, and returns the first size whose width plus height reaches the target sum,
 * falling back to the first size after sorting.
 */
package cc.obnovo.utils;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamParaUtil {

    private static CamParaUtil myCamPara = null;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();

    private CamParaUtil() {

    }

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static CamParaUtil getInstance() {
        if (myCamPara == null) {
            myCamPara = new CamParaUtil();
            return myCamPara;
        } else {
            return myCamPara;
        }
    }

    /**
     * The caller's list is reordered. For a target of 1280 × 720 (sum 2000) and sizes 640 × 480
     * (1120) and 1280 × 720 (2000), the second is returned. An empty list makes sizes.get(0)
     * throw.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, float previewRatio, int w, int h) {
        Camera.Size optimalSize = null;

        // Sort ascending by width, then take the first size whose width + height reaches w + h
        Collections.sort(sizes, sizeComparator);

        int i = 0;
        for (Camera.Size size : sizes) {
            if ((size.width + size.height) >= (w + h))
                break;
            i++;
        }
        if (i == sizes.size()) {
            i = 0;//如果没找到，就选最小的size
        }
        optimalSize = sizes.get(i);
        return optimalSize;
    }

    public class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareSizes(lhs, rhs);
        }

        /**
         * Only widths are compared, so sizes of equal width count as equal and keep their input
         * order, since Collections.sort is stable.
         */
        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}
