/*
 * Sends requests to the pulse cloud service through a single Volley queue that has no cache. Each
 * public method builds a path and, for POST, a JSON body, and passes them to send. send attaches
 * the static AuthorizationValue as a header once it is non-null. The response is parsed into a
 * BaseBean and handed to deliver, which chooses showResponse, overdue or showError. The save
 * methods also copy AuthorizationValue into the record's access_session, so a session should be
 * set before calling them.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.BaseBean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseParamTen;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脉诊云服务接口（Volley）。服务器返回 {code, message, data}，由 ResponseParser 解析：
 * code 200 时把 data 交给 showResponse，401 表示会话过期（TokenOverDueHttpImpl 的 overdue），其它交给 showError。
 */
public class HttpUtil {
    /**
     * Codes are compared as strings against BaseBean.code.
     */
    private static final String CODE_OK = "200";
    private static final String CODE_OVERDUE = "401";

    /**
     * 服务器地址，以 / 结尾
     */
    public static String baseUrl = "https://report.example/api/";
    /**
     * 当前会话（access_session），随请求放在 Authorization 头里
     */
    public static String AuthorizationValue;

    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one queue.
     */
    private static HttpUtil instance;
    private final RequestQueue mQueue;

    private HttpUtil() {
        // NoCache means every request, GET included, goes to the network.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mQueue.start();
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 与 Volley 的命名一致；请求队列不需要 Context，返回同一个 HttpUtil
     */
    public HttpUtil getRequestQueue(Context context) {
        // The context is ignored; this exists so callers can use a Volley-style call.
        return this;
    }

    /**
     * 获取 SDK 使用的会话
     */
    public void check(HttpImpl<String> impl) {
        // Same endpoint as webViewCheck; only the type field differs, "app" here and "web" there.
        post("session", session("app"), impl);
    }

    /**
     * 获取报告网页使用的会话
     */
    public void webViewCheck(HttpImpl<String> impl) {
        post("session", session("web"), impl);
    }

    /**
     * 保存 USB 测量记录（CSV 地址）
     */
    public void measurePulseSave(PulseParamTen param, TokenOverDueHttpImpl<String> impl) {
        // Overwrites any session the caller put in the record with the current AuthorizationValue,
        // which may be null.
        param.access_session = AuthorizationValue;
        post("pulse/save", toJson(param), impl);
    }

    /**
     * 本会话最后保存的 USB 测量的分析状态
     */
    public void getMeasurePulseResult(TokenOverDueHttpImpl<String> impl) {
        get("pulse/result", impl);
    }

    /**
     * 一次测量的综合报告
     */
    public void getPulseTotalDesc(String measureId, TokenOverDueHttpImpl<String> impl) {
        get("pulse/total?measure_id=" + measureId, impl);
    }

    /**
     * 保存蓝牙测量结果（无CSV）
     */
    public void saveMai(PulseParam param, TokenOverDueHttpImpl<String> impl) {
        param.access_session = AuthorizationValue;
        post("mai/save", toJson(param), impl);
    }

    /**
     * 保存蓝牙测量结果和心象图CSV地址
     */
    public void saveHeatMapMai(PulseParam param, TokenOverDueHttpImpl<String> impl) {
        param.access_session = AuthorizationValue;
        post("mai/heatmap/save", toJson(param), impl);
    }

    /**
     * 蓝牙测量的分析状态
     */
    public void getResultStatus(String uuid, TokenOverDueHttpImpl<String> impl) {
        get("mai/status?measure_id=" + uuid, impl);
    }

    private JSONObject session(String type) {
        // Errors from put are printed and the body is still sent with whatever keys were added.
        JSONObject body = new JSONObject();
        try {
            body.put("appId", LanrinexManager.getInstance().getAppId());
            body.put("appSecret", LanrinexManager.getInstance().getAppSecret());
            body.put("uid", LanrinexManager.getInstance().getUid());
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * 对象的公有字段转为 JSON
     */
    static JSONObject toJson(Object bean) {
        // getFields returns public fields, including inherited ones, so a PulseParam also sends
        // the PP fields. Static fields are skipped. A field whose value is null is left out,
        // because org.json put with null removes the key, e.g. a null csv_url sends no csv_url.
        JSONObject json = new JSONObject();
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(bean);
                // Object arrays become a JSONArray; any other value is put as it is.
                json.put(field.getName(), value instanceof Object[] ? new JSONArray(value) : value);
            } catch (IllegalAccessException | JSONException e) {
                // A field that fails is printed and left out; the remaining fields are still
                // added.
                e.printStackTrace();
            }
        }
        return json;
    }

    private void post(String path, JSONObject body, HttpImpl<String> impl) {
        send(Request.Method.POST, path, body.toString(), impl);
    }

    private void get(String path, HttpImpl<String> impl) {
        send(Request.Method.GET, path, null, impl);
    }

    private void send(int method, String path, String body, HttpImpl<String> impl) {
        // Volley delivers both listeners on the main thread. Failures with no usable reply, such
        // as a timeout, reach showError as the VolleyError text rather than a server message.
        StringRequest request = new StringRequest(method, baseUrl + path,
                response -> deliver(ResponseParser.parse(response), impl),
                error -> impl.showError(error.toString())) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when the request is dispatched, so the header carries the session current
                // at that moment.
                Map<String, String> headers = new HashMap<>();
                if (AuthorizationValue != null) {
                    headers.put("Authorization", AuthorizationValue);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // GET passes a null body, so no bytes are sent.
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        mQueue.add(request);
    }

    private void deliver(BaseBean bean, HttpImpl<String> impl) {
        // Only code "200" yields data. A "401" reaches overdue only for a TokenOverDueHttpImpl;
        // for a plain HttpImpl it falls through to showError with the server message.
        if (CODE_OK.equals(bean.code)) {
            impl.showResponse(bean.data);
        } else if (CODE_OVERDUE.equals(bean.code) && impl instanceof TokenOverDueHttpImpl) {
            ((TokenOverDueHttpImpl<String>) impl).overdue();
        } else {
            impl.showError(bean.message);
        }
    }
}
