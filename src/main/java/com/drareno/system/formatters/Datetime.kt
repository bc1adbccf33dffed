/*
 * Formats a Joda DateTime with the given pattern, using the device's default locale.
 */
package com.drareno.system.formatters

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun DateTime.format(pattern: String): String = DateTimeFormat.forPattern(pattern)
    .withLocale(Locale.getDefault())
    .print(this)
