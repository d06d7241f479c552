/*
 * Shows a screen that lists seven coordinate display formats, each with a fixed sample coordinate,
 * and marks the row whose index equals the stored cordType. Tapping a row reads the index from the
 * row's tag, stores it as the new cordType, saves it and rebinds every row so the mark moves.
 * applyTheme sets the background and navigation bar colour from themeType and needs bgTheme, so
 * onCreate calls it only after finding that view.
 */
package com.belnevio.compasspro;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compasspro.utils.AppManager;

public class DisplayingCoordActivity extends AppCompatActivity {

    private ImageView bgTheme;

    /**
     * Only themeType values 0, 1 and 2 are handled; any other value leaves the background and the
     * navigation bar as the layout set them. Cases 1 and 2 clear the image first so the solid
     * colour is not hidden behind a drawable. Navigation bar colour can only be set from Lollipop
     * on, so older devices keep their default bar.
     */
    public void applyTheme() {
        switch (AppManager.getInstance().themeType) {
            case 0:
                bgTheme.setImageResource(R.drawable.bg_main);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.parseColor("#000518"));
                }
                break;

            case 1:
                bgTheme.setImageBitmap(null);
                bgTheme.setBackgroundColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.BLACK);
                }
                break;

            case 2:
                bgTheme.setImageBitmap(null);
                bgTheme.setBackgroundColor(Color.parseColor("#1a422c"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.parseColor("#1a422c"));
                }
                break;
        }
    }

    class CorrdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * arrTitles and arrCoord are parallel arrays: index i pairs a title with its sample, and
         * that same index is the value stored in cordType. For example, index 5 is "UTM", shown as
         * "15S 303704E  4314710N". Both arrays must keep the same length, because getItemCount
         * counts only arrTitles.
         */
        String[] arrTitles = new String[]{"Dec Degs",
                "Dec Degs Micro",
                "Dec Mins",
                "Deg Min Secs",
                "Dec Mins Secs",
                "UTM",
                "MGRS, USNG"};

        String[] arrCoord = new String[]{"38.959390°  -95.265483°",
                "38.959390N  95.265483W",
                "3857.5634N  09515.92890W",
                "38°57'33.804\"N  95°15'55.739\"W",
                "385733.804N  0951555.739W",
                "15S 303704E  4314710N",
                "15S UD 03704 14710"};

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView imgDot;
            TextView txtTitle;
            TextView txtCoord;

            RegularViewHolder(View view) {
                super(view);

                imgDot = view.findViewById(R.id.imgDot);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtCoord = view.findViewById(R.id.txtCoord);
            }
        }

        @Override
        public int getItemCount() {
            return arrTitles.length;
        }

        /**
         * The tag must be the boxed Integer position set in onBindViewHolder; a view with no tag
         * makes the unboxing throw. notifyDataSetChanged rebinds every row, so the previously
         * selected dot is cleared as the new one is set.
         */
        public void onCoordClick(View v) {
            AppManager.getInstance().cordType = (Integer) v.getTag();
            AppManager.getInstance().save();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RegularViewHolder genericHolder = (RegularViewHolder) holder;

            genericHolder.txtTitle.setText(arrTitles[position]);
            genericHolder.txtCoord.setText(arrCoord[position]);
            // At most one row is selected, the one whose index equals the stored cordType.
            genericHolder.imgDot.setSelected(AppManager.getInstance().cordType == position);

            // The position travels in the tag, so the click handler knows which format was chosen.
            genericHolder.itemView.setTag(position);
            genericHolder.itemView.setOnClickListener(new CoordAdapterClickListener(this));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_cord, parent, false);
            return new RegularViewHolder(view);
        }

    }

    public void btnBack_Click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_displaying_coord);
        bgTheme = findViewById(R.id.bgTheme);
        // bgTheme must already be assigned here, or applyTheme would dereference null.
        applyTheme();
        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        recView.setLayoutManager(new LinearLayoutManager(this));
        recView.setAdapter(new CorrdAdapter());
    }
}
