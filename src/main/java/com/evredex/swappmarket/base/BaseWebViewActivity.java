/*
 * Hosts a WebView for account pages and connects it to the app's login flow. initLayoutFactory
 * builds the WebView inside the webview_fl container, registers the JavaScript bridges, and
 * installs a WebViewClient that records the loading URL (pageUrl when a load starts, currentUrl
 * when it finishes) and sets the title bar for known pages. When a page whose host matches one of
 * the ApiClient base hosts passes a token through the bridge, the token is stored. The activity
 * then either requests user info through AppRuntime, which handleResponse routes to IndexActivity,
 * PerfectInfoActivity or LoginActivity, or opens PerfectInfoActivity directly. handleBackKey and
 * handleBackButton use currentUrl to choose between stepping back in the WebView history and
 * closing the activity.
 */
package com.evredex.swappmarket.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.network.ApiClient;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.service.SyncService;
import com.evredex.swappmarket.ui.dialog.AlreadyRegisteredDialog;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.ui.activity.PerfectInfoActivity;
import com.evredex.swappmarket.utils.CertificateLoader;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

import rx.functions.Action1;

/**
 * Subclasses call setContentView with a layout that has webview_fl and the title bar views before
 * initLayoutFactory, because initLayoutFactory looks up webview_fl and showShadow uses
 * shadowLayout at once.
 */
public class BaseWebViewActivity extends TitleBackActivity {

    private WebView webView;
    private FrameLayout webContainer;
    protected TextView titleText;
    /**
     * Volatile because loadUrl and onPageStarted write it on the UI thread, while the
     * JavascriptInterface methods that read it run on the WebView's own background thread.
     */
    private volatile String pageUrl;

    /**
     * Must run before loadUrl, loadPostUrl, setUserAgent or the back handlers, since all of them
     * use webView, which stays null until this method creates it.
     */
    public void initLayoutFactory() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // titleText is only set by subclasses, so without one the page title is dropped. A
                // null title still shows as the text "null", because "" + null gives "null".
                if (null != titleText) {
                    titleText.setText("" + title);
                }
            }
        };
        showShadow();
        webContainer = (FrameLayout) findViewById(R.id.webview_fl);
        // The WebView is built with the application context and added to the container in code, so
        // onDestroy can detach and destroy it.
        webView = new WebView(SWApplication.getAppContext());
        webView.setWebChromeClient(webChromeClient);
        webContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Images load automatically only on KITKAT and later. Below that, automatic image loading
        // is switched off.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.requestFocus();
        // The stream is closed in the finally block whatever happens. If reading it throws, the
        // bridges and the WebViewClient below are skipped and the exception is only printed.
        InputStream inputStream = getResources().openRawResource(R.raw.cacerts);
        try {
            SystemUtils.readStream(inputStream);
            // AndroidFunction and SWMobileSDK each get a separate JsCallbackBridge instance, so a
            // page can call either name. local_obj receives the HTML that onPageFinished sends
            // back.
            webView.addJavascriptInterface(new JsCallbackBridge(), "AndroidFunction");
            webView.addJavascriptInterface(new JsCallbackBridge(), "SWMobileSDK");
            webView.addJavascriptInterface(new JsSourceBridge(), "local_obj");
            // Constructing SslWebViewClient loads certificates first; its own handler cancels
            // every SSL error.
            webView.setWebViewClient(new SslWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.logError("--------------url1=========" + url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Recorded when the load starts, so the bridge's host check applies to the
                    // page that is now loading, not the last one that finished.
                    pageUrl = url;
                    showProgress();
                    Logger.logError("--------------url2=========" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Updated only when a load finishes. The back handlers and EventLogger
                    // therefore see the last page that completed.
                    currentUrl = url;
                    Logger.logError("--------------url3=========" + url);
                    // Matching uses contains, so these addresses still match when a query string
                    // follows them, and the first match wins. Pages that are not listed leave the
                    // title bar text unchanged.
                    if (url.contains("http://passport.account.example/front/swpaysdk/myAccount.htm")) {
                        setTitleText("安全中心");
                    } else if (url.contains("http://sso.account.example/interLoginAuthorize.do")) {
                        setTitleText("安全中心");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/changePwd.htm")) {
                        setTitleText("密码修改");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/member/setPwd.jsp")) {
                        setTitleText("密码设置");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/mobileBindMode.htm")) {
                        setTitleText("绑定手机");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/emailBindMode.htm")) {
                        setTitleText("绑定邮箱");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/register/indexForHtml5.jsp")) {
                        setTitleText("快速注册");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/member/userAgreement.jsp")) {
                        setTitleText("用户协议");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/showBindMobile.htm")) {
                        setTitleText("绑定手机");
                    } else if (url.contains("http://passport.account.example/front/swpaysdk/showBindEmail.htm")) {
                        setTitleText("绑定邮箱");
                    }

                    hideProgress();
                    // Hand the page's first paragraph to the local_obj bridge
                    view.loadUrl("javascript:window.local_obj.showSource('<p>'+document." +
                            "getElementsByTagName('p')[0].innerHTML+'</p>');");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // After a load error the spinner is hidden and an empty document replaces the
                    // page, so the browser's own error page does not show.
                    ToastUtils.showToast("网络连接失败,请稍后重试!");
                    hideProgress();
                    view.loadData("", "text/html; charset=utf-8", "utf-8");
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    super.onScaleChanged(view, oldScale, newScale);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces the whole user-agent string. The version name is appended with no separator:
     * version "2.1" gives "shunwangapp:swappmarket2.1".
     */
    public void setUserAgent() {
        webView.getSettings().setUserAgentString("shunwangapp:swappmarket" + SystemUtils.getVersionName(this));
    }

    public void loadUrl(String url) {
        // Set before loading, so bridge calls made before onPageStarted fires are checked against
        // this URL.
        pageUrl = url;
        webView.loadUrl(url);
    }

    public void loadPostUrl(String url) {
        pageUrl = url;
        // AppRuntime.getUserName returns whatever setUserName last stored, and this class always
        // passes it the token, so the body is "token=" followed by that token.
        String string = "token=" + AppRuntime.getUserName();
        byte[] postData = EncodingUtils.getBytes(string, "BASE64");
        webView.postUrl(url, postData);
    }

    /**
     * Shows the spinner and subscribes to the USER_INFO call under this task's id. A response goes
     * to handleResponse and an error to handleError, and both hide the spinner.
     */
    private void requestUserInfo() {
        showProgress();
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.USER_INFO.getApiCode(), User.LogonRes.class,
                new Action1<User.LogonRes>() {
                    @Override
                    public void call(User.LogonRes response) {
                        handleResponse(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        handleError(t);
                    }
                });
    }

    private void handleResponse(User.LogonRes response) {
        hideProgress();
        // Codes other than OK, FAIL and TIMEOUT only hide the spinner and leave the activity open.
        switch (response.getCode()) {
            case OK:
                String token = response.getToken();
                int gender = response.getUser().getGender().getNumber();
                String userName = response.getUser().getUsername();
                String nickName = response.getUser().getNickname();
                String headUrl = response.getUser().getHeadUrl();
                PrefsHelper preferHelper = new PrefsHelper(SWApplication.getAppContext());
                preferHelper.putString("userName", userName);
                preferHelper.putString("token", token);
                preferHelper.putInt("gender", gender);
                preferHelper.putString("nickName", nickName);
                preferHelper.putString("headUrl", headUrl);
                // The token, not the user name, goes into AppRuntime.setUserName, matching the
                // bridge methods and loadPostUrl.
                AppRuntime.setUserName(token);
                AppRuntime.saveUserInfo(nickName, userName, headUrl, gender);
                // A non-null token with an empty nickname leads to PerfectInfoActivity. Everything
                // else, including a null token, starts sync, logs the event with currentUrl and
                // opens IndexActivity.
                if (null != token && SystemUtils.isEmptyString(nickName)) {
                    startActivity(new Intent(SWApplication.getAppContext(), PerfectInfoActivity.class));
                    finish();
                } else {
                    startSync();
                    EventLogger.logPlatformEvent(userName, currentUrl);
                    startActivity(new Intent(SWApplication.getAppContext(), IndexActivity.class));
                    finish();
                }
                break;
            case FAIL:
                ToastUtils.showToast(response.getMsg());
                startActivity(new Intent(SWApplication.getAppContext(), LoginActivity.class));
                finish();
                break;
            case TIMEOUT:
                // On TIMEOUT, SystemUtils.onLoginExpired runs before the login screen reopens. On
                // FAIL, the server's message is shown instead.
                SystemUtils.onLoginExpired();
                startActivity(new Intent(SWApplication.getAppContext(), LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void handleError(Throwable error) {
        hideProgress();
        Logger.logError("error = " + error.toString());
        // The toast text depends only on whether the device info reports the network as available.
        // The error itself is only logged.
        if (!AppRuntime.getDeviceInfo().available)
            ToastUtils.showToast("网络没准备好，请检查网络设置");
        else
            ToastUtils.showToast("网络连接超时，请稍候再试");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers is process-wide and pauses JavaScript timers for every WebView, so onResume
        // must call resumeTimers to restart them.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy. Afterwards webView is null,
        // so nothing that uses it may run once onDestroy has started.
        webContainer.removeView(webView);
        webView.setFocusable(true);
        webView.removeAllViews();
        webView.clearHistory();
        webView.destroy();
        webView = null;
        finish();
        super.onDestroy();

    }

    /**
     * Posts an empty download-state array and then starts SyncService with this activity.
     */
    public void startSync() {
        EventPoster.postDownloadState(new int[0]);
        SyncService.start(this);
    }

    /**
     * Each instance tries to load certificates in its constructor. A failure is printed, and the
     * client is still created and used.
     */
    public class SslWebViewClient extends WebViewClient {
        public SslWebViewClient() {
            try {
                CertificateLoader.loadCertificates(BaseWebViewActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any SSL error, so a page with a certificate problem is
            // never shown.
            handler.cancel();
        }
    }

    /**
     * Exposed to page JavaScript. Its methods run on the WebView's background thread, not the UI
     * thread.
     */
    public class JsCallbackBridge {
        @JavascriptInterface
        public void lastActivity(String token) {
            // Only pages whose host equals the host of ApiClient's base or secure base URL may
            // hand over a token. Any other page, or a null pageUrl, is ignored.
            if (!isAccountPage(pageUrl)) {
                return;
            }
            PrefsHelper preferHelper = new PrefsHelper(SWApplication.getAppContext());
            preferHelper.putString("token", token);
            AppRuntime.setUserName(token);
            requestUserInfo();
        }

        @JavascriptInterface
        public void nextActivity(String token, String userName) {
            if (!isAccountPage(pageUrl)) {
                return;
            }
            PrefsHelper preferHelper = new PrefsHelper(SWApplication.getAppContext());
            preferHelper.putString("token", token);
            preferHelper.putString("userName", userName);
            AppRuntime.setUserName(token);
            AppRuntime.saveUserInfo(null, userName, null, 0);
            startSync();
            EventLogger.logPlatformEvent(userName, currentUrl);
            startActivity(new Intent(SWApplication.getAppContext(), PerfectInfoActivity.class));
            finish();
        }

        @JavascriptInterface
        public void onLogout() {
            ToastUtils.showToast(" 已退出登录");
        }

        @JavascriptInterface
        public void onClose() {
            ToastUtils.showToast("关闭成功");
        }

        @JavascriptInterface
        public void onBack() {
            ToastUtils.showToast("返回成功");
        }
    }

    final class JsSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            Logger.logErrorWithTag("HTML", html);
            // Only an exact match of the whole string, including the added p tags, opens
            // AlreadyRegisteredDialog. Any other HTML is only logged.
            if ("<p>该手机号码已注册，请直接登录</p>".equals(html)) {
                AlreadyRegisteredDialog registeredDialog = new AlreadyRegisteredDialog();
                registeredDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    /**
     * Checks run in order: no network, an empty currentUrl, or the myAccount page closes the
     * activity. The listed sub-pages step back in the WebView history, and any other URL closes.
     * Example: ".../changePwd.htm?a=1" contains changePwd.htm, so goBack runs.
     */
    public void handleBackKey() {
        if (!AppRuntime.getDeviceInfo().available) {
            finish();
        } else if (SystemUtils.isEmptyString(currentUrl)) {
            finish();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/myAccount.htm")) {
            finish();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changePwd.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/member/setPwd.jsp")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/mobileBindMode.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeMobileByMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeMobileByEmail.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/emailBindMode.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeEmailByMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeEmailByEmail.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/member/userAgreement.jsp")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/showBindMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/showBindEmail.htm")) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Applies the same decision order as handleBackKey, so changes to one need the same change in
     * the other.
     */
    public void handleBackButton() {
        if (!AppRuntime.getDeviceInfo().available) {
            finish();
        } else if (SystemUtils.isEmptyString(currentUrl)) {
            finish();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/myAccount.htm")) {
            finish();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changePwd.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/member/setPwd.jsp")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/mobileBindMode.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeMobileByMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeMobileByEmail.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/emailBindMode.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeEmailByMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/changeEmailByEmail.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/member/userAgreement.jsp")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/showBindMobile.htm")) {
            webView.goBack();
        } else if (currentUrl.contains("http://passport.account.example/front/swpaysdk/showBindEmail.htm")) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Package-private and set only in onPageFinished. It stays null until the first page finishes
     * loading.
     */
    String currentUrl;

    private static boolean isAccountPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(ApiClient.getBaseUrl()).getHost())
                || host.equals(Uri.parse(ApiClient.getSecureBaseUrl()).getHost()));
    }
}
