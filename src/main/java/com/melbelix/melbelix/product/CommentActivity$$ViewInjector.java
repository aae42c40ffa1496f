/*
 * Binds the five star images, the comment box and the commit button of the rating layout to
 * CommentActivity's fields. inject finds each id in source through the ButterKnife finder and
 * casts it to the field type. reset nulls the same seven fields.
 */
package com.melbelix.melbelix.product;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class CommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentActivity target, Object source) {
    View view;
    // findRequiredView throws when an id is absent from source, so every one of these seven ids
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.star1, "field 'star1'");
    target.star1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.star2, "field 'star2'");
    target.star2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.star3, "field 'star3'");
    target.star3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.star4, "field 'star4'");
    target.star4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.star5, "field 'star5'");
    target.star5 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = (EditText) view;
    view = finder.findRequiredView(source, R.id.commit, "field 'commit'");
    target.commit = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject set.
   */
  public static void reset(CommentActivity target) {
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
    target.comment = null;
    target.commit = null;
  }
}
