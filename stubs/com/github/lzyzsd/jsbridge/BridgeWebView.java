/* Replacement for JsBridge's BridgeWebView (not served): a small working JS<->native bridge. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a small JS<->native message bridge. Native -> page: callHandler(name, data, callback) loads
 * "javascript:WebViewJavascriptBridge._handleMessageFromNative(msg)". Page -> native: the page loads MESSAGE_URL
 * + encodeURIComponent(JSON message); BridgeWebViewClient hands such URLs to dispatchMessage, which calls the
 * handler registered under the message's handlerName, or answers a callback. A message is {handlerName, data,
 * callbackId} or {responseId, responseData}. The page gets the script that does its side
 * (window.WebViewJavascriptBridge with registerHandler, callHandler, init) when it has loaded.
 */
public class BridgeWebView extends WebView {
    public static final String MESSAGE_URL = "jsbridge://message/";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},defaultHandler=null,seq=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + MESSAGE_URL + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function(){document.documentElement.removeChild(f);},0);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='js_cb_'+(++seq);callbacks[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
            + "var h=handlers[m.handlerName]||defaultHandler;"
            + "if(h){h(m.data,function(r){if(m.callbackId){send({responseId:m.callbackId,responseData:r});}});}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long callbackSeq = 0;
    // Messages for the page while it loads; sent once the bridge script is in. Null when the page can take them.
    private List<JSONObject> pendingMessages;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler; its answer comes back to callBack (may be null). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "native_cb_" + (++callbackSeq);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage(message);
    }

    /** Handles one message URL (MESSAGE_URL + encoded JSON) that the page loaded. */
    public void dispatchMessage(String url) {
        JSONObject message;
        try {
            message = new JSONObject(Uri.decode(url.substring(MESSAGE_URL.length())));
        } catch (JSONException e) {
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(text(message, "responseData"));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(text(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                sendToPage(response);
            }
        });
    }

    void pageStarted() {
        pendingMessages = new ArrayList<>();
    }

    void pageFinished() {
        loadUrl("javascript:" + BRIDGE_SCRIPT);
        List<JSONObject> messages = pendingMessages;
        pendingMessages = null;
        if (messages != null) {
            for (JSONObject message : messages) {
                sendToPage(message);
            }
        }
    }

    private void sendToPage(JSONObject message) {
        if (pendingMessages != null) {
            pendingMessages.add(message);
            return;
        }
        // A javascript: URL is percent-decoded before it runs, so a literal '%' is sent as "%25".
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + message.toString().replace("%", "%25") + ");");
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }
}
