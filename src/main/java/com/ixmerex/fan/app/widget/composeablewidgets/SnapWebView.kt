/*
 * Shows an account web page inside a Compose screen with a toolbar, and on "Done" or system back
 * decides whether to move the surrounding flow back or forward. For sign-up, password-reset and
 * login pages, it fetches the signed-in user's profile before moving forward. The composable
 * builds the start URL with a join-type query parameter and creates one WebView in the AndroidView
 * factory. It then clears cookies, installs cookies from the account manager, and only after that
 * loads the URL. The WebView clients write progress, back/forward availability and the current URL
 * into remembered Compose state, which the toolbar and onDonePressed read.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.utils.FullStoryUtil
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import com.fullstory.FS
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * joinTypeParam names the query key added to baseUrl, and enteredEmail is substituted into the
 * login URLs that onDonePressed compares against.
 */
@Composable
fun SnapWebView(
    baseUrl: String,
    title: String,
    joinTypeParam: String = "joinType",
    enteredEmail: String = "",
    showNavigation: Boolean,
    onPreviousStage: () -> Unit = {},
    onNextStage: () -> Unit = {},
    onClose: () -> Unit = {}
) {
    val context = LocalContext.current
    // Each helper is created once per composition entry and reused across recompositions, all
    // built from the composition's context.
    val accountManager = remember { SnapAccountManager.getInstance(context) }
    val endpointService = remember { EndpointService(context) }
    val awsCallManager = remember { AwsCallManager(context) }

    // Computed once with no key, so it gives "sma" only when the built-in school is a light
    // version, and "fanx" otherwise, including when no school is returned.
    val continuedAs = remember {
        val builtInSchool = App.dataService().fetchBuiltInSchool()
        if (builtInSchool?.lightVersionApp == true) "sma" else "fanx"
    }
    val urlWithParams = remember(baseUrl) {
        val encodedValue = URLEncoder.encode(continuedAs, StandardCharsets.UTF_8.name())
        baseUrl.toUri().buildUpon()
            .appendQueryParameter(joinTypeParam, encodedValue)
            .build()
            .toString()
    }

    // Holds 0 to 100 from onProgressChanged and drives the progress bar.
    var progress by remember { mutableStateOf(0) }
    var canGoBack by remember { mutableStateOf(false) }
    var canGoForward by remember { mutableStateOf(false) }
    // Starts as the built URL, so Done pressed before any page finishes compares against it;
    // onPageFinished replaces it afterwards.
    var currentUrl by remember { mutableStateOf(urlWithParams) }

    // File chooser callback holder
    var filePathCallback by remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // GetContent yields a single Uri or null on cancel, and null is turned into an empty array so
    // the page's pending callback always receives an answer.
    val filePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        val result = if (uri != null) arrayOf(uri) else emptyArray()
        filePathCallback?.onReceiveValue(result)
        // Cleared after delivery so a stored callback is answered at most once.
        filePathCallback = null
    }

    // If no activity can handle the intent, runCatching swallows the exception and the tap simply
    // does nothing.
    fun openExternal(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        runCatching {
            ContextCompat.startActivity(context, intent, null)
        }
    }

    // Queues one named call and runs it. On success it reads the SSO user from the data service,
    // stores it and starts the stream client before calling onDone. A null user triggers a
    // recursive retry with retry + 1. With the defaults, the runs use retry 0 through 5, so six
    // attempts are made before the toast appears. onFailure shows the toast without retrying, and
    // onDone is never called in either failure case.
    fun doSSOProfileCall(callManager: AwsCallManager, context: Context, retry: Int = 0, maxRetry: Int = 5, onDone: () -> Unit) {
        callManager.addCall(AwsCallManager.SSO_USER_INFO)
        callManager.doCalls(object : AwsCallManager.CallManagerCallback {
            override fun onUpdate(message: String) {
            }

            override fun onSuccess() {
                val ssoUser: SnapSSOUser? = App.dataService().fetchSSOUserData()
                if (ssoUser != null) {
                    SnapAccountManager.getInstance(context).setUserData(ssoUser)
                    MainApplication.getInstance().initStreamClient()
                    onDone()
                } else {
                    if (retry + 1 > maxRetry) {
                        Toast.makeText(context, R.string.unable_to_fetch_user_info, Toast.LENGTH_LONG).show()
                    } else {
                        doSSOProfileCall(callManager, context, retry + 1, maxRetry, onDone)
                    }
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(context, R.string.unable_to_fetch_user_info, Toast.LENGTH_LONG).show()
            }
        })
    }

    // Checks run in a fixed order: the two legal pages go straight back, then a detected web
    // logout, and otherwise the token is copied from the web view and sign-in is required before
    // moving forward.
    fun onDonePressed() {
        if (currentUrl.equals("https://www.snapraise.com/disclosures/snap-mobile-privacy-policy/", ignoreCase = true)
            || currentUrl.equals("https://www.snapraise.com/disclosures/snap-mobile-terms-conditions/", ignoreCase = true)) {
            onPreviousStage()
            return
        }

        // Both the success and failure outcomes of the logout request return to the previous
        // stage.
        if (accountManager.checkForWebViewLogout()) {
            endpointService.snapSSOLogOut(object : SnapSSOAuthenticationCallback {
                override fun onSuccess(response: SnapSSOAuthenticationResponse, errors: SnapSSOAuthenticationResponseErrors) {
                    onPreviousStage()
                }

                override fun onFailure(message: String) {
                    onPreviousStage()
                }
            })
        } else {
            // Not a logout
            accountManager.setTokenFromWebView()
            // isSignedIn is read after setTokenFromWebView, so it reflects whatever token that
            // call just stored.
            if (!accountManager.isSignedIn()) {
                Toast.makeText(context, R.string.snap_sso_not_logged_in_webview, Toast.LENGTH_LONG).show()
            } else {
                // Only exact, case-insensitive matches trigger the profile fetch; any other URL,
                // even one with an extra query parameter, goes straight to onNextStage.
                // enteredEmail is inserted in place of %s exactly as typed.
                if (currentUrl.equals("https://accounts.snap.app/reset-password?consumer=sma", ignoreCase = true)
                    || currentUrl.equals("https://accounts.staging.snap.app/reset-password?consumer=sma", ignoreCase = true)
                    || currentUrl.equals("https://accounts.snap.app/signup?consumer=sma", ignoreCase = true)
                    || currentUrl.equals("https://accounts.staging.snap.app/signup?consumer=sma", ignoreCase = true)
                    || currentUrl.equals("https://accounts.snap.app/signup?parent_modal&consumer=sma&redirectTo=https://raise.snap.app/participants/join-new-fundraiser", ignoreCase = true)
                    || currentUrl.equals("https://accounts.staging.snap.app/signup?parent_modal&consumer=sma&redirectTo=https://raise.staging.snap.app/participants/join-new-fundraiser", ignoreCase = true)
                    || currentUrl.equals("https://accounts.snap.app/login?email=%s&consumer=sma".replace("%s", enteredEmail), ignoreCase = true)
                    || currentUrl.equals("https://accounts.staging.snap.app/login?email=%s&consumer=sma".replace("%s", enteredEmail), ignoreCase = true)) {

                    // onNextStage runs only once the profile has been stored, so the screen stays
                    // open if every attempt fails.
                    doSSOProfileCall(awsCallManager, context, onDone = onNextStage)
                } else {
                    onNextStage()
                }
            }
        }
    }

    // The row holds back and forward buttons whose enabled flags come from the WebView, an
    // open-in-browser button that uses the last finished page URL, and Done.
    ScreenWithTopToolbar(title, { onClose() }, showNavigation, {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = {}, enabled = canGoBack, content = { Text(text = "<", lineHeight = 16.sp, fontSize = 16.sp) })
            TextButton(onClick = { }, enabled = canGoForward, content = { Text(text = ">", lineHeight = 16.sp, fontSize = 16.sp) })
            TextButton(onClick = { openExternal(currentUrl.toUri()) }, content = { Icon(painter = painterResource(id = R.drawable.ic_open_in_new), contentDescription = "Open in browser", modifier = Modifier.size(16.dp)) })
            TextButton(onClick = { onDonePressed() }, content = { Text(text = "Done", lineHeight = 16.sp, fontSize = 16.sp) })
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Both 0 (nothing loading yet) and 100 (finished) hide the bar.
            if (progress in 1..99) {
                LinearProgressIndicator(progress = progress / 100f)
            }

            // Set in the AndroidView factory and cleared in onRelease, so the back handler falls
            // back to onDonePressed whenever no view exists.
            var webViewRef by remember { mutableStateOf<WebView?>(null) }

            // Always enabled, so system back never leaves the screen directly: it steps back
            // through page history first and runs the Done logic once history is empty.
            BackHandler(enabled = true) {
                if (webViewRef != null) {
                    if (webViewRef!!.canGoBack()) webViewRef!!.goBack()
                    else {
                        onDonePressed()
                    }
                } else {
                    onDonePressed()
                }
            }

            // The factory runs once per view and builds the WebView from the composition's context
            // rather than ctx. It appends SMA or FANX to the user agent using the same
            // light-version test as continuedAs.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    val web = WebView(context)
                    webViewRef = web
                    web.settings.javaScriptEnabled = true
                    web.settings.domStorageEnabled = true
                    web.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    web.settings.builtInZoomControls = false
                    web.settings.userAgentString = web.settings.userAgentString + ", " + if (App.dataService().fetchBuiltInSchool()?.lightVersionApp == true) "SMA" else "FANX"

                    FS.setWebViewClient(web, object : WebViewClient() {
                        // Refreshes toolbar state after each load; a null url resets currentUrl to
                        // the start URL.
                        override fun onPageFinished(view: WebView?, url: String?) {
                            canGoBack = web.canGoBack()
                            canGoForward = web.canGoForward()
                            if (url != null) FullStoryUtil.SendUrlVisitedEvent(url)
                            currentUrl = url ?: urlWithParams
                        }

                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            canGoBack = web.canGoBack()
                            canGoForward = web.canGoForward()
                        }

                        // A null request returns false, letting the WebView proceed. Schemes other
                        // than http and https, such as mailto or tel, are handed to openExternal,
                        // and returning true keeps the WebView from trying to load them itself.
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            val uri = request?.url ?: return false
                            val scheme = uri.scheme?.lowercase(Locale.ROOT)
                            // 1) Non-web schemes → open externally
                            if (scheme != "http" && scheme != "https") {
                                openExternal(uri)
                                return true
                            }

                            // 2) sms: → open externally
                            if (scheme == "sms") {
                                openExternal(uri)
                                return true
                            }

                            return false
                        }

                    })

                    web.webChromeClient = object : WebChromeClient() {
                        override fun onProgressChanged(view: WebView?, newProgress: Int) {
                            // Writing Compose state here recomposes the screen, which shows or
                            // hides the progress bar.
                            progress = newProgress
                        }

                        // Returning true promises the page that the callback will be answered,
                        // which the picker result handler does. The picker is always limited to
                        // images regardless of fileChooserParams, and a second request before the
                        // picker returns replaces the stored callback.
                        override fun onShowFileChooser(
                            view: WebView?,
                            callback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: FileChooserParams?
                        ): Boolean {
                            filePathCallback = callback
                            // Launch image picker
                            filePickerLauncher.launch("image/*")
                            return true
                        }
                    }

                    // Ensure third-party cookies are allowed
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setAcceptThirdPartyCookies(web, true)

                    cookieManager.removeAllCookies { ignored ->
                        cookieManager.setAcceptCookie(true)
                        // The load waits for cookie setup: removeAllCookies completes
                        // asynchronously, its callback then asks the account manager to set
                        // cookies, and only finished() starts tracking and loads the URL. The
                        // factory returns the view immediately, so it stays blank until then.
                        SnapAccountManager.getInstance(context).setCookies(object : SnapAccountManager.SetCookieCallback() {
                            override fun finished() {
                                // Now it's safe to load the URL
                                FullStoryUtil.SendUrlVisitedEvent(urlWithParams)
                                FS.trackWebView(web)
                                web.loadUrl(urlWithParams)
                            }
                        })
                    }

                    web.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    web

                },
                update = { web ->
                    canGoBack = web.canGoBack()
                    canGoForward = web.canGoForward()
                },
                onRelease = { web ->
                    webViewRef = null
                    web.stopLoading()
                    web.webChromeClient = null
                    web.destroy()
                }
            )
        }
    })
}
