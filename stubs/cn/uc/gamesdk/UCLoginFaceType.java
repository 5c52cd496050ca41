// 替身（stand-in）：UC 游戏 SDK 的登录界面样式。
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
