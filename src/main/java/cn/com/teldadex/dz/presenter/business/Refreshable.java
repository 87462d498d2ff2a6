/*
 * Contract for a component that reloads its content when refresh() is called.
 */
package cn.com.teldadex.dz.presenter.business;

public interface Refreshable {

    /**
     * 刷新页面
     */
    void refresh();
}
