// Stand-in for the FBReader engine's text position: paragraph, element within it, character within the element.
package org.geometerplus.zlibrary.text.view;

/**
 * Unlike FBReader's, this stub overrides neither equals nor hashCode; only compareTo treats equal
 * positions as the same.
 */
public final class ZLTextPosition implements Comparable<ZLTextPosition> {
    private final int myParagraphIndex;
    private final int myElementIndex;
    private final int myCharIndex;

    public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myParagraphIndex = paragraphIndex;
        myElementIndex = elementIndex;
        myCharIndex = charIndex;
    }

    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    public int getElementIndex() {
        return myElementIndex;
    }

    public int getCharIndex() {
        return myCharIndex;
    }

    @Override
    public int compareTo(ZLTextPosition other) {
        if (myParagraphIndex != other.myParagraphIndex) {
            return myParagraphIndex < other.myParagraphIndex ? -1 : 1;
        }
        if (myElementIndex != other.myElementIndex) {
            return myElementIndex < other.myElementIndex ? -1 : 1;
        }
        return Integer.compare(myCharIndex, other.myCharIndex);
    }

    @Override
    public String toString() {
        return myParagraphIndex + " " + myElementIndex + " " + myCharIndex;
    }
}
