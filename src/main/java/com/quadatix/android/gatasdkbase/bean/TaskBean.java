package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data types 4 (task finished) and 5 (task finished with a result). */
public class TaskBean extends BaseBean {
    private String taskId, taskName;
    /**
     * 0 is success: finishTaskWithType sends the TaskType ordinal.
     */
    private Integer taskResult;
}
