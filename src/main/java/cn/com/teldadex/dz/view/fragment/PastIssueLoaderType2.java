/*
 * Fetches the issue list of each year for a type-2 resource on a background thread and stores it
 * in the fragment's issuesByYear under the integer year. For each year it tries a cached JSON list
 * first, then a blocking network request. When all years are done, it posts IssueLoadedUpdater to
 * the UI thread if the fragment is still attached.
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

class PastIssueLoaderType2 implements Runnable {
    final List years;
    final PastIssueFragment fragment;

    PastIssueLoaderType2(PastIssueFragment fragment, List years) {
        this.fragment = fragment;
        this.years = years;
    }

    public void run() {
        for (String y : (List<String>) this.years) {
            // The cache key uses the issue id and the year, while the request below uses the
            // resource id; for example, issue id 88 and year 2020 give 88_2020_issueinfo.
            String url = "{issueid}_{year}_issueinfo".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                    .replace("{issueid}", PastIssueFragment.getIssueInfo(this.fragment).getIssueId()).replace("{year}", y);
            String jsonData = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).getAsString(url);
            // Cached text is used only while offline; with a connection, every year is fetched
            // from the network.
            if (!(StringUtils.isBlank(jsonData) || NetworkUtils.isConnected(this.fragment.getActivity()))) {
                List cachedIssueInfoList = (List) JsonUtils.fromStringType(jsonData, new CachedIssueListToken(this).getType());
                // An empty or unparsable cached list falls through to the network request.
                if (!(cachedIssueInfoList == null || cachedIssueInfoList.size() <= 0)) {
                    PastIssueFragment.getIssuesByYear(this.fragment).remove(StringUtils.toInt(y));
                    PastIssueFragment.getIssuesByYear(this.fragment).put(StringUtils.toInt(y), cachedIssueInfoList);
                    continue;
                }
            }
            // The year string is sent as it stands, and type 2 selects this resource kind on the
            // server.
            Call<BaseResponse<List<IssueInfo>>> call = RetrofitClient.getAltApiService().getYearIssueList("resource/yearList", 2, PastIssueFragment.getIssueInfo(this.fragment).getResourceId(), y, "");
            try {
                // execute blocks this background thread until the response arrives.
                Response<BaseResponse<List<IssueInfo>>> response = call.execute();
                if (response != null) {
                    if (response.isSuccessful()) {
                        // Only a body with non-null data replaces the year's entry; otherwise that
                        // year gets no new list.
                        if (!(((BaseResponse) response.body()) == null || ((BaseResponse) response.body()).data == null)) {
                            PastIssueFragment.getIssuesByYear(this.fragment).remove(StringUtils.toInt(y));
                            PastIssueFragment.getIssuesByYear(this.fragment).put(StringUtils.toInt(y), (List) ((BaseResponse) response.body()).data);
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O failure skips this year, and the loop goes on.
                e.printStackTrace();
            }
        }
        // Posting is skipped when the fragment is no longer added or has no activity.
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new IssueLoadedUpdater(this));
        }
    }
}
