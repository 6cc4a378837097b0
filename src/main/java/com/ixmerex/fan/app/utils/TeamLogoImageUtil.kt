/*
 * Chooses the logo shown for one side of a game: the game's own logo for that side, else the
 * sport's icon, else a marker that tells the screen to draw a bundled placeholder instead.
 */
package com.ixmerex.fan.app.utils

import com.ixmerex.fan.model.realm.Attachment
import com.ixmerex.fan.model.realm.Game
import com.ixmerex.fan.model.realm.Team

object TeamLogoImageUtil {

    /** Marker for a team with no logo and no sport icon: the team-colour placeholder. */
    const val LOGO_TEAM_COLOR = "logo_team_color"

    /** Marker for a side without any team (a special event): the special-event placeholder. */
    const val LOGO_SPECIAL_EVENT = "logo_special_event"

    /**
     * A side with neither a team in the store nor a team id is a special event. The team's own
     * sport icon comes before the one passed in.
     */
    fun teamLogoUrl(game: Game, team: Team?, isHomeTeam: Boolean, sportIconImage: Attachment?): String? {
        val logo = (if (isHomeTeam) game.homeTeamLogoImage else game.awayTeamLogoImage)?.url
        if (!logo.isNullOrEmpty()) return logo
        if (team == null && (if (isHomeTeam) game.homeTeamId else game.awayTeamId) == null) return LOGO_SPECIAL_EVENT
        val icon = (team?.sportIconImage ?: sportIconImage)?.url
        return if (icon.isNullOrEmpty()) LOGO_TEAM_COLOR else icon
    }
}
