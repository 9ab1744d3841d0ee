/*
 * Binds the inflated close-button layout to typed view fields. inflate builds the view tree from
 * R.layout.close_button_layout and hands its root to bind, which looks up each required child by
 * id and either builds an immutable holder or throws. The root ConstraintLayout also serves as the
 * clickable area, so rootView and clickableArea always refer to the same view, next to the close
 * icon and the countdown text.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callara.displaysdk.R;

public final class CloseButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clickableArea;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final TextView countdownTextview;

  private CloseButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clickableArea, @NonNull ImageView closeImageView,
      @NonNull TextView countdownTextview) {
    this.rootView = rootView;
    this.clickableArea = clickableArea;
    this.closeImageView = closeImageView;
    this.countdownTextview = countdownTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater use parent only for layout params without adding the
    // view. Adding happens below only when asked, so in that case parent must be non-null.
    View root = inflater.inflate(R.layout.close_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloseButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so after a break the message names exactly the first
    // missing child. For example, with close_image_view present but countdown_textview absent, it
    // reads "Missing required view with ID: package:id/countdown_textview".
    missingId: {
      // Throws ClassCastException before any child lookup if the root is not a ConstraintLayout.
      ConstraintLayout clickableArea = (ConstraintLayout) rootView;

      id = R.id.close_image_view;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      id = R.id.countdown_textview;
      TextView countdownTextview = ViewBindings.findChildViewById(rootView, id);
      if (countdownTextview == null) {
        break missingId;
      }

      return new CloseButtonLayoutBinding((ConstraintLayout) rootView, clickableArea, closeImageView,
          countdownTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
