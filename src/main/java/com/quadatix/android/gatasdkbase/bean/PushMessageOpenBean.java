package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 101 (push received) and 102 (push opened). */
public class PushMessageOpenBean extends BaseBean {
    /**
     * Copied by name from GATAEventBean.pushMessage; a null is left out.
     */
    private String pushMessage;
}
