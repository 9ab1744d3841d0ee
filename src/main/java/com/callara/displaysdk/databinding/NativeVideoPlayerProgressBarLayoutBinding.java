/*
 * Binds the native video player's progress-bar layout: a LinearLayout root holding the
 * elapsed-time and remaining-time text views and a seek bar. inflate builds
 * R.layout.native_video_player_progress_bar_layout and passes the root to bind. bind looks up the
 * three children in order and either returns the holder or throws an exception naming the first
 * missing one. Unlike the button bindings, the root is not exposed as a public field.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callara.displaysdk.R;

public final class NativeVideoPlayerProgressBarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elapsedTimeTextView;

  @NonNull
  public final TextView remainingTimeTextView;

  @NonNull
  public final SeekBar seekBar;

  private NativeVideoPlayerProgressBarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView elapsedTimeTextView, @NonNull TextView remainingTimeTextView,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.elapsedTimeTextView = elapsedTimeTextView;
    this.remainingTimeTextView = remainingTimeTextView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeVideoPlayerProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeVideoPlayerProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true the root is added below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.native_video_player_progress_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeVideoPlayerProgressBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id holds the lookup in progress. For example, if seekBar alone is absent, the first two
    // lookups pass and the message names seekBar.
    missingId: {
      id = R.id.elapsedTimeTextView;
      TextView elapsedTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (elapsedTimeTextView == null) {
        break missingId;
      }

      id = R.id.remainingTimeTextView;
      TextView remainingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (remainingTimeTextView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three children are found, so a root of another
      // type that also lacks one of them throws NullPointerException instead.
      return new NativeVideoPlayerProgressBarLayoutBinding((LinearLayout) rootView, elapsedTimeTextView,
          remainingTimeTextView, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
