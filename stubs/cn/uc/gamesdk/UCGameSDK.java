// 替身（stand-in）：UC 游戏 SDK（登录和支付）不在此处，这是让游戏代码能运行的简单替身。
// 它不联网、不收钱：回答都在主线程上稍后送出；支付一律答未付（-2，没有订单），
// 除非测试自己调用 setPaymentsPaid(true)。退出通知监听、悬浮按钮状态和最后一次支付留给测试查看。
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();

	private boolean inited = false;
	private String sid = null;
	private boolean paymentsPaid = false;
	private boolean floatButtonCreated = false;
	private boolean floatButtonShown = false;
	private UCCallbackListener<String> logoutNotifyListener;
	private PaymentInfo lastPayment;
	private UCCallbackListener<OrderInfo> lastPayListener;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		logoutNotifyListener = listener;
	}

	/**
	 * This stub has an empty body and ignores the orientation, while the real SDK lays out its own
	 * login and payment screens in it.
	 */
	public void setOrientation(UCOrientation orientation) {
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gpi,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		// This stub ignores the context and game parameters and always answers 0, while the real
		// SDK can answer initialisation with a failure code.
		inited = true;
		answer(listener, 0, "init");
	}

	public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		if (!inited) {
			answer(listener, -10, "not inited");
			return;
		}
		sid = UUID.randomUUID().toString();
		answer(listener, 0, "login");
	}

	public String getSid() {
		return sid;
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		checkListener(listener);
		floatButtonCreated = true;
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible) throws UCCallbackListenerNullException {
		// x and y are ignored in this stub, while the real SDK places the button at that position.
		floatButtonShown = floatButtonCreated && visible;
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonCreated = false;
		floatButtonShown = false;
	}

	public void exitSDK() {
		inited = false;
		sid = null;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		lastPayment = info;
		lastPayListener = listener;
		if (!inited) {
			answer(listener, -10, null);
		} else if (paymentsPaid) {
			answer(listener, 0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount(), 0, "stand-in"));
		} else {
			answer(listener, -2, null);
		}
	}

	// 以下只供测试使用
	public void setPaymentsPaid(boolean paid) {
		paymentsPaid = paid;
	}

	public UCCallbackListener<String> getLogoutNotifyListener() {
		return logoutNotifyListener;
	}

	public boolean isFloatButtonCreated() {
		return floatButtonCreated;
	}

	public boolean isFloatButtonShown() {
		return floatButtonShown;
	}

	public PaymentInfo getLastPayment() {
		return lastPayment;
	}

	public UCCallbackListener<OrderInfo> getLastPayListener() {
		return lastPayListener;
	}

	private static void checkListener(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	private static <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
