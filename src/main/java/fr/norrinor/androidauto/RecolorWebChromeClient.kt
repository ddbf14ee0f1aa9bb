package fr.norrinor.androidauto

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class RecolorWebChromeClient : WebChromeClient() {

    /**
     * Loads any new-window request in this same WebView. It refuses the window when the message
     * carries no transport.
     */
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {

        val transport =
            resultMsg?.obj
                    as? WebView.WebViewTransport
                ?: return false

        view ?: return false
        // The platform refuses to host a popup in its opener: a WebView of its own takes the new
        // window and hands the page it opens to this one.
        val popup = WebView(view.context)
        popup.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(popup: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }
        }
        transport.webView = popup

        resultMsg?.sendToTarget()

        return true

    }

}
