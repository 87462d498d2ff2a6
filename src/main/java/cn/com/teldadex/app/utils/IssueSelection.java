/*
 * Keeps five process-wide, comma-separated ID lists: four hold issue IDs for resource types 1 to
 * 4, and one holds resource IDs for type 5. They are filled from one of two issue caches or from a
 * single selected issue. Each collect pass resets every list with clear(), appends "id," for each
 * matching entry and then drops the final character of each non-empty list. uploadSelection runs
 * two such passes in a row and sends the current-cache lists with type 2 and the backup-cache
 * lists with type 1 to the same remote path. Every call that collects or selects overwrites all
 * five fields, so readers see only the result of the latest call.
 */
package cn.com.teldadex.app.utils;

import android.os.SystemClock;
import android.util.SparseArray;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;

import io.reactivex.schedulers.Schedulers;

public class IssueSelection {
    /**
     * These fields stay null until clear(), a collect pass or setSelected runs; trimTrailingCommas
     * reads their length, so it must follow one of those.
     */
    public static String typeOneIds;
    public static String typeTwoIds;
    public static String typeThreeIds;
    public static String typeFourIds;
    public static String resourceIds;

    public static void clear(){
        typeOneIds = "";
        typeTwoIds = "";
        typeThreeIds = "";
        typeFourIds = "";
        resourceIds = "";
    }

    public static void collectFromDownloads(){
        SparseArray<IssueInfo> cache = AppSettings.issueBackupCache;

        clear();

        // Entries are visited in ascending key order; a type outside 1 to 5 is skipped, and a null
        // entry throws.
        for (int i = 0, count = cache.size(); i < count; i++) {
            IssueInfo issue = cache.get(cache.keyAt(i));
            switch (issue.getResourceType()){
                case 1:
                    // Issues "7" and "9" of type 1 build "7,9," here, and the trim step then turns
                    // that into "7,9".
                    typeOneIds += issue.getIssueId() + ",";
                    break;
                case 2:
                    typeTwoIds += issue.getIssueId() + ",";
                    break;
                case 3:
                    typeThreeIds += issue.getIssueId() + ",";
                    break;
                case 4:
                    typeFourIds += issue.getIssueId() + ",";
                    break;
                case 5:
                    resourceIds += issue.getResourceId() +",";
                    break;
            }

        }

        trimTrailingCommas();
    }

    /**
     * Buckets entries exactly as collectFromDownloads does, but reads AppSettings.issueCache
     * instead.
     */
    private static void collectFromCache(){
        SparseArray<IssueInfo> cache = AppSettings.issueCache;

        clear();

        for (int i = 0, count = cache.size(); i < count; i++) {
            IssueInfo issue = cache.get(cache.keyAt(i));
            switch (issue.getResourceType()){
                case 1:
                    typeOneIds += issue.getIssueId() + ",";
                    break;
                case 2:
                    typeTwoIds += issue.getIssueId() + ",";
                    break;
                case 3:
                    typeThreeIds += issue.getIssueId() + ",";
                    break;
                case 4:
                    typeFourIds += issue.getIssueId() + ",";
                    break;
                case 5:
                    resourceIds += issue.getResourceId() +",";
                    break;
            }

        }
        trimTrailingCommas();
    }

    /**
     * Removes the last character of each non-empty list whatever that character is, so it must run
     * exactly once per collect pass.
     */
    public static void trimTrailingCommas(){
        if(typeOneIds.length() > 0){
            typeOneIds = typeOneIds.substring(0, typeOneIds.length() - 1);
        }

        if(typeTwoIds.length() > 0){
            typeTwoIds = typeTwoIds.substring(0, typeTwoIds.length() - 1);
        }

        if(typeThreeIds.length() > 0){
            typeThreeIds = typeThreeIds.substring(0, typeThreeIds.length() - 1);
        }

        if(typeFourIds.length() > 0){
            typeFourIds = typeFourIds.substring(0, typeFourIds.length() - 1);
        }

        if(resourceIds.length() > 0){
            resourceIds = resourceIds.substring(0, resourceIds.length() - 1);
        }
    }

    /**
     * Resets all lists and then puts the single ID of the issue into the list for its type, with
     * no trailing comma; a null issue or an unknown type leaves every list empty.
     */
    public static void setSelected(IssueInfo issue){
        clear();

        if(issue == null)
            return;

        switch (issue.getResourceType()) {
            case 1:
                typeOneIds = issue.getIssueId();
                break;
            case 2:
                typeTwoIds = issue.getIssueId();
                break;
            case 3:
                typeThreeIds = issue.getIssueId();
                break;
            case 4:
                typeFourIds = issue.getIssueId();
                break;
            case 5:
                resourceIds = issue.getResourceId();
                break;
        }
    }

    public static void uploadSelection(){

        // Nothing is sent unless displayMode is 1.
        if(AppSettings.displayMode == 1){
            collectFromCache();
            // The lists are read right after the issueCache pass, before collectFromDownloads
            // resets the shared fields for the second request.
            String oneIds = typeOneIds;
            String twoIds = typeTwoIds;
            String threeIds = typeThreeIds;
            String fourIds = typeFourIds;
            String resIds = resourceIds;

            String userKey = PreferenceHelper.getSecureString("userkey", "");
            {//上传后台
                // The request is subscribed on the IO scheduler, so this method continues before
                // the request completes.
                RetrofitClient.getAltUcService()
                        .addPersonDataV2("uc/infoAdd", userKey + "", AppSettings.getInstanceId(), 2, oneIds, twoIds, threeIds, fourIds, resIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> data) {
                                int code = data.code;
                            }

                            @Override
                            protected void showError(String err) {
                            }
                        });
            }

            // Blocks the calling thread for 500 ms between the two requests.
            SystemClock.sleep(500);

            collectFromDownloads();
            oneIds = typeOneIds;
            twoIds = typeTwoIds;
            threeIds = typeThreeIds;
            fourIds = typeFourIds;
            resIds = resourceIds;
            {//上传后台
                // The second request goes through addPersonData with type 1 to the same path as
                // the first.
                RetrofitClient.getAltUcService()
                        .addPersonData("uc/infoAdd", userKey, AppSettings.getInstanceId(), 1, oneIds, twoIds, threeIds, fourIds, resIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> data) {
                                int code = data.code;
                            }

                            @Override
                            protected void showError(String err) {
                            }
                        });
            }
        }

    }

}
