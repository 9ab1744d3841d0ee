/*
 * Drives a customer-feedback flow for an ad: a button supplied at construction opens either an
 * intermediate dialog or a reason-picking dialog, and a picked reason is sent to a remote logger
 * along with ad, app and device details. The setters only store reasons, the why-this-ad URL
 * template, the ad info and the raw DSA config in mutable fields. These are read when the button
 * is clicked, so they must be set before a click for it to use them. A non-null raw DSA config
 * routes the click through the intermediate dialog, which can open the feedback dialog or pass a
 * built URL to the clickthrough handler. The owner hears of outcomes through
 * customerFeedbackControllerListener, and button visibility and size changes run on the main
 * dispatcher.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node.SCSCustomerFeedbackLogFeedbackNode
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node.SCSCustomerFeedbackLogSmartNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogSDKNode
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtilInterface
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfoInterface
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfoInterface
import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString
import kotlin.io.encoding.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dialog factories are constructor parameters so a caller can supply its own dialog
 * implementations; by default they build the Impl dialogs with the same context and framework
 * version string.
 */
@SuppressLint("SetTextI18n")
class SCSCustomerFeedbackControllerImpl @JvmOverloads constructor(
    context: Context,
    private val frameworkVersionString: String,
    private val customerFeedbackRemoteLogger: SCSCustomerFeedbackRemoteLogger,
    customerFeedbackButton: SCSCustomerFeedbackButton,
    private val clickthroughHandler: (String) -> Unit = {},
    private val coreLibraryInfo: SCSLibraryInfoInterface = SCSLibraryInfo.getSharedInstance(),
    private val appUtil: SCSAppUtilInterface = SCSAppUtil.getSharedInstance(context),
    private val deviceInfo: SCSDeviceInfoInterface = SCSDeviceInfo,
    private val customerFeedbackDialogFactory: (Context, List<SCSCustomerFeedbackReason>, String) -> SCSCustomerFeedbackDialog =
        { dialogContext, reasons, frameworkVersion ->
            SCSCustomerFeedbackDialogImpl(
                dialogContext,
                reasons,
                frameworkVersion
            )
        },
    private val customerFeedbackIntermediateDialogFactory: (Context, String) -> SCSCustomerFeedbackIntermediateDialog =
        { dialogContext, frameworkVersion ->
            SCSCustomerFeedbackIntermediateDialogImpl(
                dialogContext,
                frameworkVersion
            )
        },
) : SCSCustomerFeedbackController {

    // Default reasons come from the constant map's entries, each key and value becoming one
    // reason, ordered by id; reasons passed to setReasons replace this list and keep the order
    // they were given in.
    private var reasons =
        SCSConstants.CustomerFeedback.DEFAULT_REASONS.map { SCSCustomerFeedbackReason(it.key, it.value) }
            .sortedBy { it.id }
    // Stays null until setInfo is called; while null, a selected reason is still reported as
    // closing the ad but nothing is logged.
    private var feedbackInfo: SCSCustomerFeedbackInfo? = null
    // Its nullness alone picks the dialog path on each click, and its text is what gets
    // Base64-encoded into the why-this-ad URL.
    private var rawDsaConfig: String? = null
    // Template whose literal [metadata] token is replaced by the encoded DSA config; a URL set
    // without that token is passed to the handler unchanged.
    private var whyThisAdUrl: String = "https://whythisad.example/?data=[metadata]"

    // Read once at construction, so later show, hide and resize calls always act on that same
    // button view.
    override val customerFeedbackButtonView: View = customerFeedbackButton.view

    override var customerFeedbackControllerListener: SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener? =
        null

    override fun setReasons(reasons: List<SCSCustomerFeedbackReason>) {
        this.reasons = reasons
    }

    override fun setWhyThisAdUrl(url: String) {
        this.whyThisAdUrl = url
    }

    override fun setInfo(info: SCSCustomerFeedbackInfo) {
        this.feedbackInfo = info
    }

    override fun setDigitalServiceActRawConfig(dsaRawConfig: String?) {
        this.rawDsaConfig = dsaRawConfig
    }

    // Built on first access only, then the same view is returned every time; the text is centered
    // both ways inside a RelativeLayout.
    override val placeholderView: View by lazy {
        val layout = RelativeLayout(context)
        val placeholderTextView = TextView(context).apply {
            text = "The ad was closed by Brightmark."
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        layout.addView(placeholderTextView, params)
        layout
    }

    // Main.immediate runs the change at once when already on the main thread and otherwise posts
    // it there, so these methods can be called from any thread.
    override fun showCustomerFeedbackButton() {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            customerFeedbackButtonView.visibility = View.VISIBLE
        }
    }

    override fun hideCustomerFeedbackButton() {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            customerFeedbackButtonView.visibility = View.GONE
        }
    }

    // The dp value is converted to pixels right away on the calling thread, and only the layout
    // update is moved to the main thread.
    override fun setCustomerFeedbackButtonSize(size: SCSButtonSize) {
        val displayMetrics = customerFeedbackButtonView.context.resources.displayMetrics
        // Example: size.dp of 24 at a display density of 2.0 gives 48.0, and toInt truncates any
        // fraction, so 24.5 dp at density 1.5 gives 36 px.
        val sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size.dp,
            displayMetrics,
        ).toInt()
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // The existing layout params are changed and assigned back, so the button must already
            // have layout params for this to work.
            customerFeedbackButtonView.layoutParams = customerFeedbackButtonView.layoutParams.apply {
                width = sizeInPixels
                height = sizeInPixels
            }
        }
    }

    // The click listener first notifies the owner that a dialog is about to show and only then
    // builds it.
    init {
        customerFeedbackButton.setClickListener {
            customerFeedbackControllerListener?.onCustomerFeedbackDialogShow()
            // The root view's context is used for the dialog rather than the constructor context,
            // which this class does not keep.
            displayDialog(customerFeedbackButtonView.rootView.context)
        }
    }

    private fun displayDialog(context: Context) {
        if (rawDsaConfig != null) {
            displayIntermediateDialog(context)
        } else {
            displayFeedbackDialog(context)
        }
    }

    // A new intermediate dialog and listener are created on every click, so no dialog state
    // carries over between clicks.
    private fun displayIntermediateDialog(context: Context) {
        val intermediateDialog =
            customerFeedbackIntermediateDialogFactory(context, frameworkVersionString)

        intermediateDialog.setCustomerFeedbackIntermediateDialogListener(object :
            SCSCustomerFeedbackIntermediateDialog.CustomerFeedbackIntermediateDialogListener {
            // Closing the intermediate dialog never asks the owner to close the ad.
            override fun onCustomerFeedbackIntermediateDialogClosed() {
                customerFeedbackControllerListener?.onCustomerFeedbackDialogDismissed(false)
            }

            // The feedback dialog is shown before the intermediate one is dismissed, and the owner
            // hears about that dismissal later through the feedback dialog's own close callback.
            override fun onCustomerFeedbackIntermediateDialogSendFeedbackButtonClicked() {
                displayFeedbackDialog(context)
                intermediateDialog.dismiss(false)
            }

            override fun onCustomerFeedbackIntermediateDialogWhyThisAdButtonClicked() {
                rawDsaConfig?.let {
                    // The config string is UTF-8 encoded and then standard Base64 encoded with
                    // padding; for example, a config of "ab" becomes "YWI=" in the URL.
                    val metadataBase64 = Base64.encode(it.encodeToByteArray())
                    clickthroughHandler(
                        whyThisAdUrl.replace("[metadata]", metadataBase64)
                    )
                }
                // The dialog is dismissed even when the config has become null and no URL was
                // opened.
                intermediateDialog.dismiss(true)
            }
        })

        intermediateDialog.show()
    }

    // Uses whatever reasons list is current at click time, so setReasons called between clicks
    // affects only later dialogs.
    private fun displayFeedbackDialog(context: Context) {
        val customerFeedbackDialog = customerFeedbackDialogFactory(
            context,
            reasons,
            frameworkVersionString,
        )

        customerFeedbackDialog.setCustomerFeedbackDialogListener(object :
            SCSCustomerFeedbackDialog.CustomerFeedbackDialogListener {
            override fun onCustomerFeedbackDialogClosed(selectedReason: SCSCustomerFeedbackReason?) {
                // A null reason means the dialog was closed without a choice, so the ad stays; any
                // selected reason is logged and then asks the owner to close the ad.
                val shouldCloseAd = if (selectedReason != null) {
                    logCustomerFeedbackReason(selectedReason)
                    true
                } else {
                    false
                }

                customerFeedbackControllerListener?.onCustomerFeedbackDialogDismissed(shouldCloseAd)
            }
        })

        customerFeedbackDialog.show()
    }

    // Sends the reason's message as the log message, with three nodes attached: the reason's id
    // and message, the ad placement fields from feedbackInfo, and SDK, app, device and network
    // details.
    private fun logCustomerFeedbackReason(selectedReason: SCSCustomerFeedbackReason) {
        // When no info has been set, the whole log call is skipped silently.
        feedbackInfo?.let {
            customerFeedbackRemoteLogger.log(
                message = selectedReason.message,
                nodes = listOf(
                    SCSCustomerFeedbackLogFeedbackNode(
                        id = selectedReason.id,
                        message = selectedReason.message,
                    ),
                    SCSCustomerFeedbackLogSmartNode(
                        siteID = it.siteId,
                        pageName = it.pageIdOrName,
                        formatID = it.formatId,
                        keywords = it.keywordTargeting,
                        formatType = it.formatType,
                        networkID = it.networkId,
                        insertionID = it.insertionId,
                        extraParameters = it.extraParameters,
                    ),
                    SCSLogSDKNode(
                        sdkName = it.sdkName,
                        sdkVersion = it.sdkVersion,
                        sdkVersionID = it.sdkVersionId,
                        sdkVersionString = null,
                        coreSDKVersion = coreLibraryInfo.version,
                        appName = appUtil.appName,
                        appVersion = appUtil.appVersion,
                        appBundleID = appUtil.packageName,
                        deviceName = Build.MODEL,
                        deviceOSVersion = Build.VERSION.RELEASE,
                        advertisingIdentifierType = it.identity.idType,
                        isLimitAdTrackingEnabled = it.identity.isTrackingLimited,
                        gppString = "",
                        gppSidString = "",
                        gppVersion = SCSGppString.GppVersion.GPP_V_UNKNOWN,
                        isGppStringValid = false,
                        tcfString = "",
                        isTcfStringValid = false,
                        tcfVersion = SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN,
                        ccpaString = "",
                        isCcpaStringValid = false,
                        ccpaVersion = SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN,
                        networkConnection = SCSNetworkInfo.networkType.value,
                        sdkImplementationType = if (it.isPrimarySdk) {
                            // The primary or secondary type follows the isPrimarySdk flag on the
                            // stored feedback info.
                            SCSLogSDKNode.SdkImplementationType.PRIMARY
                        } else {
                            SCSLogSDKNode.SdkImplementationType.SECONDARY
                        },
                        deviceType = deviceInfo.getDeviceType(),
                        primarySdkName = it.primarySdkName,
                        primarySdkVersion = it.primarySdkVersion,
                        mediationAdapterVersion = it.mediationAdapterVersion,
                    ),
                )
            )
        }
    }
}
