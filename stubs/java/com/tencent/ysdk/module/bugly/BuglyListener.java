// Stand-in for Tencent YSDK's com.tencent.ysdk.module.bugly.BuglyListener (extra data for crash reports).
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
	String OnCrashExtMessageNotify();

	byte[] OnCrashExtDataNotify();
}
