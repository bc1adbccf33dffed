/*
 * Registers the tasks feature's dependencies in a Koin module. A single Room database named
 * "tasks" is built from the injected Context, and both DAOs are read from that shared instance.
 * The repositories are singletons, while the screens, use cases and action implementations are
 * factories, so each lookup builds a new object. Context and HttpClientBuilder are not defined
 * here and must come from another loaded module.
 */
package com.drareno.tasks.di

import android.content.Context

import androidx.room.Room

import com.drareno.network_api.HttpClientBuilder
import com.drareno.system.ResourceProvider
import com.drareno.tasks.AddEditTaskItemScreen
import com.drareno.tasks.AddEditTaskScreen
import com.drareno.tasks.MoveTaskItemScreen
import com.drareno.tasks.ShareTaskScreen
import com.drareno.tasks.SharedTaskScreen
import com.drareno.tasks.SharedTaskUseCase
import com.drareno.tasks.TaskDetailsScreen
import com.drareno.tasks.TaskItemsStatusUseCase
import com.drareno.tasks.TasksScreen
import com.drareno.tasks.actions.TasksDeepLinkActionsImpl
import com.drareno.tasks.actions.TasksWidgetActionsImpl
import com.drareno.tasks.data.LocalSharedTaskRepository
import com.drareno.tasks.data.LocalSharedTaskRepositoryImpl
import com.drareno.tasks.data.RemoteTaskRepository
import com.drareno.tasks.data.TasksApi
import com.drareno.tasks.data.TasksDao
import com.drareno.tasks.data.TasksDatabase
import com.drareno.tasks.data.TasksItemsDao
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks_api.TasksDeepLinkActions
import com.drareno.tasks_api.TasksWidgetActions

import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val tasksModule = module {
    // Binding adds the interface as a lookup type, so code that asks for TasksWidgetActions gets a
    // fresh TasksWidgetActionsImpl.
    factoryOf(::TasksWidgetActionsImpl) bind TasksWidgetActions::class
    factoryOf(::TasksDeepLinkActionsImpl) bind TasksDeepLinkActions::class

    single {
        LocalSharedTaskRepositoryImpl(context = get())
    } bind LocalSharedTaskRepository::class

    single<TasksDatabase> {
        Room.databaseBuilder(
            get<Context>(),
            TasksDatabase::class.java,
            "tasks",
        ).build()
    }

    // Koin infers the registered type from the return type, so this entry supplies TasksDao.
    single {
        get<TasksDatabase>().tasksDao()
    }

    single {
        get<TasksDatabase>().tasksItemsDao()
    }

    // singleOf fills each constructor parameter with get(), so every parameter type must be
    // registered somewhere.
    singleOf(::TasksRepository)
    singleOf(::RemoteTaskRepository)

    factoryOf(::TasksScreen)
    factoryOf(::AddEditTaskScreen)

    factoryOf(::TaskDetailsScreen)
    factoryOf(::AddEditTaskItemScreen)

    factoryOf(::SharedTaskScreen)
    factoryOf(::ShareTaskScreen)

    factoryOf(::MoveTaskItemScreen)

    factoryOf(::SharedTaskUseCase)
    factoryOf(::TaskItemsStatusUseCase)

    // Because this is a factory, create runs again each time TasksApi is requested.
    factory {
        get<HttpClientBuilder>().create(TasksApi::class.java)
    }
}
