package game;

/**
 * intentStr and customBroadcastPermission are built from packageName once, when the class loads.
 */
public class Game {
	public static String test="dev";		//dev:测试环境
	public static String gid="1005";		//游戏的gid
	public static String packageName="com.pelriren.cytjtwo";							//游戏包名
	public static String mainActivityName="com.pelriren.cy.One";	//游戏main activity name
	public static String intentStr="game.sdk."+packageName;		//intent filter
	public static String customBroadcastPermission="game.sdk.permission.broadcast."+packageName;			//自定义广播权限
}
