// Stand-in for the GPUImage GL renderer's filter base class: no served GPUImage version has the API
// this app calls, so the app compiles against these plain classes. It renders nothing.
package jp.co.cyberagent.android.gpuimage;

/**
 * Base of the filters the camera screen chains; holds no GL state.
 */
public class GPUImageFilter {
}
