/*
 * Connects the profile screen's layout to a MyDataActivity instance, so the activity's view fields
 * get filled in and its clickable rows call the matching activity actions. The constructor looks
 * up each view by id under a root view and stores it in the activity. The seven clickable views
 * are also kept in this object. unbind is meant to be called once, while the activity is being
 * torn down; it undoes this work by clearing the activity's fields and removing every click
 * listener it attached.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class MyDataActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity; it is non-null only between construction and unbind, and unbind
     * treats null as "already unbound".
     */
    private MyDataActivity activity;
    /**
     * The clickable views are kept here, separately from the activity's fields, so unbind can
     * detach their listeners even after it has nulled the activity's references.
     */
    private View genderClickView;
    private View backView;
    private View saveView;
    private View phoneClickView;
    private View orgClickView;
    private View headImgClickView;
    private View pwdClickView;

    @UiThread
    public MyDataActivity_ViewBinding(MyDataActivity activity) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set when this constructor runs, or the required lookups fail.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public MyDataActivity_ViewBinding(final MyDataActivity activity, View view) {
        this.activity = activity;
        // findRequiredViewAsType throws if the id is missing under the root or the view has the
        // wrong class; the quoted description is only used in that error message.
        activity.headImage = Utils.findRequiredViewAsType(view, R.id.myself_data_headimg_iv, "field 'mHeadIv'", ImageView.class);
        activity.nicknameInput = Utils.findRequiredViewAsType(view, R.id.myself_data_nickname_et, "field 'mNickNameEt'", EditText.class);
        activity.genderText = Utils.findRequiredViewAsType(view, R.id.myself_data_gender_tv, "field 'mGenderTv'", TextView.class);
        activity.phoneText = Utils.findRequiredViewAsType(view, R.id.myself_data_phone_et, "field 'mPhoneTv'", TextView.class);
        activity.orgText = Utils.findRequiredViewAsType(view, R.id.myself_data_org_et, "field 'mOrgTv'", TextView.class);
        activity.emailInput = Utils.findRequiredViewAsType(view, R.id.myself_data_email_et, "field 'mEmailEt'", EditText.class);
        // Each clickable row is looked up once as a plain View, then cast into the activity's
        // typed field and given a listener, so the field and the click target are the same object.
        View genderLayout = Utils.findRequiredView(view, R.id.myself_data_gender_layout, "field 'mGenderLayout' and method 'resetGender'");
        activity.genderLayout = Utils.castView(genderLayout, R.id.myself_data_gender_layout, "field 'mGenderLayout'", RelativeLayout.class);
        genderClickView = genderLayout;
        // The debouncing listener ignores repeat clicks that arrive before it re-enables itself,
        // so a fast double tap does not open the gender popup twice.
        genderLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.showGenderPopup();
            }
        });
        activity.titleText = Utils.findRequiredViewAsType(view, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
        View returnLayout = Utils.findRequiredView(view, R.id.returnLy, "field 'returnLy' and method 'back'");
        activity.backLayout = Utils.castView(returnLayout, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
        backView = returnLayout;
        returnLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.finish();
            }
        });
        View saveTv = Utils.findRequiredView(view, R.id.someTv, "field 'someTv' and method 'save'");
        activity.saveText = Utils.castView(saveTv, R.id.someTv, "field 'someTv'", TextView.class);
        saveView = saveTv;
        saveTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.submitProfile();
            }
        });
        View phoneLayout = Utils.findRequiredView(view, R.id.myself_data_phone_layout, "field 'mPhoneLayout' and method 'changePhone'");
        activity.phoneLayout = Utils.castView(phoneLayout, R.id.myself_data_phone_layout, "field 'mPhoneLayout'", RelativeLayout.class);
        phoneClickView = phoneLayout;
        phoneLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.showPhoneDialog();
            }
        });
        View orgLayout = Utils.findRequiredView(view, R.id.mydata_org, "field 'mydata_org' and method 'resetOrg'");
        activity.orgLayout = Utils.castView(orgLayout, R.id.mydata_org, "field 'mydata_org'", RelativeLayout.class);
        orgClickView = orgLayout;
        orgLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.showOrgSwitchDialog();
            }
        });
        View headImgLayout = Utils.findRequiredView(view, R.id.mydata_headimg, "field 'mydata_headimg' and method 'setHeadImg'");
        activity.headImgLayout = Utils.castView(headImgLayout, R.id.mydata_headimg, "field 'mydata_headimg'", RelativeLayout.class);
        headImgClickView = headImgLayout;
        headImgLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.openHeadImgPicker();
            }
        });
        // The password row gets a click listener but no activity field, so unbind only detaches
        // its listener.
        View pwdLayout = Utils.findRequiredView(view, R.id.myself_data_pwd_rl, "method 'handleResetPwd'");
        pwdClickView = pwdLayout;
        pwdLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.showPasswordDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyDataActivity activity = this.activity;
        // A second unbind call fails here rather than quietly doing nothing.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The bound reference is cleared before any field is touched, so the guard above catches
        // any later call.
        this.activity = null;

        // Clearing the injected fields stops the activity from using views after unbind.
        activity.headImage = null;
        activity.nicknameInput = null;
        activity.genderText = null;
        activity.phoneText = null;
        activity.orgText = null;
        activity.emailInput = null;
        activity.genderLayout = null;
        activity.titleText = null;
        activity.backLayout = null;
        activity.saveText = null;
        activity.phoneLayout = null;
        activity.orgLayout = null;
        activity.headImgLayout = null;

        // The anonymous listeners capture the activity; removing them stops the views from keeping
        // the activity reachable after teardown.
        genderClickView.setOnClickListener(null);
        genderClickView = null;

        backView.setOnClickListener(null);
        backView = null;

        saveView.setOnClickListener(null);
        saveView = null;

        phoneClickView.setOnClickListener(null);
        phoneClickView = null;

        orgClickView.setOnClickListener(null);
        orgClickView = null;

        headImgClickView.setOnClickListener(null);
        headImgClickView = null;

        pwdClickView.setOnClickListener(null);
        pwdClickView = null;
    }
}
