// Stand-in for the FBReader engine's reader API client. The reader runs in this process, so the client reads the
// open book's text view directly; "connecting" tells the listener on the main thread, as a service connection would.
package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ApiClientImplementation {
    public interface ConnectionListener {
        void onConnected();
    }

    private volatile boolean myConnected;

    public ApiClientImplementation(Context context, final ConnectionListener listener) {
        myConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (myConnected && listener != null) {
                    listener.onConnected();
                }
            }
        });
    }

    public void disconnect() {
        myConnected = false;
    }

    private FBReaderApp reader() throws ApiException {
        final ZLApplication application = ZLApplication.Instance();
        if (!myConnected || !(application instanceof FBReaderApp) || ((FBReaderApp) application).Model == null) {
            throw new ApiException("no book is open");
        }
        return (FBReaderApp) application;
    }

    private ZLTextModel model() throws ApiException {
        final ZLTextModel model = reader().BookTextView.getModel();
        if (model == null) {
            throw new ApiException("no text");
        }
        return model;
    }

    private String[] elements(int paragraphIndex) throws ApiException {
        final ZLTextModel model = model();
        if (paragraphIndex < 0 || paragraphIndex >= model.getParagraphsNumber()) {
            throw new ApiException("no paragraph " + paragraphIndex);
        }
        return model.getElements(paragraphIndex);
    }

    private static TextPosition position(ZLTextPosition position) {
        return new TextPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }

    public TextPosition getPageStart() throws ApiException {
        return position(reader().BookTextView.getStartCursor());
    }

    public TextPosition getPageEnd() throws ApiException {
        return position(reader().BookTextView.getEndCursor());
    }

    public int getParagraphsNumber() throws ApiException {
        return model().getParagraphsNumber();
    }

    public String getParagraphText(int paragraphIndex) throws ApiException {
        elements(paragraphIndex);
        return model().getParagraphText(paragraphIndex);
    }

    /** The paragraph's words (not its spaces), in order. */
    public List<String> getParagraphWords(int paragraphIndex) throws ApiException {
        final List<String> words = new ArrayList<String>();
        for (String element : elements(paragraphIndex)) {
            if (!ZLTextModel.SPACE.equals(element)) {
                words.add(element);
            }
        }
        return words;
    }

    /** The element index of each word of getParagraphWords. */
    public List<Integer> getParagraphWordIndices(int paragraphIndex) throws ApiException {
        final List<Integer> indices = new ArrayList<Integer>();
        final String[] elements = elements(paragraphIndex);
        for (int i = 0; i < elements.length; ++i) {
            if (!ZLTextModel.SPACE.equals(elements[i])) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void highlightArea(TextPosition start, TextPosition end) throws ApiException {
        final ZLTextView view = reader().BookTextView;
        view.highlight(new ZLTextPosition(start.ParagraphIndex, start.ElementIndex, start.CharIndex),
                new ZLTextPosition(end.ParagraphIndex, end.ElementIndex, end.CharIndex));
        repaint();
    }

    public void clearHighlighting() throws ApiException {
        reader().BookTextView.clearHighlighting();
        repaint();
    }

    private void repaint() throws ApiException {
        final ZLViewWidget widget = reader().getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
    }
}
