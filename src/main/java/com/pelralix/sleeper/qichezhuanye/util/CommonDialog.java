/*
 * Dialogs in the MDialog style are made only through Builder. with() starts a builder, the setters
 * record the content view and whether it can be cancelled, and create() applies them to a new
 * dialog each time it is called, so one builder can make several dialogs.
 */
package com.pelralix.sleeper.qichezhuanye.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelralix.sleeper.qichezhuanye.R;

/**
 * A plain dialog around one content view.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Context context) {
        super(context, R.style.MDialog);
    }

    public static final class Builder {
        private final Context context;
        private View contentView;
        private boolean cancelable = true;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder with(Context context) {
            return new Builder(context);
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialog create() {
            // The private constructor means this is the only place a CommonDialog is made.
            CommonDialog dialog = new CommonDialog(context);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // One flag covers both the back key and touches outside the window, so a dialog that
            // can't be cancelled can't be dismissed either way.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
