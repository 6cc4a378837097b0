/*
 * Builds the app's dependency modules. Each public module value is created by module with false and
 * a private setup function. Each setup function describes one or two singleton entries, pairing a
 * class with a factory lambda, and runs the SingleInstanceFactory through the same indexPrimaryType,
 * _createdAtStart/prepareForCreationAtStart, KoinDefinition sequence on the module. Data-store features follow one pattern: a repository type is built by its
 * implementation class, and a flow manager's factory asks the scope's get for that repository type. The
 * final modules list gathers every module value in one place.
 */
@file:OptIn(KoinInternalApi::class)
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ixmerex.fan.app

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.registry.ScopeRegistry
import org.koin.dsl.module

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

import org.koin.core.definition.KoinDefinition

import org.koin.core.module.Module

val rewardsSettingsModule: Module = module(
    false
) { setupRewardsSettings(this) }

/**
 * Entry for RewardsPersistence. Its factory passes whatever the scope's get returns for Context::class to
 * the constructor, so building it depends on a Context being reachable through the scope.
 */
private fun setupRewardsSettings(module: Module) {
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            RewardsPersistence::class,
            null,
            { _: ParametersHolder ->
                RewardsPersistence(
                    get(Context::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        // Every entry in this file goes through the same order: indexPrimaryType with the entry, then
        // prepareForCreationAtStart only when module._createdAtStart is true, then KoinDefinition with
        // the module and entry. New entries repeat
        // this block unchanged.
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val baseService: Module = module(
    false
) { setupBaseService(this) }

/**
 * BaseRequestService is built with no arguments, so its factory ignores its scope and parameters.
 */
private fun setupBaseService(module: Module) {
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            BaseRequestService::class,
            null,
            { _: ParametersHolder ->
                BaseRequestService()
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val rewardsModule: Module = module(
    false
) { setupRewards(this) }

private fun setupRewards(module: Module) {
    // The entry's class is the repository type while the factory returns
    // RewardsDataImplementation. The flow manager below asks for the repository type, not the
    // implementation class.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            RewardsDataRepository::class,
            null,
            { _: ParametersHolder ->
                RewardsDataImplementation()
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
    // The flow manager's constructor receives get(RewardsDataRepository::class, null, null),
    // which ties it to the repository entry just above in this same module.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            RewardsDataStoreFlowManager::class,
            null,
            { _: ParametersHolder ->
                RewardsDataStoreFlowManager(
                    get(RewardsDataRepository::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val schoolModule: Module = module(
    false
) { setupSchool(this) }

private fun setupSchool(module: Module) {
    // Same repository-then-flow-manager pair as the rewards module, for school data.
    // SchoolDataImplementation is listed under SchoolDataRepository, and
    // SchoolDataStoreFlowManager below asks for that repository type.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SchoolDataRepository::class,
            null,
            { _: ParametersHolder ->
                SchoolDataImplementation()
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SchoolDataStoreFlowManager::class,
            null,
            { _: ParametersHolder ->
                SchoolDataStoreFlowManager(
                    get(SchoolDataRepository::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val campaignModule: Module = module(
    false
) { setupCampaign(this) }

private fun setupCampaign(module: Module) {
    // Campaign data follows the same pair: the repository type is built with
    // CampaignDataImplementation, and the flow manager below requests CampaignDataRepository.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            CampaignDataRepository::class,
            null,
            { _: ParametersHolder ->
                CampaignDataImplementation()
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            CampaignDataStoreFlowManager::class,
            null,
            { _: ParametersHolder ->
                CampaignDataStoreFlowManager(
                    get(CampaignDataRepository::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val mediaViewModule: Module = module(
    false
) { setupMediaView(this) }

private fun setupMediaView(module: Module) {
    // AudioPlayerViewModel is given Kind.Singleton like every other entry, and its constructor
    // receives the Context returned by the scope's get. The lambda's parameters are unused.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            AudioPlayerViewModel::class,
            null,
            { _: ParametersHolder ->
                AudioPlayerViewModel(
                    get(Context::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val firestoreModule: Module = module(
    false
) { setupFirestore(this) }

private fun setupFirestore(module: Module) {
    // FirestoreService takes the Context through the named argument context.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            FirestoreService::class,
            null,
            { _: ParametersHolder ->
                FirestoreService(
                    context = get(Context::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val signInWithGoogleModule: Module = module(
    false
) { setupSignInWithGoogle(this) }

private fun setupSignInWithGoogle(module: Module) {
    // Unlike the rewards, school and campaign implementations, SignInWithGoogleDataImplementation
    // needs a Context, passed by name, while still being listed under
    // SignInWithGoogleDataRepository.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SignInWithGoogleDataRepository::class,
            null,
            { _: ParametersHolder ->
                SignInWithGoogleDataImplementation(
                    context = get(Context::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
    // The named argument signInWithGoogleDataRepository is filled by asking the scope's get for the
    // repository type listed just above.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SignInWithGoogleDataStoreFlowManager::class,
            null,
            { _: ParametersHolder ->
                SignInWithGoogleDataStoreFlowManager(
                    signInWithGoogleDataRepository = get(SignInWithGoogleDataRepository::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

val eventScoreEntryModule: Module = module(
    false
) { setupEventScoreEntry(this) }

private fun setupEventScoreEntry(module: Module) {
    // EventScoreEntryImplementation also takes a Context and is listed under
    // EventScoreEntryDataRepository, which the flow manager entry below requests.
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            EventScoreEntryDataRepository::class,
            null,
            { _: ParametersHolder ->
                EventScoreEntryImplementation(
                    context = get(Context::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
    SingleInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            EventScoreEntryDataStoreFlowManager::class,
            null,
            { _: ParametersHolder ->
                EventScoreEntryDataStoreFlowManager(
                    eventScoreEntryDataRepository = get(EventScoreEntryDataRepository::class, null, null)
                )
            },
            Kind.Singleton,
            emptyList()
        )
    ).also {
        module.indexPrimaryType(it)
        if(module._createdAtStart) {
            module.prepareForCreationAtStart(it)
        }
        KoinDefinition(module, it)
    }
}

/**
 * Collects every module value. The list starts from rewardsModule.plus(rewardsSettingsModule) and
 * appends the rest with + in the order written. baseService is appended twice, so it appears at
 * two positions in the list.
 */
val modules: List<Module> = rewardsModule.plus(rewardsSettingsModule) +
    baseService +
    mediaViewModule +
    schoolModule +
    firestoreModule +
    signInWithGoogleModule +
    campaignModule +
    baseService +
    eventScoreEntryModule
