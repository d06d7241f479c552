/*
 * Runs a full-screen camera screen that shows a GPU-filtered live preview under an overlay of
 * coordinates, bearing, altitude, accuracy, address, time and a compass, and saves photos with
 * that overlay drawn into them. onResume checks permissions, builds a fresh GPUImageView, opens
 * the camera through the inner CameraLoader and installs a filter group whose scale and exposure
 * stages are driven by the zoom and exposure seek bars. A capture first focuses, then copies the
 * live overlay text into hidden portrait and landscape layouts and saves the filtered frame. It
 * then asks for an optional description, renders the matching layout to a JPEG and registers it
 * with the media store. Fused location updates refresh the overlay and start reverse geocoding on
 * a background task, and the loadAddress flag lets only one lookup run at a time.
 */
package com.belnevio.compasspro;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.CameraHelper;
import com.belnevio.compasspro.utils.Compass;
import com.belnevio.compasspro.utils.CustomTypefaceSpan;
import com.belnevio.compasspro.utils.FileManager;
import com.belnevio.compasspro.utils.GPUImageFilterTools;
import com.belnevio.compasspro.utils.Typefaces;
import com.belnevio.compasspro.utils.UnitConverter;
import com.belnevio.compasspro.widgets.CompassView;
import com.belnevio.compasspro.widgets.RotateImageViewN;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as its own listener for clicks, seek bars, Play services connection events, location
 * updates and the location settings check, so each of those callbacks below works directly on this
 * activity's state.
 */
public class CameraActivity extends AppCompatActivity implements  View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>
{

    /**
     * Both formats pin Locale.US so digits and separators don't follow the device language;
     * updateTimes joins them as time, three spaces, then month.day.year.
     */
    private final SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat=new SimpleDateFormat("MM.dd.yyyy", Locale.US);

    private View layInfo;
    private View viewAnim;
    private RelativeLayout layRoot;
    private ImageView imgFocus;
    private ImageView btnCapture;
    private ImageView btnFlash;
    private RotateImageViewN btnRefresh;
    private RotateImageViewN btnSwitchCamera;
    private RotateImageViewN imgGallery;
    private ImageView btnNV;
    /**
     * Live overlay readouts: updateLocationUI fills txtGPSCourse, lblAlt and lblAccur,
     * GetAddressTask fills txtAddress, and txtCourse is handed to the compass in onCreate.
     */
    private TextView txtGPSCourse;
    private TextView txtAddress;

    private TextView txtCourse;
    private TextView lblAlt;
    private TextView lblAccur;

    /**
     * Views with suffix 1 belong to the portrait capture layout layPort and those with suffix 2 to
     * the landscape one layLand; takePicture copies the live values into both just before a shot.
     */
    private TextView txtGPSCourse1;
    private TextView txtCourse1;
    private TextView lblAlt1;
    private TextView lblAccur1;

    private TextView txtGPSCourse2;
    private TextView txtCourse2;
    private TextView lblAlt2;
    private TextView lblAccur2;

    private TextView txtLat;
    private TextView txtDateTime;
    /**
     * layPort and layLand are parked just off the right edge (x = screenWidth, set in onCreate)
     * and are only rendered to bitmaps by captureView.
     */
    private View layPort;
    private ImageView imgPort;

    private TextView txtLat1;
    private TextView txtDateTime1;
    private TextView txtAddress1;

    private TextView txtDescPort;

    private View layLand;
    /**
     * layLandInfo is widened to screenHeight in onCreate so that, once saveImage rotates it by 90
     * or 270 degrees, it spans the full long side.
     */
    private View layLandInfo;
    private ImageView imgLand;

    private TextView txtLat2;
    private TextView txtDateTime2;
    private TextView txtAddress2;

    private TextView txtDescLand;

    /**
     * Exposure panel that btnNV shows and fades out.
     */
    private View layExp;
    private SeekBar seekBarExposure;

    private View layZoom;
    private TextView txtZoom;
    private SeekBar seekBarZoom;
    /**
     * Upper bound of the total magnification zoomTo accepts; since seek bar progress maps to
     * (progress + 1) / 10, progress 299 reaches it.
     */
    private static final float TOTAL_ZOOM = 30.0f;

    private Compass compass;

    // Orientation Listener
    private OrientationEventListener myOrientationEventListener;

    /**
     * mCamera owns the open Camera; mGPUImageView is rebuilt on every onResume and detached in
     * onPause.
     */
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private GPUImageView mGPUImageView;
    /**
     * scaleFilter, exposureFilter, mFilter and mFilterAdjuster are replaced together by setFilter;
     * updateZoom writes the digital part of the zoom into scaleFilter.
     */
    private GPUImageTransformFilter scaleFilter;

    /**
     * hasFlash is read once from the device feature list; isFlashOn records whether torch mode was
     * last set and drives the flash button's selected state.
     */
    private boolean hasFlash;
    private boolean isFlashOn;

    private Handler handler;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageExposureFilter exposureFilter;
    /**
     * Created with the default locale, so addresses come back in the device language before
     * GetAddressTask upper-cases them.
     */
    private Geocoder geocoder;

    //Tracking And Camera Program

    protected static final String TAG = "NarKira";

    /**
     * 位置情報の取得ステートをへんこうするためのステートコード。
     */

    protected static final int REQUEST_CHECK_SETTINGS = 0x1;

    /**
     * Fused location updates are requested every 10000 ms and accepted as often as every 5000 ms,
     * half of that.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;


    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 現在地取得するための、統合API。
     */

    protected GoogleApiClient mGoogleApiClient;


    /**
     * ロケーションに関する設定と状態を保存する。
     */

    protected LocationRequest mLocationRequest;



    /**
     * 現在の位置情報
     */
    protected Location mCurrentLocation;

    /**
     * Tracks the status of the location updates request.
     */
    protected Boolean mRequestingLocationUpdates = false;

    /**
     * Wraps mLocationRequest for the settings check; buildLocationSettingsRequest creates it after
     * createLocationRequest.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * currentZoom is the requested total magnification, from 1.0 to TOTAL_ZOOM; currentScale is
     * the share of it the GPU scale filter applies on top of the camera's hardware zoom.
     */
    private float currentZoom = 1.0f;
    private float currentScale = 1.0f;

    /**
     * Display size in pixels, read once by initScreenSize in onCreate; used to park and place the
     * capture layouts and the zoom panel.
     */
    private int screenWidth;
    private int screenHeight;


    //Utilities

    private void getAddress() {
        // Starts a reverse geocode of mCurrentLocation unless one is already running; the flag is
        // cleared here and set again only in GetAddressTask.onPostExecute. Callers must hold a
        // non-null mCurrentLocation, which updateLocationUI checks first.
        if (loadAddress) {
            loadAddress = false;
            (new GetAddressTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    /**
     * Puts the open camera into torch mode. isFlashOn and the button change only after
     * setParameters returns, so a rejected parameter set leaves both untouched; with no open
     * camera nothing happens.
     */
    private void turnOnFlash() {
        try{
            if (!isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }

                // turn on flash
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(params);
                isFlashOn = true;
                toggleButtonImage();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Mirror of turnOnFlash: clears torch mode only when isFlashOn says it is on, and updates the
     * flag and button only after setParameters succeeds.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            if (mCamera.mCameraInstance == null) {
                return;
            }

            // turn off flash
            try{
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.mCameraInstance.setParameters(params);
                isFlashOn = false;
                toggleButtonImage();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps the flash button's selected state equal to isFlashOn.
     */
    private void toggleButtonImage(){
        btnFlash.setSelected(isFlashOn);
    }

    /**
     * Clamps the requested magnification to 1.0 through TOTAL_ZOOM, e.g. 0.1 becomes 1.0 and 45
     * becomes 30, then lets updateZoom split it between hardware and digital zoom. currentScale
     * starts as the whole value, and that value stays in effect when the camera reports no zoom
     * support.
     */
    public void zoomTo(float zoom){
        currentZoom = zoom;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1.0f) {
            currentZoom = 1.0f;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Zoom ratios are in hundredths (100 means 1x). Returns the lower index of the first pair of
     * neighbouring ratios that brackets currentZoom, or the last index when currentZoom is above
     * every ratio. With ratios 100, 150, 200, 400: 1.7 gives 1 (1.5 to 2.0), 2.0 also gives 1, and
     * 6.0 gives 3. A one-entry list skips the loop and gives 0.
     */
    private int getCurrentZoomIndex(List<Integer> zooms){
        for (int i = 0; i < zooms.size() - 1; i++) {
            double floorValue = zooms.get(i) / 100.0;
            double ceilValue = zooms.get(i + 1)/100.0;
            if (floorValue <= currentZoom && currentZoom <= ceilValue) {
                return i;
            }
        }
        return zooms.size() - 1;
    }

    /**
     * Sets the hardware zoom to the step chosen by getCurrentZoomIndex and puts only the remainder
     * into the GPU scale filter. Below the top hardware step the scale is 1, so 1.7 with steps 1.5
     * and 2.0 runs at 1.5x; at the top step the filter scales by currentZoom over that ratio, e.g.
     * 10 / 4.0 = 2.5 on a 4x camera. It needs an open camera and a scaleFilter from setFilter, and
     * any exception, a missing camera included, ends the activity.
     */
    private void updateZoom(){
        try{
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            if (params.isZoomSupported()) {
                List<Integer> zooms = params.getZoomRatios();
                // An absent or empty ratio list is treated as a single 1x step.
                if (zooms == null || zooms.size() == 0) {
                    zooms = new ArrayList<>();
                    zooms.add(100);
                }
                int currentZoomIndex = getCurrentZoomIndex(zooms);
                // Parameters are written back only when the step changes, so dragging within one
                // step doesn't reconfigure the camera.
                if (params.getZoom() != currentZoomIndex) {
                    params.setZoom(currentZoomIndex);
                    mCamera.mCameraInstance.setParameters(params);
                }
                if (currentZoomIndex == zooms.size() - 1) {
                    currentScale = zooms.get(currentZoomIndex) / 100.0f;
                    currentScale = currentZoom / currentScale;
                } else {
                    currentScale = 1.0f;
                }
            }
            // Uniform 4x4 scale matrix for the transform filter; it is the identity when
            // currentScale is 1.
            float tempMatrix[] = new float[16];
            android.opengl.Matrix.setIdentityM(tempMatrix,0);
            android.opengl.Matrix.scaleM(tempMatrix, 0, currentScale, currentScale, currentScale);
            scaleFilter.setTransform3D(tempMatrix);

        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }


        // Shown with one decimal, e.g. "X 2.5", even when the camera update above failed.
        txtZoom.setText(String.format(Locale.US, "X %.1f",currentZoom));
    }

    /**
     * Reports whether an active network is connected or connecting, and false when there is none.
     * GetAddressTask calls it from its background thread before geocoding.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Converts with the screen's physical horizontal density (xdpi) against the 160 dpi baseline,
     * so with xdpi 320, 32 dp gives 64 px.
     */
    public int dpToPx(int dp) {
        return Math.round( dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) );
    }

    /**
     * Entry point of the capture button. Storage permission comes first; without it the request
     * goes out and the retry happens in onRequestPermissionsResult. A missing camera is reopened
     * once. If continuous-picture focus is already set, the shot is taken at once; otherwise an
     * autofocus pass runs when AUTO is supported, and the picture follows its callback whatever
     * the outcome. Any exception along the way still ends in takePicture.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) {
            return;
        }
        if (mCamera.mCameraInstance == null) {
            mCamera.mCameraInstance = mCamera.getCameraInstance(mCamera.mCurrentCameraId);
        }
        if (mCamera.mCameraInstance == null) {
            return;
        }
        try{
            if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                List<String> supportedFocusModes = mCamera.mCameraInstance.getParameters().getSupportedFocusModes();
                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    try{
                        mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }catch (Exception ex){
                        ex.printStackTrace();
                        takePicture();
                    }
                } else {
                    takePicture();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            takePicture();
        }
    }

    private boolean checkPermissionsForCapture(){
        // Request code 100 ties this request to the retry in onRequestPermissionsResult; returning
        // false abandons the current capture.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 100);
            return false;
        }
        else
            return true;
    }

    /**
     * True while no reverse geocode is in flight; see getAddress and GetAddressTask.onPostExecute.
     */
    private boolean loadAddress = true;

    private boolean canFocus = true;

    /**
     * Hides the focus marker. The pending hide is removed before each new tap so that an older
     * timer can't hide a newer marker early.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Tap-to-focus: centres the marker on the touch point, switches the camera to AUTO focus,
     * restarts the preview and runs one autofocus pass, then shows success or failure and hides
     * the marker after 1000 ms. AUTO mode stays set, so later captures take the autofocus path in
     * capture until setUpCamera restores continuous focus on refresh, switch or resume.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null) {
            return;
        }

        focusHandler.removeCallbacks(focusRunnable);

        imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
        imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);

        try {
            Camera camera = mCamera.mCameraInstance;
            // Any running focus pass is cancelled before the parameters change and again right
            // before they are applied.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Runs once per pass. The 1000 ms hide is queued only here or in the error
                    // branch, so the marker stays up while focusing.
                    imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * Copies the live overlay into both capture layouts first so the stamp matches the moment of
     * the shot, then snapshots the orientation and asks GPUImageView to save the current filtered
     * frame. The saved bitmap reaches saveImage only through the description dialog.
     */
    private void takePicture() {
        txtLat1.setText(txtLat.getText());
        txtDateTime1.setText(txtDateTime.getText());
        txtAddress1.setText(txtAddress.getText());
        txtAddress1.setVisibility(txtAddress.getVisibility());

        txtGPSCourse1.setText(txtGPSCourse.getText());
        txtCourse1.setText(txtCourse.getText());
        lblAlt1.setText(lblAlt.getText());
        lblAccur1.setText(lblAccur.getText());

        txtLat2.setText(txtLat.getText());
        txtDateTime2.setText(txtDateTime.getText());
        txtAddress2.setText(txtAddress.getText());

        txtGPSCourse2.setText(txtGPSCourse.getText());
        txtCourse2.setText(txtCourse.getText());
        lblAlt2.setText(lblAlt.getText());
        lblAccur2.setText(lblAccur.getText());

        final String folderName=getString(R.string.folder_name);
        // Millisecond timestamp name; the same folder and name go to saveToPictures and later to
        // saveImage.
        final String fileName=System.currentTimeMillis()+".jpg";
        // Kept apart from screenDegree so that turning the device while the dialog is open doesn't
        // change which layout saveImage uses.
        capturedScreenDegree = screenDegree;
        mGPUImageView.saveToPictures(folderName, fileName, capturedScreenDegree, new GPUImageView.OnPictureSavedListener() {

            @Override
            public void onPictureSaved(final Bitmap result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                final EditText edittext = new EditText(CameraActivity.this);

                builder.setMessage("Enter Description");
                builder.setView(edittext);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The typed text goes into both layouts because saveImage only picks one
                        // later, by capturedScreenDegree.
                        txtDescPort.setText(edittext.getText().toString());
                        txtDescLand.setText(edittext.getText().toString());

                        txtDescPort.setVisibility(View.VISIBLE);
                        txtDescLand.setVisibility(View.VISIBLE);

                        saveImage(folderName, fileName, result);
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel still saves, just without a description.
                        txtDescPort.setVisibility(View.INVISIBLE);
                        txtDescLand.setVisibility(View.INVISIBLE);
                        saveImage(folderName, fileName, result);
                    }
                });

                // The dialog can't be cancelled, so one of the two buttons, and with it saveImage,
                // always runs.
                builder.setCancelable(false);
                builder.show();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 300);
            }
        });
    }

    /**
     * Routes every button registered in onCreate.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRefresh:
                // The torch goes off with the released camera, so the flash state goes with it.
                turnOffFlash();
                // Reopening the camera drops its zoom, so the seek bars and a fresh filter group
                // are reset to match.
                mCamera.refreshCamera();
                seekBarZoom.setProgress(0);
                seekBarExposure.setProgress(0);
                setFilter(false);
                break;
            case R.id.btnFlash:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn)
                    turnOffFlash();
                else
                    turnOnFlash();
                break;
            case R.id.btnNV:
                // The selected state shows the exposure panel with a 300 ms fade-in. Deselecting
                // fades it to alpha 0 while leaving it VISIBLE, and puts exposure back to 0
                // through the seek bar listener.
                v.setSelected(!v.isSelected());
                if(v.isSelected()){
                    ObjectAnimator animator = ObjectAnimator.ofFloat(layExp, "alpha", 1f);
                    animator.setDuration(300);
                    animator.start();
                    layExp.setVisibility(View.VISIBLE);
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(layExp, "alpha", 0f);
                    animator.setDuration(300);
                    animator.start();

                    seekBarExposure.setProgress(0);
                }
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnSwitchCamera:
                // The torch belongs to the camera about to be released, so it is switched off
                // first to keep isFlashOn in step.
                if (isFlashOn)
                    turnOffFlash();
                mCamera.switchCamera();
                break;
            case R.id.imgGallery:
                // Starts the gallery and, when photos exist, the viewer for the last photo index
                // on top of it, so going back from the viewer lands in the gallery.
                startActivity(new Intent(CameraActivity.this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent intent = new Intent(this, PhotoViewActivity.class);
                    intent.putExtra("pos", FileManager.getInstance().getFilesCount() - 1);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Composes the final photo. The saved frame goes into the portrait or landscape off-screen
     * layout with its overlay, and the layout is drawn to a bitmap. Landscape results are then
     * rotated upright, and the JPEG is written under the public Pictures folder and added to
     * FileManager and the media store. Only capturedScreenDegree picks the layout; the orientation
     * listener yields 0, 90 or 270, so portrait covers 0.
     */
    private void saveImage(String folderName, String fileName, Bitmap result){
        Bitmap bitmap;
        if(capturedScreenDegree == 0 || capturedScreenDegree == 180){
            imgPort.setImageBitmap(result);
            bitmap = captureView(layPort);
        }
        else{
            // For 270 the info block turns by 90 about its centre. Its width is screenHeight, so Y
            // = (screenHeight - h) / 2 centres it to span the full height, and X = (h -
            // screenHeight) / 2 puts its rotated footprint flush left: with screenHeight 1920 and
            // h 200, X = -860, so the centre lands at 100 and it covers 0 to 200.
            if(capturedScreenDegree == 270){
                txtDescLand.setRotation(90);
                // The description is centred vertically. With the default centre pivot, X = w/2 -
                // h/2 puts the right edge of its rotated footprint at x = w; e.g. w 1080 and h 120
                // give X 480 and a span of 960 to 1080.
                txtDescLand.setY((screenHeight - txtDescLand.getHeight()) / 2);
                txtDescLand.setX(txtDescLand.getWidth() / 2 - txtDescLand.getHeight() / 2);
                layLandInfo.setRotation(90);
                layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                layLandInfo.setX(( - screenHeight + layLandInfo.getHeight()) / 2);
            }
            else{
                // For 90 the rotation is 270 and the offsets mirror to the other side: the
                // description's footprint starts at x = 0 and the info block ends at screenWidth.
                // E.g. screenHeight 1920, screenWidth 1080 and h 200 give X = -860 + 880 = 20, a
                // centre of 980 and a span of 880 to 1080.
                txtDescLand.setRotation(270);
                txtDescLand.setY((screenHeight - txtDescLand.getHeight()) / 2);

                txtDescLand.setX(- (txtDescLand.getWidth() / 2 - txtDescLand.getHeight() / 2));
                layLandInfo.setRotation(270);
                layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                layLandInfo.setX(- (screenHeight - layLandInfo.getHeight()) / 2 + screenWidth - layLandInfo.getHeight());
            }

            imgLand.setImageBitmap(result);
            Bitmap bitmapTemp = captureView(layLand);

            // Rotating by the captured angle turns the sideways layout render into an upright
            // image; the filter flag smooths the resampling.
            Matrix matrix = new Matrix();
            matrix.postRotate(capturedScreenDegree);
            bitmap = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight(), matrix, true);
        }


        // The file lands at Pictures/<folder_name>/<timestamp>.jpg; on an IOException nothing else
        // is updated.
        File fullFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(fullFile, folderName + "/" + fileName);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The file is registered with FileManager before displayImage so the thumbnail shows this
        // photo.
        FileManager.getInstance().addPhoto(file);
        displayImage(true);

        //// Add To Gallery

        try{
            // The media store entry points at the written file through the _data column; the
            // bucket id is the hash of the lower-cased path and the bucket name is the lower-cased
            // file name. A failure here is only logged, and the file stays on disk.
            ContentValues image = new ContentValues();

            image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            image.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            image.put("_data", file.getAbsolutePath());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the last photo into the gallery thumbnail when there is one. With animation, viewAnim
     * fades to opaque over 200 ms and snaps back to transparent when the fade ends, giving a
     * shutter flash.
     */
    private void displayImage(boolean animation){
        String imageUri=FileManager.getInstance().getLastPhotoUri();
        if(imageUri!=null)
            ImageLoader.getInstance().displayImage(imageUri, imgGallery);

        if(animation)
            viewAnim.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
    }

    /**
     * Draws the view at its laid-out size into a new ARGB_8888 bitmap. The view's on-screen
     * position doesn't matter, which is why the off-screen layouts can be captured; a view with
     * zero width or height makes createBitmap throw.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Receives the answer to the location settings dialog opened from onResult: agreeing starts
     * updates, and declining leaves the screen without them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        Log.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * クライアント（LocationServiceなど）を構築する。
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks; onStart connects the client and onStop
        // disconnects it.
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * アップデート要求の準備。
     */

    protected void createLocationRequest() {
        // High-accuracy updates at the intervals above. buildLocationSettingsRequest reads this
        // object, so it must be built first.
        mLocationRequest = new LocationRequest();

        // Set the desired interval for active location updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * 現在のクライアント情報と、ロケーション情報からロケーション設定の取得。
     */

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings check asks whether the device can satisfy mLocationRequest.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    protected void checkLocationSettings() {
        // Asynchronous; the answer comes back to onResult, which may show a system dialog.
        LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                ).setResultCallback(this);
    }

    /**
     * Handles the settings check. When settings are satisfied it starts updates. When they can be
     * fixed it shows the system resolution dialog, whose answer returns to onActivityResult under
     * REQUEST_CHECK_SETTINGS. When they can't be fixed it only logs.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");

                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(CameraActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }


    /**
     * ロケーションのアップデート要求。
     */
    protected void startLocationUpdates() {
        // Needs fine or coarse location permission and does nothing while updates are already
        // flagged as running. The flag is set in the pending result callback whatever status that
        // carries, and exceptions from the request are only logged.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if (mRequestingLocationUpdates)
            return;

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates (
                    mGoogleApiClient,
                    mLocationRequest,
                    this
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * ロケーションの、アップデートを停止。
     */


    protected void stopLocationUpdates() {
        // Called from onPause only while the client is connected; the flag is cleared once the
        // removal reports back.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient,
                this
        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    /**
     * Builds "COURSE<header>GPS". The first six characters ("COURSE") are drawn at 0.8 size and
     * the last three ("GPS") at 0.9, both in the Arial face.
     * A bearing of 87.4 gives "COURSE 87° GPS".
     */
    private SpannableString getSpannableString(String headerString) {
        SpannableString spanString = new SpannableString("COURSE" + headerString + "GPS");
        // Indexes 0 to 6 cover COURSE and the last three characters cover GPS; the bearing text in
        // the middle keeps the view's own size and face.
        spanString.setSpan(new RelativeSizeSpan(0.8f), 0,6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_arial))), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new RelativeSizeSpan(0.9f), spanString.length() -3, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_arial))), spanString.length() - 3, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void updateLocationUI() {
        // Nothing changes until a location exists. Coordinates become DMS, the bearing a whole
        // number of degrees, and a reverse geocode starts if none is running. Accuracy keeps one
        // decimal and altitude none, in metres or converted to feet depending on the AppManager
        // setting; e.g. 4.56 m accuracy shows "4.6 M".
        if (mCurrentLocation != null) {
            txtLat.setText(UnitConverter.convertLatitudeToDMS(mCurrentLocation.getLatitude())
                    + " "
                    + UnitConverter.convertLongitudeToDMS(mCurrentLocation.getLongitude()));

            txtGPSCourse.setText(getSpannableString(String.format(Locale.US, " %.0f° ", mCurrentLocation.getBearing())));
            getAddress();
            double accuracy = mCurrentLocation.getAccuracy();
            double altitude = mCurrentLocation.getAltitude();
            if(AppManager.getInstance().isMetric) {
                lblAccur.setText(String.format(Locale.US, "%.1f M", accuracy));
                lblAlt.setText(String.format(Locale.US, "%.0f %s", altitude, "M"));
            }
            else{
                lblAccur.setText(String.format(Locale.US, "%.1f FT", UnitConverter.meterToFeet(accuracy)));
                lblAlt.setText(String.format(Locale.US, "%.0f %s", UnitConverter.meterToFeet(altitude), "FT"));
            }
        }
    }

    //////////
    /// GETDATE
    /////
    private void updateTimes(){
        Date date=new Date();
        // Time, three spaces, then date, using the Locale.US formats above.
        txtDateTime.setText(String.format("%s   %s", timeFormat.format(date), dateFormat.format(date)));
    }

    private void startTimer(){
        // Creates a new Handler on the main thread each time. Posting at once fills the clock
        // without a one-second gap, and stopTimer in onPause removes the repost chain.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer(){
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Reschedules itself every 1000 ms, so it keeps running until stopTimer removes it.
     */
    private final Runnable timerRunnable=new Runnable() {

        @Override
        public void run() {
            // 各テキストビュウの値を現在時刻で更新
            updateTimes();

            // 1秒後にもう一回呼び出す
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Builds a new preview view on each resume, because onPause removes the old one, and attaches
     * tap-to-focus to it.
     */
    void initGpuImageView(){
        mGPUImageView = new GPUImageView(this);
        // Index 0 puts the preview behind every overlay in layRoot.
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            // A press counts as a tap when it moves at most 200 px on each axis between down and
            // up; e.g. 150 px across and 30 px down is still a tap.
            private final int CLICK_ACTION_THRESHHOLD = 200;

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHHOLD
                        || differenceY >CLICK_ACTION_THRESHHOLD) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without an open camera the event is not consumed.
                if (mCamera == null || mCamera.mCameraInstance == null)
                    return false;

                // Only single-finger gestures focus; the start point is taken on down and compared
                // on up.
                if (event.getPointerCount() == 1 && canFocus) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float endX = event.getX();
                            float endY = event.getY();
                            if (isAClick(startX, endX, startY, endY)) {
                                autoFocus(event);
                            }
                            break;
                    }
                }
                // canFocus is re-armed on every up, and returning true keeps the rest of the
                // gesture coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canFocus = true;
                }
                return true;
            }
        });
    }

    /**
     * Hides the permission panel and opens this app's system settings page, where missing
     * permissions can be granted.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package",
                getPackageName(), null));
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the framework throws;
        // fullscreen hides the status bar over the preview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        // The screen size is needed below to place the capture layouts and the zoom panel.
        initScreenSize();

        layInfo = findViewById(R.id.layPermissionInfo);
        viewAnim=findViewById(R.id.viewAnim);
        // レイアウトのルートを取得
        layRoot = findViewById(R.id.layRoot);

        imgFocus = findViewById(R.id.imgFocus);

        btnFlash = findViewById(R.id.btnFlash);

        btnCapture = findViewById(R.id.btnCapture);

        btnNV = findViewById(R.id.btnNV);

        imgGallery = findViewById(R.id.imgGallery);

        btnRefresh = findViewById(R.id.btnRefresh);


        txtGPSCourse = findViewById(R.id.txtGPSCourse);
        txtCourse = findViewById(R.id.txtCourse);
        lblAlt = findViewById(R.id.lblAlt);
        lblAccur = findViewById(R.id.lblAccur);

        txtGPSCourse1 = findViewById(R.id.txtGPSCourse1);
        txtCourse1 = findViewById(R.id.txtCourse1);
        lblAlt1 = findViewById(R.id.lblAlt1);
        lblAccur1 = findViewById(R.id.lblAccur1);

        txtGPSCourse2 = findViewById(R.id.txtGPSCourse2);
        txtCourse2 = findViewById(R.id.txtCourse2);
        lblAlt2 = findViewById(R.id.lblAlt2);
        lblAccur2 = findViewById(R.id.lblAccur2);

        txtLat = findViewById(R.id.txtLat);
        txtDateTime = findViewById(R.id.txtDateTime);
        txtAddress = findViewById(R.id.txtAddress);

        layPort = findViewById(R.id.layPort);
        imgPort = findViewById(R.id.imgPort);

        txtLat1 = findViewById(R.id.txtLat1);
        txtDateTime1 = findViewById(R.id.txtDateTime1);
        txtAddress1 = findViewById(R.id.txtAddress1);

        txtDescPort = findViewById(R.id.txtDescPort);

        layLand = findViewById(R.id.layLand);
        layLandInfo = findViewById(R.id.layLandInfo);
        imgLand = findViewById(R.id.imgLand);

        txtLat2 = findViewById(R.id.txtLat2);
        txtDateTime2 = findViewById(R.id.txtDateTime2);
        txtAddress2 = findViewById(R.id.txtAddress2);

        txtDescLand = findViewById(R.id.txtDescLand);

        btnRefresh.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);

        imgGallery.setOnClickListener(this);
        btnNV.setOnClickListener(this);

        findViewById(R.id.btnBack).setOnClickListener(this);

        layExp = findViewById(R.id.layExp);
        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);

        layZoom = findViewById(R.id.layZoom);
        txtZoom = findViewById(R.id.txtZoom);
        seekBarZoom = findViewById(R.id.seekBarZoom);
        seekBarZoom.setOnSeekBarChangeListener(this);

        // カメラヘルパーを立ち上げる
        mCameraHelper = new CameraHelper(this);
        // カメラローダーを立ち上げる
        mCamera = new CameraLoader();

        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);

        // フロントカメラかバックカメラがない場合
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            // Switching needs both a front and a back camera; otherwise the button is hidden but
            // keeps its space.
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Orientation Listener を作成する
        myOrientationEventListener = new OrientationEventListener(CameraActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown readings keep the last value. Readings are bucketed by 90 degrees around
                // 0, 90, 180 and 270, and the 180 bucket also maps to 0, so only 0, 90 and 270
                // occur; e.g. 100 gives 90 and 200 gives 0. Every reading rotates the buttons
                // again.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                }
                else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                }
                else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                }
                else if (orientation >=225 && orientation < 315) {
                    screenDegree = 270;
                }
                rotateViews(screenDegree);
            }
        };

        // Flash support is read once from the device feature list; btnFlash shows a toast when it
        // is absent.
        hasFlash =  getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        seekBarExposure.setProgress(0);

        // コンパスビューを初期化する
        final CompassView compassView = findViewById(R.id.compass);
        // White dial with no marker; the Compass below is handed this dial and txtCourse.
        compassView.setDegrees(0f);
        compassView.setLineColor(Color.WHITE);
        compassView.setTextColor(Color.WHITE);
        compassView.setShowMarker(false);
        compassView.setRangeDegrees(270f);

        // 計測リスナーに登録する
        compass = new Compass(this);
        compass.setHorizontalCompass(compassView);
        compass.setAzimuthTextView(txtCourse,true);

        geocoder = new Geocoder(CameraActivity.this, Locale.getDefault());

        ////Tracking Location Init

        // Kick off the process of building the GoogleApiClient, LocationRequest, and
        // LocationSettingsRequest objects.

        buildGoogleApiClient();

        // Order matters here, because the settings request wraps the location request.
        createLocationRequest();
        buildLocationSettingsRequest();


        layLandInfo.getLayoutParams().width = screenHeight;
        layPort.setX(screenWidth);
        layLand.setX(screenWidth);

        // Runs once after the first layout and removes itself so that later layouts don't move the
        // panel. X puts the panel's left edge half its width plus 32 dp in from the right edge. Y
        // centres it between the tool bar's bottom and screenHeight minus the bottom bar, then
        // raises it 25 dp. With screenHeight 1920, a bottom bar 300 tall, a tool bar at 0 that is
        // 200 tall and a panel 600 tall, Y before the lift is 610, which centres the panel at 910.
        layZoom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener was replaced in JELLY_BEAN
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layZoom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layZoom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                View layBottom = findViewById(R.id.bottomBar);
                View layTool = findViewById(R.id.layTools);
                layZoom.setX(screenWidth - layZoom.getWidth() / 2 - dpToPx(32));
                layZoom.setY((screenHeight - layZoom.getHeight() - layBottom.getHeight() + layTool.getY() + layTool.getHeight()) / 2 - AppManager.getInstance().pxFromDp(25));
            }
        });
        // Coordinates use the regular face and every other readout the bold one, in all three
        // copies: live, portrait stamp and landscape stamp.
        txtLat.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));

        txtLat1.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));

        txtLat2.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect is asynchronous; location work starts in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown order: the clock, then location updates (only with a connected client), then
        // the torch while the camera is still open, then the sensors. The camera release and the
        // GPU view come last; the view is detached because onResume builds a new one, and
        // exceptions in that step are only logged.
        stopTimer();
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                stopLocationUpdates();
        }
        turnOffFlash();
        // センサー１を停止する
        compass.stop();
        //Orientation Listener を停止する
        myOrientationEventListener.disable();

        try{
            mCamera.onPause();
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }


    /**
     * Starts updates. When no fix is held yet and permission allows, it seeds the overlay with the
     * last known location and then runs the settings check. getLastLocation may return null, which
     * updateLocationUI tolerates. When a fix already exists, the settings check is skipped.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");

        startLocationUpdates();
        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


            updateLocationUI();
            checkLocationSettings();
        }
    }

    /**
     * Clock and compass start before the permission check, so they run even on the path that
     * finishes. The order below matters: the GPU view must exist before the camera is handed to
     * it, and setFilter needs the open camera because it applies the zoom again.
     */
    protected void onResume() {
        super.onResume();

        //TimeAnimation On
        startTimer();
        // センサー１を開始する
        compass.start();

        imgFocus.setVisibility(View.GONE);

        // The screen does not ask for camera or location permission itself and closes when any of
        // them is missing.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
            finish();
        else {
            //////////Tracking On
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
            }

            initGpuImageView();
            mCamera.onResume();

            // The fresh filters take the seek bars' current positions instead of being reset.
            setFilter(true);

            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }
            // Photo paths are reloaded so the thumbnail reflects files added while paused; no
            // flash is shown on resume.
            FileManager.getInstance().initPhotosPaths();
            displayImage(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. Code 100 is the storage request from
        // checkPermissionsForCapture: the capture is retried after 1000 ms when a preview exists,
        // and the permission panel is shown when permission is refused.
        boolean permissionGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100: {
                if (permissionGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mGPUImageView!=null)
                                capture();
                        }
                    }, 1000);
                } else
                    layInfo.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Location Change
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the held fix and refreshes the overlay.
        mCurrentLocation = location;


        updateLocationUI();
    }



    public void initScreenSize() {
        // Read once; the sizes are not refreshed later.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * screenDegree follows the orientation listener (0, 90 or 270); capturedScreenDegree is its
     * value at the last takePicture.
     */
    private int screenDegree = 0;
    private int capturedScreenDegree = 0;
    private void rotateViews(final int degrees) {
        // The device turned clockwise by degrees, so the buttons turn back the other way to stay
        // upright.
        imgGallery.setOrientation(-degrees);
        btnRefresh.setOrientation(-degrees);
        btnSwitchCamera.setOrientation(-degrees);
    }

    @Override
    public void onBackPressed(){
        // The first back press only closes the permission panel.
        if(layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }


    /**
     * Replaces the whole filter chain: transform (zoom) first, exposure second, with a new
     * adjuster for the exposure filter. With current true, the seek bars' positions are pushed
     * into the new filters by calling onProgressChanged directly. With false, the bars are set to
     * 0, which reaches the listener only if their value changes.
     */
    private void setFilter(boolean current){
        final List<GPUImageFilter> filters = new LinkedList<>();
        // 1. 拡大縮小のフィルタ
        filters.add(scaleFilter = new GPUImageTransformFilter());
        // 2. 露出補正のフィルタ
        filters.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);
        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if(current) {
            this.onProgressChanged(seekBarZoom, seekBarZoom.getProgress(), false);
            this.onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        }
        else{
            seekBarExposure.setProgress(0);
            seekBarZoom.setProgress(0);
        }
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Exposure progress goes to the filter adjuster, whose mapping lives in
        // GPUImageFilterTools. Zoom progress maps to (progress + 1) / 10, so progress 0 to 9 all
        // give 1.0x after clamping, and 24 gives 2.5x.
        if(seekBar.getId() == R.id.seekBarExposure){
            if(mFilterAdjuster!=null)
                mFilterAdjuster.adjust(progress);
        }
        else if(seekBar.getId() == R.id.seekBarZoom){
            zoomTo((progress + 1) / 10.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Owns the single Camera instance and the id in use, and opening, releasing and switching all
     * go through it. isCameraResumed limits open retries to the time the activity is resumed.
     */
    private class CameraLoader {
        private Camera mCameraInstance;
        private int mCurrentCameraId = 0;
        private boolean isCameraResumed = false;

        /**
         * Returns null when opening fails. While resumed, a refreshCamera is scheduled 3000 ms
         * later, and it can reschedule itself the same way until an open succeeds or onPause
         * clears the flag.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                if (isCameraResumed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCamera();
                        }
                    }, 3000);
                }
            }
            return c;
        }

        /**
         * Opens the camera, prefers continuous-picture focus and hands the camera to GPUImage with
         * the display orientation, mirrored horizontally for a front camera. On a failed open it
         * returns before GPUImage is touched. Every caller passes mCurrentCameraId, so the helper
         * calls that use that field see the same id.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                return;
            }
            try {
                Camera.Parameters params = mCameraInstance.getParameters();
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        void switchCamera() {
            releaseCamera();
            // Cycles through camera ids, e.g. with two cameras 0 goes to 1 and 1 back to 0; the
            // old camera is released first.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void onResume() {
            isCameraResumed = true;
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            isCameraResumed = false;
            releaseCamera();
        }

        void refreshCamera(){
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        void releaseCamera(){
            // Detaches the preview callback before release and nulls the field, so the null checks
            // elsewhere see no camera.
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        void changeToVideo(){
            Camera.Parameters cameraParameters = mCameraInstance.getParameters();
            if (cameraParameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (cameraParameters.getMaxNumFocusAreas() > 0) {
                cameraParameters.setFocusAreas(null);
            }
            mCameraInstance.setParameters(cameraParameters);
        }

        void changeToPhoto(){
            Camera.Parameters params = mCameraInstance.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }
            mCameraInstance.setParameters(params);
        }
    }

    /**
     * Reverse-geocodes a latitude and longitude on the thread pool and returns one display line.
     * It returns an empty string when offline, when nothing is found or on an IOException.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {
            // Get the current location from the input parameter list
            double lat = params[0];
            double lon = params[1];
            String strAddress = "";
            if (isOnline()) {
                try {
                    //当たるものが無いと、null or  List<Address>が0
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);

                    if (addresses == null || addresses.size() == 0)
                        return "";
                    Address address = addresses.get(0);

                    String strAddressLine = address.getAddressLine(0);
                    //州にあたる。アメリカでは。日本では県か？
                    String strAdminArea = address.getAdminArea();
                    //都市（東京都）にあたる
                    String strLocality = address.getLocality();
                    String strCountry = address.getCountryName();
                    String strPostCode = address.getPostalCode();


                    // The address line wins unless it is empty or "Unnamed Road". Otherwise admin
                    // area, locality, country and postal code are joined with ", " and the
                    // trailing separator is cut; e.g. A, B and postcode C with no country give "A,
                    // B, C".
                    if (strAddressLine != null && strAddressLine.length() > 0 && !strAddressLine.contentEquals("Unnamed Road"))
                        strAddress += strAddressLine;
                    else {
                        if (strAdminArea != null && strAdminArea.length() > 0) {
                            strAddress += strAdminArea;
                            strAddress += ", ";
                        }
                        if (strLocality != null && strLocality.length() > 0) {
                            strAddress += strLocality;
                            strAddress += ", ";
                        }

                        if (strCountry != null && strCountry.length() > 0) {
                            strAddress += strCountry;
                            strAddress += ", ";
                        }

                        if (strPostCode != null && strPostCode.length() > 0) {
                            strAddress += strPostCode;
                            strAddress += ", ";
                        }

                        if (strAddress.length() > 0) {
                            strAddress = strAddress.substring(0, strAddress.length() - 2);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return strAddress;
        }

        /**
         * バックグラウンドタスクの実行後に実行されるメソッド。
         *
         * @param address Geocoder による逆ジオコーディングの結果文字列。
         */
        @Override
        protected void onPostExecute(String address) {
            // Runs on the main thread and re-arms loadAddress so the next location starts a new
            // lookup. A result is shown upper-cased; an empty one keeps any earlier address and
            // hides the view only if it never had text.
            super.onPostExecute(address);

            loadAddress = true;
            // 逆ジオーディング結果をテキストビューに表示します。
            if (txtAddress != null) {
                if ( address.length() > 0) {

                    txtAddress.setText(address.toUpperCase());
                    txtAddress.setVisibility(View.VISIBLE);
                } else {
                    if (txtAddress.getText().length() == 0)
                        txtAddress.setVisibility(View.GONE);
                }
            }
        }
    }
}
