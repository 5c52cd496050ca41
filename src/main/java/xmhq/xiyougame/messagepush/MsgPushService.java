/*
 * Runs a background polling thread that wakes every two minutes, reads the wall clock and
 * broadcasts the push action once near the start of hour 12 and once near the start of hour 18.
 * The thread and getTime() share hour, minute and msgFlag. msgFlag stops a second send within the
 * same hour, and getTime() rearms it once the hour moves on. Each start command holds a partial
 * wake lock, which is released on destroy. The static msgService field is how MsgPushReceiver
 * reaches a Context.
 */
package xmhq.xiyougame.messagepush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Calendar;

public class MsgPushService extends Service{
	
    PowerManager.WakeLock wakeLock = null;
    
	/**
	 * Loop condition for the polling thread; once onDestroy clears it, the thread exits after its
	 * current sleep.
	 */
	public boolean flag = true ;
	static MsgPushService msgService ;
	
	/**
	 * Both start at 0, so the first pass never matches; real clock values arrive only after the
	 * first sleep and getTime().
	 */
	private int hour = 0;
	private int minute = 0;
	private boolean msgFlag = true;
	private Thread pushThread = null;	// 轮询线程，一个服务只起一个
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		msgService = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	   	releaseWakeLock();
		flag = false;
		msgService = this;
        Intent localIntent = new Intent();
        localIntent.setClass(this, MsgPushService.class);  //销毁时重新启动Service
        this.startService(localIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		msgService = this;
		acquireWakeLock();
		flag = true;
		// A repeated start command only refreshes the wake lock and flag; each service instance
		// creates the thread just once.
		if(pushThread != null){
			return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
		}
		pushThread = new Thread(){
			public void run() {
				while(flag){
					// minute<3 gives a three-minute window, wider than the two-minute sleep, so a
					// poll normally lands inside it. For example, a poll at 12:01 sends, and
					// msgFlag then blocks the 12:03 poll.
					if(hour==12&&minute<3&&msgFlag){
						msgFlag = false;
						Intent i = new Intent("xmhq.xiyougame.GET_MSG_PUSH");
						sendBroadcast(i);
					}else if(hour==18&&minute<3&&msgFlag){
						msgFlag = false;
						Intent i = new Intent("xmhq.xiyougame.GET_MSG_PUSH");
						sendBroadcast(i);
					}
					try {
						Thread.sleep(2*60*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					getTime();
				}
			};
		};
		pushThread.start();
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}
	
	public void getTime(){
		//System.currentTimeMillis()返回从1970年1月1日 00:00:00 至今的毫秒数
		long time = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// This branch is empty on purpose: during hours 12 and 18 msgFlag keeps its value, so at
		// most one broadcast goes out per such hour.
		if(hour==12||hour==18){  //控制消息在12点和18点发出，发一次就可以了
			
		}else{
			msgFlag = true;  //离开发送时段后重置标志
		}
	}
	
    /**
     * 得到一个PowerManager.WakeLock
     */
    private void acquireWakeLock() 
    {   //创建一个PowerManager.WakeLock，保持CPU运行
        // The null check stops repeated start commands from creating or acquiring more than one
        // lock.
        if(wakeLock == null)
        {
        	wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
        			PowerManager.PARTIAL_WAKE_LOCK |
        			PowerManager.ON_AFTER_RELEASE, 
        			"");
        	if (wakeLock != null) 
        	{
        		wakeLock.acquire();
        	}
        }
    }
    
    /**
     * 释放WakeLock
     */
    private void releaseWakeLock() 
    {
    	if (wakeLock != null) 
    	{
    		wakeLock.release();
    		// Clearing the field lets a later acquireWakeLock() create and acquire a fresh lock.
    		wakeLock = null;
    	}
    }
}
