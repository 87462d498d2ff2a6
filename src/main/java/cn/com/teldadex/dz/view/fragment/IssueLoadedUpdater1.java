/*
 * Runs on the UI thread after the type-1 loader finishes. It hides the loading dialog, then builds
 * the year pages only when the loader holds at least one year.
 */
package cn.com.teldadex.dz.view.fragment;

class IssueLoadedUpdater1 implements Runnable {
    private final PastIssueLoaderType1 loader;

    IssueLoadedUpdater1(PastIssueLoaderType1 loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        PastIssueFragment.callShowLoading(this.loader.fragment, false);
        if (this.loader.years.size() > 0) {
            PastIssueFragment.callSetupPages(this.loader.fragment, this.loader.years);
        }
    }
}
