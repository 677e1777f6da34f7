package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 0: a start of the game (the shared facts only). */
public class GameStartBean extends BaseBean {
}
