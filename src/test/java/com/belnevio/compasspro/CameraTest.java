/*
 * Robolectric tests for the camera screen, the gallery, the photo viewer, the photo list kept by
 * the FileManager singleton and CameraHelper's display-orientation rule. setUp registers a back
 * camera, grants camera, location and storage permissions and re-reads the photo list. start()
 * builds each activity through setup and visible, idles the main looper and records the controller
 * so tearDown destroys it. The small static helpers reach into the GPUImageView preview: the first
 * filter of its group carries the zoom scale and the second the exposure. The shoot helper runs
 * the whole capture sequence, and the sensor helpers feed events and idle so the screen has
 * reacted before the asserts. State that outlives one test sits in the photo folder and in the
 * FileManager and AppManager singletons.
 */
package com.belnevio.compasspro;

import static android.Manifest.permission.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.BitmapFactory;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;
import androidx.viewpager.widget.ViewPager;

import com.belnevio.compasspro.utils.*;
import com.belnevio.compasspro.widgets.RotateImageViewN;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import jp.co.cyberagent.android.gpuimage.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the app is expected to save in; tests write into it directly and read photos back
     * from it.
     */
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CompassPro");
    private final FileManager files = FileManager.getInstance();
    /** Destroyed after each test: late image loads must not lay them out in the next one. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // CAMERA_FACING_BACK is 0 and FRONT is 1, so addCamera registers id 0 here; tests that
        // need a second camera add id 1 themselves.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        // Makes the singleton's list match what the folder holds when each test begins.
        files.initPhotosPaths();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.destroy();
    }

    /** Camera 0 faces back, mounted at 90; camera 1 faces front, at 270. */
    static void addCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = id;
        // The mounting angles that displayOrientationRule depends on.
        info.orientation = id == 0 ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    static void idle(int ms) {
        // Moves the paused main looper's clock forward and runs every task due within that time; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        // The controller is recorded before get(), so tearDown destroys it even if the test fails
        // afterwards.
        started.add(Robolectric.buildActivity(c, i).setup().visible());
        // Runs work that was posted during startup before the caller looks at any view.
        idle(0);
        return c.cast(started.get(started.size() - 1).get());
    }

    CameraActivity cam() {
        return start(CameraActivity.class, null);
    }

    static <V extends View> V v(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    static GPUImageView gpu(Activity a) {
        // Expects the preview to be the first child of layRoot; the cast fails if it is not.
        return (GPUImageView) ((ViewGroup) v(a, R.id.layRoot)).getChildAt(0);
    }

    static Camera camera(Activity a) {
        return gpu(a).getGPUImage().getCamera();
    }

    static GPUImageFilter filter(Activity a, int i) {
        return ((GPUImageFilterGroup) gpu(a).getFilter()).getFilters().get(i);
    }

    static float scale(Activity a) {
        // Element 0 of the transform is its x scale, which matches the zoom factor shown (X 30.0
        // gives 30).
        return ((GPUImageTransformFilter) filter(a, 0)).getTransform3D()[0];
    }

    /** Shutter, focus, description, OK. */
    static void shoot(Activity cam, String description) {
        v(cam, R.id.btnCapture).performClick();
        // Completes the autofocus started by the shutter click as a success, which is what leads
        // to the description dialog.
        shadowOf(camera(cam)).invokeAutoFocusCallback(true, camera(cam));
        idle(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(description);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the work posted after confirming a full second on the looper clock before anyone
        // checks for the saved file.
        idle(1000);
    }

    ShadowSensorManager sensors() {
        return shadowOf(app.getSystemService(SensorManager.class));
    }

    Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        sensors().addSensor(s);
        return s;
    }

    void sense(Sensor s, float... values) {
        // Delivers only to listeners registered for s, then idles so posted UI updates land.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
        idle(0);
    }

    @Test
    public void cameraButtonThenOverlayFollowsFix() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        // AsyncTasks run inline on the calling thread, so the geocoder lookups finish inside
        // simulateLocation.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = start(MainActivity.class, null);
        v(main, R.id.btnCamera).performClick();
        // Uses the intent fired by the main screen's button, which checks that the button launches
        // the camera screen.
        CameraActivity cam = start(CameraActivity.class, shadowOf(main).getNextStartedActivity());

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Champ de Mars");
        // The activity's private geocoder is reached by reflection, and its canned answer is set
        // before the fix arrives.
        shadowOf((Geocoder) ReflectionHelpers.getField(cam, "geocoder")).setFromLocation(List.of(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAltitude(330);
        fix.setAccuracy(5);
        fix.setBearing(87.4f);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(0);
        // Degrees, minutes and seconds: 0.8584 * 60 = 51.504 min, and 0.504 * 60 = 30.240 s; for
        // the longitude, 0.2945 * 60 = 17.67 min and 0.67 * 60 = 40.200 s.
        assertEquals("48°51'30.240\"N 2°17'40.200\"E", text(cam, R.id.txtLat));
        // The bearing of 87.4 is shown as a whole degree, 87.
        assertEquals("COURSE 87° GPS", text(cam, R.id.txtGPSCourse));
        assertEquals("330 M 5.0 M", text(cam, R.id.lblAlt) + " " + text(cam, R.id.lblAccur));
        assertEquals("CHAMP DE MARS", text(cam, R.id.txtAddress));
        // No match: the address stays, and the next fix (5 s later) is looked up again.
        Geocoder geocoder = (Geocoder) ReflectionHelpers.getField(cam, "geocoder");
        shadowOf(geocoder).setFromLocation(MapFragmentTest.noAnswer());
        for (String shown : new String[]{"CHAMP DE MARS", "QUAI BRANLY"}) {
            // First pass: the empty answer leaves CHAMP DE MARS shown, then the answer is changed;
            // second pass: the fix 5 s newer shows QUAI BRANLY.
            fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            idle(0);
            assertEquals(shown, text(cam, R.id.txtAddress));
            address.setAddressLine(0, "Quai Branly");
            shadowOf(geocoder).setFromLocation(List.of(address));
        }
        // Time as hh:mm:ss, three spaces, then date as dd.mm.yyyy.
        assertTrue(text(cam, R.id.txtDateTime).matches("..:..:..   ..\\...\\.\\d{4}"));
        // With gravity along +z the phone lies flat; a field along -y then gives a heading of 180,
        // shown as S.
        sense(acc, 0, 0, 9.8f);
        sense(mag, 0, -20, -40);
        assertEquals("180° S", text(cam, R.id.txtCourse));
    }

    @Test
    public void closesWithoutLocationPermission() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        // Without fine location the screen finishes during startup.
        assertTrue(cam().isFinishing());
    }

    @Test
    public void refusedStorageShowsPanel() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        CameraActivity cam = cam();
        View panel = v(cam, R.id.layPermissionInfo);
        v(cam, R.id.btnCapture).performClick();
        // The capture click asks for storage first; the test answers with request code 100 and the
        // denied code -1.
        String[] perms = shadowOf(cam).getLastRequestedPermission().requestedPermissions;
        assertEquals(WRITE_EXTERNAL_STORAGE, perms[0]);
        cam.onRequestPermissionsResult(100, perms, new int[]{-1});
        assertEquals(VISIBLE, panel.getVisibility());
        // Back only hides the panel while it is open and does not close the screen.
        cam.onBackPressed();
        assertEquals(GONE, panel.getVisibility());
        assertFalse(cam.isFinishing());

        cam.onRequestPermissionsResult(100, perms, new int[]{-1});
        ((ViewGroup) panel).getChildAt(1).performClick();
        Intent settings = shadowOf(cam).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // 0 is the granted code; capture then carries on to autofocus once the posted work has
        // run.
        cam.onRequestPermissionsResult(100, perms, new int[]{0});
        idle(1000);
        assertTrue(shadowOf(camera(cam)).hasRequestedAutoFocus());
    }

    @Test
    public void captureThenGalleryListsItAndPhotoViewDeletesIt() throws Exception {
        // A file where the folder goes: the photo can't be written, so nothing is listed.
        dir.delete();
        // A plain file sits where the folder should be, so the first shot cannot create the
        // folder.
        Files.write(dir.toPath(), new byte[1]);
        CameraActivity cam = cam();
        shoot(cam, "Lost");
        assertEquals(0, files.getFilesCount());
        // With the blocking file gone, the next shot can create the folder.
        dir.delete();
        shoot(cam, "Summit");
        assertEquals("Summit", text(cam, R.id.txtDescPort));
        // Only Summit has been written at this point, so the folder's first entry is that photo.
        File first = dir.listFiles()[0];
        assertArrayEquals(new byte[]{-1, -40}, Arrays.copyOf(Files.readAllBytes(first.toPath()), 2)); // JPEG
        shoot(cam, "b");
        // The thumbnail click is expected to start two activities, read here in launch order:
        // first the photo view, then the gallery.
        v(cam, R.id.imgGallery).performClick();
        Intent photo = shadowOf(cam).getNextStartedActivity();
        GalleryActivity gallery = start(GalleryActivity.class, shadowOf(cam).getNextStartedActivity());
        RecyclerView rec = v(gallery, R.id.recView);
        assertEquals(2, rec.getChildCount());
        PhotoViewActivity view = start(PhotoViewActivity.class, photo);
        ViewPager pager = v(view, R.id.pager);
        // The viewer opens on index 1, the later of the two shots.
        assertEquals(1, pager.getCurrentItem());
        // Goes back to index 0, the Summit photo, which the delete button then removes.
        pager.setCurrentItem(0, false);
        v(view, R.id.btnDelete).performClick();
        assertFalse(first.exists());
        assertEquals(1, files.getFilesCount());
        assertNotEquals(first.getPath(), files.getPath(0));
        view.onBackPressed();
        assertEquals(0, shadowOf(view).getResultIntent().getIntExtra("newPosition", -2));
        // Index 1 of started is the gallery (camera 0, viewer 2); pausing and resuming it makes it
        // reload its list.
        started.get(1).pause().resume();
        idle(0);
        assertEquals(1, rec.getChildCount());
        assertFalse(files.fileDeleted); // the gallery rebound its grid
    }

    @Test
    public void reReadListEndsWithNewestPhoto() throws Exception {
        dir.mkdirs();
        // Written out of order, so the check below proves that re-reading sorts them.
        for (long t : new long[]{1700000000500L, 1700000000100L, 1700000000900L, 1700000000300L, 1700000000700L, 1700000000200L})
            Files.write(new File(dir, t + ".jpg").toPath(), new byte[1]);
        files.initPhotosPaths();
        // The names have equal length in one folder, so string order of the paths is numeric order
        // of the stamps.
        for (int i = 1; i < files.getFilesCount(); i++) assertTrue(files.getPath(i - 1).compareTo(files.getPath(i)) < 0);
        assertTrue(files.getLastPhotoUri().endsWith("1700000000900.jpg"));
    }

    @Test
    public void galleryShowsVideoLengthColumnsAndBanner() throws Exception {
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), new byte[1]);
        Files.write(new File(dir, "a.jpg").toPath(), new byte[1]);
        // 65000 is later shown as 01:05, that is 65 seconds as minutes:seconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse("file:///" + clip)), 9, "65000");
        files.initPhotosPaths();
        GalleryActivity gallery = start(GalleryActivity.class, null);
        RecyclerView rec = v(gallery, R.id.recView);
        // Three columns in portrait; the rotated run below expects five.
        assertEquals(3, ((GridLayoutManager) rec.getLayoutManager()).getSpanCount());
        // The order of the two files is not fixed here, so the video's grid index is looked up.
        int video = files.getPath(0).endsWith("mp4") ? 0 : 1;
        assertEquals("01:05", ((TextView) rec.getChildAt(video).findViewById(R.id.txtLength)).getText().toString());
        assertEquals(GONE, rec.getChildAt(1 - video).findViewById(R.id.iconVideo).getVisibility());
        assertEquals(VISIBLE, v(gallery, R.id.adView).getVisibility());
        rec.getChildAt(1).findViewById(R.id.img).performClick();
        // Tapping grid item 1 starts the viewer for a result with pos 1.
        assertEquals(1, shadowOf(gallery).getNextStartedActivityForResult().intent.getIntExtra("pos", -1));

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The singleton flag is read when the gallery starts, so the new gallery hides the banner.
        AppManager.getInstance().isAdsRemoved = true;
        gallery = start(GalleryActivity.class, null);
        assertEquals(5, ((GridLayoutManager) ((RecyclerView) v(gallery, R.id.recView)).getLayoutManager()).getSpanCount());
        assertEquals(GONE, v(gallery, R.id.adView).getVisibility());
    }

    @Test
    public void exposureZoomRefreshFocusAndZoomIndexRule() {
        CameraActivity cam = cam();
        View nv = v(cam, R.id.btnNV);
        SeekBar exposure = v(cam, R.id.seekBarExposure), zoom = v(cam, R.id.seekBarZoom);
        GPUImageExposureFilter filter = (GPUImageExposureFilter) filter(cam, 1);
        nv.performClick();
        // With night vision on, the maximum exposure progress maps to 3.0; turning night vision
        // off resets the filter to 0.
        exposure.setProgress(exposure.getMax());
        assertEquals(3.0f, filter.getExposure(), 1e-4);
        nv.performClick();
        assertEquals(0f, filter.getExposure(), 0);

        zoom.setProgress(zoom.getMax());
        assertEquals("X 30.0", text(cam, R.id.txtZoom));
        assertEquals(30f, scale(cam), 1e-4);
        Camera old = camera(cam);
        // Refresh releases the old camera, opens a new one and resets the zoom to 1.
        v(cam, R.id.btnRefresh).performClick();
        assertTrue(shadowOf(old).isReleased());
        assertEquals("X 1.0", text(cam, R.id.txtZoom));
        assertEquals(1f, scale(cam), 0);

        View root = cam.getWindow().getDecorView();
        // A tap at 360,600 that drifts 10 px on each axis still counts as a focus tap and shows
        // the focus marker.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 370, 610, 0));
        assertEquals(VISIBLE, v(cam, R.id.imgFocus).getVisibility());
        shadowOf(camera(cam)).invokeAutoFocusCallback(true, camera(cam));
        // Focus success plus one second hides the marker again.
        idle(1000);
        assertEquals(GONE, v(cam, R.id.imgFocus).getVisibility());

        // Hardware steps: the lower one of the pair holding the zoom; past the last, scaled.
        camera(cam).getParameters().unflatten("zoom-supported=true;zoom-ratios=100,150,200;zoom=0");
        // Progress 16, 14 and 29 expect steps 1, 0 and 2; only beyond the last ratio does the rest
        // go to the transform, 3.0 / 2.0 = 1.5, and otherwise the transform stays at 1.
        for (int[] k : new int[][]{{16, 1}, {14, 0}, {29, 2}}) { // zoom 1.7, 1.5, 3.0
            zoom.setProgress(k[0]);
            assertEquals(k[1], camera(cam).getParameters().getZoom());
            assertEquals(k[1] == 2 ? 1.5f : 1f, scale(cam), 1e-4);
        }
    }

    @Test
    public void noFlashToastsNoFrontHidesSwitch() {
        CameraActivity cam = cam();
        v(cam, R.id.btnFlash).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
        // With one camera the switch button is made invisible but keeps its space.
        assertEquals(INVISIBLE, v(cam, R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void flashThenSwitchCamera() {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraActivity cam = cam();
        View flash = v(cam, R.id.btnFlash);
        flash.performClick();
        Camera back = camera(cam);
        assertTrue(flash.isSelected());
        // Torch mode on the back camera; switching turns it off and deselects the button before
        // that camera is released and camera 1 opens.
        assertEquals("torch", back.getParameters().getFlashMode());
        v(cam, R.id.btnSwitchCamera).performClick();
        assertFalse(flash.isSelected());
        assertEquals("off", back.getParameters().getFlashMode());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
    }

    @Test
    public void turningPhoneTurnsButtonsAndPhoto() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        CameraActivity cam = cam();
        sense(acc, -9.8f, 0, 0); // turned 90 degrees clockwise
        for (int id : new int[]{R.id.imgGallery, R.id.btnRefresh, R.id.btnSwitchCamera}) {
            // The buttons counter-rotate: turning the phone 90 clockwise puts them at 270, the
            // 0..359 form of -90.
            assertEquals(270, ((RotateImageViewN) v(cam, id)).getOrientation());
        }
        shoot(cam, "");
        android.graphics.Bitmap photo = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        // The saved photo comes out landscape for the turned phone.
        assertEquals("1280x720", photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void displayOrientationRule() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A plain Activity is enough, since only its display rotation matters to the helper.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(a);
        // The back camera (mounted at 90) and the front one (at 270) expect the same values: 90 at
        // rotation 0, then 0, 270 and 180.
        int[] expected = {90, 0, 270, 180}; // for both cameras, per display rotation
        for (int rotation = 0; rotation < 4; rotation++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            assertEquals(expected[rotation], helper.getCameraDisplayOrientation(a, 0));
            assertEquals(expected[rotation], helper.getCameraDisplayOrientation(a, 1));
        }
    }
}
