// Stand-in for Matisse (image picker): one image file offered by the picker.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import com.zhihu.matisse.MimeType;

public class Item {
    public final String path;
    public final Uri uri;
    public final MimeType mimeType;
    public final long size;

    public Item(String path, Uri uri, MimeType mimeType, long size) {
        this.path = path;
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }
}
