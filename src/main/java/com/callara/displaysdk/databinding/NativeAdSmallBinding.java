/*
 * Binds the small native-ad layout to typed fields; it is a compact variant with no body text,
 * cover or header. inflate builds R.layout.native_ad_small and passes its root to bind, which
 * resolves seven required descendants one after another and throws on the first absent one. The
 * root ConstraintLayout is stored both as rootView and as nativeAdSmallLayout. All references are
 * final and set once by the private constructor, so inflate and bind are the only ways to get an
 * instance.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callara.displaysdk.R;

public final class NativeAdSmallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView advertiserTextview;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final FrameLayout customerFeedbackContainerView;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ConstraintLayout nativeAdSmallLayout;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView titleTextview;

  private NativeAdSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView advertiserTextview, @NonNull ConstraintLayout contentLayout,
      @NonNull Button ctaButton, @NonNull FrameLayout customerFeedbackContainerView,
      @NonNull FrameLayout iconContainer, @NonNull ConstraintLayout nativeAdSmallLayout,
      @NonNull RatingBar ratingBar, @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.advertiserTextview = advertiserTextview;
    this.contentLayout = contentLayout;
    this.ctaButton = ctaButton;
    this.customerFeedbackContainerView = customerFeedbackContainerView;
    this.iconContainer = iconContainer;
    this.nativeAdSmallLayout = nativeAdSmallLayout;
    this.ratingBar = ratingBar;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the view, so parent only shapes layout
    // params. The manual addView below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.native_ad_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdSmallBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, and a null result breaks to the throw. For example, a
    // missing cta_button gives "Missing required view with ID: package:id/cta_button", and later
    // views are never searched.
    missingId: {
      id = R.id.advertiser_textview;
      TextView advertiserTextview = ViewBindings.findChildViewById(rootView, id);
      if (advertiserTextview == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cta_button;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.customer_feedback_container_view;
      FrameLayout customerFeedbackContainerView = ViewBindings.findChildViewById(rootView, id);
      if (customerFeedbackContainerView == null) {
        break missingId;
      }

      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      // Taking the root as nativeAdSmallLayout happens between lookups, so a root of another type
      // throws ClassCastException only once the five preceding views were found.
      ConstraintLayout nativeAdSmallLayout = (ConstraintLayout) rootView;

      id = R.id.rating_bar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // The two ConstraintLayout arguments taken from the root are one object, so getRoot and
      // nativeAdSmallLayout return the same view.
      return new NativeAdSmallBinding((ConstraintLayout) rootView, advertiserTextview, contentLayout,
          ctaButton, customerFeedbackContainerView, iconContainer, nativeAdSmallLayout, ratingBar,
          titleTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
