// Stand-in for the FBReader engine's reader API text position: paragraph, element and character indices.
package org.geometerplus.android.fbreader.api;

public class TextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public TextPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    @Override
    public String toString() {
        return "TextPosition[" + ParagraphIndex + "," + ElementIndex + "," + CharIndex + "]";
    }
}
