// 替身（stand-in）：UC 游戏 SDK 的功能开关。
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	public FeatureSwitch(boolean switch1, boolean switch2) {
	}
}
