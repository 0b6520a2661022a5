/*
 * A fixed record of the player's role: its id, name, level, and the id and name of its server. All
 * values are set once by the constructor and read through getters, because no setters exist.
 */
package com.xm.bean;

/**
 * 角色信息，由游戏填写
 */
public final class XMRoleInfo {
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverId;
	private String serverName;

	public XMRoleInfo(String roleId, String roleName, int roleLevel, String serverId, String serverName) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}
}
