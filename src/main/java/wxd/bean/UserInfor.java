/*
 * Holds the account-center view of a user. It has flags for security questions and real-name
 * verification, the sex, profile text fields, and the two lists of security questions to choose
 * from. Unlike the flags in User, these flags use 0 for the done state.
 */
package wxd.bean;

/**
 * 账号中心的用户信息
 */
public class UserInfor {
	private int isQuestion;// 0:已设置密保
	private int isTrueName;// 0:已实名认证
	private int sex;// 0:男
	/**
	 * The profile strings stay null until a setter fills them.
	 */
	private String userName;
	private String nickName;
	private String birthday;
	private String address;
	private String mobile;
	/**
	 * Both arrays are stored and returned by reference, so a change to a returned array also
	 * changes this object's array.
	 */
	private String[] question1;// 密保问题一列表
	private String[] question2;// 密保问题二列表

	public int getIsQuestion() {
		return isQuestion;
	}
	public void setIsQuestion(int isQuestion) {
		this.isQuestion = isQuestion;
	}
	public int getIsTrueName() {
		return isTrueName;
	}
	public void setIsTrueName(int isTrueName) {
		this.isTrueName = isTrueName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String[] getQuestion1() {
		return question1;
	}
	public void setQuestion1(String[] question1) {
		this.question1 = question1;
	}
	public String[] getQuestion2() {
		return question2;
	}
	public void setQuestion2(String[] question2) {
		this.question2 = question2;
	}
}
