/*
 * Loads category lists and per-category issue lists for resource types 1, 2 and 3, keeping them in
 * two in-memory caches backed by CacheManager on disk. loadCategories looks in memory, then on
 * disk, then on the network, and then calls prefetchAllIssues, which calls loadIssueList for every
 * cached category. loadIssueList follows the same memory, disk, network order for one category. It
 * writes network results to memory at once and to disk on a background thread. The instance info
 * read once in the constructor supplies the count and id sent in requests.
 */
package cn.com.teldadex.app.utils;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * C - CTRL
 * 控制器
 * 控制期刊，期报，图书的加载，缓存
 */
public class IssueCacheManager {

    /**
     * Created eagerly when the class loads, so the constructor's settings read happens once.
     */
    private static final IssueCacheManager INSTANCE = new IssueCacheManager();
    /**
     * Static and shared by every caller; keys look like "1_42_categoryIssueList" for type 1 and
     * category 42, and values are issue lists parsed from disk or received from the network.
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<>();
    /**
     * Keyed by resource type 1, 2 or 3, each holding that type's category list; the initial
     * capacity of 3 matches those three types.
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>(3);
    /**
     * Read once in the constructor; when null, getCountByType returns 0 and loadIssueList stops
     * before any network request.
     */
    private InstanceInfo.InstanceInfoBean instanceInfo;
    private IssueCacheManager(){
        this.instanceInfo = AppSettings.loadInstanceInfo();
    }

    /**
     * Maps a resource type to a count field of the instance info: 1 magazine, 2 paper, 3 book. Any
     * other type, or missing instance info, gives 0; the result is sent as a string when
     * categories are requested.
     */
    private int getCountByType(int type){
        if(instanceInfo == null){
            return 0;
        }
        int count = 0;
        switch (type){
            case 1:
                count = instanceInfo.getMagazine();
                break;
            case 2:
                count = instanceInfo.getPaper();
                break;
            case 3:
                count = instanceInfo.getBook();
                break;
        }
        return count;
    }
    public static IssueCacheManager getInstance(){
        return INSTANCE;
    }


    /**
     * Requests issue lists for every cached category in type order 1, 3, 2, with checkOffLine true
     * so categories already in memory or on disk skip the network. It requires categoryCache to
     * hold a list for each of types 1, 2 and 3, because each loop calls size() on the result of
     * get.
     */
    private void prefetchAllIssues(){
        // 获取每个类型的期次
        for(int k = 0; k < categoryCache.get(1).size(); k++){
            String categoryId = categoryCache.get(1).get(k).getId();
            loadIssueList(1,categoryId,true);
        }
        for(int k = 0; k < categoryCache.get(3).size(); k++){
            String categoryId = categoryCache.get(3).get(k).getId();
            loadIssueList(3,categoryId,true);
        }

        for(int k = 0; k < categoryCache.get(2).size(); k++){
            String categoryId = categoryCache.get(2).get(k).getId();
            loadIssueList(2,categoryId,true);
        }
    }
    /**
     * 调用 restype  categoryId 获取期刊列表
     * @param resType 1-期刊;2-期报;3-图书
     * @param categoryId 分类id
     * @param checkOffLine 是否检查离线的数据
     * */
    private void loadIssueList(final int resType,@NonNull final String categoryId, boolean checkOffLine) {
        // The key is built from resType and categoryId, so type 2 with category "7" gives
        // "2_7_categoryIssueList"; the same key is used for the memory map and the disk cache.
        final String cacheKey = "{restype}_{categoryid}_categoryIssueList"
                .replace("{username}",AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{restype}",resType+"")
                .replace("{categoryid}",categoryId);
        // isInCache matters only when checkOffLine is true; with false both cache checks are
        // skipped and a request is made whenever instance info exists, replacing the entry on
        // success.
        boolean isInCache = getIssueCache().size() > 0 && getIssueCache().get(cacheKey) != null;
        if(checkOffLine && isInCache){ // 如果缓存中已经有了
            return;
        }
        // 从本地缓存中获取 数据
        String jsonText = CacheManager.getInstance(AppEnvironment.appContext).getString(cacheKey);
        if (checkOffLine && !StringUtils.isBlank(jsonText)) {
            // The parsed disk copy is put into memory, so later calls return at the in-memory
            // check without reading disk again.
            List<IssueInfo> sourceIssueList = (List<IssueInfo>) JsonUtils.fromStringType(jsonText, new TypeToken<List<IssueInfo>>() {
            }.getType());
            getIssueCache().put(cacheKey,sourceIssueList);
            return;
        }

        if(instanceInfo == null){
            LogUtils.logInfo("instanceInfo is null");
            return;
        }
        // The request runs on the io scheduler and its result is handled on the main thread; it
        // sends the path, type, category id and instance id, with the two trailing zeros as given.
        RetrofitClient.getAltApiService().getCategoryIssueList("resource/categoryIssues",
                String.valueOf(resType),
                categoryId,
                String.valueOf(instanceInfo.getId()),0,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void showError(String errorMsg) {
                        //TODO 处理获取异常
                    }

                    @Override
                    protected void handleData(final BaseResponse<List<IssueInfo>> response) {
                        // An empty or missing list is not cached, so the next call for this key
                        // asks the network again.
                        if (response == null || response.data == null || response.data.size() <= 0) {
                            return;
                        }

                        IssueCacheManager.getIssueCache().put(cacheKey, response.data);

                        // Only the disk write moves to a new thread; the memory put above has
                        // already happened on the main thread, so readers of the map see the data
                        // before it is persisted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CacheManager.getInstance(AppEnvironment.appContext).put(cacheKey, JsonUtils.toJson2(response.data), 60 * 60 * 24); // 1天
                            }
                        }).start();
                    }
                });
    }

    /**
     * 根据resType 加载分类列表
     * @param resType 1-期刊;2-期报;3-图书
     */
    private void loadCategories(final int resType){
        // A type already in memory skips all loading and goes straight to prefetching issues.
        if (categoryCache.size() > 0 && categoryCache.get(resType) != null && categoryCache.get(resType).size() > 0){
            prefetchAllIssues();
            return;
        }
        // Uses the same key format as the write in onNext, for example "3_categoryList" for type
        // 3, so a later call finds the stored list on disk.
        final String cacheKey = "{restype}_categoryList"
                .replace("{username}",AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{restype}",resType+"");
        String cacheCategoryListJson = CacheManager.getInstance(AppEnvironment.appContext).getString(cacheKey);
        if(!StringUtils.isBlank(cacheCategoryListJson)){
            List<Category> categoryList = (List<Category>)JsonUtils.fromStringType(cacheCategoryListJson,new TypeToken<List<Category>>(){}.getType());
            categoryCache.put(resType,categoryList);
            prefetchAllIssues();
            return;
        }
        // Both subscribeOn and observeOn use the io scheduler, so onNext, the categoryCache put
        // and prefetchAllIssues all run off the main thread.
        RetrofitClient.getAltApiService().getCategoryList("resource/categoryList",
                resType,
                String.valueOf(getCountByType(resType)),"0")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<BaseResponse<List<Category>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<List<Category>> response) {
                        LogUtils.logDebug("initTypeMagazine %s", JsonUtils.toJson2(response));
                        // set category cache
                        if (response == null || response.data == null || response.data.size() <= 0) {
                            return;
                        }
                        // Only a non-empty list is stored; a null or empty response leaves this
                        // type absent and skips prefetching.
                        categoryCache.put(resType,response.data);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String key = "{restype}_categoryList"
                                        .replace("{username}",AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                                        .replace("{restype}",resType+"");
                                CacheManager.getInstance(AppEnvironment.appContext).put(key,JsonUtils.toJson2(response.data),60 * 60 * 24);
                            }
                        }).start();
                        prefetchAllIssues();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the shared static map object itself, so package callers read and write the same
     * entries the loaders use.
     */
    static HashMap getIssueCache(){
        return IssueCacheManager.issueCache;
    }
}
