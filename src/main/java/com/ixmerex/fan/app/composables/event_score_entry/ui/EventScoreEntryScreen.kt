/*
 * Renders a form where the user enters a game's away and home scores and marks the game complete,
 * with every form value read from state flows on the view model and every edit sent back through
 * its update methods. Team records are looked up from the app's data service to choose each side's
 * logo. A side shows a remote image loaded by Coil over a background icon, or a grey-tinted
 * placeholder drawable when the logo helper returns one of its two marker constants. Score edits
 * pass through a digits-only filter before they reach the view model. Save sets loading, calls
 * submitScore, and the success or failure callback clears loading and raises a toast, while
 * loading also dims the screen with a spinner.
 */
package com.ixmerex.fan.app.composables.event_score_entry.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.event_score_entry.viewmodel.GameScoreEntryViewModel
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.utils.TeamLogoImageUtil
import com.ixmerex.fan.app.widget.composeablewidgets.CustomToast
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.model.realm.Game
import com.ixmerex.fan.model.realm.Team

/**
 * The caller supplies the game, whose homeTeamId and awayTeamId drive the logo lookups, and the
 * view model that owns all form state. The iconBackground painter is drawn at 72dp behind both
 * teams' logos.
 */
@Preview
@Composable
fun EventScoreEntryScreen(
    game: Game,
    viewModel: GameScoreEntryViewModel,
    iconBackground: Painter
) {

    val context = LocalContext.current

    // The best contrasting colour for primary_color is computed as an ARGB int and later wrapped
    // in Color() for the Save button's text, so the label stays readable on the primary-coloured
    // button.
    val contrastingColor = DynamicColorUtil.BestContrastingColor(
        ContextCompat.getColor(
            context,
            R.color.primary_color
        )
    )

    // collectAsState subscribes to each view-model flow, and every new emission recomposes the
    // screen. The fields below are read through .value, so the text fields, checkbox and button
    // always show the view model's current values.
    val gameIsComplete = viewModel.gameIsComplete.collectAsState()
    val homeScore = viewModel.homeScore.collectAsState()
    val awayScore = viewModel.awayScore.collectAsState()
    val homeName = viewModel.homeName.collectAsState()
    val awayName = viewModel.awayName.collectAsState()

    // These lookups are not wrapped in remember, so they run again on every recomposition. Either
    // result may be null, and the sport icon and logo lookups below handle that case.
    val homeTeam = App.dataService().fetchTeam(game.homeTeamId)
    val awayTeam = App.dataService().fetchTeam(game.awayTeamId)

    // The sport icon comes from the home team when it exists, otherwise from the away team,
    // otherwise it is null. One value feeds both logo lookups, so both sides use the same icon
    // source.
    val sportIconImage = if (homeTeam != null) {
        homeTeam.sportIconImage
    } else if (awayTeam != null) {
        awayTeam.sportIconImage
    } else {
        null
    }

    // The result is either an address to load or one of the constants LOGO_TEAM_COLOR and
    // LOGO_SPECIAL_EVENT, which the layout below compares against to choose a placeholder.
    val homeLogoUrl = TeamLogoImageUtil.teamLogoUrl(
        game = game,
        team = homeTeam,
        isHomeTeam = true,
        sportIconImage = sportIconImage
    )

    val awayLogoUrl = TeamLogoImageUtil.teamLogoUrl(
        game = game,
        team = awayTeam,
        isHomeTeam = false,
        sportIconImage = sportIconImage
    )

    // Loading both disables the Save button and shows the dimming overlay, so the two always
    // switch together.
    val loading = viewModel.loading.collectAsState()

    // Toast visibility lives only in this composable, not in the view model. It survives
    // recomposition but is reset if the screen leaves composition.
    val showSuccess = remember { mutableStateOf(false) }
    val showFailure = remember { mutableStateOf(false) }
    val failureMessage = remember { mutableStateOf("") }

    // The whole string must be one or more digits, for example "17". Inputs such as "1a", "-3", "
    // 4" or "1.5" fail the match. The empty string also fails, which is why the filters below
    // allow it separately so a field can be cleared. remember keeps a single compiled Regex across
    // recompositions.
    val pattern = remember { Regex("^\\d+\$") }

    // The Box stacks the form and the loading overlay. The overlay is declared later, so it draws
    // on top of the form and covers it.
    Box(
        Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.general_bg_color)),
        contentAlignment = Alignment.TopStart
    ) {
        // Vertical scroll keeps the Save button and the toasts reachable when the content is
        // taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp, 12.dp, 24.dp, 12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.game_score_entry),
                    fontSize = 24.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight(600),
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Weights 1 : 0.4 : 1 split the row into an away column, an empty gap and a home
            // column. Each team column gets 1/2.4 ≈ 41.7% of the width and the gap gets about
            // 16.7%. Away is declared first, so it sits on the left.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {

                // Away Team
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {

                    // The logo area uses half the column's width, and the 72dp logo box inside it
                    // is centred.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .fillMaxHeight(0.5f), contentAlignment = Alignment.TopStart
                    ) {

                        // Any value other than the two marker constants is treated as a loadable
                        // image address and given to Coil.
                        if (awayLogoUrl != TeamLogoImageUtil.LOGO_TEAM_COLOR && awayLogoUrl != TeamLogoImageUtil.LOGO_SPECIAL_EVENT) {

                            Box(modifier = Modifier
                                .height(72.dp)
                                .width(72.dp)
                                .align(Alignment.Center), contentAlignment = Alignment.TopStart) {

                                // Background icon
                                Image(
                                    painter = iconBackground,
                                    contentDescription = "",
                                    modifier = Modifier.fillMaxSize()
                                )

                                // Crossfade makes the logo fade in once it loads. The request is
                                // rebuilt on each recomposition from the current awayLogoUrl.
                                val imageRequest = ImageRequest.Builder(context)
                                    .data(awayLogoUrl)
                                    .crossfade(true)
                                    .build()

                                // The 48dp logo is centred on the 72dp background icon.
                                // ContentScale.Fit scales the image to fit inside 48dp without
                                // cropping or distorting it.
                                AsyncImage(
                                    model = imageRequest,
                                    contentDescription = stringResource(id = R.string.away_team_logo),
                                    modifier = Modifier
                                        .size(48.dp)
                                        .padding(0.dp)
                                        .align(Alignment.Center),
                                    contentScale = ContentScale.Fit
                                )

                            }

                        } else {

                            // Placeholder logo for team-color or special-event logos.
                            val logoDrawable = if (awayLogoUrl == TeamLogoImageUtil.LOGO_TEAM_COLOR) {
                                // This branch is reached only for the two marker constants, so any
                                // value that is not LOGO_TEAM_COLOR here must be
                                // LOGO_SPECIAL_EVENT.
                                R.drawable.logo_team_color
                            } else {
                                R.drawable.logo_special_event
                            }

                            // The placeholder drawable is tinted grey with BlendMode.SrcIn, so its
                            // own colours are replaced while its alpha shape is kept, and it sits
                            // on the same 72dp background icon as remote logos.
                            Box(modifier = Modifier
                                .height(72.dp)
                                .width(72.dp)
                                .align(Alignment.Center), contentAlignment = Alignment.TopStart) {

                                // Background icon
                                Image(
                                    painter = iconBackground,
                                    contentDescription = "",
                                    modifier = Modifier.fillMaxSize()
                                )

                                // Away team logo.
                                Image(
                                    painter = painterResource(logoDrawable),
                                    contentDescription = stringResource(id = R.string.away_team_logo),
                                    modifier = Modifier
                                        .size(48.dp)
                                        .padding(0.dp)
                                        .align(Alignment.TopCenter),
                                    colorFilter = ColorFilter.tint(
                                        colorResource(id = R.color.snapSystemGrey800),
                                        blendMode = BlendMode.SrcIn
                                    )
                                )

                            }

                        }

                    }

                    // The team name below reserves exactly two lines, because minLines and
                    // maxLines are both 2. A one-line name on one side and a two-line name on the
                    // other still leave both score fields at the same height, and longer names are
                    // cut off at two lines.
                    Spacer(modifier = Modifier.height(8.dp))

                    // Team name
                    Text(
                        text = awayName.value,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        minLines = 2
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // The 1dp grey border uses the same 16dp rounded shape as the Card, so the
                    // outline follows the card's corners.
                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .border(
                            BorderStroke(
                                1.dp,
                                colorResource(id = R.color.snapSystemGrey500)
                            ), RoundedCornerShape(16.dp)
                        ),
                        shape = RoundedCornerShape(16.dp)
                    ) {

                        // The field is controlled: it always shows awayScore from the view model.
                        // A rejected edit is never forwarded, so the field keeps its previous
                        // text. For example, typing "7" after "1" forwards "17", while pasting
                        // "1.5" is dropped. The filter sets no length limit.
                        InputTextField(
                            value = awayScore.value,
                            onValueChange = { newValue ->
                                if (newValue.isEmpty() || newValue.matches(pattern)) {
                                    // The accepted text returns through the awayScore flow, which
                                    // recomposes this field with the new value.
                                    viewModel.updateAwayScore(newValue)
                                }
                            }
                        )

                    }

                }

                // An empty weighted Box provides the fixed gap between the two team columns.
                Box(modifier = Modifier
                    .weight(0.4f)
                    .align(Alignment.CenterVertically), contentAlignment = Alignment.Center) {

                }

                // Home Team
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {

                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .fillMaxHeight(0.5f), contentAlignment = Alignment.TopStart
                    ) {

                        // The home side repeats the away side's logo logic, using homeLogoUrl and
                        // the home content description.
                        if (homeLogoUrl != TeamLogoImageUtil.LOGO_TEAM_COLOR && homeLogoUrl != TeamLogoImageUtil.LOGO_SPECIAL_EVENT) {

                            Box(modifier = Modifier
                                .height(72.dp)
                                .width(72.dp)
                                .align(Alignment.Center), contentAlignment = Alignment.TopStart) {

                                // Background icon

                                Image(
                                    painter = iconBackground,
                                    contentDescription = "",
                                    modifier = Modifier.fillMaxSize()
                                )

                                // Icon
                                val imageRequest = ImageRequest.Builder(context)
                                    .data(homeLogoUrl)
                                    .crossfade(true)
                                    .build()

                                AsyncImage(
                                    model = imageRequest,
                                    contentDescription = stringResource(id = R.string.home_team_logo),
                                    modifier = Modifier
                                        .size(48.dp)
                                        .padding(0.dp)
                                        .align(Alignment.Center),
                                    contentScale = ContentScale.Fit
                                )

                            }

                        } else {

                            // Placeholder logo for team-color or special-event logos.
                            val logoDrawable = when (homeLogoUrl) {
                                // The same marker-to-drawable mapping as the away side, written as
                                // a when expression.
                                TeamLogoImageUtil.LOGO_TEAM_COLOR -> {
                                    R.drawable.logo_team_color
                                }

                                else -> {
                                    R.drawable.logo_special_event
                                }
                            }

                            Box(modifier = Modifier
                                .height(72.dp)
                                .width(72.dp)
                                .align(Alignment.Center), contentAlignment = Alignment.TopStart) {

                                // Background icon
                                Image(
                                    painter = iconBackground,
                                    contentDescription = "",
                                    modifier = Modifier.fillMaxSize()
                                )

                                // Home team logo.
                                Image(
                                    painter = painterResource(logoDrawable),
                                    contentDescription = stringResource(id = R.string.home_team_logo),
                                    modifier = Modifier
                                        .size(48.dp)
                                        .padding(0.dp)
                                        .align(Alignment.Center),
                                    colorFilter = ColorFilter.tint(
                                        colorResource(id = R.color.snapSystemGrey800),
                                        blendMode = BlendMode.SrcIn
                                    )
                                )

                            }

                        }

                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Team name.
                    Text(
                        text = homeName.value,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        minLines = 2
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {

                        Card(modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .border(
                                BorderStroke(
                                    1.dp,
                                    colorResource(id = R.color.snapSystemGrey500)
                                ), RoundedCornerShape(16.dp)
                            ),
                            shape = RoundedCornerShape(16.dp)
                        ) {

                            Column(modifier = Modifier.fillMaxWidth()) {

                                // The same digits-or-empty filter as the away field, but accepted
                                // text goes to updateHomeScore.
                                InputTextField(
                                    value = homeScore.value,
                                    onValueChange = { newValue ->
                                        if (newValue.isEmpty() || newValue.matches(pattern)) {
                                            viewModel.updateHomeScore(newValue)
                                        }
                                    }
                                )

                            }

                        }

                    }

                }

            }

            Spacer(modifier = Modifier.height(24.dp))

            // Checkbox
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                // The checkbox is controlled by gameIsComplete. A tap sends the new value to the
                // view model, and the box changes only when the flow emits it.
                Checkbox(
                    checked = gameIsComplete.value,
                    onCheckedChange = {
                        viewModel.updateIsGameComplete(it)
                    },
                    colors = CheckboxDefaults.colors(
                        checkedColor = colorResource(id = R.color.primary_color)
                    )
                )

                Text(stringResource(id = R.string.game_is_complete), modifier = Modifier.align(Alignment.CenterVertically), fontSize = 14.sp, fontWeight = FontWeight.Medium)

            }

            Spacer(modifier = Modifier.height(24.dp))

            // Save is enabled only when both scores are non-empty and nothing is loading. For
            // example, away "3" with home "" keeps it disabled. On click, loading is set to true
            // before submitScore, so the button disables and the overlay appears at once, and each
            // callback sets loading back to false.
            SolidButton(
                enabled = awayScore.value.length > 0 && homeScore.value.length > 0 && !loading.value,
                text = stringResource(id = R.string.save),
                backgroundColor = colorResource(id = R.color.primary_color),
                borderColor = colorResource(id = R.color.primary_color),
                textColor = Color(contrastingColor),
                onClick = {

                    viewModel.updateLoading(true)

                    viewModel.submitScore(context, success = {
                        viewModel.updateLoading(false)
                        showSuccess.value = true
                    }, failure = { message ->
                        showFailure.value = true
                        failureMessage.value = message
                        viewModel.updateLoading(false)
                    })

                }
            )

            // Dismissing the toast resets its flag, so a later successful save can show it again.
            if (showSuccess.value) {
                CustomToast(
                    message = stringResource(id = R.string.success),
                    onDismiss = { showSuccess.value = false },
                    iconRes = R.drawable.ic_check,
                    iconTint = R.color.snapSystemGreen800
                )
            }

            // The failure toast always shows the fixed unable_to_save_score_update string.
            if (showFailure.value) {

                CustomToast(
                    message = stringResource(id = R.string.unable_to_save_score_update),
                    onDismiss = { showFailure.value = false },
                    iconRes = R.drawable.exclamation,
                    iconTint = R.color.snapSystemRed700
                )

            }

        }

        // Loading Indicator
        if (loading.value) {
            // A half-transparent black layer fills the whole screen above the form while loading
            // is true.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // The spinner is centred on the overlay in snapSystemBlue600.
                CircularProgressIndicator(color = colorResource(id = R.color.snapSystemBlue600))
            }
        }

    }

}
