/*
 * Reports finished tasks. finishTask sends the caller's int result as TASK. finishTaskWithResult
 * adds a task name and sends as TASK_RESULT.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

public class TaskApi extends BaseApi {
    public void finishTask(Context context, String taskId, int result) {
        GATAEventBean bean = newEvent(context, TASK);
        bean.taskId = taskId;
        // Any int is sent as given.
        bean.taskResult = result;
        report(context, bean);
    }

    /** The result is sent as GATAResult's ordinal: 0 success, 1 failure. */
    public void finishTaskWithResult(Context context, String taskId, String taskName, GATAConstant.GATAResult result) {
        GATAEventBean bean = newEvent(context, TASK_RESULT);
        bean.taskId = taskId;
        bean.taskName = taskName;
        bean.taskResult = result.ordinal();
        report(context, bean);
    }
}
