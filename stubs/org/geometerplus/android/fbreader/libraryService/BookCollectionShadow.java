// Stand-in for the FBReader engine's client of its library service. The library lives in this process: books
// are known by file path and id, the recently opened list and each book's last stored position are kept in memory.
// Binding only hands the bound action to the main thread, as a service connection would.
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class BookCollectionShadow {
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Book> myBooksByPath = new HashMap<String, Book>();
    private final Map<Long, Book> myBooksById = new HashMap<Long, Book>();
    private final List<Book> myRecentBooks = new ArrayList<Book>();
    private final Map<Long, Bookmark> myPositions = new HashMap<Long, Bookmark>();
    private long myNextId = 1;

    /** Runs onBindAction (which may be null) on the main thread once bound. */
    public void bindToService(Context context, Runnable onBindAction) {
        if (onBindAction != null) {
            myHandler.post(onBindAction);
        }
    }

    public void unbind() {
    }

    /** The book of an existing file; null for a missing path. */
    public synchronized Book getBookByFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Book book = myBooksByPath.get(path);
        if (book == null) {
            book = new Book(myNextId++, ZLFile.createFileByPath(path));
            myBooksByPath.put(path, book);
            myBooksById.put(book.getId(), book);
        }
        return book;
    }

    public synchronized Book getBookById(long id) {
        return myBooksById.get(id);
    }

    /** Index 0 is the book opened last; null past the end of the list. */
    public synchronized Book getRecentBook(int index) {
        return index >= 0 && index < myRecentBooks.size() ? myRecentBooks.get(index) : null;
    }

    public synchronized void addToRecentlyOpened(Book book) {
        myRecentBooks.remove(book);
        myRecentBooks.add(0, book);
    }

    public synchronized void storePosition(long bookId, Bookmark position) {
        myPositions.put(bookId, position);
    }

    public synchronized Bookmark getStoredPosition(long bookId) {
        return myPositions.get(bookId);
    }
}
