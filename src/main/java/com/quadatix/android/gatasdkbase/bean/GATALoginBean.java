package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 21: a gaea account login (gaeaId is a shared fact). */
public class GATALoginBean extends BaseBean {
}
