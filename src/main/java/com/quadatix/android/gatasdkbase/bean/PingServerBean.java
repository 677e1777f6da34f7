package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 20: a server ping round. */
public class PingServerBean extends BaseBean {
    /**
     * Copied by name from GATAEventBean.netStatus; a null is left out.
     */
    private String netStatus;
}
