// Stand-in for the FBReader engine's intent helpers: a book (by file path) and a bookmark carried by an intent.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public class FBReaderIntents {
    public static final String BOOK_KEY = "fbreader.book";
    public static final String BOOKMARK_KEY = "fbreader.bookmark";

    public static Book getBookExtra(Intent intent, BookCollectionShadow collection) {
        final String path = intent.getStringExtra(BOOK_KEY);
        return path != null ? collection.getBookByFile(path) : null;
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        final Object bookmark = intent.getSerializableExtra(BOOKMARK_KEY);
        return bookmark instanceof Bookmark ? (Bookmark) bookmark : null;
    }
}
