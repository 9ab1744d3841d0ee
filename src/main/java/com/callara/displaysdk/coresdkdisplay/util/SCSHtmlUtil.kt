/*
 * Normalizes ad HTML so its structural tags are lower case and a full html/head/body skeleton
 * exists, then injects script tags into the head. correctHtml should run before the inject
 * methods, because injectScript only matches lower-case "<head" and "</head>". Without a head,
 * injection falls back to prepending or appending the script to the whole markup. hasValidDoctype
 * separately checks whether the markup opens with an HTML doctype.
 */
package com.callara.displaysdk.coresdkdisplay.util

import kotlin.text.RegexOption

object SCSHtmlUtil {
    private const val HTML_WRAPPER_BEGIN =
        "<!DOCTYPE html><html><head>" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0," +
                " maximum-scale=1.0, user-scalable=no\"/></head>" +
                "<body style=\"text-align:center;margin:0\">"
    private const val HTML_WRAPPER_END = "</body></html>"

    /**
     * Corrects the HTML capitalization scheme within `source`.
     *
     * @param source the HTML markup
     * @return the corrected HTML
     */
    @JvmStatic
    fun correctHtml(source: String): String {
        // A case-insensitive replace rewrites, for example, "<HEAD>" or "</Body>" to lower case.
        // Attributes and all other tags are left as they are.
        val structuralTags = arrayOf("<html", "<head", "</head>", "<body", "</body>", "</html>")
        var modifiedHtml: String = source
        for (correctCapitalization in structuralTags) {
            modifiedHtml = modifiedHtml.replace(correctCapitalization, correctCapitalization, true)
        }
        // Fragments without an html tag are wrapped in a document that has a fixed, non-scalable
        // viewport and a centred body with no margin.
        if (!modifiedHtml.contains("<html")) {
            modifiedHtml = "$HTML_WRAPPER_BEGIN$modifiedHtml$HTML_WRAPPER_END"
        }
        // An empty head is inserted before the body so that later injection has a "</head>" to
        // target. If there is no "<body" either, nothing changes.
        if (!modifiedHtml.contains("</head>")) {
            modifiedHtml = modifiedHtml.replace("<body", "<head></head><body")
        }
        return modifiedHtml
    }

    @JvmStatic
    fun injectJavascriptTagUrl(source: String, scriptUrl: String, first: Boolean): String {
        val scriptToInject = "<script src=\"$scriptUrl\"></script>"
        return injectScript(source, scriptToInject, first)
    }

    @JvmStatic
    fun injectJavascriptTagContent(source: String, scriptContent: String, first: Boolean): String {
        val scriptToInject = "<script>$scriptContent</script>"
        return injectScript(source, scriptToInject, first)
    }

    private fun injectScript(source: String, scriptToInject: String, first: Boolean): String {
        val modifiedHtml = if (first) {
            // put tag at the beginning of the head element
            source.replace("<head\\b[^>]*>".toRegex()) { it.value + scriptToInject }
        } else {
            // put tag at the end of the head element
            source.replace("</head>", "$scriptToInject</head>")
        }

        // Success is detected by the script text appearing in the result. A source that already
        // contained an identical tag therefore counts as injected even when no head matched.
        return if (modifiedHtml.contains(scriptToInject)) {
            modifiedHtml
        } else {
            // if injection failed, return concatenated HTML
            if (first) {
                "$scriptToInject$modifiedHtml"
            } else {
                modifiedHtml + scriptToInject
            }
        }
    }

    /**
     * (?s) lets the dot span newlines, so any content may follow the doctype. Only leading
     * whitespace may come before it, and case is ignored.
     */
    private val DOCTYPE_REGEX =
        "\\s*<!DOCTYPE html(?s).*".toRegex(RegexOption.IGNORE_CASE)

    @JvmStatic
    fun hasValidDoctype(rawHtml: String): Boolean {
        return DOCTYPE_REGEX.matches(rawHtml)
    }
}
