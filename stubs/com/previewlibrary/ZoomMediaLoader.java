// Stand-in for ZoomPreviewPicture: holds the app's image loader.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

public final class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    private IZoomMediaLoader loader;

    private ZoomMediaLoader() {
    }

    public static ZoomMediaLoader getInstance() { return INSTANCE; }
    public void init(IZoomMediaLoader loader) { this.loader = loader; }
    /**
     * Returns null when init was never called, whereas the library throws.
     */
    public IZoomMediaLoader getLoader() { return loader; }
}
