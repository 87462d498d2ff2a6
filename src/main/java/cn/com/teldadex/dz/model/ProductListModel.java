/*
 * Pairs a product id with the id of the instance that serves it.
 */
package cn.com.teldadex.dz.model;

/**
 * 机构下某产品对应的实例
 */
public class ProductListModel {

    private String productId;
    private String instanceId;

    public String getProductId() {
        return productId;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
