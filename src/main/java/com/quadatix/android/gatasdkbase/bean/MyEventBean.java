package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 10 (custom event) and 22 (timed custom event). */
public class MyEventBean extends BaseBean {
    /**
     * Names must match GATAEventBean fields, or initBean throws IllegalStateException.
     */
    private String eventId, eventValue, kvs;
    private Long duration;
}
