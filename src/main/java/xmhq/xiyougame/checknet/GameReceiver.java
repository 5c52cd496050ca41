/*
 * Checks for a connected network through APNUtil on every broadcast it gets, whatever its action.
 * When there is none, it asks the running game activity in xiyougame.actInstance to run
 * checkNetwork, which shows the network dialog.
 */
package xmhq.xiyougame.checknet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xmhq.xiyougame.uc.APNUtil;
import xmhq.xiyougame.uc.xiyougame;

/**
 * 网络状态变化的广播接收器
 */
public class GameReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 网络断开时弹出网络设置对话框
		if (!isNetConnected(context)) {
			xiyougame.actInstance.checkNetwork();
		}
	}

	// 网络是否连接
	public boolean isNetConnected(Context context) {
		return APNUtil.isNetworkAvailable(context);
	}
}
