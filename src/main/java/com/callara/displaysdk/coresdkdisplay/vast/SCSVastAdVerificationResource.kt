package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A verification script of a Verification element (JavaScriptResource or ExecutableResource).
 * The browserOptional flag that callers give is not kept, since nothing reads it.
 *
 * @property mimeType The type attribute of an ExecutableResource.
 */
class SCSVastAdVerificationResource(
    val type: Type,
    val url: String,
    val apiFramework: String?,
    @Suppress("UNUSED_PARAMETER") browserOptional: Boolean,
    val mimeType: String?
) {
    enum class Type { JAVASCRIPT, EXECUTABLE }
}
