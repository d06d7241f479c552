// Stand-in for the GPUImage GL renderer's exposure filter: no served GPUImage version has the API
// this app calls. It keeps the exposure it is given and renders nothing.
package jp.co.cyberagent.android.gpuimage;

/**
 * Exposure in stops; 0.0 is neutral.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
