/*
 * Fetches the update reply on its own thread and compares its first token with the installed
 * versionCode. It posts a dialog to the UI thread only when the version is strictly newer and an
 * address follows it. Any failure, from the connection to parsing, is only logged.
 */
package xmhq.xiyougame.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import xmhq.xiyougame.uc.R;
import xmhq.xiyougame.uc.xiyougame;
import xmhq.xiyougame.uc.xiyougameConfig;

/**
 * 版本验证：在后台线程请求更新地址，服务器返回“最新版本号 安装包地址”，
 * 版本号高于当前版本时弹出更新对话框
 */
public class CheckVersionAndUpDate extends Thread
{
	public CheckVersionAndUpDate()
	{
		if (xiyougameConfig.GAME_VERSION_CHECK)
		{
			// The thread starts from the constructor. With GAME_VERSION_CHECK off it never runs,
			// so a join on it returns at once.
			start();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			String url = xiyougameConfig.TEST_MODEL ? xiyougameConfig.TEST_URL_UPDATE : xiyougameConfig.RELEASE_URL_UPDATE;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined with spaces, so the version and the address may come on one
				// line or on two.
				sb.append(line).append(' ');
			}
			reader.close();
			
			// Example: a reply of 2, a space and an address splits into two tokens; with installed
			// versionCode 1, 2 > 1 shows the dialog. An empty reply splits into one empty token,
			// so parseInt throws and the catch ends the check.
			String[] answer = sb.toString().trim().split("\\s+");
			int newVersion = Integer.parseInt(answer[0]);
			int curVersion = xiyougame.actInstance.getPackageManager()
					.getPackageInfo(xiyougame.actInstance.getPackageName(), 0).versionCode;
			// Requiring a second token keeps a version-only reply from reading past the array.
			if (newVersion > curVersion && answer.length > 1)
			{
				showUpdateDialog(answer[1]);
			}
		}
		catch (Exception e)
		{
			// 没有回答或回答有误：不提示更新，游戏继续
			Log.e("CheckVersionAndUpDate", "版本验证没有结果: " + e);
		}
	}
	
	// 弹出更新对话框，确定后打开安装包地址
	private void showUpdateDialog(final String apkUrl)
	{
		// The dialog has to be built on the UI thread, not on this background thread.
		xiyougame.actInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(xiyougame.actInstance);
				ab.setMessage(R.string.tb_label);
				ab.setPositiveButton(R.string.tb_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						xiyougame.actInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				});
				ab.setNegativeButton(R.string.tb_cancel, null);
				ab.show();
			}
		});
	}
}
