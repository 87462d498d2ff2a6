/*
 * Hosts an FBReader-based EPUB reader inside EpubReadActivity and keeps that activity's page
 * counters, progress bar and catalog in step with the book. onCreateView binds the reader widget
 * and creates the read timer. onActivityCreated applies margins, style, reader actions and the
 * page-change listener. onBookOpened applies the saved font, brightness and colour settings and
 * builds the flattened catalog. Page changes, the book opening and timer ticks each end in
 * lazyLoad, which sends a read log with the current top-level chapter index and the seconds held
 * in readPageCount. Load errors delete the local file and its download record before closing the
 * activity.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.app.utils.ImageFileAction;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;
import cn.com.teldadex.dz.view.widget.epub.EpubReaderView;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.EpubReaderFragment;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import cn.com.teldadex.dz.view.widget.epub.ScrollEdgeListener;

public class EpubReadingFragment extends EpubReaderFragment {

    private static final String TAG = "MyEpubReaderFragment";
    /**
     * Reader widget from fragment_epub_reader, bound in onCreateView and returned by
     * getReaderView; null until the view is created.
     */
    private EpubReaderView readerView;
    /**
     * Created in onCreateView, started in onStart and unsubscribed in onStop; its listener sends
     * heartbeat logs and periodic read logs.
     */
    private TimerHelper readTimer;
    /**
     * Wall-clock millis of the last read report or reset; the next page change measures elapsed
     * time from here.
     */
    private long lastReadTime;
    /**
     * Despite its name, holds a duration in seconds: time between page changes, 60 on a timer
     * tick, or 0 right after the book opens.
     */
    private int readPageCount;

    /**
     * Told only when onBookOpened finds that the host is not an EpubReadActivity.
     */
    private BookOpenCallback openCallback;
    /**
     * Set in onActivityCreated when the host is EpubReadActivity; notified after each page change,
     * once the activity's counters are updated.
     */
    private PageChangeListener pageChangeListener;


    /**
     * Sets a grey background and the slideOldStyle page-turn animation through the chained
     * setters, then applies margins and repaints.
     */
    private void applyReaderStyle() {
        setBackground(getResources().getColor(R.color.gray_f4f4f4))
                .setPageTurnAnimation("slideOldStyle");
        onReloadRequested();
    }


    /**
     * Only applies the reader style; called once from onActivityCreated.
     */
    private void tryLazyLoad() {
        applyReaderStyle();
    }


    /**
     * Appends tree, then all of its descendants depth-first, to flattenedCatalog, every one at
     * level 1, with the page field set to the node's paragraph index as text. Example: a node B
     * whose child B1 has a child B1a adds B, B1 and B1a in that order.
     */
    private void flattenCatalog(TOCTree tree, ArrayList<FlatCategory> flattenedCatalog) {
        Category cate = new Category();
        cate.setName(tree.getText().trim());
        cate.setPage(String.valueOf(tree.getReference().ParagraphIndex));
        flattenedCatalog.add(new FlatCategory(1, cate));

        List<TOCTree> subTree = tree.subtrees();
        if (subTree != null && subTree.size() > 0) {
            for (TOCTree childNode : subTree) {
                flattenCatalog(childNode, flattenedCatalog);
            }
        }
    }


    /**
     * Pushes the activity's flattened catalog to its adapter; a null or empty list leaves the
     * adapter's current data as it is.
     */
    private void refreshCatalog(EpubReadActivity activity) {
        if (activity.mFlatCategory != null && activity.mFlatCategory.size() > 0) {
            activity.mCatalogAdapter.setData(activity.mFlatCategory);
        }
    }

    /**
     * Sets the bottom and top page margins in pixels from the space_50 and space_75 dimensions,
     * then repaints so the current page is drawn with them.
     */
    private void onReloadRequested() {
        getReaderControler().ViewOptions.BottomMargin.setValue(getResources().getDimensionPixelOffset(R.dimen.space_50));
        getReaderControler().ViewOptions.TopMargin.setValue(getResources().getDimensionPixelOffset(R.dimen.space_75));
        repaint();
    }
    private void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }


    /**
     * A navigation request from the reader toggles the host activity's UI; the cast assumes the
     * host is EpubReadActivity.
     */
    @Override
    public void INavigate() {
        ((EpubReadActivity) getActivity()).toggle();
    }

    /**
     * Hands the base reader the widget inflated in onCreateView; returns null if called before
     * that.
     */
    @Override
    public ZLAndroidWidget getReaderView() {
        return readerView;
    }

    /**
     * Treats the book as unusable: deletes the local EPUB and its download record, then shows a
     * dialog whose close icon and confirm button both dismiss it and finish the activity.
     */
    @Override
    public void handleError(int errorId) {
        AppSettings.getLocalEpubFile(((EpubReadActivity) getActivity()).mIssueInfo).delete();
        if (errorId == 1) {
            LogUtils.logInfo("error_epub");
        }
        // displayMode 1 removes the record through deleteSinglePerson, and any other value through
        // delete; both calls use the "epub" type.
        if (AppSettings.displayMode == 1) {
            DBDownload.getInstance().deleteSinglePerson(((EpubReadActivity) getActivity()).mIssueInfo, "epub");
        } else {
            DBDownload.getInstance().delete(((EpubReadActivity) getActivity()).mIssueInfo, "epub");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
        final ImageView btnCloseIv = view.findViewById(R.id.iv_dialog_close);
        final TextView tvContent = view.findViewById(R.id.tv_dialog_content);
        tvContent.setText("图书加载错误，请重新打开");
        final Button btnConfirm = (Button) view.findViewById(R.id.btn_dialog_confirm);
        builder.setView(view);
        // Not cancelable, so neither the back key nor an outside tap can close the dialog and
        // leave the activity open on the failed book; only the two buttons can.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets only the inflated layout's own background show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }


    /**
     * Turns the table of contents into a flat list. Each top-level node becomes a level 0 entry,
     * followed by all of its descendants at level 1 through flattenCatalog. Example: chapter A
     * (with A1, which has A1a) and chapter B give A/0, A1/1, A1a/1, B/0. The root returned by
     * getCatelogs is not listed itself.
     */
    public ArrayList<FlatCategory> buildFlatCategories() {
        ArrayList<FlatCategory> flatCategories = new ArrayList<>();
        List<TOCTree> oneLevelCatelogs = getCatelogs().subtrees();
        for (TOCTree oneLevelNode : oneLevelCatelogs) {

            List<TOCTree> subTree = oneLevelNode.subtrees();
            Category oneLevelCate = new Category();
            oneLevelCate.setName(oneLevelNode.getText().trim());
            oneLevelCate.setPage(String.valueOf(oneLevelNode.getReference().ParagraphIndex));
            flatCategories.add(new FlatCategory(0, oneLevelCate));

            if (subTree != null && subTree.size() > 0) {
                for (TOCTree treeNode : subTree) {
                    flattenCatalog(treeNode, flatCategories);
                }
            }
        }
        return flatCategories;
    }

    /**
     * 1-based index of the top-level chapter that contains the current reading position.
     */
    public int getCurrentChapterIndex() {
        TOCTree currentCatelog = getCurrentCatelog();
        List<TOCTree> oneLevelCatelogs = getOneLevelCatelogs(getCatelogs());

        // With no current node, no top-level list or at most one top-level chapter, the answer is
        // 1.
        if (currentCatelog == null || oneLevelCatelogs == null || oneLevelCatelogs.size() <= 1) {
            return 1;
        }
        int currentIndex = 0;
        boolean exist = false;
        // Looks for the i whose range, from the start of chapter i up to the start of chapter i+1,
        // holds the current paragraph. The last chapter has no upper bound, so it is reached only
        // by the fallback. Example: with starts 0, 10 and 25, position 12 matches i = 1 and
        // returns 2; position 30 matches nothing, falls to index 2 and returns 3.
        for (int i = 0; i < oneLevelCatelogs.size() - 1; i++) {
            if (currentCatelog.getReference().ParagraphIndex >= oneLevelCatelogs.get(i).getReference().ParagraphIndex && currentCatelog.getReference().ParagraphIndex < oneLevelCatelogs.get(i + 1).getReference().ParagraphIndex) {
                exist = true;
                currentIndex = i;
            }
        }
        if (!exist) {
            currentIndex = oneLevelCatelogs.size() - 1;
        }
        return currentIndex + 1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();

        // Checks the activity's class name rather than its type; on a match the activity itself is
        // registered as the PageChangeListener.
        if (getActivity().getLocalClassName().contains("EpubReadActivity")) {
            setPageChangeListener((EpubReadActivity) getActivity());
        }

        setFirstLineIndent("2em");
        // Registers an image action bound to this fragment and its root view, and removes the two
        // volume-key scroll actions and cancelMenu so those inputs no longer trigger them.
        myFBReaderApp.addAction("image", new ImageFileAction(myFBReaderApp, this, getRootView()));
        myFBReaderApp.removeAction("volumeKeyScrollForward");
        myFBReaderApp.removeAction("volumeKeyScrollBackward");
        myFBReaderApp.removeAction("cancelMenu");
        // Shows a toast at the first or last page when the user scrolls past that edge.
        readerView.setScrollEdgeCallBack(new ScrollEdgeListener() {
            @Override
            public void onScrollLeftEdge() {
                DzApplication.getSingleToast().show(getResources().getString(R.string.reader_first_tip));
            }

            @Override
            public void onScrollRightEdge() {
                DzApplication.getSingleToast().show(getResources().getString(R.string.reader_end_tip));
            }
        });
        // On each page change this refreshes the activity's page totals and progress bar and
        // notifies the listener. It then records the seconds since the last report and sends a
        // read log.
        readerView.setPageChangedListener(new ZLAndroidWidget.PageChangedListener() {
          @Override
          public void changed() {
            Log.e(TAG, "changed");

            EpubReadActivity activity = (EpubReadActivity) getActivity();

            updateProgress(activity);
            activity.mTotalPages = getReaderControler().BookTextView.
            pagePosition().Total;
            activity.mCurrentPage = getReaderControler().BookTextView.
            pagePosition().Current;
            activity.initProgress(activity.mTotalPages, activity.mCurrentPage);
            if (pageChangeListener != null) {
              pageChangeListener.onPageChanged();
            }
            TOCTree treeNode = getReaderControler().getCurrentTOCElement();
            StringBuilder sb = new StringBuilder();
            if (treeNode != null) {
              sb.append(Html.fromHtml(treeNode.getText()));
            }
            // Integer seconds since lastReadTime, truncated: 45,500 ms elapsed gives 45.
            // lastReadTime is reset right after, so the next change measures from this one.
            readPageCount = (int) ((System.currentTimeMillis() - lastReadTime) / 1000);
            lastReadTime = System.currentTimeMillis();
            lazyLoad();
          } });
    }

    @Override
    public void onBookOpened() {
        super.onBookOpened();
        Log.e("TAG", "bindBookService onBookOpened");
        // A host other than EpubReadActivity only gets onNotReady, if a callback is set, and none
        // of the settings below are applied.
        if (!(getActivity() instanceof EpubReadActivity)) {
            if (openCallback != null) {
                openCallback.onNotReady();
            }
            return;
        }

        updateProgress(((EpubReadActivity) getActivity()));
        EpubReadActivity activity = (EpubReadActivity) getActivity();
        activity.mTotalPages = getReaderControler().BookTextView.
        pagePosition().Total;
        activity.mCurrentPage = getReaderControler().BookTextView.
        pagePosition().Current;
        activity.initProgress(activity.mTotalPages, activity.mCurrentPage);
        // Font sizes 44, 48 and 52 get line spacing 15, 16 and 17; other sizes set no line spacing
        // here.
        int size = AppSettings.getFontSizeConfig(AppSettings.getInstanceId());
        LogUtils.logDebug("MyEpubReaderFragment fontSize=%d", size);
        setFontSize(size);
        if (size == 44) {
            setLineSpace(15);
        } else if (size == 48) {
            setLineSpace(16);
        } else if (size == 52) {
            setLineSpace(17);
        }
        setTextAlignmentType(2);
        // With system lighting on, the brightness the reader already reports is set again;
        // otherwise the saved value is applied.
        if (AppSettings.isSystemLightingConfig(AppSettings.getInstanceId())) {
            setIScreenBrightness(getIScreenBrightness());
        } else {
            int brightness = AppSettings.getLightingConfig(AppSettings.getInstanceId());
            LogUtils.logDebug("MyEpubReaderFragment lighting=%d", brightness);
            setIScreenBrightness(brightness);
        }
        int colorValue = AppSettings.getBackgroundConfig(AppSettings.getInstanceId());
        LogUtils.logDebug("MyEpubReaderFragment colorValue=%d", colorValue);
        // Values 0 to 4 pick the matching reader and container background colours, and only 4 uses
        // the second font colour. Any other value leaves the colours unchanged.
        switch (colorValue) {
            case 0:
                setBackground(getResources().getColor(R.color.reader_setting_bg_purewhite));
                setFontColor(getResources().getColor(R.color.reader_setting_fg1));
                ((EpubReadActivity) getActivity()).mReaderContainer.setBackgroundResource(R.color.reader_setting_bg_purewhite);
                break;
            case 1:
                setBackground(getResources().getColor(R.color.reader_setting_bg_daily));
                setFontColor(getResources().getColor(R.color.reader_setting_fg1));
                ((EpubReadActivity) getActivity()).mReaderContainer.setBackgroundResource(R.color.reader_setting_bg_daily);
                break;
            case 2:
                setBackground(getResources().getColor(R.color.reader_setting_bg_eyeprotection));
                setFontColor(getResources().getColor(R.color.reader_setting_fg1));
                ((EpubReadActivity) getActivity()).mReaderContainer.setBackgroundResource(R.color.reader_setting_bg_eyeprotection);
                break;
            case 3:
                setBackground(getResources().getColor(R.color.reader_setting_bg_soft));
                setFontColor(getResources().getColor(R.color.reader_setting_fg1));
                ((EpubReadActivity) getActivity()).mReaderContainer.setBackgroundResource(R.color.reader_setting_bg_soft);
                break;
            case 4:
                setBackground(getResources().getColor(R.color.reader_setting_bg_moon));
                setFontColor(getResources().getColor(R.color.reader_setting_fg2));
                ((EpubReadActivity) getActivity()).mReaderContainer.setBackgroundResource(R.color.reader_setting_bg_moon);
                break;
        }
        if (getActivity() != null && getActivity() instanceof EpubReadActivity) {
            ((EpubReadActivity) getActivity()).updataPage();
        }

        ((EpubReadActivity) getActivity()).mFlatCategory = buildFlatCategories();
        // The flattened catalog is stored on the activity above, then pushed to the catalog
        // adapter if it is non-empty.
        refreshCatalog((EpubReadActivity) getActivity());
        // Resets the duration and the clock, so the first log reports 0 seconds and later page
        // changes count from the moment of opening.
        readPageCount = 0;
        lastReadTime = System.currentTimeMillis();
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the reader widget and creates the read timer; both fields stay null until this
        // runs, which is why onStart and onStop check readTimer.
        View rootView = inflater.inflate(R.layout.fragment_epub_reader, container, false);
        readerView = rootView.findViewById(R.id.epubReaderView);
        readTimer = new TimerHelper(new ReadTimerListener());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (readTimer != null) {
            // Restarts lastReadTime and hands it to the timer each time the fragment starts;
            // onStop unsubscribes the timer.
            lastReadTime = System.currentTimeMillis();
            readTimer.timer(lastReadTime);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (readTimer != null) {
            readTimer.unsubscribe();
        }
    }

    /**
     * Reports a read event. It syncs the timer's observer time with lastReadTime, then logs the
     * resource ids, chapter index, font size, background choice and readPageCount. Any exception,
     * including a host of the wrong type, is printed and swallowed, so page changes and timer
     * ticks carry on.
     */
    public void lazyLoad() {

        if (readTimer != null) {
            readTimer.updateObserverTime(lastReadTime);
        }

        LogUtils.logInfo("log_epub:");
        try {
            int chapterIndex = getCurrentChapterIndex();
            // Nothing is sent when the fragment is detached or the activity has no issue info.
            if (isAdded() && getActivity() != null && ((EpubReadActivity) getActivity()).mIssueInfo != null) {
                IssueInfo issueInfo = ((EpubReadActivity) getActivity()).mIssueInfo;
                ResReadRemark remark = new ResReadRemark(AppSettings.getOrgId(), AppSettings.getUserId(),
                        "", "",
                        AppSettings.getFontSizeConfig(AppSettings.getInstanceId()),
                        AppSettings.getBackgroundConfig(AppSettings.getInstanceId()), readPageCount);
                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(),
                        issueInfo.getResourceId(), issueInfo.getIssueId(), chapterIndex + "", 3, remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOpenCallback(BookOpenCallback callback) {
        openCallback = callback;
    }


    public void updateProgress(@NonNull EpubReadActivity activity) {
        int totalPage = getReaderControler().BookTextView.
        pagePosition().Total;

        int currentPage = getReaderControler().BookTextView.
        pagePosition().Current;

        if (activity.isShowToolbar) {
            StringBuilder sb = new StringBuilder();
            TOCTree treeNode = getReaderControler().getCurrentTOCElement();
            if (treeNode != null) {
                sb.append(Html.fromHtml(treeNode.getText()));
            }
        }
    }

    /**
     * Lets a host that is not an EpubReadActivity learn that the book opened without the reader
     * settings being applied.
     */
    public interface BookOpenCallback {
        void onNotReady();
    }

    public interface PageChangeListener {
        void onPageChanged();
    }


    /**
     * Timer callbacks: onNext sends a heartbeat log with the current chapter, and onTimer records
     * a fixed 60 seconds and sends a read log through lazyLoad.
     */
    private class ReadTimerListener extends TimerHelper.TimerListener {
        @Override
        public void onNext() {
            // A heartbeat is skipped while detached; a wrong host type or missing issue info ends
            // in the catch, and nothing is sent.
            if (isAdded() && getActivity() != null) {
                try {
                    IssueInfo issueInfo = ((EpubReadActivity) getActivity()).mIssueInfo;
                    int chapterIndex = getCurrentChapterIndex();
                    ResReadHeartRemark remark = new ResReadHeartRemark(AppSettings.getOrgId(), AppSettings.getUserId());
                    AliLogHelper.getInstance().logReadHeart(issueInfo.getResourceType(),
                            issueInfo.getResourceId(), issueInfo.getIssueId(), chapterIndex + "", 3, remark);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTimer() {
            // Uses 60 as the duration instead of measuring it, then resets the clock so the next
            // page change counts from this tick.
            readPageCount = 60;
            lastReadTime = System.currentTimeMillis();
            lazyLoad();
        }
    }
}
