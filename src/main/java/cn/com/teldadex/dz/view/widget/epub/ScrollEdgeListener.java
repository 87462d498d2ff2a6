package cn.com.teldadex.dz.view.widget.epub;

/**
 * EpubReaderView翻页到达书的开头或结尾时回调
 */
public interface ScrollEdgeListener {

    /**
     * 已到第一页, 不能再向前翻
     */
    void onScrollLeftEdge();

    /**
     * 已到最后一页, 不能再向后翻
     */
    void onScrollRightEdge();
}
