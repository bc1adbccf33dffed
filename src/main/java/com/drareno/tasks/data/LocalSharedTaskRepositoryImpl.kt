/*
 * Keeps shared tasks in private SharedPreferences: a string set under "tasks" lists the tags, and
 * each tag is also a key holding its title. Saving or deleting rewrites both, then update reloads
 * every entry into the StateFlow.
 */
package com.drareno.tasks.data

import android.content.Context
import androidx.core.content.edit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart

internal class LocalSharedTaskRepositoryImpl(
    context: Context,
) : LocalSharedTaskRepository {
    private val prefs = context.getSharedPreferences("tasks", Context.MODE_PRIVATE)
    private val sharedTaskFlow = MutableStateFlow<List<SharedTaskModel>>(emptyList())

    /**
     * Each new collector reloads the stored list before it receives the current value.
     */
    override fun getSharedTasks(): Flow<List<SharedTaskModel>> = sharedTaskFlow.onStart { update() }

    private suspend fun update() {
        sharedTaskFlow.emit(
            prefs.getStringSet("tasks", emptySet())?.map {
                SharedTaskModel(
                    tag = it,
                    title = prefs.getString(it, "") ?: ""
                )
            } ?: emptyList()
        )
    }

    override suspend fun saveSharedTask(tag: String, title: String) {
        // A new set is built with plus, so saving an existing tag only overwrites its title.
        val tags = prefs.getStringSet("tasks", emptySet()) ?: emptySet()
        prefs.edit {
            putStringSet("tasks", tags + tag)
            putString(tag, title)
        }
        update()
    }

    override suspend fun deleteSharedTask(tag: String) {
        val tags = prefs.getStringSet("tasks", emptySet()) ?: emptySet()
        // Deletion writes with commit, while saving uses the default apply.
        prefs.edit(commit = true) {
            putStringSet("tasks", tags - tag)
            remove(tag)
        }
        update()
    }
}
