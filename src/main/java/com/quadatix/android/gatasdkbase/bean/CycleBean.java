package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 19: time in foreground and time since role login. */
public class CycleBean extends BaseBean {
    /**
     * Names match GATAEventBean; initBean copies them, and nulls are left out.
     */
    private Long foregroundTime, onlineTime;
}
