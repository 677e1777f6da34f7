package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 100: the push device token. */
public class DeviceTokenBean extends BaseBean {
    /**
     * Copied by name from GATAEventBean.deviceToken; a null is left out.
     */
    private String deviceToken;
}
