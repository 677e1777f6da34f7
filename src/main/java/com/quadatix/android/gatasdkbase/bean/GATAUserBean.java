/*
 * Mutable holder of the current user's account, server, role level and gaea account.
 * EventBeanFiller.fillAccount copies these into each event field by field.
 */
package com.quadatix.android.gatasdkbase.bean;

/** The current user: account, server, role level and gaea account. */
public class GATAUserBean {
    private String accountId;
    private String serverId;
    /**
     * An Integer rather than an int, so null means no level is known, and that field is then left
     * out of the stored event.
     */
    private Integer level;
    private String gaeaId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getGaeaId() {
        return gaeaId;
    }

    public void setGaeaId(String gaeaId) {
        this.gaeaId = gaeaId;
    }
}
