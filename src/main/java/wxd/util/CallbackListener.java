package wxd.util;

import com.mitalio.util.UIHelper;

/**
 * 登陆回调,游戏方继承
 */
public class CallbackListener {
	/**
	 * 登陆成功
	 * @param pid 平台id
	 * @param session_id 会话
	 * @param user 用户id
	 */
	public void loginReback(String pid, String session_id, String user) {
		Conet.loginback = true;
	}

	/**
	 * 平台界面的返回键
	 * @param isExit true:退出程序, false:回到游戏
	 */
	public void loginBackKey(boolean isExit) {
		if (isExit) {
			UIHelper.exit(Operate.context);
		}
	}
}
