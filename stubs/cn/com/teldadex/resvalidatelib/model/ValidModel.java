// Stand-in for the maker's absent resvalidatelib module (cn.com.teldadex.resvalidatelib.model.
// ValidModel): the answer of the entitlement check ResValidateApi.validateResource. The stand-in
// grants no entitlement, so a ValidModel is never valid.
package cn.com.teldadex.resvalidatelib.model;

public class ValidModel {

    private final boolean valid = false;

    public boolean isValid() {
        return valid;
    }
}
