/*
 * Shares a task and its items as plain text through the system share chooser. It prefers a link
 * returned by the tasks API and falls back to a text summary built on the device. When the server
 * reply has a non-empty tag, the tag is saved through the repository before the link is used.
 */
package com.drareno.tasks

import android.content.Context

import androidx.core.app.ShareCompat

import com.drareno.tasks.data.SharedTaskDto
import com.drareno.tasks.data.SharedTaskItemDto
import com.drareno.tasks.data.TasksApi
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks.data.UserTask

class SharedTaskUseCase(
    private val tasksApi: TasksApi,
    private val tasksRepository: TasksRepository,
) {

    suspend fun share(context: Context, userTask: UserTask, items: List<UserTask.Item>) {
        // Only a null result triggers the fallback, so a non-null empty link would still be shared
        // as is.
        val shareData = buildServerLink(userTask, items)
            ?: fallbackString(userTask, items)
        ShareCompat.IntentBuilder(context)
            .setType("text/plain")
            .setChooserTitle("Super App")
            .setText(shareData)
            .startChooser()
    }

    private fun fallbackString(
        userTask: UserTask,
        items: List<UserTask.Item>
    ): String {
        // Items with a blank description show only their name. Milk("") and Eggs("x12") give
        // "Shop: Milk, Eggs(x12)", using joinToString's default ", " separator.
        return "${userTask.name}: " + items.joinToString { item ->
            item.description
                .takeIf { it.isBlank() }
                ?.let { item.name }
                ?: "${item.name}(${item.description})"
        }
    }

    // Any failure yields null so the caller shares the plain-text fallback instead.
    private suspend fun buildServerLink(
        userTask: UserTask,
        items: List<UserTask.Item>,
    ): String? = runCatching {
        val response = tasksApi.shareTask(
            SharedTaskDto(
                id = userTask.id,
                name = userTask.name,
                items = items.map {
                    SharedTaskItemDto(
                        id = it.id,
                        name = it.name,
                        description = it.description
                    )
                }
            )
        ).result
        // A missing response or tag turns into an empty string, so the repository is updated only
        // when the server actually sent a tag.
        val remoteTag = response?.tag.orEmpty()
        if (remoteTag.isNotEmpty()) {
            tasksRepository.updateRemoteTag(
                userTask = userTask,
                tag = remoteTag
            )
        }
        // A reply with a null link also sends the caller to the fallback text, even though no
        // exception was thrown.
        response?.link
    }.getOrNull()
}
