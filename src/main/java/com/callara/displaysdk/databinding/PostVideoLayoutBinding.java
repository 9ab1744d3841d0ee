/*
 * Binds the post-video layout to typed view fields. inflate builds R.layout.post_video_layout and
 * hands the root to bind, which requires the replay and call-to-action views before building the
 * holder.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.callara.displaysdk.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the root LinearLayout and the two TextViews of post_video_layout. The constructor is
 * private, so instances come only from bind, which has already checked that both views exist.
 */
public final class PostVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView callToActionLayout;

  @NonNull
  public final TextView replayButtonLayout;

  private PostVideoLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView callToActionLayout, @NonNull TextView replayButtonLayout) {
    this.rootView = rootView;
    this.callToActionLayout = callToActionLayout;
    this.replayButtonLayout = replayButtonLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent,
    // and bind needs that root to cast. The parent is still passed so the root gets the parent's
    // layout params, and the root is added by hand when asked.
    View root = inflater.inflate(R.layout.post_video_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostVideoLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so breaking out of this block leaves in id the first
    // view that was not found.
    missingId: {
      id = R.id.call_to_action_layout;
      TextView callToActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (callToActionLayout == null) {
        break missingId;
      }

      id = R.id.replay_button_layout;
      TextView replayButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (replayButtonLayout == null) {
        break missingId;
      }

      // The view passed to bind must be a LinearLayout, or this cast throws ClassCastException.
      return new PostVideoLayoutBinding((LinearLayout) rootView, callToActionLayout,
          replayButtonLayout);
    }
    // getResourceName gives the full name, such as package:id/replay_button_layout, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
