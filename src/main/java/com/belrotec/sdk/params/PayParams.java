/*
 * Holds a token, money kept as a String rather than a number, role_name, an int server_id,
 * extra_info and pay_type; every field is public and has a setter.
 */
package com.belrotec.sdk.params;

public class PayParams {
	public String token;
	public String money;
	public String role_name;
	public int server_id;
	
	public String extra_info;
    public String pay_type;

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}



	public void setExtra_info(String extra_info) {
		this.extra_info = extra_info;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}


	
	
}
