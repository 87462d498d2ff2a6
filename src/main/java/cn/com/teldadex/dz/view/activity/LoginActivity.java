/*
 * Hosts one of two login fragments in R.id.fragment_content and swaps them when the mode label is
 * tapped. A fresh screen starts with the personal phone login. After recreation, the restored
 * fragment decides the flag and label, and nothing new is added. Cancel and back both close the
 * screen.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.fragment.OrgLoginFragment;
import cn.com.teldadex.dz.view.fragment.PersonLoginFragment;

public class LoginActivity extends BaseActivity {
	
	@Override
    protected boolean isLoginRequired() {
        return true;
    }
	
	@Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {
    	
    }

    @Override
    protected void initView() {
    	cancelText = (TextView) findViewById(R.id.cancleLoginTv);
    	cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    	
    	loginModeText = (TextView) findViewById(R.id.loginModeTv);
    	loginModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMode();
            }
        });
    	
    	fragmentManager = getSupportFragmentManager();
    	// After recreation, the fragment manager returns the fragment that was showing. The flag
    	// itself is not saved, so this check keeps the flag and label in step with the visible
    	// fragment.
    	Fragment restoredFragment = fragmentManager.findFragmentById(R.id.fragment_content);
    	if (restoredFragment instanceof OrgLoginFragment) {
    		orgLoginMode = false;
    		loginModeText.setText("手机号登录");
    	}
    	fragmentTransaction = fragmentManager.beginTransaction();
    	// orgLoginMode true means the personal fragment is shown and the label offers organization
    	// login. Only that state adds a fragment here, and only when none was restored.
    	if (orgLoginMode && restoredFragment == null) {
    		fragmentTransaction.add(R.id.fragment_content, PersonLoginFragment.newInstance());
            fragmentTransaction.commit();
		}
    }
    
    void switchLoginMode() {
        // Each tap replaces the fragment with a new instance, sets the label to offer the other
        // mode, and flips the flag. From the start state, with the flag true, a tap shows
        // OrgLoginFragment, sets the label to "手机号登录" and sets the flag to false.
        if (orgLoginMode) {
        	loginModeText.setText("手机号登录");
        	fragmentTransaction = fragmentManager.beginTransaction();
        	fragmentTransaction.replace(R.id.fragment_content, OrgLoginFragment.newInstance());
            fragmentTransaction.commit();
            orgLoginMode = false;
        } else {
        	loginModeText.setText("机构账号登录");
        	fragmentTransaction = fragmentManager.beginTransaction();
        	fragmentTransaction.replace(R.id.fragment_content, PersonLoginFragment.newInstance());
            fragmentTransaction.commit();
            orgLoginMode = true;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Closes the screen directly instead of the default back handling.
    	finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBarStyle();
        super.onCreate(savedInstanceState);
    }

    
    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    TextView cancelText;
    TextView loginModeText;
    /**
     * Starts true to match the PersonLoginFragment that initView adds on a fresh start.
     */
    private boolean orgLoginMode = true;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
}
