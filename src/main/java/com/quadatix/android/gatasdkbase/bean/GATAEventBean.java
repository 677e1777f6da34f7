package com.quadatix.android.gatasdkbase.bean;

/**
 * One stored event: its data type and every fact the fillers and APIs set. Stored as Gson JSON by
 * EventStore; the upload beans copy the fields they carry by name (BaseBean.initBean). A null
 * field is left out of both.
 */
public class GATAEventBean {
    /** Row id in EventStore, not part of the stored JSON. */
    public transient long id = -1;
    /**
     * Not carried by BaseBean, so it stays out of the upload entry; it is kept in the data_type
     * column.
     */
    private int dataType;
    /**
     * Private with no getter; initBean reads it by this exact name through reflection.
     */
    private long beginTime;
    // base
    public String appId, sdkVersion, country, packageName;
    // device
    public String androidId, deviceModel, deviceBrand, osVersion, screen, language, totalMemory, availMemory;
    // game
    public String appName, appVersion;
    /**
     * Boxed so an unset value stays null, which Gson leaves out of the JSON.
     */
    public Long initTime;
    // account
    public String accountId, serverId, gaeaId;
    public Integer level;
    // state
    public String netType, location;
    public Integer battery;
    // event facts
    public String netStatus, error;
    /**
     * A rename here must be matched in every bean that carries the field, or initBean throws.
     */
    public String eventId, eventValue, kvs;
    public Long duration;
    public String taskId, taskName;
    public Integer taskResult;
    public String itemId, itemType, currency, orderId, eventType;
    public Integer itemCount, unitPrice, orderStatus, coinSpent;
    public String currencyType;
    public Long coinCount, coinLeft;
    public Long foregroundTime, onlineTime;
    public String pushMessage, deviceToken, appList;
    public String fileName, serverFileName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public void setError(String error) {
        this.error = error;
    }
}
