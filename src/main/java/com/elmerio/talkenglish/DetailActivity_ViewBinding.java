/*
 * Butter Knife view binding for the detail screen. It fills 20 activity fields from the view tree:
 * the player's control buttons, progress and duration labels, seek bar, web view, two progress
 * bars, download button, ad container, player group and floating button. Each lookup goes through
 * findRequiredViewAsType, so binding fails at once if the layout lacks an id or holds a view of
 * another class. unbind can run only once: it drops the stored activity and then nulls every
 * field, so the activity no longer holds the views.
 */
package com.elmerio.talkenglish;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  public DetailActivity_ViewBinding(DetailActivity target) {
    // Roots the lookup at the window's decor view, so the activity's content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.btnFavor = Utils.findRequiredViewAsType(source, R.id.btn_player_favorite, "field 'btnFavor'", ImageButton.class);
    target.btnShuffle = Utils.findRequiredViewAsType(source, R.id.btn_player_shuffle, "field 'btnShuffle'", ImageButton.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_player_prev, "field 'btnPrev'", ImageButton.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_player_next, "field 'btnNext'", ImageButton.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btn_player_repeat, "field 'btnRepeat'", ImageButton.class);
    target.btnBackward = Utils.findRequiredViewAsType(source, R.id.btn_player_backward, "field 'btnBackward'", ImageButton.class);
    target.btnForward = Utils.findRequiredViewAsType(source, R.id.btn_player_forward, "field 'btnForward'", ImageButton.class);
    target.btnTextSize = Utils.findRequiredViewAsType(source, R.id.btn_player_textsize, "field 'btnTextSize'", ImageButton.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txt_player_progress, "field 'txtProgress'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txt_player_duration, "field 'txtDuration'", TextView.class);
    // The speed control is bound as a TextView, not an ImageButton like the other player controls,
    // so the layout's view with this id must be a TextView.
    target.btnSpeed = Utils.findRequiredViewAsType(source, R.id.btn_player_speed, "field 'btnSpeed'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'seekBar'", SeekBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", ObservableWebView.class);
    target.progressPlay = Utils.findRequiredViewAsType(source, R.id.player_progress, "field 'progressPlay'", ProgressBar.class);
    // Uses the platform id android.R.id.empty, as the content screen does, while the player's own
    // progress bar above uses an app id.
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.btnDown = Utils.findRequiredViewAsType(source, R.id.btn_player_download, "field 'btnDown'", ImageButton.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
    target.playerGroup = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerGroup'", RelativeLayout.class);
    target.floatingButton = Utils.findRequiredViewAsType(source, R.id.floatingButton, "field 'floatingButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // Guards against a second unbind, because the stored activity is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFavor = null;
    target.btnShuffle = null;
    target.btnPrev = null;
    target.btnPlay = null;
    target.btnNext = null;
    target.btnRepeat = null;
    target.btnBackward = null;
    target.btnForward = null;
    target.btnTextSize = null;
    target.txtProgress = null;
    target.txtDuration = null;
    target.btnSpeed = null;
    target.seekBar = null;
    target.webView = null;
    target.progressPlay = null;
    target.progressBar = null;
    target.btnDown = null;
    target.adsView = null;
    target.playerGroup = null;
    target.floatingButton = null;
  }
}
