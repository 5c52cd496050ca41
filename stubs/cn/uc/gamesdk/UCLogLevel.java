// 替身（stand-in）：UC 游戏 SDK 的日志等级。
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
