// Stand-in for the auto-scrolling VerticalTextview: a TextSwitcher that shows a list one line at a time.
package com.paradoxie.autoscrolltextview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import java.util.ArrayList;

/**
 * There is no stopAutoScroll or item click listener here, unlike the library.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> lines = new ArrayList<>();
    private float textSizeSp = 14;
    private int padding, textColor = Color.BLACK, index;
    private long stillTime = 3000;
    private boolean running, scheduled;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (lines.isEmpty()) return;
            setText(lines.get(index % lines.size()));
            index++;
            if (lines.size() > 1) schedule();
        }
    };

    private void schedule() {
        handler.removeCallbacks(next);
        handler.postDelayed(next, stillTime);
        scheduled = true;
    }

    public VerticalTextview(Context context) { this(context, null); }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setAnimTime(300);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END);
        style(t);
        return t;
    }

    private void style(TextView t) {
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
    }

    public void setText(float textSize, int padding, int textColor) {
        this.textSizeSp = textSize;
        this.padding = padding;
        this.textColor = textColor;
        for (int i = 0; i < getChildCount(); i++) style((TextView) getChildAt(i));
    }

    public void setAnimTime(long animDuration) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Times under 100 ms become 100 here; the library uses the given time.
     */
    public void setTextStillTime(long time) { stillTime = Math.max(100, time); }

    public void setTextList(ArrayList<String> titles) {
        lines.clear();
        if (titles != null) lines.addAll(titles);
        index = 0;
        if (lines.isEmpty()) setCurrentText("");
    }

    /** Shows the first line now and the next one every still time. */
    public void startAutoScroll() {
        running = true;
        handler.removeCallbacks(next);
        next.run();
    }

    @Override
    protected void onAttachedToWindow() { super.onAttachedToWindow(); if (running && !scheduled && lines.size() > 1) schedule(); }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        scheduled = false;
        super.onDetachedFromWindow();
    }
}
