// Stand-in for Android-PickerView 4.x: collects the options picker's settings.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener listener;
    public String title = "", cancelText = "取消", submitText = "确定";
    public int titleSize = 18, contentTextSize = 18, selectOption;
    public float lineSpacingMultiplier = 1.6f;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) { this.context = context; this.listener = listener; }
    public OptionsPickerBuilder setTitleText(String text) { title = text; return this; }
    public OptionsPickerBuilder setTitleSize(int sizeSp) { titleSize = sizeSp; return this; }
    public OptionsPickerBuilder setCancelText(String text) { cancelText = text; return this; }
    public OptionsPickerBuilder setSubmitText(String text) { submitText = text; return this; }
    public OptionsPickerBuilder setContentTextSize(int sizeSp) { contentTextSize = sizeSp; return this; }
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) { lineSpacingMultiplier = multiplier; return this; }
    public OptionsPickerBuilder setSelectOptions(int option1) { selectOption = option1; return this; }
    public <T> OptionsPickerView<T> build() { return new OptionsPickerView<>(this); }
}
