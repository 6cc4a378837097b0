/*
 * Read the start and end epochs from whichever model object an AudioOrigin wraps. Each when is
 * exhaustive over the sealed class, so a new origin subclass will not compile until both getters
 * handle it.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data

val AudioOrigin.epoch
    get() = when (this) {
        is AudioOrigin.FromGame -> {
            this.game.epoch
        }
        is AudioOrigin.FromAct -> {
            this.act.epoch
        }
        is AudioOrigin.FromPromotion -> {
            this.promotion.epoch
        }
    }

val AudioOrigin.endEpoch
    get() = when (this) {
        is AudioOrigin.FromGame -> {
            this.game.endEpoch
        }
        is AudioOrigin.FromAct -> {
            this.act.endEpoch
        }
        is AudioOrigin.FromPromotion -> {
            this.promotion.endEpoch
        }
    }
