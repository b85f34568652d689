/*
 * Shows a measurement report in a WebView and, on request, fetches the combined report and hands
 * it back to the host app. init wires the views, configures the WebView, reads measureId from the
 * launching intent and calls getToken. getToken's callback stores the returned session in
 * HttpUtil.AuthorizationValue and builds the report URL from url, measureId, that session and the
 * app id before loading it. The commit button calls getCombinedReportDesc, which parses the
 * response as JSON, passes it with the stored pulse result to LanrinexManager.onResult and then
 * finishes every activity through AppManager. A failure in either request opens a dialog that
 * offers to skip or to retry that same request.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.typulse.tyusbsdk.pulse.util.ProgressDialogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 */
public class SuccessActivity extends BaseActivity {
    private static final String TAG = "qxj SuccessActivity";
    ImageView mIvBack;
    TextView mTvTitle;
    ProgressBar mProgress;
    TextView mTvCommit;
    WebView mWeb;
    /**
     * Replaced in init by the intent extra, and getStringExtra returns null when the extra is
     * absent, so this can be null afterwards.
     */
    private String measureId = "";
    /**
     * Base of the report URL; getToken appends the page path and query, so for measureId 42,
     * session abc and app id x it becomes this base followed by
     * report.html#/?mid=42&access_session=abc&appId=x.
     */
    private String url = "https://report.example/";
    private String singleUrl = "https://report.example/report.html#/single";


    @Override
    protected int initLayoutResId() {
        return R.layout.activity_success;
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    protected void init() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.progress);
        mTvCommit = findViewById(R.id.tv_commit);
        mWeb = findViewById(R.id.web);
        // The WebView must be configured, with its clients and JS interface attached, before
        // getToken's callback calls loadUrl.
        setupWebView();
        measureId = getIntent().getStringExtra("measureId");

        // 首先获取有效token，然后加载URL
        getToken();

        mIvBack.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });


        mTvCommit.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Uses the measureId field read from the intent in init.
                getCombinedReportDesc(measureId);
            }
        });

    }


    /**
     * Requests a session through webViewCheck and only loads the report page once one arrives, so
     * the page is never shown without an access_session.
     */
    private void getToken() {
        HttpUtil.getInstance().getRequestQueue(this).webViewCheck(new HttpImpl<String>() {
            @Override
            public void showError(String err) {
                DialogTipUtil.showSelectDialog(SuccessActivity.this, getString(R.string.dialog_tip_tip),
                        getString(R.string.measure_skip_tip_1), R.string.measure_skip,
                        R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                            @Override
                            public void leftClick() {
                                // Skipping clears the stored measurement, notifies the host's skip
                                // listener only if one is registered, then closes this screen.
                                LanrinexManager.getInstance().clearMeasure();
                                if (LanrinexManager.getInstance().getSkipInterface() != null) {
                                    LanrinexManager.getInstance().getSkipInterface().onSkip();
                                }
                                finish();
                            }

                            @Override
                            public void rightClick() {
                                // Each retry sends a fresh request, and another failure shows a
                                // new dialog, so the user can loop until it succeeds or they skip.
                                getToken();
                            }
                        });
            }

            @Override
            public void showResponse(String access_session) {
                // Static field on HttpUtil, so the session is shared across the process, not only
                // with this activity.
                HttpUtil.AuthorizationValue = access_session;
                // Appends to the url field itself, so the loaded address is the base plus this
                // path and query.
                url += "report.html#/?mid="+measureId+"&access_session="+access_session+"&appId="+LanrinexManager.getInstance().getAppId();
                // 使用新获取的token加载URL
                mWeb.loadUrl(url);
                LogUtil.w(TAG + " showResponse", "url:" + url);

            }
        });
    }

    /**
     * 获取综合报告，并将结果及本次测量id返回给产品端
     */
    public void getCombinedReportDesc(String measureId_local) {
        // Fetches the combined report for the given id; on success the whole SDK activity stack is
        // closed, and on failure the same skip-or-retry dialog as getToken is shown.
        HttpUtil.getInstance().getPulseTotalDesc(measureId_local, new TokenOverDueHttpImpl<String>() {

            // Left empty, so when this callback fires no dialog appears and the activity stays
            // open.
            @Override
            public void overdue() {
            }

            @Override
            public void showError(String err) {
                DialogTipUtil.showSelectDialog(SuccessActivity.this, getString(R.string.dialog_tip_tip),
                        getString(R.string.measure_skip_tip_1), R.string.measure_skip,
                        R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                            @Override
                            public void leftClick() {
                                LanrinexManager.getInstance().clearMeasure();
                                if (LanrinexManager.getInstance().getSkipInterface() != null) {
                                    LanrinexManager.getInstance().getSkipInterface().onSkip();
                                }
                                finish();
                            }

                            @Override
                            public void rightClick() {
                                getCombinedReportDesc(measureId_local);
                            }
                        });
            }

            @Override
            public void showResponse(String response) {
                // String.valueOf keeps the log call from receiving null, logging the text null
                // instead.
                Log.d("qxj showResponse ", String.valueOf(response));
                
                // 检查响应是否为空
                if (response == null) {
                    // Null and blank responses each end in a dialog whose confirmation finishes
                    // only this activity, with no result sent to onResult.
                    LogUtil.e("SuccessActivity", "Response is null");
                    DialogTipUtil.showIKnow(SuccessActivity.this, "服务器响应为空", new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String result) {
                            SuccessActivity.this.finish();
                        }
                    });
                    return;
                }
                
                // 检查响应是否为空字符串
                if (response.trim().isEmpty()) {
                    // Checked after trim, so a response of only spaces or newlines counts as empty
                    // too.
                    LogUtil.e("SuccessActivity", "Response is empty");
                    DialogTipUtil.showIKnow(SuccessActivity.this, "服务器响应为空字符串", new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String result) {
                            SuccessActivity.this.finish();
                        }
                    });
                    return;
                }
                
                try {
                    // 清理响应字符串，移除可能的BOM字符
                    String cleanResponse = response.trim();
                    // String.trim removes only characters up to U+0020, so a leading byte order
                    // mark survives trim and must be stripped, or the JSONObject constructor would
                    // reject the text.
                    if (cleanResponse.startsWith("\uFEFF")) {
                        cleanResponse = cleanResponse.substring(1);
                    }
                    
                    JSONObject jsonObject = new JSONObject(cleanResponse);
                    LogUtil.d(TAG, "JSON parsed successfully, adding URLs");
                    
                    // Re-serialising gives the compact form built by JSONObject rather than the
                    // raw server text.
                    String jsonString = jsonObject.toString();
                    String pulseResult = LanrinexManager.getInstance().getPulseResult();
                    
                    // 添加调试日志
                    LogUtil.d(TAG, "准备调用TaiyiManager.onResult - measureId: " + measureId);
                    LogUtil.d(TAG, "pulseResult: " + (pulseResult != null ? "有数据" : "null"));
                    LogUtil.d(TAG, "jsonString长度: " + (jsonString != null ? jsonString.length() : 0));
                    
                    // The result is handed over before the emptiness check below, so the host
                    // receives it even when pulseResult is null or empty.
                    LanrinexManager.getInstance().onResult(pulseResult,
                            "pulseResult", measureId, jsonString);
                    
                    LogUtil.d(TAG, "已调用TaiyiManager.onResult");

                    // Only a notice: an empty pulse result still leads to finishAllActivity below.
                    if (TextUtils.isEmpty(pulseResult)) {
                        LogUtil.w(TAG, "pulse result null");
                        ToastUtil.show(SuccessActivity. this, "测量的脉搏数据为null");
                    } else {
                        LogUtil.w(TAG, LanrinexManager.getInstance().getPulseResult());
                    }
                    
                    // Closes every activity AppManager tracks, this one included, ending the
                    // measurement flow after the result has been delivered.
                    AppManager.getAppManager().finishAllActivity();
                } catch (JSONException e) {
                    // 提供更详细的错误信息
                    String errorDetail = "JSON解析错误: " + e.getMessage();
                    // Keeps the dialog short: a 250-character response shows only its first 100
                    // characters, while a 60-character one is shown whole.
                    if (response.length() > 100) {
                        errorDetail += "\n响应前100字符: " + response.substring(0, 100);
                    } else {
                        errorDetail += "\n完整响应: " + response;
                    }
                    DialogTipUtil.showIKnow(SuccessActivity.this, errorDetail, new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String result) {
                            SuccessActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                    // Catches any other runtime failure in the try block, including one thrown
                    // from onResult, and reports it both as a toast and in a dialog that finishes
                    // this activity.
                    LogUtil.e(TAG, "General error: " + e.getMessage());
                    Toast.makeText(SuccessActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    DialogTipUtil.showIKnow(SuccessActivity.this, "处理响应时发生错误: " + e.getMessage(), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String result) {
                            SuccessActivity.this.finish();
                        }
                    });
                }
            }


        });
    }




    // 设置 WebView
    private void setupWebView() {
        // Settings come first, then the page clients, then the JS bridge.
        setWebViewSettings();
        setWebClient();
        addJsInterface();
    }

    // 设置 WebView 的各种属性
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        WebSettings settings = mWeb.getSettings();
        // Needed both for the page script and for it to call the android bridge.
        settings.setJavaScriptEnabled(true);//jsbridge需要支持js
        settings.setUseWideViewPort(true);//支持viewport标签
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应屏幕大小
        settings.setLoadWithOverviewMode(true);//将内容缩放到适合WebView的大小
        // Replaces the whole user agent string with this fixed value rather than adding to the
        // default.
        settings.setUserAgentString("LanrinexMai");//自定义user-agent
        mWeb.setVerticalScrollBarEnabled(false);//去掉滚动条显示
        mWeb.setHorizontalScrollBarEnabled(false);
    }

    // 设置 Web 客户端
    private void setWebClient() {
        //加载webview监听
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page's title replaces the header text.
                mTvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // onDestroy sets mProgress to null, so a callback arriving after that skips the
                // update.
                if (mProgress != null) {
                    mProgress.setProgress(newProgress);
                }
            }
        });

        mWeb.setWebViewClient(new WebViewClient() {
            //避免url加载到系统默认浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to an external browser.
                view.loadUrl(url);  //加载新的url
                return true;    //返回true代表事件已处理，事件流到此终止
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                // Every page start shows the progress bar and the loading dialog. The dialog is
                // closed by whichever comes first: onPageFinished, onReceivedError or the page
                // calling loadFinished.
                super.onPageStarted(view, s, bitmap);
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }

                // 页面刷新时显示加载框
                ProgressDialogUtil.show(SuccessActivity.this, getString(R.string.loading));
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                // when page loaded
                ProgressDialogUtil.close();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Delegates to the default WebViewClient handling, which cancels the request with
                // the certificate error.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Any reported resource error closes the loading dialog, even if the page itself
                // keeps loading.
                ProgressDialogUtil.close();
            }
        });
    }

    // 添加 JavaScript 接口
    private void addJsInterface() {
        // Exposed under the name android, so page script calls android.loadFinished().
        mWeb.addJavascriptInterface(new WebAppInterface(), "android");
    }


    // JavaScript 接口类
    class WebAppInterface {
        /**
         * web加载完成调用函数
         */
        @JavascriptInterface
        public void loadFinished() {
            // Called from page script on a WebView background thread rather than the main thread,
            // and lets the page close the loading dialog itself.
            LogUtil.w(TAG, "loadFinished");
            ProgressDialogUtil.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWeb != null) {
            // Releases the WebView's resources once the activity is gone; it must not be used
            // afterwards.
            mWeb.destroy();
        }

        if (mProgress != null) {
            // Nulling the bar makes the null checks in the WebView callbacks skip any progress
            // events that arrive after destruction.
            mProgress = null;
        }
    }

}
