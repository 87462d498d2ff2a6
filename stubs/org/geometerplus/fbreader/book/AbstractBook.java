// Stand-in for the FBReader engine's book: an id given by the collection and a title.
package org.geometerplus.fbreader.book;

public abstract class AbstractBook {
    private final long myId;
    private volatile String myTitle;

    AbstractBook(long id, String title) {
        myId = id;
        myTitle = title;
    }

    public long getId() {
        return myId;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }
}
