package com.calvenor.basicgamebookplayer;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calvenor.basicgamebookplayer.models.PlaythroughEntry;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/*
    AndroidStandalonePlayerInterface is used to facilitate communication between the Java and JavaScript
    contexts in StandaloneHTMLPlayer.  JavaScript can communicate with Java by calling JavaScript object
    GLOBAL_AppInterface's functions.  Java can communicate with JavaScript by executing JavaScript code in
    global namespace (window object).
 */
public class AndroidStandalonePlayerInterface {

    /**
     * The WebView that exposes this object to JavaScript and runs commands sent back to it.
     */
    private WebView mWebView;

    public static int READY = 1;
    public static int ERROR = 2;

    private AndroidStandalonePlayerListener aspl = null;

    public AndroidStandalonePlayerInterface(WebView w) {
        mWebView = w;
        mWebView.addJavascriptInterface(this, "GLOBAL_AppInterface");
    }

    // JavaScript --> Java results
    @JavascriptInterface
    public void reportError(String jsonError) {
        if(aspl!=null) aspl.onError(jsonError);
    }
    @JavascriptInterface
    public void reportLoadingState(int loadingState) {
        if(aspl!=null) aspl.onLoadingStateUpdated(loadingState);
    }
    @JavascriptInterface
    public void reportPageChosen(String pageTitle, String jsContext) {
        if(aspl!=null) aspl.onPageChosen(pageTitle, jsContext);
    }
    @JavascriptInterface
    public void reportRestartRequested() {
        // Unlike the other report methods, this has no null check, so it throws if no listener has
        // been added yet.
        aspl.onRestartRequested();
    }
    @JavascriptInterface
    public void reportMoreStoriesRequested() {
        aspl.onMoreStoriesRequested();
    }


    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void addListener(AndroidStandalonePlayerListener aspl) {
        this.aspl = aspl;
    }

    /**
     * The context string is parsed as JSON first, so a malformed jsContext is reported and no page
     * load is sent.
     */
    private void loadPage(final String pageTitle, final String jsContext) {
        /*
            We use evaluateJavascript when possible, and fall back to the
            loadUrl("javascript:...") method on older versions.
         */
        /*
            We run this on the UI thread because JavaScriptInterface methods run on their own thread,
            so we schedule our JavaScript to run on the UI thread so it's always done on the same thread.
         */
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Note we need to stringify and reparse the jsContext so we can pass it to
                    // JavaScript as a JSON string
                    String commandToExecute = String.format("GLOBAL_StandaloneHTMLPlayer.loadPage(%s, JSON.stringify(%s));",
                            JSONObject.quote(pageTitle), new JSONObject(jsContext).toString());
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(commandToExecute, null);
                    } else {
                        mWebView.loadUrl("javascript:"+commandToExecute);
                    }
                } catch(JSONException e) {
                    ACRA.getErrorReporter().handleException(e);
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Serialises the context so both overloads share the string path above.
     */
    private void loadPage(String pageTitle, JSONObject context) {
        loadPage(pageTitle, context.toString());
    }

    /**
     * Resumes the page recorded in the entry's page_title and state_initial values.
     */
    public void loadPage(PlaythroughEntry lastPlaythroughEntry) {
        loadPage(
            lastPlaythroughEntry.getAsString("page_title"),
            lastPlaythroughEntry.getAsString("state_initial")
        );
    }

    /**
     * Listener for events reported from JavaScript
     */

    public interface AndroidStandalonePlayerListener {
        void onError(String jsonError);
        void onLoadingStateUpdated(int loadingState);
        void onPageChosen(String pageTitle, String jsContext);
        void onRestartRequested();
        void onMoreStoriesRequested();
    }
}
