/*
 * Formats dates for display, either from a given Date or by parsing a string in a given pattern,
 * and falls back to the current time when the string or pattern is missing. Both converters take
 * the locale from the context's primary configuration locale, or use English when there is no
 * context. They use "dd MMM yyyy" when the output pattern is not valid, and they put "N/A" in
 * place of the date if parsing or formatting throws. convertWithDay also puts an English weekday
 * name in front, followed by ", ".
 */
package com.bridenix.wms.util

import android.content.Context
import android.os.Build

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTimeConverter {
    private fun formats(format: String): String {
        return ""
    }

    enum class INPUT {
        dd_MM_yy,

    }

    enum class OUTPUT {
        ONE, TWO
    }

    companion object {
        fun convertWithDay(
            ctx: Context?,
            inputFormat: String,
            outputFormat: String,
            mDate: String,
            date: Date?
        ): String {
            var day = ""
            var cal = ""
            try {
                // The locale controls both how mDate is parsed and the month and day names in the
                // output; Android 7.0 and later read the first entry of the locale list.
                val locale: Locale = if (ctx != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ctx.resources.configuration.locales.get(0)
                    } else {
                        @Suppress("DEPRECATION")
                        ctx.resources.configuration.locale
                    }
                } else Locale.ENGLISH;

                val outfmt =
                    SimpleDateFormat(if (isValid(outputFormat)) outputFormat else "dd MMM yyyy", locale);
                // A given date takes priority, and inputFormat and mDate are ignored; this path
                // adds no weekday, so the result starts with ", ".
                if (date == null) {
                    if (isValid(inputFormat) && isValid(mDate)) {
                        val fmt = SimpleDateFormat(inputFormat, locale);
                        // Example: "05-03-21" with pattern "dd-MM-yy" and the default output gives
                        // day "Friday" and "05 Mar 2021" in an English locale, so the result is
                        // "Friday, 05 Mar 2021".
                        val userDate: Date = fmt.parse(mDate)
                        day = fetchDay(userDate.day);
                        cal = outfmt.format(userDate);

                    } else {
                        val now = Calendar.getInstance();
                        val currentDate = now.time;

                        day = fetchDay(currentDate.day);
                        cal = outfmt.format(currentDate)

                    }
                } else {
                    cal = outfmt.format(date);
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // An invalid pattern or an unparseable date throws before day is set, so the
                // result is ", N/A".
                cal = "N/A";
            }

            return day + ", " + cal;
        }

        fun convert(
            ctx: Context?,
            inputFormat: String,
            outputFormat: String,
            mDate: String,
            date: Date?
        ): String {
            var cal = ""
            try {
                val locale: Locale = if (ctx != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ctx.resources.configuration.locales.get(0)
                    } else {
                        @Suppress("DEPRECATION")
                        ctx.resources.configuration.locale
                    }
                } else Locale.ENGLISH
                val outfmt =
                    SimpleDateFormat(if (isValid(outputFormat)) outputFormat else "dd MMM yyyy", locale)
                if (date == null) {
                    if (isValid(inputFormat) && isValid(mDate)) {
                        val fmt = SimpleDateFormat(inputFormat, locale)
                        // Chooses the source the same way as convertWithDay but adds no weekday; a
                        // failure returns just "N/A".
                        val userDate: Date? = fmt.parse(mDate)
                        cal = outfmt.format(userDate!!)
                    } else {
                        val now = Calendar.getInstance()
                        val currentDate = now.time
                        cal = outfmt.format(currentDate)

                    }
                } else {
                    cal = outfmt.format(date)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cal = "N/A"
            }
            return cal
        }

        // True when the value is not null, not the text "null" and not blank after trimming
        private fun isValid(value: String?): Boolean {
            if (value == null || value.equals("null", ignoreCase = true)) return false
            val s = value as CharSequence
            var st = 0
            var en = s.length - 1
            var first = true
            // st moves right past leading characters at or below the space, then en moves left
            // past trailing ones. For " a ", st stops at 1 and en drops from 2 to 1, leaving "a".
            // For "  ", st moves to 2, past en, which leaves an empty range and false.
            while (st <= en) {
                val character = if (first) s[st] else s[en]
                val isBlankChar = character <= ' '
                if (first) {
                    if (!isBlankChar) {
                        first = false
                    } else {
                        st++
                    }
                } else {
                    if (!isBlankChar) {
                        break
                    } else {
                        en--
                    }
                }
            }
            return s.subSequence(st, en + 1).toString().isNotEmpty()
        }

        /**
         * Takes Date.getDay values, where 0 is Sunday and 1 to 6 are Monday to Saturday; 0 and any
         * other value fall through to Sunday.
         */
        private fun fetchDay(day: Int): String {
            if (day == 1)
                return "Monday"
            if (day == 2)
                return "Tuesday"
            if (day == 3)
                return "Wednesday"
            if (day == 4)
                return "Thursday"
            if (day == 5)
                return "Friday"
            if (day == 6)
                return "Saturday"

            return "Sunday"
        }
    }

}
