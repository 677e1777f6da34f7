// Stand-in for Tencent YSDK's com.tencent.ysdk.module.pay.PayRet (recharge result).
package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;

public class PayRet extends BaseRet {
	/** -1 unknown, 0 paid, 1 cancelled, 2 error (YSDK's PAYSTATE_*). */
	public int payState = -1;
}
