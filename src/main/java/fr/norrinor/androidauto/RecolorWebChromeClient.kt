package fr.norrinor.androidauto

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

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

        transport.webView = view

        resultMsg?.sendToTarget()

        return true

    }

}
