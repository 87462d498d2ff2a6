package cn.com.teldadex.dz.model;

import java.util.Comparator;

public class ComparatorCatalog implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        CatalogItemModel m = (CatalogItemModel) o;
        CatalogItemModel m2 = (CatalogItemModel) o2;


        // page is compared as text, so a page of 10 sorts before 9.
        return String.valueOf(m.page).compareTo(String.valueOf(m2.page));
    }
}
