/*
 * Binds the medium native-ad layout to typed fields for its header, content and call-to-action
 * views. inflate builds R.layout.native_ad_medium and passes the root to bind, which resolves ten
 * required descendants in order, stops on the first one that is absent, and then builds the holder
 * with all of them. The root ConstraintLayout is stored twice, as rootView and as
 * nativeAdMediumLayout, so both fields name one view. The binding holds only these final
 * references and does nothing beyond lookup; filling texts, the rating or the containers is left
 * to the code that receives it.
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

public final class NativeAdMediumBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as nativeAdMediumLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView advertiserTextview;

  @NonNull
  public final TextView bodyTextview;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout coverContainer;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final FrameLayout customerFeedbackContainerView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ConstraintLayout nativeAdMediumLayout;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView titleTextview;

  private NativeAdMediumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView advertiserTextview, @NonNull TextView bodyTextview,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout coverContainer,
      @NonNull Button ctaButton, @NonNull FrameLayout customerFeedbackContainerView,
      @NonNull ConstraintLayout headerLayout, @NonNull FrameLayout iconContainer,
      @NonNull ConstraintLayout nativeAdMediumLayout, @NonNull RatingBar ratingBar,
      @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.advertiserTextview = advertiserTextview;
    this.bodyTextview = bodyTextview;
    this.contentLayout = contentLayout;
    this.coverContainer = coverContainer;
    this.ctaButton = ctaButton;
    this.customerFeedbackContainerView = customerFeedbackContainerView;
    this.headerLayout = headerLayout;
    this.iconContainer = iconContainer;
    this.nativeAdMediumLayout = nativeAdMediumLayout;
    this.ratingBar = ratingBar;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdMediumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only. Attachment happens below when requested,
    // and at that point parent is dereferenced, so it must be non-null.
    View root = inflater.inflate(R.layout.native_ad_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdMediumBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so the throw after the block can name the view that was
    // missing. Only the first absent id is ever reported; for example, a layout lacking both
    // rating_bar and title_textview reports rating_bar.
    missingId: {
      id = R.id.advertiser_textview;
      TextView advertiserTextview = ViewBindings.findChildViewById(rootView, id);
      if (advertiserTextview == null) {
        break missingId;
      }

      id = R.id.body_textview;
      TextView bodyTextview = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextview == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cover_container;
      FrameLayout coverContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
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

      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      // The root is taken as nativeAdMediumLayout only after the eight lookups before it succeed.
      // So a root that is not a ConstraintLayout and also misses one of those views throws
      // NullPointerException rather than ClassCastException.
      ConstraintLayout nativeAdMediumLayout = (ConstraintLayout) rootView;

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

      // rootView is cast again for the first argument; this succeeds because the same cast already
      // passed above.
      return new NativeAdMediumBinding((ConstraintLayout) rootView, advertiserTextview, bodyTextview,
          contentLayout, coverContainer, ctaButton, customerFeedbackContainerView, headerLayout,
          iconContainer, nativeAdMediumLayout, ratingBar, titleTextview);
    }
    // getResourceName gives the full package:type/entry name of the failed id, which becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
