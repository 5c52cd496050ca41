/*
 * Drives the push service under Robolectric by setting the system clock and interrupting the
 * service's sleeping worker thread so that it checks the time again. The first test then inspects
 * the broadcasts, the posted notification, the bright wake lock, the on/off setting and the
 * restart after destroy. The second test checks that a boot-completed broadcast starts the service
 * through its SEND_MSG_PUSH action.
 */
package xmhq.xiyougame.messagepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import xmhq.xiyougame.uc.R;
import xmhq.xiyougame.uc.xiyougame;

@RunWith(RobolectricTestRunner.class)
public class MsgPushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Found once per test by findPushThread; wakeAt interrupts it to force a time check.
	 */
	private Thread pushThread;

	// 把时钟拨到 day 日 hour:minute，叫醒推送线程，等它查完时间再睡
	private void wakeAt(int day, int hour, int minute) throws InterruptedException {
		// Seconds are set to 0, so each wake falls exactly on the minute given.
		Calendar time = Calendar.getInstance();
		time.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
		SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		pushThread.interrupt();
		// Waits until the interrupt flag has been consumed and the thread is back in a timed
		// sleep, which means one full time check has run. 500 tries of 10 ms allow about five
		// seconds before the assertion fails.
		for (int i = 0; pushThread.isInterrupted() || pushThread.getState() != Thread.State.TIMED_WAITING; i++) {
			assertTrue("推送线程没有再睡", i < 500);
			Thread.sleep(10);
		}
		// Runs main-looper work that the time check posted, so that its effects can be asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts push broadcasts sent since the test began, so the asserted totals only ever grow.
	 */
	private int pushBroadcasts() {
		int count = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("xmhq.xiyougame.GET_MSG_PUSH".equals(i.getAction())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Picks any thread in a timed wait whose stack holds a frame from MsgPushService or from a
	 * nested or anonymous class of it, since their names start with its name. It polls 500 times
	 * at 10 ms.
	 */
	private Thread findPushThread() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().startsWith(MsgPushService.class.getName()) && t.getState() == Thread.State.TIMED_WAITING) {
						return t;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("推送线程没有启动");
	}

	@Test
	public void pushOncePerWindowUnlessTurnedOff() throws Exception {
		xiyougame game = Robolectric.buildActivity(xiyougame.class).setup().get();
		// After one start command with start id 1, findPushThread expects the worker to be
		// sleeping.
		ServiceController<MsgPushService> service = Robolectric.buildService(MsgPushService.class).create().startCommand(0, 1);
		pushThread = findPushThread();
		NotificationManager nm = (NotificationManager) MsgPushService.msgService.getSystemService(Context.NOTIFICATION_SERVICE);

		// 11:59 is one minute before the noon window, so it must not push; 12:00 must give exactly
		// one broadcast.
		wakeAt(15, 11, 59);
		assertEquals(0, pushBroadcasts());
		wakeAt(15, 12, 0);
		assertEquals(1, pushBroadcasts());
		// Notification id 1 is the id the service is expected to post under.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("黑暗西游", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("主人，蜜桃成熟了，伦家等你来享用哦！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.icon);
		// With auto-cancel set, tapping the notification removes it.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(new ComponentName("xmhq.xiyougame.uc", "xmhq.xiyougame.uc.xiyougame"), tap.getComponent());
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertEquals("bright", shadowOf(screen).getTag());
		// 亮屏 5 秒，接收器不在主线程上等
		assertTrue(screen.isHeld());
		// Idling 5001 ms, one past the five seconds, must find the wake lock released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
		assertFalse(screen.isHeld());
		// Cleared so that the later null check proves no new notification was posted.
		nm.cancelAll();

		// 一个时段只推一次；离开时段后到 18 点再推
		wakeAt(15, 12, 2);
		// 12:02 is still inside the noon window, so the count stays 1.
		assertEquals(1, pushBroadcasts());
		wakeAt(15, 13, 0);
		game.setMsgPush(false);
		wakeAt(15, 18, 1);
		// Pushes are off since 13:00, yet the 18:01 wake still broadcasts (count 2) but posts no
		// notification.
		assertEquals(2, pushBroadcasts());
		assertNull(shadowOf(nm).getNotification(1));

		wakeAt(15, 19, 0);
		game.setMsgPush(true);
		wakeAt(16, 18, 0);
		// Turned back on at 19:00, after the evening window, so the next push is the next day's
		// 18:00, which broadcasts and also posts.
		assertEquals(3, pushBroadcasts());
		assertNotNull(shadowOf(nm).getNotification(1));

		// 服务被销毁后重新启动自己
		shadowOf(app).clearStartedServices();
		// Started services are cleared first, so the one found afterwards comes from the destroy
		// and interrupt, not from the first start.
		service.destroy();
		pushThread.interrupt();
		assertEquals(MsgPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsPushService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("xmhq.xiyougame.SEND_MSG_PUSH", start.getAction());
		// Resolving the intent through the package manager ties its action to MsgPushService as
		// the app declares it.
		assertEquals(MsgPushService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
	}
}
