/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/**
 * The base of a channel: the framework sets the listeners and the custom strings, then calls the
 * lifecycle, login, pay and tracking methods.
 */
public abstract class PoolProxy {
    public PoolLoginListener loginListener;
    public PoolLogoutListener logoutListener;
    public PoolPayListener payListenter;
    public PoolExitDialogListener exitDialogListener;
    public PoolSdkCallBackListener callBackListener;

    /**
     * The game's custom string of the current login.
     */
    public String loginCustomString;

    /**
     * The user id the framework's backend knows the player by.
     */
    public String sdkUserId;

    protected PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    /**
     * The "createorderurl" setting.
     */
    protected String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("createorderurl");
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onConfigurationChanged(Configuration config);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void getChannelParams();

    public abstract void login(Activity activity, String custom);

    public abstract boolean hasLogout();

    public abstract void logout(Activity activity);

    public abstract boolean hasSwitchAccount();

    public abstract void switchAccount(Activity activity);

    public abstract void pay(Activity activity, PoolPayInfo poolPayInfo);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo);

    public abstract boolean hasExitDialog();

    public abstract void showExitDialog(Activity activity);

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    /**
     * The framework's own record of a game event.
     */
    public void trackEvent(Context context, String eventType, Map<String, Object> value) {
        PoolSdkLog.logInfo("PoolProxy.trackEvent " + eventType + " " + value);
    }
}
