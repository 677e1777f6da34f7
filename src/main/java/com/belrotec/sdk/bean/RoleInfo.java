/*
 * Plain holder for the game role's id, server, name and level, filled in by the game. Unlike the
 * payment bean, it does not implement Serializable. toString prints every field.
 */
package com.belrotec.sdk.bean;

/**
 * 游戏角色信息，由游戏设置后传入 BelroTec.setGameRoleInfo
 */
public class RoleInfo {
	/**
	 * The role id is a String, while the server id is an int.
	 */
	private String roleId;//角色id
	private int serverId;//服务器id
	private String serverName;//服务器名称
	private String gameRole;//角色名称
	private int roleLevel;//角色等级

	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getGameRole() {
		return gameRole;
	}
	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}
	public int getRoleLevel() {
		return roleLevel;
	}
	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	@Override
	public String toString() {
		return "RoleInfo [roleId=" + roleId + ", serverId=" + serverId + ", serverName=" + serverName
				+ ", gameRole=" + gameRole + ", roleLevel=" + roleLevel + "]";
	}
}
