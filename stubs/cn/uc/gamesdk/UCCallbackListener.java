// 替身（stand-in）：UC 游戏 SDK 的回调接口。
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
