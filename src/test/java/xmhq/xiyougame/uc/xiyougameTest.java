/*
 * Robolectric tests for the game activity, run against the shared UC SDK singleton, whose state
 * tearDown resets after every test. Each test builds the activity with startGame and uses idle to
 * run the SDK answers and the delayed SDK start on the main looper. Views are found by walking the
 * decor view tree for a drawable resource, a button background or a text. The version test serves
 * replies from a local HTTP server bound to the xiyougame.server host and port.
 */
package xmhq.xiyougame.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;
import xmhq.xiyougame.checknet.GameReceiver;
import xmhq.xiyougame.messagepush.MsgPushService;
import xmhq.xiyougame.notice.GameNotice;
import xmhq.xiyougame.resumepanel.ResumePanel;

@RunWith(RobolectricTestRunner.class)
public class xiyougameTest {
	/**
	 * A single static instance, so login, payment and float button state carry over between tests
	 * unless tearDown clears them.
	 */
	private final UCGameSDK sdk = UCGameSDK.defaultSDK();
	private ActivityController<xiyougame> controller;
	private xiyougame game;

	// 宿主创建游戏
	private xiyougame startGame() {
		// resumeFlag is static, so it is cleared before each build to keep state from an earlier
		// test from changing how the new activity starts.
		ResumePanel.resumeFlag = false;
		// setup runs create, start, post-create and resume, then makes the window visible.
		controller = Robolectric.buildActivity(xiyougame.class).setup();
		game = controller.get();
		return game;
	}

	@After
	public void tearDown() {
		// Ends the SDK session (not inited, sid null), drops the float button and returns payments
		// to unpaid for the next test.
		sdk.exitSDK();
		sdk.destoryFloatButton(null);
		sdk.setPaymentsPaid(false);
	}

	/**
	 * Runs main-looper tasks due within millis of simulated time. idle(0) runs only what is due
	 * now, which includes the SDK answers, since they are posted without delay.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<View> views() {
		List<View> all = new ArrayList<View>();
		collect(game.getWindow().getDecorView(), all);
		return all;
	}

	/**
	 * Depth-first, each parent before its children, so lookups return the first match in tree
	 * order.
	 */
	private static void collect(View view, List<View> all) {
		all.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/**
	 * Returns the first ImageView whose drawable came from the given resource id, or null.
	 * ImageViews with no drawable are skipped.
	 */
	private View imageOf(int drawable) {
		for (View v : views()) {
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The back button is recognised only by its enter background, which both the notice and the
	 * resume panel use.
	 */
	private Button backButton() {
		for (View v : views()) {
			if (v instanceof Button && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.enter) {
				return (Button) v;
			}
		}
		return null;
	}

	/**
	 * Matches a TextView whose whole text equals the string resource.
	 */
	private TextView textOf(int string) {
		for (View v : views()) {
			if (v instanceof TextView && game.getString(string).equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		return null;
	}

	@Test
	public void startKeepsScreenOnRegistersAndInitialisesSdkAfterDelay() {
		startGame();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Display display = game.getWindowManager().getDefaultDisplay();
		// The scale factors are the display size over a 600 by 450 base. For example, a
		// 480-pixel-high display gives fScaleY = 480/450 ≈ 1.067.
		assertEquals(display.getWidth() / 600f, game.fScaleX, 0.0001f);
		assertEquals(display.getHeight() / 450f, game.fScaleY, 0.0001f);
		boolean netReceiver = false;
		// The activity must register a GameReceiver for CONNECTIVITY_ACTION.
		for (ShadowApplication.Wrapper w : shadowOf(game.getApplication()).getRegisteredReceivers()) {
			netReceiver |= w.broadcastReceiver instanceof GameReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(netReceiver);
		// Resolving the started intent shows that it reaches MsgPushService.
		Intent push = shadowOf(game).getNextStartedService();
		assertEquals(MsgPushService.class.getName(),
				game.getPackageManager().resolveService(push, 0).serviceInfo.name);
		assertNotNull(game.notice);
		assertNotNull(game.checkVersion);
		assertNotNull(game.panel);

		// 显示帧时时钟已走了几毫秒
		idle(4400);
		// The SDK start is due 4500 ms after launch, so at 4400 ms there is no init dialog and no
		// float button yet.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(sdk.isFloatButtonShown());
		idle(100);
		// 100 ms later the init progress dialog has been shown and closed again, login has
		// produced a sid, and the float button is created and shown.
		ProgressDialog init = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在初始化", shadowOf(init).getMessage().toString());
		assertFalse(init.isShowing());
		assertNotNull(sdk.getSid());
		assertTrue(sdk.isFloatButtonCreated());
		assertTrue(sdk.isFloatButtonShown());
	}

	@Test
	public void gamePlatformIsZeroBeforeLoginThenTheSid() {
		startGame();
		// Before login gamePlatform gives "0"; once the start sequence has run it gives the SDK
		// sid.
		assertEquals("0", game.gamePlatform());
		idle(4500);
		assertEquals(sdk.getSid(), game.gamePlatform());
	}

	@Test
	public void loginAndLogoutNotices() {
		startGame();
		// SDK 未初始化时登录返回 -10：先初始化再登录
		game.showLogin();
		// idle(0) delivers the -10 answer and then the answers of the init and login it triggers,
		// all posted without delay, so a sid exists afterwards.
		idle(0);
		String sid = game.gamePlatform();
		assertNotEquals("0", sid);

		// Logout code -11 must lead to a fresh login and so to a different sid.
		sdk.getLogoutNotifyListener().callback(-11, "");
		idle(0);
		assertNotEquals(sid, game.gamePlatform());

		sid = game.gamePlatform();
		sdk.getLogoutNotifyListener().callback(0, "");
		// Code 0 destroys the float button synchronously; after the posted answers run, the button
		// is shown again with a new sid.
		assertFalse(sdk.isFloatButtonCreated());
		idle(0);
		assertTrue(sdk.isFloatButtonShown());
		assertNotEquals(sid, game.gamePlatform());

		Dialog before = ShadowDialog.getLatestDialog();
		// Code -10 shows a new init progress dialog synchronously, and the posted init answer
		// dismisses it.
		sdk.getLogoutNotifyListener().callback(-10, "");
		Dialog init = ShadowDialog.getLatestDialog();
		assertNotSame(before, init);
		assertTrue(init.isShowing());
		idle(0);
		assertFalse(init.isShowing());
	}

	@Test
	public void payAnswersSetOrderIdAndPaySuccess() {
		startGame();
		idle(4500);
		// The role, name, CP transaction number and amount must reach the SDK's PaymentInfo
		// unchanged, together with UCSdkConfig.serverId.
		game.ucSdkPay("10086", "悟空", "cp-1", 6.0f);
		PaymentInfo info = sdk.getLastPayment();
		assertEquals("10086", info.getRoleId());
		assertEquals("悟空", info.getRoleName());
		assertEquals("cp-1", info.getTransactionNumCP());
		assertEquals(6.0f, info.getAmount(), 0);
		assertEquals(UCSdkConfig.serverId, info.getServerId());
		// Before any pay answer has arrived, reads give "1".
		assertEquals("1", game.getUcPayOrderId());
		idle(0);
		// 未付：没有订单
		assertEquals("-1", game.getUcPayOrderId());
		// A pay result is handed out by one read only: after it, reads give "1" again. Unpaid
		// gives "-1", paid gives the order id, and code -500 gives "0".
		assertEquals("1", game.getUcPayOrderId());
		assertFalse(game.paySuccess());

		// From now on the SDK answers pay with code 0 and a random order id.
		sdk.setPaymentsPaid(true);
		game.ucSdkPay("10086", "悟空", "cp-2", 30.0f);
		idle(0);
		assertTrue(game.paySuccess());
		String orderId = game.getUcPayOrderId();
		// The order id is random, so the test only checks that it is none of the marker values.
		assertFalse(orderId.equals("1") || orderId.equals("0") || orderId.equals("-1"));
		assertEquals("1", game.getUcPayOrderId());
		assertTrue(game.paySuccess());
		// paySuccess stays true across reads until resetPaySuccess clears it.
		game.resetPaySuccess();
		assertFalse(game.paySuccess());

		// Calls the last pay listener directly to reach a code that the SDK here never sends.
		sdk.getLastPayListener().callback(-500, null);
		assertEquals("0", game.getUcPayOrderId());
	}

	@Test
	public void payBeforeInitInitialisesAgainAfterDelay() {
		startGame();
		idle(4500);
		String sid = game.gamePlatform();
		// exitGame ends the SDK session, so the following pay is answered with -10.
		game.exitGame();
		idle(0);
		game.ucSdkPay("10086", "悟空", "cp-3", 6.0f);
		idle(4499);
		// A -10 pay answer schedules the SDK start again 4500 ms later. At 4499 ms gamePlatform
		// still gives the old sid; one millisecond on, a new login has replaced it.
		assertEquals(sid, game.gamePlatform());
		idle(1);
		assertNotEquals(sid, game.gamePlatform());
		assertTrue(sdk.isFloatButtonShown());
	}

	@Test
	public void exitGameExitsSdkAndDestroysFloatButton() {
		startGame();
		idle(4500);
		game.exitGame();
		idle(0);
		// exitGame clears the SDK sid and destroys the float button.
		assertNull(sdk.getSid());
		assertFalse(sdk.isFloatButtonCreated());
	}

	@Test
	public void volumeKeysMoveMusicVolumeOtherKeysGoToActivity() {
		startGame();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Starting at volume 5, one volume-up gives 6 and two volume-downs give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// 其他键交给 Activity：它处理返回键，不处理字母键；音量不变
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void gameStateFollowsLifecycle() {
		startGame();
		// rtnActivity must return the live activity instance.
		assertSame(game, xiyougame.rtnActivity());
		assertEquals(xiyougame.GAME_RESUME, game.getGameState());
		controller.pause();
		assertEquals(xiyougame.GAME_PAUSE, game.getGameState());
		controller.resume();
		assertEquals(xiyougame.GAME_RESUME, game.getGameState());
		controller.pause().stop().destroy();
		assertEquals(xiyougame.GAME_DESTORY, game.getGameState());
	}

	@Test
	public void resumePanelShowsAfterComingBackAndBackButtonRemovesIt() {
		startGame();
		assertNull(textOf(R.string.explain));
		// pause, stop and start stand for leaving the game and coming back; the start shows the
		// resume panel with background2 and both explain texts.
		controller.pause().stop().start();
		assertNotNull(imageOf(R.drawable.background2));
		assertNotNull(textOf(R.string.explain));
		assertNotNull(textOf(R.string.explain2));
		// The back button must remove every view of the panel and clear resumeFlag.
		backButton().performClick();
		assertNull(imageOf(R.drawable.background2));
		assertNull(textOf(R.string.explain));
		assertNull(textOf(R.string.explain2));
		assertNull(backButton());
		assertFalse(ResumePanel.resumeFlag);
	}

	@Test
	public void noticeShowsConfiguredPageAndBackRemovesIt() {
		startGame();
		GameNotice notice = GameNotice.rtnNotice();
		// The announcement state is false until getAnnouncements opens the page.
		assertFalse(notice.getAnnouncementsState());
		notice.getAnnouncements();
		assertTrue(notice.getAnnouncementsState());
		WebView page = null;
		for (View v : views()) {
			if (v instanceof WebView) {
				page = (WebView) v;
			}
		}
		// The page address is built from the xiyougame.server property plus /notice.do.
		assertEquals("http://" + System.getProperty("xiyougame.server") + "/notice.do",
				shadowOf(page).getLastLoadedUrl());
		assertNotNull(imageOf(R.drawable.background));
		assertNotNull(imageOf(R.drawable.title));
		backButton().performClick();
		assertFalse(notice.getAnnouncementsState());
		assertNull(imageOf(R.drawable.background));
		assertNull(imageOf(R.drawable.title));
		assertNull(backButton());
		// Back removes the WebView along with the images.
		for (View v : views()) {
			assertFalse(v instanceof WebView);
		}
	}

	@Test
	public void networkStateAndNoNetworkDialog() {
		startGame();
		assertTrue(game.getNetState());
		assertTrue(game.checkNetwork());
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		// While connected, a connectivity broadcast must not raise any dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how APNUtil sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(game.getNetState());
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		Button settings = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("设置", settings.getText().toString());
		settings.performClick();
		idle(0);
		// The Settings button opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

		// 没有网络时到了初始化：提示网络，不留下挡住游戏的初始化对话框
		idle(4500);
		// A different alert from the one shown earlier proves that the network prompt was raised
		// again at init time.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() throws Exception {
		// A one-element array, so the handler lambda reads whatever answer the test has set most
		// recently.
		final String[] answer = { "2 http://127.0.0.1/xiyougame.apk" };
		String[] server = System.getProperty("xiyougame.server").split(":");
		// Bound to the xiyougame.server host and port, so the version check of the activity
		// reaches this server.
		HttpServer http = HttpServer.create(new InetSocketAddress(server[0], Integer.parseInt(server[1])), 0);
		http.createContext("/updateurl.do", exchange -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			// Passing the body length sends a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		AlertDialog update;
		try {
			// join waits for the check thread, and idle(0) then shows the dialog it posted.
			startGame().checkVersion.join();
			idle(0);
			update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.tb_label), shadowOf(update).getMessage().toString());
			assertEquals(game.getString(R.string.tb_cancel),
					update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			Button confirm = update.getButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals(game.getString(R.string.tb_confirm), confirm.getText().toString());
			confirm.performClick();
			idle(0);
			Intent open = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("http://127.0.0.1/xiyougame.apk", open.getDataString());

			// 没有更新的版本（与当前版本号 1 相同）
			answer[0] = "1 http://127.0.0.1/xiyougame.apk";
			// Version 1 equals the installed versionCode, so no dialog may follow.
			startGame().checkVersion.join();
			idle(0);
			// The latest alert being the earlier one proves that no new dialog was made.
			assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			http.stop(0);
		}
		// 没有服务器
		startGame().checkVersion.join();
		// With the server stopped, the connection fails, the thread catches the exception, and
		// again no dialog appears.
		idle(0);
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void localMacAddressWithoutColons() {
		startGame();
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:11:f0:3c:5d");
		shadowOf(wifi).setConnectionInfo(info);
		// The MAC address comes back with its colons removed.
		assertEquals("021a11f03c5d", game.getLocalMacAddress());
		// Wi-Fi 关着时没有 MAC 地址
		shadowOf(info).setMacAddress(null);
		// With a null MAC the result is an empty string.
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("", game.getLocalMacAddress());
	}
}
