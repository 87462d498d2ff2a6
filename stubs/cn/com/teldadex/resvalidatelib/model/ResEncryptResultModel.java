// Stand-in for the maker's absent resvalidatelib module (cn.com.teldadex.resvalidatelib.model.
// ResEncryptResultModel): the share link made for a resource.
package cn.com.teldadex.resvalidatelib.model;

public class ResEncryptResultModel {

    private final String wkUrl;

    public ResEncryptResultModel(String wkUrl) {
        this.wkUrl = wkUrl;
    }

    public String getWkUrl() {
        return wkUrl;
    }
}
