/*
 * Marks the start and end of a screen's page view in the session recording (FullStory).
 */
package com.ixmerex.fan.app.activity

import com.fullstory.FS
import com.ixmerex.fan.service.RemoteLogger

class FullStoryAnalyticsHelper {
    private var page: RemoteLogger.Page? = null

    fun startFullStoryPageView(page: RemoteLogger.Page) {
        this.page = page
        FS.log_d("FullStory", "page view start ${page.name}")
    }

    fun endFullStoryPageView() {
        page?.let { FS.log_d("FullStory", "page view end ${it.name}") }
        page = null
    }
}
