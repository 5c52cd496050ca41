/*
 * Holds process-wide static settings: a mutable push-acceptance flag, which xiyougame.setMsgPush
 * changes, and constant server endpoints together with mode, platform and version-check switches.
 */
package xmhq.xiyougame.uc;

public class xiyougameConfig {
	private static boolean acceptMsgPush = true;

	/**
	 * Defaults to true until setAcceptMsgPush changes it.
	 */
	public static boolean isAcceptMsgPush() {
		return acceptMsgPush;
	}

	public static void setAcceptMsgPush(boolean acceptMsgPush) {
		xiyougameConfig.acceptMsgPush = acceptMsgPush;
	}

	/**
	 * 游戏服务器（主机:端口），可由系统属性 xiyougame.server 设置
	 */
	private static final String SERVER = System.getProperty("xiyougame.server", "203.0.113.10:8080");

	/**
	 * 测试服务器地址
	 */
	public static final String TEST_URL_NOTICE	= "http://" + SERVER + "/notice.do";
	/**
	 * Test and release endpoints are both built from the same SERVER value, so the
	 * xiyougame.server property redirects both.
	 */
	public static final String TEST_URL_UPDATE	= "http://" + SERVER + "/updateurl.do";
	
	/**
	 * 正式服务器地址
	 */
	public static final String RELEASE_URL_NOTICE	= "http://" + SERVER + "/notice.do";
	public static final String RELEASE_URL_UPDATE	= "http://" + SERVER + "/updateurl.do";
	
	/**
	 * 测试模式服务器设置
	 */
	public static final boolean TEST_MODEL			= true;// 测试模式设置

	/**
	 * 游戏平台设置，默认是1，官方版本
	 */
	public static final int 	GAME_PLATFORM		= 1;
	
	/**
	 * 是否需要版本验证
	 */
	public static final boolean   GAME_VERSION_CHECK= true;
	
	/**
	 * 获取Google的Pay ID
	 * 
	 * @param goodsId
	 *            商品ID
	 * @return Google Pay ID
	 */
	public static final String getGooglePayId(int goodsId) {
		return "";
	}
}
