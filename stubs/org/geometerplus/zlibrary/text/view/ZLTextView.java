// Stand-in for the FBReader engine's text view: lays a text model out into pages for the widget's size and the
// view options (font size, line spacing, first-line indent, margins, colours), keeps the current page, turns and
// jumps pages, and draws the current page's text with an optional highlighted range.
package org.geometerplus.zlibrary.text.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

/**
 * The whole text is laid out into fixed pages at once from the base style alone, while FBReader's
 * view lays out the pages around the current one and applies each paragraph's styles.
 */
public class ZLTextView extends ZLView {
    public static final class PagePosition {
        public final int Current;
        public final int Total;

        PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    private static final class Line {
        final int Paragraph;
        final List<int[]> Parts = new ArrayList<int[]>();
        final List<Float> Xs = new ArrayList<Float>();

        Line(int paragraph) {
            Paragraph = paragraph;
        }
    }

    private static final int HIGHLIGHT_COLOR = 0x6066CCFF;

    private final ViewOptions myOptions;
    private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Float> myWidths = new HashMap<String, Float>();
    private ZLTextModel myModel;
    private int myWidth;
    private int myHeight;
    private List<ZLTextPosition> myPages;
    private int myPage;
    private ZLTextPosition myAnchor = new ZLTextPosition(0, 0, 0);
    private ZLTextPosition myHighlightStart;
    private ZLTextPosition myHighlightEnd;
    private ZLTextRegion.Soul myOutlinedSoul;
    private String myHeaderInfo;

    private float myFontSize;
    private float myLineHeight;
    private float myIndent;
    private int myLeft;
    private int myRight;
    private int myTop;
    private int myBottom;

    public ZLTextView(ViewOptions options) {
        myOptions = options;
    }

    public synchronized void setModel(ZLTextModel model) {
        myModel = model;
        myAnchor = new ZLTextPosition(0, 0, 0);
        myHighlightStart = null;
        myHighlightEnd = null;
        myPages = null;
    }

    public synchronized ZLTextModel getModel() {
        return myModel;
    }

    public synchronized void setSize(int width, int height) {
        if (width != myWidth || height != myHeight) {
            myWidth = width;
            myHeight = height;
            myPages = null;
        }
    }

    /** Options have changed: the pages are laid out again on next use, keeping the current position. */
    public synchronized void clearCaches() {
        myPages = null;
    }

    public synchronized void setHeaderInfo(String headerInfo) {
        myHeaderInfo = headerInfo;
    }

    public synchronized void outlineRegion(ZLTextRegion.Soul soul) {
        // The soul is only stored and paint never draws it, while FBReader's view outlines that
        // region when it repaints.
        myOutlinedSoul = soul;
    }

    public synchronized void hideOutline() {
        myOutlinedSoul = null;
    }

    /** This stand-in has no text selection. */
    public int getSelectionStartY() {
        return 0;
    }

    public int getSelectionEndY() {
        return 0;
    }

    public synchronized void highlight(ZLTextPosition start, ZLTextPosition end) {
        myHighlightStart = start;
        myHighlightEnd = end;
    }

    public synchronized void clearHighlighting() {
        myHighlightStart = null;
        myHighlightEnd = null;
    }

    /** Shows the page that holds the given position. */
    public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        // The page that holds the position is shown, whereas FBReader's view starts its page
        // exactly at that position.
        myAnchor = new ZLTextPosition(Math.max(0, paragraphIndex), Math.max(0, elementIndex), Math.max(0, charIndex));
        if (myPages != null) {
            myPage = pageOf(myAnchor);
        }
    }

    /** Moves one page forward or back; false at the end or the start of the text. */
    public synchronized boolean turnPage(boolean forward) {
        prepare();
        final int page = myPage + (forward ? 1 : -1);
        if (page < 0 || page >= myPages.size()) {
            return false;
        }
        myPage = page;
        myAnchor = myPages.get(page);
        return true;
    }

    public synchronized PagePosition pagePosition() {
        prepare();
        // Current and Total are exact page counts here; FBReader's view estimates them from text
        // sizes.
        return new PagePosition(myPage + 1, myPages.size());
    }

    public synchronized ZLTextPosition getStartCursor() {
        prepare();
        return myPages.get(myPage);
    }

    /** The position just after the current page: the next page's start, or past the last paragraph. */
    public synchronized ZLTextPosition getEndCursor() {
        prepare();
        if (myPage + 1 < myPages.size()) {
            return myPages.get(myPage + 1);
        }
        return new ZLTextPosition(myModel != null ? myModel.getParagraphsNumber() : 0, 0, 0);
    }

    private int shifted(PageIndex pageIndex) {
        prepare();
        return myPage + (pageIndex == PageIndex.next ? 1 : pageIndex == PageIndex.previous ? -1 : 0);
    }

    @Override
    public synchronized boolean canScroll(PageIndex pageIndex) {
        final int page = shifted(pageIndex);
        return page >= 0 && page < myPages.size();
    }

    public synchronized boolean canScrollLeft(PageIndex pageIndex) {
        return shifted(pageIndex) > 0;
    }

    public synchronized boolean canScrollRight(PageIndex pageIndex) {
        return shifted(pageIndex) < myPages.size() - 1;
    }

    private float width(String text) {
        Float width = myWidths.get(text);
        if (width == null) {
            width = myPaint.measureText(text);
            myWidths.put(text, width);
        }
        return width;
    }

    private float length(String value) {
        final String v = value == null ? "" : value.trim();
        try {
            if (v.endsWith("em")) {
                return Float.parseFloat(v.substring(0, v.length() - 2)) * myFontSize;
            }
            return Float.parseFloat(v.endsWith("px") ? v.substring(0, v.length() - 2) : v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void prepare() {
        if (myPages != null) {
            return;
        }
        int width = myWidth;
        int height = myHeight;
        if (width <= 0 || height <= 0) {
            final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        final ZLTextBaseStyle base = myOptions.getTextStyleCollection().getBaseStyle();
        myFontSize = base.FontSizeOption.getValue();
        myPaint.setTextSize(myFontSize);
        myWidths.clear();
        myLineHeight = myFontSize * base.LineSpaceOption.getValue() / 10f;
        myIndent = length(myOptions.getTextStyleCollection().getDescriptionList().get(0).TextIndentOption.getValue());
        myLeft = (int) myFontSize;
        myRight = width - (int) myFontSize;
        if (myRight - myLeft < myFontSize) {
            myLeft = 0;
            myRight = width;
        }
        myTop = myOptions.TopMargin.getValue();
        myBottom = height - myOptions.BottomMargin.getValue();
        if (myBottom - myTop < myLineHeight) {
            myTop = 0;
            myBottom = height;
        }

        final List<ZLTextPosition> pages = new ArrayList<ZLTextPosition>();
        ZLTextPosition position = new ZLTextPosition(0, 0, 0);
        pages.add(position);
        if (myModel != null) {
            while (true) {
                final ZLTextPosition next = layoutPage(position, null);
                if (next.getParagraphIndex() >= myModel.getParagraphsNumber() || next.compareTo(position) <= 0) {
                    break;
                }
                pages.add(next);
                position = next;
            }
        }
        myPages = pages;
        myPage = pageOf(myAnchor);
    }

    private int pageOf(ZLTextPosition position) {
        int low = 0;
        int high = myPages.size() - 1;
        while (low < high) {
            final int middle = (low + high + 1) / 2;
            if (myPages.get(middle).compareTo(position) <= 0) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    /** Lays one page out from start (into lines, when given) and returns the position after it. */
    private ZLTextPosition layoutPage(ZLTextPosition start, List<Line> lines) {
        int p = start.getParagraphIndex();
        int e = start.getElementIndex();
        int c = start.getCharIndex();
        final int count = myModel.getParagraphsNumber();
        float y = myTop;
        boolean pageHasLines = false;
        while (p < count) {
            final String[] elements = myModel.getElements(p);
            if (e >= elements.length) {
                ++p;
                e = 0;
                c = 0;
                continue;
            }
            if (pageHasLines && ((e == 0 && c == 0 && myModel.isSectionStart(p)) || y + myLineHeight > myBottom)) {
                break;
            }
            final Line line = new Line(p);
            float x = myLeft + (e == 0 && c == 0 ? myIndent : 0);
            boolean lineIsEmpty = true;
            while (e < elements.length) {
                final String element = elements[e];
                if (lineIsEmpty && c == 0 && ZLTextModel.SPACE.equals(element)) {
                    ++e;
                    continue;
                }
                final String part = c == 0 ? element : element.substring(c);
                final float partWidth = width(part);
                if (x + partWidth <= myRight) {
                    line.Parts.add(new int[]{e, c, element.length()});
                    line.Xs.add(x);
                    x += partWidth;
                    ++e;
                    c = 0;
                    lineIsEmpty = false;
                } else if (lineIsEmpty) {
                    final int fits = Math.max(1, myPaint.breakText(part, true, Math.max(0, myRight - x), null));
                    line.Parts.add(new int[]{e, c, c + fits});
                    line.Xs.add(x);
                    c += fits;
                    if (c >= element.length()) {
                        ++e;
                        c = 0;
                    }
                    break;
                } else {
                    break;
                }
            }
            if (lines != null) {
                lines.add(line);
            }
            pageHasLines = true;
            y += myLineHeight;
            if (e >= elements.length) {
                ++p;
                e = 0;
                c = 0;
            }
        }
        return new ZLTextPosition(p, e, c);
    }

    private boolean isHighlighted(int paragraph, int element) {
        if (myHighlightStart == null || myHighlightEnd == null) {
            return false;
        }
        final ZLTextPosition position = new ZLTextPosition(paragraph, element, 0);
        return position.compareTo(new ZLTextPosition(myHighlightStart.getParagraphIndex(), myHighlightStart.getElementIndex(), 0)) >= 0
                && position.compareTo(new ZLTextPosition(myHighlightEnd.getParagraphIndex(), myHighlightEnd.getElementIndex(), 0)) <= 0;
    }

    /** Draws the current page; with footer, the page number "current/total" goes in the bottom margin. */
    public synchronized void paint(Canvas canvas, boolean footer) {
        prepare();
        canvas.drawColor(myOptions.getColorProfile().BackgroundOption.getValue().intValue());
        final int textColor = myOptions.getColorProfile().RegularTextOption.getValue().intValue();
        final float smallSize = myFontSize * 0.6f;
        myPaint.setTextSize(smallSize);
        myPaint.setColor(textColor);
        if (myHeaderInfo != null && myTop >= smallSize) {
            canvas.drawText(myHeaderInfo, myLeft, myTop - smallSize / 2, myPaint);
        }
        if (footer && canvas.getHeight() - myBottom >= smallSize) {
            canvas.drawText((myPage + 1) + "/" + myPages.size(), myLeft, myBottom + smallSize * 1.5f, myPaint);
        }
        myPaint.setTextSize(myFontSize);
        if (myModel == null) {
            return;
        }
        final List<Line> lines = new ArrayList<Line>();
        layoutPage(myPages.get(myPage), lines);
        final Paint highlightPaint = new Paint();
        highlightPaint.setColor(HIGHLIGHT_COLOR);
        float top = myTop;
        for (Line line : lines) {
            final String[] elements = myModel.getElements(line.Paragraph);
            final float baseline = top + (myLineHeight + myFontSize) / 2 - myPaint.descent() / 2;
            for (int i = 0; i < line.Parts.size(); ++i) {
                final int[] part = line.Parts.get(i);
                final String text = elements[part[0]].substring(part[1], part[2]);
                final float x = line.Xs.get(i);
                if (isHighlighted(line.Paragraph, part[0])) {
                    canvas.drawRect(x, top, x + width(text), top + myLineHeight, highlightPaint);
                }
                canvas.drawText(text, x, baseline, myPaint);
            }
            top += myLineHeight;
        }
    }
}
