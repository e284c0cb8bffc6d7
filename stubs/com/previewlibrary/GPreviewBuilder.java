// Stand-in for ZoomPreviewPicture: starts the image preview screen.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import com.previewlibrary.enitity.ThumbViewInfo;
import java.util.ArrayList;
import java.util.List;

public final class GPreviewBuilder {
    public static final String KEY_IMAGES = "imagePaths", KEY_POSITION = "position", KEY_TYPE = "type", KEY_SINGLE_FLING = "isSingleFling";

    public enum IndicatorType { Number, Dot }

    private final Activity activity;
    private final Intent intent = new Intent();

    private GPreviewBuilder(Activity activity) { this.activity = activity; }
    public static GPreviewBuilder from(Activity activity) { return new GPreviewBuilder(activity); }
    public GPreviewBuilder to(Class<? extends GPreviewActivity> className) { intent.setClass(activity, className); return this; }
    public GPreviewBuilder setData(List<ThumbViewInfo> data) { intent.putParcelableArrayListExtra(KEY_IMAGES, new ArrayList<>(data)); return this; }
    public GPreviewBuilder setCurrentIndex(int index) { intent.putExtra(KEY_POSITION, index); return this; }
    public GPreviewBuilder setSingleFling(boolean singleFling) { intent.putExtra(KEY_SINGLE_FLING, singleFling); return this; }
    public GPreviewBuilder setType(IndicatorType type) { intent.putExtra(KEY_TYPE, type); return this; }

    public void start() {
        if (intent.getComponent() == null) intent.setClass(activity, GPreviewActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
