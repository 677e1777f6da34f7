package com.quadatix.android.gatasdkbase;

import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.api.CurrencyApi;
import com.quadatix.android.gatasdkbase.api.ItemApi;
import com.quadatix.android.gatasdkbase.api.TaskApi;
import com.quadatix.android.gatasdkbase.model.TaskType;
import com.quadatix.android.gatasdkbase.util.LogUtil;

/**
 * Deprecated static wrappers that record task, item and virtual-currency events. Each one calls
 * GATAAgent.whetherInit and checks its arguments by throwing to the caller. It then creates a
 * TaskApi, ItemApi or CurrencyApi and passes it GATAAgent's current context along with the
 * arguments. Exceptions from the api call are caught and only printed or logged, so the caller
 * never learns that recording failed.
 */
public class LegacyEventApi {

    // ************************任务画像类型的事件***********************
    @Deprecated
    public static void finishTask(String taskId, int gataResult) {
        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(taskId))
            throw new NullPointerException("taskId is null");
        try {
            // gataResult is passed on unchecked.
            new TaskApi().finishTask(GATAAgent.getCurrentContext(), taskId, gataResult);
        } catch (Exception e) {
            // Errors are printed to standard error, not through LogUtil.
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void finishTaskWithType(String taskId, TaskType taskType) {

        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(taskId))
            throw new NullPointerException("taskId is null");
        if (taskType == null)
            throw new NullPointerException("taskType is null");
        try {
            // The enum's ordinal is sent as the result, so the order of TaskType's constants
            // decides the value. Reordering them changes what is recorded.
            new TaskApi().finishTask(GATAAgent.getCurrentContext(), taskId, taskType.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void finishTaskWithResult(String taskId, String taskName, int result) {
        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(taskId))
            throw new NullPointerException("taskId is null");
        try {
            TaskApi api = new TaskApi();
            // 0 maps to GATA_Succ, and any other value, e.g. 1 or -1, maps to GATA_Fail. taskName
            // is not checked and may be null.
            GATAConstant.GATAResult ret = GATAConstant.GATAResult.GATA_Succ;
            if (result != 0) {
                ret = GATAConstant.GATAResult.GATA_Fail;
            }
            api.finishTaskWithResult(GATAAgent.getCurrentContext(), taskId,
                    taskName, ret);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    // ************************道具和支付类型的事件***********************

    @Deprecated
    public static void recordItemPurchase(String itemId, String itemType, int count, int unitPrice, String currency,
                                          String orderId, int orderStatus) {

        // All checks run before the try, so a bad argument throws NullPointerException or
        // RuntimeException to the caller.
        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(itemId))
            throw new NullPointerException("itemId is null");
        if (TextUtils.isEmpty(itemType))
            throw new NullPointerException("itemType is null");
        if (TextUtils.isEmpty(currency))
            throw new NullPointerException("currencyType is null");
        // A zero count and a zero unit price both pass; only negative values throw. orderId and
        // orderStatus are not checked.
        if (count < 0)
            throw new RuntimeException("itemCount non conforming conditions");
        if (unitPrice < 0)
            throw new RuntimeException("virtualCurrency non conforming conditions");

        try {
            ItemApi api = new ItemApi();
            api.purchaseItem(GATAAgent.getCurrentContext(), itemId, itemType, count, unitPrice, currency, orderId, orderStatus);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Deprecated
    public static void recordItemAcquire(String itemId, String itemType, int count, String eventType, int coinSpent) {
        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(itemId))
            throw new NullPointerException("itemId is null");
        if (TextUtils.isEmpty(itemType))
            throw new NullPointerException("itemType is null");
        // Zero is allowed. eventType and coinSpent are passed on unchecked, so a negative
        // coinSpent goes through.
        if (count < 0)
            throw new RuntimeException("itemCount non conforming conditions");

        try {

            ItemApi api = new ItemApi();
            api.acquireItem(GATAAgent.getCurrentContext(), itemId, itemType,
                    count, eventType, coinSpent);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Deprecated
    public static void recordItemConsume(String itemId, String itemType, int count, String eventType, int coinSpent) {
        GATAAgent.whetherInit();
        // check参数
        if (TextUtils.isEmpty(itemId))
            throw new NullPointerException("itemId is null");
        if (TextUtils.isEmpty(itemType))
            throw new NullPointerException("itemType is null");
        // Same rules as recordItemAcquire, but failures here are printed with printStackTrace
        // rather than logged through LogUtil.
        if (count < 0)
            throw new RuntimeException("itemCount non conforming conditions");

        try {
            ItemApi api = new ItemApi();
            api.consumeItem(GATAAgent.getCurrentContext(), itemId, itemType, count, eventType, coinSpent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ************************虚拟币的获得和消耗的事件***********************

    @Deprecated
    public static void recordCoinSpend(String currencyType, String itemId,
                                       long count, long currentCount) {
        // check参数
        GATAAgent.whetherInit();
        if (TextUtils.isEmpty(currencyType))
            throw new NullPointerException("reason is null");
        if (TextUtils.isEmpty(itemId))
            throw new NullPointerException("coinType is null");
        // Both amounts are longs and must be 0 or more. For example, count 5 with currentCount 0
        // passes, while count -1 throws.
        if (count < 0)
            throw new RuntimeException("lost non conforming conditions");
        if (currentCount < 0)
            throw new RuntimeException("left non conforming conditions");
        try {
            // A new CurrencyApi is created on each call; no api object is kept between calls.
            CurrencyApi api = new CurrencyApi();
            api.spendCoin(GATAAgent.getCurrentContext(), currencyType, itemId, count, currentCount);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Deprecated
    public static void recordCoinGain(String currencyType, String itemId,
                                      long count, long currentCount) {
        // check参数
        GATAAgent.whetherInit();
        // Same checks as recordCoinSpend; only the CurrencyApi method called differs.
        if (TextUtils.isEmpty(currencyType))
            throw new NullPointerException("reason is null");
        if (TextUtils.isEmpty(itemId))
            throw new NullPointerException("coinType is null");
        if (count < 0)
            throw new RuntimeException("gain non conforming conditions");
        if (currentCount < 0)
            throw new RuntimeException("left non conforming conditions");
        try {
            CurrencyApi api = new CurrencyApi();
            api.gainCoin(GATAAgent.getCurrentContext(), currencyType, itemId, count, currentCount);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

}
