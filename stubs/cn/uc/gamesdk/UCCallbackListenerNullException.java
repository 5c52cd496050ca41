// 替身（stand-in）：UC 游戏 SDK 的异常，回调监听为 null 时抛出。
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
