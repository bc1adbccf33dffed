/*
 * Enumerates app types, each paired with a lowercase system name.
 */
package com.drareno.analytics_api

@Suppress("SpellCheckingInspection")
enum class AppType(val sysName: String) {
    TASKS("tasks"),
    STORIES("stories");
}
