// Stand-in for ZoomPreviewPicture: full-screen pager over the given images, with a page indicator; a tap closes it.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.previewlibrary.enitity.ThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    private List<ThumbViewInfo> images;
    private TextView indicator;
    private GPreviewBuilder.IndicatorType type;

    /** A layout holding a ViewPager with id "viewPager"; 0 means the pager is built in code. */
    public int setContentLayout() { return 0; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGES);
        if (images == null) images = new ArrayList<>();
        Object t = getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE);
        type = t instanceof GPreviewBuilder.IndicatorType ? (GPreviewBuilder.IndicatorType) t : GPreviewBuilder.IndicatorType.Dot;
        final boolean tapCloses = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_FLING, true);
        int index = Math.max(0, Math.min(getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0), images.size() - 1));

        ViewPager pager = null;
        int layout = setContentLayout();
        if (layout != 0) {
            setContentView(layout);
            int id = getResources().getIdentifier("viewPager", "id", getPackageName());
            View v = id == 0 ? null : findViewById(id);
            if (v instanceof ViewPager) pager = (ViewPager) v;
        }
        if (pager == null) {
            pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            pager.setBackgroundColor(Color.BLACK);
            setContentView(pager);
        }
        final IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return images.size(); }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain FIT_CENTER ImageView with no pinch zoom or drag, unlike the
                // library, which shows each image in a zoomable photo fragment.
                ImageView iv = new ImageView(GPreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (loader != null) loader.displayImage(GPreviewActivity.this, images.get(position).getUrl(), iv);
                // A tap only calls finish() here; the library animates the image back to its
                // thumbnail before closing.
                iv.setOnClickListener(v -> { if (tapCloses) finish(); });
                container.addView(iv, new ViewGroup.LayoutParams(-1, -1));
                return iv;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        indicator.setPadding(0, 0, 0, (int) (24 * getResources().getDisplayMetrics().density));
        addContentView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index, false);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        int n = images.size();
        if (n <= 1) {
            indicator.setText("");
        } else if (type == GPreviewBuilder.IndicatorType.Number) {
            indicator.setText((position + 1) + "/" + n);
        } else {
            // Dots are text characters here; the library's Dot indicator is a drawn banner view.
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < n; i++) dots.append(i == position ? "● " : "○ ");
            indicator.setText(dots.toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) loader.clearMemory(this);
        super.onDestroy();
    }
}
