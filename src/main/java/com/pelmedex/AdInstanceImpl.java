/*
 * Coordinates splash, banner and interstitial ads for an activity across the TT and QQ ad SDKs,
 * with a further interstitial path through AdShowUtils, and promotes other apps from images saved
 * on external storage. A remote JSON config, fetched at most once per calendar day, is copied into
 * the app's package-named SharedPreferences. Selector methods read that config plus the last
 * network tried and return a type code, or -1 to stop. Each loader records its own type as the
 * last one used, so when it fails the selector can pick the other network, at most a bounded
 * number of times. The host must forward activityResume, activityPause and activityDestroy,
 * because a main-thread handler there re-arms a timed interstitial, and a package-install receiver
 * is registered and released through those calls.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallazo.sdk.ad.AdPositionManager;
import com.jallazo.sdk.ad.AdShowUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every piece of state here is shared by all activities in the process,
 * and the last activity passed in is the one later callbacks use.
 */
public class AdInstanceImpl{
	
	private static String logTag="AdInstanceImpl";
	/**
	 * Each message uses what 0 and carries the target Activity as obj. showIntAd posts it with a
	 * delay and activityPause removes it, so the interstitial chain stops while the activity is in
	 * the background.
	 */
	private static Handler closeDelayHandler=new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			doShowIntAd((Activity)msg.obj);
		}
	};
    /**
     * When true, the selectors pick OPPO_ADTYPE in several places where they would otherwise pick
     * QQ or TT, and they allow a second fallback step.
     */
    private static boolean preferFallbackType = false;
    /**
     * Cleared in activityPause and set in activityResume. The 5-second render checks read it, so a
     * fallback ad is not loaded into a paused activity.
     */
    private static boolean isResumed = true;
    /**
     * Reset to 0 by a primary getBannerType call and raised by each fallback call. Once it passes
     * 1, the selector returns -1 and the chain of fallbacks ends.
     */
    private static int bannerRequestCount = 0;
    static int intRequestCount = 0;
    /**
     * Set to the isFallback flag on every getSplashType call. A second fallback request while it
     * is true gets -1, so one splash request can switch networks only once.
     */
    static boolean splashLoading = false;
    /**
     * QQInterstitialADListener dereferences this field in its callbacks, so it must hold the ad
     * that the listener is attached to before any callback fires.
     */
    static UnifiedInterstitialAD interstitialAd = null;
    /**
     * The current QQ banner. activityPause destroys it, and each loadQQBannerView call replaces
     * it.
     */
    private static UnifiedBannerView bannerView =null;
	private static boolean ttSdkInited=false;
	/**
	 * This value is read only inside initTTSdk, so it must be set before the first ad load or
	 * splash to have any effect.
	 */
	public static boolean sTTDebug=false;
	/**
	 * The splash loaders here report failure, dismissal and clicks through this interface. A click
	 * is forwarded from TT only for ads whose interaction type is 4.
	 */
	public static interface AdCallback{
		public void onAdShow();
		public void onAdFailed();
		public void onAdDismissed();
		public void onAdClicked();
	}

	/**
	 * UrlTask delivers the body on the main thread. The value is an empty string when the request
	 * failed or the status was not 200.
	 */
	public interface Callback {
		void onResponse(String response);
	}
	
	/**
	 * AD_MODE_ONLY keeps the configured primary type on every call. AD_MODE_SWITCH moves away from
	 * the type stored as last used, so successive calls alternate between networks.
	 */
	public static final int AD_MODE_ONLY=1;
	public static final int AD_MODE_SWITCH=2;
	
	
	
	/**
	 * These strings serve both as JSON field names in processConfig and as SharedPreferences keys
	 * that the selectors read.
	 */
	public static final String INT_CLOSE_DELAY = "int_close_delay";
	public static final String ADTYPE = "ad_type";
	public static final String ADTYPE_INT = "ad_type_int";
	public static final String ADTYPE_SPLASH = "ad_type_splash";
	public static final String ADMODE_INT = "ad_mode_int";
	public static final String ADMODE_BANNER = "ad_mode_banner";
	public static final String ADMODE_SPLASH = "ad_mode_splash";
	public static final String ADTYPE_INT_1 = "ad_type_int_1";
	public static final String ADTYPE_SPLASH_1 = "ad_type_splash_1";
	
	/**
	 * The value is in milliseconds: 3*60*1000 = 180000 ms, which is 180 s. It is the default delay
	 * passed to sendMessageDelayed in showIntAd.
	 */
	public static final int INT_CLOSE_DELAY_SEC=3*60*1000;
	/**
	 * The selectors return these codes, and the loaders store them as last_*_type. The value 0 in
	 * a stored config means "not set", and -1 from a selector means "show nothing".
	 */
	public static final int QQ_ADTYPE=1;
	public static final int OPPO_ADTYPE=2;
	public static final int TT_ADTYPE=3;
    public static final java.lang.String ADTYPE_1 = "ad_type_1"; //1 QQ 2 OPPO 3 TOUTIAO
	
	
	private static String randomId=null;
	/**
	 * The ID is built once per install and cached for the process. It is sent as the rd parameter
	 * of the config and market report URLs.
	 */
	private static String getRandomId(Context context){
		if(randomId != null) return randomId;
		String packageName=context.getPackageName();
		SharedPreferences mSharedPreferences=context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		randomId=mSharedPreferences.getString("randomStr", "");
		// A missing key returns "", so this branch runs only on the first use of the install. It
		// builds 10 characters, each drawn uniformly from the 62-character alphabet.
		if(randomId.isEmpty()){
			Random rd=new Random();
			String str="zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
			StringBuffer sr=new StringBuffer();
			int len=10;
			for(int i = 0; i < len; i++){
				sr.append(str.charAt(rd.nextInt(str.length())));
			}
			randomId=sr.toString();
			// The value is committed synchronously, so later launches read back the same ID
			// instead of generating a new one.
			mSharedPreferences.edit().putString("randomStr", randomId).commit();
		}
		return randomId;
	}

	/**
	 * Created lazily by reportMarketAction on the application context. A single instance is
	 * reused, so only the package most recently sent to a store is watched.
	 */
	static AppInstallReceiver installReceiver = null;
	public static void activityDestroy(Activity activity){
		if(installReceiver!=null) {
			Log.d(logTag,"activityDestroy");
			// The receiver is registered on the application context, so it must be unregistered
			// there too. If this is never called, it stays registered for the whole process.
			activity.getApplicationContext().unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}
		
	/**
	 * The pending interstitial is cancelled here, and activityResume re-arms it with a full delay.
	 * Leaving the activity therefore restarts the countdown instead of pausing it.
	 */
	public static void activityPause(Activity activity){
        if (bannerView != null) {
            bannerView.destroy();
            bannerView= null;
        }
        isResumed = false;
        closeDelayHandler.removeMessages(0);
    }
	/**
	 * Order matters. getAdConfig starts an asynchronous fetch, so the image downloader below only
	 * sees URLs queued by an earlier fetch. New promote images therefore arrive on a later resume.
	 */
	public static void activityResume(Activity activity, ViewGroup banner_container) {
        //request config
        getAdConfig(activity);
        // Starts background downloads for promote images that an earlier processConfig queued.
        downloadPendingPromptImages();
        showUpdateDialog(activity);
        // This only schedules doShowIntAd after the configured delay. No interstitial appears
        // immediately.
        showIntAd(activity);
        isResumed = true;
        addBannerView(activity, banner_container);
        hideSystemUi(activity);
    }

    public static void addBannerView(final Activity activity, final ViewGroup bannerContainer){
        // getBannerType(false) resets the banner fallback counter. Any non-negative type other
        // than TT, including OPPO_ADTYPE, loads the QQ banner.
        if (!okToShowAd(activity)) return;
        Log.d(logTag, "addBannerView");
        int bannerType = getBannerType(activity, false);
        if (bannerType == TT_ADTYPE) {
            loadTTBannerAd(activity, bannerContainer);
        } else if (bannerType >= 0){
            loadQQBannerView(activity,bannerContainer);
        }
    }

    /**
     * The container is remembered so that removePromtView can clear it. If there is no entry, no
     * file, or the image cannot be decoded, the method returns and adds nothing.
     */
    public static void addPromoteView(final Activity activity, ViewGroup promoteContainer) {
		promotContainer = promoteContainer;
		SharedPreferences mSharedPreferences=activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		int i = pickPromoteIndex(activity);
		if (i == -1){
			return;
		}
		String imageName = mSharedPreferences.getString("img"+i,"");
		// The url value is a package name, not a web address. It is checked with
		// getApplicationInfo and passed to openMarket as the package to open.
		String url = mSharedPreferences.getString("url"+i,"");
				
		if (imageName.isEmpty() || url.isEmpty()) return;
		
		// This is the same folder that downloadPromptImg writes to, and imageName is the last path
		// segment of the image URL.
		String filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "prompt").getAbsolutePath();
		
		File file =new File(filePath);
        if (!file.exists()) return;
        final String promotePackageName = url;

		File imagePath=new File(file,imageName);
		
		Bitmap bitmap = null;
		// A missing or unreadable file throws here. The exception is caught, so bitmap stays null
		// and the check below returns.
		try (InputStream in = activity.getContentResolver().openInputStream(Uri.fromFile(imagePath))) {
			bitmap=BitmapFactory.decodeStream(in);
		} catch (Exception e){
			e.printStackTrace();
		}
		if (bitmap == null || bitmap.getWidth()<=0)return;
		ImageView promoteImageView = new ImageView(activity);
		promoteImageView.setImageBitmap(bitmap);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The padding is 6 dp on the left and bottom only. For example, at density 3.0 it is 18
		// px.
		promoteContainer.setPadding((int)(metrics.density*6), 0, 0, (int)(metrics.density*6));
		promoteContainer.addView(promoteImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		promoteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(activity, promotePackageName, false);
			}
		});
	}

	/**
	 * Reads the PRODUCT entry of the application meta-data. If the metaData bundle is missing, the
	 * resulting exception is caught and null is returned, which String.format then prints as
	 * "null" in report URLs.
	 */
	private static String getProductName(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String productName = appInfo.metaData.getString("PRODUCT");
			return productName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

 
	/**
	 * This is a blocking GET with 60-second connect and read timeouts, and it must run off the
	 * main thread; UrlTask calls it from doInBackground. It returns "" on any exception or on any
	 * status other than 200.
	 */
	private static String requestUrl(String urlStr) {
		String result = "";
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			URL url =new URL(urlStr);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.connect();
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){    
			    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
			    StringBuilder sb = new StringBuilder();  
			    String line;
			    // readLine strips line terminators and the lines are appended with no separator. A
			    // multi-line body comes back as one line, which is harmless for JSON.
			    while ((line = reader.readLine()) != null) {  
			        sb.append(line);  
			    }
			    result = sb.toString();
			}    
		}catch(Exception e){
		    Log.d(logTag,"urlRequest Exception : "+e);
	    }finally {
			if(conn != null) {
				conn.disconnect();
			}
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs on the main thread with the fetched body. An empty or malformed body makes the
	 * JSONObject constructor throw, and only the error is logged. Any keys already put before a
	 * parse error are still written, because the final commit comes after the catch block.
	 */
	private static void processConfig(Activity activity, String content) {
		SharedPreferences globalSharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = globalSharedPreferences.edit();
		try{
			JSONObject jObj =new JSONObject(content);
            Log.d(logTag,"processConfig");
			// ad_switch is what okToShowAd reads to decide whether any ad may be shown.
			if (jObj.has("ad_switch")){
			    int swch = jObj.getInt("ad_switch");
                editor.putInt("ad_switch", swch).commit();
                Log.d(logTag,"getSwitch:"+swch);
            }

            // showUpdateDialog compares this value with 2 on every resume.
            if (jObj.has("newsdk_version")) {
                int version = jObj.getInt("newsdk_version");
                editor.putInt("newsdk_version", version).commit();
                Log.d(logTag,"new sdk:"+version);
            }

            if (jObj.has(ADTYPE)) {
                editor.putInt(ADTYPE, jObj.getInt(ADTYPE)).commit();
            }

            if (jObj.has(ADTYPE_1)) {
                editor.putInt(ADTYPE_1, jObj.getInt(ADTYPE_1)).commit();
            }

            if (jObj.has(INT_CLOSE_DELAY)) {
                // From here on, values are only staged in the editor and are written by the single
                // commit at the end of the method.
                editor.putInt(INT_CLOSE_DELAY, jObj.getInt(INT_CLOSE_DELAY));
            }

            if(jObj.has(ADTYPE_INT)) {
                editor.putInt(ADTYPE_INT, jObj.getInt(ADTYPE_INT));
            }

            if(jObj.has(ADTYPE_SPLASH)) {
                editor.putInt(ADTYPE_SPLASH, jObj.getInt(ADTYPE_SPLASH));
            }

            if (jObj.has(ADTYPE_INT_1)) {
                editor.putInt(ADTYPE_INT_1, jObj.getInt(ADTYPE_INT_1));
            }

            if (jObj.has(ADTYPE_SPLASH_1)) {
                editor.putInt(ADTYPE_SPLASH_1, jObj.getInt(ADTYPE_SPLASH_1));
            }

            if (jObj.has(ADMODE_SPLASH)) {
                editor.putInt(ADMODE_SPLASH, jObj.getInt(ADMODE_SPLASH));
            }

            if (jObj.has(ADMODE_INT)) {
                editor.putInt(ADMODE_INT, jObj.getInt(ADMODE_INT));
            }

            if (jObj.has(ADMODE_BANNER)) {
                editor.putInt(ADMODE_BANNER, jObj.getInt(ADMODE_BANNER));
            }

            // The QQ ad IDs are taken only when an app key comes with them. When a key or ID is
            // empty, the loaders use the AdInstanceID defaults.
            if (jObj.has("qq_app2_key")) {
                editor.putString("qq_app2_key", jObj.getString("qq_app2_key"));
                if (jObj.has("qq_int2_id")) {
                    editor.putString("qq_int2_id", jObj.getString("qq_int2_id"));
                }
                if (jObj.has("qq_splash2_id")) {
                    editor.putString("qq_splash2_id", jObj.getString("qq_splash2_id"));
                }
                if (jObj.has("qq_banner2_id")) {
                    editor.putString("qq_banner2_id", jObj.getString("qq_banner2_id"));
                }
            }

					
			if (jObj.has("promote")){
				JSONArray jArray = jObj.getJSONArray("promote");
				// The count is stored before the loop. If an entry lacks url or img, the loop
				// stops, and indices from that point keep whatever img/url values were stored
				// before. pickPromoteIndex skips empty pairs.
				editor.putInt("promote_count", jArray.length());
				for(int i=0;i<jArray.length();i++) {
					JSONObject jobj_promote=jArray.getJSONObject(i);
					String url = jobj_promote.getString("url");
					String img = jobj_promote.getString("img");
					String imgname = img.substring(img.lastIndexOf("/")+1);
					editor.putString("img"+i,imgname);
					editor.putString("url"+i,url);
					// The full URL is queued so that the next downloadPendingPromptImages call
					// fetches it into the prompt folder.
					pendingPromptImages.add(img);
				}
			}
		}catch(JSONException e){
			Log.d(logTag,"Json parse error");
		}
		editor.commit();
	}
	
    private static void openMarket(Activity context, String packageName, boolean selfUpdate){
    	Intent intent = new Intent("android.intent.action.VIEW");
		PackageManager pm = context.getPackageManager();
		boolean needUseDefault = selfUpdate;
		if (!needUseDefault) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// The package is not installed, so the user is sent to a store page instead of
				// launching the app.
				needUseDefault = true;
			}
		}
		String data = "";
		if(needUseDefault){
			data= "market://details?id="+packageName;
			try{
				ApplicationInfo appInfo = pm.getApplicationInfo("com.oppo.market", 0);
				intent.setPackage("com.oppo.market");
				data=data+"&caller="+context.getPackageName();
			}catch (PackageManager.NameNotFoundException e){
				try{
					ApplicationInfo appInfo = pm.getApplicationInfo("com.heytap.market", 0);
					intent.setPackage("com.heytap.market");
					data=data+"&caller="+context.getPackageName();
				}catch (PackageManager.NameNotFoundException t){
					
					int idx=data.indexOf(".nearme.gamecenter");
					if(idx > 1){
						data=data.substring(0,idx);
					}
					try{
						ApplicationInfo appInfo = pm.getApplicationInfo("com.huawei.appmarket", 0);
						intent.setPackage("com.huawei.appmarket");
						data=data+"&caller="+context.getPackageName();
					}catch (PackageManager.NameNotFoundException t1){
						try{
							ApplicationInfo appInfo = pm.getApplicationInfo("com.bbk.appstore", 0);
							intent.setPackage("com.bbk.appstore");
							data=data+"&th_name="+(selfUpdate?"self_update":"need_comment");
						}catch (PackageManager.NameNotFoundException t2){
							try{
								ApplicationInfo appInfo = pm.getApplicationInfo("com.xiaomi.market", 0);
								intent.setPackage("com.xiaomi.market");
							}catch (PackageManager.NameNotFoundException t3){
								try{
									ApplicationInfo appInfo = pm.getApplicationInfo("com.tencent.android.qqdownloader", 0);
									// If none of the six store packages is installed, the intent
									// has no target package and the system resolves the market URI
									// by itself.
									intent.setPackage("com.tencent.android.qqdownloader");
								}catch (PackageManager.NameNotFoundException t4){
								}
							}	
						}
					}
				}
			}
		}
		if(needUseDefault){
			intent.setData(Uri.parse(data));
			// Only store openings are reported, with action 0. That report also registers the
			// install receiver that later sends action 1.
			reportMarketAction(context, packageName, 0);
		}else{
			// getLaunchIntentForPackage can return null. In that case addFlags throws inside the
			// try block below, the exception is printed, and nothing opens.
			intent = pm.getLaunchIntentForPackage(packageName);
		}

		try {
	        // NEW_TASK is needed for the launch intent, which starts another app's task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Sends a fire-and-forget GET with product, target package, store code, action and install ID.
     * Action 0 means a store page was opened and also arms the receiver for that package. Action 1
     * comes from AppInstallReceiver when that package is installed.
     */
    private static void reportMarketAction(Context context, String other_package, int action){
		String urlStr= String.format("http://service.example/market.php?fr=%s&pr=%s&mt=%d&action=%d&rd=%s",
				getProductName(context), other_package, getMarketType(context), action, getRandomId(context));
		UrlTask task = new UrlTask();
		task.execute(urlStr);
		if(action == 0) {
			if (installReceiver == null) {
				installReceiver = new AppInstallReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addDataScheme("package");
				context.getApplicationContext().registerReceiver(installReceiver, intentFilter);
			}
			installReceiver.setPackageName(other_package);
		}
    }

    /**
     * Returns a store code using the same priority order as openMarket. Either of the first two
     * store packages gives 1, the next four give 2 through 5, and 0 means none of them is
     * installed.
     */
    private static int getMarketType(Context context){
    	PackageManager pm = context.getPackageManager();
    	try{
			ApplicationInfo appInfo = pm.getApplicationInfo("com.oppo.market", 0);
			return 1;
		}catch (PackageManager.NameNotFoundException e){
			try{
				ApplicationInfo appInfo = pm.getApplicationInfo("com.heytap.market", 0);
				return 1;
			}catch (PackageManager.NameNotFoundException t){
				try{
					ApplicationInfo appInfo = pm.getApplicationInfo("com.huawei.appmarket", 0);
					return 2;
				}catch (PackageManager.NameNotFoundException t1){
					try{
						ApplicationInfo appInfo = pm.getApplicationInfo("com.bbk.appstore", 0);
						return 3;
					}catch (PackageManager.NameNotFoundException t2){
						try{
							ApplicationInfo appInfo = pm.getApplicationInfo("com.xiaomi.market", 0);
							return 4;
						}catch (PackageManager.NameNotFoundException t3){
							try{
								ApplicationInfo appInfo = pm.getApplicationInfo("com.tencent.android.qqdownloader", 0);
								return 5;
							}catch (PackageManager.NameNotFoundException t4){
								return 0;
							}
						}	
					}
				}
			}
		}
    }
    
	/**
	 * With callback null, as in reportMarketAction, the response is discarded. Each instance can
	 * be executed only once, which is why every caller creates a new task.
	 */
	public static class UrlTask extends AsyncTask<String, Void, String> {
		Callback callback = null;
		@Override
		protected String doInBackground(String... params) {
		    return requestUrl(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if(callback != null) {
				callback.onResponse(result);
			}
		}
	}
	/**
	 * Writes QQ as the last banner type before loading, so a later fallback call to getBannerType
	 * moves away from QQ. The app key and banner ID come from the remote config, or from
	 * AdInstanceID when either of them is empty.
	 */
	private static View loadQQBannerView(final Activity activity, final ViewGroup banner_container) {
		// preference management
		SharedPreferences preference = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		preference.edit().putInt("last_banner_type", QQ_ADTYPE).commit();
		String appId = preference.getString("qq_app2_key", "");
		String adId = preference.getString("qq_banner2_id", "");
		// Both values must be present. A config with a key but no banner ID falls back to both
		// built-in values.
		if (adId.isEmpty() || appId.isEmpty()) {
			appId = AdInstanceID.getQQKey();
			adId = AdInstanceID.getQQBanner();
			Log.d(logTag, "getQQBannerView key not set");
		}
		bannerView = new UnifiedBannerView(activity, appId, adId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                Log.d(logTag, "getQQBannerView onADReceive");
                if (bannerView != null) {
                    Point windowSize = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(windowSize);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    banner_container.removeAllViews();
                    // addView throws if the view still has a parent, for example after a reload
                    // into a different container. Clearing the old parent avoids that.
                    ViewGroup p = ((ViewGroup) bannerView.getParent());
                    if (p != null) {
                        p.removeAllViews();
                    }
                    banner_container.addView(bannerView, layoutParams);
                }
            }

            @Override
            public void onADExposure() {
                Log.d(logTag, "getQQBannerView onADExposure");
                // 广告曝光
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
                // 广告点击离开应用
            }

            @Override
            public void onADOpenOverlay() {
                // 点击浮层展开时回调
            }

            @Override
            public void onADCloseOverlay() {
                // 点击浮层关闭时回调
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "getQQBannerView onNoAD" + adError.getErrorMsg());
                // Only a TT result triggers a retry. Any other type, or -1 after too many
                // fallbacks, leaves the container as it is.
                if (getBannerType(activity, true) == TT_ADTYPE) {
                    loadTTBannerAd(activity, banner_container);
                }
            }
        });
		bannerView.loadAD();
		return bannerView;
	}

    /**
     * Records QQ as the last splash type, then fetches and shows the ad in adContainer with fetch
     * delay 0. It always returns true, and the outcome reaches the caller only through the
     * callback.
     */
    private static boolean loadQQSplashAd(final Activity activity, final ViewGroup adContainer, final AdCallback callback) {
        Log.d(logTag, "addQQSplashAd");
        // preference management
        SharedPreferences preference = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        preference.edit().putInt("last_splash_type", QQ_ADTYPE).commit();
        String appId = preference.getString("qq_app2_key", "");
        String adId = preference.getString("qq_splash2_id", "");
        if (adId.isEmpty() || appId.isEmpty()) {
            adId = AdInstanceID.getQQSplash();
            appId = AdInstanceID.getQQKey();
            Log.d(logTag, "addQQSplashAd key not set");
        }
        new SplashAD(activity, adContainer, appId, adId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i(logTag, "qq SplashADDismissed");
                callback.onAdDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(logTag, "qq LoadSplashADFail, eCode=" + adError.getErrorMsg());
                // Any non-negative fallback type loads the TT splash here, whatever code
                // getSplashType actually returned.
                if (getSplashType(activity, true) == -1) {
                    callback.onAdFailed();
                } else {
                    loadTTSplashAd(activity, adContainer, callback);
                }
            }

            @Override
            public void onADPresent() {
                Log.i(logTag, "qq SplashADPresent");
            }

            @Override
            public void onADClicked() {
                Log.i(logTag, "qq SplashADClicked");
                callback.onAdClicked();
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i(logTag, "SplashADTick " + millisUntilFinished + "ms");
            }

        }, 0).fetchAndShowIn(adContainer);
        return true;
    }

	/**
	 * With no config, the result is TT. After TT fails, a fallback call raises the count to 1,
	 * finds last_banner_type equal to TT, and with no secondary type returns QQ. If QQ then fails,
	 * the count reaches 2 and the call returns -1, so each addBannerView tries at most two loads.
	 */
	private static int getBannerType(Activity activity, boolean isFallback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (isFallback) {
            bannerRequestCount++;
        } else {
            bannerRequestCount = 0;
        }
        int last_ad_type = sharedPreferences.getInt("last_banner_type", 0);
        int ad_mode = sharedPreferences.getInt("ad_mode_banner", AD_MODE_ONLY);
        int tt_first = sharedPreferences.getInt("ad_type", 0);
        int tt_second = sharedPreferences.getInt("ad_type_1", 0);
        //many-to-one , first-come-first-serve
        int type = tt_first == 0 ? TT_ADTYPE : tt_first;

        // In switch mode this also runs on primary calls. For example, if TT was last and the
        // primary is TT, the call moves to the secondary type, or to QQ when no secondary type is
        // set.
        if ((ad_mode == AD_MODE_SWITCH || isFallback) && type == last_ad_type) {
            if (last_ad_type == TT_ADTYPE) {
                type = tt_second != 0 ? tt_second :
                        (preferFallbackType ? OPPO_ADTYPE : QQ_ADTYPE);
            } else if (last_ad_type == QQ_ADTYPE) {
                type = tt_second != 0 ? tt_second :
                        (preferFallbackType ? OPPO_ADTYPE : TT_ADTYPE);
            } else {
                type = tt_second != 0 ? tt_second : QQ_ADTYPE;
            }
        }
        // The count exceeds 1 only on the second and later fallbacks. Only the preferFallbackType
        // case allows one more pick, at exactly 2.
        if (isFallback && bannerRequestCount > 1) {
            if (preferFallbackType && bannerRequestCount == 2) {
                if (tt_first == 0) {
                    type = QQ_ADTYPE;
                } else {
                    type = tt_second != 0 ? OPPO_ADTYPE : (tt_first == QQ_ADTYPE ? TT_ADTYPE : QQ_ADTYPE);
                }
            } else {
                type = -1;
            }
        }
        return type;
	}

    /**
     * Hands the interstitial to AdShowUtils.showInteraction, using the platform that
     * AdPositionManager returns for the position key "4-1".
     */
    private static void showFallbackInteraction(Activity activity) {
        AdShowUtils.showInteraction(activity,
                AdPositionManager.getAdPlatform(activity, "4-1"),
                null);
    }

    /**
     * TT's onError, its onRenderFail and the 5-second check can each ask for a QQ fallback. Each
     * such request raises bannerRequestCount, so for example the first gets QQ and the second gets
     * -1, which prevents a second QQ banner.
     */
    private static void loadTTBannerAd(final Activity activity, final ViewGroup banner_container) {
        ttBannerRendered = false;
        SharedPreferences preference = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        preference.edit().putInt("last_banner_type", TT_ADTYPE).commit();

        // Width 350 with height 0 lets the express ad choose its own height for that width.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTBanner())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 0)
                .setImageAcceptedSize(640, 180)
                .build();
        initTTSdk(activity);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "TT Banner load error : " + i + ", " + s);
                if (getBannerType(activity, true) == QQ_ADTYPE) {
                    loadQQBannerView(activity,banner_container);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result schedules neither a fallback nor the render check, so the banner
                // slot stays empty.
                if (list == null || list.size() == 0) {
                    return;
                }
                Log.d(logTag, "TT Bannere loaded");
                //timeout check
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 5 s after the load. If onAdShow has not set the flag and the
                        // activity is still resumed, the load counts as a failure.
                        if (!ttBannerRendered && isResumed ) {
                            Log.d(logTag, "TT Banner No Render Reshow ");
                            if (getBannerType(activity, true) == QQ_ADTYPE) {
                                loadQQBannerView(activity,banner_container);
                            }
                        }
                    }
                }, 5000);

                TTNativeExpressAd ttNativeExpressAd = list.get(0);
                ttNativeExpressAd.setSlideIntervalTime(30 * 1000); //30s自动刷新
                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d(logTag, "TT Bannere click");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d(logTag, "TT Bannere show");
                        ttBannerRendered = true;
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        Log.e(logTag, "TT Bannere render failed" + s + " code:" + i);
                        if (getBannerType(activity, true) == QQ_ADTYPE) {
                            loadQQBannerView(activity,banner_container);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        Log.d(logTag, "TT Bannere onRenderSuccess");
                        banner_container.removeAllViews();
                        // The container is cleared first so that a refreshed or repeated render
                        // does not stack views.
                        banner_container.addView(view);

                    }
                });
                ttNativeExpressAd.render();
            }
        });
    }

	/**
	 * The load timeout is 5000 ms. onError may try QQ once, but onTimeout reports failure directly
	 * with no fallback.
	 */
	private static boolean loadTTSplashAd(final Activity activity, final ViewGroup container, final AdCallback callback) {
        SharedPreferences preference = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        preference.edit().putInt("last_splash_type", TT_ADTYPE).commit();
        initTTSdk(activity);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTSplash())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String s) {
                Log.d(logTag, s + code);
                // A -1 here means a fallback already happened for this splash request, so the
                // caller is told it failed.
                if (getSplashType(activity, true) == -1) {
                    callback.onAdFailed();
                } else {
                    loadQQSplashAd(activity, container, callback);
                }
            }

            @Override
            public void onTimeout() {
                callback.onAdFailed();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd tuiaiSplashAd) {
                Log.d(logTag, "TT 开屏广告请求成功");
                if (tuiaiSplashAd == null) {
                    return;
                }
                View splashView = tuiaiSplashAd.getSplashView();
                // A null view reports failure, but the listener below is still attached.
                if (splashView != null) {
                    container.removeAllViews();
                    container.addView(splashView);
                } else {
                    callback.onAdFailed();
                }

                final boolean clickable = (tuiaiSplashAd.getInteractionType() == 4); // 是否下载类广告
                tuiaiSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(logTag, "TT onAdClicked");
                        if (clickable) {
                            callback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d(logTag, "TT onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(logTag, "TT onAdSkip");
                        // Skip and time-over both end the splash the same way, so the caller can
                        // continue in either case.
                        callback.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(logTag, "TT onAdTimeOver");
                        callback.onAdDismissed();
                    }
                });
            }
				
        }, 5000);
        return true;
    }
	
    /**
     * Runs when the delayed handler message fires. A TT type loads the TT interstitial, and any
     * other non-negative type goes to the AdShowUtils path rather than a QQ interstitial.
     */
    public static void doShowIntAd(final Activity activity) {
        if (!okToShowAd(activity)) return;
        Log.d(logTag, "Show int ad");

        int intType = getIntType(activity, false);
        if (intType == TT_ADTYPE) {
            loadTTInterstitialAd(activity);
        } else if (intType >= 0) {
            showFallbackInteraction(activity);
        }
    }

	/**
	 * Filled by processConfig and drained by downloadPendingPromptImages. Both run on the main
	 * thread, so they do not overlap.
	 */
	private static ArrayList<String> pendingPromptImages = new ArrayList<String>();
	private static ViewGroup promotContainer = null;
	
	/**
	 * Receives every package-added broadcast while registered, and reports action 1 only when the
	 * new package matches the one last sent to a store. It stays registered after a match.
	 */
	private static class AppInstallReceiver extends BroadcastReceiver {
        private String packageName="";
		@Override
		public void onReceive(Context context, Intent intent) {
		    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				if(packageName!=null && packageName.equals(this.packageName)) {
					reportMarketAction(context, this.packageName, 1);
				}
			}
		}
		public void setPackageName(String packageName){
			this.packageName = packageName;
		}
	}
	
	/**
	 * Blocking; DonwloadImgTask calls it from a background thread. Only one folder level is
	 * created with mkdir, and any existing file with the same name skips the download.
	 */
	public static void downloadPromptImg(String urlPath) {
		HttpURLConnection conn = null;
		try {
		    String filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "prompt").getAbsolutePath();
				
			File file =new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
			// The name keeps its leading slash, for example "/b.png". The File(parent, child)
			// constructor resolves it under the prompt folder, so it matches the name stored by
			// processConfig.
			String fileName = urlPath.substring(urlPath.lastIndexOf("/"));
			File imagePath =new File(file,fileName);

			if(imagePath.exists()) {
				return;
			}
			URL url=new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
			Bitmap bitmap;
			try (InputStream is = conn.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(is);
			}
			try (FileOutputStream outPut = new FileOutputStream(imagePath)) {
				// The image is re-encoded as PNG, whatever its original format. The quality value
				// 100 has no effect on PNG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
				outPut.flush();
			}
            Log.d(logTag, "downloadImg sucess ");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
	/**
	 * Downloads the URLs one after another on the AsyncTask worker. A failure in one URL is caught
	 * inside downloadPromptImg, so the rest still run.
	 */
	public static class DonwloadImgTask extends AsyncTask<ArrayList<String>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<String>... params) {
		    Log.d(logTag, "DownTask doInbackground");
			for(String url:params[0]){
				downloadPromptImg(url);
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Same algorithm as getBannerType, using the interstitial keys. For example, with no config it
	 * returns TT, a first fallback after TT returns QQ, and a second fallback returns -1.
	 */
	private static int getIntType(Activity activity, boolean isFallback) {
        if(isFallback){
            intRequestCount++;
        }else{
            intRequestCount = 0;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
        int type = -1;
        int last_ad_type = sharedPreferences.getInt("last_int_type", 0);
        int ad_mode = sharedPreferences.getInt(ADMODE_INT, AD_MODE_ONLY);
        int tt_first = sharedPreferences.getInt("ad_type_int", 0);
        int tt_second = sharedPreferences.getInt(ADTYPE_INT_1, 0);
        //many-to-one , first-come-first-serve
        type = tt_first == 0 ? TT_ADTYPE : tt_first;
        // Fallback calls always take this branch when the primary equals the last type used,
        // because loadTTInterstitialAd stores TT as last_int_type before loading.
        if ((ad_mode == AD_MODE_SWITCH || isFallback) && type == last_ad_type) {
            if (last_ad_type == TT_ADTYPE) {
                type = tt_second != 0 ? tt_second :
                        (preferFallbackType ? OPPO_ADTYPE : QQ_ADTYPE);
            } else if (last_ad_type == QQ_ADTYPE) {
                type = tt_second != 0 ? tt_second :
                        (preferFallbackType ? OPPO_ADTYPE : TT_ADTYPE);
            } else {
                type = tt_second != 0 ? tt_second : QQ_ADTYPE;
            }
        }
        Log.d(logTag, "getBannerType : " + type);
        // Only the first fallback keeps the value chosen above. Later ones return -1 unless
        // preferFallbackType allows exactly one more.
        if (isFallback && intRequestCount > 1) {
            if (preferFallbackType && intRequestCount == 2) {
                if (tt_first == 0) {
                    type = QQ_ADTYPE;
                } else {
                    type = tt_second != 0 ? OPPO_ADTYPE : (tt_first == QQ_ADTYPE ? TT_ADTYPE : QQ_ADTYPE);
                }
            } else {
                type = -1;
            }
        }
        Log.d(logTag, "getBannerType FINAL : " + type);
        return type;
	}

    /**
     * Cleared when a TT banner load starts and set in onAdShow. The 5-second check reads it to
     * detect an ad that loaded but never showed.
     */
    private static boolean ttBannerRendered = false;
    private static boolean ttIntRendered = false;
    private static void initTTSdk(Activity activity) {
        // The first caller's activity and the value of sTTDebug at that moment decide the SDK
        // setup for the whole process.
        if (ttSdkInited) return;
        ttSdkInited = true;
        TTAdSdk.init(activity, new TTAdConfig.Builder()
                .appId(AdInstanceID.getTTKey())
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(activity.getPackageName())
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(sTTDebug) //测试阶段打开
                .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .build());
    }

    /**
     * A primary call sets splashLoading to false, and the first fallback sets it to true and
     * proceeds. For example, with no config the primary is TT, the fallback after TT fails returns
     * QQ, and a second fallback returns -1.
     */
    private static int getSplashType(Activity activity, boolean isFallback) {
        if (isFallback && splashLoading) {
            return -1;
        }
        splashLoading = isFallback;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int lastType = sharedPreferences.getInt("last_splash_type", 0);
        int ad_mode = sharedPreferences.getInt(ADMODE_SPLASH, AD_MODE_ONLY);
        int tt_first = sharedPreferences.getInt(ADTYPE_SPLASH, 0);
        int tt_second = sharedPreferences.getInt(ADTYPE_SPLASH_1, 0);
        //many-to-one , first-come-first-serve
        int type = preferFallbackType && tt_first == 0 ? OPPO_ADTYPE :
                (tt_first == 0 ? TT_ADTYPE : tt_first);
        // Unlike the other selectors, the TT and QQ branches return at once, and the last branch
        // maps a repeated other type to the secondary type or to TT.
        if ((ad_mode == AD_MODE_SWITCH || isFallback) && type == lastType) {
            if (lastType == TT_ADTYPE) {
                if (preferFallbackType && tt_second == 0) {
                    type = OPPO_ADTYPE;
                } else {
                    return (tt_second == 0 ? QQ_ADTYPE :
                        tt_second);
                }
            } else if (lastType == QQ_ADTYPE) {
                if (preferFallbackType && tt_second == 0) {
                    type = OPPO_ADTYPE;
                } else {
                    return (tt_second == 0 ? TT_ADTYPE :
                        tt_second);
                }
            } else {
                type = tt_second == 0 ? TT_ADTYPE :
                    tt_second;
            }
        }
        return type;
    }

	
	/**
	 * The task gets its own copy, so clearing the shared list right away does not affect downloads
	 * already running. URLs queued later wait for the next resume.
	 */
	private static void downloadPendingPromptImages(){
            if (pendingPromptImages.isEmpty()) return;
			ArrayList<String> urls= new ArrayList<String>();
			@SuppressWarnings("unchecked")
			ArrayList<String> data = (ArrayList<String>)pendingPromptImages.clone();
			urls.addAll(data);
			DonwloadImgTask task = new DonwloadImgTask();
			task.execute(urls);
			pendingPromptImages.clear();
	}
		
	/**
	 * Records TT as the last interstitial type and clears the render flag before loading. A render
	 * failure is only logged, and the 5-second check below starts the fallback.
	 */
	private static void loadTTInterstitialAd(final Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        preference.edit().putInt("last_int_type", TT_ADTYPE).commit();
        ttIntRendered = false;
        initTTSdk(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTInt())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "TT Int load error : " + i + ", " + s);
                // Only a QQ result triggers the AdShowUtils fallback. That path does not schedule
                // the next interstitial, but TT's onAdDismiss does.
                if (getIntType(activity, true) == QQ_ADTYPE) {
                    showFallbackInteraction(activity);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                Log.d(logTag, "TT Int loaded");
                final TTNativeExpressAd ad = list.get(0);

                //timeout check
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the ad has not shown within 5 s of loading and the activity is still
                        // resumed, the selector is asked for a fallback.
                        if (!ttIntRendered && isResumed) {
                            Log.d(logTag, "TT Int No Render Reshow ");
                            if (getIntType(activity, true) == QQ_ADTYPE) {
                                showFallbackInteraction(activity);
                            }
                        }
                    }
                }, 5000);

                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        //destroy the ad
                        ad.destroy();
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d(logTag, "TT Int show");
                        if (!ttIntRendered) {
                            ttIntRendered = true;
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        Log.d(logTag, "TT Int render error : " + i + ", " + s);
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        Log.d(logTag, "TT Int render success ");
                        // The interstitial is shown only after rendering succeeds, because showing
                        // needs the rendered view.
                        ad.showInteractionExpressAd(activity);
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.d(logTag, "TT Int dismiss");
                        // Dismissal starts the next countdown and restores immersive mode, which
                        // the popup may have cleared.
                        showIntAd(activity);
                        hideSystemUi(activity);
                    }
                });
                ad.render();
                Log.d(logTag, "TT Int to render");
            }
        });

    }

    /**
     * Runs on every resume while the stored newsdk_version is above 2, which is the sdk value that
     * getAdConfig sends. The dialog cannot be cancelled, and its button opens this app's own store
     * page.
     */
    private static void showUpdateDialog(final Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int version = sharedPreferences.getInt("newsdk_version", 0);
        if (version <= 2) return;
        new AlertDialog.Builder(activity).setCancelable(false).setMessage("检测到您的版本过低，可以升级体验最新稳定版本")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(activity, activity.getPackageName(), true);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Compares local calendar dates. For example, a stored time from yesterday gives a different
     * yyyy-MM-dd string, so a fetch starts. The timestamp is written before the request, so a
     * failed fetch is not retried the same day.
     */
    public static void getAdConfig(final Activity activity) {
        Log.d(logTag, "getAdConfig ");
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        long lastCheckedTs = sharedPreferences.getLong("LastCheckTimestamp", 0);
        if (getDateToString(lastCheckedTs).equals(getDateToString(System.currentTimeMillis()))) {
            return;
        }
        sharedPreferences.edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        String productName = getProductName(activity);
        int marketType = getMarketType(activity);
        // A stored value of 0 means no fetch has ever started, so the first request of an install
        // sends new=true.
        boolean isNew = (lastCheckedTs == 0);
        String urlStr = String.format(
                "https://service.example/download/check.php?pr=%s&mt=%d&sdk=%d&new=%b&rd=%s",
                productName, marketType, 2, isNew, getRandomId(activity));
        UrlTask task = new UrlTask();
        task.callback = new Callback() {
            @Override
            public void onResponse(String response) {
                processConfig(activity, response);
            }
        };
        task.execute(urlStr);
    }

    /**
     * Formats the time in the device's default time zone, so the day boundary follows local time.
     */
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    /**
     * Shuffles the indices, then returns the first index whose entry is complete and whose package
     * is not installed. If none qualifies, it returns the first shuffled index, which
     * addPromoteView may then reject as empty.
     */
    private static int pickPromoteIndex(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        SharedPreferences mSharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int promote_count = mSharedPreferences.getInt("promote_count", 0);
        if (promote_count == 0) {
            return -1;
        }
        // For example, promote_count 3 gives [0,1,2] before shuffling. A count of 0 has already
        // returned -1.
        Integer[] someArray = new Integer[promote_count];
        for (int i = 0; i < someArray.length; i++) {
            someArray[i] = i;
        }
        shuffle(someArray);
        for (int i : someArray) {
            String imageName = mSharedPreferences.getString("img"+i, "");
            String url = mSharedPreferences.getString("url"+i, "");
            if (imageName.isEmpty() || url.isEmpty()) {
                continue;
            }
            try {
                pm.getApplicationInfo(url, 0);
            } catch (PackageManager.NameNotFoundException e){
                return i;
            }
        }
        return someArray[0];
    }
    private static void hideSystemUi(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Sticky immersive flags hide the status and navigation bars while keeping the layout
        // stable, so the bars reappear only briefly on a swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Returns whether the stored ad_switch is positive. Once the current time is past the fixed
     * timestamp parsed below, a stored 0 is rewritten as 1, so a remote 0 no longer disables ads
     * after that point.
     */
    public static boolean okToShowAd(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date disableDate = null;
        try {
            // Parsed in the default time zone. If parsing fails, disableDate stays null and the
            // stored switch value is used unchanged.
            disableDate = formatter.parse("2020-02-21 16:31:11");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
        int intSwitch = sharedPreferences.getInt("ad_switch", 0);
        Date curDate = new Date();
        if (disableDate != null && disableDate.before(curDate) && intSwitch == 0) {
            sharedPreferences.edit().putInt("ad_switch", 1).commit();
            intSwitch = 1;
        }
        return intSwitch > 0;
    }

    public static void removePromtView(){
		if(promotContainer != null){
			promotContainer.removeAllViews();
			promotContainer = null;
		}
	}

	public static void showIntAd(Activity activity){
    	// Removing the pending message first keeps at most one interstitial scheduled. The message
    	// holds a reference to the activity until it fires or is removed.
    	closeDelayHandler.removeMessages(0);
    	Message message=closeDelayHandler.obtainMessage(0, activity);
    	SharedPreferences mSharedPreferences=activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    	// The configured value is used directly as milliseconds. For example, a config value of
    	// 60000 gives one minute.
    	int delay_sec=mSharedPreferences.getInt(INT_CLOSE_DELAY, INT_CLOSE_DELAY_SEC); //180 sec
		closeDelayHandler.sendMessageDelayed(message, delay_sec);
	}

	/**
	 * Does the same as showFallbackInteraction.
	 */
	private static void showInteraction(Activity activity) {
        AdShowUtils.showInteraction(activity,
                AdPositionManager.getAdPlatform(activity, "4-1"),
                null);
    }

    public static void showPrivacyDialog(final Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Shown once per install and only while ads are enabled. The flag is written before the
        // dialog appears, so closing it without choosing still counts.
        if (!sharedPreferences.getBoolean("first_time_show_privacy", true) || !okToShowAd(activity)) return;
        sharedPreferences.edit().putBoolean("first_time_show_privacy", false).commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("隐私申明");
        builder.setMessage("我们非常注重用户隐私，遵循隐私政策和用户协议，在使用本软件时，除第三方广告服务，我们不收集任何用户信息");
        // The negative button only closes the dialog. The positive button opens the privacy page
        // through a VIEW intent.
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
            }
        });
        builder.setPositiveButton("查看隐私政策", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://service.example/privacy.html"));
                activity.startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * A config fetch is posted 4 s later whether or not ads are enabled. It returns false when ads
     * are off or the selector gives a negative type. True means only that a load started, and the
     * result arrives through the callback.
     */
    public static boolean showSplashAd(final Activity activity, final ViewGroup container, final AdCallback callback) {
        //fetch ad config after 4 sec
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdConfig(activity);
            }
        }, 4000);

        if (!okToShowAd(activity)) {
            return false;
        }

        // The TT SDK is initialised even when the QQ splash is chosen, so that a TT fallback can
        // load without waiting.
        initTTSdk(activity);
        Log.d(logTag, "add Splash");
        int splashType = getSplashType(activity, false);
        if (splashType == TT_ADTYPE) {
            loadTTSplashAd(activity, container, callback);
        } else if (splashType >= 0) {
            loadQQSplashAd(activity, container, callback);
        } else {
            return false;
        }
        return true;
    }

    private static Random random = new Random();
    // Implementing Fisher-Yates shuffle
    static public <T> void shuffle(T[] a) {
        // A Fisher–Yates pass from the end of the array: for each i it swaps a random slot in [0,
        // i) into position i-1. For length 3, j comes from 0..2 into slot 2, then from 0..1 into
        // slot 1, then 0 into slot 0.
        for (int i = a.length; i > 0; i--) {
            final int j = random.nextInt(i);
            final int k = i - 1;
            swap(a, j, k);
        }
    }

    static public <T> void swap(T[] a, int j, int k) {
        final T v = a[j];
        a[j] = a[k];
        a[k] = v;
    }

    /**
     * setActivity must be called before any callback, because every callback uses the activity
     * field. The callbacks also read the static interstitialAd.
     */
    static class QQInterstitialADListener implements UnifiedInterstitialADListener {
        Activity activity = null;

        @Override
        public void onADReceive() {
            // Shows the ad as a popup over the activity once it has loaded.
            AdInstanceImpl.interstitialAd.showAsPopupWindow(activity);
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i(logTag, "qq LoadInterstitialAd Fail:" + adError.getErrorMsg());
            // Only a TT result retries, and it uses the same interstitial fallback counter as the
            // TT loader.
            if (getIntType(activity, true) == TT_ADTYPE) {
                loadTTInterstitialAd(activity);
            }
        }

        @Override
        public void onADOpened() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClicked() {
            // A click closes the popup, and onADClosed then re-arms the timed interstitial.
            AdInstanceImpl.interstitialAd.close();
        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADClosed() {
            showIntAd(activity);
            hideSystemUi(activity);
        }

        @Override
        public void onVideoCached() {

        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
    }


}
