package com.ixmerex.fan.app.widget.composeablewidgets

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixmerex.fan.app.R

@Composable
fun ScreenWithTopToolbar(
    title: String = "",
    goBack: () -> Unit,
    showBackIcon: Boolean = true,
    content: @Composable (PaddingValues) -> Unit,
    menuItems: List<String> = emptyList(),
    onMenuItemClick: ((String) -> Unit)? = null
) {

    // The currently expanded state of the dropdown menu.
    var expanded by remember { mutableStateOf(false) }


    // Scaffold passes content the toolbar's insets; content must apply them or it draws under the
    // toolbar.
    Scaffold(
        topBar = {
            /**
             * [TopAppBar] displays the title, the optional back icon and the optional overflow menu.
             */
            TopAppBar(
                title = { Text(title) },


                navigationIcon = {
                    // If the [showBackIcon] parameter is true, then display the back icon.
                    if (showBackIcon) {
                        // goBack is required even when showBackIcon is false, but it is then never
                        // invoked.
                        IconButton(onClick = goBack) {
                            Icon(painter = painterResource(R.drawable.ic_baseline_arrow_back_24), contentDescription = null)
                        }
                    }
                },
                actions = {
                    /**
                     * If the menuItems parameter is not empty, then display the overflow menu.
                     */
                    if (menuItems.isNotEmpty()) {
                        // With an empty menuItems neither the button nor the menu is composed, so
                        // expanded stays false.
                        IconButton(onClick = { expanded = true }) {
                            Icon(painter = painterResource(R.drawable.ic_baseline_more_vert_24), contentDescription = null)
                        }
                        // Dismissing by an outside tap or back press only resets expanded;
                        // onMenuItemClick is not called.
                        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            /**
                             * One item per entry of menuItems; a click closes the menu
                             * and passes the item to onMenuItemClick.
                             */
                            menuItems.forEach {
                                // Closing the menu comes before the callback, so the menu closes
                                // even when onMenuItemClick is null. The item's own string is
                                // passed, so duplicate entries cannot be told apart by the
                                // callback.
                                DropdownMenuItem(text = { Text(it) }, onClick = {
                                    expanded = false

                                    if (onMenuItemClick != null) {
                                        onMenuItemClick(it)
                                    }
                                })
                            }
                        }
                    }
                },

                backgroundColor = colorResource(R.color.black10),
                contentColor = colorResource(R.color.white),
                elevation = 10.dp
            )
        },
        content = content,
    )


}
