package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 16 (item bought), 17 (acquired) and 18 (consumed). */
public class ItemBean extends BaseBean {
    /**
     * Names must match GATAEventBean fields, or initBean throws IllegalStateException.
     */
    private String itemId, itemType, currency, orderId, eventType;
    private Integer itemCount, unitPrice, orderStatus, coinSpent;
}
