/*
 * Hosts the Cocos2d-x game activity and connects it to the UC game SDK. onCreate records the
 * screen size and scale factors, registers a connectivity receiver and starts the push service,
 * then runs ucSdkInit 4.5 seconds later. A successful init callback calls showLogin, and the login
 * callback stores the session id, then creates and shows the float button. Logout, init-failure
 * and payment callbacks loop back into ucSdkInit or ucSdkLogin, and lifecycle callbacks write the
 * static game_state. Payment results reach callers only by polling paySuccess() and
 * getUcPayOrderId().
 */
package xmhq.xiyougame.uc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

import xmhq.xiyougame.checknet.GameReceiver;
import xmhq.xiyougame.notice.GameNotice;
import xmhq.xiyougame.resumepanel.ResumePanel;
import xmhq.xiyougame.update.CheckVersionAndUpDate;

@SuppressLint("NewApi") @TargetApi(11)
public class xiyougame extends Cocos2dxActivity {
	private int 	SCREEN_WIDTH;
	private int 	SCREEN_HEIGHT;
	/**
	 * Filled from the SDK after a login callback with code 0; gamePlatform reports "0" while it is
	 * null or empty.
	 */
	private String mySid = "";	// 用户的SessionID
	
	// 分享和支付状态
	private boolean shareComplete = false;
	/**
	 * Set true only by payResultListener on status 0 with a non-null order, and cleared only by
	 * resetPaySuccess, so it stays true until a caller acknowledges it.
	 */
	private boolean paySuccess	  = false;
	private AudioManager mAudioManager;
	
	// UC支付订单号
	private String ucPayOrderId = "1";
	public ResumePanel   panel   = null;
	public GameNotice	 notice  = null;
    public CheckVersionAndUpDate checkVersion = null;
    /**
     * Ratios of the real screen to a 600x450 layout, computed in onCreate; for example, a 1200x900
     * display gives 2.0 and 2.0.
     */
    public float fScaleX = 1;
    public float fScaleY = 1;
	
	// 游戏当前状态
	public static final int GAME_CREATE  = 0;
	public static final int GAME_START   = 1;
	public static final int GAME_RESUME  = 2;
	public static final int GAME_PAUSE   = 3;
	public static final int GAME_STOP    = 4;
	public static final int GAME_DESTORY = 5;
	public static final int GAME_RESTART = 6;
	/**
	 * Static, so it is shared by every instance; this class writes only GAME_CREATE, GAME_RESUME,
	 * GAME_PAUSE and GAME_DESTORY to it.
	 */
	public static int game_state = GAME_CREATE;
	
	// 网络状态变化的广播接收器
	private GameReceiver myReceiver;
	
	// 游戏上下文对象
    public static xiyougame actInstance = null;

	static {
		// Loaded in the static initializer so the native library is in place before onCreate or
		// any native call runs.
		System.loadLibrary("game");
	}
	
	// 游戏初始化操作
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		System.gc();
		super.onCreate(savedInstanceState);

		// 设置游戏永不熄屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 游戏上下文
		actInstance = this;
		
		// 获取屏幕的尺寸
		Display display = getWindowManager().getDefaultDisplay();
		SCREEN_WIDTH  = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
		fScaleX = (float)SCREEN_WIDTH/600;
		fScaleY = (float)SCREEN_HEIGHT/450;
		game_state = GAME_CREATE;
		
		// 注册广播接收器
		myReceiver = new GameReceiver();
		// Listens only for connectivity changes; the receiver is unregistered in onDestroy, and
		// getNetState relies on it having been created here.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, mFilter);
		
		// 启动PUSH服务
		Intent sendIntent = new Intent("xmhq.xiyougame.SEND_MSG_PUSH");
		// Restricting the implicit intent to this app's package lets startService reach the app's
		// own push service, since newer Android versions reject implicit service intents.
		sendIntent.setPackage(getPackageName());
		startService(sendIntent);
		
		// 游戏音效音量键的控制
		mAudioManager = (AudioManager) xiyougame.this
				.getSystemService(Context.AUDIO_SERVICE);
		
		notice  = new GameNotice();
		checkVersion = new CheckVersionAndUpDate();
		panel   = new ResumePanel();
		
		Runnable r = new Runnable(){
			@Override
			public void run(){
				ucSdkInit();
			}
		};
		
		// The Handler binds to the main thread's looper, so ucSdkInit runs on the UI thread, which
		// the ProgressDialog it shows requires.
		Handler h = new Handler();
		h.postDelayed(r, 4500);
	}
	
	/**
	 * Volume keys move the music stream one step and show the system volume UI; returning true
	 * consumes them so super does not handle them again, while all other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int iCtrlIdx = AudioManager.STREAM_MUSIC;
		int curVolume = mAudioManager.getStreamVolume(iCtrlIdx);
		boolean bKeyProc = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				bKeyProc = true;
				mAudioManager.setStreamVolume(iCtrlIdx, ++curVolume,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				bKeyProc = true;
				mAudioManager.setStreamVolume(iCtrlIdx, --curVolume,
						AudioManager.FLAG_SHOW_UI);
				break;
		}
		if (bKeyProc) {
			return bKeyProc;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 页面返回时的处理事件
	 */
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
	    super.onActivityResult(requestCode, resultCode, data);    
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		game_state = GAME_RESUME;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Raised on every pause so that the next onStart asks the panel to fetch announcements.
		ResumePanel.resumeFlag = true;
		game_state = GAME_PAUSE;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		if (ResumePanel.resumeFlag) {
			if (panel != null) {
				panel.getAnnouncements();
			}
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		/* 移除广播接收器 */
		if (myReceiver != null)
			unregisterReceiver(myReceiver);
		
		game_state = GAME_DESTORY;
		super.onDestroy();
	}
	
	public static final xiyougame rtnActivity() {
		return actInstance;
	}
	
	/**
	 * 设置是否接收消息推送
	 */
	public void setMsgPush(boolean isAcceptMsgPush) {
		xiyougameConfig.setAcceptMsgPush(isAcceptMsgPush);
	}
	
	// 获取网络连接状态
	public boolean getNetState() {
		// Depends on myReceiver, which onCreate creates, so this must not be called before
		// onCreate.
		return myReceiver.isNetConnected(this);
	}
	
	// 获取游戏当前状态
	public int getGameState() {
		return game_state;
	}
	
	// 退出游戏
	public void exitGame() {
		// exitSDK runs at once, while destroying the float button is posted to the UI thread and
		// so runs afterwards.
		ucSdkExit();
		ucSdkDestoryFloatButton();
	}
	
	/**
	 * 获取当前的MAC地址
	 * @return MAC地址字符串
	 */
	public String getLocalMacAddress() {
	    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();   
	    // Colons are removed by splitting and re-joining, so "aa:bb" becomes "aabb"; a null
	    // address is treated as empty, so the result is empty too.
	    String[] s = (info.getMacAddress() == null ? "" : info.getMacAddress()).split(":");	// Wi-Fi关闭时没有MAC地址
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < s.length; i++) {
	    	sb.append(s[i]);
	    }
        System.out.print(sb.toString());
	    return sb.toString(); 
	} 
	
	public void showLogin(){
		ucSdkLogin();
	}
	
	public String gamePlatform() {
		return mySid == null || mySid.equalsIgnoreCase("") ? "0" : mySid;
	}
	
	public void buyCommodity(int goodsId, float fee) {
	}
	
	public boolean paySuccess() {
		return paySuccess;
	}
	
	public void resetPaySuccess() {
		paySuccess = false;
	}
	
	public boolean checkNetwork() {
		boolean flag = true;
		// Returns false right away while the dialog is still open: "设置" opens system settings with
		// request code 0, and "退出" ends the whole process.
		if(!APNUtil.isNetworkAvailable(this)){
			//没有网络连接，弹出网络设置对话框
			flag = false;
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(Settings.ACTION_SETTINGS);
					startActivityForResult(intent,0);
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			ab.show();
		}
		return flag;
	}
	
	//下面是uc的初始化和登陆
	private void ucSdkInit(){
		// Not cancellable, so every path below dismisses it: the init callback, both catch blocks,
		// and the no-network branch.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "正在初始化", true);
		dialog.setCancelable(false);
		if(checkNetwork()){
			try {
				// Routes SDK logout notices: -10 re-runs init, -11 reopens login, and 0 removes
				// the float button before reopening login.
				UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
					@Override
					public void callback(int statuscode, String msg) {
						String s = "游戏接收到用户退出通知。"+msg+statuscode;
						Log.e("UCGameSDK", s);
						if(statuscode == -10){//-10 初始化失败
							//游戏开始执行初始化操作 
							ucSdkInit();
						}
						if(statuscode == -11){//-11  登录退出
							//此处需要重新调用sdk 登录界面
							ucSdkLogin();
						}
						if(statuscode == 0){//0成功
							//用户成功退出游戏回调
							ucSdkDestoryFloatButton();
							ucSdkLogin();
						}
					}
				});
			} catch (UCCallbackListenerNullException e1) {	
			}
			
			try{
				/*游戏接入编码所需参数：
				 * CPID	游戏CP ID
				 * GAMEID	游戏ID
				 * SERVERID	CP自定义字段服务器ID
				 * 另外设置横竖屏和登录界面样式
				 */
				GameParamInfo gpi = new GameParamInfo();
				//参数一：gpi.CpId = UCSdkConfig.cpId
				gpi.setCpId(UCSdkConfig.cpId);
				//参数二：gpi.GameId = UCSdkConfig.gameId
				gpi.setGameId(UCSdkConfig.gameId);
				//参数三：gpi.ServerId = UCSdkConfig.serverId
				gpi.setServerId(UCSdkConfig.serverId);
				//参数四：功能开关
				FeatureSwitch fst = new  FeatureSwitch(true,false);
				gpi.setFeatureSwitch(fst);
				// 横屏
				UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);

				/**
				 * 登陆界面样式：
				 * UCLoginFaceType.USE_WIDGET 普通登录界面 
				 * UCLoginFaceType.USE_CUSTOM 游戏完全自定义界面
				 */
				UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
				
				/**
				 * 初始化SDK
				 * 参数：
				 * 1、Context	传入当前Activity的引用
				 * 2、携带三个参数：输出SDK的日志等级、是否为调试测试模式、初始化SDK依赖的参数对象
				 * 3、初始化SDK返回的的回调监听接口
				 */
				UCGameSDK.defaultSDK().initSDK(xiyougame.this, UCLogLevel.DEBUG, 
						UCSdkConfig.debugMode, gpi, new UCCallbackListener<String>() {
							@Override
							public void callback(int code, String msg) {
								dialog.dismiss();
								Log.e("UCGameSDK", 
										"UCGameSDK初始化接口返回数据 " + "msg:" + msg 
										+ ",code:" + code + ",debug:" + 
										UCSdkConfig.debugMode + "\n");
								
								// Code 0 moves on to login, and -100 starts init over; any other
								// code ends the init flow here.
								switch (code) {
								case 0:
									//初始化成功，调起登录
									showLogin();
									break;
								case -100:
									//没有初始化，重新执行初始化操作
									ucSdkInit();
								default:
									break;
								}
							}
						});
			} catch (UCCallbackListenerNullException e){
				dialog.dismiss();
				e.printStackTrace();
			} catch (Exception e) {
				dialog.dismiss();
				e.printStackTrace();
			}
		}else{
			//没有网络：关掉初始化对话框，联网后登录时会重新初始化
			dialog.dismiss();
		}
	}

	private void ucSdkLogin(){
		// Posted to the UI thread because this is also reached from SDK callbacks, not only from
		// the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean gameAccountEnable = false;
				try {
					/**
					 * login方法用于登录验证操作
					 * 参数：
					 * 1、Context	传入当前Activity的引用
					 * 2、登录验证接口返回的的回调监听接口
					 */
					UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {					
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:"+"code="+code+",msg="+msg);
							if(code == 0){//以登录成功进入游戏，这里可以获取用户的权限标识sessionid sid来做CP的验证
								// On success the session id is read from the SDK; create and show
								// are posted to the UI thread in that order, so the button exists
								// before it is shown.
								mySid = UCGameSDK.defaultSDK().getSid();
								Log.e("My-Sid", mySid == null || mySid.length() == 0 ? "no sid" : "sid received");
								ucSdkCreateFloatButton();
								ucSdkShowFloatButton();
							}
							if(code == -10){//初始化失败，游戏继续调用初始化方法，方法参见ucSdkInit()
								ucSdkInit();
							}
						}
					};					
					/**游戏自己的账号体系不需要调用SDK的登录UI**/					
					if(!gameAccountEnable){
						/**调用SDK登录UI进入游戏**/
						UCGameSDK.defaultSDK().login(xiyougame.actInstance, loginCallbackListener);
					}
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} 
			}
		});
	}

	/**
	 * 创建悬浮窗
	 */
	private void ucSdkCreateFloatButton(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(xiyougame.actInstance,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int statuscode, String data) {
									Log.d("SelectServerActivity`floatButton Callback", "statusCode == " + statuscode + "  data == " + data);
								}
					});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示悬浮窗
	 */
	private void ucSdkShowFloatButton(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton(xiyougame.actInstance, 100, 50, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 销毁悬浮窗
	 * 游戏切换登录的时候，要先销毁悬浮窗
	 */
	private void ucSdkDestoryFloatButton(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(xiyougame.actInstance);
			}
		});
	}

	/**
	 * 退出sdk
	 */
	private void ucSdkExit(){
		UCGameSDK.defaultSDK().exitSDK();
	}
	  
	/**
	 * Only submits the order; the outcome arrives later in payResultListener, so callers must poll
	 * paySuccess() and getUcPayOrderId().
	 */
	public void ucSdkPay(String roleId, String roleName, String cpId, float fee) {  
		  
		System.out.println("Fee::::::::::   "+fee);
		  
		PaymentInfo pInfo = new PaymentInfo();  
		//是否允许用户选择其他的充值方式  
		pInfo.setAllowContinuousPay(true);  		
		// serverId	CP自定义字段服务器ID 
		pInfo.setServerId(UCSdkConfig.serverId);
		//roleId：角色ID 
		pInfo.setRoleId(roleId);
		System.out.println(roleId);
		//roleName:角色名称
		pInfo.setRoleName(roleName);
		System.out.println(roleName);
		//cpId：游戏订单编号
		pInfo.setTransactionNumCP(cpId);
		System.out.println(cpId);
		pInfo.setAmount(fee);
		System.out.println(fee);
		try{  
			UCGameSDK.defaultSDK().pay(
					getApplicationContext(),
					pInfo,
					payResultListener);
		}catch(UCCallbackListenerNullException e){  
			System.out.println("Pay Error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"); 
		}  
	}
	
	/**
	 * "1" marks that there is no pending result. Any other value (an order id, "0" after status
	 * -500, or "-1" after -2) is returned once and reset, so after order "X" succeeds, the first
	 * call returns "X" and the next returns "1".
	 */
	public  String getUcPayOrderId(){
		String orderId;
		if(ucPayOrderId.equals("1")) {
			orderId = ucPayOrderId;
		}else{
			orderId = ucPayOrderId;
			ucPayOrderId = "1";
		}
		return orderId;
	}

	/**
	 * Status -10 schedules a new init after 4500 ms, the same delay onCreate uses, and each other
	 * handled status overwrites ucPayOrderId for getUcPayOrderId to consume.
	 */
	private UCCallbackListener<OrderInfo> payResultListener =
			new UCCallbackListener<OrderInfo>() {
		@Override
		 public void callback(int statuscode, OrderInfo orderInfo){
			// 返回码是-10时表示sdk没有初始化，此时游戏应再次调用sdk初始化方法。
		if(statuscode==-10){
			Runnable r = new Runnable(){
				@Override
				public void run(){
					ucSdkInit();
				}
			};
			
			Handler h = new Handler();
			h.postDelayed(r, 4500);
		}
		// 返回码为0时，表示支付成功，以下的订单消息供游戏核对使用。
		if(statuscode==0&&orderInfo!=null){
			// The order id is stored before paySuccess is raised, so a caller that sees the flag
			// can read the id.
			ucPayOrderId = orderInfo.getOrderId();// 返回此次订单的ID
			paySuccess = true;
			System.out.println("DDH!!!!!!!!!!! + "+ucPayOrderId);
			float orderAmount = orderInfo.getOrderAmount();// 返回此次订单的总金额。
			int payWay = orderInfo.getPayWay();// 返回此次订单所使用的支付方式总类ID。
			String payWayName = orderInfo.getPayWayName();// 返回此次订单所使用的支付方式名称
			System.out.print(ucPayOrderId+","+orderAmount+","+payWay+","+payWayName);
		}
		// 返回码为-500时，表示sdk登出
		if(statuscode==-500){
			ucPayOrderId = "0";
		}
		// 返回码为-2时，表示订单提交失败，没有产生订单
		if(statuscode==-2){
			ucPayOrderId = "-1";
		}
		}
	};
}
