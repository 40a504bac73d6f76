/*
 * Connects the game's pool framework to a third-party game SDK. onCreate stores the activity,
 * registers a local broadcast receiver for six login, logout and purchase actions, builds the SDK
 * from config keys and reports init code 11. A login success broadcast goes to loginCheck, which
 * verifies the session through PoolLoginChecker before loginListener hears of it. pay creates a
 * server order, picks a store product id from the returned product list, then starts the in-app
 * purchase. Role data and custom events become SDK tracking calls, and one-time milestones are
 * remembered in SharedPreferences. sdk and mContext are set only in onCreate, and most methods use
 * them without a null check.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.valraren.gamesdk.callback.OnInviteFacebookListener;
import com.valraren.gamesdk.callback.OnPostFacebookListener;
import com.valraren.gamesdk.callback.OnUploadImageListener;
import com.valraren.gamesdk.core.SplayGameSDK;
import com.valraren.gamesdk.core.SplayReceiver;
import com.valraren.gamesdk.models.SplaySession;
import com.valraren.gamesdk.models.SplayTransResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道实现类，该类中包含了基础功能、拓展功能和统计功能。
 */
public class PoolProxyChannel extends PoolProxy {

    /**
     * 渠道实例
     */
    private static PoolProxyChannel instance;

    /**
     * 初始化Activity
     */
    private Activity mContext = null;

    /**
     * sdk实例
     */
    private SplayGameSDK sdk;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 自定义部分
     */

    private static final String POOL_COMPLETE_LOAD_SERVER_LIST = "af_complete_load_server_list";

    private static final String POOL_EXTRACTED_OBB_BEFORE = "af_extracted_obb_before";
    private static final String POOL_EXTRACTED_OBB_AFTER = "af_extracted_obb_after";

    /**
     * This is a case label in trackEvent. That compiles because a final String field set from a
     * literal is a compile-time constant, even though it is not static.
     */
    private final String POOL_SPEND_VIRTUAL_CURRENCY = "af_spend_virtual_currency";


    /**
     * 获取单例
     * @return 渠道实例
     */
    public static PoolProxyChannel getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法
     */
    PoolProxyChannel() {

    }

    private void showToastMsg(String msg) {
        // mContext is null until onCreate has run.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registered in onCreate for the six actions and unregistered in onDestroy. Each callback
     * hands the SDK's result to a listener inherited from PoolProxy.
     */
    private SplayReceiver receiver = new SplayReceiver() {
        @Override
        public void onLoginSuccess(SplaySession session) {
            // A null session is dropped, so no login listener hears about that broadcast.
            if (session != null) {
                PoolSdkLog.logInfo("登录成功userId=" + session.userId + "userName=" + session.userName);
                loginCheck(session);
            }
        }

        @Override
        public void onLoginError(String error) {
            showToastMsg(error);
            PoolSdkLog.logInfo("登录失败=" + error);
            // The error text is shown to the player and also passed unchanged to the framework's
            // login listener.
            loginListener.onLoginFailed(error);
        }

        @Override
        public void onLogoutSuccess() {
            PoolSdkLog.logInfo("登出成功");
            // Completes the sdk.logout(false) call made in logout.
            logoutListener.onLogoutSuccess();
        }

        @Override
        public void onLogoutError(String error) {
            PoolSdkLog.logInfo("登出失败=" + error);
            showToastMsg(error);
        }

        // Cancelling only logs. No listener is told, so callers waiting on login get no result for
        // a cancel.
        @Override
        public void onLoginCancel() {
            PoolSdkLog.logInfo("登录取消");
        }

        @Override
        public void onPurchaseFinished(String productId, SplayTransResult result) {
            // Only logs. This callback calls no pay listener; the pay listener is reached only
            // through order-creation failures in pay.
            PoolSdkLog.logInfo("支付完成=" + productId + "--result=");

        }

    };

    @Override
    public void onDestroy(Activity activity) {
        // Pairs with the registerReceiver call in onCreate. It uses the same receiver object so
        // the right registration is removed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Later intents are passed to the same SDK check that onCreate runs on the launch intent.
        sdk.showNotifyWarringWhenLogin(intent);
    }

    @Override
    public void onPause(Activity activity) {
        /**
         * 该接口为预留接口，SDK目前不需要额外实现
         */

    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void getChannelParams() {


    }

    @Override
    public void onCreate(Activity activity) {
        /**
         * SDK初始化
         */
        mContext = activity;
        // The framework's init flag is set before the SDK is built. It therefore reads true even
        // if SplayGameSDK.init throws.
        PoolSdkHelper.hasInit = true;
        // 注册广播的 Intent filter
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones the SDK broadcasts, or the receiver callbacks
        // never fire.
        filter.addAction("com.brileren.login.success");
        filter.addAction("com.brileren.login.error");
        filter.addAction("com.brileren.logout.success");
        filter.addAction("com.brileren.login.cancel");
        filter.addAction("com.brileren.logout.error");
        filter.addAction("com.brileren.purchase.finished");

        // 注册广播
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);

        // Both keys come from PoolSdkConfig. The live and sandbox keys are both handed to the SDK.
        sdk = SplayGameSDK.init(activity, PoolSdkConfig.getConfigByKey("apiKey"), PoolSdkConfig
            .getConfigByKey("sandboxApiKey"));

        sdk.showNotifyWarringWhenLogin(activity.getIntent());

        // Code 11 reaches the framework callback only after the receiver is registered and the SDK
        // is built.
        callBackListener.poolSdkCallBack(11,"初始化成功");
    }


    @Override
    public boolean hasLogout() {
        // Reports logout support, which logout backs by calling sdk.logout.
        return true;
    }

    @Override
    public boolean hasSwitchAccount() {
        // Reports no account switching, matching the empty switchAccount.
        return false;
    }

    @Override
    public void login(Activity activity, String custom) {
        // Kept in the shared field so loginCheck can copy it into the login info when the SDK
        // later broadcasts success.
        loginCustomString = custom;
        // The tracking event fires each time the login form is shown.
        sdk.trackEvent(mContext, "vtc_complete_load_sdk");
        sdk.showLoginForm();

    }

    /**
     * 注销
     *
     * @param activity
     */
    @Override
    public void logout(Activity activity) {
        // Returns at once. The outcome arrives as a broadcast at the receiver's onLogoutSuccess or
        // onLogoutError.
        sdk.logout(false);
    }

    /**
     * 切换账号
     *
     * @param activity
     */
    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public boolean hasExitDialog() {
        // Reports that no channel exit dialog exists, which matches the empty showExitDialog.
        return false;
    }

    @Override
    public void showExitDialog(Activity activity) {


    }

    @Override
    public boolean hasChannelCenter(Activity activity) {
        // Reports that no channel user center exists, which matches the empty openChannelCenter.
        return false;
    }

    @Override
    public void openChannelCenter(Activity activity) {
    }

    private void test() {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("af_earn_virtual_currency", "钻石");
        value.put("virtual_currency_item_name", "");
        int v = 288;
        value.put("virtual_currency_value", v);

        PoolSdkHelper.trackEvent(mContext, POOL_SPEND_VIRTUAL_CURRENCY, value);
    }

    private void loginCheck(SplaySession session) {
        //		 验证游戏token
        userId = session.userId;
        PoolLoginInfo loginInfo = createLoginInfo();
        loginInfo.setToken(session.accessToken);
        // Timestamp in milliseconds since the epoch, as a decimal string.
        loginInfo.setTimestamp(System.currentTimeMillis() + "");
        loginInfo.setOpenId(userId);
        loginInfo.setCustom(loginCustomString);
        loginInfo.setUserName(session.userName);
        // The check URL is logged at error level so it shows up even when info logging is off.
        PoolSdkLog.logError("logincheckurl:" + PoolSdkConfig.getConfigByKey("logincheckurl"));
        PoolLoginChecker loginChecker = new PoolLoginChecker(loginInfo, new PoolLoginListener() {

            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo) {
                loginListener.onLoginSuccess(loginInfo);
            }

            @Override
            public void onLoginFailed(String msg) {
                loginListener.onLoginFailed(msg);
            }
        });
        // Starts an asynchronous check. The framework listener gets exactly the result the checker
        // reports, success or failure.
        loginChecker.startCheck();
    }

    /**
     * Matches a store product by price, then by name when the price is shared. Example: products
     * {"a":{"amount":"0.99","name":"X"},"b":{"amount":"0.99","name":"Y"}} with amount "0.99" and
     * name "Y" gives two price matches, and "b" wins by name. Amounts are compared as text,
     * ignoring case, so "1" does not match "1.00". Returns null if nothing matches, if several
     * match and none has the name, or if the JSON is malformed or lacks amount or name.
     */
    private String getProductIdByAmountAndProductName(PoolPayOrderInfo orderInfo, PoolPayInfo poolPayInfo) {
        String products = orderInfo.getProducts();
        String postAmount = poolPayInfo.getAmount();
        String productName = poolPayInfo.getProductName();
        try {
            JSONObject productsJson = new JSONObject(products);
            Iterator<String> keys = productsJson.keys();
            List<String> productsIds = new ArrayList<String>();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject product = productsJson.getJSONObject(key);
                String amount = product.getString("amount");
                if (postAmount.equalsIgnoreCase(amount)) {
                    productsIds.add(key);
                }
            }
            if (productsIds.size() > 0) {
                if (productsIds.size() == 1) {
                    // With one price match the name is not checked.
                    return productsIds.get(0);
                } else {
                    // Ids are checked in the order keys() returned them, and the first one with an
                    // equal name wins.
                    for (int i = 0; i < productsIds.size(); i++) {
                        String pId = productsIds.get(i);
                        JSONObject product = productsJson.getJSONObject(pId);
                        String name = product.getString("name");
                        if (productName != null && productName.equals(name)) {
                            return productsIds.get(i);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error or a missing field falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 调起支付
     *
     * @param activity
     * @param poolPayInfo
     */
    @Override
    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {

        // sdkUserId and the order URL come from PoolProxy. The server order must exist before any
        // store purchase starts.
        PoolPayCreateOrder order = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl
            ());
        order.createOrder(activity, new PoolPayOrderListener() {

            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolPayOrderInfo) {

                // The product found is passed on to buyInAppItem together with the server query
                // id; no product is a failure for payListenter.
                String gugeProductId = getProductIdByAmountAndProductName(poolPayOrderInfo, poolPayInfo);
                PoolSdkLog.logInfo("google buy id = " + gugeProductId);
                // No matching product is handled like a failed order, so payListenter still gets a
                // failure with the amount in the message.
                if (gugeProductId == null) {
                    onCreateOrderFailed("Không tìm thấy gói nạp cho số tiền " + poolPayInfo.getAmount());
                    return;
                }
                // The server's query id goes with the product id so the store purchase can be tied
                // to this order.
                sdk.buyInAppItem(gugeProductId, poolPayOrderInfo.getQueryId());

            }

            @Override
            public void onCreateOrderFailed(String msg) {
                // 下单失败
                if (payListenter != null) {
                    // The caller's custom string is passed back so it can match the failure to its
                    // own request.
                    payListenter.onPayFailed(poolPayInfo.getCustom(), msg);
                }
            }
        });

    }

    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        // Branches on the call type string. A null type or a non-numeric role level throws out of
        // this method.
        String type = poolRoleInfo.getCallType();
        if (type.equals("2")) {
            sdk.trackEvent(activity, "vtc_complete_create_role");
            int level = Integer.parseInt(poolRoleInfo.getRoleLevel());
            // This path reports only at exactly level 1, and saves the "first1Level" flag that the
            // type "3" branch checks.
            if (level == 1) {
                // Marks first1Level as done so the type "3" branch does not report the same
                // milestone again.
                sdk.trackFirstCompleteLevel(activity, userId, true);
                saveReportState(activity, "first1Level");
            }
        } else if (type.equals("1")) {
            // Passes server id, role id and role name to the SDK. Level milestones are not
            // reported here.
            sdk.trackRoleLogin(poolRoleInfo.getServerID(), poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName());
        } else if (type.equals("3")) {
            int level = Integer.parseInt(poolRoleInfo.getRoleLevel());
            // Each milestone is reported once per device and then saved. Example: the first type
            // "3" call at level 30 reports first1Level and level29, skips level105, and a later
            // call at level 30 reports neither again.
            if (level >= 1 && !isFirstReport(activity, "first1Level")) {
                sdk.trackFirstCompleteLevel(activity, userId, true);
                saveReportState(activity, "first1Level");
            }
            if (level >= 29 && !isFirstReport(activity, "level29")) {
                sdk.trackCompleteTutorial(activity, userId, true);
                saveReportState(activity, "level29");
            }
            if (!isFirstReport(activity, "level105") && level >= 105) {
                sdk.trackCompleteOverTutorial(activity, userId, true);
                saveReportState(activity, "level105");
            }

            // This level report is sent on every type "3" call, not just the first.
            sdk.trackLevelAchieved(Integer.parseInt(poolRoleInfo.getRoleLevel()));

        }
    }

    //查询首次上报
    private boolean isFirstReport(Context context, String key) {
        // Returns true once the key has been saved, and false before then, because the default is
        // false.
        final SharedPreferences preferences = context.getSharedPreferences("vtcm_report_data_common", Context
            .MODE_PRIVATE);
        return preferences.getBoolean(key, false);

    }

    //保存上报状态
    private void saveReportState(Context context, String key) {
        final SharedPreferences preferences = context.getSharedPreferences("vtcm_report_data_common", Context
            .MODE_PRIVATE);
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // isFirstReport call already sees true.
        preferences.edit().putBoolean(key, true).apply();
    }


    /*
     * 自定义事件上报
     */
    @Override
    public void trackEvent(Context context, String eventType, Map<String, Object> value) {
        // The base class handling runs first. The switch below only adds the SDK-specific reports.
        super.trackEvent(context, eventType, value);
        PoolSdkLog.logInfo("eventType:" + eventType + "--value:" + value);
        switch (eventType) {
            case POOL_COMPLETE_LOAD_SERVER_LIST:
                sdk.trackEvent(mContext, "vtc_complete_load_server_list");
                break;
            case "af_loading_completed":
                // Stored in the same preferences file, so this update event is sent once per
                // install.
                if (!isFirstReport(context, "vtc_complete_first_update")) {
                    sdk.trackEvent(mContext, "vtc_complete_first_update");
                    saveReportState(context, "vtc_complete_first_update");
                }
                break;
            case POOL_SPEND_VIRTUAL_CURRENCY:
                PoolSdkLog.logInfo("pool_spend_virtual_currency");
                // The currency value is required. A missing item name becomes the text "null"
                // through string concatenation.
                if (null != value && value.containsKey("virtual_currency_value")) {
                    String virtual_currency_value = value.get("virtual_currency_value") + "";
                    String virtual_currency_item_name = value.get("virtual_currency_item_name") + "";
                    PoolSdkLog.logInfo("trackSpentVirtualCurrency");
                    // The value may be any type whose text is an int, for example the Integer 288
                    // becomes "288" and then 288. Text that is not an int throws
                    // NumberFormatException.
                    sdk.trackSpentVirtualCurrency(Integer.parseInt(virtual_currency_value), virtual_currency_item_name);
                }
                break;
            case "total_recharge":
                if (null != value && value.containsKey("total_recharge_value")) {
                    String total_recharge_value = value.get("total_recharge_value") + "";
                    // The total is parsed as a long, so a value with a decimal point throws.
                    sdk.sendTotalMoneyPurchaseOfUser(Long.parseLong(total_recharge_value));
                }
                break;
            case "create_role_page":
                // Sent through the SDK with the caller's context, unlike the other cases, which
                // pass mContext.
                sdk.trackEvent(context, "vtc_complete_load_role");
                break;
            default:
                break;

        }
    }

    /**
     * 退出弹窗
     *
     * @param activity
     */
    private void exitDialog(Activity activity) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(activity);
        exitDialog.setTitle("确定要退出游戏吗？");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener gets 1 for confirm and -1 for cancel.
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        exitDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every activity result first. Only the photo picker's request code 123 is
        // handled further here.
        SplayGameSDK.handleActivityResult(requestCode, resultCode, data);
        // 选择好文件回调
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // A successful result with no intent carries no image, so nothing is uploaded.
            if (null == data) {
                return;
            }

            Uri uri = data.getData();

            // The image is resized to exactly 200 by 200, so its aspect ratio is not kept.
            int height = 200;
            int width = 200;
            // The uploaded image's URL is opened with ACTION_VIEW. Upload errors are ignored.
            sdk.uploadImage(getBase64ImageString(uri, mContext, width, height), new OnUploadImageListener() {

                @Override
                public void onSuccess(String url) {
                    PoolSdkLog.logInfo("url:" + url);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        // If no app can open the URL, the exception is caught and nothing is
                        // shown.
                        mContext.startActivity(intent);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError() {

                }
            });

        }
    }

    /**
     * Returns a JPEG at quality 70, encoded in Base64 with NO_WRAP so it has no line breaks.
     * Returns "" when the stream cannot be opened or holds no image; the stream is closed.
     */
    public static String getBase64ImageString(Uri uri, Context ctx, int width, int height) {
        String encodedImage = "";
        ContentResolver cr = ctx.getContentResolver();
        try (InputStream imageStream = cr.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            // createScaledBitmap with filtering on. It is skipped when decoding fails, so
            // encodedImage stays "".
            Bitmap scaledBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            if (scaledBitmap != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bout);
                encodedImage = android.util.Base64.encodeToString(bout.toByteArray(), android.util.Base64.NO_WRAP);
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Not an override. It advertises the Facebook friends feature backed by
     * showFaceBookFriendsView.
     */
    public boolean hasFaceBookFriendsView() {
        return true;
    }

    public String showFaceBookFriendsView(Map<Object, Object> map) {
        // The invite runs asynchronously. Only errors are shown, and the method returns "" before
        // any result.
        sdk.inviteFacebook(mContext, new OnInviteFacebookListener() {

            @Override
            public void onSuccess(String requestId, int count) {

            }

            @Override
            public void onError(String error) {
                showToastMsg(error);
            }
        });
        return "";
    }

    public boolean hasShareFacebook() {
        return true;
    }

    public String showShareFacebookView(Map<Object, Object> map) {
        // The configured link is the default. A "url" entry in the map replaces it, converted to
        // text by concatenation.
        String url = PoolSdkConfig.getConfigByKey("shareFacebookLink");
        if (null != map && map.containsKey("url")) {
            url = map.get("url") + "";
        }
        // Both success and error are shown to the player as a toast.
        sdk.postFacebook(url, mContext, new OnPostFacebookListener() {

            @Override
            public void onSuccess(String result) {

                showToastMsg(result);
            }

            @Override
            public void onError(String error) {

                showToastMsg(error);
            }
        });
        return "";
    }

    public boolean hasUploadAvatarLink() {
        return true;
    }

    public String uploadAvatarLink(Map<Object, Object> map) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 123 is the one onActivityResult checks before uploading the picked image.
        mContext.startActivityForResult(photoPickerIntent, 123);
        return "";
    }

    public boolean hasShowIngameButtonActivity() {
        return true;
    }

    public boolean hasDeleteMember() {
        return true;
    }

    public boolean hasGetAvatarLink() {
        return true;
    }

    public String showIngameButtonActivity(Map<Object, Object> map) {
        // The null check makes calls made before onCreate do nothing.
        if (null != sdk) {
            PoolSdkLog.logError("showIngameButtonActivity");
            sdk.showIngameButtonActivity();
        }
        return "";
    }

    public String deleteMember(Map<Object, Object> map) {
        if (null != sdk) {
            PoolSdkLog.logError("deleteMember");
            // Deletes the SDK user. No result is reported through this method, which returns "".
            sdk.deleteUser();

        }
        return "";
    }

    public boolean hasShowImageActivityWhenCall() {
        return true;
    }

    public String showImageActivityWhenCall(Map<Object, Object> map) {
        if (null != sdk) {
            // Does nothing when the SDK is not yet built.
            sdk.showImageActivityWhenCall();
        }
        return "";
    }

    public String getAvatarLink(Map<Object, Object> map) {
        // Unlike the methods above, this has no null check on sdk. It returns whatever link the
        // SDK holds.
        return sdk.getAvatarLink();
    }
}
