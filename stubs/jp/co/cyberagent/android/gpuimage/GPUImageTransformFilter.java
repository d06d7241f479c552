// Stand-in for the GPUImage GL renderer's transform filter: no served GPUImage version has the API
// this app calls. It keeps the matrix it is given and renders nothing.
package jp.co.cyberagent.android.gpuimage;

/**
 * Holds a 4x4 column-major transform (the camera screen's digital zoom scale).
 */
public class GPUImageTransformFilter extends GPUImageFilter {
    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        android.opengl.Matrix.setIdentityM(transform3D, 0);
    }

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
