/*
 * Looks up the player's region from a remote IP-analysis endpoint and reports the outcome to the
 * game as a JSON string through a callback. init reads the game and channel properties and the
 * "ipanalyze" plug config, which can switch the feature off or replace the endpoint, and creates a
 * four-thread pool. start checks, in order, the callback, the open flag, init success and the
 * pool, then queues the request on the pool. The request is signed with an MD5 of the game id, a
 * formatted timestamp and a fixed salt and posted through HttpUtils.asyncPost. Its response is
 * parsed twice: first the outer envelope, then its data field. Each reported outcome goes through
 * notifyGame, which builds a status/message/data map and calls back on the UI thread of the
 * context given to init.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registered with PlugManager as an activity action listener in init, but every lifecycle hook
 * below has an empty body.
 */
public class IPAnalyze extends ToolPlug implements PlugManager.IActivityActionListener {


    /**
     * Set by init; notifyGame casts it to Activity, so a context that is not an Activity, or no
     * init at all, sends callbacks down the fallback path on the calling thread.
     */
    private Context mActivity = null;
    /**
     * Reset to true on each init; only a config status of "0" turns it off, and start then answers
     * with STATUS_CLOSE.
     */
    private boolean mIsOpen;
    private String mUrlAddress;
    private String mGame;
    private String mChannelId;
    /**
     * True only when the property and config reads in init finish without throwing.
     */
    private boolean mIsInitSuccess;
    private ExecutorService mExecutor = null;

    /**
     * 当前插件对外的状态码
     *
     * -1 - 操作失败
     * 1 - 成功
     * 30 - 功能不可用
     * -2 - 未知错误
     *
     */
    private final String STATUS_SUCCESS = "1";//操作成功
    /**
     * These codes go into the callback's "status" field, but analyzeFailNotify also forwards some
     * server codes unchanged, so the game can receive values outside this set.
     */
    private final String STATUS_FAIL = "-1";//操作失败
    private final String STATUS_UNKNOWN = "-2";//未知错误，需要检查代码逻辑
    private final String STATUS_CLOSE = "30";//功能不可用


    public IPAnalyze() {
        mIsOpen = true;
        // Used unless the plug config supplies a non-blank urlAddress.
        mUrlAddress = "https://ipregion.example/api/ipRegion/analysisIp";
        mGame = "";
        mChannelId = "";
        mIsInitSuccess = false;
    }


    @Override
    public void init(Context context) {
        mActivity = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        mIsOpen = true;//只有配置中status为0时才关闭功能

        try {

            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

            Map<String, Object> configMap = SdkConfigManager.getInstanse().getPlugConfig("ipanalyze");
            // A null or empty config leaves the defaults and the open state in place.
            if (configMap != null && configMap.size() > 0) {
                // String.valueOf turns a missing status into the text "null", which is not "0", so
                // the feature stays open.
                String state = String.valueOf(configMap.get("status"));
                if ("0".equals(state)) {
                    mIsOpen = false;
                }
                String urlAddress = String.valueOf(configMap.get("urlAddress"));
                if (!PreCheck.isAnyBlankOrNull(urlAddress)) {
                    //配置为空时沿用默认地址
                    mUrlAddress = urlAddress;
                }
            }
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "ipparse初始化失败");
            mIsInitSuccess = false;
        }

        // The pool is created even when the config read fails, so start can still reach the
        // mIsInitSuccess check. A later init keeps the pool of 4 threads; close shuts it down.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(4);
        }

    }


    @Override
    public void start(Context context, final Callable<Object> callable, String param) {
        // Nothing can be reported without a callback, so that case only logs and returns.
        super.start(context, callable, param);

        try {
            //回调为空，不处理
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", callable);
                return;
            }
            if (!mIsInitSuccess) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！");
                notifyGame(STATUS_FAIL, "初始化失败！", callable);
                return;
            }
            if (mExecutor == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！无法执行");
                notifyGame(STATUS_FAIL, "初始化失败！无法执行", callable);
                return;
            }
            // The pool thread builds the signed body and submits the post; the response is handled
            // in the Callable inside getIpAnalyzeResult.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getIpAnalyzeResult(callable);
                }
            });


        } catch (Exception e) {
            // Any exception raised here, including one from queuing the task, is reported as
            // STATUS_FAIL.
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", callable);
        }

    }


    @Override
    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(context, eventKey, eventValue, callable);

    }

    @Override
    public void close() {
        super.close();
        // shutdown lets already queued lookups run. Clearing the field makes start fail until a
        // later init creates a new pool.
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }

    }


    /**
     * 获取玩家国家地区
     * 此处主要是发起请求处理
     *
     * @param callable 回调
     */
    private void getIpAnalyzeResult(final Callable<Object> callable) {
        /**
         * 返回数据：status 为 "0" 时成功，message 为描述信息，
         * data 为一个json，需要二次解析
         */
        try {
            Map<String, String> logHeader = new HashMap<>();
            logHeader.put("Content-Type", "application/json");

            // The same second-precision string is sent as timeStamp and fed into the signature, so
            // the server can recompute the sign from the body.
            String currentTimeForMat = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String endStr = "SIGN_SALT_PLACEHOLDER";
            /**
             * md5(游戏唯一标识+时间戳+盐值)，结果转为小写
             */
            String md5Result = MD5Util.getMD5(mGame + currentTimeForMat + endStr);
            // Lowercasing happens only for a non-blank hash; otherwise the value is sent as
            // returned.
            if (!PreCheck.isAnyBlank(md5Result)) {
                md5Result = md5Result.toLowerCase();
            }

            Map parmsMap = new HashMap<>();
            parmsMap.put("timeStamp", currentTimeForMat);
            parmsMap.put("originSign", mGame);
            parmsMap.put("sign", md5Result);

            // The body is the JSON form of the map with keys timeStamp, originSign and sign.
            HttpUtils.asyncPost(mUrlAddress, JsonUtil.getInstanceNoCode().toJson(parmsMap), logHeader, new Callable<String>() {
                @Override
                public void call(String resultJson) {
                    String netMsg = "您当前网络不佳，请稍后再试";
                    // A blank body, or any body containing the network-failure text, is treated as
                    // a failed request without further parsing.
                    if (PreCheck.isAnyBlankOrNull(resultJson) || resultJson.contains(netMsg)) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip解析请求失败 " + resultJson);
                        notifyGame(STATUS_FAIL, "ip解析请求失败", callable);
                    } else {
                        try {
                            // jsonToHashMap stores every value as a string, so the envelope's data
                            // field arrives as JSON text and needs a second parse.
                            Map<String, Object> map = getParams(resultJson);
                            if (map != null) {
                                //0 - 请求数据解析成功
                                String status = String.valueOf(map.get("status"));
                                String message = String.valueOf(map.get("message"));
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip解析返回状态："+status+" ,"+message);

                                // Only "0" counts as success; every other status is mapped by
                                // analyzeFailNotify.
                                if ("0".equals(status)) {
                                    String data = String.valueOf(map.get("data"));
                                    /**
                                     * data 是一个json 如果是一个对象，则请求成功
                                     */
                                    Map<String, Object> dataMap = PreCheck.isAnyBlankOrNull(data) ? null : getParams(data);

                                    if (dataMap != null) {
                                        // The parsed data map becomes the callback's data, so the
                                        // game receives a nested object whose values are all
                                        // strings.
                                        notifyGame(STATUS_SUCCESS, "success", dataMap, callable);
                                    } else {
                                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "解析data为空");
                                        notifyGame(STATUS_FAIL, "解析data为空", callable);
                                    }

                                } else {
                                    analyzeFailNotify(status, message, callable);
                                }

                            } else {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip解析返回数据解析失败！");
                                notifyGame(STATUS_FAIL, "ip解析返回数据解析失败！", callable);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip解析返回数据解析异常");
                            notifyGame(STATUS_FAIL, "ip解析返回数据解析异常", callable);

                        }

                    }
                }
            });

        } catch (Exception e) {
            // Covers failures while building or submitting the request, such as hashing or
            // serialization errors.
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解析ip异常");
            notifyGame(STATUS_FAIL, "解析ip异常", callable);
        }

    }


    /**
     * 统一处理由接口返回的错误信息
     *
     * @param code     错误码
     * @param message  返回的错误信息 ，如果为空 由错误码转换进行返回
     * @param callable 回调
     */
    private void analyzeFailNotify(String code, String message, Callable<Object> callable) {
        // notifyCode starts as the server code, so the listed codes other than "1" are forwarded
        // unchanged; "1" becomes STATUS_FAIL and unlisted codes become STATUS_UNKNOWN. code comes
        // from String.valueOf, so it is never null and the switch cannot throw. A missing status
        // arrives as "null" and reaches default, giving status "-2" with the message "未知错误null".
        String notifyCode = code;
        String msg = "";
        switch (code) {
            case "1"://请求操作失败
                notifyCode = STATUS_FAIL;
                msg = "服务端解析失败";
                break;
            case "50001"://系统异常
                msg = "系统异常";
                break;
            case "70002"://参数错误
                msg = "参数错误";
                break;
            case "70003"://签名错误
                msg = "签名错误";
                break;
            case "70004"://解析错误
                msg = "解析错误";
                break;
            case "70006"://访问过于频繁
                msg = "访问过于频繁";
                break;
            case "70007"://IP地址不合法或不存在
                msg = "ip地址不合法或不存在";
                break;
            default:
                notifyCode = STATUS_UNKNOWN;//未知错误，需要程序自己定位的
                msg = "未知错误" + code;
                break;

        }
        // A non-blank server message wins; the fixed text only fills in when the server sent none.
        if (PreCheck.isAnyBlankOrNull(message)) {
            message = msg;
        }
        notifyGame(notifyCode, message, callable);

    }

    private void notifyGame(String state, String message, Callable<Object> callable) {
        // Passes null as data for outcomes with no payload.
        notifyGame(state, message, null, callable);
    }

    /**
     * 封装统一回调处理
     *
     * @param state    插件状态
     * @param message  插件返回消息
     * @param obj      String or Map
     * @param callable 回调
     */
    private void notifyGame(final String state, final String message, final Object obj, final Callable<Object> callable) {


        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built inside the UI-thread runnable, so the callback sees the status,
                    // message and data captured when notifyGame was called.
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    //状态码
                    map1.put("status", state);
                    //状态描述
                    map1.put("message", message);
                    //通用兼容接口Map或者String类型
                    map1.put("data", obj);
                    //回调
                    if (callable != null)
                        callable.call(JsonUtil.getInstanceNoCode().toJson(map1));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps the status and data but replaces the message, and calls back at
            // once on the current thread, which may be a pool or HTTP thread.
            Map<String, Object> map1 = new HashMap<String, Object>();
            //状态码
            map1.put("status", state);
            //状态描述
            map1.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            //通用兼容接口Map或者String类型
            map1.put("data", obj);
            //回调
            if (callable != null)
                callable.call(JsonUtil.getInstanceNoCode().toJson(map1));
        }

    }

    /**
     * 验证obj 类型，构建数据对象
     *
     * @param obj
     * @return Map<String, Object>
     */
    private Map<String, Object> getParams(Object obj) {
        try {
            // A String is parsed as a JSON object, so invalid JSON throws and yields null. A Map
            // is returned as the same instance with an unchecked cast, and any other type yields
            // null.
            if (obj == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> map = null;

            if (obj instanceof String) {
                JSONObject jsonObject = new JSONObject((String) obj);
                map = jsonToHashMap(jsonObject);
            } else if (obj instanceof Map) {
                map = (Map<String, Object>) obj;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }


            return map;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }


    //json 字符串转换为Map
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        // Each value is stored through optString, so numbers, booleans and nested objects all
        // become strings. An error while iterating is only printed, and the keys read so far are
        // still returned.
        Map<String, Object> map = new HashMap<String, Object>();

        try {

            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
