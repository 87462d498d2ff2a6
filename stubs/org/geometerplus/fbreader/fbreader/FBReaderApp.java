// Stand-in for the FBReader engine's reader application: opens a book into its model and text view, keeps
// positions, the table of contents entry at the current page, and the view options.
package org.geometerplus.fbreader.fbreader;

import java.io.File;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.MiscOptions;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.SyncOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBReaderApp extends ZLApplication {
    /** Told about books the reader could not find; this stand-in has no such case to report. */
    public interface Notifier {
    }

    public final ViewOptions ViewOptions = new ViewOptions();
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
    public final MiscOptions MiscOptions = new MiscOptions();
    public final SyncOptions SyncOptions = new SyncOptions();
    public final BookCollectionShadow Collection;
    public final ZLTextView BookTextView = new ZLTextView(ViewOptions);
    private final File mySystemInfo;
    public volatile BookModel Model;
    public volatile Book ExternalBook;

    public FBReaderApp(File systemInfo, BookCollectionShadow collection) {
        mySystemInfo = systemInfo;
        Collection = collection;
    }

    public void init() {
        setView(BookTextView);
    }

    public ZLTextView getTextView() {
        return (ZLTextView) getCurrentView();
    }

    /**
     * Reads the book (null: the one opened last) and shows it at the bookmark, or where it was left. The window's
     * title is set when it is open; a book that can't be read goes to the window's processException.
     */
    public void openBook(Book book, Bookmark bookmark, Runnable postAction, Notifier notifier) {
        if (book == null) {
            book = Collection.getRecentBook(0);
        }
        if (book != null) {
            try {
                storePosition();
                final BookModel model = BookModel.createModel(book, BookUtil.getPlugin(PluginCollection.Instance(mySystemInfo), book));
                Model = model;
                BookTextView.setModel(model.getTextModel());
                final Bookmark position = bookmark != null ? bookmark : Collection.getStoredPosition(book.getId());
                if (position != null) {
                    BookTextView.gotoPosition(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
                }
                Collection.addToRecentlyOpened(book);
                setView(BookTextView);
                final ZLApplicationWindow window = getWindow();
                if (window != null) {
                    window.setWindowTitle(book.getTitle());
                }
            } catch (BookReadingException e) {
                final ZLApplicationWindow window = getWindow();
                if (window != null) {
                    window.processException(e);
                }
            }
        }
        if (postAction != null) {
            postAction.run();
        }
    }

    /** The book's settings may have changed: lay the text out again and redraw. */
    public void onBookUpdated(Book book) {
        clearTextCaches();
        final ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
    }

    /** There is no sync server in this stand-in, so no synced position ever arrives. */
    public void useSyncInfo(boolean openOtherBook, Notifier notifier) {
    }

    public void runCancelAction(CancelMenuHelper.ActionType type, Bookmark bookmark) {
        if (type == CancelMenuHelper.ActionType.returnTo && bookmark != null) {
            BookTextView.gotoPosition(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex);
            showBookTextView();
        }
    }

    /** The last table of contents entry (in reading order) that starts at or before the current page. */
    public TOCTree getCurrentTOCElement() {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        return lastEntryBefore(model.TOCTree, BookTextView.getStartCursor().getParagraphIndex(), null);
    }

    private static TOCTree lastEntryBefore(TOCTree tree, int paragraphIndex, TOCTree found) {
        for (TOCTree subtree : tree.subtrees()) {
            if (subtree.getReference() != null && subtree.getReference().ParagraphIndex <= paragraphIndex) {
                found = subtree;
            }
            found = lastEntryBefore(subtree, paragraphIndex, found);
        }
        return found;
    }

    private Bookmark currentPosition() {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final ZLTextPosition start = BookTextView.getStartCursor();
        return new Bookmark(model.Book.getId(), start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex());
    }

    /** Keeps the position being left as the book's stored position. */
    public void addInvisibleBookmark() {
        storePosition();
    }

    public void showBookTextView() {
        setView(BookTextView);
    }

    public void storePosition() {
        final Bookmark position = currentPosition();
        if (position != null) {
            Collection.storePosition(position.BookId, position);
        }
    }

    public void clearTextCaches() {
        BookTextView.clearCaches();
    }

    /** The window is going away: keep the position, drop the book and the window. */
    public void reset() {
        storePosition();
        Model = null;
        BookTextView.setModel(null);
        setWindow(null);
    }
}
