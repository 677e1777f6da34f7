/*
 * Serializable holder for one purchase, filled in by the game before paying. It has plain getters
 * and setters, and toString lists every field for logging.
 */
package com.belrotec.sdk.bean;

import java.io.Serializable;

/**
 * 支付信息，由游戏设置后传入 BelroTec.pay
 */
public class PaymentInfo implements Serializable {
	/**
	 * Keep this value fixed while the fields stay compatible. Serialized copies written under one
	 * value fail to read under another.
	 */
	private static final long serialVersionUID = 1L;
	private int amount;//金额(元)
	private int count;//数量
	private String itemName;//商品名称
	private String gameRole;//游戏角色
	/**
	 * Both this value and the role bean's serverId are ints, so the two compare directly.
	 */
	private int serverId;//服务器id
	private String extraInfo;//透传信息

	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getGameRole() {
		return gameRole;
	}
	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "PaymentInfo [amount=" + amount + ", count=" + count + ", itemName=" + itemName
				+ ", gameRole=" + gameRole + ", serverId=" + serverId + ", extraInfo=" + extraInfo + "]";
	}
}
