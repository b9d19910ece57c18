/*
 * Builds a message dialog with up to two buttons from app resources found by name: the XpDialog
 * style, the xp_layout_dialog layout, and its message and button views. Builder collects the texts
 * and listeners, then create inflates the layout and wires each button, hiding any button that has
 * no text. Because the lookups go through getIdentifier, renaming any of these resources makes the
 * lookup return 0 and create fail.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;

/**
 * 通用提示弹框
 */
public class XiPuDialog extends Dialog {

    public XiPuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mConfirm;
        private String mCancel;
        private DialogInterface.OnClickListener mPositiveButtsetOnClickListener;
        private DialogInterface.OnClickListener mNegativeButtsetOnClickListener;

        /**
         * Builder fields start null, so create shows no buttons unless setConfirm or setCancel was
         * given non-empty text.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 提示内容
         */
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * 点击确定按钮的文字
         */
        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        /**
         * 点击取消按钮的文字
         */
        public Builder setCancel(String cancel) {
            this.mCancel = cancel;
            return this;
        }

        /**
         * 设置确定按钮回调
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.mPositiveButtsetOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.mNegativeButtsetOnClickListener = listener;
            return this;
        }

        /**
         * 创建自定义Dialog，没有文字的按钮不显示
         */
        public XiPuDialog create() {
            final XiPuDialog xsDialog = new XiPuDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            // The layout is inflated without a parent, which is why the Builder suppresses the
            // InflateParams lint warning.
            View layout = LayoutInflater.from(mContext).inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog"), null);

            ((TextView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_dialog_message"))).setText(mMessage);
            bindButton(xsDialog, layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")),
                    mConfirm, mPositiveButtsetOnClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(xsDialog, layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")),
                    mCancel, mNegativeButtsetOnClickListener, DialogInterface.BUTTON_NEGATIVE);

            // setContentView comes after the buttons are bound; create does not show the dialog,
            // so callers still have to call show().
            xsDialog.setContentView(layout);
            return xsDialog;
        }

        private void bindButton(final XiPuDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Null or empty text hides the button with GONE, so it takes no layout space.
            if (text == null || "".equals(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                button.setTextColor(Color.WHITE);
                // Only the confirm button gets white text on the xp_bg_tv_red background; the
                // cancel button keeps the layout's style.
                button.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied listener replaces the default dismiss, so it must dismiss the
                    // dialog itself if the dialog should close; with no listener, a click just
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
