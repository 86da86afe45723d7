/*
 * Holds one operation record: the operator's nickname and id, a remark, the time of the action and
 * a state code, each read and written through plain getters and setters that do no checks.
 */
package net.bravivan.yilive.agents.certify.entity;

public class AudioBean {
	private String operation_username;//操作人昵称
	private String mark;//备注
	/**
	 * The time is a bare long, and nothing here fixes its unit or epoch.
	 */
	private long addTime;//操作时间
	private String operation_userId;//操作人id
	/**
	 * Any int is accepted; the meaning of each code is left to callers.
	 */
	private int currentstate;//操作状态

	public String getOperation_username() {
		return operation_username;
	}

	public void setOperation_username(String operation_username) {
		this.operation_username = operation_username;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getOperation_userId() {
		return operation_userId;
	}

	public void setOperation_userId(String operation_userId) {
		this.operation_userId = operation_userId;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getCurrentstate() {
		return currentstate;
	}

	public void setCurrentstate(int currentstate) {
		this.currentstate = currentstate;
	}
}
