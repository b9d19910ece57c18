/*
 * Records a one-time activation on the first launch. The first-run flag is cleared in SPUtil
 * before anything else, and then, when ParamUtil enables the feature, the text of the first
 * clipboard item is checked for a "tuia=" marker and stored with the marker removed. An activation
 * call is then made through NetworkUtil with the code "2". A single lazily created instance serves
 * all callers.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

/**
 * @description: Tuia管理类
 **/
public class TuiaManager {
    private static TuiaManager mInstance;

    public static TuiaManager getInstance(){
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating an instance.
        if(mInstance==null){
            synchronized (TuiaManager.class){
                if(mInstance==null){
                    mInstance=new TuiaManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Tuia激活
     * @param context
     */
    public void tuiaActivate(Activity context){
        try {
            if (SPUtil.getIsFirst(context)) {//判断首次
                // The flag is cleared before the rest of the block runs, so a later exception in
                // this block is not retried on the next launch.
                SPUtil.setIsFirst(context);

                if(ParamUtil.isUseTuia()){
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData=clipboardManager.getPrimaryClip();
                    if(clipData!=null&&clipData.getItemCount()>0){
                        // non-text clips carry no text
                        CharSequence text=clipData.getItemAt(0).getText();
                        if(text!=null) {
                            String tuia=text.toString();
                            if(tuia.contains("tuia=")) {
                                // replace removes every occurrence of the marker, not only a
                                // leading one: "abc tuia=42" is stored as "abc 42".
                                SPUtil.setTuiaID(context, tuia.replace("tuia=", ""));
                            }
                        }
                    }
                        // This call is made whether or not a marker was found on the clipboard.
                        NetworkUtil.getInstance().tuiaApi(context,"2");
                }

            }
        }catch (Exception e){
            // Any exception is logged and swallowed, including one from a missing clipboard
            // service.
            e.printStackTrace();
            Log.e(XiPuUtil.TAG,"tuiaActivate error"+e.getMessage());
        }
    }
}
