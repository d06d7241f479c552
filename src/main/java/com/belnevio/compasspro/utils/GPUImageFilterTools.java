package com.belnevio.compasspro.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Helpers for the camera screen's filters.
 */
public class GPUImageFilterTools {

    /**
     * Sets an exposure filter from a slider of 0..100: 0 is neutral (0.0) and 100 the brightest
     * (+3.0), linearly, so 50 gives +1.5. Other filters are left alone.
     */
    public static class FilterAdjuster {
        private static final float MAX_EXPOSURE = 3.0f;
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(percentage * MAX_EXPOSURE / 100f);
            }
        }
    }
}
