// 替身（stand-in）：UC 游戏 SDK 的屏幕方向。
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
