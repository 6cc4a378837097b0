/*
 * Closed set of owners an audio item can come from: a game, an act or a promotion, each wrapping
 * its model object.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data

import com.ixmerex.fan.model.realm.Act
import com.ixmerex.fan.model.realm.Game
import com.ixmerex.fan.model.realm.Promotion

sealed class AudioOrigin {
    data class FromGame(val game: Game): AudioOrigin()

    data class FromAct(val act: Act): AudioOrigin()

    data class FromPromotion(val promotion: Promotion): AudioOrigin()
}
