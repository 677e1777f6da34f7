package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 30: the init report with the installed apps. */
public class AppListBean extends BaseBean {
    /**
     * Copied by name from GATAEventBean.appList; a null is left out.
     */
    private String appList;
}
