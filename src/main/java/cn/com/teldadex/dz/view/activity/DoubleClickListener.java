/*
 * Tells single taps from double taps. A first tap clears ready and starts a SingleClickTimer. A
 * second tap before the timer wakes restores ready and calls OnDoubleClick at once. Otherwise the
 * timer finds ready still false and posts the view to handler, whose callback calls OnSingleClick.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.teldadex.dz.presenter.business.ClickListener;
import com.badoo.mobile.util.WeakHandler;

class DoubleClickListener implements View.OnClickListener {
  final ClickListener listener;

  boolean ready;

  WeakHandler handler;

  private static final int DELAY_MS = 250;

  DoubleClickListener(ClickListener listener) {
    super();
    this.listener = listener;
    ready = true;
    handler = new WeakHandler(new Handler.Callback() {
      @Override public boolean handleMessage(Message message) {
        DoubleClickListener.this.listener.OnSingleClick((View) message.obj);
        return false;
      }
    });
  }

  @Override public void onClick(View v) { //true for singleclick, false for doubleclick
    if (ready) {
      ready = false;
      new SingleClickTimer(this, v).start();
    } else {
        ready = true;
      listener.OnDoubleClick(v);
    }
  }

}
