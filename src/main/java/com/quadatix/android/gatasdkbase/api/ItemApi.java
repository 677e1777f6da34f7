/*
 * Reports item purchases, acquisitions and consumptions. item builds the shared part (id, type and
 * count) on a bean from BaseApi.newEvent. Purchases add price, currency and order fields, while
 * the other two add an event type and coins spent through withEvent; report then stores and queues
 * the bean.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

public class ItemApi extends BaseApi {
    public void purchaseItem(Context context, String itemId, String itemType, int count, int unitPrice, String currency,
                             String orderId, int orderStatus) {
        GATAEventBean bean = item(context, ITEM_PURCHASE, itemId, itemType, count);
        bean.unitPrice = unitPrice;
        bean.currency = currency;
        bean.orderId = orderId;
        bean.orderStatus = orderStatus;
        report(context, bean);
    }

    public void acquireItem(Context context, String itemId, String itemType, int count, String eventType, int coinSpent) {
        // Same fields as consumeItem; only ITEM_ACQUIRE versus ITEM_CONSUME tells them apart.
        report(context, withEvent(item(context, ITEM_ACQUIRE, itemId, itemType, count), eventType, coinSpent));
    }

    public void consumeItem(Context context, String itemId, String itemType, int count, String eventType, int coinSpent) {
        report(context, withEvent(item(context, ITEM_CONSUME, itemId, itemType, count), eventType, coinSpent));
    }

    private GATAEventBean item(Context context, int dataType, String itemId, String itemType, int count) {
        GATAEventBean bean = newEvent(context, dataType);
        bean.itemId = itemId;
        bean.itemType = itemType;
        bean.itemCount = count;
        return bean;
    }

    private static GATAEventBean withEvent(GATAEventBean bean, String eventType, int coinSpent) {
        bean.eventType = eventType;
        bean.coinSpent = coinSpent;
        return bean;
    }
}
