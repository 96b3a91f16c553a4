/*
 * Holds process-wide static state for the left and right cooker bowls and the Bluetooth link, and
 * sets up crash reporting, image loading and the UI language when the process starts. Activities
 * and the Bluetooth service read and write the static flags directly. Error decoding writes them,
 * and the end-of-cooking notification and sound read them. requestUrl posts on a background thread
 * and calls back only on success. getInstance returns null until onCreate has run.
 */
package com.galdedex.electriccooker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sytetor.model.ResponseModel;
import com.sytetor.utils.MyHttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;
import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.http.YXHttpUtils;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.WzhWaitDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainApp extends Application {

	/**
	 * Assigned in onCreate so code without a Context can still reach the application object.
	 */
	private static MainApp mainApp;
	public static boolean isUpdateBow = false;
	public static boolean isBowLeftRun = false;
	public static boolean isBowRightRun = false;
	public static boolean isLeftFastCooker = false;
	public static boolean isRightFastCooker = false;
	public static boolean isBowLeftStop = false;
	public static boolean isBowRightStop = false;
	public static boolean isLeftFinishWarm = false;
	public static boolean isRightFinishWarm = false;
	public static boolean isFinishLeft = false;
	public static boolean isFinishRight = false;
	public static boolean isBlueConnect = false;
	public static boolean isBlueRead = false;
	public static boolean isInitBowLeft = false;
	public static boolean isInitBowRight = false;
	/**
	 * Set to "E1", "E2" or "E3" by the error setters and reset to "" when showLeftError or
	 * showRightError finds no error.
	 */
	public static String leftCookState;
	public static String rightCookState;
	public static String programNameLeft;
	public static String programNameRight;
	public static boolean isLeftSelected = true;
	public static boolean isRightSelected = false;
	// 默认的煮饭时间，和保温时间
	public static String defaultLeftTime;
	public static String defaultRightTime;
	public static String defaultLeftTemp;
	public static String defaultRightTemp;
	// E1 E2 E3错误
	public static boolean isLeftErrorE1 = false;
	public static boolean isLeftErrorE2 = false;
	public static boolean isLeftErrorE3 = false;
	public static boolean isRightErrorE1 = false;
	public static boolean isRightErrorE2 = false;
	public static boolean isRightErrorE3 = false;
	public static boolean isDevicePair = false;// 区分电饭茶是否配对
	public static boolean isWarmLeft = true;
	public static boolean isWarmRight = true;
	public static boolean isBlueReadSuccess = false;// 是否获取到蓝牙密码
	//保存蓝牙信息
	public String blueName;
	public String blueAddress;
	public static MainApp getInstance() {
		return mainApp;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mainApp = this;
		PgyCrashManager.register(this); //蒲公英检查崩溃
		// An empty URI or a failed load falls back to the logo, and results are cached both in
		// memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	 		.showImageForEmptyUri(R.drawable.fitcooker_logo)           //图片地址为空时的图片
			.showImageOnFail(R.drawable.fitcooker_logo)              //加载失败时的图片
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		// Image threads run below normal priority so decoding yields to the UI. LIFO loads the
		// most recently requested images first. Disk files are named by MD5, and only one size of
		// each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)                //默认显示为
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// The loader must be initialised before any display call, and this runs once per process.
		ImageLoader.getInstance().init(config);
		// A missing "english" preference reads as false, so a fresh install starts in Chinese.
		boolean isEnglish = WzhSpUtil.getSp().getBoolean("english", false);
		if (isEnglish) {
			updateLocale(Locale.ENGLISH);
		}else {
			updateLocale(Locale.CHINESE);
		}
	}


	/**
	 * 停止蓝牙连接后台服务
	 */
	public void stopBlueToothService(){
		// Stops the service through the system, calls its onDestroy directly and clears the static
		// field, all only when an instance exists.
		if(BlueToothService.getInstance()!=null){
			Intent intent = new Intent(this,BlueToothService.class);
			stopService(intent);
			BlueToothService.getInstance().onDestroy();
			BlueToothService.service = null;
		}
	}
	/**
	 * Edits the Configuration shared by this app's Resources. Only strings loaded afterwards use
	 * the new locale; text already set on views keeps its old language.
	 */
	public void updateLocale(Locale locale){
		Resources res = this.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf,dm);
	}
	// 添加此次用户的积分
	public void addUserGrade(){
		// The stored user id is sent as is, or "" if none is saved. Because left is tested first,
		// when both finish flags are set only the left message is shown.
		Map map = new HashMap();
		map.put("id", WzhSpUtil.getSp().getString("id", ""));
		requestUrl(
				map,
				"http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/addUserGrade",
				new AccessNetWork() {
					@Override
					public void doPost(ResponseModel rm, String json) {
						if (isFinishLeft) WzhT.show(getString(R.string.left_add_grade));
						else if (isFinishRight) WzhT.show(getString(R.string.right_add_grade));
					}
				}, null);
	}
	/**
	 * Each call starts a new thread for the post. When given, the wait dialog is dismissed first
	 * on every outcome. A missing model or payload shows the server message, or a generic network
	 * error if there is none. Code "000000" hands the payload to the listener, and any other code
	 * only shows the message. For example, code "000001" gives a toast and the listener is not
	 * called.
	 */
	public void requestUrl(final Map map, final String url, final AccessNetWork listener, final WzhWaitDialog wait) {
		new Thread(){
			public void run() {
				super.run();
				YXHttpUtils.doPost(getInstance(), map, url, false, false, new MyHttpUtils.HttpCallback(){
					public void over(ResponseModel rm) {
						if (wait != null) wait.disMiss();
						// A failed request empties json and returns before the listener is
						// reached.
						if (rm == null || rm.getResponse() == null) {
							json = "";
							if (rm != null && !TextUtils.isEmpty(rm.getMessage()))
								WzhT.show(rm.getMessage());
							else
								WzhT.show( getString(R.string.net_error));
							return;
						}
						String code = rm.getCode();				
						if ("000000".equals(code)) {
							json = rm.getResponse().toString();
							listener.doPost(rm, json);
						} else {
							WzhT.show(rm.getMessage());
						}
					}

				});
			}
		}.start();
	}
	/**
	 * Holds the last payload text written by any requestUrl callback on this instance.
	 */
	private String json;
	/**
	 * Callback that requestUrl invokes only after a "000000" response, with the model and its
	 * payload as a string.
	 */
	public interface AccessNetWork{
		void doPost(ResponseModel rm, String json);
	}
	/**
	 * Right is checked after left, so the right text wins when both flags are set, and the content
	 * is "" when neither is. The service instance is the context for both the intent and the
	 * builder. The fixed id 100 means each call replaces the previous notification, and
	 * auto-cancel removes it when tapped, which opens ConnectHistoryActivity.
	 */
	public void finishNotify(){
		String finishContent = "";
		if(isFinishLeft) finishContent = getString(R.string.left_finish_tip);
		if(isFinishRight) finishContent = getString(R.string.right_finish_tip);
		//显示Notification
		Intent intentNoti = new Intent(BlueToothService.getInstance(),ConnectHistoryActivity.class);
		PendingIntent mPendingIntent = PendingIntent.getActivity(BlueToothService.getInstance(), 0, intentNoti, 0);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification.Builder(BlueToothService.getInstance())
				.setSmallIcon(R.drawable.qd_icon).setTicker(getString(R.string.app_name)).setContentTitle(getString(R.string.app_name))
				.setContentText(finishContent).setContentIntent(mPendingIntent).build();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr.notify(100, mNotification);
	}
	/**
	 * Plays the default notification sound once. prepare runs synchronously and can throw, which
	 * reaches the caller.
	 */
	public void finishSound() throws Exception{
		//消息提示音
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(BlueToothService.getInstance(), alert);
		final AudioManager audioManager = (AudioManager) getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			// The player is released once the sound has played, or at once when it stays silent.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} else {
			mMediaPlayer.release();
		}
	}
	/**
	 * Writes the error code into both the cook state and the program name, and clears the stop
	 * flag.
	 */
	private void setLeftError(String content){
		isBowLeftStop = false;
		leftCookState = content;
		programNameLeft = content;
	}
	private void setRightError(String content){
		isBowRightStop = false;
		rightCookState = content;
		programNameRight = content;
	}	
	/**
	 * Checks are ordered E1, E2, E3, and the first match wins. For example, (0, 10) gives E1 and
	 * (-64, 5) gives E3. (0, 0) clears every left error flag, empties the state, marks the bowl
	 * stopped and clears the finish flags; programNameLeft keeps its last value.
	 */
	public void showLeftError(int error0, int error1){
		if(2 == error1 || 10 == error1){
			isLeftErrorE1 = true;
			setLeftError("E1");
		}
		else if(32 == error1 || -96 == error1){
			isLeftErrorE2 = true;
			setLeftError("E2");
		}
		else if(-128 == error0 || -64 == error0){
			isLeftErrorE3 = true;
			setLeftError("E3");
		}
		else{
			isLeftErrorE1 = false;
			isLeftErrorE2 = false;
			isLeftErrorE3 = false;
			leftCookState = "";
			isBowLeftStop = true;
			isLeftFinishWarm = false;
			isFinishLeft = false;
		}
	}
	/**
	 * Uses the same order as the left side with different values: error1 of 8 or 10 gives E1,
	 * error1 of -128 or -96 gives E2, and error0 of 64 or -64 gives E3. For example, (-64, -96)
	 * gives E2 because E2 is tested before E3.
	 */
	public void showRightError(int error0, int error1){
		if(8 == error1 || 10 == error1){
			isRightErrorE1 = true;
			setRightError("E1");
		}
		else if(-128 == error1 || -96 == error1){
			isRightErrorE2 = true;
			setRightError("E2");
		}
		else if(64 == error0 || -64 == error0){
			isRightErrorE3 = true;
			setRightError("E3");
		}
		else{
			isRightErrorE1 = false;
			isRightErrorE2 = false;
			isRightErrorE3 = false;
			rightCookState = "";
			isBowRightStop = true;
			isRightFinishWarm = false;
			isFinishRight = false;
		}
	}
}
