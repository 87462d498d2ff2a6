/*
 * Groups two callback interfaces that report an int status with either a list of message models or
 * a single catalog model.
 */
package cn.com.teldadex.dz.model.db;

import cn.com.teldadex.dz.model.CatalogModel;
import cn.com.teldadex.dz.model.MessageModel;

import java.util.List;

public final class IDBCallBackInterface {
    public interface IDBMessageCallback {
        void onDBMessageCallback(int status, List<MessageModel> models);
    }

    public interface IDBCatalogCallback {
        void onDBCatalogCallback(int status, CatalogModel model);
    }
}
