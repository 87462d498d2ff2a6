// Stand-in for the FBReader engine's error for a book that can't be read.
package org.geometerplus.fbreader.formats;

public class BookReadingException extends Exception {
    public BookReadingException(String message) {
        super(message);
    }

    public BookReadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
