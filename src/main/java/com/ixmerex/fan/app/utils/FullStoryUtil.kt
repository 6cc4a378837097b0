/*
 * Custom events sent to the session recording (FullStory).
 */
package com.ixmerex.fan.app.utils

import com.fullstory.FS

object FullStoryUtil {
    @JvmStatic
    fun SendUrlVisitedEvent(url: String) {
        FS.log_d("FullStory", "URL visited $url")
    }
}
