// Stand-in for the maker's absent resvalidatelib module (cn.com.teldadex.resvalidatelib.model.
// ResDecryptResultModel): the resource a scanned share key names.
package cn.com.teldadex.resvalidatelib.model;

public class ResDecryptResultModel {

    private final String appInstanceId;
    private final String resourceType;
    private final String resourceId;
    private final int needLogin;

    public ResDecryptResultModel(String appInstanceId, String resourceType, String resourceId, int needLogin) {
        this.appInstanceId = appInstanceId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.needLogin = needLogin;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getNeedLogin() {
        return needLogin;
    }
}
