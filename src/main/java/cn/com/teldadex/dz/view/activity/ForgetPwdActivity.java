/*
 * Resets a forgotten password with a phone, an image captcha and an SMS code. Loading the screen
 * fetches a captcha image, and its uniqid is kept for the later code request. Tapping the image
 * fetches a new one. Requesting a code checks the phone and captcha text and starts a 60-second
 * button countdown. It then confirms through uc/checkLogin that the phone has an organization user
 * before calling uc/vcsend. Confirming checks all fields, repeats the phone check and calls
 * uc/changePassword. The login data it returns is cached in AppSettings and secure preferences
 * before MainActivity opens.
 */
package cn.com.teldadex.dz.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.CheckPhoneModel;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.VcCaptchaModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.EditTextUtils;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.KeyboardUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractCollection;

public class ForgetPwdActivity extends BaseActivity {
	
	@Override
    protected boolean isLoginRequired() {
        return false;
    }
	
	@Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgetpwd;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {
    	
    }

    @Override
    protected void initView() {
    	phoneInput = (MyEditText) findViewById(R.id.met_forgetpwdv2_phone);
    	getCodeButton = (TextView) findViewById(R.id.tv_forgetpwdv2_getphonecode);
    	phoneCodeInput = (MyEditText) findViewById(R.id.met_forgetpwdv2_phonecode);
    	newPwdInput = (MyEditText) findViewById(R.id.et_forgetpwdv2_pwd);
    	confirmPwdInput = (MyEditText) findViewById(R.id.et_forgetpwdv2_pwd_again);
    	
    	seePwdIcon = (ImageView) findViewById(R.id.iv_forgetpwdv2_see_pwd);
    	seePwdAgainIcon = (ImageView) findViewById(R.id.iv_forgetpwdv2_see_pwd_again);
    	
    	confirmButton = (ActionProcessButton) findViewById(R.id.btn_forgetpwdv2_confirm);
    	cancelText = (TextView) findViewById(R.id.cancleForgetpwdTv);
    	cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    	
    	captchaImage = (ImageView) findViewById(R.id.iv_met_registerv2_verification_pic);
    	captchaInput = (MyEditText) findViewById(R.id.met_registerv2_verification);
    	// Loading here means a uniqid exists before the user can ask for a code; if this load
    	// fails, uniqid stays null until the image is tapped again.
    	loadCaptcha();
    	bindClickListeners();
    }
    
    private void bindClickListeners() {
    	getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestVerifyCode();
				KeyboardUtils.toggleKeyboard(getApplicationContext());
			}
		});
    	
    	seePwdIcon.setOnClickListener(new View.OnClickListener() {          //点击眼睛
			@Override
			public void onClick(View view) {
				// The flag is flipped first and then picks the method:
				// HideReturnsTransformationMethod shows plain text, PasswordTransformationMethod
				// masks it. Both branches move the cursor to the end so typing continues after the
				// last character.
				pwdVisible = !pwdVisible;
                if (pwdVisible) {
                	newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePwdIcon.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(newPwdInput);
                } else {
                	newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePwdIcon.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(newPwdInput);
                }
			}
		});
    	
    	seePwdAgainIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A separate flag, so the confirm field toggles independently of the new-password
				// field.
				pwdAgainVisible = !pwdAgainVisible;
                if (pwdAgainVisible) {
                	confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePwdAgainIcon.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(confirmPwdInput);
                } else {
                	confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePwdAgainIcon.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(confirmPwdInput);
                }
			}
		});
    	
    	confirmButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			submitPasswordReset();
    		}
    	});
    	
    	captchaImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A new captcha also resets the countdown and replaces uniqid, so a code request
				// always pairs the typed text with the image on screen.
				loadCaptcha();
			}
		});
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
    
    private void requestVerifyCode() {
    	// Stored in a field because sendVerifyCode, called later from the observer, reads phone
    	// rather than the input.
    	phone = phoneInput.getText().toString().trim();
    	if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }
    	
    	// Kept for sendVerifyCode, which sends it alongside uniqid.
    	captchaCode = captchaInput.getText().toString().trim();
    	if (TextUtils.isEmpty(captchaCode)) {
            DzApplication.getSingleToast().show("请输入图形验证码");
            return;
        }
    	
    	// The countdown starts before any network call. Its first tick turns 60 into 59 and
    	// disables the button, so repeat taps are blocked while requests run. Every failure branch
    	// below calls resetCountdown to re-enable it.
    	countdownTimer.post(countdownTask);
    	
    	// The request runs on the io scheduler and its result is delivered on the main thread, so
    	// the observer can update views and toasts directly.
    	RetrofitClient.getAltUcService()
    	.checkPhone("uc/checkLogin", phone)
    	.subscribeOn(Schedulers.io())
    	.observeOn(AndroidSchedulers.mainThread())
    	.subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
    		
    		@Override
    		protected void showError(String errorMsg) {
    			DzApplication.getSingleToast().show("" + errorMsg);
    			resetCountdown();
    		}
    		
    		@Override
    		protected void handleData(BaseResponse<CheckPhoneModel> mainResponse) {
    			// Null data and an organizationUserId of -1 are both treated as an unregistered
    			// phone; any other id goes on to request the code.
    			if(mainResponse.data != null){
    				int organizationUserId = mainResponse.data.getOrganizationUserId();
    				if(organizationUserId == -1){
    					DzApplication.getSingleToast().show("该手机号还没有注册，请先注册");
    					resetCountdown();
    				}else{
    					sendVerifyCode();
    				}
    			}else{
    				DzApplication.getSingleToast().show("该手机号还没有注册，请先注册");
    				resetCountdown();
    			}
    			
    		}
    		
    	});
    }
    
    private void sendVerifyCode() {
    	// Sends the phone and typed captcha text saved by requestVerifyCode, with the uniqid from
    	// the last captcha load.
    	RetrofitClient.getAltUcService()
    	.getVcSend("uc/vcsend", phone, "3", "bookan", uniqid, captchaCode)
    	.subscribeOn(Schedulers.io())                            // 指定被观察者的线程
    	.observeOn(AndroidSchedulers.mainThread())                 // 指定观察者的线程
    	.subscribe(new ApiObserver<BaseResponse<Object>>() {
    		
    		@Override
    		protected void showError(String errorMsg) {
    			resetCountdown();
    			DzApplication.getSingleToast().show(errorMsg);
    		}

			@Override
			protected void handleData(BaseResponse<Object> mainResponse) {
				// Only a nonzero code is handled; a success leaves the countdown running so the
				// user waits before asking again.
				if (mainResponse.code != 0) {
					resetCountdown();
	            	DzApplication.getSingleToast().show(mainResponse.msg);
                } 
			}
    		
    	});
    }
    
    private void loadCaptcha() {
    	// Stops any running countdown and re-enables the button before the new image arrives.
    	resetCountdown();
    	RetrofitClient.getAltUcService()
    	.getVcCaptcha("uc/vccaptcha")
    	.subscribeOn(Schedulers.io())                            // 指定被观察者的线程
    	.observeOn(AndroidSchedulers.mainThread())                 // 指定观察者的线程
    	.subscribe(new ApiObserver<BaseResponse<VcCaptchaModel>>() {
    		
    		@Override
			protected void showError(String errorMsg) {
    			DzApplication.getSingleToast().show("" + errorMsg);
			}

			@Override
			protected void handleData(BaseResponse<VcCaptchaModel> mainResponse) {
				// A nonzero code or missing data shows the server message and leaves the previous
				// uniqid in place.
				if ((mainResponse.code != 0) || (mainResponse.data == null)) {
	            	DzApplication.getSingleToast().show(mainResponse.msg);
                } else {
                	uniqid = mainResponse.data.getUniqid();
                	String imageCodeIndex = mainResponse.data.getImage();
                    // The image arrives as Base64 text; the decoded bytes go to Glide, which loads
                    // them into captchaImage.
                    byte[] fontImageByte = Base64.decode(imageCodeIndex, Base64.DEFAULT);
                    GlideHelper.getContextRequestManager(AppEnvironment.appContext).
                		load(fontImageByte).into(captchaImage);
				}
			}
    		
    	});
    }
    
    private void resetCountdown() {
    	// Removing the pending tick ends the countdown; restoring 60 makes the next start show 59
    	// again.
    	countdownTimer.removeCallbacks(countdownTask);
    	countdownSeconds = 60;
    	getCodeButton.setText(getText(R.string.login_phone_code));
	    getCodeButton.setEnabled(true);
    }
    
    /**
     * A self-rescheduling tick: each run decrements the count and reposts itself one second later
     * until it hits zero. Started at 60, it shows 59 at once and keeps the button disabled. About
     * 59 seconds later the count reaches 0, the label and button are restored and the count goes
     * back to 60.
     */
    Runnable countdownTask = new Runnable() {
    	
    	@Override
    	public void run() {
    		countdownSeconds--;
    		if (countdownSeconds == 0) {
    			getCodeButton.setText(getText(R.string.login_phone_code));
    			getCodeButton.setEnabled(true);
    			countdownSeconds = 60;
    		} else {
    			getCodeButton.setText(countdownSeconds + "秒后重新获取");
    			getCodeButton.setEnabled(false);
    			countdownTimer.postDelayed(this, 1000L);
    		}
		}
	};
	
	private void submitPasswordReset() {
		// Values are read fresh from the inputs on each submit, overwriting those saved by an
		// earlier code request.
		phone = phoneInput.getText().toString().trim();
    	if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }
    	
    	phoneCode = phoneCodeInput.getText().toString().trim();
    	if (TextUtils.isEmpty(phoneCode)) {
            DzApplication.getSingleToast().show("请输入验证码");
            return;
        }
    	
    	// Both passwords are trimmed, so leading and trailing spaces are dropped before they are
    	// compared and sent.
    	newPassword = newPwdInput.getText().toString().trim();
    	if (TextUtils.isEmpty(newPassword)) {
            DzApplication.getSingleToast().show("请输入新密码");
            return;
        }
    	
    	confirmPassword = confirmPwdInput.getText().toString().trim();
    	if (TextUtils.isEmpty(confirmPassword)) {
            DzApplication.getSingleToast().show("请再次输入密码");
            return;
        }
    	
    	// Compared exactly after trimming; a case difference counts as a mismatch.
    	if (!confirmPassword.equals(newPassword))
        {
            DzApplication.getSingleToast().show("请两次输入相同密码");
            return;
        }
    	
    	// The same registration check as requestVerifyCode; only a known organization user reaches
    	// resetPasswordAndLogin.
    	RetrofitClient.getAltUcService()
    	.checkPhone("uc/checkLogin", phone)
    	.subscribeOn(Schedulers.io())
    	.observeOn(AndroidSchedulers.mainThread())
    	.subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
    		
    		@Override
    		protected void showError(String errorMsg) {
    			DzApplication.getSingleToast().show("" + errorMsg);
    			resetCountdown();
    		}
    		
    		@Override
    		protected void handleData(BaseResponse<CheckPhoneModel> mainResponse) {
    			if(mainResponse.data != null){
    				int organizationUserId = mainResponse.data.getOrganizationUserId();
    				if(organizationUserId == -1){
    					DzApplication.getSingleToast().show("该手机号还没有注册，请先注册");
    					resetCountdown();
    				}else{
    					resetPasswordAndLogin();
    				}
    			}else{
    				DzApplication.getSingleToast().show("该手机号还没有注册，请先注册");
    				resetCountdown();
    			}
    			
    		}
    		
    	});
	}
	
	private void resetPasswordAndLogin() {
		RetrofitClient.getAltUcService()
    	.resetPwdAndLogin("uc/changePassword", 15, phone, phoneCode, newPassword)
    	.subscribeOn(Schedulers.io())                            // 指定被观察者的线程
    	.observeOn(AndroidSchedulers.mainThread())                 // 指定观察者的线程
    	.subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {

			@Override
			protected void showError(String errorMsg) {
				// Progress 0 puts the button back to its idle state after a failed request.
				confirmButton.setProgress(0);
				DzApplication.getSingleToast().show("请求失败，请稍后再试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
                confirmButton.setProgress(20);
            }

			
			@Override
			protected void handleData(BaseResponse<PersonLoginData> mainResponse) {
				if((mainResponse.code != 0) || (mainResponse.data == null)){
					confirmButton.setProgress(0);
	            	DzApplication.getSingleToast().show(mainResponse.msg);
                } else {
                	AppSettings.displayMode = 1;
                	// The whole login data and its user and organization parts are stored as JSON
                	// in secure preferences. The same objects are kept below in AppSettings memory
                	// caches, so both are set before goHome runs.
                	PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(mainResponse.data));
                	PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(mainResponse.data.getUserInfo()));
				    PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(mainResponse.data.getOrgUserInfo()));
				    
				    AppSettings.orgUserInfoCache = mainResponse.data.getOrgUserInfo();
				    AppSettings.instanceInfoCache = mainResponse.data.getInstanceInfo();
				    AppSettings.userInfoCache = mainResponse.data.getUserInfo();
				    AppSettings.cachedToken = mainResponse.data.getToken();
				    
				    PreferenceHelper.putSecureString("userName", AppSettings.getUserPhone());
    				PreferenceHelper.putSecureString("userPassword", AppSettings.getUserPassword());
    				
    				// The new token is saved as userkey, and both flags are set so later launches
    				// see a signed-in first login.
    				PreferenceHelper.putSecureString("userkey", mainResponse.data.getToken());
	        		PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
	        		PreferenceHelper.putSecureBoolean("isFirstLogin", true);
	        	    PreferenceHelper.putSecureBoolean("isLogined", true);
	        	    
	        	    goHome();

				}
			}
			
    	});
	}
	
	/**
	 * A MainActivity already in ActivityStack is the guest's home: it closes with the sign-in
	 * screens above it, as after a login, and a new one opens.
	 */
	private void goHome() {
		// 栈中没有MainActivity时，打开MainActivity并关闭当前页面
        AbstractCollection<Activity> activityList = ActivityStack.getInstance().getActivities();
        // The whole stack is scanned, and the flag is set if any entry is a MainActivity.
        boolean mainAct = false;
        // A null list counts as no MainActivity, so only the new one is opened.
        if (activityList != null) {
            for (Activity act : activityList) {
                if (act instanceof MainActivity) {
                    mainAct = true;
                }
            }
        }
        if (mainAct) {
            // Runs only when a MainActivity exists; in both cases a new MainActivity starts and
            // this screen finishes.
            ActivityStack.getInstance().finishOthers();
        }
        gotoClass(MainActivity.class);
        finish();
	}

    MyEditText phoneInput, phoneCodeInput, newPwdInput, confirmPwdInput, captchaInput;
    TextView getCodeButton, cancelText;
    ImageView seePwdIcon, seePwdAgainIcon, captchaImage;
    ActionProcessButton confirmButton;
    /**
     * Values are copied from the inputs during validation and shared between the chained requests;
     * uniqid comes from the last successful captcha load.
     */
    private String uniqid, phone, phoneCode, newPassword, confirmPassword, captchaCode;
    private boolean pwdVisible,  pwdAgainVisible;
    /**
     * Holds the seconds left, from 60 down to 0; resetCountdown and the tick both restore it to
     * 60.
     */
    private int countdownSeconds = 60;
    /**
     * Posts the countdown ticks; resetCountdown removes them through the same handler.
     */
    private WeakHandler countdownTimer = new WeakHandler();
}
