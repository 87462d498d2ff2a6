/*
 * Plugs a custom EpubReaderView into the base EPUB reader fragment and adapts the reader to its
 * host activity. When a book opens, it posts a flattened table of contents on the default
 * EventBus. If the host is EpubReadActivity, it also pushes page counts, font size, line spacing,
 * brightness and theme colours from UserSession into the reader and the activity. onCreateView
 * must run before getReaderView returns a widget. onActivityCreated adds the reader actions, the
 * edge toasts and a page-change listener that keeps the activity's page fields and progress
 * current and reports the chapter number. A load error deletes the downloaded file and its record,
 * then shows a dialog that closes the activity.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.FlatCategorys;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.utils.ImageAction;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;
import cn.com.teldadex.dz.view.widget.epub.EpubReaderView;
import cn.com.teldadex.dz.view.widget.epub.ScrollEdgeListener;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.EpubReaderFragment;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.greenrobot.eventbus.EventBus;

public class MyEpubReaderFragment extends EpubReaderFragment {
    private static final String logTag = "MyEpubReaderFragment";
    /**
     * Called only from onBookOpened, and only when the host is not an EpubReadActivity.
     */
    private MyEpubReaderFragment.ReadyListener openedListener;
    /**
     * Set in onActivityCreated only when the host's local class name contains "EpubReadActivity";
     * otherwise it stays null and the page-change listener skips it.
     */
    private MyEpubReaderFragment.PageChangeListener pageChangedListener;
    /**
     * Assigned in onCreateView; stays null until then.
     */
    private EpubReaderView epubReaderView;


    /**
     * Hands the base fragment the widget inflated in onCreateView; returns null if called before
     * the view exists.
     */
    @Override
    public ZLAndroidWidget getReaderView() {
        return epubReaderView;
    }

    public void setOpenedListener(MyEpubReaderFragment.ReadyListener openedListener) {
        this.openedListener = openedListener;
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface PageChangeListener {
        void onPageChanged();
    }

    @Override
    public void onBookOpened() {
        super.onBookOpened();
        // Posted before the host check, so subscribers get the table of contents whichever
        // activity hosts the fragment.
        EventBus.getDefault().post(new FlatCategorys(buildFlatCategories()));



        // Other hosts only get the ready callback; every reader style setting below applies only
        // inside EpubReadActivity.
        if (!(getActivity() instanceof EpubReadActivity)) {
            if (openedListener != null)
                openedListener.onReady();
        } else {
            // Page text and progress are refreshed from the text view's current page position
            // before the style changes below re-layout the book.
            updatePageInfo((EpubReadActivity) getActivity());
            ((EpubReadActivity) getActivity()).mTotalPages = getReaderControler().BookTextView.pagePosition().Total;
            ((EpubReadActivity) getActivity()).mCurrentPage = getReaderControler().BookTextView.pagePosition().Current;
            ((EpubReadActivity) getActivity()).initProgress(((EpubReadActivity) getActivity()).mTotalPages,
                    ((EpubReadActivity) getActivity()).mCurrentPage);

            // Line spacing changes only for sizes 44, 48 and 52 (to 15, 16 and 17); any other size
            // keeps the spacing the reader already has.
            int fontSize = UserSession.getFontSize(UserSession.getContext());
            LogUtils.logFormat("MyEpubReaderFragment fontSize=%d", fontSize);
            setFontSize(fontSize);
            if (fontSize == 44) {
                setLineSpace(15);
            } else if (fontSize == 48) {
                setLineSpace(16);
            } else if (fontSize == 52) {
                setLineSpace(17);
            }
            setTextAlignmentType(2);
            // With system brightness followed, the reader's current brightness is written back
            // unchanged; otherwise the stored user value is applied.
            if (UserSession.isFollowSystemBrightness(UserSession.getContext())) {
                setIScreenBrightness(getIScreenBrightness());
            } else {
                int lighting = UserSession.getBrightness(UserSession.getContext());
                LogUtils.logFormat("MyEpubReaderFragment lighting=%d", lighting);
                setIScreenBrightness(lighting);
            }

            // Theme values 0–4 each set the reader background, the font colour and the activity
            // container background; 0–3 share one font colour and 4 uses the other. Any other
            // value leaves all three as they are.
            int colorValue = UserSession.getReaderTheme(UserSession.getContext());
            LogUtils.logFormat("MyEpubReaderFragment colorValue=%d", colorValue);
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
            ((EpubReadActivity) getActivity()).mFlatCategory = buildFlatCategories();
            updateCatalogAdapter((EpubReadActivity) getActivity());
            reportReadingLog();
        }



    }

    @Override
    public void handleError(int errorCode) {
        // Assumes an EpubReadActivity host; the stored issue file is deleted first, so reopening
        // will not reuse the same local copy.
        UserSession.getIssueFile(((EpubReadActivity) getActivity()).mIssueInfo).delete();
        if (errorCode == 1) {
            LogUtils.e("error_epub");
        }
        // Remove the broken download record from the store matching the account type
        if (UserSession.accountType == 1) {
            DBDownload.getInstance().deleteSinglePerson(((EpubReadActivity) getActivity()).mIssueInfo,
                    "epub");
        } else {
            DBDownload.getInstance().delete(((EpubReadActivity) getActivity()).mIssueInfo,
                    "epub");
        }

        // Not cancelable, so only the close image or the confirm button dismisses it, and both
        // also finish the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(),
                R.layout.dialog_no_login_has_closeimg, null);
        final ImageView closeImage = (ImageView) dialogView.findViewById(R.id.iv_dialog_close);
        TextView loginText = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        loginText.setText("图书加载错误，请重新打开");
        Button loginBtn = (Button) dialogView.findViewById(R.id.btn_dialog_confirm);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_epub_reader, container, false);
        epubReaderView = (EpubReaderView) rootView.findViewById(R.id.epubReaderView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base setup: sets a grey background, the slide page-turn animation and the
        // top and bottom margins, then repaints.
        initReaderStyle();
        if (getActivity().getLocalClassName().contains("EpubReadActivity")) {
            this.setPageChangedListener((EpubReadActivity) getActivity());
        }
        setFirstLineIndent("2em");
        // The image action gets this fragment and the root view. Removing the volume-key scroll
        // and cancel-menu actions leaves those keys unhandled by the reader.
        myFBReaderApp.addAction("image", new ImageAction(myFBReaderApp, this, getRootView()));
        myFBReaderApp.removeAction("volumeKeyScrollForward");
        myFBReaderApp.removeAction("volumeKeyScrollBackward");
        myFBReaderApp.removeAction("cancelMenu");

        // Shows a tip toast when a swipe hits the last page (right edge) or the first page (left
        // edge).
        epubReaderView.setScrollEdgeCallBack(new ScrollEdgeListener() {
            @Override
            public void onScrollRightEdge() {
                ToastUtils.makeText(getActivity(), getResources().getString(R.string.reader_end_tip), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onScrollLeftEdge() {
                ToastUtils.makeText(getActivity(), getResources().getString(R.string.reader_first_tip), Toast.LENGTH_SHORT).show();
            }
        });

        epubReaderView.setPageChangedListener(new ZLAndroidWidget.PageChangedListener() {
            @Override
            public void changed() {
                Log.e(logTag, "changed");
                // Casts the host without a check, so this listener assumes an EpubReadActivity
                // host.
                EpubReadActivity epubReadActivity = (EpubReadActivity) getActivity();
                updatePageInfo(epubReadActivity);
                epubReadActivity.mTotalPages = getReaderControler().BookTextView.pagePosition().Total;
                epubReadActivity.mCurrentPage = getReaderControler().BookTextView.pagePosition().Current;

                epubReadActivity.initProgress(epubReadActivity.mTotalPages, epubReadActivity.mCurrentPage);
                // The host's own callback runs after its page fields and progress have been
                // updated, so it sees the new values.
                if (pageChangedListener != null) pageChangedListener.onPageChanged();

                TOCTree currentTree = getReaderControler().getCurrentTOCElement();
                final StringBuilder title = new StringBuilder();
                if (currentTree != null) {
                    title.append(Html.fromHtml(currentTree.getText()));
                }
                // Fires a reading report on every page change, in addition to the one sent when
                // the book opens.
                reportReadingLog();
            }
        });
    }

    private void setPageChangedListener(MyEpubReaderFragment.PageChangeListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    // 1-based index of the top-level chapter containing the current position
    public int getCurrentChapterNumber() {
        // Stays 0 when there is no current element, no chapter list, or at most one chapter, so
        // the method returns 1 in those cases.
        int result = 0;
        TOCTree tocTree = this.getCurrentCatelog();
        List<TOCTree> chapterList = getOneLevelCatelogs(this.getCatelogs());
        if (tocTree != null && chapterList != null && chapterList.size() > 1) {
            boolean find = false;
            // Tests each half-open range [start of i, start of i+1) by paragraph index; no range
            // exists for the last chapter. Example: starts at paragraphs 0, 10 and 25 with current
            // 12 gives i=1, returning 2. Current 30 matches nothing, so the last chapter is used
            // and 3 is returned.
            for (int i = 0; i < chapterList.size() - 1; ++i) {
                if (tocTree.getReference().ParagraphIndex
                        >= chapterList.get(i).getReference().ParagraphIndex
                        && tocTree.getReference().ParagraphIndex
                        < chapterList.get(i + 1).getReference().ParagraphIndex) {
                    find = true;
                    result = i;
                }
            }
            // Any position not inside a range, including one at or after the last chapter start or
            // before the first, is counted as the last chapter.
            if (!find) {
                result = chapterList.size() - 1;
            }
        }

        return result + 1;
    }

    public void reportReadingLog() {
        LogUtils.e("log_epub:");
        // Sends the 1-based chapter number with the host's issue info and the fixed values 20007
        // and 3; assumes an EpubReadActivity host.
        TrackUtils.report(this.getCurrentChapterNumber(),
                ((EpubReadActivity) getActivity()).mIssueInfo, 20007, 3);
    }

    /**
     * Flattens the TOC depth-first in reading order, marking top-level entries with level 0 and
     * every deeper entry with level 1. The page field holds the paragraph index as text, not a
     * page number. Example: A(0) > A.1(4) > A.1.a(6) yields (0,A,"0"), (1,A.1,"4"), (1,A.1.a,"6").
     */
    public ArrayList<FlatCategory> buildFlatCategories() {
        ArrayList<FlatCategory> flatCategoryList = new ArrayList<>();
        List<TOCTree> list = getCatelogs().subtrees();
        for (TOCTree tocTree : list) {
            List<TOCTree> subTrees = tocTree.subtrees();
            org.geometerplus.fbreader.bookmodel.TOCTree tree = (org.geometerplus.fbreader.bookmodel.TOCTree) tocTree;
            cn.com.teldadex.dz.model.Category category = new cn.com.teldadex.dz.model.Category();
            category.setName(tree.getText().trim());
            category.setPage(String.valueOf(tocTree.getReference().ParagraphIndex));
            flatCategoryList.add(new FlatCategory(0, category));
            if (subTrees != null && subTrees.size() > 0) {
                for (TOCTree subTree : subTrees) {
                    appendCategory(subTree, flatCategoryList);
                }
            }
        }
        return flatCategoryList;
    }

    /**
     * Adds the node at level 1, then recurses into its children, so depth below the first level is
     * not kept in the list.
     */
    private void appendCategory(TOCTree tocTree, ArrayList<FlatCategory> flatCategoryList) {
        TOCTree tree = tocTree;
        org.geometerplus.fbreader.bookmodel.TOCTree tree2 = (org.geometerplus.fbreader.bookmodel.TOCTree) tree;
        cn.com.teldadex.dz.model.Category cat = new cn.com.teldadex.dz.model.Category();
        cat.setName(tree2.getText().trim());
        cat.setPage(String.valueOf(tocTree.getReference().ParagraphIndex));
        flatCategoryList.add(new FlatCategory(1, cat));
        List<TOCTree> subTrees = tocTree.subtrees();
        if (subTrees != null && subTrees.size() > 0) {
            for (TOCTree subTree : subTrees) {
                appendCategory(subTree, flatCategoryList);
            }
        }
    }

    private void initReaderStyle() {
        applyBackgroundStyle();
    }

    private void applyBackgroundStyle() {
        // setBackground returns an object that takes the page-turn animation in the same chain.
        setBackground(getResources().getColor(R.color.gray_f4f4f4))
                .setPageTurnAnimation("slideOldStyle");
        applyMargins();
    }

    private void applyMargins() {
        // Margins come from dimension resources in pixels; the repaint afterwards makes the new
        // margins visible at once.
        getReaderControler().ViewOptions.BottomMargin.setValue(getResources().getDimensionPixelOffset(R.dimen.space_50));
        getReaderControler().ViewOptions.TopMargin.setValue(getResources().getDimensionPixelOffset(R.dimen.space_75));
        repaint();
    }

    /**
     * Tapping to navigate toggles the host activity's menu state instead of the reader's own
     * navigation; assumes an EpubReadActivity host.
     */
    @Override
    public void INavigate() {
        ((EpubReadActivity) getActivity()).toggle();
    }

    public void updatePageInfo(@NonNull EpubReadActivity readingActivity) {
        int totalPages = getReaderControler().BookTextView.pagePosition().Total;
        int currentPages = getReaderControler().BookTextView.pagePosition().Current;

        // The page position is read first, but nothing more is built while the host's toolbar is
        // hidden.
        if (!readingActivity.isShowToolbar) {
            return;
        }

        // Builds text of the form "current/total", with two spaces and the current TOC title
        // appended when one exists, for example "12/240  Chapter 3".
        final StringBuilder progress = new StringBuilder();

        progress.append(currentPages);
        progress.append("/");
        progress.append(totalPages);

        TOCTree currentTree = getReaderControler().getCurrentTOCElement();
        final StringBuilder title = new StringBuilder();
        if (currentTree != null) {
            title.append(Html.fromHtml(currentTree.getText()));
            progress.append("  ");
            progress.append(title);
        }
    }

    private void updateCatalogAdapter(EpubReadActivity readingActivity) {
        // A null or empty list returns early, so the adapter keeps whatever data it already had.
        if (readingActivity.mFlatCategory == null || readingActivity.mFlatCategory.size() <= 0) {
            return;
        }

        readingActivity.mCatalogAdapter.setData(readingActivity.mFlatCategory);
    }
}
