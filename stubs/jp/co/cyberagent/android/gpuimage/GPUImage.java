// Stand-in for the GPUImage GL renderer: no served GPUImage version has the API this app calls.
// It keeps the camera it is given and starts its preview, but renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

/**
 * The renderer behind a GPUImageView.
 */
public class GPUImage {
    private Camera camera;

    /**
     * Takes the camera and starts its preview. The rotation and flips would turn the frames; here
     * no frames are drawn.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
    }

    public Camera getCamera() {
        return camera;
    }
}
