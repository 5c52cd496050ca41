// 替身（stand-in）：UC 游戏 SDK 的异常，悬浮按钮创建失败时抛出。
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
}
