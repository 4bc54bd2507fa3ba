/*
 * Connects MainActivity's annotated fields to views found in a source view, and wires the play
 * trigger's clicks to onClicked. The constructor fills the fields, and unbind nulls them and
 * clears the click listener; unbind may run only once per binding.
 */
package com.fenrovio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View viewPlayTrigger;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the trigger field and its click handler, and the view is kept so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.playTrigger, "field 'trigger' and method 'onClicked'");
    target.trigger = Utils.castView(view, R.id.playTrigger, "field 'trigger'", ImageView.class);
    viewPlayTrigger = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked();
      }
    });
    target.txt_playing = Utils.findRequiredViewAsType(source, R.id.txt_playing, "field 'txt_playing'", TextView.class);
    target.txt_channelname = Utils.findRequiredViewAsType(source, R.id.txt_channelname, "field 'txt_channelname'", TextView.class);
    target.Prevtrigger = Utils.findRequiredViewAsType(source, R.id.prevTrigger, "field 'Prevtrigger'", ImageView.class);
    target.nexttrigger = Utils.findRequiredViewAsType(source, R.id.nextTrigger, "field 'nexttrigger'", ImageView.class);
    target.img_bottom = Utils.findRequiredViewAsType(source, R.id.img_bottom, "field 'img_bottom'", ImageView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    // Looked up as a plain View, since only its visibility is used.
    target.subPlayer = Utils.findRequiredView(source, R.id.sub_player, "field 'subPlayer'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.trigger = null;
    target.txt_playing = null;
    target.txt_channelname = null;
    target.Prevtrigger = null;
    target.nexttrigger = null;
    target.img_bottom = null;
    target.listView = null;
    target.subPlayer = null;

    // Clearing the listener drops the anonymous class's reference to target.
    viewPlayTrigger.setOnClickListener(null);
    viewPlayTrigger = null;

    this.target = null;
  }
}
