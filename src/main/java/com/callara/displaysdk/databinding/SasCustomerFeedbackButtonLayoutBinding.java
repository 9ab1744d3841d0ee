/*
 * Binds the customer-feedback button layout, whose root ConstraintLayout serves as clickableArea
 * and holds a single close_image_view. inflate builds R.layout.sas_customer_feedback_button_layout
 * and passes the root to bind, which requires that one child and otherwise throws.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callara.displaysdk.R;

public final class SasCustomerFeedbackButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clickableArea;

  @NonNull
  public final ImageView closeImageView;

  private SasCustomerFeedbackButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clickableArea, @NonNull ImageView closeImageView) {
    this.rootView = rootView;
    this.clickableArea = clickableArea;
    this.closeImageView = closeImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SasCustomerFeedbackButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SasCustomerFeedbackButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only provides layout params. The addView below runs when
    // attachToParent is true and needs parent to be non-null.
    View root = inflater.inflate(R.layout.sas_customer_feedback_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SasCustomerFeedbackButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // clickableArea is the root itself, and this cast throws ClassCastException before the child
      // lookup if the root is not a ConstraintLayout.
      ConstraintLayout clickableArea = (ConstraintLayout) rootView;

      id = R.id.close_image_view;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      return new SasCustomerFeedbackButtonLayoutBinding((ConstraintLayout) rootView, clickableArea,
          closeImageView);
    }
    // Reached only when close_image_view is absent; the message then reads "Missing required view
    // with ID: package:id/close_image_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
