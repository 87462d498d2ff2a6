// Stand-in for the FBReader engine's table of contents tree: an entry's title, the paragraph it points at, its children.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TOCTree {
    public static final class Reference {
        public final int ParagraphIndex;

        Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    private final String myText;
    private final Reference myReference;
    private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();

    /** The root has no text and no reference. */
    TOCTree(TOCTree parent, String text, int paragraphIndex) {
        myText = text;
        myReference = paragraphIndex >= 0 ? new Reference(paragraphIndex) : null;
        if (parent != null) {
            parent.mySubtrees.add(this);
        }
    }

    public String getText() {
        return myText;
    }

    public Reference getReference() {
        return myReference;
    }

    public boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public List<TOCTree> subtrees() {
        return Collections.unmodifiableList(mySubtrees);
    }
}
