// Stand-in for Android-PickerView 4.x: a bottom dialog with one to three linked NumberPickers, a title and 取消/确定.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder b;
    private List<T> opts1;
    private List<List<T>> opts2;
    private List<List<List<T>>> opts3;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private int levels;
    private Dialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) { b = builder; }
    public void setPicker(List<T> options1) { setPicker(options1, null, null); }
    public void setPicker(List<T> options1, List<List<T>> options2) { setPicker(options1, options2, null); }

    /** Linked levels: options2.get(i) belongs to options1[i], options3.get(i).get(j) to options2[i][j]. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        opts1 = options1;
        opts2 = options2;
        opts3 = options2 == null ? null : options3;
        levels = opts3 != null ? 3 : opts2 != null ? 2 : 1;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    public void show() { if (dialog == null) dialog = createDialog(); dialog.show(); }

    private Dialog createDialog() {
        final Dialog d = new Dialog(b.context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(b.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = text(bar, b.cancelText, 16, 0);
        TextView title = text(bar, b.title, b.titleSize, 1);
        title.setTextColor(Color.BLACK);
        final TextView submit = text(bar, b.submitText, 16, 0);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(b.context);
        for (int i = 0; i < levels; i++) {
            NumberPicker p = new NumberPicker(b.context);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setWrapSelectorWheel(false);
            if (Build.VERSION.SDK_INT >= 29) p.setTextSize(b.contentTextSize * b.context.getResources().getDisplayMetrics().scaledDensity);
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            pickers[i] = p;
        }
        root.addView(wheels);
        fill(0);
        pickers[0].setValue(Math.max(0, Math.min(b.selectOption, pickers[0].getMaxValue())));
        if (levels > 1) {
            fill(1);
            pickers[0].setOnValueChangedListener((p, o, n) -> fill(1));
        }
        if (levels > 2) {
            pickers[1].setOnValueChangedListener((p, o, n) -> fill(2));
        }
        cancel.setOnClickListener(v -> d.dismiss());
        submit.setOnClickListener(v -> {
            int o1 = pickers[0].getValue();
            int o2 = levels > 1 ? clamp(pickers[1].getValue(), at(opts2, o1)) : 0;
            int o3 = levels > 2 ? clamp(pickers[2].getValue(), at(at(opts3, o1), o2)) : 0;
            d.dismiss();
            if (b.listener != null) b.listener.onOptionsSelect(o1, o2, o3, submit);
        });
        d.setContentView(root);
        Window w = d.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private TextView text(LinearLayout parent, String s, int sizeSp, float weight) {
        TextView t = new TextView(b.context);
        t.setText(s);
        t.setTextSize(sizeSp);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF057DFF);
        int pad = (int) (14 * b.context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        parent.addView(t, new LinearLayout.LayoutParams(weight > 0 ? 0 : -2, -2, weight));
        return t;
    }

    /** Refills one wheel from the current choice of the wheels before it (level 1 and 2 restart at 0). */
    private void fill(int level) {
        List<?> items = level == 0 ? opts1 : level == 1 ? at(opts2, pickers[0].getValue())
                : at(at(opts3, pickers[0].getValue()), pickers[1].getValue());
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, n)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object o = items.get(i);
            texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        NumberPicker p = pickers[level];
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(texts.length - 1);
        p.setDisplayedValues(texts);
        if (level > 0) p.setValue(0);
        if (level == 1 && levels > 2) fill(2);
    }

    private static <E> E at(List<E> list, int i) { return list != null && i >= 0 && i < list.size() ? list.get(i) : null; }
    private static int clamp(int value, List<?> list) { return list == null || list.isEmpty() ? 0 : Math.min(value, list.size() - 1); }
}
