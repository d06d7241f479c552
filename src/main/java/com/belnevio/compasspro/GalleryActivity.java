/*
 * Shows the media files listed by FileManager as a grid of square cells: 3 columns in portrait, or
 * 5 when the display is rotated 90 or 270 degrees. Cell size is screenWidth divided by spanCount,
 * so onCreate sets both before the adapter creates any holder. Video cells get an icon and a
 * duration label read through one shared MediaMetadataRetriever, which is released in onDestroy.
 * Tapping a cell opens PhotoViewActivity at that position with a "photo" shared-element
 * transition. On return, the reported newPosition scrolls the grid, and the exit callback maps
 * "photo" to that cell once. The scroll position survives recreation, and a banner ad loads unless
 * ads were removed.
 */
package com.belnevio.compasspro;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.FileManager;
import com.belnevio.compasspro.utils.GridSpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    private int screenWidth;
    /**
     * -1 means no position is known; onResume then scrolls near the end of the list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * -1 means no pending shared-element mapping. onActivityReenter sets it, and the exit callback
     * consumes it and resets it.
     */
    private int newSharedPos = -1;
    private GridLayoutManager manager;
    /**
     * One retriever is reused by every bind call, which runs on the main thread, so each call
     * replaces the previous data source.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            RegularViewHolder(View view) {
                super(view);

                img = view.findViewById(R.id.img);
                iconVideo = view.findViewById(R.id.iconVideo);
                txtLength = view.findViewById(R.id.txtLength);

                // Integer division gives the cell size, for example 1080 / 3 = 360 px, or 1920 / 5
                // = 384 px in landscape. The height copies the width to keep cells square.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }

        @Override
        public int getItemCount() {
            return FileManager.getInstance().getFilesCount();
        }

        /**
         * The tag holds the position set in onBindViewHolder. From Jelly Bean on, the activity
         * starts for result with request code 100 and a scene transition whose shared element is
         * named "photo"; older devices get a plain start.
         */
        public void onImageClick(View view) {
            int position = (int) view.getTag();

            Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
            intent.putExtra("pos", position);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo");
                startActivityForResult(intent, 100, options.toBundle());
            } else {
                startActivity(intent);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RegularViewHolder genericHolder = (RegularViewHolder) holder;

            String uri = FileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, genericHolder.img);

            // The type is decided by extension only: any URI not ending in jpg or png is treated
            // as a video.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                genericHolder.iconVideo.setVisibility(View.GONE);
                genericHolder.txtLength.setVisibility(View.GONE);
            } else {
                genericHolder.iconVideo.setVisibility(View.VISIBLE);
                genericHolder.txtLength.setVisibility(View.VISIBLE);

                // Placeholder that stays if reading or parsing the duration fails below.
                genericHolder.txtLength.setText("00:00");
                try {
                    Uri videoUri = Uri.parse(uri);
                    retriever.setDataSource(NVApplication.getContext(), videoUri);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // The duration is in milliseconds. For 3,725,000 ms this gives 3725 s, then h
                    // = 1 with 125 s left, then m = 2 and s = 5, shown as "01:02:05". For 125,000
                    // ms it shows "02:05". A missing duration makes parseLong throw, and the label
                    // keeps "00:00".
                    long countSecond = Long.parseLong(duration) / 1000;
                    long h = countSecond / 3600;

                    countSecond -= h * 3600;
                    long m = countSecond / 60;
                    countSecond -= m * 60;
                    long s = countSecond;

                    String mnt;
                    if (m < 10)
                        mnt = String.format(Locale.US, "0%d", m);
                    else
                        mnt = String.valueOf(m);

                    String sec;
                    if (s < 10)
                        sec = String.format(Locale.US, "0%d", s);
                    else
                        sec = String.valueOf(s);

                    if (h == 0) {
                        genericHolder.txtLength.setText(mnt + ":" + sec);
                    } else {
                        genericHolder.txtLength.setText(String.format(Locale.US, "%02d", h) + ":" + mnt + ":" + sec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            genericHolder.img.setTag(position);
            genericHolder.img.setOnClickListener(new GalleryAdapterClickListener(this));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            return new RegularViewHolder(view);
        }

    }

    private GalleryAdapter adapter;

    public void initScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // If the result has no newPosition extra, the grid returns to the last saved first-visible
        // position.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    private static String LASTPOS = "lastPos";

    @Override
    public void onBackPressed() {
        // SHOW_AD is broadcast locally before the activity finishes.
        LocalBroadcastManager.getInstance(GalleryActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release is guarded so a failure while tearing down cannot crash onDestroy.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A position saved in onSaveInstanceState is restored here, before onResume checks it.
        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }

        spanCount = 3;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation= wm.getDefaultDisplay().getRotation();

        // Quarter-turn rotations mean landscape, which gets 5 columns instead of 3.
        if(rotation == Surface.ROTATION_90|| rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        manager.scrollToPosition(lastFirstVisiblePosition);

        // On return from the photo view, "photo" is remapped to the cell now at newSharedPos, so
        // the return animation lands on the photo last viewed. Resetting to -1 keeps a later exit
        // from reusing a stale cell.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (newSharedPos > -1) {
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });

        AdView adView = findViewById(R.id.adView);

        // Either ad-removal flag hides the banner and skips the load.
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    private int spanCount = 3;

    @Override
    protected void onResume() {
        super.onResume();

        // The deleted flag is consumed here: it is reset, and then every cell is rebound, since
        // the count and positions may have shifted.
        if (FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        // Runs only while no position is known. For 20 files it scrolls to 17 so the newest row is
        // in view. With 2 files the target is -1, so this branch runs again on the next resume.
        if (lastFirstVisiblePosition == -1) {
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the first fully visible cell, so a recreated activity reopens at the same place.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

}
