package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 400: a crash or error. */
public class ErrBean extends BaseBean {
    /**
     * Copied by name from GATAEventBean.error; a null is left out.
     */
    private String error;
}
