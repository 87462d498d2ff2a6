/*
 * Orders CatalogItemModel objects by ascending page, and any other argument type throws
 * ClassCastException.
 */
package cn.com.teldadex.dz.model;

import java.util.Comparator;

public class ComparatorCatalog implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        CatalogItemModel m = (CatalogItemModel) o;
        CatalogItemModel m2 = (CatalogItemModel) o2;


        return Integer.compare(m.page, m2.page);
    }
}
