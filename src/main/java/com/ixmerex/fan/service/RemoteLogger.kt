/*
 * Analytics events of the app: page views and audio player taps. The analytics backend is not part
 * of this build; the events go to the log.
 */
package com.ixmerex.fan.service

import timber.log.Timber

object RemoteLogger {

    @Suppress("EnumEntryName")
    enum class Page {
        fanx_login_page,
        fanx_onboarding_page,
        fund_raising_donate_screen
    }

    @Suppress("EnumEntryName")
    enum class RemoteLogEvent {
        audio_play_button_tap,
        audio_stop_button_tap
    }

    @JvmStatic
    fun logPageView(page: Page) {
        Timber.tag("RemoteLogger").i("page view %s", page.name)
    }

    @JvmStatic
    fun logGeneralPageView() {
        Timber.tag("RemoteLogger").i("general page view")
    }

    @JvmStatic
    fun logAudioEvent(eventName: String?, url: String?, event: RemoteLogEvent) {
        Timber.tag("RemoteLogger").i("%s %s %s", event.name, eventName, url)
    }
}
