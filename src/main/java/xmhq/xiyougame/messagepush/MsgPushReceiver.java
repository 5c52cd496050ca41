/*
 * Reacts to two broadcasts. After the device boots, it starts the push service by action, limited
 * to this package. On the push action sent by MsgPushService, and only when the config allows
 * pushes, it posts a notification that opens the launcher activity and briefly wakes the screen.
 * The notification and power services come from the running MsgPushService instance, not from the
 * receiver's own context, so that service must already have been created.
 */
package xmhq.xiyougame.messagepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import xmhq.xiyougame.uc.R;
import xmhq.xiyougame.uc.xiyougameConfig;

public class MsgPushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {	
			Intent i = new Intent("xmhq.xiyougame.SEND_MSG_PUSH");
			// Binding the implicit intent to this package means it can only resolve to a service
			// in this app.
			i.setPackage(context.getPackageName());
			context.startService(i);
		}else if(intent.getAction().equals("xmhq.xiyougame.GET_MSG_PUSH") && xiyougameConfig.isAcceptMsgPush()){
			//发送通知
			NotificationManager nm = (NotificationManager)MsgPushService.msgService.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification n = new Notification();
		    n.icon= R.drawable.icon;
		    n.tickerText = "黑暗西游";	               
		    n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		    n.flags = Notification.FLAG_AUTO_CANCEL;
		    Intent it = new Intent(Intent.ACTION_MAIN);
		    it.addCategory(Intent.CATEGORY_LAUNCHER);  
		    ComponentName cn = new ComponentName("xmhq.xiyougame.uc", "xmhq.xiyougame.uc.xiyougame");  
		    it.setComponent(cn);
		    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    // With request code 0 and no flags, every push reuses one PendingIntent for the same
		    // launcher intent.
		    PendingIntent pendingIntent = PendingIntent.getActivity(MsgPushService.msgService , 0, it,0);
  	   
		    n.contentIntent = pendingIntent;
		    n.extras.putCharSequence(Notification.EXTRA_TITLE, "黑暗西游");
		    n.extras.putCharSequence(Notification.EXTRA_TEXT, "主人，蜜桃成熟了，伦家等你来享用哦！");
		    // The fixed id 1 means a new push replaces the earlier notification instead of adding
		    // another one.
		    nm.notify(1,n);    
		    
		    //屏幕唤醒
		    PowerManager pm = (PowerManager) MsgPushService.msgService.getSystemService(Context.POWER_SERVICE);
		    PowerManager.WakeLock wl = pm.newWakeLock(
		    		PowerManager.SCREEN_DIM_WAKE_LOCK | 
		    		PowerManager.ACQUIRE_CAUSES_WAKEUP, 
		    		"bright");
		    wl.acquire(5*1000);	// 亮屏5秒后自动释放，不阻塞主线程
		}
	}
}
