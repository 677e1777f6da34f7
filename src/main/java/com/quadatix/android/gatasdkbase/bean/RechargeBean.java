package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 3: a recharge. */
public class RechargeBean extends BaseBean {
}
