// Stand-in for Tencent YSDK's com.tencent.ysdk.module.user.UserRelationRet (friend/profile query result).
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

public class UserRelationRet extends BaseRet {
}
