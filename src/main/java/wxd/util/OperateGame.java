package wxd.util;

/**
 * 游戏方实现的支付回调
 */
public interface OperateGame {
	/**
	 * 充值界面关闭
	 * @param oid 用户标识(用户名或uid)
	 */
	public void payFinish(String oid);
}
