/*
 * Wraps the inflated bottom_sheet_menu layout, whose root must be a LinearLayout, and exposes its
 * RecyclerView and title TextView as fields. Either inflate overload builds the view tree and
 * hands it to bind. bind looks up both children by id and builds the binding only when both are
 * found; otherwise it throws with the name of the missing resource.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class BottomSheetMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Assigned only through bind, after its lookup returned non-null, so callers can use it without
   * a null check.
   */
  @NonNull
  public final RecyclerView sheetList;

  @NonNull
  public final TextView sheetTitle;

  private BottomSheetMenuBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView sheetList,
      @NonNull TextView sheetTitle) {
    this.rootView = rootView;
    this.sheetList = sheetList;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the root takes layout params from the
    // parent without being added to it; attaching happens below, and a true flag with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.sheetList;
      RecyclerView sheetList = ViewBindings.findChildViewById(rootView, id);
      // A null here means the layout has no view with this id, or none under rootView, and control
      // skips to the error path with id still set to R.id.sheetList.
      if (sheetList == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      return new BottomSheetMenuBinding((LinearLayout) rootView, sheetList, sheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
