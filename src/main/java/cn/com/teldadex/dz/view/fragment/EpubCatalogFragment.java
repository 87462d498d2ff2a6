/*
 * Adds nothing to MyEpubReaderFragment; all behavior is inherited unchanged.
 */
package cn.com.teldadex.dz.view.fragment;

public class EpubCatalogFragment extends MyEpubReaderFragment {
}
