package com.quadatix.android.gatasdkbase.bean.base;

import com.google.gson.Gson;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * An upload entry. It carries the facts every event shares; each subclass declares the event
 * facts of its data types, named as in GATAEventBean, and initBean copies them by name.
 */
public class BaseBean {
    /** The sign key (the app id); UploadManager.signJson replaces it by the signature. */
    private String sign;
    private long beginTime;
    private String appId, sdkVersion, country, packageName;
    private String androidId, deviceModel, deviceBrand, osVersion, screen, language, totalMemory, availMemory;
    private String appName, appVersion;
    private Long initTime;
    private String accountId, serverId, gaeaId;
    private Integer level;
    private String netType, location;
    private Integer battery;

    /**
     * Copies every field of this class and its superclasses from the same-named GATAEventBean
     * field, nulls included. A field with no counterpart throws IllegalStateException naming it.
     */
    public void initBean(GATAEventBean event) {
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // sign is not an event fact; it is set from appId after the loop.
                if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("sign")) {
                    continue;
                }
                try {
                    Field src = GATAEventBean.class.getDeclaredField(f.getName());
                    src.setAccessible(true);
                    f.setAccessible(true);
                    f.set(this, src.get(event));
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    throw new IllegalStateException(c.getName() + "." + f.getName(), e);
                }
            }
        }
        // This must come after the loop, since the loop skips sign.
        sign = event.appId;
    }

    public String getjson() {
        // Null fields are left out; sign still holds the key until signJson replaces it.
        return new Gson().toJson(this);
    }
}
