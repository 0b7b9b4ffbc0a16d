/*
 * Binds the widget_shortcuts layout. inflate builds the view tree from the layout and hands it to
 * bind, which looks up the two required image buttons and wraps them together with the root. The
 * root RelativeLayout is exposed both through getRoot and as widgetContainer, because both refer
 * to the same object. If a required child is absent, bind fails with a NullPointerException that
 * names that child's resource ID.
 */
package com.lannonex.communityassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lannonex.communityassistant.R;

public final class WidgetShortcutsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageButtonAssign;

  @NonNull
  public final ImageButton imageButtonCreate;

  @NonNull
  public final RelativeLayout widgetContainer;

  private WidgetShortcutsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageButtonAssign, @NonNull ImageButton imageButtonCreate,
      @NonNull RelativeLayout widgetContainer) {
    this.rootView = rootView;
    this.imageButtonAssign = imageButtonAssign;
    this.imageButtonCreate = imageButtonCreate;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards, so the same bind path runs
    // in both cases; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_shortcuts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetShortcutsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before testing it, so a break leaves the failing ID behind;
    // for example, if imageButtonCreate is missing, id holds R.id.imageButtonCreate when the
    // message is built.
    missingId: {
      id = R.id.imageButtonAssign;
      ImageButton imageButtonAssign = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAssign == null) {
        break missingId;
      }

      id = R.id.imageButtonCreate;
      ImageButton imageButtonCreate = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCreate == null) {
        break missingId;
      }

      // The container is the root itself, so rootView must be a RelativeLayout or the cast throws
      // ClassCastException.
      RelativeLayout widgetContainer = (RelativeLayout) rootView;

      return new WidgetShortcutsBinding((RelativeLayout) rootView, imageButtonAssign,
          imageButtonCreate, widgetContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
