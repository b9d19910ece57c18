/*
 * Static helpers shared by the SDK's UI. init stores the current Activity, which
 * isTranslucentOrFloating later reads, and loads the common parameters. A single loading dialog is
 * kept in a static field, so showProgress and cancelProgress work together, with an optional timed
 * auto-cancel. Other helpers draw an account and password layout off-screen into a bitmap and save
 * it to the gallery, send URLs either to an external viewer or to the in-app browser, hide the
 * system bars, count calls in cycles of five, and hold the SDK callback.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtano.util.check.SOEmulatorUtil;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.device.SODensityUtil;
import com.ixtano.util.file.SOFileUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description: sdk 工具类
 */
@SuppressLint("NewApi")
public class XiPuUtil {

	/**
	 * Set by init; isTranslucentOrFloating reads it without a null check, so before init it ends
	 * in a caught exception and returns false.
	 */
	public static Activity mActivity;

	public static final String MARQUEE_TAG = "Marquee_TAG";
	public static final String TAG = "XiPuSDK_TAG";

	/**
	 * Cycles through 1 to 5 inside setDEVELOPER_COUNT.
	 */
	private static int DEVELOPER_COUNT = 1;

	private static XiPuSDKCallback mCallback;

	/**
	 * Non-null while a dialog is showing; showProgress ignores new requests until cancelProgress
	 * clears this field.
	 */
	public static XiPuLoadingProgressDialog mXiPuProgressDialog;

	public static void init(Activity activity){
		mActivity = activity;
		ParamUtil.getCommonParams(activity);
	}

	/**
	 * @functiontion: 显示ProgressDialog
	 */
	public static void showProgress(Context context, boolean cancelable, long time) {
		if (!SOCommonUtil.hasContext(context)) {
			return;
		}
		if (mXiPuProgressDialog != null) {
			return;
		}

		try {
			// The field is assigned before show, so if show throws, the field stays set and later
			// showProgress calls return early until cancelProgress runs.
			mXiPuProgressDialog = new XiPuLoadingProgressDialog(context);
			mXiPuProgressDialog.setCancelable(cancelable);
			mXiPuProgressDialog.show();
		} catch (Exception e) {
			// An exception occurred while showing progress
		}
		// time is in milliseconds; zero or a negative value leaves the dialog up until
		// cancelProgress is called.
		if (time > 0) {
			// A Handler made this way binds to the calling thread's Looper, so this method needs
			// such a thread, for example the main thread. When the delayed cancel fires, it closes
			// whichever dialog is current at that moment, which may be one shown by a later call.
			Handler handle = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					XiPuUtil.cancelProgress();
				}
			};
			handle.postDelayed(run, time);
		}
	}

	/**
	 * @functiontion: 取消进度条
	 */
	public static void cancelProgress() {
		try {
			if (mXiPuProgressDialog != null) {
				mXiPuProgressDialog.cancel();
				// Clearing the field lets the next showProgress call create a new dialog.
				mXiPuProgressDialog = null;
			}
		} catch (Exception e) {
			// An exception occurred while canceling progress
		}
	}

	/**
	 * @functiontion: 屏幕截图
	 */
	public static void screenCapture(Activity activity, String userName,
			String password) {

		// The bitmap is rendered from an inflated layout, not captured from the screen.
		final Bitmap sysgemBmp = captureScreen(activity, userName, password);
		// For example, user "bob" in package "a.b" gives the file name "bob_a.b.png".
		String imgName = userName + "_" + activity.getPackageName() + ".png";
		String fileName = null;
		StringBuilder filePath = new StringBuilder();
		filePath.append(SOFileUtil.getSDPath(activity, false));
		filePath.append(File.separator);
		filePath.append(Environment.DIRECTORY_DCIM);
		filePath.append(File.separator);
		filePath.append("Camera");
		filePath.append(File.separator);

		// The DCIM/Camera folder under the SOFileUtil path is used when it exists; otherwise
		// obtainFilePath supplies a path under "sysgem".
		if (SOFileUtil.isFolderExist(filePath.toString())) {
			fileName = filePath.toString() + imgName;
		} else {
			fileName = SOFileUtil.obtainFilePath(activity, "sysgem", imgName);
		}

		if (sysgemBmp != null) {
			FileOutputStream fos = null;
			File file = null;
			try {
				file = new File(fileName);
				fos = new FileOutputStream(file);
				// A failed PNG write is swallowed, and the gallery insert below is still
				// attempted.
				sysgemBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				// The same bitmap is also stored through MediaStore, with the file path used as
				// its title.
				MediaStore.Images.Media.insertImage(activity.getContentResolver(), sysgemBmp, fileName, null);
				//  最后通知图库更新
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				activity.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Bitmap captureScreen(Activity activity, String userName,
			String password) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The layout is drawn at a fixed 390 x 270 dp, converted to pixels for this device's
		// density.
		int width = SODensityUtil.dip2px(activity,390);
		int height = SODensityUtil.dip2px(activity,270);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View overView = inflater.inflate(SOCommonUtil.getRes4Lay(activity, "xp_layout_saveaccount"), null);

		// The inflated view is never attached to a window, so it has to be measured and laid out
		// by hand before it has a size to draw at.
		layoutView(activity, overView, width, height);

		TextView userNameTv = overView.findViewById(SOCommonUtil
				.getRes4Id(activity, "xp_et_saveaccount_username"));
		TextView passTv = overView.findViewById(SOCommonUtil
				.getRes4Id(activity, "xp_et_saveaccount_password"));

		userNameTv.setText(userName);
		passTv.setText(password);

		return getViewBitmap(activity, overView);
	}

	public static Bitmap getViewBitmap(Activity activity, View view) {
		// The drawing cache is tried first. If it yields no bitmap, the view is drawn straight
		// onto a new ARGB_8888 bitmap of its laid-out size.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			return bitmap;
		} else {
			// The cache bitmap is copied so the result outlives the cache, which is disabled
			// below.
			bitmap = Bitmap.createBitmap(bitmap);
			if (bitmap == null) {
				return null;
			}
		}
		view.setDrawingCacheEnabled(false);
		// The copy is marked as opaque, so any transparent pixels in it are treated as solid.
		bitmap.setHasAlpha(false);
		bitmap.prepareToDraw();
		return bitmap;
	}

	private static void layoutView(Activity activity, View v, int width,
			int height) {
		v.layout(0, 0, width, height);
		// Width is fixed exactly, while height may shrink to fit the content up to the given
		// maximum; the second layout call then uses the measured size.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.AT_MOST);
		v.measure(measuredWidth, measuredHeight);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	/**
	 * @functiontion: 打开链接
	 */
	public static void openUrl(Activity activity, String url, boolean isCloseView) {
		Uri uri = Uri.parse(url);
		String schema = uri.getScheme();
		String host = uri.getHost();
		if ("kwsdk".equals(schema)) {
			if ("jump_url".equals(host)) {
				String destUrl = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(destUrl)) {
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse(destUrl));
					if (activity != null && !activity.isFinishing()) {
						activity.startActivity(it);
					}
				}
			}
		} else {
			if (activity != null && !activity.isFinishing()) {
				Intent it = new Intent(activity, BrowserActivity.class);
				it.putExtra("url", url);
				it.putExtra("is_close_view", isCloseView);
				activity.startActivity(it);
			}
		}

	}

	public static boolean isVirtualMachine(Context context) {

		return SOEmulatorUtil.isEmulator(context);

	}

	/**
	 * @functiontion: 隐藏底部虚拟按钮
	 */
	@SuppressWarnings("deprecation")
	public static void hideBottomUIMenu(Activity activity) {
		// Between Honeycomb and KitKat, both exclusive, only the navigation bar is hidden. From
		// KitKat on, the status bar is hidden as well, in sticky immersive mode. Honeycomb and
		// earlier are left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = activity.getWindow().getDecorView();
			if (v != null) {
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			View decorView = activity.getWindow().getDecorView();
			if (decorView != null) {
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Returns true only on every fifth call. Starting from 1, four calls raise the counter to 5
	 * and return false; the fifth call resets it to 1 and returns true.
	 */
	public static boolean setDEVELOPER_COUNT() {
		if (DEVELOPER_COUNT < 5) {
			DEVELOPER_COUNT++;
		} else {
			DEVELOPER_COUNT = 1;
			return true;
		}
		return false;
	}

	/**
	 * @functiontion: 判断是否是透明的activity/Theme
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean isTranslucentOrFloating() {
		boolean isTranslucentOrFloating = false;
		try {
			int[] styleableRes = null;
			// Reads a hidden platform attribute array and calls the hidden
			// ActivityInfo.isTranslucentOrFloating by reflection. Any failure on the way leaves
			// the result false.
			Class<?> styleableClass = Class
					.forName("com.android.internal.R$styleable");
			Field windowStyleable = styleableClass.getField("Window");
			styleableRes = (int[]) windowStyleable.get(null);

			// The window attributes are read from the Activity stored by init.
			final TypedArray ta = mActivity.obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
					TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (Boolean) m.invoke(null, ta);
			ta.recycle();
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTranslucentOrFloating;
	}

	/**
	 * There is a single callback slot, and setting a new callback replaces the previous one.
	 */
	public static void setCallback(XiPuSDKCallback callback) {
		mCallback = callback;
	}

	public static XiPuSDKCallback getCallback() {
		return mCallback;
	}
}
