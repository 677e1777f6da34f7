/*
 * Request fields for an identity check: the session token, true_name, id_card and type. Gson uses
 * these public field names as JSON keys.
 */
package com.belrotec.sdk.params;

public class CerParams {
	public String token;
	public String true_name;
	public String id_card;
	public String type;

	public void setToken(String token) {
		this.token = token;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
	public void setType(String type) {
		this.type = type;
	}
}
