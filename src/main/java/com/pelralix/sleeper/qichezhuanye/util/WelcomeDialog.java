/*
 * Shows a welcome dialog that cannot be cancelled by the user. It holds an agreement text in which
 * one keyword becomes a bold, tappable link to WebActivity, and it reports accept or decline
 * through WelcomeDialogListener. Builder.with is the only way to create one. The Builder inflates
 * the layout and wraps it in a CommonDialog. The WelcomeDialog constructor then copies those
 * objects and wires the buttons and the link in init. show and dismiss only forward to that
 * CommonDialog.
 */
package com.pelralix.sleeper.qichezhuanye.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelralix.sleeper.qichezhuanye.R;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity;

public class WelcomeDialog implements ClickListener{
    Context context;
    CommonDialog commonDialog;
    private WelcomeDialogListener listener;
    View contentView;
    public static String YSXY_URL = "https://agreement.example/app/protocol";

    private WelcomeDialog(Builder builder) {
        this.commonDialog = builder.commonDialog;
        this.context = builder.context;
        this.listener = builder.listener;
        this.contentView = builder.contentView;
        // init reads contentView and context, so it must run after every field has been copied
        // from the builder.
        init();
    }

    private void init() {
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        String content = context.getResources().getString(R.string.welcome_agreement);
        String keyword = context.getResources().getString(R.string.agreement_key);
        // The keyword resource must occur inside the agreement text. Otherwise indexOf returns -1,
        // the span range is invalid and setSpan throws. Only the first occurrence is linked.
        int start = content.indexOf(keyword);
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new MyClickableSpan(context), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvAgreement = contentView.findViewById(R.id.agreement_tv);
        tvAgreement.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the keyword
        // would only look styled. The transparent highlight hides the coloured background that is
        // normally drawn while the link is pressed.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    public void dismiss() {
        commonDialog.dismiss();
    }

    public void show() {
        commonDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog with cancel before notifying the listener, passing true
        // for btn_ok and false for cancel. Clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btn_ok) {
            commonDialog.cancel();
            if (listener != null) listener.onBack(true);

        } else if (id == R.id.cancel) {
            commonDialog.cancel();
            if (listener != null) listener.onBack(false);
        }
    }

    public static final class Builder {
        private final Context context;
        private final CommonDialog commonDialog;
        private final WelcomeDialogListener listener;
        private final View contentView;


        private Builder(Context context, WelcomeDialogListener listener) {
            this.context = context;
            this.listener = listener;
            contentView = View.inflate(context, R.layout.dialog_welcome_layout, null);
            // setCancelable(false) stops back presses and outside touches from closing the dialog,
            // so only the two buttons can end it and report a choice.
            commonDialog = CommonDialog.Builder.with(context)
                    .setContentView(contentView)
                    .setCancelable(false)
                    .create();
        }

        public static WelcomeDialog with(Context context, WelcomeDialogListener listener) {
            return new WelcomeDialog(new Builder(context,listener));
        }
    }

    class MyClickableSpan extends ClickableSpan {
        private Context context;

        public MyClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // After the default link styling from super, the keyword is drawn bold and its
            // underline is removed.
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Opens WebActivity with a fixed title and YSXY_URL, passed under the extras "title"
            // and "url".
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "汽车质量用户隐私保护协议");
            intent.putExtra("url", YSXY_URL);
            context.startActivity(intent);
        }
    }

    public interface WelcomeDialogListener {
        void onBack(boolean isOk);
    }
}
