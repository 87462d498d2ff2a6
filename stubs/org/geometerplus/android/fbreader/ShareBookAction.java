// Stand-in for the FBReader engine's "shareBook" action: offers the open book's title to the system share sheet.
package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShareBookAction extends FBAndroidAction {
    ShareBookAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (Reader.Model == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Reader.Model.Book.getTitle());
        BaseActivity.getIActivity().startActivity(Intent.createChooser(intent, null));
    }
}
