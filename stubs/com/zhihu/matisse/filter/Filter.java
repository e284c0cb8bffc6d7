// Stand-in for Matisse (image picker): a rule that can refuse items of some types.
package com.zhihu.matisse.filter;

import android.content.Context;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import java.util.Set;

public abstract class Filter {
    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    /** Runs filter() when the item's type is one this filter constrains; null means the item may be picked. */
    public final IncapableCause check(Context context, Item item) {
        Set<MimeType> types = constraintTypes();
        return types == null || types.contains(item.mimeType) ? filter(context, item) : null;
    }
}
