/*
 * Small UI helpers: the kinds of segment the onboarding offers, the notification tags built from
 * what the user follows, and the app's internal web page screen.
 */
package com.ixmerex.fan.app.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.utils.SubscribedTagsManager
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar

object UiUtil {

    enum class SegmentType {
        EVENT_TYPES,
        DEMOGRAPHICS
    }

    /** The followed event types (team keys) and affiliations, as push notification tags. */
    @JvmStatic
    fun getNotificationTags(context: Context): Set<String> {
        val eventTypes = PreferenceManager.getDefaultSharedPreferences(context)
            .getStringSet(context.getString(R.string.pref_segment_eventtypes), emptySet())!!
        return eventTypes + SubscribedTagsManager.GetFollowedDemographics(context).map { it.name }
    }

    /** Opens the page on top of the main screen, under a toolbar with the label when asked. */
    @JvmStatic
    fun openInternalWebview(activity: Activity, url: String?, showToolbar: Boolean, label: String?) {
        val args = Bundle()
        args.putString("url", url)
        args.putBoolean("showToolbar", showToolbar)
        args.putString("label", label)
        (activity as NavigationActivity).navigateToNewScreen(InternalWebViewFragment(), args)
    }

    /** The app's internal web page screen; closing it takes it off the main screen again. */
    class InternalWebViewFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            val url = args.getString("url") ?: ""
            val close = { (activity as NavigationActivity).removeMe(this) }
            return ComposeView(requireContext()).apply {
                setContent {
                    if (args.getBoolean("showToolbar")) {
                        ScreenWithTopToolbar(title = args.getString("label") ?: "", goBack = close, content = { padding ->
                            Box(Modifier.padding(padding)) { FullScreenWebView(url, close) }
                        })
                    } else {
                        FullScreenWebView(url, close)
                    }
                }
            }
        }
    }
}
