/*
 * Formats date strings from a few input layouts into fixed display forms and produces current
 * date-time strings, all through shared SimpleDateFormat instances that use the default locale and
 * time zone.
 */
package com.jalvibex.dtbm.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The formatters are shared and not thread-safe, so each public call holds the lock. */
object DateUtil {
    private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val fullDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * When no layout parses, returns the first 10 characters of the input unchanged;
     * formatDateTime and formatFullDateTime do the same with 16 and 19.
     */
    @Synchronized fun formatDate(dateString: String?): String {
        if (dateString.isNullOrEmpty()) return ""
        return try {
            val date = parseDate(dateString)
            date?.let { dateFormat.format(it) } ?: dateString.take(10)
        } catch (e: Exception) {
            dateString.take(10)
        }
    }

    @Synchronized fun formatDateTime(dateString: String?): String {
        if (dateString.isNullOrEmpty()) return ""
        return try {
            val date = parseDate(dateString)
            date?.let { dateTimeFormat.format(it) } ?: dateString.take(16)
        } catch (e: Exception) {
            dateString.take(16)
        }
    }

    @Synchronized fun formatFullDateTime(dateString: String?): String {
        if (dateString.isNullOrEmpty()) return ""
        return try {
            val date = parseDate(dateString)
            date?.let { fullDateTimeFormat.format(it) } ?: dateString.take(19)
        } catch (e: Exception) {
            dateString.take(19)
        }
    }

    /**
     * Tries the ISO layout first, then the space-separated full layout, then date only, and
     * returns null if all fail. Every Z is removed and the text is cut to 19 characters, so
     * fractional seconds and any zone suffix are dropped and the time is read in the default zone.
     */
    private fun parseDate(dateString: String): Date? {
        return try {
            val cleanDate = dateString.replace("Z", "").take(19)
            isoFormat.parse(cleanDate)
        } catch (e: Exception) {
            try {
                fullDateTimeFormat.parse(dateString)
            } catch (e2: Exception) {
                try {
                    dateFormat.parse(dateString)
                } catch (e3: Exception) {
                    null
                }
            }
        }
    }

    @Synchronized fun getCurrentIsoDateTime(): String {
        return isoFormat.format(Date())
    }

    @Synchronized fun getCurrentDate(): String {
        return dateFormat.format(Date())
    }
}
