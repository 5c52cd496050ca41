/*
 * Registered as a broadcast receiver, but onReceive takes no action on any intent.
 */
package xmhq.xiyougame.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveBroadcast extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
