package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ixtano.util.common.SOCommonUtil;

/**
 * 加载进度对话框
 */
public class XiPuLoadingProgressDialog extends Dialog {
    /**
     * Initializes a new instance of {@link XiPuLoadingProgressDialog} class with specified context.
     *
     * @param context The context.
     */
    public XiPuLoadingProgressDialog(Context context) {
        // The theme is resolved by resource name at runtime.
        this(context, SOCommonUtil.getRes4Sty(context,"XpProgressDialog"));
    }

    /**
     * Initializes a new instance of {@link XiPuLoadingProgressDialog} class with specified context and theme.
     *
     * @param context The context.
     * @param theme   The theme.
     */
    private XiPuLoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(SOCommonUtil.getRes4Lay(context, "xp_loadingprogress"));
        // Centers the window. This is set after the content view, on the dialog's own window
        // attributes.
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
    }
}
