/*
 * Holds one game role's details as a plain mutable value: role ID, name and level, channel, server
 * ID and name, society, power and VIP. The constructor sets all nine fields, and each field has a
 * getter and setter that store or return it with no checks.
 */
package com.u8.sdk;

public class RoleExtraData {
	private String 	roleID;
	private String  roleName;
	/**
	 * roleLevel, power and vip are boxed Integers, so they may be null, and unboxing a null getter
	 * result into an int throws NullPointerException.
	 */
	private Integer roleLevel;
	private String 	cpChannelID;
	private String  serverID;
	private String	serverName;
	private String	society;
	private Integer power;
	private Integer vip;
	/**
	 * Arguments are taken in field order, and any of them may be null.
	 */
	public RoleExtraData(String roleID, String roleName, Integer roleLevel, String cpChannelID, String serverID,
						 String serverName, String society, Integer power, Integer vip){
		this.roleID = roleID;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.cpChannelID = cpChannelID;
		this.serverID = serverID;
		this.serverName = serverName;
		this.society = society;
		this.power = power;
		this.vip = vip;
	}

	public String getCpChannelID() {
		return cpChannelID;
	}

	public Integer getPower() {
		return power;
	}

	public String getRoleID() {
		return roleID;
	}

	public Integer getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSociety() {
		return society;
	}

	public Integer getVip() {
		return vip;
	}

	public void setCpChannelID(String cpChannelID) {
		this.cpChannelID = cpChannelID;
	}

	public void setPower(Integer power) {
		this.power = power;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(Integer roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setSociety(String society) {
		this.society = society;
	}

	public void setVip(Integer vip) {
		this.vip = vip;
	}
	

}
