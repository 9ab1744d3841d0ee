/*
 * Opens ad click-through URLs. The open method parses the URL once. It then either sends it
 * straight to a system VIEW intent, or tries a Custom Tab first and falls back to that VIEW intent
 * when the tab launch throws. Both paths add FLAG_ACTIVITY_NEW_TASK when the stored context is not
 * an Activity, because starting an activity from a non-Activity context needs a new task.
 */
package com.callara.displaysdk.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

/**
 * Default implementation of [SASClickThroughManager].
 *
 * Construct a new [SASClickThroughManagerImpl].
 *
 * @param context The [Context].
 */
internal class SASClickThroughManagerImpl(
    private val context: Context
) : SASClickThroughManager {
    override fun open(url: String, forceDefaultBrowserRedirection: Boolean) {
        // Uri.parse does not validate the text, so a malformed URL only fails later, when an
        // activity is started with it.
        val uri = Uri.parse(url)

        // open the URL directly in the default browser if requested.
        if (forceDefaultBrowserRedirection) {
            openInDefaultBrowser(uri)
            return
        }

        // then try to open the click-through in a Custom Tab, and if it fails, try to open it with a VIEW Intent.
        try {
            CustomTabsIntent.Builder()
                .build()
                .apply {
                    // If started from an Activity, launch it in existing Task, and in a new Task otherwise.
                    if (context !is Activity) {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                }
                .launchUrl(context, uri)
        } catch (throwable: Throwable) {
            // Any Throwable from building or launching the Custom Tab ends up here. A failure of
            // the VIEW intent itself is not caught and reaches the caller.
            openInDefaultBrowser(uri)
        }
    }

    /**
     * Opens a [Uri] in the default application capable of handling it.
     *
     * @param uri The [Uri] to open.
     */
    private fun openInDefaultBrowser(uri: Uri) {
        // With no explicit component, the system picks whichever installed app handles ACTION_VIEW
        // for this URI's scheme.
        val openURLIntent = Intent(Intent.ACTION_VIEW, uri).apply {
            // If started from an Activity, launch it in existing Task, and in a new Task otherwise.
            if (context !is Activity) {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        // Open an external application to handle the click through.
        context.startActivity(openURLIntent)
    }
}
