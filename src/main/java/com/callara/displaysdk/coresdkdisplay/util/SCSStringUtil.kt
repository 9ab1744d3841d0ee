/*
 * Escapes single quotes in strings.
 */
package com.callara.displaysdk.coresdkdisplay.util

import kotlin.jvm.JvmStatic

/**
 * Utility class for String operations
 */
object SCSStringUtil {

    /**
     * Escapes any unescaped `'` in `stringToEscape` to escaped quote (ie, `\'`).
     *
     * @param stringToEscape the string to be escaped
     * @return the escaped string
     */
    @JvmStatic
    fun escapeUnescapedSingleQuotes(stringToEscape: String): String {
        // The lookbehind skips quotes already preceded by a backslash, so it's becomes it\'s while
        // it\'s stays the same. The four backslashes in the replacement yield one literal
        // backslash.
        return stringToEscape.replace("(?<!\\\\)'".toRegex(), "\\\\'")
    }
}
