/*
 * A dialog pinned full-width to the bottom of the screen, with a message label and a text field.
 * Pressing Enter with non-blank text hands the trimmed text to an OnSendClickListener. Only the
 * constructor that takes a theme id inflates layout_edit_back. With the other constructors both
 * view fields stay null, and every setter silently does nothing. setListener also focuses the
 * field and requests the soft keyboard, so it is the call that makes the dialog ready for typing.
 */
package com.pelralix.sleeper.qichezhuanye.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralix.sleeper.qichezhuanye.R;

/**
 * 从底部显示的对话框
 */
public class BottomEditDialog extends Dialog {

    //输入框
    private EditText etBack;
    private TextView tvBackName;

    public BottomEditDialog(Context context) {
        super(context);
    }

    public BottomEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_edit_back, null);
        etBack = layout.findViewById(R.id.etBack);
        tvBackName = layout.findViewById(R.id.tvBackName);
        // requestWindowFeature must come before content is set, or the window rejects it, so the
        // title is removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layout);
    }


    protected BottomEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is attached to the bottom edge, and its width is set to the display's full
        // pixel width, so it spans the screen instead of using the default dialog width.
        this.getWindow().setGravity(Gravity.BOTTOM);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        this.getWindow().setAttributes(layoutParams);
    }

    public void setMessage(String text) {
        if (tvBackName != null) {
            tvBackName.setText(text);
        }
    }

    public void setHint(String text) {
        if (etBack != null) {
            etBack.setHint(text);
        }
    }

    public void setEtBackText(String backText) {
        if (etBack != null) {
            etBack.setText(backText);
        }
    }

    public void setListener(OnSendClickListener listener) {
        if (etBack != null) {
            // Focusable in touch mode is needed for requestFocus to succeed on a touch device, and
            // the keyboard is then requested for the focused field.
            etBack.setFocusable(true);
            etBack.setFocusableInTouchMode(true);
            etBack.requestFocus();
            //获取焦点后，显示软件盘
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etBack, InputMethodManager.SHOW_IMPLICIT);

            //设置回车事件监听
            etBack.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter counts, so a single press sends once. Empty or
                    // whitespace-only input is ignored, and the listener receives the trimmed
                    // text.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                            && etBack.getText().toString().trim().length() > 0) {
                        listener.onKeySend(etBack.getText().toString().trim());
                    }
                    // Returning false leaves the key event unconsumed, so the field still applies
                    // its default Enter handling after the send.
                    return false;
                }
            });
        }
    }

    public interface OnSendClickListener {
        void onKeySend(String content);
    }

}
