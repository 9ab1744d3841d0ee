/*
 * Holds either a ready view or a layout resource, plus the identifiers of the views meant to show
 * each native ad asset and the feedback form. Instances come only from the nested Builder. One of
 * its two constructors fixes the view or the resource, chained setters record identifiers, and
 * build copies everything into the private constructor. The layout view is the only mutable state:
 * getLayout inflates the resource on its first call and caches the result, so every later call
 * returns the same view. The two default binders build on bundled layouts, then use getLayout to
 * hide the views whose assets are absent.
 */
package com.callara.displaysdk.ad.nativead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.callara.displaysdk.R
import com.callara.displaysdk.model.SASNativeAdAssets

/**
 * SASNativeAdViewBinder object is used to map the views of your layout to the components of a native ad.
 * @property layoutId Layout to present the native ad in.
 * @property layoutView Layout to present the native ad in.
 * @property titleTextViewId The TextView Id for the title.
 * @property bodyTextViewId The TextView Id for the body text.
 * @property callToActionButtonId The Button Id for the call to action text.
 * @property advertiserTextViewId The TextView Id for the advertiser.
 * @property ratingBarId The RatingBar Id for the rating.
 * @property iconContainerViewGroupId The ViewGroup Id that will contain the icon image.
 * @property mainViewContainerViewGroupId The ViewGroup Id that will contain the main image.
 * @property customerFeedbackContainerViewId The ViewGroup Id that will contain the feedback form.
 */
class SASNativeAdViewBinder private constructor(
        @LayoutRes
        private val layoutId: Int?,
        private var layoutView: ViewGroup?,
        @IdRes
        internal val titleTextViewId: Int?,
        @IdRes
        internal val bodyTextViewId: Int?,
        @IdRes
        internal val callToActionButtonId: Int?,
        @IdRes
        internal val advertiserTextViewId: Int?,
        @IdRes
        internal val ratingBarId: Int?,
        @IdRes
        internal val iconContainerViewGroupId: Int?,
        @IdRes
        internal val mainViewContainerViewGroupId: Int?,
        @IdRes
        internal val customerFeedbackContainerViewId: Int?) {

    /**
     * Returns the layout view, inflating it from [layoutId] on first use if no view was given.
     */
    internal fun getLayout(context: Context): ViewGroup {
        // Null only when the builder was given a layout id. The first call fills it, so inflation
        // happens once per binder and later calls reuse the same view, including any visibility
        // changes already made to it.
        if (layoutView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // layoutId is non-null here because each Builder constructor sets exactly one of
            // layoutId and layoutView. With no parent passed, the XML root's layout attributes are
            // not turned into LayoutParams and the view is attached nowhere, so whoever shows it
            // must add it to a hierarchy.
            layoutView = layoutInflater.inflate(layoutId!!, null, false) as ViewGroup
        }
        // Non-null at this point, since it was either supplied by the builder or just inflated
        // above.
        return layoutView!!
    }

    /**
     * SASNativeAdViewBinder Builder object for SASNativeAdViewBinder class.
     * @see SASNativeAdViewBinder
     */
    class Builder {
        /**
         * Default native ad binders.
         */
        companion object DefaultBinder {
            /**
             * Returns a [SASNativeAdViewBinder] to present a Small Native ad in.
             */
            fun getSmallNativeAdViewBinder(context: Context, nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder {
                // Each identifier is set only when its asset is present. For example, assets with
                // a title but no rating give titleTextViewId = R.id.title_textview and ratingBarId
                // = null. This small layout never binds body text or a main view, while the
                // feedback container is bound whatever the assets hold.
                val viewBinder = Builder(R.layout.native_ad_small)
                        .setTitleTextViewId(if (nativeAdAssets.title != null) R.id.title_textview else null)
                        .setAdvertiserTextViewId(if (nativeAdAssets.advertiser != null) R.id.advertiser_textview else null)
                        .setRatingBarId(if (nativeAdAssets.rating != null) R.id.rating_bar else null)
                        .setCallToActionButtonId(if (nativeAdAssets.callToAction != null) R.id.cta_button else null)
                        .setIconContainerViewGroupId(if (nativeAdAssets.iconImage != null) R.id.icon_container else null)
                        .setCustomerFeedbackContainerViewGroupId(R.id.customer_feedback_container_view)
                        .build()
                // Forces inflation now, so the hiding below acts on the same cached view the
                // binder hands out later.
                val layoutView = viewBinder.getLayout(context)
                // A missing asset's view is set to GONE rather than only left unbound, so it takes
                // no space. Continuing the example, rating_bar is hidden while title_textview
                // stays visible. The findViewById result is used without a null check, so the
                // layout must contain every one of these ids.
                if (nativeAdAssets.title == null) layoutView.findViewById<View>(R.id.title_textview).visibility = View.GONE
                if (nativeAdAssets.advertiser == null) layoutView.findViewById<View>(R.id.advertiser_textview).visibility = View.GONE
                if (nativeAdAssets.rating == null) layoutView.findViewById<View>(R.id.rating_bar).visibility = View.GONE
                if (nativeAdAssets.callToAction == null) layoutView.findViewById<View>(R.id.cta_button).visibility = View.GONE
                if (nativeAdAssets.iconImage == null) layoutView.findViewById<View>(R.id.icon_container).visibility = View.GONE
                // The returned binder's cached layout already carries these visibility settings,
                // so a caller calling getLayout gets the trimmed view.
                return viewBinder
            }

            /**
             * Returns a [SASNativeAdViewBinder] to present a Medium Native ad in.
             */
            fun getMediumNativeAdViewBinder(context: Context, nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder {
                // Same pattern as the small binder, over the medium layout, which adds body text
                // and the cover container that holds the main view.
                val viewBinder = Builder(R.layout.native_ad_medium)
                        .setTitleTextViewId(if (nativeAdAssets.title != null) R.id.title_textview else null)
                        .setAdvertiserTextViewId(if (nativeAdAssets.advertiser != null) R.id.advertiser_textview else null)
                        .setRatingBarId(if (nativeAdAssets.rating != null) R.id.rating_bar else null)
                        .setCallToActionButtonId(if (nativeAdAssets.callToAction != null) R.id.cta_button else null)
                        .setBodyTextViewId(if (nativeAdAssets.body != null) R.id.body_textview else null)
                        .setIconContainerViewGroupId(if (nativeAdAssets.iconImage != null) R.id.icon_container else null)
                        .setMainViewContainerViewGroupId(if (nativeAdAssets.mainView != null) R.id.cover_container else null)
                        .setCustomerFeedbackContainerViewGroupId(R.id.customer_feedback_container_view)
                        .build()
                // Inflates and caches the medium layout before the per-asset hiding that follows.
                val layoutView = viewBinder.getLayout(context)
                if (nativeAdAssets.title == null) layoutView.findViewById<View>(R.id.title_textview).visibility = View.GONE
                if (nativeAdAssets.advertiser == null) layoutView.findViewById<View>(R.id.advertiser_textview).visibility = View.GONE
                if (nativeAdAssets.rating == null) layoutView.findViewById<View>(R.id.rating_bar).visibility = View.GONE
                if (nativeAdAssets.callToAction == null) layoutView.findViewById<View>(R.id.cta_button).visibility = View.GONE
                // Body and cover hiding appear only in this variant, matching the two extra
                // identifiers set above.
                if (nativeAdAssets.body == null) layoutView.findViewById<View>(R.id.body_textview).visibility = View.GONE
                if (nativeAdAssets.iconImage == null) layoutView.findViewById<View>(R.id.icon_container).visibility = View.GONE
                if (nativeAdAssets.mainView == null) layoutView.findViewById<View>(R.id.cover_container).visibility = View.GONE
                // As with the small binder, identifiers and visibility agree: every view left
                // visible has its id bound, and every hidden one has a null id.
                return viewBinder
            }
        }

        /**
         * Exactly one of layoutId and layoutView is non-null, fixed by whichever constructor ran;
         * getLayout depends on this when it unwraps layoutId.
         */
        @LayoutRes
        private val layoutId: Int?
        private val layoutView: ViewGroup?
        @IdRes
        private var titleTextViewId: Int? = null
        /**
         * The identifier fields start null and stay null unless a setter is called; build passes
         * them through unchanged.
         */
        @IdRes
        private var bodyTextViewId: Int? = null
        @IdRes
        private var callToActionButtonId: Int? = null
        @IdRes
        private var advertiserTextViewId: Int? = null
        @IdRes
        private var ratingBarId: Int? = null
        @IdRes
        private var iconContainerViewGroupId: Int? = null
        @IdRes
        private var mainViewContainerViewGroupId: Int? = null
        /**
         * The default binders always set this one, unlike the asset identifiers, which depend on
         * which assets are present.
         */
        @IdRes
        private var customerFeedbackContainerViewGroupId: Int? = null

        /**
         * Constructs a new instance of the SASNativeAdViewBinder.Builder with a view.
         * @param layoutView The view instance in which the native ad will be presented.
         */
        constructor(layoutView: ViewGroup) {
            // A supplied view is used as it is, so getLayout never inflates for binders built from
            // this constructor.
            this.layoutView = layoutView
            layoutId = null
        }

        /**
         * Constructs a new instance of the SASNativeAdViewBinder.Builder with a layout identifier.
         * @param layoutId The identifier of the layout to inflate to present the native ad.
         */
        constructor(@LayoutRes layoutId: Int) {
            // Only the resource is stored here; inflation waits until getLayout receives a
            // Context.
            this.layoutId = layoutId
            layoutView = null
        }

        /**
         * Sets the identifier of the [TextView] that will contain the title text.
         * @param titleTextViewId The identifier for the view that will contain the title text.
         * @return current builder instance.
         */
        fun setTitleTextViewId(@IdRes titleTextViewId: Int?): Builder {
            // Returning this lets calls chain. Passing null clears an earlier value, which is how
            // the default binders leave a component unbound when its asset is missing.
            this.titleTextViewId = titleTextViewId
            return this
        }

        /**
         * Sets the identifier of the [TextView] that will contain the body text.
         * @param bodyTextViewId The identifier for the view that will contain the body text.
         * @return current builder instance.
         */
        fun setBodyTextViewId(@IdRes bodyTextViewId: Int?): Builder {
            // Only the medium default binder sets this; the small one leaves it null.
            this.bodyTextViewId = bodyTextViewId
            return this
        }

        /**
         * Sets the identifier of the [Button] that will contain the Call to action text.
         * @param callToActionButtonId The identifier for the view that will contain the Call to action text.
         * @return current builder instance.
         */
        fun setCallToActionButtonId(@IdRes callToActionButtonId: Int?): Builder {
            // Like the other setters, a later call overwrites an earlier one, so the last value
            // before build wins.
            this.callToActionButtonId = callToActionButtonId
            return this
        }

        /**
         * Sets the identifier of the [TextView] that will contain the advertiser text.
         * @param advertiserTextViewId The identifier for the view that will contain the advertiser text.
         * @return current builder instance.
         */
        fun setAdvertiserTextViewId(@IdRes advertiserTextViewId: Int?): Builder {
            // Stores the value without checking it against the layout; a wrong id surfaces only
            // when the view is looked up.
            this.advertiserTextViewId = advertiserTextViewId
            return this
        }

        /**
         * Sets the identifier of the [RatingBar] that will contain the [SASNativeAdAssets] rating value.
         * @param ratingBarId The identifier for the view that will contain the rating value.
         * @return current builder instance.
         */
        fun setRatingBarId(@IdRes ratingBarId: Int?): Builder {
            // Set by both default binders only when the assets carry a rating.
            this.ratingBarId = ratingBarId
            return this
        }

        /**
         * Sets the identifier of the container view for the icon image.
         * @param iconContainerViewGroupId The identifier for the container view for the icon image.
         * @return current builder instance.
         */
        fun setIconContainerViewGroupId(@IdRes iconContainerViewGroupId: Int?): Builder {
            // Takes the id of a container for the icon image rather than of an image view itself.
            this.iconContainerViewGroupId = iconContainerViewGroupId
            return this
        }

        /**
         * Sets the identifier of the container view for the main view.
         * @param mainViewContainerViewGroupId The identifier for the container view for the main image.
         * @return current builder instance.
         */
        fun setMainViewContainerViewGroupId(@IdRes mainViewContainerViewGroupId: Int?): Builder {
            // Takes the id of a container that will hold the main view; only the medium default
            // binder sets it.
            this.mainViewContainerViewGroupId = mainViewContainerViewGroupId
            return this
        }

        /**
         * Sets an identifier of a view that will contain the feedback form.
         * @param customerFeedbackContainerViewGroupId The identifier of the container of the feedback form.
         * @return current builder instance.
         */
        fun setCustomerFeedbackContainerViewGroupId(@IdRes customerFeedbackContainerViewGroupId: Int?): Builder {
            // Nullable like the others, even though both default binders always pass a real id
            // here.
            this.customerFeedbackContainerViewGroupId = customerFeedbackContainerViewGroupId
            return this
        }

        /**
         * Creates a [SASNativeAdViewBinder] instance based on the Builder's current values.
         * @return A [SASNativeAdViewBinder] instance based on the Builder's current values.
         */
        fun build(): SASNativeAdViewBinder = SASNativeAdViewBinder(
                layoutId, layoutView, titleTextViewId, bodyTextViewId,
                callToActionButtonId, advertiserTextViewId, ratingBarId,
                iconContainerViewGroupId, mainViewContainerViewGroupId, customerFeedbackContainerViewGroupId)
    }
}
