package wxd.download;

/**
 * @Description: 完成监听
 */
public interface CompleteListener {

	/**
	 * 结果是否完成
	 * 
	 * @param complete 完成状态
	 */
	public abstract void isComplete(int complete);
}
