package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 13 (coins gained), 14 (coins spent) and 15. */
public class CoinBean extends BaseBean {
    /**
     * Names must match GATAEventBean fields, or initBean throws IllegalStateException.
     */
    private String currencyType, itemId;
    private Long coinCount, coinLeft;
}
