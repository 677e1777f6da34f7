package com.quadatix.android.gatasdkbase.model;

/** How a task ended; LegacyEventApi.finishTaskWithType sends the ordinal as the task result (0 success, as GATAResult). */
public enum TaskType {
    /**
     * Ordinals are sent as results, so SUCCESS must stay first, at 0.
     */
    SUCCESS, FAIL
}
