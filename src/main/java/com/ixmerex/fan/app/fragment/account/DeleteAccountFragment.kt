/*
 * Asks the signed-in user to confirm deleting the account. On confirm the account is deleted on
 * the accounts server and the user is signed out on this device, after which the main screen
 * starts over; Cancel or back closes this screen.
 */
package com.ixmerex.fan.app.fragment.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * The screen is built in Compose inside a ComposeView. It has to be hosted by NavigationActivity,
 * because closing it casts the activity to that type.
 */
class DeleteAccountFragment : Fragment() {

    /**
     * The fragment takes no arguments; all its state lives in the composition.
     */
    companion object {
        fun newInstance() = DeleteAccountFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Set once the deletion is sent, so it is sent only once.
                var deleting by remember { mutableStateOf(false) }
                // Toolbar back and Cancel share this action. removeMe pops the back stack when
                // this fragment is the top entry, and otherwise removes the fragment directly. A
                // host of any other type fails the cast.
                val close = { (activity as NavigationActivity).removeMe(this@DeleteAccountFragment) }
                ScreenWithTopToolbar(
                    title = stringResource(R.string.delete_account_mixed_case),
                    goBack = close,
                    content = { padding ->
                        Column(modifier = Modifier.padding(padding).padding(16.dp).fillMaxSize()) {
                            Text(stringResource(R.string.delete_account_are_you_sure))
                            // The weighted spacer takes up the free height, which pushes both
                            // buttons to the bottom of the screen.
                            Spacer(modifier = Modifier.weight(1f))
                            // Setting deleting disables this button and Cancel, so one tap sends
                            // one deletion. The flag is remembered only for this composition and
                            // starts false again if the view is recreated.
                            SolidButton(stringResource(R.string.delete_account_mixed_case), colorResource(R.color.red), enabled = !deleting) {
                                deleting = true
                                // When getInstance returns null, the safe call skips the deletion,
                                // but both buttons stay disabled. After deletion the main screen
                                // starts over.
                                SnapAccountManager.getInstance(activity)?.deleteAndSignOut(requireActivity(), true, true)
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.black_darker), enabled = !deleting, onClick = close)
                        }
                    }
                )
            }
        }
    }
}
