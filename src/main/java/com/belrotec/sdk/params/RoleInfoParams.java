/*
 * Holds a token plus server and role details; InterTool.doPassTask fills all six fields from saved
 * preferences before posting them.
 */
package com.belrotec.sdk.params;

public class RoleInfoParams {
	public int server_id;
	public String token;
	public String server_name;
	public String role_name;
	public String role_id;
	/**
	 * Filled from the roleLevel preference, which falls back to 1 when nothing is saved.
	 */
	public int role_leve;
	
	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}
	public void setToken(String token) {
		this.token = token;
	}
	

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	public void setRole_leve(int role_leve) {
		this.role_leve = role_leve;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	

}
