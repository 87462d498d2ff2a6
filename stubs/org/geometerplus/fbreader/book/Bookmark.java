// Stand-in for the FBReader engine's bookmark: a position in a book.
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Bookmark implements Serializable {
    public final long BookId;
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public Bookmark(long bookId, int paragraphIndex, int elementIndex, int charIndex) {
        BookId = bookId;
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }
}
