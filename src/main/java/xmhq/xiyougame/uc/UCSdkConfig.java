/*
 * Static UC SDK ids and a debug flag; none are final, so they can be reassigned at runtime.
 */
package xmhq.xiyougame.uc;

public class UCSdkConfig {
	public static int cpId = 34015;
	public static int gameId = 537729;
	public static int serverId = 2726;
	public static boolean debugMode = false;
}
