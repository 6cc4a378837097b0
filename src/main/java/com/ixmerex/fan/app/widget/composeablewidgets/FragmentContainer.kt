/*
 * Hosts a Fragment inside a Compose screen: an AndroidView holds a FragmentContainerView with the
 * given id, and the given FragmentManager puts the fragment into it. System back while it is shown
 * calls callback.
 */
package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager

/**
 * containerId must be unique among the views on screen, since the manager finds the container by
 * it. The fragment is removed again when the view leaves the composition.
 */
@Composable
fun FragmentContainer(
    fragment: Fragment,
    fragmentManager: FragmentManager,
    containerId: Int,
    callback: () -> Unit
) {
    BackHandler(onBack = callback)

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            FragmentContainerView(context).apply {
                id = containerId
                // Posted, so the container is attached and can be found when the transaction runs.
                post {
                    if (!fragmentManager.isDestroyed)
                        fragmentManager.beginTransaction()
                            .replace(containerId, fragment)
                            .setReorderingAllowed(true)
                            .commitNowAllowingStateLoss()
                }
            }
        },
        onRelease = {
            if (!fragmentManager.isDestroyed)
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    )
}
