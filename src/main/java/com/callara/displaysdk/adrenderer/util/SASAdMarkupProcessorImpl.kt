/*
 * Turns raw HTML ad markup into the single string exposed as processedAdMarkup, and computes it
 * once in the constructor. The init block first collects the MRAID and OpenMeasurement script tags
 * that the markup lacks. Markup that passes the DOCTYPE check gets these tags prepended and is
 * otherwise kept as is. Other markup is placed in a generated page, with the tags in its head. As
 * a last step, the first quoted mraid.js reference is rewritten to the bridge URL, so the injected
 * MRAID tag is redirected as well.
 */
package com.callara.displaysdk.adrenderer.util

import com.callara.displaysdk.coresdkdisplay.util.SCSHtmlUtil
import com.callara.displaysdk.util.SASConstants

/**
 * Implementation of [SASAdMarkupProcessor] that handles HTML ad markup processing.
 *
 * This processor:
 * - Detects whether the HTML has proper DOCTYPE
 * - Injects MRAID and OMSDK script tags only if not already present
 * - Wraps non-compliant HTML in a proper HTML structure
 * - Replaces mraid.js references with a configurable bridge URL
 *
 * @param htmlContent The original HTML ad markup
 * @param trackingScript JavaScript tracking code to inject into the HTML
 * @param mraidBridgeUrl The URL to use for the MRAID bridge
 * @param openMeasurementScriptUrl The URL for the OpenMeasurement SDK script (defaults to 1.6.1)
 */
internal class SASAdMarkupProcessorImpl(
        htmlContent: String,
        trackingScript: String?,
        mraidBridgeUrl: String = SASConstants.Mraid.MRAID_BRIDGE_URL.url,
        openMeasurementScriptUrl: String = "https://apps.sascdn.com/sdk/omsdk/1.6.1/omsdk-v1.min.js"
) : SASAdMarkupProcessor {

    companion object {
        /**
         * Wrapper pieces are joined in the order BEGIN, injected scripts, MIDDLE, ad markup,
         * tracking, END. The viewport meta fixes the scale at 1.0 and disables user zoom, so the
         * ad is not rescaled.
         */
        private const val HTML_WRAPPER_BEGIN =
                "<!DOCTYPE html><html><head>" +
                        "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"
        private const val HTML_WRAPPER_MIDDLE = "</head><body style=\"text-align:center;margin:0\">"
        private const val HTML_WRAPPER_END = "</body></html>"
        private const val MRAID_JS_PLACEHOLDER = "mraid.js"
    }

    /**
     * Assigned exactly once in init, so the value is fixed for the life of the instance; different
     * input needs a new processor.
     */
    override val processedAdMarkup: String

    init {
        val htmlHeadScripts = StringBuilder()

        // Include the HTML tracking script
        // If tracking script is empty or null, set tracking to empty string,
        // otherwise add a new line and keep tracking script
        val tracking = if (trackingScript.isNullOrEmpty()) "" else "\n$trackingScript"

        // Inject MRAID script if not already present (prevents duplicate scripts)
        val hasMraidReference = htmlContent.contains("\"$MRAID_JS_PLACEHOLDER\"") ||
                htmlContent.contains("'$MRAID_JS_PLACEHOLDER'")
        // Only the exact quoted forms "mraid.js" or 'mraid.js' count as a reference. A src such as
        // "lib/mraid.js" does not match, so a tag is still injected for it.
        if (!hasMraidReference) {
            // The tag is written with the placeholder, not the bridge URL. When the markup had no
            // double-quoted reference, this is the first "mraid.js" in the result, so the
            // replaceFirst at the end of init turns it into mraidBridgeUrl.
            htmlHeadScripts.append("<script src=\"${MRAID_JS_PLACEHOLDER}\"></script>")
        }

        // Load OpenMeasurement script if not already present
        val omsdkReference = "\"$openMeasurementScriptUrl\""
        // The URL must appear verbatim and enclosed in quotes to count; any other spelling or
        // version of the script leads to a second tag being injected.
        val hasOmsdkReference = htmlContent.contains(omsdkReference) ||
                htmlContent.contains("'$openMeasurementScriptUrl'")
        if (!hasOmsdkReference) {
            htmlHeadScripts.append("<script src=\"${openMeasurementScriptUrl}\"></script>")
        }

        // Add a new line if there is now at least 1 script
        if (htmlHeadScripts.isNotEmpty()) {
            // The newline separates the injected tags from what follows; when nothing was injected
            // no blank line is added.
            htmlHeadScripts.append("\n")
        }

        // Create the HTML
        val html = if (SCSHtmlUtil.hasValidDoctype(htmlContent)) {
            // DOCTYPE: injected scripts + HTML content + tracking
            "$htmlHeadScripts$htmlContent$tracking"
        } else {
            // No DOCTYPE: Wrap with HTML_WRAPPER + injected scripts + tracking
            buildString {
                append(HTML_WRAPPER_BEGIN)
                append("\n")
                append(htmlHeadScripts)
                append(HTML_WRAPPER_MIDDLE)
                append("\n")
                // In the wrapped case the ad markup and tracking go in the body, while the
                // injected scripts sit in the head.
                append(htmlContent)
                append(tracking)
                append("\n")
                append(HTML_WRAPPER_END)
            }
        }

        // Replace the first double-quoted and the first single-quoted placeholder
        // with the configurable MRAID bridge URL
        this.processedAdMarkup = html
                .replaceFirst(
                        "\"$MRAID_JS_PLACEHOLDER\"",
                        "\"$mraidBridgeUrl\"",
                        ignoreCase = false
                )
                .replaceFirst(
                        "'$MRAID_JS_PLACEHOLDER'",
                        "'$mraidBridgeUrl'",
                        ignoreCase = false
                )
    }
}
