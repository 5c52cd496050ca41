/*
 * Uses the Robolectric runner as a launcher. The qualifiers give a landscape 800 by 480 dp mdpi
 * screen, and native graphics mode lets the decor view draw real pixels into the saved bitmap.
 */
package xmhq.xiyougame.uc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.uc.gamesdk.UCGameSDK;
import xmhq.xiyougame.notice.GameNotice;

/**
 * 启动游戏（不是测试，普通的测试命令不运行它）：
 * mvn test -Dtest=StartGame -Dxiyougame.server=127.0.0.1:8080
 * Robolectric 创建 xiyougame，跑过 UC SDK 的 4.5 秒延时，打开公告，
 * 打印游戏状态、网络状态和 sid，并把屏幕存为 target/xiyougame.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		xiyougame game = Robolectric.buildActivity(xiyougame.class).setup().get();
		// idleFor runs every main-looper task due within 4500 ms, the delayed SDK start included.
		// idle then runs what those tasks posted for the current moment, such as the SDK's
		// answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for the version check thread to end; the next idle shows any dialog it posted.
		game.checkVersion.join();
		shadowOf(Looper.getMainLooper()).idle();

		GameNotice.rtnNotice().getAnnouncements();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("游戏状态: " + game.getGameState());
		System.out.println("网络状态: " + game.getNetState());
		System.out.println("sid: " + game.gamePlatform());
		System.out.println("悬浮按钮显示: " + UCGameSDK.defaultSDK().isFloatButtonShown());

		View screen = game.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and ARGB_8888 keeps colour and
		// alpha for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/xiyougame.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("屏幕: " + png.getAbsolutePath());
	}
}
