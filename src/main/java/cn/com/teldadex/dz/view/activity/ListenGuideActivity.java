/*
 * Shows a guide screen to a signed-in user. Tapping the image stores firstListen as false in
 * secure preferences and closes the screen.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.app.utils.PreferenceHelper;

public class ListenGuideActivity extends BaseActivity{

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
        return R.layout.activity_listenguide;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {
    	
    }

    @Override
    protected void initView() {
    	knownIcon = (ImageView) findViewById(R.id.iknownIv);
    	knownIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iKnown();
			}
		});
    }

    void iKnown() {
		// The preference is written before finish, so the flag is saved even though the screen
		// closes right away.
		PreferenceHelper.putSecureBoolean("firstListen", false);
        finish();
    }
    
    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }
    
    ImageView knownIcon;
}
