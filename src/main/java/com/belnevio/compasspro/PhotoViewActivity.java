package com.belnevio.compasspro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belnevio.compasspro.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Pages through FileManager's files, starting at the int extra "pos". The shown position goes back
 * to the caller as the result extra "newPosition" (-1 when no file is left).
 */
public class PhotoViewActivity extends AppCompatActivity {
    private ViewPager pager;
    private PhotoAdapter adapter;

    class PhotoAdapter extends PagerAdapter {
        private View shown;

        @Override
        public int getCount() {
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(container.getContext());
            ImageLoader.getInstance().displayImage(FileManager.getInstance().getUriForPosition(position), img);
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are rebuilt after a delete, as positions have moved.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The shown page carries the shared-element name "photo" the gallery maps on return.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (shown != object) {
                if (shown != null) {
                    ViewCompat.setTransitionName(shown, null);
                }
                shown = (View) object;
                ViewCompat.setTransitionName(shown, "photo");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        pager = findViewById(R.id.pager);
        adapter = new PhotoAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0), false);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShown();
            }
        });
    }

    /**
     * Deletes the shown file from disk and from FileManager (which flags the gallery to refresh),
     * then shows the next one, or the new last one; closes when none is left.
     */
    private void deleteShown() {
        int pos = pager.getCurrentItem();
        if (pos >= adapter.getCount()) {
            return;
        }
        new File(FileManager.getInstance().getPath(pos)).delete();
        FileManager.getInstance().deleteFile(pos);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            finish();
            return;
        }
        pager.setCurrentItem(Math.min(pos, adapter.getCount() - 1), false);
    }

    /**
     * Called before the return transition starts, which hands the result to onActivityReenter.
     */
    private void setPositionResult() {
        int count = FileManager.getInstance().getFilesCount();
        setResult(RESULT_OK, new Intent().putExtra("newPosition", count == 0 ? -1 : Math.min(pager.getCurrentItem(), count - 1)));
    }

    @Override
    public void onBackPressed() {
        setPositionResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        setPositionResult();
        super.finish();
    }
}
