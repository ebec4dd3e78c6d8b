/*
 * Shows a web page full-screen in lock-task mode, after starting the print server service and the
 * foreground MainService. The page URL comes from the same config.json the edit screen writes.
 * Three hidden tap areas each keep their own counter: from the fifth tap on, one exits the kiosk,
 * one reloads the page and one opens the config editor. System bars are hidden at start and again
 * whenever the window loses focus, and destroying the activity stops the print server.
 */
package co.uk.syritix.kiosk

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.File

import org.json.JSONObject

class MainActivity : Activity() {

    private lateinit var webView: WebView
    /**
     * Nothing resets these counters, so once one reaches five, each further tap on that area
     * repeats its action.
     */
    private var tapCountExit = 0
    private var tapCountReload = 0
    private var tapCountEdit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("MainActivity", "MainActivity started after boot")

        // Hide the status bar and title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Prevent the device from going into sleep mode
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Set the content view
        setContentView(R.layout.activity_main)

        val printServerIntent = Intent(this, PrintServerService::class.java)
        startService(printServerIntent)

        val serviceIntent = Intent(this, MainService::class.java)
        startForegroundService(serviceIntent)

        // Pins this activity to the screen. exitKioskMode undoes this with stopLockTask.
        startLockTask()

        webView = findViewById(R.id.webView)
        configureWebView()

        // Null when the file is missing, cannot be parsed, or lacks "webview_url"; in each of
        // those cases the fixed address below is loaded.
        val pwaUrl = loadPwaUrlFromConfigJson()
        if (pwaUrl != null) {
            Log.d("MainActivity", "Loading PWA URL from config: $pwaUrl")
            webView.loadUrl(pwaUrl) // Load PWA URL from config
        } else {
            Log.d("MainActivity", "Loading default PWA URL")
            webView.loadUrl("https://kiosk.example") // Fallback URL in case the config is unavailable
        }
        // Enable fullscreen kiosk mode
        enableKioskMode()

        findViewById<View>(R.id.exit_area).setOnClickListener {
            tapCountExit++
            if (tapCountExit >= 5) {
                exitKioskMode()
            }
        }

        findViewById<View>(R.id.reload_area).setOnClickListener {
            tapCountReload++
            if (tapCountReload >= 5) {
                reloadPwa()
            }
        }

        findViewById<View>(R.id.edit_area).setOnClickListener {
            tapCountEdit++
            if (tapCountEdit >= 5) {
                // Every tap from the fifth on starts the editor again.
                val intent = Intent(this, EditConfigActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // Prevent the back button from closing the app
    }
    private fun configureWebView() {
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // File and content access are allowed. The two flags below stop scripts on file URLs from
        // reading other files or other origins.
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        // Compatibility mode lets an HTTPS page load some HTTP content, with the WebView deciding
        // which kinds.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Setting WebViewClient to handle page loading in WebView
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                Log.e("WebView", "Error: ${error?.description}")
            }
        }

        // Remote debugging of page contents is on only when the app is built debuggable, as read
        // from the application's flags.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    private fun enableKioskMode() {
        val windowInsetsController = window.insetsController
        // If there is no controller, nothing is hidden here; the fullscreen flag set in onCreate
        // still applies.
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsets.Type.systemBars())
            // Bars that are swiped in show only briefly and then hide again.
            windowInsetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun exitKioskMode() {
        stopLockTask()
        // finish leads to onDestroy, which stops the print server, while MainService keeps
        // running.
        finish()
    }

    private fun reloadPwa() {
        webView.reload()
    }

    private fun loadPwaUrlFromConfigJson(): String? {
        // This is the file EditConfigActivity saves, so a new URL takes effect the next time this
        // activity is created.
        val configFile = File(getExternalFilesDir(null), "config.json")

        if (configFile.exists()) {
            try {
                val jsonString = configFile.readText(Charsets.UTF_8)
                val jsonObject = JSONObject(jsonString)

                // Checking the key first means a missing URL is logged and returns null without
                // reaching the catch.
                if (jsonObject.has("webview_url")) {
                    val pwaUrl: String = jsonObject.getString("webview_url")
                    Log.d("MainActivity", "PWA URL loaded from config.json: $pwaUrl") // Debugging log
                    return pwaUrl
                } else {
                    Log.e("MainActivity", "webview_url not found in config.json") // Debugging log
                    return null
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error reading config.json: ${e.message}") // Debugging log
                return null
            }
        } else {
            Log.e("MainActivity", "config.json does not exist") // Debugging log
            return null
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Only losing focus triggers this, so the bars are hidden again each time another window
        // takes focus.
        if (!hasFocus) {
            // Re-enable kiosk mode when focus is lost
            enableKioskMode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopService(Intent(this, PrintServerService::class.java))
    }
}
