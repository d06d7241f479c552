// Stand-in for the GPUImage GL renderer's view: no served GPUImage version has the API this app
// calls. It is a plain dark view that keeps the camera and filter it is given; it renders no camera
// image, and a saved picture is a plain frame of its size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Preview surface of the camera screen.
 */
public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public interface OnPictureSavedListener {
        void onPictureSaved(Bitmap bitmap);
    }

    public GPUImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void onPause() {
    }

    /**
     * Hands a frame of the view's size (at least 1x1) to the listener on the main thread. The
     * folder, file name and degree are not used: the caller saves the picture itself.
     */
    public void saveToPictures(String folderName, String fileName, int degree, final OnPictureSavedListener listener) {
        final Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(frame);
            }
        });
    }
}
