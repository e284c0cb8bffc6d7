// Stand-in for Matisse (image picker): camera-capture settings; its FileProvider authority also makes the result content Uris.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) { this.isPublic = isPublic; this.authority = authority; }
}
