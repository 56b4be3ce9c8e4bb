/*
 * Hosts a single web app in a WebView, with a URL field, a retry button and an empty-state panel
 * that replaces the WebView on errors. The start URL comes from shared preferences or a built-in
 * default. It is normalized by adding shell, native and pwa query flags, then loaded once the
 * WebView clients are installed. The page signals that it booted through a JavaScript bridge. If
 * it has not done so, a 12-second timeout posted on the main-thread handler swaps in an error
 * panel. The flags pageReportedReady and lastConsoleError are shared by the WebView callbacks, the
 * bridge and that timeout, and are reset at every page start.
 */
package com.renrero.lottowizard.mobile

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.renrero.lottowizard.mobile.databinding.ActivityMainBinding

/**
 * All view changes run on the main thread. WebView client callbacks already run there, and other
 * work reaches it through mainHandler or runOnUiThread.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Normalized URL of the last requested load. It also serves as the host reference for link
     * routing and as the URL shown in error messages.
     */
    private var currentUrl: String = ""
    /**
     * Set only by the bridge's reportReady and cleared in onPageStarted, so each page load must
     * report ready on its own.
     */
    private var pageReportedReady = false
    /**
     * Holds the latest console ERROR or reportError text. The timeout shows it instead of the
     * generic message when it is non-blank.
     */
    private var lastConsoleError: String = ""

    /**
     * Posted from onPageFinished and cancelled by reportReady, onPageStarted, showEmptyState and
     * onDestroy. It only acts if the page never reported ready.
     */
    private val loadTimeoutRunnable = Runnable {
        if (!pageReportedReady) {
            showEmptyState(
                title = getString(R.string.boot_error_title),
                message = if (lastConsoleError.isNotBlank()) {
                    getString(R.string.boot_error_with_console_message, lastConsoleError)
                } else {
                    getString(R.string.boot_error_message, currentUrl)
                },
                showRetry = true
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // currentUrl must be set before configureShellVisibility and loadStartUrl, because both
        // read it.
        currentUrl = loadSavedUrl()
        binding.urlInput.setText(currentUrl)

        // Clients and the bridge are installed before loadStartUrl, so the first load already gets
        // progress, error and timeout handling.
        configureWebView()
        configureUi()
        configureShellVisibility()

        // Back walks the WebView history first and only closes the activity when there is nothing
        // to go back to.
        onBackPressedDispatcher.addCallback(this) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        loadStartUrl()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        // This is a static setting, so it applies to every WebView in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(false)
        // The page calls reportReady and reportError on this object. Those calls arrive off the
        // main thread, which is why both bridge methods use runOnUiThread.
        binding.webView.addJavascriptInterface(AndroidBridge(), "LottoWizardAndroid")
        binding.webView.setBackgroundColor(getColor(R.color.lotto_ink))

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressIndicator.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                binding.progressIndicator.progress = newProgress
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Only ERROR-level messages are kept, and each one overwrites the last, so the
                // timeout reports the most recent error.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    lastConsoleError = consoleMessage.message().orEmpty()
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                val scheme = uri.scheme?.lowercase().orEmpty()
                // Any non-http(s) scheme is handed to another app. Returning true stops the
                // WebView from trying to load it.
                if (scheme !in listOf("http", "https")) {
                    openExternal(uri)
                    return true
                }

                val host = uri.host.orEmpty()
                // Hosts are compared with the host of currentUrl, not of the page now shown. A
                // link to another host opens externally, while same-host or host-less URLs return
                // false and load in place.
                val currentHost = Uri.parse(currentUrl).host.orEmpty()
                if (host.isNotBlank() && !host.equals(currentHost, ignoreCase = true)) {
                    openExternal(uri)
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Resetting here covers reloads and in-app navigations too, and drops any timeout
                // still pending from the previous page.
                pageReportedReady = false
                lastConsoleError = ""
                mainHandler.removeCallbacks(loadTimeoutRunnable)
                binding.progressIndicator.visibility = View.VISIBLE
                binding.statusText.visibility = View.VISIBLE
                binding.statusText.text = getString(R.string.status_loading)
                // Hides any empty-state panel, so a reload after an error brings the WebView back.
                showWebView()
            }

            // onPageFinished alone does not mean the app booted. If the page has not called
            // reportReady yet, the timeout is restarted so the page has LOAD_TIMEOUT_MS (12 s)
            // after finishing to report ready, unless this load already ended in an error state.
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.swipeRefresh.isRefreshing = false
                binding.progressIndicator.visibility = View.GONE
                if (pageReportedReady) {
                    binding.statusText.visibility = View.GONE
                    mainHandler.removeCallbacks(loadTimeoutRunnable)
                } else if (binding.emptyState.visibility != View.VISIBLE) {
                    binding.statusText.visibility = View.VISIBLE
                    binding.statusText.text = getString(R.string.status_booting)
                    mainHandler.removeCallbacks(loadTimeoutRunnable)
                    mainHandler.postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MS)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Failed subresources such as images or scripts are ignored; only a failed main
                // document replaces the page.
                if (request.isForMainFrame) {
                    showEmptyState(
                        title = getString(R.string.error_title),
                        message = getString(R.string.error_message, currentUrl),
                        showRetry = true
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                if (request.isForMainFrame) {
                    showEmptyState(
                        title = getString(R.string.error_title),
                        message = getString(
                            R.string.http_error_message,
                            currentUrl,
                            errorResponse.statusCode
                        ),
                        showRetry = true
                    )
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
                // Cancelling aborts the load, so a page with a certificate error is never shown;
                // retry restarts from the URL field.
                handler.cancel()
                showEmptyState(
                    title = getString(R.string.error_title),
                    message = getString(R.string.ssl_error_message, currentUrl),
                    showRetry = true
                )
            }
        }

        // The WebView downloads nothing itself. The file URL is passed to an external app, and
        // blank URLs are dropped.
        binding.webView.setDownloadListener { url, _, _, _, _ ->
            if (!url.isNullOrBlank()) {
                openExternal(Uri.parse(url))
            }
        }
    }

    private fun configureUi() {
        binding.swipeRefresh.setOnRefreshListener {
            // Reload repeats the page now shown rather than the URL field. onPageFinished or an
            // error panel stops the spinner.
            binding.webView.reload()
        }

        binding.openUrlButton.setOnClickListener {
            applyUrlFromInput()
        }

        // Retry re-reads and re-normalizes the URL field, so any edit made after an error is used.
        binding.retryButton.setOnClickListener {
            applyUrlFromInput()
        }
    }

    private fun configureShellVisibility() {
        val showCompanionShell = shouldShowCompanionShell(currentUrl)
        binding.companionHeader.visibility = if (showCompanionShell) View.VISIBLE else View.GONE
        binding.urlInputLayout.helperText = if (showCompanionShell) {
            getString(R.string.url_helper)
        } else {
            null
        }
    }

    private fun applyUrlFromInput() {
        // Input is normalized before validation. On failure, currentUrl and the saved preference
        // stay unchanged and no retry is offered.
        val normalized = normalizeLottoWizardUrl(binding.urlInput.text?.toString().orEmpty())
        if (!isSupportedWebUrl(normalized)) {
            showEmptyState(
                title = getString(R.string.invalid_url_title),
                message = getString(R.string.invalid_url_message),
                showRetry = false
            )
            return
        }

        currentUrl = normalized
        saveUrl(normalized)
        // Writes back the normalized form, so the field shows the added scheme and flags.
        binding.urlInput.setText(normalized)
        configureShellVisibility()
        loadStartUrl()
    }

    private fun loadStartUrl() {
        // A blank URL or one containing the placeholder domain shows setup instructions instead of
        // loading anything.
        if (isPlaceholderUrl(currentUrl)) {
            showEmptyState(
                title = getString(R.string.configure_title),
                message = getString(R.string.configure_message),
                showRetry = false
            )
            return
        }

        showWebView()
        binding.webView.loadUrl(currentUrl)
    }

    private fun showWebView() {
        binding.emptyState.visibility = View.GONE
        binding.webView.visibility = View.VISIBLE
        binding.statusText.visibility = View.VISIBLE
    }

    private fun showEmptyState(title: String, message: String, showRetry: Boolean) {
        // The pending timeout is cancelled first; otherwise it could fire later and overwrite this
        // panel with a boot error.
        mainHandler.removeCallbacks(loadTimeoutRunnable)
        binding.swipeRefresh.isRefreshing = false
        binding.progressIndicator.visibility = View.GONE
        binding.webView.visibility = View.GONE
        binding.emptyState.visibility = View.VISIBLE
        binding.emptyTitle.text = title
        binding.emptyMessage.text = message

        // Helper text follows the header's current visibility, matching configureShellVisibility.
        val showCompanionShell = binding.companionHeader.visibility == View.VISIBLE
        binding.urlInputLayout.helperText = if (showCompanionShell) {
            getString(R.string.url_helper)
        } else {
            null
        }
        binding.retryButton.visibility = if (showRetry) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.statusText.visibility = View.GONE
    }

    private fun openExternal(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // No app can handle this scheme.
        }
    }

    private fun isPlaceholderUrl(url: String): Boolean {
        // The check is case-insensitive and matches the placeholder domain anywhere in the string.
        return url.isBlank() || url.contains("your-domain.example", ignoreCase = true)
    }

    private fun normalizeLottoWizardUrl(raw: String): String {
        var value = raw.trim()
        if (value.isNotEmpty() && !value.contains("://")) {
            value = "http://$value"
        }
        // Non-http(s) or hostless values come back unchanged so isSupportedWebUrl can reject them.
        if (!URLUtil.isNetworkUrl(value)) {
            return value
        }

        val parsed = Uri.parse(value)
        if (parsed.host.orEmpty().isBlank()) {
            return value
        }

        val migrated = migrateLegacyCompanionUrl(parsed)
        val rebuilt = migrated.buildUpon().clearQuery()
        // Existing shell, native and pwa parameters are dropped case-insensitively and re-added at
        // the end. Normalizing an already normalized URL therefore gives the same string with no
        // duplicates. Other parameters keep all their values in order.
        migrated.queryParameterNames.forEach { name ->
            if (name.equals("shell", ignoreCase = true)) {
                return@forEach
            }
            if (name.equals("native", ignoreCase = true)) {
                return@forEach
            }
            if (name.equals("pwa", ignoreCase = true)) {
                return@forEach
            }
            migrated.getQueryParameters(name).forEach { item ->
                rebuilt.appendQueryParameter(name, item)
            }
        }
        rebuilt.appendQueryParameter("shell", "1")
        rebuilt.appendQueryParameter("native", "android")
        rebuilt.appendQueryParameter("pwa", "0")
        return rebuilt.build().toString()
    }

    private fun migrateLegacyCompanionUrl(parsed: Uri): Uri {
        // Trailing slashes are trimmed and the path is lowercased, so "/Mobile/" matches
        // "/mobile". Only the path is replaced; the query and host are kept.
        val path = parsed.encodedPath.orEmpty().trimEnd('/').lowercase()
        val shouldUseCanonicalEntrypoint =
            path == "/mobile" ||
                path == "/mobile.html" ||
                path == "/mobile/index.html" ||
                path == "/mobile-app.html" ||
                path == "/mobile-app/index.html"

        if (!shouldUseCanonicalEntrypoint) {
            return parsed
        }

        return parsed.buildUpon()
            .encodedPath("/mobile-app/")
            .build()
    }

    private fun isSupportedWebUrl(url: String): Boolean {
        // Requires an http or https scheme and a non-blank host.
        if (!URLUtil.isNetworkUrl(url)) {
            return false
        }

        val host = Uri.parse(url).host.orEmpty()
        return host.isNotBlank()
    }

    private fun loadSavedUrl(): String {
        val preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing or blank saved value falls back to the built-in default.
        val saved = preferences.getString(PREF_START_URL, "").orEmpty().trim()
        val candidate = if (saved.isBlank()) getDefaultStartUrl() else saved
        // Saved URLs are normalized again on every start, so old entry paths are migrated and the
        // flags are restored.
        val normalized = normalizeLottoWizardUrl(candidate)
        if (shouldPreferLiveHostedUrl(normalized)) {
            return LIVE_START_URL
        }

        return normalized
    }

    private fun saveUrl(url: String) {
        // apply writes in the background. The value is the normalized URL that loadSavedUrl reads
        // back on the next start.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(PREF_START_URL, url)
            .apply()
    }

    private fun getDefaultStartUrl(): String {
        return LIVE_START_URL.trim()
    }

    private fun shouldPreferLiveHostedUrl(url: String): Boolean {
        return false
    }

    private fun shouldShowCompanionShell(url: String): Boolean {
        return false
    }

    private fun isProbablyEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.lowercase().contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT
    }

    override fun onDestroy() {
        // Without this, a pending timeout could run after the views are destroyed.
        mainHandler.removeCallbacks(loadTimeoutRunnable)
        super.onDestroy()
    }

    /**
     * Inner class so the bridge can update the activity's readiness state and views.
     */
    inner class AndroidBridge {
        @JavascriptInterface
        fun reportReady(message: String?) {
            runOnUiThread {
                // Marking ready makes both the timeout and a later onPageFinished treat this load
                // as booted, and clears any earlier console error.
                pageReportedReady = true
                lastConsoleError = ""
                mainHandler.removeCallbacks(loadTimeoutRunnable)
                binding.swipeRefresh.isRefreshing = false
                binding.progressIndicator.visibility = View.GONE
                binding.statusText.text = message?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.status_ready)
                binding.statusText.visibility = View.GONE
            }
        }

        @JavascriptInterface
        fun reportError(message: String?) {
            runOnUiThread {
                // Blank messages are ignored so an earlier console error is kept. Nothing is shown
                // right away; the text only feeds the timeout message.
                if (!message.isNullOrBlank()) {
                    lastConsoleError = message
                }
            }
        }
    }

    companion object {
        private const val LIVE_START_URL =
            "https://app-host.example/mobile-app/?shell=1&native=android"
        /**
         * One preferences file and key shared by loadSavedUrl and saveUrl.
         */
        private const val PREFS_NAME = "lotto_wizard_mobile"
        private const val PREF_START_URL = "start_url"
        /**
         * Counted from onPageFinished, not from the start of the load.
         */
        private const val LOAD_TIMEOUT_MS = 12_000L
    }
}
