/*
 * Binds the fullscreen-button layout to typed view fields. inflate builds the tree from
 * R.layout.fullscreen_button_layout and passes its root to bind, which resolves every required
 * child by id before building the holder. The root ConstraintLayout is stored both as rootView and
 * as clickableArea. The enter and exit fullscreen icons sit under a separate imageContainer, and
 * all references are final and set once.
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

public final class FullscreenButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clickableArea;

  @NonNull
  public final ImageView fullscreenExitImageView;

  @NonNull
  public final ImageView fullscreenImageView;

  @NonNull
  public final ConstraintLayout imageContainer;

  private FullscreenButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clickableArea, @NonNull ImageView fullscreenExitImageView,
      @NonNull ImageView fullscreenImageView, @NonNull ConstraintLayout imageContainer) {
    this.rootView = rootView;
    this.clickableArea = clickableArea;
    this.fullscreenExitImageView = fullscreenExitImageView;
    this.fullscreenImageView = fullscreenImageView;
    this.imageContainer = imageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for its layout params. The view is attached just below when
    // attachToParent is true, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.fullscreen_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that lookup.
    // So a layout lacking both image views reports fullscreen_exit_image_view, not
    // fullscreen_image_view.
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException before any child
      // lookup.
      ConstraintLayout clickableArea = (ConstraintLayout) rootView;

      id = R.id.fullscreen_exit_image_view;
      ImageView fullscreenExitImageView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenExitImageView == null) {
        break missingId;
      }

      id = R.id.fullscreen_image_view;
      ImageView fullscreenImageView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenImageView == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      return new FullscreenButtonLayoutBinding((ConstraintLayout) rootView, clickableArea,
          fullscreenExitImageView, fullscreenImageView, imageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
