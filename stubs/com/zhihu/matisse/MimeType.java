// Stand-in for Matisse (image picker): the image types, recognised by file extension.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"), PNG("image/png", "png"), GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"), WEBP("image/webp", "webp");

    private final String mime;
    private final String[] extensions;

    MimeType(String mime, String... extensions) {
        this.mime = mime;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() { return EnumSet.allOf(MimeType.class); }

    /** The type whose extension the file name has, or null. */
    public static MimeType ofFileName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (MimeType t : values()) {
            for (String ext : t.extensions) if (lower.endsWith("." + ext)) return t;
        }
        return null;
    }

    @Override
    public String toString() { return mime; }
}
