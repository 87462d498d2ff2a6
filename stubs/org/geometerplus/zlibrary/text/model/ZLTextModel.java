// Stand-in for the FBReader engine's text model: a book's paragraphs as plain text, each split into elements
// (a word, one CJK character or punctuation mark, or a space), which positions count.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class ZLTextModel {
    public static final String SPACE = " ";

    private final List<String> myParagraphs;
    private final BitSet mySectionStarts;
    private final String[][] myElements;

    /** sectionStarts marks the paragraphs that begin a new file of the book (they start a new page). */
    public ZLTextModel(List<String> paragraphs, BitSet sectionStarts) {
        myParagraphs = paragraphs;
        mySectionStarts = sectionStarts;
        myElements = new String[paragraphs.size()][];
    }

    public int getParagraphsNumber() {
        return myParagraphs.size();
    }

    public String getParagraphText(int index) {
        return myParagraphs.get(index);
    }

    public boolean isSectionStart(int index) {
        return mySectionStarts.get(index);
    }

    public synchronized String[] getElements(int index) {
        if (myElements[index] == null) {
            myElements[index] = split(myParagraphs.get(index));
        }
        return myElements[index];
    }

    private static boolean isSingle(char ch) {
        return ch >= '\u2010';
    }

    private static String[] split(String text) {
        final List<String> elements = new ArrayList<String>();
        final int length = text.length();
        int i = 0;
        while (i < length) {
            final char ch = text.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(ch)) {
                while (j < length && Character.isWhitespace(text.charAt(j))) {
                    ++j;
                }
                elements.add(SPACE);
            } else if (isSingle(ch)) {
                if (Character.isHighSurrogate(ch) && j < length) {
                    ++j;
                }
                elements.add(text.substring(i, j));
            } else {
                while (j < length && !Character.isWhitespace(text.charAt(j)) && !isSingle(text.charAt(j))) {
                    ++j;
                }
                elements.add(text.substring(i, j));
            }
            i = j;
        }
        return elements.toArray(new String[0]);
    }
}
