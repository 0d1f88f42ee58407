/*
 * Binds QuizActivity's list, spinner and floating button fields to views found by id, and nulls
 * them on unbind. Without a root view it searches the activity window's decor view. Each lookup is
 * required and typed, so a missing view fails during binding with the field's name in the message.
 */
package com.elmerio.talkenglish;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class QuizActivity_ViewBinding implements Unbinder {
  private QuizActivity target;

  public QuizActivity_ViewBinding(QuizActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QuizActivity_ViewBinding(QuizActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ExpandableListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    QuizActivity target = this.target;
    // Unbinding twice throws, and nulling target first releases the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
    target.floatingActionButton = null;
  }
}
