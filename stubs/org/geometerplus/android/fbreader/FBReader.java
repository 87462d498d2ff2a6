// Stand-in for the FBReader engine's reader activity: shows the open book's current page in a reader widget.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class FBReader extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ZLAndroidWidget(this));
    }
}
