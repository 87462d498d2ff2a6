/*
 * Waits 250 ms after a first tap. If ready is still false, no second tap came, so it restores
 * ready and sends the tapped view through the listener's handler, which then calls OnSingleClick.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Message;
import android.view.View;

class SingleClickTimer extends Thread {
  final View clickedView;

  final DoubleClickListener outer;

  SingleClickTimer(DoubleClickListener outer, View v) {
    super();
    this.outer = outer;
    clickedView = v;
  }

  @Override public void run() {
    try {
      Thread.sleep(250);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (!outer.ready) {
      outer.ready = true;
      Message msg = new Message();
      msg.obj = clickedView;
      outer.handler.sendMessage(msg);
    }
  }
}
