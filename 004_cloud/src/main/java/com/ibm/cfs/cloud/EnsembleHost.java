package com.ibm.cfs.cloud;

/**
 * One host of an Ensemble cloud and the credentials used to log in to it.
 */
public class EnsembleHost {

	private String hostName;
	private String userName;
	private String passWord;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/**
	 * The password is never printed.
	 */
	@Override
	public String toString() {
		return userName + "@" + hostName;
	}
}
