// Stand-in for Matisse (image picker): why an item cannot be picked (shown as a toast).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final String message;

    public IncapableCause(String message) { this.message = message; }
}
