package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A verification script of a Verification element (JavaScriptResource or ExecutableResource).
 *
 * @property mimeType The type attribute of an ExecutableResource.
 */
data class SCSVastAdVerificationResource(
    val type: Type,
    val url: String,
    val apiFramework: String?,
    val browserOptional: Boolean,
    val mimeType: String?
) {
    enum class Type { JAVASCRIPT, EXECUTABLE }
}
