package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 1 (login) and 6 (role created): the shared facts with the account. */
public class LoginBean extends BaseBean {
}
