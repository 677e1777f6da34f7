// Stand-in for Tencent YSDK's com.tencent.ysdk.module.user.WakeupRet (wake-up by another account).
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

public class WakeupRet extends BaseRet {
}
