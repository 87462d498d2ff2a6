/*
 * Shares an issue as a web card through the Umeng share board. shareIssue turns the issue type
 * name into a numeric code and asks ResValidateApi for an encrypted share URL. On success it
 * builds a UMWeb with the issue's names, the app logo and a description, then opens a board
 * listing SINA, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ and QZONE. Clicking a platform starts
 * the actual share, whose outcome is shown as a toast, and records the chosen channel through
 * AliLogHelper. The activity passed to the constructor is the context for every toast, image and
 * share action.
 */
package cn.com.teldadex.app.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.resvalidatelib.ResValidateApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ResEncryptResultModel;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ShareRemark;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {
    /**
     * Context for the share board, thumbnail, toasts and runOnUiThread calls; it is never replaced
     * after construction.
     */
    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * issueType must be non-null, and after mapping it must be a number. Names other than the five
     * listed pass through unchanged, so "7" works but "video" makes Integer.parseInt throw
     * NumberFormatException. The issue's resource id and issue id must also be numeric strings.
     */
    public void shareIssue(final String title, final IssueInfo issue, String issueType, final int shareType) {
        // Maps type names to the codes sent with the request: "epub" becomes "1" and "voice"
        // becomes "4".
        if (issueType.equals("image")) {
            issueType = "3";
        } else if (issueType.equals("epub")) {
            issueType = "1";
        } else if (issueType.equals("paper")) {
            issueType = "2";
        } else if (issueType.equals("audio")) {
            issueType = "5";
        } else if (issueType.equals("voice")) {
            issueType = "4";
        }
        //设置分享
        ResValidateApi.requestEncryptResource(String.valueOf(AppSettings.getInstanceId())
                , null, Integer.parseInt(issue.getResourceId()), Integer.parseInt(issue.getIssueId())
                , issue.getResourceType(), Integer.parseInt(issueType), 1, new IDataBack<ResEncryptResultModel>() {
                    // The share URL arrives through onBack. A null model or an empty wkUrl counts
                    // as failure and only shows the toast.
                    @Override
                    public void onBack(ResEncryptResultModel resEncryptResultModel) {
                        if (resEncryptResultModel != null && !TextUtils.isEmpty(resEncryptResultModel.getWkUrl())) {
                            String shareUrl = resEncryptResultModel.getWkUrl();
                            LogUtils.logError("tymy shareUrl= " + shareUrl);
                            final UMWeb web = new UMWeb(shareUrl);
                            // Resource and issue names are joined with no separator, so "Daily"
                            // and "No.5" give "DailyNo.5".
                            web.setTitle(issue.getResourceName() + issue.getIssueName());
                            web.setThumb(new UMImage(getActivity(), R.drawable.logo));
                            String summary = org.apache.commons.lang.StringEscapeUtils.escapeXml(title);
                            web.setDescription(TextUtils.isEmpty(summary) ? title : summary);
                            // shareType 0 describes the card with the issue text, or an empty
                            // string when that text is blank. Any other value uses the title as
                            // given.
                            if (shareType == 0) {
                                web.setDescription(StringUtils.isBlank(issue.getText()) ? "" : issue.getText());
                            } else {
                                web.setDescription(title);
                            }
                            // The board lists these six platforms in this order, and the same
                            // UMWeb is used for whichever one is clicked.
                            new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.SINA
                                    , SHARE_MEDIA.WEIXIN
                                    , SHARE_MEDIA.WEIXIN_CIRCLE
                                    , SHARE_MEDIA.WEIXIN_FAVORITE
                                    , SHARE_MEDIA.QQ
                                    , SHARE_MEDIA.QZONE)
                                    .setShareboardclickCallback(new ShareBoardlistener() {
                                        @Override
                                        public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                                            // The two copy entries start no share. The channel
                                            // logging after this block runs for every click.
                                            if (!snsPlatform.mShowWord.equals("umeng_sharebutton_copy")
                                                    && !snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                                                // The fixed text is sent together with the web card,
                                                // and the callback reports the outcome for the
                                                // chosen platform.
                                                new ShareAction(getActivity()).withText("示例应用")
                                                        .withMedia(web)
                                                        .setPlatform(share_media)
                                                        .setCallback(new UMShareListener() {
                                                            @Override
                                                            public void onStart(SHARE_MEDIA share_media) {
                                                            }

                                                            @Override
                                                            public void onResult(SHARE_MEDIA share_media) {
                                                                // Toasts are posted through runOnUiThread so they
                                                                // show on the main thread, whichever thread delivers
                                                                // the callback.
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Saving to WEIXIN_FAVORITE gets the
                                                                        // saved-to-favourites message; every other platform
                                                                        // gets the share-success message.
                                                                        if (share_media.name().equals("WEIXIN_FAVORITE")) {
                                                                            DzApplication.getSingleToast().show("收藏成功");
                                                                        } else {
                                                                            DzApplication.getSingleToast().show("分享成功");
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                                                if (throwable != null) {
                                                                    // The throwable may be null, so its message is
                                                                    // logged only when one is present.
                                                                    Log.d("throw", "throw:" + throwable.getMessage());
                                                                }
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        DzApplication.getSingleToast().show("分享失败");
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onCancel(SHARE_MEDIA share_media) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        DzApplication.getSingleToast().show("分享取消");
                                                                    }
                                                                });
                                                            }
                                                        })
                                                        .share();
                                            }

                                            // share channel code used by the share log
                                            int trueShareType = 0;
                                            // Codes per platform are SINA 1, WEIXIN 2,
                                            // WEIXIN_CIRCLE 3, WEIXIN_FAVORITE 4, QQ 5 and QZONE
                                            // 6. Any other platform stays 0.
                                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                                trueShareType = 2;
                                            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                                trueShareType = 3;
                                            } else if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                                trueShareType = 4;
                                            } else if (share_media == SHARE_MEDIA.SINA) {
                                                trueShareType = 1;
                                            } else if (share_media == SHARE_MEDIA.QQ) {
                                                trueShareType = 5;
                                            } else if (share_media == SHARE_MEDIA.QZONE) {
                                                trueShareType = 6;
                                            }
                                            ShareRemark shareRemark = new ShareRemark(trueShareType);
                                            // Logged at click time, before the outcome is known,
                                            // so cancelled and failed shares are recorded too.
                                            AliLogHelper.getInstance().logShare(issue.getResourceType(), issue.getResourceId(), issue.getIssueId(), shareRemark);
                                        }
                                    }).open();
                        } else {
                            Toast.makeText(getActivity(), "获取分享链接失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(String s) {
                        // Appends the failure reason s to the same message shown when no URL comes
                        // back.
                        Toast.makeText(getActivity(), "获取分享链接失败！" + s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private Activity getActivity() {
        return activity;
    }
}
