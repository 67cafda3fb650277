/*
 * Static holders for the message server's URL, host and port; no defaults are set here.
 */
package wxd.message;

/**
 * 消息服务器
 */
public class MyConstants {
	public static String serverUrl;
	public static String serverHost;
	public static int serverPort;
}
