// Stand-in for Matisse (image picker): the option chain that ends in forResult().
package com.zhihu.matisse;

import android.content.Intent;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final ArrayList<String> types = new ArrayList<>();
    private final List<Filter> filters = new ArrayList<>();
    private int max = 1, orientation = -1;
    private boolean countable, capture;
    private CaptureStrategy strategy;
    private float scale = 0.5f;
    private ImageEngine engine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        for (MimeType t : mimeTypes) types.add(t.name());
    }

    public SelectionCreator maxSelectable(int maxSelectable) { max = Math.max(1, maxSelectable); return this; }
    public SelectionCreator addFilter(Filter filter) { filters.add(filter); return this; }
    public SelectionCreator countable(boolean countable) { this.countable = countable; return this; }
    public SelectionCreator capture(boolean enable) { capture = enable; return this; }
    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) { strategy = captureStrategy; return this; }
    public SelectionCreator restrictOrientation(int requestedOrientation) { orientation = requestedOrientation; return this; }
    public SelectionCreator thumbnailScale(float scale) { this.scale = scale; return this; }
    public SelectionCreator imageEngine(ImageEngine imageEngine) { engine = imageEngine; return this; }

    /** Opens the picker; the result (RESULT_OK + paths/Uris) comes back to the Activity or Fragment given to Matisse.from. */
    public void forResult(int requestCode) {
        MatisseActivity.engine = engine;
        MatisseActivity.filters = new ArrayList<>(filters);
        Intent i = new Intent(matisse.activity, MatisseActivity.class)
                .putStringArrayListExtra(MatisseActivity.EXTRA_TYPES, types)
                .putExtra(MatisseActivity.EXTRA_MAX, max)
                .putExtra(MatisseActivity.EXTRA_COUNTABLE, countable)
                .putExtra(MatisseActivity.EXTRA_CAPTURE, capture && strategy != null)
                .putExtra(MatisseActivity.EXTRA_AUTHORITY, strategy == null ? null : strategy.authority)
                .putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation)
                .putExtra(MatisseActivity.EXTRA_SCALE, scale);
        if (matisse.fragment != null) matisse.fragment.startActivityForResult(i, requestCode);
        else matisse.activity.startActivityForResult(i, requestCode);
    }
}
