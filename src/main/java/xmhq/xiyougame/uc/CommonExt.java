/*
 * Integer codes for the game platform a player logged in through and for the statistics channel,
 * with -1 meaning none or unknown in each group.
 */
package xmhq.xiyougame.uc;

public class CommonExt {

	// 未登录游戏平台
	public static final int NO_GAME_PLATFORM = -1;
	
	public static final int UC_PLATFORM = 1;	// UC
	public static final int MSYX_PLATFORM = 2;	// 猫扇云游
	public static final int UGAME_PLATFORM = 3; // UGAME
	
	// 未知的统计
	public static final int NO_STATIS = -1;
	
	/**
	 * Statistics codes start at 0, while platform codes start at 1, so 0 is a real channel here.
	 */
	public static final int MSYX_STATIS = 0;
	public static final int UC_STATIS = 1;
	public static final int PP_STATIS = 2;
	public static final int MM_STATIS = 3; // 移动MM
	public static final int ALI_STATIS = 4; // 阿里
	public static final int GOOGLE_STATIS = 5; // 谷歌支付
}
