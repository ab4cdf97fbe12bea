/*
 * Bridges a JavaScript engine and native Android services through static methods only. The script
 * side calls these methods to reach sign-in, billing, notifications, websockets, permissions and
 * device features. Native results go back as Js.eval calls that run named global script functions.
 * Calls that touch views or the socket are posted to the activity's UI thread through
 * Js.getCtx().runOnUiThread. Static state (cached channel, last receipt, background time,
 * script-ready flag, current socket) is shared across calls. jsEngineLoaded must run before
 * lifecycle and notification callbacks can reach the script.
 */
package com.norrotia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.java_websocket.framing.CloseFrame;

import java.net.URI;
import java.util.Date;

public class StaticHelper
{
	/**
	 * Cache for getDistributionChannel: null until the first call, then "" or one of the two
	 * recognised suffixes. Only that method assigns it, so the value holds for the process
	 * lifetime.
	 */
	static String stChannel;

	/**
	 * "Channel" and "Package" are answered locally, and every other key goes to FirebaseHelper;
	 * key must be non-null because equals is called on it first.
	 */
	public static String getUserInfo(String key) {
		if (key.equals("Channel")) {
			// for distinguish the channel
			return getDistributionChannel();
		} else if (key.equals("Package")) {
			return AppHelper.getInstance().getPackageName();
		}

		return FirebaseHelper.getInstance().getUserInfo(key);
	}

	public static boolean isLoggedIn() {
		boolean ret = FirebaseHelper.getInstance().isLoggedIn();
		Log.d("StaticHelper", "isLoggedIn()" + ret);
		return ret;
	}

	public static void setGoogleClientID(String id) {
		AppHelper.getInstance().setConfigString("google_client_id", id);
		GoogleSignInHelper.getInstance().init();
	}

	public static void loginByGoogleSignIn() {
		FirebaseHelper.getInstance().signInByGoogle();
	}

	public static void loginByFacebook() {
		FirebaseHelper.getInstance().signInByFacebook();
	}

	/**
	 * Unlike the Google and Facebook logins, which run on the caller's thread, guest sign-in is
	 * posted to the UI thread.
	 */
	public static void loginAsGuest() {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				FirebaseHelper.getInstance().signInAsGuest();
			}
		});
	}

	public static void onLoginFinished() {
		Js.eval("onNativeLoginCompleted()");
	}

	// returns the thread ID
	public static int getCurrentThreadID() {
		// Thread ids are long; the cast keeps only the low 32 bits, so an id of 4294967297 would
		// come back as 1.
		return (int)Thread.currentThread().getId();
	}

	/**
	 * Store routing used here, in getIAPPrice and in buyIAP: only the "samsung" channel uses
	 * SamsungPaymentHelper, and every other channel, including "" and "huawei", uses Google
	 * billing.
	 */
	public static void setIAPList(String list) {
		if (getDistributionChannel().equals("samsung"))
			SamsungPaymentHelper.getInstance().setIAPList(list);
		else
			GoogleBillingHelper.getInstance().setIAPList(list);
	}

	public static String getIAPPrice(String id) {
		String price;
		if (getDistributionChannel().equals("samsung"))
			price = SamsungPaymentHelper.getInstance().getIAPPrice(id);
		else
			price = GoogleBillingHelper.getInstance().getIAPPrice(id);

		// A null price becomes "" so the script side always receives a string.
		if (price == null) return "";
		return price;
	}

	public static void buyIAP(String sku) {
		if (getDistributionChannel().equals("samsung")) {
			SamsungPaymentHelper.getInstance().buyIAP(sku);
		} else {
			GoogleBillingHelper.getInstance().buyItem(sku);
		}
	}

	/**
	 * Holds the last receipt; each successful purchase overwrites it, so the script must call
	 * getReceipt after onNativePurchaseCompleted and before another purchase completes.
	 */
	private static String orderInfo;
	public static void onPurchaseSucceed(String receipt) {
		Log.d("StaticHelper", "onPurchaseSucceed: " + receipt);
		orderInfo = receipt;
		// The callback carries no data; the receipt itself is fetched by the script through
		// getReceipt.
		Js.eval("onNativePurchaseCompleted('')");
	}

	public static void finishIAPTransaction(final String orderID) {
	}

	public static String getReceipt() {
		Log.d("StaticHelper", "getReceipt: " + orderInfo);
		if (orderInfo == null) return "";
		return orderInfo;
	}

	public static void setTrafficThreadTag() {
		// Uses the same truncated thread id as getCurrentThreadID, so traffic stats can be matched
		// to the id the script sees.
		TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
	}

	/**
	 * Each ad entry point below first checks AppHelper's bBestGoAds flag and returns at once when
	 * it is false.
	 */
	public static void showVideoAds() {
		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void showPopupAds(final String posID) {
		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void showNativeAds() {
		Log.d("StaticHelper", "showNativeAds");

		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void hideNativeAds() {
		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

    public static void showNativeAds2() {
        Log.d("StaticHelper", "showNativeAds2");

		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void hideNativeAds2() {
		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

	public static void setNativeAdsPopup(final boolean bPopup) {
		Log.d("StaticHelper", "setNativeAdsPopup");

		if (false == AppHelper.getInstance().bBestGoAds) return;

		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static boolean isNativeAdsEnabled() {
		if (false == AppHelper.getInstance().bBestGoAds) return false;
		return false;
	}

	public static boolean isNativeAdLoaded() {
		if (false == isNativeAdsEnabled()) return false;
		return false;
	}

	public static void openApp(final String pkgName) {
		AppHelper.getInstance().openApp(pkgName);
	}

	public static String getFCMToken() {
		String token = FirebaseHelper.getInstance().getFCMToken();
		// A null token becomes "" so the script gets a string.
		if (token == null) return "";
		return token;
	}

	/**
	 * The amount is spliced in as a numeric literal, so 50 becomes onNativeVideoReward(50).
	 */
	public static void onVideoReward(int amount) { Js.eval("onNativeVideoReward(" + amount + ")"); }
	public static void onVideoAdsReady() { Js.eval("onNativeVideoAdsReady()"); }
	public static void onPopupAdsReady() { Js.eval("onNativePopupAdsReady()"); }
	public static void onAdClosed() { Js.eval("onNativeAdClosed()"); }

	/**
	 * Wall-clock milliseconds of the last background event; 0 means no background event has been
	 * recorded since start.
	 */
	private static long nBGTime = 0;
	/**
	 * Set once by jsEngineLoaded and never cleared; until then, background, foreground and
	 * notification-start events are dropped, not queued.
	 */
	private static boolean bJSReady = false;
	public static void onGoesBackground() {
		if (false == bJSReady) return;
		nBGTime = (new Date()).getTime();
		Js.eval("onNativeGoesBackground()");
	}

	public static void onGoesForeground() {
		if (false == bJSReady) return;
		// With no recorded background time there is nothing to measure, so no foreground event is
		// sent.
		if (nBGTime == 0) return;
		long nNow = (new Date()).getTime();
		// Only absences longer than 30000 ms notify the script: going to background at 100000 and
		// returning at 125000 gives 25000 and stays silent, while returning at 131000 gives 31000
		// and fires. nBGTime is not cleared here, so each return is measured from the last
		// background event.
		if ((nNow - nBGTime) > 30*1000) {
			Js.eval("onNativeGoesForeground()");
		}
	}

	public static void jsEngineLoaded() {
		bJSReady = true;
	}

	public static String getClientVersion() {
		return AppHelper.getInstance().getVersion();
	}

	public static void openURL(String urlLink) {
		Uri webpage = Uri.parse(urlLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		AppHelper.getInstance().getContext().startActivity(intent);
	}

	public static String getDistributionChannel()
	{
		// The channel is computed once and cached. A package ending in "huawei" or "samsung"
		// yields that suffix; any other yields "". For "com.norrotia.samsung" the suffix is
		// "samsung". A name with no dot gives lastIndexOf -1, so the whole name becomes the
		// suffix.
		if (stChannel != null) return stChannel;

		String packageName = AppHelper.getInstance().getPackageName();
		String suffix = packageName.substring(packageName.lastIndexOf('.') + 1);
        // "" is stored before the checks, so an unrecognised package also caches a non-null value
        // and later calls return early.
        stChannel = "";
		if (suffix.equals("huawei")) {
			stChannel = suffix;
		} else if (suffix.equals("samsung")) {
			stChannel = suffix;
		}

        Log.d("StaticHelper", "pkg:" + packageName + " suffix:" + suffix + " stChannel:" + stChannel);
		return stChannel;
	}

	/**
	 * The in-app review runs in two asynchronous steps: request a ReviewInfo, then launch the flow
	 * with it. Both outcomes are ignored and nothing is reported back to the script.
	 */
	public static void openRateLink() {
		final Activity context = AppHelper.getInstance().getContext();
		ReviewManager manager = ReviewManagerFactory.create(context);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// The flow has finished. The API does not indicate whether the user
					// reviewed or not, or even whether the review dialog was shown. Thus, no
					// matter the result, we continue our app flow.
				});
			} else {
				// There was some problem, continue regardless of the result.
			}
		});
	}

	public static void showFeedbackForm(String title) {
		Uri email = Uri.parse("mailto:support@studio.example");
		Intent intentSendEmail = new Intent(Intent.ACTION_SENDTO, email);

		intentSendEmail.putExtra(Intent.EXTRA_SUBJECT, title);
		// The chooser lets the user pick the mail app; title becomes the subject.
		AppHelper.getInstance().getContext().startActivity(Intent.createChooser(intentSendEmail, "Please choose mail app"));
	}

    public static void onBackPressed() {
		Log.d("StaticHelper", "onBackPressed");
		Js.eval("onAndroidBackPressed()");
    }

    /**
     * The parameters are passed on in a different order: scheduleNotification receives interval,
     * header, message, nid, data.
     */
    public static void addLocalNotification(final float nInterval, final String nid, final String header, final String message, final String data) {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				AppHelper.getInstance().scheduleNotification(nInterval, header, message, nid, data);
			}
		});
    }

	public static void onStartFromNotification(String data) {
		if (false == bJSReady) return;
		// A null data value reaches the script as the text 'null', because escapeJsString returns
		// null and Java string concatenation renders it as "null".
		Js.eval("onLoadFromNotification('" + escapeJsString(data) + "')");
    }

	// escapes text placed inside a single-quoted JS string literal
	private static String escapeJsString(String text) {
		// Backslashes are doubled before quotes are escaped; otherwise the backslash added before
		// each quote would itself be doubled. For example it's becomes it\'s and a\b becomes a\\b.
		// U+2028 and U+2029 are escaped because older JS engines treat them as line terminators
		// inside a string literal.
		if (text == null) return null;
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

    public static String getNotificationData() {
		// Lookup order is AppHelper's stored data first, then the messaging service's static
		// mesgData, then "".
		String nota = AppHelper.getInstance().getNotificationData();

		if (nota == null)
			nota = MyFirebaseMessagingService.mesgData;

		if (nota == null)
			return "";

		return nota;
    }

	public static void saveFCMToken() {
		Js.eval("onReceiveFCMToken()");
	}

	public static void unlockAchievement(String achievementName) {
		GameServiceHelper.getInstance().unlockAchievement(achievementName);
	}

    public static void showAchievements() {
		GameServiceHelper.getInstance().showAchievements();
    }

	public static void logEvent(String screen, String paramKey, float paramVal) {
		FirebaseHelper.getInstance().logEvent(screen, paramKey, paramVal);
	}

    /**
     * Both values are read straight from fields that AppHelper fills; no measurement happens here.
     */
    public static int getScreenWidth() { return AppHelper.getInstance().nScreenWidth; }
	public static int getScreenHeight() { return AppHelper.getInstance().nScreenHeight; }

	/**
	 * disableScreenSaver passes true and enableScreenSaver passes false; what the flag means is
	 * decided inside AppHelper.
	 */
	public static void disableScreenSaver() {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				AppHelper.getInstance().setScreenSaverState(true);
			}
		});
	}

	public static void enableScreenSaver() {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				AppHelper.getInstance().setScreenSaverState(false);
			}
		});
	}

    public static boolean hasNotchInScreen() {
        Activity activity = AppHelper.getInstance().getContext();
		boolean ret = false;
        // From API 28 the answer comes from the display cutout in the decor view's root insets.
        // Older devices are checked by four manufacturer names compared ignoring case, and any
        // other manufacturer gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ret = activity.getWindow().getDecorView()
                    .getRootWindowInsets()
                    .getDisplayCutout() != null;
        } else {
            // 先判断是否是刘海屏
            String manufacturer = Build.MANUFACTURER;
			if (manufacturer == null) return false;
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                ret = hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                ret = hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                ret = hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                ret = hasNotchVIVO(activity);
            }
        }

        return ret;
    }

    // 华为刘海屏判断
    private static boolean hasNotchHw(Activity activity) {
        return false;
    }

    private static boolean hasNotchXiaoMi(Activity activity) {
        return false;
    }

    private static boolean hasNotchOPPO(Activity activity) {
        // Answered by asking the package manager for a vendor system feature.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchVIVO(Activity activity) {
        return false;
    }

	public static String getDeviceLanguage() {
		return AppHelper.getInstance().getDeviceLanguage();
	}

	/**
	 * The single current socket client. Connect replaces it and disconnect sets it to null, both
	 * on the UI thread, while the status getters read it from the caller's thread.
	 */
	private static MyWebSocketClient _websocket;
	public static void WebSocketConnect(final String _addr) {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				// close(code) also ends a socket that is still connecting, where close() does nothing
				if (_websocket != null) {
					_websocket.close(CloseFrame.NORMAL);
				}
				// A malformed address makes URI.create throw IllegalArgumentException inside this
				// Runnable, after any previous socket has already been closed.
				URI uri = URI.create(_addr);
				_websocket = new MyWebSocketClient(uri);
				_websocket.connect();
			}
		});
	}

	public static void WebSocketDisconnect() {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				if (_websocket != null) {
					_websocket.close(CloseFrame.NORMAL);
					// Cleared so that the status getters report false and sendMessage does
					// nothing.
					_websocket = null;
				}
			}
		});
	}

	public static boolean isWebSocketConnected() {
		if (_websocket != null) {
			// Reads the client's own flag; with no client, both getters return false.
			return _websocket.bIsConnected;
		}
		return false;
	}

	public static boolean isWebSocketConnecting() {
		if (_websocket != null) {
			return _websocket.bIsConnecting;
		}
		return false;
	}

	public static void onWebSocketConnected() {
		Js.eval("onWebSocketConnected()");
	}

	public static void onWebSocketClosed() {
		// A normal close and an error both go to onWebSocketClosed, so the script tells them apart
		// by the reason text, where 'closed' marks a normal close.
		Js.eval("onWebSocketClosed('closed')");
	}

	public static void onWebSocketError(String errMsg) {
		Js.eval("onWebSocketClosed('" + escapeJsString(errMsg) + "')");
	}

	public static void onWebSocketMessage(String mesg) {
		// The message is escaped into a single-quoted literal and re-parsed as JSON by the script.
		// For {"s":"a\nb"} with a literal backslash, the backslash is doubled here and restored by
		// JS, so JSON.parse sees the original text.
		Js.eval("onWebSocketMessage(JSON.parse('" + escapeJsString(mesg) + "'));");
	}

	public static void sendMessage(final String _mesg) {
		Js.getCtx().runOnUiThread(new Runnable() {
			public void run() {
				// Messages sent while no client exists are dropped without any notice to the
				// script.
				if (_websocket == null)
					return;
				_websocket.sendMessage(_mesg);
			}
		});
	}

	public static boolean hasMicrophonePermission() {
		return AppHelper.getInstance().hasMicrophonePermission();
	}

	public static void grantMicrophonePermission() {
		AppHelper.getInstance().grantMicrophonePermission();
	}

	public static void onMicrophonePermissionResult(boolean bGranted) {
		// The boolean is passed to the script as a JS literal.
		if (bGranted) {
			Js.eval("onGrantMicrophone(true)");
		} else {
			Js.eval("onGrantMicrophone(false)");
		}
	}

	public static boolean canWriteExternalStorage() {
		return AppHelper.getInstance().bWriteExternalStorage;
	}

	public static void vibrateDevice() {
		Activity context = AppHelper.getInstance().getContext();
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		//deprecated in API 26
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Both branches vibrate for 1000 ms; on API 26 and later the default amplitude is
			// used.
			v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			v.vibrate(1000);
		}
	}

	public static void requestPermissions() {
		AppHelper.getInstance().requestPermission();
	}

	public static void onGrantPermissions() {
		Js.eval("onPermissionGranted()");
	}

	public static void startChooseImage() {
		AppHelper.getInstance().startPickImage();
	}

	public static void onPickImageFinish() {
		Js.eval("onUserChoosePhotoFinished()");
	}

	public static String getUserPhotoData() {
		// Base64 image data left by the picker; read it after onNativeUserChoosePhotoFinished
		// fires, since null becomes "".
		String data = AppHelper.getInstance().base64ImageData;
		if (data == null) data = "";
		return data;
	}

	public static void copyToClipboard(String text) {
		try {
			Activity context = AppHelper.getInstance().getContext();
			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Any exception while copying is only logged, so the script receives no failure
			// signal.
			ClipData clip = ClipData.newPlainText("Label", text);
			clipboard.setPrimaryClip(clip);
		} catch (Exception e) {
			Log.d("StaticHelper", "copyToClippboard() failed: " + e.toString());
		}
	}

	public static void setAdMobVideoID(final String placeID) {
	}

	public static void setAdMobPopupID(final String placeID) {
	}

	public static void setAdMobAppID(final String placeID) {
	}
}
