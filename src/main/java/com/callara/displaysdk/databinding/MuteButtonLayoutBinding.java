/*
 * Binds the mute-button layout to typed view fields. inflate builds R.layout.mute_button_layout
 * and hands the root to bind, which requires an imageContainer plus the mute and unmute image
 * views before building the holder. The root ConstraintLayout is exposed as both rootView and
 * clickableArea, so they are one view. Fields are final and set once, so a binding always matches
 * the tree it was bound to.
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

public final class MuteButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clickableArea;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final ImageView muteImageView;

  @NonNull
  public final ImageView unmuteImageView;

  private MuteButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clickableArea, @NonNull ConstraintLayout imageContainer,
      @NonNull ImageView muteImageView, @NonNull ImageView unmuteImageView) {
    this.rootView = rootView;
    this.clickableArea = clickableArea;
    this.imageContainer = imageContainer;
    this.muteImageView = muteImageView;
    this.unmuteImageView = unmuteImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MuteButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MuteButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only borrows parent's layout params. When
    // attachToParent is true the root is added by hand, and parent must not be null.
    View root = inflater.inflate(R.layout.mute_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MuteButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. Any null result jumps past the return to the throw, which
    // turns that id into its resource name; a missing unmute_image_view, for example, yields
    // "Missing required view with ID: package:id/unmute_image_view".
    missingId: {
      // The cast throws ClassCastException if the root is not a ConstraintLayout, before any child
      // is searched.
      ConstraintLayout clickableArea = (ConstraintLayout) rootView;

      id = R.id.imageContainer;
      ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.mute_image_view;
      ImageView muteImageView = ViewBindings.findChildViewById(rootView, id);
      if (muteImageView == null) {
        break missingId;
      }

      id = R.id.unmute_image_view;
      ImageView unmuteImageView = ViewBindings.findChildViewById(rootView, id);
      if (unmuteImageView == null) {
        break missingId;
      }

      return new MuteButtonLayoutBinding((ConstraintLayout) rootView, clickableArea, imageContainer,
          muteImageView, unmuteImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
