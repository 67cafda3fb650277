/*
 * Process-wide static state that the SDK screens and helpers read and write directly: platform
 * defaults, the current account and session, payment details and cached drawables.
 */
package wxd.util;

import android.graphics.drawable.Drawable;

import game.Game;

import java.util.ArrayList;

import wxd.bean.GameInformation;
import wxd.bean.GameTerraceInfor;
import wxd.bean.User;

/**
 * SDK共享的状态与平台默认配置
 */
public class Conet {
	/** 平台接口地址 */
	public static String TerraceUrl = "https://api.game-terrace.example/wxdapi/index.php";

	/* 平台默认信息,第一次运行时写入terraceInfor */
	public static final int PID = 111;
	/**
	 * These P_ defaults are what util.setXmlTerraceInfor stores in SharedPreferences, under
	 * matching lower-case keys.
	 */
	public static final String P_APP_URL = "http://www.game-terrace.example";
	public static final String P_PAY_URL = "http://www.game-pay.example/payapi/";
	public static final String P_MESSAGE_URL = "msg.game-terrace.example";
	public static final int P_MESSAGE_PORT = 8090;
	public static final String P_NAME = "彩云游戏";
	public static final String P_NAME_ENGLISH = "c1wan";
	public static final String P_ICON_NAME = "彩云天劫";
	public static final String P_KF_QQ = "800012345";
	public static final String P_KF_TEL = "400-012-3456";

	/** 0:用户名+昵称, 1:用户名 */
	public static int userWay = 1;
	public static GameTerraceInfor terraceInfor;
	public static GameInformation gameInfor;
	public static OperateGame operateGame;
	/**
	 * Evaluated once, when the class is initialized, so a later change to Game.gid does not change
	 * it.
	 */
	public static String DirName = P_NAME_ENGLISH + Game.gid;
	public static String PhoneinfoVERSION = "";
	public static String imei = "";
	public static String qid = "";

	/* 用户 */
	public static User user;
	/**
	 * util.refresh replaces this list with the accounts read from UserDao and points user at the
	 * entry with the same username.
	 */
	public static ArrayList<User> usersData = new ArrayList<User>();
	public static String userName = "";
	public static String nickName = "";
	public static String uid = "";
	public static String session_id = "";
	public static String phone = "";
	/** 已登陆进入游戏 */
	public static boolean loginback = false;

	/* 充值 */
	public static int sid;
	public static String WallMoney = "0";
	public static String wallet_key = "";
	/**
	 * These start as null, unlike the other strings here, which start empty.
	 */
	public static String orderID, money, detailsName, gameMoney;

	/* 更多游戏下载 */
	public static String pathUrl = "";
	public static String titlename = "";

	/* 顶部按钮背景 */
	public static Drawable drawable, bdrawable;
}
