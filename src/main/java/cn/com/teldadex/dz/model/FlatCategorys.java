/*
 * Holds a list of FlatCategory entries, storing the passed list as given rather than a copy.
 */
package cn.com.teldadex.dz.model;

import java.util.ArrayList;

public class FlatCategorys {

    public final ArrayList<FlatCategory> mFlatCategorys;

    public FlatCategorys(ArrayList<FlatCategory> flatCategorys) {
        mFlatCategorys = flatCategorys;
    }
}
