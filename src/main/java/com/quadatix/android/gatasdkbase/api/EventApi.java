/*
 * Reports custom events as EVENT beans carrying an id, a value, or a key-value map as JSON. Timed
 * events go out as EVENT_END beans. beginEvent only records a start time in a static map keyed by
 * id and shared by all instances; endEvent takes it out and reports the elapsed milliseconds.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.google.gson.Gson;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Custom events; a timed event carries the time between beginEvent and endEvent (-1 without a begin). */
public class EventApi extends BaseApi {
    /**
     * Another beginEvent for the same id replaces the earlier start.
     */
    private static final Map<String, Long> begun = new ConcurrentHashMap<>();

    public void setEvent(Context context, String identification) {
        report(context, event(context, EVENT, identification));
    }

    public void setEvent(Context context, String identification, String value) {
        GATAEventBean bean = event(context, EVENT, identification);
        bean.eventValue = value;
        report(context, bean);
    }

    public void setEvent(Context context, String identification, HashMap<String, String> kvs) {
        GATAEventBean bean = event(context, EVENT, identification);
        bean.kvs = new Gson().toJson(kvs);
        report(context, bean);
    }

    public void beginEvent(String identification) {
        begun.put(identification, System.currentTimeMillis());
    }

    public void endEvent(Context context, String identification, HashMap<String, String> kvs) {
        // remove, not get, so each start is used once and a second endEvent for the id reports -1;
        // a start at 1000 and an end at 4500 give 3500.
        Long begin = begun.remove(identification);
        GATAEventBean bean = event(context, EVENT_END, identification);
        bean.kvs = new Gson().toJson(kvs);
        bean.duration = begin == null ? -1 : System.currentTimeMillis() - begin;
        report(context, bean);
    }

    private GATAEventBean event(Context context, int dataType, String identification) {
        GATAEventBean bean = newEvent(context, dataType);
        bean.eventId = identification;
        return bean;
    }
}
