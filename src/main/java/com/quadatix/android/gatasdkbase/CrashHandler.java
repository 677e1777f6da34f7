/*
 * Records uncaught exceptions as stored error events, then hands each one on to whatever default
 * handler was installed before it. A single lazily created instance is installed by init. Each
 * crash's stack trace, with its causes, is turned into text and saved through EventStore along
 * with base, device and game info. recordCrashInfo can also be called directly to store a caught
 * throwable with a note.
 */
package com.quadatix.android.gatasdkbase;

import android.content.Context;

import com.quadatix.android.gatasdkbase.api.BaseApi;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.db.EventBeanFiller;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String tag = "CrashHandler";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CrashHandler instance;

    /**
     * Set by init. If it is still null when a crash is recorded, it is filled from GATAAgent's
     * current context and kept for later calls.
     */
    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {

        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context ctx) {

        context = ctx;
        // The previous handler is read before this one replaces it, so it can still be called
        // after the crash is recorded.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash is stored first, before the earlier handler, which may end the process,
        // receives it.
        handleThrowable(ex);
        // With no earlier handler the crash is handed on to nobody.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }

    }

    private boolean handleThrowable(Throwable ex) {
        // A null throwable records nothing.
        if (ex == null) {
            return false;
        }
        recordCrash(ex);
        return true;
    }

    /**
     * Stores an error event of data type BaseApi.ERROR with base, device and game info. A null
     * context means the error is silently dropped.
     */
    public void recordError(Context context, String e) {
        if (context != null) {
            EventStore mEventStore = EventStore.getInstance(context);
            GATAEventBean bean = new GATAEventBean();
            bean.setDataType(BaseApi.ERROR);
            bean = EventBeanFiller.fillBaseInfo(context, bean);
            bean = EventBeanFiller.fillDeviceInfo(context, bean);
            bean = EventBeanFiller.fillGameInfo(context, bean);
            bean.setBeginTime(System.currentTimeMillis());
            bean.setError(e);
            mEventStore.save(bean);
        }

    }

    public void recordCrash(Throwable ex) {
        // Same as recordCrashInfo, with an empty message in place of a note.
        recordCrashInfo(ex, "");
    }

    public void recordCrashInfo(Throwable ex, String message) {

        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);

        Throwable cause = ex;
        // The outer trace is printed first. Then each cause along getCause() prints its own trace
        // into the same writer.
        ex.printStackTrace(printer);
        cause = cause.getCause();
        while (cause != null) {
            cause.printStackTrace(printer);
            cause = cause.getCause();
        }
        printer.close();

        String errorInfo = writer.toString();
        sb.append(errorInfo);
        if (!StringUtil.isEmpty(message)) {
            sb.append("\n备注信息：" + message);
        }

        if (context == null)
            context = GATAAgent.getCurrentContext();

        recordError(context, sb.toString());

    }
}
