/*
 * Implements the game-facing SDK calls around one host activity: startup, login, payment, role
 * reporting, heartbeat, anti-addiction prompts, a floating menu ball, a scheduled marquee banner
 * and a real-name reminder timer. Startup is staged. init() stores the activity and callback, and
 * onResume() posts to initHandler, which checks permissions and asks for an upgrade check;
 * upgradeHandler's 4003 message then reaches finishInit(), which queues activation and starts the
 * request and heartbeat loops. Activation and role calls only append RequestModel entries to the
 * static mRequestEntityList, and one background thread drains it over HTTPS on a fixed retry
 * schedule. Session flags and data live mostly in ParamUtil and SPUtil, and the Handler fields
 * bring results back to the main thread by message code.
 */
package com.valtavo.msdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.date.DateUtils;
import com.ixtano.util.device.SODensityUtil;
import com.ixtano.util.http.SOJsonMapper;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.network.SONetworkUtil;
import com.ixtano.util.string.SOStringUtil;
import com.ixtano.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.MenuRedBagBall;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.PermissionsChecker;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.ThreadManager;
import com.valtavo.msdk.util.TuiaManager;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * XiPuSDK information
 */
@SuppressLint("NewApi")
abstract class BXiPuSDK implements IXiPuSDK {

	public static final int WX_PAY = 90094001;
	/**
	 * Tags stored on each queued RequestModel; sendRequest and the report methods switch on them
	 * to decide how a 200 response is parsed and which tracking calls follow it.
	 */
	private final String THREAD_NAME_ACTIVATE = "activate";
	private final String THREAD_NAME_CREATE_ROLE = "createRole";
	private final String THREAD_NAME_LOGIN_ROLE = "loginRole";
	private final String THREAD_NAME_UPGRADE_ROLE = "upgradeRole";
	private final String THREAD_NAME_BIND_ID_STATUS = "bindIdStatus";

	private static final int REQUEST_CODE = 0; // 请求码
	/**
	 * Permission list checked before startup; init() can widen it with extra entries, and the
	 * widened array stays in this static field for later init() calls and is handed to
	 * PermissionsActivity.
	 */
	private static String[] PERMISSIONS = { // 所需的全部权限
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static XiPuSDKCallback mCallback; // 回调接口
	/**
	 * Loop condition for the request thread and heartbeat loops; in this class it is only read, so
	 * those loops end through their ownership or generation checks.
	 */
	private boolean isNeedRun = true; // 是否运行请求队列标识
	/**
	 * Static, so queued requests survive onDestroy and are taken up by the next request thread.
	 * Callers append to the tail; only the request thread reads and removes index 0.
	 */
	private static List<RequestModel> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestModel>()); // 请求跟踪数据集合，游戏线程加入、请求线程取出
	private Activity mActivity; // 页面上下文对象
	private XiPuDialog mAntiAddictionDialog; // 防沉迷弹框
	private LinearLayout mMarqueeRoot; // 跑马灯控件
	private MarqueeTextView mMarqueeTextView; // 跑马灯文字内容
	private AnimationDrawable mMarquee_horn_drawable; // 跑马灯扬声器动画
	private Animation mMarquee_Animation_in; // 跑马灯开场动画

	/**
	 * Message 200 is posted from onResume, so the permission check and startup run on the main
	 * thread; isInit inside checkPermissionsAndInit stops a second startup when onResume repeats.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				try {
					checkPermissionsAndInit(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	};

	/**
	 * 4006 marks the session active and 4007 inactive; onResume, loginRole and onStop post these
	 * so the flag is written on the main thread and mirrored into ParamUtil.
	 */
	private Handler heartbeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4006: {
				setIsActivate(true);
			}
				break;
			case 4007: {
				setIsActivate(false);
			}
				break;
			}
		}
	};

	/**
	 * 4008 is the exit path given to the anti-addiction dialog: it ends the session and tells the
	 * game to exit. 4009 is posted by the heartbeat loop after a successful heartbeat while the
	 * session is started.
	 */
	private Handler antiAddictionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4008: {
				ParamUtil.setIsStart(false);
				mAntiAddictionDialog = null;
				mCallback.exit();
			}
				break;
			case 4009: {
				AntiAddictionModel antiAddictionModel = ParamUtil.getAntiAddictionModel();
				// A prompt is shown only when the latest heartbeat supplied alert text, and never
				// on a missing or finishing activity, which cannot host a dialog.
				if (antiAddictionModel != null&&!TextUtils.isEmpty(antiAddictionModel.getAlert_text())){
					if (mActivity == null){
						break;
					}
					if (mActivity.isFinishing()) {
						break;
					}
					// A dialog already on screen is reused, so repeated heartbeats do not stack
					// copies; a dismissed one is rebuilt with the current text.
					if (mAntiAddictionDialog == null || !mAntiAddictionDialog.isShowing()){
						mAntiAddictionDialog = DialogUtil.getInstance().createAntiAddictionDialog(mActivity, antiAddictionModel.getAlert_text(), antiAddictionModel.getIs_quit(), antiAddictionHandler);
					}
					if (!mAntiAddictionDialog.isShowing()){
						mAntiAddictionDialog.show();
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * 4001 carries an UpgradeModel in msg.obj and shows the upgrade dialog; 4002 shows a
	 * check-upgrade dialog that reports back to this same handler; finishInit() is reached only
	 * through 4003.
	 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4001: {
				if (!mActivity.isFinishing()) {
					DialogUtil.getInstance().createUpgradeDialog(mActivity, (UpgradeModel) msg.obj).show();
				}
			}
				break;
			case 4002: {
				if (!mActivity.isFinishing()) {
					DialogUtil.getInstance().createCheckUpgradeDialog(mActivity, upgradeHandler).show();
				}
			}
				break;
			case 4003: {
				finishInit();
			}
				break;
			}
		}
	};

	/**
	 * 4004 arrives through the exit dialog built in exitShow(); it ends the session, stops the
	 * marquee loop and its pool, runs the UCUtils exit step and then tells the game to exit.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4004: {
				// 离开游戏实际回调
				ParamUtil.setIsStart(false);
				stopMarqueeThread();
				UCUtils.getInstance().ucExitApp();
				mCallback.exit();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the first login() that runs after startup and reused afterwards with
	 * obtainLastUserInfo(); onDestroy dismisses and clears it.
	 */
	private XiPuLoginDialog xiPuLoginDialog;
	private String mUpgradeTitle;
	private String mUpgradeDescription;
	private String mUpgradeDownloadUrl;

	private RoleModel mLoginRoleEntity;

	private boolean mIsActivate;

	public static final int LEFT_TOP = 100;
	public static final int LEFT_CENTER = 101;
	public static final int LEFT_BOTTOM = 102;
	public static final int RIGHT_TOP = 103;
	public static final int RIGHT_CENTER = 104;
	public static final int RIGHT_BOTTOM = 105;

	/**
	 * Reads ParamUtil, not mLoginRoleEntity, so the static copy is the one that counts; the setter
	 * below writes both.
	 */
	private RoleModel getLoginRoleEntity() {
		return ParamUtil.getLoginRoleEntity();
	}

	private void setLoginRoleEntity(RoleModel loginRoleEntity) {
		this.mLoginRoleEntity = loginRoleEntity;
		ParamUtil.setLoginRoleEntity(loginRoleEntity);
	}

	/**
	 * Same pattern as the role getter: the value comes from ParamUtil, and setIsActivate keeps
	 * mIsActivate in step with it.
	 */
	private boolean isIsActivate() {
		return ParamUtil.isActivate();
	}

	private void setIsActivate(boolean isActivate) {
		this.mIsActivate = isActivate;
		ParamUtil.setIsActivate(isActivate);
	}

	/**
	 * 浮动按钮参数
	 */
	private MenuBallImageView mBallIV;
	private MenuRedBagBall mRedBallIV;
	/**
	 * mBallLocation keeps the last position code so a shake can rebuild the ball in place. isInit
	 * guards the one-time startup in checkPermissionsAndInit and is cleared by onDestroy. isLogin
	 * records a login() made before startup finished so that finishInit can replay it.
	 */
	private int mBallLocation;
	private boolean isInit;
	private boolean isLogin;

	BXiPuSDK() {
	}

	public synchronized void init(Activity activity, XiPuSDKCallback callback, int screenType) {
		init(activity, callback, screenType,new String[0]);
	}

	@Override
	public synchronized void init(Activity activity, XiPuSDKCallback callback, int screenType,String[] administratePermissions) {
		Log.d("XiPuSDK_TAG", "init()");
		// Merges the extra permissions into PERMISSIONS and skips duplicates. Example: the base 3
		// entries plus {CAMERA, READ_PHONE_STATE} give 4, because READ_PHONE_STATE is already
		// present. A null or empty array leaves the list as it is and only logs.
		if (administratePermissions != null && administratePermissions.length > 0) {
			ArrayList<String> permissionsArrayList = new ArrayList<>(Arrays.asList(PERMISSIONS));
			for (String permission : administratePermissions) {
				if (!permissionsArrayList.contains(permission))
					permissionsArrayList.add(permission);
			}
			PERMISSIONS = new String[permissionsArrayList.size()];
			permissionsArrayList.toArray(PERMISSIONS);
		}else {
			Log.e("XiPuSDK_TAG","权限参数为空或数量为零");
		}

		ParamUtil.setScreenType(screenType);
		// A server URL containing "test" shows a long toast so that test builds are visible on
		// screen.
		if (XiPuConfigInfo.SERVER_URL.contains("test")) {
			SOToastUtil.showLong("测试环境");
			Log.d("XiPuSDK_TAG", "测试环境");
		}

		// The activity and callback are stored here and in XiPuUtil; the handlers and finishInit()
		// read mActivity, so init() has to run before the first onResume().
		mActivity = activity;
		XiPuUtil.mActivity = activity;
		mCallback = callback;
		XiPuUtil.setCallback(callback);
		setRequestedOrientation();
		// Below API 23 permissions are granted at install, so the tracking libraries start at
		// once; on newer devices they start here only when no permission from PERMISSIONS is
		// missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (ParamUtil.isUseJrtt()) {
				JRTTUtils.getInstance().initRangersAppLog(mActivity);
			}
			if (ParamUtil.isUseUC()) {
				UCUtils.getInstance().ucActivate();
			}
			KSUtils.getInstance().initKSConfig(mActivity);

		} else {// 6.0权限以及以上
			if (!isUnCheckPermissions(activity)) {
				if (ParamUtil.isUseJrtt()) {
					JRTTUtils.getInstance().initRangersAppLog(mActivity);
				}
				if (ParamUtil.isUseUC()) {
					UCUtils.getInstance().ucActivate();
				}
				KSUtils.getInstance().initKSConfig(mActivity);
			}
		}
	}

	private PermissionsChecker mPermissionsChecker;// 权限检测器

	private void checkPermissionsAndInit(Activity activity) {
		Log.d("XiPuSDK_TAG", "checkPermissionsAndInit()");

		// While any permission is missing, each onResume opens PermissionsActivity again instead
		// of starting up. Once all are granted, the startup below runs once per isInit cycle and
		// ends with upgrade(), whose handler continues in finishInit().
		if (isUnCheckPermissions(activity)) {
			startPermissionsActivity(activity);
		} else {
			if (!isInit) {
				isInit = true;
				XiPuUtil.init(mActivity);
				ParamUtil.loadUserList(mActivity);
				TuiaManager.getInstance().tuiaActivate(mActivity);
				upgrade();
			} else {
				Log.e("XiPuSDK_TAG", "is already init");
			}
		}
	}

	private boolean isUnCheckPermissions(Activity activity) {
		if (mPermissionsChecker == null) {
			mPermissionsChecker = new PermissionsChecker(activity);
		}
		return mPermissionsChecker.lacksPermissions(PERMISSIONS);
	}

	private void finishInit() {
		Log.d("XiPuSDK_TAG", "finishInit()");

		// Order matters: config is requested first, activation joins the queue before draining
		// starts, then the heartbeat loop begins and a pending login() is replayed.
		ParamUtil.obtainConfig(mActivity, null);

		activate(mActivity);
		runRequestThread(mActivity);
		sendHeartbeat();

		if (isLogin) {
			login(mActivity);
		}
		Log.d("XiPuSDK_TAG", "initFinish()");
	}

	@Override
	public synchronized void welcome(Activity activity, int screenType) {
		Log.d("XiPuSDK_TAG", "welcome()");
		ParamUtil.setScreenType(screenType);
		// WelcomeActivity starts only when splash is enabled; onResume() then holds back startup
		// until ParamUtil reports the splash destroyed.
		if (ParamUtil.isUseSplash()) {
			Intent intent = new Intent(activity, WelcomeActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public synchronized void login(Activity activity) {
		Log.d("XiPuSDK_TAG", "login()");
		// isLogin is set before the isInit check so a call made too early is remembered and
		// replayed by finishInit(); it is cleared once the dialog is actually opened.
		isLogin = true;
		if (!isInit) {
			return;
		}

		// With the user model cleared, role calls and the ball menu treat the player as logged out
		// until a new one is set.
		if (ParamUtil.getUserModel() != null) {
			ParamUtil.setUserModel(null);
		}
		isLogin = false;
		hideBallMenu();
		if (xiPuLoginDialog == null) {
			xiPuLoginDialog = new XiPuLoginDialog(mActivity);
		} else {
			xiPuLoginDialog.obtainLastUserInfo();
		}
		xiPuLoginDialog.show();
	}

	@Override
	public synchronized void logout() {
		Log.d("XiPuSDK_TAG", "logout()");
		// Hides the ball, ends the marquee loop, clears the session flags, the current role and
		// the identity timer, then asks the game through the callback to change account.
		hideBallMenu();
		setMarqueeStatus(false);
		ParamUtil.setIsStart(false);
		ParamUtil.setIsActivate(false);
		ParamUtil.setLoginRoleEntity(null);
		ParamUtil.setIsRunIdentityJob(false);
		XiPuSDK.getInstance().getCallback().changeAccount();
	}

	@Override
	public synchronized void pay(Activity activity, RoleModel entity, int money, String callbackInfo) {
		Log.d("XiPuSDK_TAG", "pay()");

		// Requires a logged-in user, a role and a positive amount; debug builds toast the reason,
		// otherwise the call returns silently.
		if (ParamUtil.getUserModel() == null || entity == null || money <= 0) {
			if (ParamUtil.isDebug) {
				SOToastUtil.showLong("pay() parameter is not complete");
			}
			return;
		}

		// verifyRole returns true when a required role field is empty, so true here means reject.
		// vip_level and remainder are sent but not checked.
		if (verifyRole(entity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + entity.toString());
			}
			SOToastUtil.showLong("pay() RoleEntity parameter is not complete");
			return;
		}

		HashMap<String, String> paramsValuePair = ParamUtil.getCommonParams(activity);
		// Unix time in seconds, e.g. a clock of 1700000123456 ms gives "1700000123"; the same
		// string goes into the timestamp parameter and the signature.
		String time = (int) (System.currentTimeMillis() / 1000) + ""; // 发起请求时间

		// 请求参数赋值
		paramsValuePair.put("amount", money + "");
		paramsValuePair.put("callback", callbackInfo);
		paramsValuePair.put("app_id", ParamUtil.getAppID());
		paramsValuePair.put("accesstoken", ParamUtil.getAccessToken());
		paramsValuePair.put("server_id", entity.getServerid());
		paramsValuePair.put("server_name", entity.getServername());
		paramsValuePair.put("role_id", entity.getRoleid());
		paramsValuePair.put("role_name", entity.getRolename());
		paramsValuePair.put("role_level", entity.getRolelevel());
		paramsValuePair.put("vip_level", entity.getViplevel());
		paramsValuePair.put("remainder", entity.getRemainder());
		paramsValuePair.put("timestamp", time);
		// Signature is the MD5 of accesstoken, amount, app_id and timestamp in this fixed order,
		// then "|||appsecret=" and the secret. For 600 the signed text begins
		// "accesstoken=<token>&amount=600&app_id=". Role fields and callback are not signed.
		paramsValuePair.put("sign", SOStringUtil.Md5("accesstoken=" + ParamUtil.getAccessToken() + "&amount=" + money
				+ "&app_id=" + ParamUtil.getAppID() + "&timestamp=" + time + "|||appsecret=" + ParamUtil.getAppsecret()));

		// 发送充值请求，返回充值信息
		NetworkUtil.getInstance().makePayOrder(activity, paramsValuePair);
	}

	@Override
	public synchronized void thirdInit() {
	}

	@Override
	public synchronized XiPuSDKCallback getCallback() {
		return mCallback;
	}

	/**
	 * mRunRequestThread is the one thread allowed to drain the queue; onDestroy nulls it so the
	 * running loop notices and stops. mHeartbeatTimes is a generation number: each sendHeartbeat()
	 * raises it, and an older loop exits once its captured value no longer matches. mMarqueeSwitch
	 * is cleared when the player closes or clicks the banner, mMarqueeCycle keeps the marquee loop
	 * alive, and mMarqueeIntervalTime counts down in milliseconds until the next play.
	 */
	private static volatile Thread mRunRequestThread;
	private static volatile int mHeartbeatTimes; // 第几次开始心跳，重新初始化后旧的心跳循环结束
	private static boolean mMarqueeSwitch = true;
	private boolean mMarqueeCycle = true;
	private static long mMarqueeIntervalTime;

	/**
	 * 运行请求跟踪线程
	 */
	synchronized void runRequestThread(Activity activity) {

		Log.d("XiPuSDK_TAG", "runRequestThread()");
		// A thread is created only when none is registered; after onDestroy has cleared it, a new
		// one is built and takes over the static queue.
		if (mRunRequestThread == null) {
			mRunRequestThread = new Thread(new Runnable() {

				HttpsURLConnection mConn;
				URL mUrl;

				@Override
				public void run() {

					while (isNeedRun) {

						// Each pass waits for a network, then for a non-empty queue, then checks
						// ownership again, because either wait can last until onDestroy has
						// replaced this thread.
						judgeNetwork(activity);
						judgeHasList();
						if (mRunRequestThread != Thread.currentThread()) { // onDestroy后由新线程接管队列
							break;
						}
						// Only the head is tried. The gap before each attempt depends on how many
						// attempts came before and is measured from the entry's recorded time:
						// attempt 1 at once, then 15 s, 30 s, 60 s, 5 min, 30 min and 120 min.
						// Example: an entry with count 2 is sent again once 30000 ms have passed
						// since its time.
						RequestModel entity = mRequestEntityList.get(0);
						long time = System.currentTimeMillis();
						if (entity.getCount() == 0) {
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 15 * 1000 && entity.getCount() == 1) {
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 30 * 1000 && entity.getCount() == 2) {
							Log.d("XiPuSDK_TAG", "run: " + 2);
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 60 * 1000 && entity.getCount() == 3) {
							Log.d("XiPuSDK_TAG", "run: " + 3);
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 5 * 60 * 1000 && entity.getCount() == 4) {
							Log.d("XiPuSDK_TAG", "run: " + 4);
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 30 * 60 * 1000 && entity.getCount() == 5) {
							Log.d("XiPuSDK_TAG", "run: " + 5);
							sendRequest(activity, entity);
						} else if (Math.abs(entity.getTimes() - time) >= 120 * 60 * 1000 && entity.getCount() == 6) {
							Log.d("XiPuSDK_TAG", "run: " + 6);
							sendRequest(activity, entity);
						} else if (entity.getCount() > 6) { // 7次都失败，放弃，不再挡住后面的请求
							Log.d("XiPuSDK_TAG", entity.getTag() + " dropped");
							mRequestEntityList.remove(0);
						}

					}
				}

				// Sleeps in 1 s steps while the queue is empty, but stops waiting as soon as this
				// thread is no longer the registered one, so a replaced thread can end.
				private void judgeHasList() {
					while (mRequestEntityList.isEmpty() && mRunRequestThread == Thread.currentThread()) {
						try {
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Blocks in 1 s steps until SONetworkUtil reports a network; there is no ownership
				// check here, so a replaced thread stays in this loop until a network is
				// available.
				private void judgeNetwork(Activity activity) {
					while (!SONetworkUtil.isNetworkAvailable(activity)) {
						try {
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				private void sendRequest(Activity activity, RequestModel entity) {
					// SORequestParams builds the URL and POST body from the entry; 8 s connect and
					// read timeouts bound each attempt.
					SORequestParams params = new SORequestParams(entity.getUrl(), entity.getParams());

					try {
						mUrl = new URL(params.getUrl());
						mConn = (HttpsURLConnection) mUrl.openConnection();
						mConn.setRequestMethod("POST");
						mConn.setDoOutput(true);
						mConn.setUseCaches(false);
						mConn.setConnectTimeout(1000 * 8);
						mConn.setReadTimeout(1000 * 8);

						if (params.getParamsStr() != null) {
							OutputStream os = mConn.getOutputStream();
							os.write(params.getParamsStr().getBytes());
							os.flush();
							os.close();
						}

						// Three outcomes. A 200 removes the entry, then reports and parses;
						// another status moves it from head to tail so the other entries get a
						// turn; an exception leaves it at the head. In each case the finally block
						// adds one to its count, which drives the schedule in run().
						if (HttpsURLConnection.HTTP_OK == mConn.getResponseCode()) {
							// 服务端已收到，先出队，后面的上报或解析出错也不再重发
							mRequestEntityList.remove(0);

							// Tracking reports follow only a 200, so each event is reported at
							// most once per queued entry.
							reportKSRoleEvent(entity);

							if (ParamUtil.isUseJrtt()) {
								reportJRTTRoleEvent(entity);
							}

							if (ParamUtil.isUseUC()) {
								reportUCRoleEvent(entity);
							}

							Log.d("XiPuSDK_TAG", entity.getTag() + " send success");
							InputStream is = mConn.getInputStream();
							BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

							StringBuffer data = new StringBuffer();
							String temp;
							while (true) {
								temp = br.readLine();
								if (temp != null) {
									data.append(temp);
								} else {
									is.close();
									break;
								}
							}

							// 网络请求返回到数据对象
							String[] parse = SOJsonMapper.fromJson(data.toString());

							// Activation replies set the activated flag and save channel and
							// device_id; bind-status replies become an AuthenticationModel; other
							// tags need no parsing. A missing key throws into the catch after the
							// entry was already dequeued.
							if (THREAD_NAME_ACTIVATE.equals(entity.getTag())) {
								if ("0".endsWith(parse[2])) {
									SPUtil.setActivate(activity);
								}

								JSONObject activateJsonObject = new JSONObject(parse[1]);

								ParamUtil.setChannel(activity, activateJsonObject.getString("channel"));
								SPUtil.getInstance().setDeviceId(activity, activateJsonObject.getString("device_id"));

							} else if (THREAD_NAME_BIND_ID_STATUS.equals(entity.getTag())) {
								JSONObject bindIdStatusJsonObject = new JSONObject(parse[1]);
								ParamUtil.setAuthenticationModel(new AuthenticationModel(
										bindIdStatusJsonObject.getInt("identity_status"),
										bindIdStatusJsonObject.getString("birth")));
							}

						} else {

							// A non-200 reply rotates the entry to the tail; its count still rises
							// in finally, so it keeps moving along the retry schedule.
							mRequestEntityList.remove(0);
							mRequestEntityList.add(entity);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// Runs after every attempt, whether it succeeded or failed; a failing
							// disconnect is caught here so it cannot end the loop.
							entity.setCount(entity.getCount() + 1);
							mConn.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		if (!mRunRequestThread.isAlive()) {
			mRunRequestThread.start();
		}
	}

	/**
	 * Forwards create, login and upgrade events to JRTTUtils once the server has accepted them;
	 * activation and bind-status tags fall to default and are ignored.
	 */
	private void reportJRTTRoleEvent(RequestModel entity) {
		String tag = entity.getTag();
		switch (tag) {
		case THREAD_NAME_CREATE_ROLE:
			JRTTUtils.getInstance().jrttCreateRole(entity);
			break;
		case THREAD_NAME_LOGIN_ROLE:
			JRTTUtils.getInstance().jrttLoginRole(entity);
			break;
		case THREAD_NAME_UPGRADE_ROLE:
			JRTTUtils.getInstance().jrttUpgradeRole(entity);
			break;
		default:
			break;
		}
	}

	/**
	 * Only create and upgrade make a KSUtils call; login makes none. The upgrade case parses
	 * role_level as an int, so a non-numeric level throws NumberFormatException into sendRequest's
	 * catch, after the entry was already removed.
	 */
	private void reportKSRoleEvent(RequestModel entity) {

		String tag = entity.getTag();

		switch (tag) {
		case THREAD_NAME_CREATE_ROLE:
			KSUtils.getInstance().onGameCreateRole(entity.getParams().get("role_name"));
			Log.d("XiPuSDK_TAG", "ks " + entity.getTag() + " success");
			break;
		case THREAD_NAME_LOGIN_ROLE:

			break;
		case THREAD_NAME_UPGRADE_ROLE:

			KSUtils.getInstance().onGameUpgradeRole(Integer.parseInt(entity.getParams().get("role_level")));
			Log.d("XiPuSDK_TAG", "ks " + entity.getTag() + " success");
			break;

		default:
			break;
		}
	}

	/**
	 * Same routing as the JRTTUtils reporter, but for UCUtils, and called only when ParamUtil
	 * enables it.
	 */
	private void reportUCRoleEvent(RequestModel entity) {
		String tag = entity.getTag();

		switch (tag) {
		case THREAD_NAME_CREATE_ROLE:
			Log.d("XiPuSDK_TAG", "uc " + entity.getTag() + " success");
			UCUtils.getInstance().ucCreateRole(entity);
			break;
		case THREAD_NAME_LOGIN_ROLE:
			Log.d("XiPuSDK_TAG", "uc " + entity.getTag() + " success");
			UCUtils.getInstance().ucLoginRole(entity);
			break;
		case THREAD_NAME_UPGRADE_ROLE:
			Log.d("XiPuSDK_TAG", "uc " + entity.getTag() + " success");
			UCUtils.getInstance().ucUpgradeRole(entity);
			break;
		default:
			break;
		}
	}

	/**
	 * 激活接口
	 * 此方法成功后不需要再调用，为静默调用
	 * @param activity
	 */
	@Override
	public synchronized void activate(Activity activity) {
		Log.d("XiPuSDK_TAG", "activate()");
		// 验证是否已经激活，已经激活则不需要再次激活
		if (SPUtil.isActivate(activity)) {
			return;
		}
		// 初始化请求参数
		HashMap<String, String> mParams = ParamUtil.getCommonParams(activity);
		mParams.put("app_id", ParamUtil.getAppID());
		Log.d("XiPuSDK_TAG", "activate: " + mParams.get("kid"));
		// 初始化请求跟踪数据
		RequestModel entity = new RequestModel(XiPuConfigInfo.ACTIVATE_URL, mParams, THREAD_NAME_ACTIVATE, System.currentTimeMillis(), 0);

		// 加入到请求队列中
		mRequestEntityList.add(entity);
	}

	@Override
	public synchronized void createRole(Activity activity, RoleModel entity) {
		Log.d("XiPuSDK_TAG", "createRole()");

		// Role calls need a logged-in user; without one a localized toast is shown and nothing is
		// queued.
		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}

		if (verifyRole(entity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + entity.toString());
			}
			SOToastUtil.showLong("createRole() RoleEntity parameter is not complete");
			return;
		}

		// 正式发送新增角色的请求前首先与本地SP进行匹配，若有相同请求数据则中断请求
		if (verificationOrSet(activity, THREAD_NAME_CREATE_ROLE, entity)) {
			return;
		}

		HashMap<String, String> paramsValuePair = ParamUtil.getCommonParams(activity);

		paramsValuePair.put("app_id", ParamUtil.getAppID());
		paramsValuePair.put("accesstoken", ParamUtil.getAccessToken());
		paramsValuePair.put("server_id", entity.getServerid());
		paramsValuePair.put("server_name", entity.getServername());
		paramsValuePair.put("role_id", entity.getRoleid());
		paramsValuePair.put("role_name", entity.getRolename());
		paramsValuePair.put("role_level", entity.getRolelevel());
		paramsValuePair.put("vip_level", entity.getViplevel());
		paramsValuePair.put("remainder", entity.getRemainder());

		RequestModel requestEntity = new RequestModel(XiPuConfigInfo.CREATEROLE_URL, paramsValuePair, THREAD_NAME_CREATE_ROLE,
				System.currentTimeMillis(), 0);
		mRequestEntityList.add(requestEntity);
	}

	/**
	 * Queues a bind-status query; on a 200 reply sendRequest turns its data into an
	 * AuthenticationModel stored in ParamUtil.
	 */
	private synchronized void bindIdEntityInfo(Activity activity) {
		Log.d("XiPuSDK_TAG", "bindIdEntityInfo()");

		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_bind_id_not_login"));
			return;
		}

		HashMap<String, String> paramsValuePair = ParamUtil.getCommonParams(activity);

		paramsValuePair.put("app_id", ParamUtil.getAppID());
		paramsValuePair.put("accesstoken", ParamUtil.getAccessToken());

		RequestModel requestEntity = new RequestModel(XiPuConfigInfo.QUERY_BINDIDENTITY_INFO, paramsValuePair, THREAD_NAME_BIND_ID_STATUS,
				System.currentTimeMillis(), 0);
		mRequestEntityList.add(requestEntity);
	}

	/**
	 * Returns true when this exact event was recorded before; otherwise it records it and returns
	 * false. The key is tag:server:role:level, e.g. "upgradeRole:s1:r9:20", so each level is
	 * reported once per device store. The key is saved before the request is queued, so repeating
	 * the call does not queue the request again, even if it was later dropped.
	 */
	private Boolean verificationOrSet(Activity activity, String TAG, RoleModel entity) {
		String md5String = TAG + ":" + entity.getServerid() + ":" + entity.getRoleid() + ":" + entity.getRolelevel();
		if (SPUtil.isRoleExist(activity, md5String)) {
			return true;
		} else {
			SPUtil.setRoleExist(activity, md5String);
			return false;
		}
	}

	/**
	 * Returns true when any of server id, server name, role id, role name or role level is empty,
	 * meaning the role is incomplete.
	 */
	private boolean verifyRole(RoleModel entity) {
		if(TextUtils.isEmpty(entity.getServerid())
				||TextUtils.isEmpty(entity.getServername())
				||TextUtils.isEmpty(entity.getRoleid())
				||TextUtils.isEmpty(entity.getRolename())
				||TextUtils.isEmpty(entity.getRolelevel())
		){
			return true;
		}
		return false;
	}

	@Override
	public synchronized void loginRole(Activity activity, RoleModel entity) {

		Log.d("XiPuSDK_TAG", "loginRole()");

		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}

		if (verifyRole(entity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + entity.toString());
			}
			SOToastUtil.showLong("loginRole() RoleEntity parameter is not complete");
			return;
		}

		HashMap<String, String> paramsValuePair = ParamUtil.getCommonParams(activity);

		paramsValuePair.put("app_id", ParamUtil.getAppID());
		paramsValuePair.put("accesstoken", ParamUtil.getAccessToken());
		paramsValuePair.put("server_id", entity.getServerid());
		paramsValuePair.put("server_name", entity.getServername());
		paramsValuePair.put("role_id", entity.getRoleid());
		paramsValuePair.put("role_name", entity.getRolename());
		paramsValuePair.put("role_level", entity.getRolelevel());
		paramsValuePair.put("vip_level", entity.getViplevel());
		paramsValuePair.put("remainder", entity.getRemainder());
		RequestModel requestEntity = new RequestModel(XiPuConfigInfo.LOGINROLE_URL, paramsValuePair, THREAD_NAME_LOGIN_ROLE,
				System.currentTimeMillis(), 0);

		// loginRole has no duplicate check, so every call queues a request; it then stores the
		// role and marks the session active through heartbeatHandler.
		mRequestEntityList.add(requestEntity);
		setLoginRoleEntity(entity);

		// 更新激活跟随状态
		heartbeatHandler.sendEmptyMessage(4006);

	}

	/**
	 * 向SDK服务端发送心跳包
	 */
	private synchronized void sendHeartbeat() {
		// The captured generation lets a later call retire this loop. Example: a second call
		// raises the counter to 2, so the loop holding 1 exits after its current sleep.
		final int heartbeat = ++mHeartbeatTimes;
		try {
			ThreadManager.getInstance().getLoopThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					while (isNeedRun && heartbeat == mHeartbeatTimes) {

						// A heartbeat is sent only while a session is started and an access token
						// exists; its URL comes from the server config, so nothing is sent before
						// a ConfigModel is present.
						if (ParamUtil.isIsStart() && !TextUtils.isEmpty(ParamUtil.getAccessToken())) {
							HttpsURLConnection mConn = null;
							URL mUrl;
							if (ParamUtil.getConfigModel() == null) {
								Log.e("heartbeat", "ConfigModel null no send");
							} else {
								Log.e("XiPuSDK_TAG", "sending");
								try {
									// 初始化请求参数
									HashMap<String, String> mParams = ParamUtil.getCommonParams(mActivity);
									mParams.put("app_id", ParamUtil.getAppID());
									mParams.put("accesstoken", ParamUtil.getAccessToken());
									// The tag is only a label here; the heartbeat is sent
									// directly, not queued, so no retry schedule applies to it.
									RequestModel requestEntity = new RequestModel(ParamUtil.getConfigModel().getHeartbeat_url(), mParams, THREAD_NAME_LOGIN_ROLE,
											System.currentTimeMillis(), 0);
									SORequestParams params = new SORequestParams(requestEntity.getUrl(), requestEntity.getParams());
									mUrl = new URL(params.getUrl());
									Log.e("XiPuSDK_TAG", "" + mUrl);
									mConn = (HttpsURLConnection) mUrl.openConnection();
									mConn.setRequestMethod("POST");
									mConn.setDoOutput(true);
									mConn.setUseCaches(false);
									mConn.setConnectTimeout(1000 * 8);
									mConn.setReadTimeout(1000 * 8);

									if (params.getParamsStr() != null) {
										OutputStream os = mConn.getOutputStream();
										os.write(params.getParamsStr().getBytes());
										os.flush();
										os.close();
									}

									if (HttpsURLConnection.HTTP_OK == mConn.getResponseCode()) {
										Log.e("heartbeat", "200");
										InputStream is = mConn.getInputStream();
										BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

										StringBuffer data = new StringBuffer();
										String temp;
										while (true) {
											temp = br.readLine();
											if (temp != null) {
												data.append(temp);
											} else {
												is.close();
												break;
											}
										}
										// 网络请求返回到数据对象
										String[] parse = SOJsonMapper.fromJson(data.toString());

										// A successful heartbeat can also set the activated flag,
										// and its body carries the anti-addiction text, the quit
										// flag and the hour field.
										if ("0".endsWith(parse[2])) {
											SPUtil.setActivate(mActivity);
										}
										XPJSONObject wrap = new XPJSONObject(parse[1]);

										// 获取防沉迷提示弹框数据
										ParamUtil.setAntiAddictionModel(
												new AntiAddictionModel(wrap.getStringDef("alert_text"),
														wrap.getInt("is_quit"), wrap.getStringDef("hour")));
										Log.e("heartbeat", ParamUtil.getAntiAddictionModel().getAlert_text());
										// The dialog is requested only if the session is still
										// started, since logout or exit may have ended it during
										// the request.
										if (ParamUtil.isIsStart()) {
											antiAddictionHandler.sendEmptyMessage(4009);
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("heartbeat", "Exception: " + e.getMessage());
								} finally {
									if (mConn != null) {
										mConn.disconnect();
									}
								}
							}
						} else {
							Log.e("heartbeat", "isstart false || accesstoken is null");
						}
						try {

							// Waits statusInterval seconds from the config, else 10 s; if the
							// sleep throws, the loop backs off for 100 s before its next pass.
							if (ParamUtil.getConfigModel() != null) {
								Log.e("heartbeat", "interval: " + ParamUtil.getConfigModel().getStatusInterval());
								Thread.sleep(ParamUtil.getConfigModel().getStatusInterval() * 1000);
							} else {// 无配置时每次心跳包间隔为10秒
								Thread.sleep(1000 * 10);
								Log.e("heartbeat", "interval: 60");
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Thread.sleep(1000 * 100);
								Log.e("heartbeat", "Exception: " + e.getMessage());
							} catch (Exception e1) {
								e1.printStackTrace();
								Log.e("heartbeat", "Exception: " + e.getMessage());
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("XiPuSDK_TAG", "Exception: " + e.getMessage());
		}
	}

	/**
	 * 升级角色接口
	 *
	 * @param activity
	 * @param entity
	 */
	@Override
	public synchronized void upgradeRole(Activity activity, RoleModel entity) {

		Log.d("XiPuSDK_TAG", "upgradeRole()");
		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}

		if (verifyRole(entity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + entity.toString());
			}
			SOToastUtil.showLong("upgradeRole() RoleEntity parameter is not complete");
			return;
		}

		if (verificationOrSet(activity, THREAD_NAME_UPGRADE_ROLE, entity)) {
			return;
		}

		HashMap<String, String> paramsValuePair = ParamUtil.getCommonParams(activity);
		paramsValuePair.put("app_id", ParamUtil.getAppID());
		paramsValuePair.put("accesstoken", ParamUtil.getAccessToken());
		paramsValuePair.put("server_id", entity.getServerid());
		paramsValuePair.put("server_name", entity.getServername());
		paramsValuePair.put("role_id", entity.getRoleid());
		paramsValuePair.put("role_name", entity.getRolename());
		paramsValuePair.put("role_level", entity.getRolelevel());
		paramsValuePair.put("vip_level", entity.getViplevel());
		paramsValuePair.put("remainder", entity.getRemainder());

		RequestModel requestEntity = new RequestModel(XiPuConfigInfo.ROLEUPGRADE_URL, paramsValuePair, THREAD_NAME_UPGRADE_ROLE,
				System.currentTimeMillis(), 0);
		mRequestEntityList.add(requestEntity);
	}

	/**
	 * 调用实名认证
	 *
	 * @param activity
	 */
	private void identity(Activity activity) {
		// Opens the identity URL from the server config; before a config is loaded it only shows a
		// toast.
		Log.d("XiPuSDK_TAG", "identity()");
		ConfigModel config = ParamUtil.getConfigModel();
		if (config != null) {
			XiPuUtil.openUrl(activity, config.getIdentity_url(), true);
		} else {
			Log.d("XiPuSDK_TAG", "identity() ConfigModel null no openUrl");
			SOToastUtil.showShort("config为null");
		}

	}

	/**
	 * 隐藏ball
	 */
	public void hideBallMenu() {
		Log.d("XiPuSDK_TAG", "hideBallMenu()");
		if (mBallIV != null) {
			if (mBallIV.popupWindow != null) {
				mBallIV.popupWindow.dismiss();
			}
			mBallIV.removeNavigationListener();
			// The ball sits in a wrapper RelativeLayout added to the content view, and removing
			// the wrapper takes the tip bar with it. A detached wrapper makes the method return
			// before the red-bag ball is checked.
			RelativeLayout rlroot = (RelativeLayout) mBallIV.getParent();
			if (rlroot == null) {
				return;
			}

			ViewGroup vp = (ViewGroup) rlroot.getParent();
			if (vp == null) {
				return;
			}

			vp.removeView(rlroot);
			mBallIV = null;
		}

		if (mRedBallIV != null) {
			mRedBallIV.removeNavigationListener();
			RelativeLayout rlroot = (RelativeLayout) mRedBallIV.getParent();
			if (rlroot == null) {
				return;
			}

			ViewGroup vp = (ViewGroup) rlroot.getParent();
			if (vp == null) {
				return;
			}

			vp.removeView(rlroot);
			mRedBallIV = null;
		}

	}

	/**
	 * 显示浮动icon
	 *
	 * @param activity
	 */
	public synchronized void showBallMenu(Activity activity, int view) {

		Log.d("XiPuSDK_TAG", "showBallMenu()");
		// ParamUtil chooses the red-bag variant; both builders save the position and do their view
		// work on the UI thread.
		if (ParamUtil.isUseRedBagVersion()) {
			initRedBagMenu(activity, view);
		} else {
			initXiPuMenu(activity, view);
		}
	}

	/**
	 * 初始化浮动icon
	 *
	 * @param activity
	 */
	@SuppressLint({ "InflateParams", "UseSparseArrays", "NewApi" })
	private synchronized void initXiPuMenu(Activity activity, int view) {

		Log.d("XiPuSDK_TAG", "initXiPuMenu()");

		mBallLocation = view;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Without a logged-in user no ball appears, and an existing ball is removed first,
				// so repeated calls replace it instead of adding another.
				if (ParamUtil.getUserModel() == null) {
					return;
				}

				if (mBallIV != null) {
					hideBallMenu();
				}

				final ViewGroup mBallIVRoot = activity.findViewById(android.R.id.content);
				RelativeLayout rlRoot = new RelativeLayout(activity);

				// A full-width bar 56 dp tall at the bottom, shown only between the ball
				// listener's showTips() and hideTips() calls.
				final RelativeLayout rl_move_tip = new RelativeLayout(activity);
				RelativeLayout.LayoutParams mvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SODensityUtil.dip2px(activity, 56));
				mvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rl_move_tip.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));

				rl_move_tip.setLayoutParams(mvParams);
				TextView tv = new TextView(activity);
				RelativeLayout.LayoutParams mvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mvParam.addRule(RelativeLayout.CENTER_IN_PARENT);

				tv.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(12);
				tv.setLayoutParams(mvParam);
				rl_move_tip.addView(tv);

				mBallIV = new MenuBallImageView(activity, view, new XiPuBallMoveListener() {
					@Override
					public void showTips() {
						rl_move_tip.setVisibility(View.VISIBLE);
					}

					@Override
					public void hideTips() {
						rl_move_tip.setVisibility(View.GONE);
					}

					// A shake rebuilds the ball through the public hide and show calls at the
					// saved mBallLocation.
					@Override
					public void onShake() {
						XiPuSDK.getInstance().hideBallMenu();
						XiPuSDK.getInstance().showBallMenu(activity, mBallLocation);
					}

				});
				rl_move_tip.setVisibility(View.GONE);
				mBallIV.setClickable(true);
				mBallIV.setNavigationListener(new MenuBallImageView.NavigationListener() {
					// Reacts only when the content width changes: a width equal to the real screen
					// width sends false to updateLocation, any other width sends true.
					int oldWidth = -1;
					@Override
					public void onGlobalLayout() {
						if(oldWidth==mBallIVRoot.getWidth()){
							return;
						}
						oldWidth = mBallIVRoot.getWidth();
						if (mBallIVRoot.getWidth() == SODensityUtil.getRealWidth(mActivity)) {
							mBallIV.updateLocation(false);
						} else {
							mBallIV.updateLocation(true);
						}
					}
				});

				rlRoot.addView(rl_move_tip);
				rlRoot.addView(mBallIV);

				mBallIVRoot.addView(rlRoot);

			}
		});
	}

	/**
	 * 初始化浮动icon(红包版)
	 *
	 * @param activity
	 */
	@SuppressLint({ "InflateParams", "UseSparseArrays", "NewApi" })
	private synchronized void initRedBagMenu(Activity activity, int view) {

		// Same construction as initXiPuMenu, but builds a MenuRedBagBall into mRedBallIV.
		Log.d("XiPuSDK_TAG", "initRedBagMenu()");

		mBallLocation = view;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (ParamUtil.getUserModel() == null) {
					return;
				}

				if (mRedBallIV != null) {
					hideBallMenu();
				}

				final ViewGroup mBallIVRoot = activity.findViewById(android.R.id.content);
				RelativeLayout rlRoot = new RelativeLayout(activity);

				final RelativeLayout rl_move_tip = new RelativeLayout(activity);
				RelativeLayout.LayoutParams mvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SODensityUtil.dip2px(activity, 56));
				mvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rl_move_tip.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));

				rl_move_tip.setLayoutParams(mvParams);
				TextView tv = new TextView(activity);
				RelativeLayout.LayoutParams mvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mvParam.addRule(RelativeLayout.CENTER_IN_PARENT);

				tv.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(12);
				tv.setLayoutParams(mvParam);
				rl_move_tip.addView(tv);

				mRedBallIV = new MenuRedBagBall(activity, view, new XiPuBallMoveListener() {
					@Override
					public void showTips() {
						rl_move_tip.setVisibility(View.VISIBLE);
					}

					@Override
					public void hideTips() {
						rl_move_tip.setVisibility(View.GONE);
					}

					@Override
					public void onShake() {
						XiPuSDK.getInstance().hideBallMenu();
						XiPuSDK.getInstance().showBallMenu(activity, mBallLocation);
					}

				});
				rl_move_tip.setVisibility(View.GONE);
				mRedBallIV.setClickable(true);
				mRedBallIV.setNavigationListener(new MenuRedBagBall.NavigationListener() {
					int oldWidth = -1;
					@Override
					public void onGlobalLayout() {
						if(oldWidth==mBallIVRoot.getWidth()){
							return;
						}
						oldWidth = mBallIVRoot.getWidth();
						if (mBallIVRoot.getWidth() == SODensityUtil.getRealWidth(mActivity)) {
							mRedBallIV.updateLocation(false);
						} else {
							mRedBallIV.updateLocation(true);
						}
					}
				});

				rlRoot.addView(rl_move_tip);
				rlRoot.addView(mRedBallIV);

				mBallIVRoot.addView(rlRoot);

			}
		});
	}

	/**
	 * false ends the marquee loop at its next check; startMarqueeTimedJob turns it back on through
	 * initMarqueeParam.
	 */
	public void setMarqueeStatus(boolean status) {
		mMarqueeCycle = status;
	}

	/**
	 * 跑马灯定时任务 (规则：周期 开始时间 结束时间 总次数）
	 */
	public synchronized void startMarqueeTimedJob() {
		Log.d("XiPuSDK_TAG", "startMarqueeTimedJob()");
		
		// No model means no loop. Each call submits a new loop to the shared loop pool, which
		// ticks once a second until mMarqueeCycle is cleared or a tick throws.
		if (ParamUtil.getMarqueeModel() == null){
			return;
		}
		
		initMarqueeParam();
		Runnable mMarqueeThread = new Runnable() {
			@Override
			public void run() {
				while (mMarqueeCycle) {
					try {
						checkMarqueeRule(ParamUtil.getMarqueeModel());
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
						mMarqueeCycle = false;
					}
				}
			}
		};
		ThreadManager.getInstance().getLoopThreadPool().execute(mMarqueeThread);
	}

	private void initMarqueeParam(){
		Log.d("XiPuSDK_TAG", "initMarqueeParam()");
		mMarqueeSwitch = true;
		mMarqueeCycle = true;
		try {
			// Per-day play counter, keyed by DateUtils.dayStr. If the banner already played today,
			// the first play waits the model's interval in minutes: 5 gives 300000 ms.
			int times = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(System.currentTimeMillis()) + "_cycles", 0);
			if (times > 0) { // 当前时间周期非第一次
				long interval = ParamUtil.getMarqueeModel().getInterval() * 1000 * 60; // 间隔时间
				mMarqueeIntervalTime = interval;
			} else {
				mMarqueeIntervalTime = 0; // 第一次优先播放
			}
		} catch (Exception e) {
			e.printStackTrace();
			mMarqueeIntervalTime = 0;
		}
	}
	
	private void stopMarqueeThread(){
	    Log.d("XiPuSDK_TAG", "stopMarqueeThread()");
	    // Clearing mMarqueeCycle ends the marquee loop at its next check; the pool shut down here
	    // is the same one that sendHeartbeat and startMarqueeTimedJob submit to.
	    mMarqueeCycle = false;
		ThreadManager.getInstance().getLoopThreadPool().shutdown();
	}
	
	/**
	 * Called when a play ends: it raises today's counter and restarts the countdown. Example:
	 * interval 3 gives 180000 ms, so about 180 one-second ticks pass before the next play.
	 */
	private void setMarqueeNextPlayParam(int interval){
		Log.d("XiPuSDK_TAG", "setMarqueeNextPlayParam()");
		long now = System.currentTimeMillis();
		int times = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(now) + "_cycles", 0);
		SPUtil.getInstance().put("xp_marquee_" + DateUtils.dayStr(now) + "_cycles", times + 1); // 当前时间段播放次数
		mMarqueeIntervalTime = interval * 1000 * 60; // 间隔时间
	}
	
	/**
	 * Each check returns early, so a play needs the switch on, today passing the start_date and
	 * end_date comparisons, now within today's start_time up to but not including end_time, and
	 * fewer plays today than circle_times.
	 */
	private void checkMarqueeRule(MarqueeModel marqueeModel) {
		
		if (!mMarqueeSwitch) { // 用户手动关闭后不再执行
			return;
		}

		long time = System.currentTimeMillis();

		if (!DateUtils.compareDateTime(DateUtils.dayStr(time), marqueeModel.getStart_date(), "yyyy-MM-dd")) { // 没到周期开始时间
			return;
		}

		if (!DateUtils.compareDateTime(marqueeModel.getEnd_date(), DateUtils.dayStr(time), "yyyy-MM-dd")) { // 过了周期结束时间
			return;
		}

		if (time < DateUtils.dateToStamp(DateUtils.dayStr(time) + " " + marqueeModel.getStart_time())) { // 没到播放开始时间
			return;
		}

        if (time >= DateUtils.dateToStamp(DateUtils.dayStr(time) + " " + marqueeModel.getEnd_time())) { // 过了播放结束时间
            return;
        }

        int times = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(time) + "_cycles", 0);
        // A new day's counter starts at 0, so any leftover countdown is dropped and the first play
        // of the day starts at once.
        if (times == 0 && mMarqueeIntervalTime > 0) { // 当前时间周期第一次优先播放
            mMarqueeIntervalTime = 0;
            Log.d("Marquee_TAG", "marquee circle_times done init interval ");
        }
        if (times >= marqueeModel.getCircle_times()) { // 达到周期播放总次数
            Log.d("Marquee_TAG", "marquee circle_times done");
            return;
        }

        // One tick is 1 s, so 1000 ms is taken off per call. While the banner is visible, further
        // calls to showMarqueeView change nothing, because it only acts on a hidden or absent
        // banner.
        if (mMarqueeIntervalTime > 0) {
            mMarqueeIntervalTime = mMarqueeIntervalTime - 1000; // 减少间隔时间
        }

        if (mMarqueeIntervalTime <= 0) { // 播放跑马灯
            showMarqueeView(marqueeModel.getDistance_x(), marqueeModel.getDistance_y(), marqueeModel.getInterval(), marqueeModel.getContent(), marqueeModel.getLink());
        }
    }

	/**
	 * 跑马灯ui
	 * 
	 * @param marquee_width 跑马灯宽占比
	 * @param marquee_height 跑马灯顶部距离占比
	 * @param marquee_interval 播放间隔（分钟）
	 * @param marquee_content 滚动文字
	 * @param marquee_link 页面链接
	 */
	private void showMarqueeView(final int marquee_width, final int marquee_height, final int marquee_interval, final String marquee_content, final String marquee_link) {
		Log.d("XiPuSDK_TAG", "showMarqueeView()");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The banner is built once and then only toggled: a hidden one is shown again with
				// its entry animation, and a visible one is left alone.
				if (mMarqueeRoot != null && mMarqueeTextView != null) {
					if (mMarqueeRoot.getVisibility() == View.GONE) {
						// 重新显示跑马灯
						mMarqueeRoot.setVisibility(View.VISIBLE);
						mMarqueeRoot.startAnimation(mMarquee_Animation_in);
						mMarquee_horn_drawable.start();
					}
				}else {
					ViewGroup mMarqueeViewRoot = mActivity.findViewById(android.R.id.content);
					mMarqueeRoot = new LinearLayout(mActivity);
					mMarqueeRoot.setGravity(Gravity.CENTER_HORIZONTAL);

					// 比率拆分
					int currentMarquee_width;
					int currentMarquee_height;
					int proOffsetValue = 10;

					// Values under 10 are read as tenths, others as percent. Example: distance_x 8
					// gives 8/10 of the screen width and 80 gives 80/100; distance_y 25 sets the
					// top margin to 25/100 of the screen height.
					if (marquee_width < proOffsetValue) {
						currentMarquee_width = proOffsetValue;
					} else {
						currentMarquee_width = proOffsetValue * 10;
					}

					if (marquee_height < proOffsetValue) {
						currentMarquee_height = proOffsetValue;
					} else {
						currentMarquee_height = proOffsetValue * 10;
					}

					mMarquee_Animation_in = AnimationUtils.loadAnimation(mActivity, SOCommonUtil.getRes4Anim(mActivity,"xp_marquee_in"));
					mMarquee_Animation_in.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Scrolling starts only after the slide-in animation ends.
							mMarqueeTextView.startScroll();
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					LinearLayout marquee_ll_container = new LinearLayout(mActivity);
					marquee_ll_container.setBackgroundResource(SOCommonUtil.getRes4Dra(mActivity,"xp_bg_marquee"));
					double per = marquee_width / (double) currentMarquee_width;
					double total = SODensityUtil.getScreenWidth(mActivity);
					LinearLayout.LayoutParams parent_param = new LinearLayout.LayoutParams((int) (total * per), SODensityUtil.dip2px(mActivity, 35));
					per = marquee_height / (double) currentMarquee_height;
					total = SODensityUtil.getScreenHeight(mActivity);
					parent_param.topMargin = (int) (total * per);
					marquee_ll_container.setLayoutParams(parent_param);
					marquee_ll_container.setGravity(Gravity.CENTER_VERTICAL);

					ImageView marquee_horn = new ImageView(mActivity);
					LinearLayout.LayoutParams marquee_horn_param = new LinearLayout.LayoutParams(SODensityUtil.dip2px(mActivity, 25), SODensityUtil.dip2px(mActivity, 25));
					marquee_horn_param.leftMargin = SODensityUtil.dip2px(mActivity, 6);
					marquee_horn.setLayoutParams(marquee_horn_param);
					marquee_horn.setImageResource(SOCommonUtil.getRes4Dra(mActivity,"xp_marquee_list"));
					// The horn resource is cast to AnimationDrawable, so it has to be an animation
					// list.
					mMarquee_horn_drawable = (AnimationDrawable) marquee_horn.getDrawable();

					mMarqueeTextView = new MarqueeTextView(mActivity);
					LinearLayout.LayoutParams marquee_text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					marquee_text_params.topMargin = SODensityUtil.dip2px(mActivity, 2);
					marquee_text_params.leftMargin = SODensityUtil.dip2px(mActivity, 8);
					marquee_text_params.rightMargin = SODensityUtil.dip2px(mActivity, 8);

					mMarqueeTextView.setLayoutParams(marquee_text_params);
					mMarqueeTextView.setGravity(Gravity.CENTER_VERTICAL);
					mMarqueeTextView.setContext(marquee_content);
					mMarqueeTextView.setTextColor(Color.parseColor("#FFFFFF"));
					mMarqueeTextView.setTextSize(14.0f);
					// A finished scroll hides the banner and schedules the next play. The text
					// click and the close button instead clear mMarqueeSwitch, so nothing plays
					// again until startMarqueeTimedJob runs.
					mMarqueeTextView.setMarqueeListener(new MarqueeTextView.onMarqueeStatusListener() {
						@Override
						public void onStop() {
							Log.d("Marquee_TAG", "marquee play stop");
							if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {

								mMarqueeRoot.setVisibility(View.GONE);
								mMarqueeTextView.stopScroll();
								mMarquee_horn_drawable.stop();
								setMarqueeNextPlayParam(marquee_interval);
								
							}
						}
					});
					mMarqueeTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("Marquee_TAG", "click marquee jump url");
							if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {

								mMarqueeRoot.setVisibility(View.GONE);
								mMarqueeTextView.stopScroll();
								mMarquee_horn_drawable.stop();
								mMarqueeSwitch = false;
								
							}
							// The link opens through an ACTION_VIEW intent; an empty link only
							// closes the banner.
							if (!TextUtils.isEmpty(marquee_link)) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(marquee_link);
								intent.setData(content_url);
								mActivity.startActivity(intent);
							}
						}
					});

					ImageView marquee_close = new ImageView(mActivity);
					LinearLayout.LayoutParams marquee_close_param = new LinearLayout.LayoutParams(SODensityUtil.dip2px(mActivity, 25), SODensityUtil.dip2px(mActivity, 25));
					marquee_close_param.rightMargin = SODensityUtil.dip2px(mActivity, 6);
					marquee_close.setLayoutParams(marquee_close_param);
					marquee_close.setImageResource(SOCommonUtil.getRes4Mip(mActivity,"xp_marquee_close"));
					marquee_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("Marquee_TAG", "click marquee close");
							if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {
								
								mMarqueeRoot.setVisibility(View.GONE);
								mMarqueeTextView.stopScroll();
								mMarquee_horn_drawable.stop();
								mMarqueeSwitch = false;
							}
						}
					});

					marquee_ll_container.addView(marquee_horn);
					marquee_ll_container.addView(mMarqueeTextView);
					marquee_ll_container.addView(marquee_close);

					mMarqueeRoot.addView(marquee_ll_container);

					mMarqueeViewRoot.addView(mMarqueeRoot);

					mMarqueeRoot.startAnimation(mMarquee_Animation_in);
					mMarquee_horn_drawable.start();
				}
			}
		});
	}

	/**
	 * 实名弹框提示定时任务
	 */
	public synchronized void startShowIdentityTimedJob() {
		Log.d("XiPuSDK_TAG", "startShowIdentityTimedJob()");
		
		// Set first. The loop below runs while it stays true; logout, onDestroy or a tick error
		// clears it.
		ParamUtil.setIsRunIdentityJob(true);
		if(ParamUtil.getUserModel() == null){
			return;
		}
		
		Runnable mCheckIdentityTimeThread = new Runnable() {
			@Override
			public void run() {
				while (ParamUtil.isIsRunIdentityJob()) {
					try {
						checkIdentityTime();
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("XiPuSDK_TAG", "IdentityTimedJobError：" + e.getMessage());
						ParamUtil.setIsRunIdentityJob(false);
					}
				}
			}
		};
		ThreadManager.getInstance().getIdentityThreadPool().execute(mCheckIdentityTimeThread);
	}

	private void checkIdentityTime() {
		// Counts seconds per openid in SPUtil, so play time adds up across sessions. At 3600, one
		// hour, the counter stops growing, and each later tick opens the forced identity URL from
		// the config.
		int times = (int) SPUtil.getInstance().get("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), 0);
		if (times >= 3600) { // 1个小时
			XiPuUtil.openUrl(mActivity, ParamUtil.getConfigModel().getForce_identity_url(), false);
		} else { // 时间一秒 +1
			SPUtil.getInstance().put("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), times + 1);
		}
	}

	/**
	 * 打开个人中心
	 * @param activity
	 */
	private void showUserCenter(Activity activity) {
		// Opens the user center page in BrowserActivity, passing the address under the "url"
		// extra.
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", XiPuConfigInfo.USERCENTER);
		activity.startActivity(intent);
	}

	/**
	 * 获取微信APPID
	 *
	 * @return
	 */
	public String getWxAppId() {
		return ParamUtil.getWxAppID();
	}

	private XiPuDialog mXiPuDialog;

	/**
	 * 视图回收方法
	 */
	private void viewDismiss() {

		// Closes the generic dialog and the ball popup without removing the ball views; onDestroy
		// calls it.
		if (mXiPuDialog != null && mXiPuDialog.isShowing()) {
			mXiPuDialog.dismiss();
		}

		if (mBallIV != null && mBallIV.popupWindow != null) {
			mBallIV.popupWindow.dismiss();
		}

		mXiPuDialog = null;
	}

	public void setRequestedOrientation() {
		Log.d("XiPuSDK_TAG", "setRequestedOrientation() in");
		try {
			int screenType = ParamUtil.getScreenType();

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && XiPuUtil.isTranslucentOrFloating()) { // 适配半屏模式横竖屏崩溃问题
				Log.e("XiPuSDK_TAG", "onCreate fullscreen activities" + screenType);
				screenType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}

			// Only sensor-landscape, sensor-portrait and unspecified are applied; any other
			// screenType leaves the activity's orientation unchanged.
			if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) { // 横屏
				mActivity.setRequestedOrientation(screenType);
			} else if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) { // 竖屏
				mActivity.setRequestedOrientation(screenType);
			} else if (screenType == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) { // 未指定方向
				mActivity.setRequestedOrientation(screenType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Activities cannot be translucent or floating when screen
			// orientation is specified
			Log.e("XiPuSDK_TAG", "fullscreen activities and setRequestedOrientation Exception" + e.getMessage()); // 解决Android
			// O部分系统设置全透明屏幕方向异常问题
		}
	}

	@Override
	public void onCreate(Activity activity, Intent intent) {
		Log.d("XiPuSDK_TAG", "onCreate()");

		XiPuUtil.hideBottomUIMenu(activity);

	}

	@Override
	public void onStart() {
		Log.d("XiPuSDK_TAG", "onStart()");
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d("XiPuSDK_TAG", "onRestart()");
	}

	@Override
	public void onResume(Activity activity) {
		Log.d("XiPuSDK_TAG", "onResume()");
		// Startup is posted on every resume: without splash straight away, with splash only after
		// the splash screen reports destroyed; isInit stops a second startup.
		if (!ParamUtil.isUseSplash()
				|| (ParamUtil.isUseSplash() && ParamUtil.isUserSplashDestroy() == true)) {
			initHandler.sendEmptyMessage(200);
		}

		// 更新激活跟随状态
		heartbeatHandler.sendEmptyMessage(4006);

		// Resume and pause are forwarded to AppLog and KSUtils in matching pairs.
		AppLog.onResume(activity);
		KSUtils.getInstance().onResume(activity);

	}

	@Override
	public void onPause(Activity activity) {
		Log.d("XiPuSDK_TAG", "onPause()");

		AppLog.onPause(activity);
		KSUtils.getInstance().onPause(activity);

	}

	@Override
	public void onStop(Activity activity) {
		Log.d("XiPuSDK_TAG", "onStop()");

		// Stopping marks the session inactive; the next onResume marks it active again.
		heartbeatHandler.sendEmptyMessage(4007);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d("XiPuSDK_TAG", "onDestroy()");
		try {
			// Pending handler messages are removed first, so no dialog or startup step runs on the
			// destroyed activity.
			if (initHandler != null) {
				initHandler.removeCallbacksAndMessages(null);
			}
			if (heartbeatHandler != null) {
				heartbeatHandler.removeCallbacksAndMessages(null);
			}
			if (antiAddictionHandler != null) {
				antiAddictionHandler.removeCallbacksAndMessages(null);
			}
			if (upgradeHandler != null) {
				upgradeHandler.removeCallbacksAndMessages(null);
			}
			if (exitHandler != null) {
				exitHandler.removeCallbacksAndMessages(null);
			}
			if (xiPuLoginDialog != null) {
				xiPuLoginDialog.dismiss();
				xiPuLoginDialog = null;
			}
			if (mRedBallIV != null) {
				mRedBallIV.removeNavigationListener();
			}

			// With isInit false, the next onResume runs startup again. The finally block clears
			// mRunRequestThread even on error, so the old request thread stops at its ownership
			// check while the static queue keeps its entries for the next thread.
			isInit = false;
			DialogUtil.getInstance().releaseDialog();
			viewDismiss();
			XPSensorEventListener.getInstance(activity).stop();
			setMarqueeStatus(false);
			ParamUtil.setIsRunIdentityJob(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mRunRequestThread = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d("XiPuSDK_TAG", "onNewIntent()");
	}

	/**
	 * 检测更新
	 */
	private void upgrade() {
		// The upgrade check reports to upgradeHandler; startup continues only when that handler
		// receives 4003.
		NetworkUtil.getInstance().upgrade(mActivity, upgradeHandler);

	}

	/**
	 * 游戏退出弹框
	 */
	public void exitShow() {
		// The exit dialog is given exitHandler, whose 4004 case performs the actual exit.
		if (!mActivity.isFinishing()) {
			DialogUtil.getInstance().createExitDialog(mActivity,exitHandler).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("XiPuSDK_TAG", "onActivityResult()");

		// Results for request codes 14001 and 14002 resume the login dialog through runDialog();
		// other codes are ignored.
		if (14001 == requestCode || 14002 == requestCode) {
			if (xiPuLoginDialog != null) {
				xiPuLoginDialog.runDialog();
			}
		}
	}

	private void startPermissionsActivity(Activity mActivity) { // 跳转至权限页面
		// Passes the current PERMISSIONS array, including any entries that init() added, under the
		// extra key.
		Intent intent = new Intent(mActivity, PermissionsActivity.class);
		intent.putExtra("me.example.permission.extra_permission", PERMISSIONS);
		mActivity.startActivity(intent);
	}
}
