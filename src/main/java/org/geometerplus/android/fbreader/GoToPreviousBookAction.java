/*
 * Action that fetches the book at index 1 of the collection's recent-books list and opens it in
 * the reader with no extra arguments.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

class GoToPreviousBookAction extends FBAndroidAction {
	GoToPreviousBookAction(IReader reader, FBReaderApp Model) {
		super(reader, Model);
	}

	@Override
	protected void run(Object ... params) {
		final Book book = Reader.Collection.getRecentBook(1);
		Reader.openBook(book, null, null, null);
	}
}
