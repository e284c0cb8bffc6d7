// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the base row holder (built from the row's View).
package com.chad.library.adapter.base;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lacks the library's helpers such as setText and getView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) { super(view); }
}
