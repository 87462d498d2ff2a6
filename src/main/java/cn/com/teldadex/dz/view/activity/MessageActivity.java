/*
 * Shows stored messages in two tabs, notices and recommendations, each a fragment in a pager.
 * Messages are read from MessageStore, the undeleted ones are split by type into two lists, and
 * allMessages is rebuilt as notices followed by recommendations; setupTabs passes these lists to
 * the fragments as arguments. The toolbar's edit text toggles edit mode on the fragment of the
 * current page, and leaving through the return area or the back button sets result code 2.
 * onDBMessageCallback rebuilds the lists from database data and then rebuilds the tabs.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.db.IDBCallBackInterface;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.dz.view.adapter.HomePairPagerAdapter;
import cn.com.teldadex.dz.view.fragment.MessageFragment;
import cn.com.teldadex.dz.view.fragment.MessageFragment2;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageActivity extends BaseActivity implements IDBCallBackInterface.IDBMessageCallback {

    /**
     * All three lists are refilled in place by getMessageFromFile and onDBMessageCallback rather
     * than replaced.
     */
    private ArrayList<MessageModel> allMessages = new ArrayList<>();
    private ArrayList<MessageModel> recommendMessages = new ArrayList<>();
    private ArrayList<MessageModel> noticeMessages = new ArrayList<>();

    Toolbar toolbar;
    TextView titleView;
    ImageView titleImage, titleTrailImage;
    public XTabLayout mTabLayout;
    public ForbidScrollViewPager mViewPager;
    public TextView someTv;
    LinearLayout returnLayout;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();


    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        titleImage = (ImageView) findViewById(R.id.common_toolbar_title_img);
        titleTrailImage = (ImageView) findViewById(R.id.common_toolbar_title_trail);

        mViewPager = (ForbidScrollViewPager) findViewById(R.id.vp_messagecontainer);
        mTabLayout = (XTabLayout) findViewById(R.id.messagecontainer_pager_tabs);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 has the same value as MainActivity.MESSAGE_RESULT; back presses
                // return the same code.
                setResult(2);
                MessageActivity.this.finish();
            }
        });
        someTv = (TextView) findViewById(R.id.someTv);

        someTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode on the page currently shown, handing someTv to that fragment.
                editCurrentMessages();
            }
        });
        toolbar.setTitle("");

        someTv.setVisibility(View.VISIBLE);
        someTv.setText(getText(R.string.mydata_editor));

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getText(R.string.message));

        loadData();

    }

    /**
     * Returns the src value of the first img tag in htmlStr, or null when there is no tag or the
     * tag has no quoted src. Example: for <img class="a" src="x.png"/>, group 2 holds the
     * attributes class="a" src="x.png", and the second pattern's group 3 gives x.png.
     */
    public String getImgSrc(String htmlStr) {
        String img = "";
        List<String> imgList = new ArrayList<String>();
        Pattern pattern;
        Matcher matcher;
        String patternStr = "<(img|IMG)(.*?)(/>|></img>|>)";
        pattern = Pattern.compile(patternStr);
        matcher = pattern.matcher(htmlStr);
        String str = null;
        if (matcher.find()) {
            img = matcher.group(2);
            pattern = Pattern.compile("(src|SRC)=(\"|\')(.*?)(\"|\')");
            matcher = pattern.matcher(img);
            if (matcher.find()) {

                str = matcher.group(3);
            }
        }
        return str;
    }

    /**
     * The lists must be filled before setupTabs puts them into the fragments' arguments.
     */
    private void loadData() {
        getMessageFromFile();
        setupTabs();

    }

    public void getMessageFromFile() {
        List<MessageModel> messages = MessageStore.loadMessages();
        // When nothing is loaded, the two lists keep whatever they held before, and allMessages is
        // still rebuilt from them below.
        if (messages != null && messages.size() > 0) {
            recommendMessages.clear();
            noticeMessages.clear();
            for (MessageModel message : messages) {
                // Only undeleted messages of type 1 (recommendations) and type 2 (notices) are
                // kept; any other type is dropped.
                if (message.isDelete == 0 && message.type == 1) {
                    recommendMessages.add(message);
                } else if (message.isDelete == 0 && message.type == 2) {
                    noticeMessages.add(message);
                }
            }


        }
        // Notices come first in allMessages, then recommendations.
        allMessages.clear();
        allMessages.addAll(noticeMessages);
        allMessages.addAll(recommendMessages);

    }

    /**
     * Page 0 is the notice fragment and page 1 the recommendation fragment; editCurrentMessages
     * casts by this order. A new adapter is built on each call, so calling this again after the
     * lists change replaces the pages.
     */
    private void setupTabs() {
        Fragment fragment2 = MessageFragment2.newInstance();
        Bundle bundle2 = new Bundle();
        bundle2.putParcelableArrayList("recommendmessage", recommendMessages);
        bundle2.putParcelableArrayList("allmessage", allMessages);
        fragment2.setArguments(bundle2);
        Fragment fragment = MessageFragment.newInstance();
        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList("noticemessage", noticeMessages);
        bundle1.putParcelableArrayList("allmessage", allMessages);
        fragment.setArguments(bundle1);
        fragments.clear();
        fragments.add(fragment);
        fragments.add(fragment2);
        tabTitles.clear();
        tabTitles.add("通知");
        tabTitles.add("推荐");
        HomePairPagerAdapter adapter = new HomePairPagerAdapter(
                getSupportFragmentManager(), fragments, tabTitles);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(XTabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(XTabLayout.GRAVITY_FILL);
        mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        mViewPager.setCurrentItem(0);
    }

    void editCurrentMessages() {

        // Pages other than 0 and 1 are ignored.
        if (mViewPager.getCurrentItem() == 0) {
            MessageFragment mMessageFragment = (MessageFragment) fragments.get(0);
            mMessageFragment.toggleEditMode(someTv);
        } else if (mViewPager.getCurrentItem() == 1) {
            MessageFragment2 mRecommendMessageFragment = (MessageFragment2) fragments.get(1);
            mRecommendMessageFragment.toggleEditMode(someTv);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        setResult(2);
        super.onBackPressed();
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {

    }

    @Override
    public void onDBMessageCallback(int i, List<MessageModel> data) {
        // A value of -1 skips rebuilding the lists, but the tabs are rebuilt either way from the
        // current lists. Null or empty data empties both lists.
        if (i != -1) {
            recommendMessages.clear();
            noticeMessages.clear();
            if (data != null && data.size() > 0) {
                for (MessageModel message : data) {
                    if (message.isDelete == 0 && message.type == 1) {
                        recommendMessages.add(message);
                    } else if (message.isDelete == 0 && message.type == 2) {
                        noticeMessages.add(message);
                    }
                }
            }
            allMessages.clear();
            allMessages.addAll(noticeMessages);
            allMessages.addAll(recommendMessages);
        }
        setupTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it instead of the one that
        // started the activity.
        setIntent(intent);
    }
}
