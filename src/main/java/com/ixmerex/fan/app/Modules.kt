/*
 * Builds the app's dependency modules. Each public module value is created by b_2.b with false and
 * a private setup function. Each setup function describes one or two singleton entries, pairing a
 * class with a factory lambda, and runs the result of t5.c through the same f, e/h, e sequence on
 * the module. Data-store features follow one pattern: a repository type is built by its
 * implementation class, and a flow manager's factory asks param.b for that repository type. The
 * final modules list gathers every module value in one place.
 */
package com.ixmerex.fan.app

import A5.b_2

import android.content.Context

import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.implementation.EventScoreEntryImplementation
import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.manager.EventScoreEntryDataStoreFlowManager
import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.repository.EventScoreEntryDataRepository
import com.ixmerex.fan.app.composables.fundraising.data.implementation.CampaignDataImplementation
import com.ixmerex.fan.app.composables.fundraising.data.manager.CampaignDataStoreFlowManager
import com.ixmerex.fan.app.composables.fundraising.data.repository.CampaignDataRepository
import com.ixmerex.fan.app.composables.mediaplayer.data.implementation.SchoolDataImplementation
import com.ixmerex.fan.app.composables.mediaplayer.data.manager.SchoolDataStoreFlowManager
import com.ixmerex.fan.app.composables.mediaplayer.data.repository.SchoolDataRepository
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.composables.rewards.data.dataStore.implementation.RewardsDataImplementation
import com.ixmerex.fan.app.composables.rewards.data.dataStore.manager.RewardsDataStoreFlowManager
import com.ixmerex.fan.app.composables.rewards.data.dataStore.repository.RewardsDataRepository
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.implementation.SignInWithGoogleDataImplementation
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.manager.SignInWithGoogleDataStoreFlowManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.repository.SignInWithGoogleDataRepository
import com.ixmerex.fan.app.network.BaseRequestService
import com.ixmerex.fan.service.firestore.FirestoreService

import r5.e

import v5.a_2

val rewardsSettingsModule: a_2 = b_2.b(
    false
) { setupRewardsSettings(it) }

/**
 * Entry for RewardsPersistence. Its factory passes whatever param.b returns for Context::class to
 * the constructor, so building it depends on a Context being reachable through param.
 */
private fun setupRewardsSettings(module: a_2) {
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            RewardsPersistence::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                RewardsPersistence(
                    param.b(Context::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        // Every entry in this file goes through the same order: f with the entry, then h only when
        // module.e() is true, then the top-level e with the module and entry. New entries repeat
        // this block unchanged.
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val baseService: a_2 = b_2.b(
    false
) { setupBaseService(it) }

/**
 * BaseRequestService is built with no arguments, so its factory ignores both lambda parameters.
 */
private fun setupBaseService(module: a_2) {
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            BaseRequestService::class,
            null,
            { _: z5.a_2, _: w5.a_2 ->
                BaseRequestService()
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val rewardsModule: a_2 = b_2.b(
    false
) { setupRewards(it) }

private fun setupRewards(module: a_2) {
    // The entry's class is the repository type while the factory returns
    // RewardsDataImplementation. The flow manager below asks for the repository type, not the
    // implementation class.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            RewardsDataRepository::class,
            null,
            { _: z5.a_2, _: w5.a_2 ->
                RewardsDataImplementation()
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
    // The flow manager's constructor receives param.b(RewardsDataRepository::class, null, null),
    // which ties it to the repository entry just above in this same module.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            RewardsDataStoreFlowManager::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                RewardsDataStoreFlowManager(
                    param.b(RewardsDataRepository::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val schoolModule: a_2 = b_2.b(
    false
) { setupSchool(it) }

private fun setupSchool(module: a_2) {
    // Same repository-then-flow-manager pair as the rewards module, for school data.
    // SchoolDataImplementation is listed under SchoolDataRepository, and
    // SchoolDataStoreFlowManager below asks for that repository type.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            SchoolDataRepository::class,
            null,
            { _: z5.a_2, _: w5.a_2 ->
                SchoolDataImplementation()
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            SchoolDataStoreFlowManager::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                SchoolDataStoreFlowManager(
                    param.b(SchoolDataRepository::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val campaignModule: a_2 = b_2.b(
    false
) { setupCampaign(it) }

private fun setupCampaign(module: a_2) {
    // Campaign data follows the same pair: the repository type is built with
    // CampaignDataImplementation, and the flow manager below requests CampaignDataRepository.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            CampaignDataRepository::class,
            null,
            { _: z5.a_2, _: w5.a_2 ->
                CampaignDataImplementation()
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            CampaignDataStoreFlowManager::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                CampaignDataStoreFlowManager(
                    param.b(CampaignDataRepository::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val mediaViewModule: a_2 = b_2.b(
    false
) { setupMediaView(it) }

private fun setupMediaView(module: a_2) {
    // AudioPlayerViewModel is given r5.d.Singleton like every other entry, and its constructor
    // receives the Context returned by param.b. The second lambda parameter is unused.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            AudioPlayerViewModel::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                AudioPlayerViewModel(
                    param.b(Context::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val firestoreModule: a_2 = b_2.b(
    false
) { setupFirestore(it) }

private fun setupFirestore(module: a_2) {
    // FirestoreService takes the Context through the named argument context.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            FirestoreService::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                FirestoreService(
                    context = param.b(Context::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val signInWithGoogleModule: a_2 = b_2.b(
    false
) { setupSignInWithGoogle(it) }

private fun setupSignInWithGoogle(module: a_2) {
    // Unlike the rewards, school and campaign implementations, SignInWithGoogleDataImplementation
    // needs a Context, passed by name, while still being listed under
    // SignInWithGoogleDataRepository.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            SignInWithGoogleDataRepository::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                SignInWithGoogleDataImplementation(
                    context = param.b(Context::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
    // The named argument signInWithGoogleDataRepository is filled by asking param.b for the
    // repository type listed just above.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            SignInWithGoogleDataStoreFlowManager::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                SignInWithGoogleDataStoreFlowManager(
                    signInWithGoogleDataRepository = param.b(SignInWithGoogleDataRepository::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

val eventScoreEntryModule: a_2 = b_2.b(
    false
) { setupEventScoreEntry(it) }

private fun setupEventScoreEntry(module: a_2) {
    // EventScoreEntryImplementation also takes a Context and is listed under
    // EventScoreEntryDataRepository, which the flow manager entry below requests.
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            EventScoreEntryDataRepository::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                EventScoreEntryImplementation(
                    context = param.b(Context::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
    t5.c(
        r5.a_2(
            y5.c.e.a(),
            EventScoreEntryDataStoreFlowManager::class,
            null,
            { param: z5.a_2, _: w5.a_2 ->
                EventScoreEntryDataStoreFlowManager(
                    eventScoreEntryDataRepository = param.b(EventScoreEntryDataRepository::class, null, null)
                )
            },
            r5.d.Singleton,
            emptyList()
        )
    ).also {
        module.f(it)
        if(module.e()) {
            module.h(it)
        }
        e(module, it)
    }
}

/**
 * Collects every module value. The list starts from rewardsModule.g(rewardsSettingsModule) and
 * appends the rest with + in the order written. baseService is appended twice, so it appears at
 * two positions in the list.
 */
val modules: List<a_2> = rewardsModule.g(rewardsSettingsModule) +
    baseService +
    mediaViewModule +
    schoolModule +
    firestoreModule +
    signInWithGoogleModule +
    campaignModule +
    baseService +
    eventScoreEntryModule
