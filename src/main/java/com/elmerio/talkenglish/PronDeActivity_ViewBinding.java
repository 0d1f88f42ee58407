/*
 * Binds PronDeActivity's seven view fields to views found by id, and clears them on unbind. The
 * one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any given root. Every lookup is required and typed, so a missing or wrong-typed view
 * fails during binding with a message naming the field.
 */
package com.elmerio.talkenglish;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class PronDeActivity_ViewBinding implements Unbinder {
  private PronDeActivity target;

  public PronDeActivity_ViewBinding(PronDeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PronDeActivity_ViewBinding(PronDeActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ObservableListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", ImageButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.progressPlay = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressPlay'", ProgressBar.class);
    target.playerGroup = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerGroup'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PronDeActivity target = this.target;
    // A second unbind throws instead of clearing twice. target is nulled first, so the binding
    // stops holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.progressBar = null;
    target.adsView = null;
    target.btnPlay = null;
    target.seekBar = null;
    target.progressPlay = null;
    target.playerGroup = null;
  }
}
