// Stand-in for ZoomPreviewPicture: one image (its url) handed to the preview screen.
package com.previewlibrary.enitity;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbViewInfo implements Parcelable {
    /**
     * Only the url is kept and parcelled; the library's ThumbViewInfo also carries the thumbnail's
     * bounds for its zoom transition.
     */
    private final String url;

    public ThumbViewInfo(String url) { this.url = url; }
    public String getUrl() { return url; }
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(url); }

    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        public ThumbViewInfo createFromParcel(Parcel in) { return new ThumbViewInfo(in.readString()); }
        public ThumbViewInfo[] newArray(int size) { return new ThumbViewInfo[size]; }
    };
}
