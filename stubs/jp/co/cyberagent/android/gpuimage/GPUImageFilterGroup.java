// Stand-in for the GPUImage GL renderer's filter group: no served GPUImage version has the API this
// app calls. It keeps the filters it is given and renders nothing.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Filters applied one after the other, in list order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
