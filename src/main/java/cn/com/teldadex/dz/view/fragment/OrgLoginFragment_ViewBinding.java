/*
 * Binds four views from a fragment's layout to its fields and releases them later. The constructor
 * looks up each view by id in the given root view, requiring it to exist with the stated type, and
 * unbind nulls the same fields and succeeds only once.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class OrgLoginFragment_ViewBinding implements Unbinder {
    private OrgLoginFragment target;

    @UiThread
    public OrgLoginFragment_ViewBinding(OrgLoginFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception labelled with the quoted field text if the id is absent
        // or the view has another type.
        target.orgCodeEdit = Utils.findRequiredViewAsType(source, R.id.met_loginv2_org_authcode, "field 'mOrgCodeEt'", MyEditText.class);
        target.orgCodeHelpView = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_getorgcode, "field 'mGetOrgCodeTv'", TextView.class);
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_loginv2_orglogin, "field 'mOrgLoginBtn'", ActionProcessButton.class);
        target.registerView = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_register, "field 'mNewUserRegisterTv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrgLoginFragment target = this.target;
        // A second unbind call ends here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orgCodeEdit = null;
        target.orgCodeHelpView = null;
        target.loginButton = null;
        target.registerView = null;
    }
}
