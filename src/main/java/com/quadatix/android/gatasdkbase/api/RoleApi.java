package com.quadatix.android.gatasdkbase.api;

import android.app.Activity;
import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATAUserBean;
import com.quadatix.android.gatasdkbase.network.ForegroundTracker;
import com.quadatix.android.gatasdkbase.network.SessionManager;
import com.quadatix.android.gatasdkbase.util.PrefUtil;
import com.quadatix.android.gatasdkbase.util.game.GameConfig;

/** Game start and stop, role login, creation and logout, gaea login and the role level. */
public class RoleApi extends BaseApi {

    public void reportStart(Activity activity) {
        report(activity, newEvent(activity, START));
    }

    /**
     * Stop reports the cycle but, unlike roleLogout, leaves the session running.
     */
    public void reportStop(Activity activity) {
        reportCycle(activity);
    }

    public void roleLogin(Context context, String accountId, String serverId, int level) {
        // The account is kept before newEvent, so the event is built after the account has
        // changed.
        keepAccount(context, accountId, serverId, level);
        report(context, newEvent(context, LOGIN));
    }

    public void roleCreate(Context context, String accountId, String serverId) {
        keepAccount(context, accountId, serverId, null);
        report(context, newEvent(context, ROLE_CREATE));
    }

    public void roleLogout(Context context) {
        // The cycle is reported before the session ends, so onlineTime is the time of the ending
        // session.
        reportCycle(context);
        SessionManager.getInstance().end();
    }

    public void gaeaLogin(Context context, String gaeaId) {
        user().setGaeaId(gaeaId);
        report(context, newEvent(context, GAEA_LOGIN));
    }

    /** Keeps the level that later events carry; reports nothing itself. */
    public void setLevel(Context context, int level) {
        user().setLevel(level);
        // The level is kept as a string in the preferences.
        PrefUtil.saveLevel(context, String.valueOf(level));
    }

    private void reportCycle(Context context) {
        GATAEventBean bean = newEvent(context, CYCLE);
        bean.foregroundTime = ForegroundTracker.getInstance().getForegroundTime();
        bean.onlineTime = SessionManager.getInstance().getSessionTime();
        report(context, bean);
    }

    /** A new role login: the account and its level (none for a new role) are kept in GATAConstant and the preferences, the session restarts. */
    private void keepAccount(Context context, String accountId, String serverId, Integer level) {
        GATAConstant.setAccountInfo(accountId, serverId);
        user().setLevel(level);
        PrefUtil.saveAccount(context, accountId, serverId, level == null ? null : String.valueOf(level));
        // A new account or role starts a fresh session time.
        SessionManager.getInstance().end();
    }

    private static GATAUserBean user() {
        return GameConfig.getInstance().requireUser();
    }
}
