/*
 * Reports currency gains and spends as COIN_GAIN and COIN_SPEND events. Both build their bean
 * through coin, which starts from BaseApi.newEvent and adds the currency type, item id, amount and
 * balance; report then stores and queues the bean.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

public class CurrencyApi extends BaseApi {
    public void gainCoin(Context context, String currencyType, String itemId, long count, long currentCount) {
        report(context, coin(context, COIN_GAIN, currencyType, itemId, count, currentCount));
    }

    public void spendCoin(Context context, String currencyType, String itemId, long count, long currentCount) {
        report(context, coin(context, COIN_SPEND, currencyType, itemId, count, currentCount));
    }

    private GATAEventBean coin(Context context, int dataType, String currencyType, String itemId, long count, long left) {
        GATAEventBean bean = newEvent(context, dataType);
        bean.currencyType = currencyType;
        bean.itemId = itemId;
        bean.coinCount = count;
        // currentCount from the public methods arrives here as left and becomes coinLeft.
        bean.coinLeft = left;
        return bean;
    }
}
