/*
 * Gives callers typed, final references to the views of the fragment_top_words layout: a
 * WaterRippleImageView, a RecyclerView and an AppCompatTextView under a ConstraintLayout root. Two
 * inflate overloads lead to bind. The short overload delegates with no parent and no attaching.
 * bind resolves the three children in order. It returns an instance only when all are present, and
 * otherwise throws for the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.waterripple.WaterRippleImageView;

public final class TopWordsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WaterRippleImageView random;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final AppCompatTextView topWords;

  private TopWordsBinding(@NonNull ConstraintLayout rootView,
      @NonNull WaterRippleImageView random, @NonNull RecyclerView rv,
      @NonNull AppCompatTextView topWords) {
    this.rootView = rootView;
    this.random = random;
    this.rv = rv;
    this.topWords = topWords;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopWordsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the inflater has no parent to derive layout params from, and
    // the addView branch is never taken.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopWordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here lets the parent shape layout params without adding the view. The optional
    // add follows, so the view is attached at most once.
    View root = inflater.inflate(R.layout.fragment_top_words, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopWordsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. A null result breaks out with that id kept for the
    // exception below.
    missingId: {
      id = R.id.random;
      WaterRippleImageView random = (WaterRippleImageView) ViewBindings.findChildViewById(rootView, id);
      if (random == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.top_words;
      AppCompatTextView topWords = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (topWords == null) {
        break missingId;
      }

      // Reached only when all three children were found. The root must be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new TopWordsBinding((ConstraintLayout) rootView, random, rv, topWords);
    }
    // Converts the failed id to its full resource name for the message. For example, a missing rv
    // is reported by that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
