// Stand-in for the FBReader engine's book model: the book, its text model and its table of contents.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class BookModel {
    public static BookModel createModel(Book book, FormatPlugin plugin) throws BookReadingException {
        if (book == null) {
            throw new BookReadingException("no book");
        }
        if (plugin == null) {
            throw new BookReadingException("unsupported format: " + book.getPath());
        }
        final BookModel model = new BookModel(book);
        plugin.readModel(model);
        return model;
    }

    public final Book Book;
    public final TOCTree TOCTree = new TOCTree(null, null, -1);
    private volatile ZLTextModel myTextModel;

    private BookModel(Book book) {
        Book = book;
    }

    public ZLTextModel getTextModel() {
        return myTextModel;
    }

    public void setTextModel(ZLTextModel textModel) {
        myTextModel = textModel;
    }

    /** Adds an entry under parent (TOCTree for the top level). */
    public TOCTree addTOCEntry(TOCTree parent, String text, int paragraphIndex) {
        return new TOCTree(parent, text, paragraphIndex);
    }
}
