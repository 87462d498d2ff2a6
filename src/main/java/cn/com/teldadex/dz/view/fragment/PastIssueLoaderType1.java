/*
 * Fetches the issue list of each year for a type-1 resource on a background thread and stores it
 * in the fragment's issuesByYear under the integer year. For each year it first tries a cached
 * JSON list, then a blocking network request. Once all years are done, it posts
 * IssueLoadedUpdater1 to the UI thread if the fragment is still attached.
 */
package cn.com.teldadex.dz.view.fragment;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

class PastIssueLoaderType1 implements Runnable {
    final List years;
    final PastIssueFragment fragment;

    PastIssueLoaderType1(PastIssueFragment fragment, List years) {
        this.fragment = fragment;
        this.years = years;
    }

    public void run() {
        for (String y : (List<String>) this.years) {
            // The cache key comes from the resource id and the year; for example, resource 42 and
            // year 2019 give history_YearModelList_42_2019.
            String url = "history_YearModelList_{magazineid}_{year}"
                    .replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId()).
                    replace("{magazineid}", String.valueOf(PastIssueFragment.getIssueInfo(this.fragment).getResourceId())).
                    replace("{year}", String.valueOf(y));
            String jsonData = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).getAsString(url);
            // The cache is used only when offline and when stored text exists; online, every year
            // goes to the network.
            if (!(StringUtils.isBlank(jsonData) || NetworkUtils.isConnected(this.fragment.getActivity()))) {
                List cachedIssueInfoList = (List) JsonUtils.fromStringType(jsonData, new CachedIssueListToken1(this).getType());
                // An empty or unparsable cached list falls through to the network request.
                if (!(cachedIssueInfoList == null || cachedIssueInfoList.size() <= 0)) {
                    PastIssueFragment.getIssuesByYear(this.fragment).remove(StringUtils.toInt(y));
                    PastIssueFragment.getIssuesByYear(this.fragment).put(StringUtils.toInt(y), cachedIssueInfoList);
                    continue;
                }
            }

            Call<BaseResponse<List<IssueInfo>>> yearListCall = RetrofitClient.getAltApiService().
                    getYearIssueList("resource/yearList", 1, PastIssueFragment.getIssueInfo(this.fragment).getResourceId(),
                            String.valueOf(y), "");
            try {
                // execute blocks this thread until the response arrives.
                Response<BaseResponse<List<IssueInfo>>> yearListExecute = yearListCall.execute();
                // Only a successful response with a body and data replaces the year's entry;
                // otherwise the year gets no new list.
                if (!(yearListExecute == null || !yearListExecute.isSuccessful() || yearListExecute.body() == null ||
                        (yearListExecute.body()).data == null)) {
                    PastIssueFragment.getIssuesByYear(this.fragment).remove(StringUtils.toInt(y));
                    PastIssueFragment.getIssuesByYear(this.fragment).put(StringUtils.toInt(y), (yearListExecute.body()).data);
                }
            } catch (IOException e) {
                // An I/O failure skips this year, and the loop goes on.
                e.printStackTrace();
            }
        }
        // The UI update is skipped if the fragment was detached during loading.
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new IssueLoadedUpdater1(this));
        }
    }
}
