/*
 * Builds an image dialog with up to two text buttons through a nested Builder. Callers set texts,
 * listeners, the highlighted button and cancelability, then call create with a QuitModel. create
 * inflates a layout looked up by name, loads the model's image with Glide, hides any button whose
 * text is empty, and paints the highlighted one with white text on a red background. It wires
 * clicks to the stored listeners, passing the new dialog as the DialogInterface. The result is not
 * shown; the caller calls show on it.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.RoundedImageView;
import com.valtavo.msdk.model.QuitModel;

public class XiPuWithImageDialog extends Dialog {

    /**
     * Values for setButtonState; BTN_STATE_IMAGE is also passed as the 'which' argument when the
     * image is clicked.
     */
    public static final int BTN_STATE_CONFIRM = 1;
    public static final int BTN_STATE_CANCEL = 2;
    public static final int BTN_STATE_IMAGE = 3;

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    public XiPuWithImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("InflateParams")
    public static class Builder {
        /**
         * Unless changed, the cancel button is the highlighted one.
         */
        private int mBtnState = XiPuWithImageDialog.BTN_STATE_CANCEL;
        private Context mContext;
        private String mConfirm;
        private String mCancel;
        private DialogInterface.OnClickListener mPositiveButtonClickListener;
        private DialogInterface.OnClickListener mNegativeButtonClickListener;
        private DialogInterface.OnClickListener mImageClickListener;
        private boolean mCancelable = true;
        private QuitModel mQuitModel;

        public Builder(Context context) {
            this.mContext = context;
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
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置图片按钮回调
         */
        public Builder setImageButton(DialogInterface.OnClickListener listener) {
            this.mImageClickListener = listener;
            return this;
        }

        /**
         * 设置高亮显示哪个按钮
         */
        public Builder setButtonState(int state) {
            // Values other than BTN_STATE_CONFIRM or BTN_STATE_CANCEL leave both buttons with
            // their layout styling.
            this.mBtnState = state;
            return this;
        }

        public Builder setCanceable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * 创建自定义Dialog
         */
        public XiPuWithImageDialog create(QuitModel quitModel) {
            // instantiate the dialog with the custom Theme
            @SuppressLint("WrongConstant") final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The theme is resolved by resource name at call time.
            final XiPuWithImageDialog xsDialog = new XiPuWithImageDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"), null);

            // With a null model, the image gets no picture and no click handling from here.
            this.mQuitModel = quitModel;
            if (mQuitModel != null) {
                RoundedImageView iv = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                Glide.with(mContext).load(mQuitModel.getImage()).into(iv); // 在后台下载，不卡住界面
                // If the model has a URL, tapping the image opens it in an external viewer; an
                // empty URL makes the tap do nothing.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mQuitModel.getUrl())) {
                            Uri uri = Uri.parse(mQuitModel.getUrl()); // url为你要链接的地址
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }

            Button bnConfirm = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            // Null or empty text hides the button entirely; a listener set for it is still
            // attached but cannot be reached.
            if (mConfirm != null && !"".equals(mConfirm)) {
                bnConfirm.setText(mConfirm);
            } else {
                bnConfirm.setVisibility(View.GONE);
            }
            Button bnCancel = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if (mCancel != null && !"".equals(mCancel)) {
                bnCancel.setText(mCancel);
            } else {
                bnCancel.setVisibility(View.GONE);
            }
            // Only one button is highlighted at a time, and only if its state was chosen.
            if (mBtnState == XiPuWithImageDialog.BTN_STATE_CONFIRM) {
                bnConfirm.setTextColor(Color.WHITE);
                bnConfirm.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (mBtnState == XiPuWithImageDialog.BTN_STATE_CANCEL) {
                bnCancel.setTextColor(Color.WHITE);
                bnCancel.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }


            if (mPositiveButtonClickListener != null) {
                // The listeners get the dialog but nothing here dismisses it, so a listener must
                // call dismiss itself if the dialog should close.
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mPositiveButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (mNegativeButtonClickListener != null) {
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mNegativeButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            if (mImageClickListener != null) {
                // A view keeps a single click listener, so setting an image listener replaces the
                // URL-opening listener attached above.
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image")).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mImageClickListener.onClick(xsDialog, XiPuWithImageDialog.BTN_STATE_IMAGE);
                    }
                });
            }

            // Controls whether back-press and outside taps can cancel the dialog; it defaults to
            // true.
            xsDialog.setCancelable(mCancelable);
            xsDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            xsDialog.setContentView(layout);

            return xsDialog;
        }

    }

}
