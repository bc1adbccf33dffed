/*
 * Serializable reply to a share request, pairing a link with its tag.
 */
package com.drareno.tasks.data

import kotlinx.serialization.Serializable

@Serializable
class SharedTaskResultDto(val link: String, val tag: String)
