package com.albeno.ar.unity;

import android.hardware.Camera;

import com.albeno.sdk.util.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera Parameter Utils.
 */
public class ISARCameraParamUtil {

    /**
     * Instance of the class.
     */
    private static ISARCameraParamUtil instance;

    /**
     * Camera resolution size comparator.
     */
    private CameraSizeCompare sizeComparator = new CameraSizeCompare();

    /**
     * Get the instance of the class.
     *
     * @return The only one instance.
     */
    public static ISARCameraParamUtil getInstance() {
        // Lazy creation without synchronization; concurrent first calls may each build an
        // instance.
        if (instance == null) {
            instance = new ISARCameraParamUtil();
        }
        return instance;
    }

    /**
     * Get the proper camera preview size.
     *
     * @param supportSizes The supported size list.
     * @param targetRatio  The target ratio.
     * @param minWidth     The minimal width.
     * @return The proper size.
     */
    public Camera.Size getPropPreviewSize(List<Camera.Size> supportSizes, float targetRatio, int minWidth) {

        int index = 0;
        // Sorts the caller's list in place by ascending width, so the first match below is the
        // narrowest size that qualifies.
        Collections.sort(supportSizes, sizeComparator);

        for (Camera.Size s : supportSizes) {
            Logger.LOGI("CameraParamUitl getSupportted size:width = "
                    + s.width + "height = " + s.height);
        }

        for (Camera.Size s : supportSizes) {
            if (s.width >= minWidth && equalRate(s, targetRatio)) {
                Logger.LOGI("CameraParamUitl getPropPreviewSize:width = "
                        + s.width + "height = " + s.height);
                break;
            }
            index++;
        }

        // No size met both conditions, so fall back to the first entry, which after sorting is the
        // narrowest; an empty list makes get throw IndexOutOfBoundsException.
        if (index == supportSizes.size()) {
            index = 0;
        }
        return supportSizes.get(index);
    }

    /**
     * Judge whether the size's ratio is within a small tolerance of the target ratio.
     *
     * @param size        The image size.
     * @param targetRatio Target size ratio value.
     * @return True or false.
     */
    public boolean equalRate(Camera.Size size, float targetRatio) {

        float r = (float) (size.width) / (float) (size.height);
        double standard = 0.03;
        // Tolerance is 0.03 on width/height, e.g. 1280x720 gives 1.778, which matches a 16:9
        // target of 1.7778 but not 4:3 (1.333).
        if (Math.abs(r - targetRatio) <= standard) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The comparator for compare camera preview size.
     */
    class CameraSizeCompare implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Orders by width only; equal widths compare as equal, so their relative order is kept
            // by the stable sort.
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
