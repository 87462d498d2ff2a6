package cn.com.teldadex.dz.view.widget.epub;

/**
 * Told when a page turn of the e-book reader runs into the first or the last page.
 */
public interface ScrollEdgeListener {

    void onFirstEdge();

    void onLastEdge();
}
