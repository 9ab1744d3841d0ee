/*
 * Reads a VAST document with Android's XmlPullParser into a small element tree, then builds the
 * ad data from the elements the SDK uses. Wrapper and InLine elements share the same reading, so
 * a wrapper's tracking data can be joined to the inline ad it leads to.
 */
package com.callara.displaysdk.coresdkdisplay.vast

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.StringReader

internal object SCSVastParser {

    /**
     * An XML element with its attributes, child elements and text (CDATA included).
     */
    class Element(val name: String, val attributes: Map<String, String>) {
        val children = mutableListOf<Element>()
        val content = StringBuilder()

        fun child(name: String): Element? = children.firstOrNull { it.name == name }

        fun children(name: String): List<Element> = children.filter { it.name == name }

        /** The trimmed text, or null when empty. */
        val text: String?
            get() = content.toString().trim().takeIf { it.isNotEmpty() }
    }

    /**
     * Returns the root VAST element of [xml].
     *
     * @throws XmlPullParserException when [xml] is not well-formed or its root is not VAST.
     */
    fun parseDocument(xml: String): Element {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        val openElements = ArrayDeque<Element>()
        var root: Element? = null
        var eventType = parser.next()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val element = Element(parser.name, (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) })
                    openElements.lastOrNull()?.children?.add(element) ?: run { root = element }
                    openElements.addLast(element)
                }
                XmlPullParser.TEXT -> openElements.lastOrNull()?.content?.append(parser.text)
                XmlPullParser.END_TAG -> openElements.removeLast()
            }
            eventType = parser.next()
        }
        return root?.takeIf { it.name == "VAST" } ?: throw XmlPullParserException("The document has no VAST root element")
    }

    /**
     * The Ad elements of [vast] in play order: ads of a pod by their sequence attribute, then the
     * others in document order.
     */
    fun podAds(vast: Element): List<Element> =
        vast.children("Ad").sortedBy { it.attributes["sequence"]?.toIntOrNull() ?: Int.MAX_VALUE }

    /**
     * Reads the InLine or Wrapper element [adContent].
     */
    fun parseAd(adContent: Element): SCSVastAdInline {
        val verificationsNodes = listOfNotNull(adContent.child("AdVerifications")) +
            adContent.child("Extensions")?.children("Extension").orEmpty().mapNotNull { it.child("AdVerifications") }
        return SCSVastAdInline(
            impressionUrls = adContent.children("Impression").mapNotNull { it.text },
            errorUrls = adContent.children("Error").mapNotNull { it.text },
            linearCreatives = adContent.child("Creatives")?.children("Creative").orEmpty()
                .mapNotNull { it.child("Linear") }.map { parseLinear(it) },
            viewabilityEvents = adContent.child("ViewableImpression")?.children.orEmpty()
                .mapNotNull { event -> event.text?.let { SCSVastTrackingEvent(event.name, it) } },
            adVerification = verificationsNodes.flatMap { it.children("Verification") }.mapNotNull { parseVerification(it) }
        )
    }

    private fun parseLinear(linear: Element): SCSVastLinearCreative {
        val videoClicks = linear.child("VideoClicks")
        return SCSVastLinearCreative(
            mediaFiles = linear.child("MediaFiles")?.children("MediaFile").orEmpty().mapNotNull { mediaFile ->
                val attributes = mediaFile.attributes
                mediaFile.text?.let {
                    SCSVastMediaFile(
                        url = it,
                        type = attributes["type"],
                        delivery = attributes["delivery"],
                        apiFramework = attributes["apiFramework"],
                        width = attributes["width"]?.toIntOrNull() ?: 0,
                        height = attributes["height"]?.toIntOrNull() ?: 0,
                        bitrate = (attributes["bitrate"] ?: attributes["maxBitrate"])?.toIntOrNull() ?: 0
                    )
                }
            },
            trackingEventList = linear.child("TrackingEvents")?.children("Tracking").orEmpty().mapNotNull { tracking ->
                val eventName = tracking.attributes["event"]
                val eventUrl = tracking.text
                if (eventName != null && eventUrl != null) SCSVastTrackingEvent(eventName, eventUrl) else null
            },
            clickThroughUrl = videoClicks?.child("ClickThrough")?.text,
            clickTrackingUrlList = videoClicks?.children("ClickTracking").orEmpty().mapNotNull { it.text },
            adParameters = linear.child("AdParameters")?.text,
            skipOffset = linear.attributes["skipoffset"]
        )
    }

    /**
     * Returns null for a verification without any script, which cannot be measured.
     */
    private fun parseVerification(verification: Element): SCSVastAdVerification? {
        val resources = verification.children("JavaScriptResource").mapNotNull { resource ->
            resource.text?.let {
                SCSVastAdVerificationResource(SCSVastAdVerificationResource.Type.JAVASCRIPT, it, resource.attributes["apiFramework"],
                    resource.attributes["browserOptional"] == "true", null)
            }
        } + verification.children("ExecutableResource").mapNotNull { resource ->
            resource.text?.let {
                SCSVastAdVerificationResource(SCSVastAdVerificationResource.Type.EXECUTABLE, it, resource.attributes["apiFramework"],
                    false, resource.attributes["type"])
            }
        }
        if (resources.isEmpty()) return null
        return SCSVastAdVerification(
            vendor = verification.attributes["vendor"],
            resources = resources,
            trackingEvents = verification.child("TrackingEvents")?.children("Tracking").orEmpty().mapNotNull { tracking ->
                val eventName = tracking.attributes["event"]
                val eventUrl = tracking.text
                if (eventName != null && eventUrl != null) SCSVastAdVerificationEvent(eventName, eventUrl) else null
            },
            verificationParameters = verification.child("VerificationParameters")?.text
        )
    }
}
