/*
 * Shows the signed-in user's profile for editing and saves it to the server. Fields start from
 * AppSettings.userInfoCache, and the gender choice lives only in the sex field until a save
 * succeeds. Saving first checks the stored phone, then posts the profile and, on success, writes
 * the cache, persists it as JSON and posts ProfileChangedEvent. A new head image comes from the
 * photo helper through onPhotoFrom and takeSuccess, and is uploaded at once as a multipart form.
 * The flags set in onResume and cleared in onPause keep the phone, password and organisation
 * dialogs from being shown while the screen is paused.
 */
package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.CheckPhoneModel;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.event.EventHeadImg;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.fragment.ChangePasswordDialogFragment;
import cn.com.teldadex.dz.view.fragment.ChangePhoneDialogFragment;
import cn.com.teldadex.dz.view.fragment.OrgSwitchDialogFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.TakePhotoPopup;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ChangeInfoRemark;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * Acts as its own photo-result listener, as the permission requester for the photo helper's proxy,
 * and as the source listener for TakePhotoPopup, so the whole image flow calls back into this
 * class.
 */
public class MyDataActivity extends BaseActivity implements org.devio.takephoto.app.PhotoTaker.TakeResultListener, org.devio.takephoto.permission.PermissionRequester, TakePhotoPopup.PhotoFromListener {

    /**
     * Built lazily by getTakePhoto. Other code should go through that getter so the proxy and
     * options are always set up.
     */
    private org.devio.takephoto.app.PhotoTaker takePhoto;
    /**
     * Holds the photo-helper call that invoke paused with a WAIT decision.
     * onRequestPermissionsResult hands it back to the library so the call can go on once the
     * permission answer arrives.
     */
    private org.devio.takephoto.model.InvocationInfo methodInvocation;

    /**
     * Each canShow flag is true only between onResume and onPause. The matching show method still
     * builds its fragment while the flag is false, but does not show it, so a tap while paused
     * opens nothing.
     */
    private boolean canShowOrgSwitchDialog;
    OrgSwitchDialogFragment orgSwitchDialog;

    private boolean canShowPhoneDialog;
    ChangePhoneDialogFragment phoneDialog;

    private boolean canShowPasswordDialog;
    ChangePasswordDialogFragment passwordDialog;

    /**
     * Created on the first showProgressDialog call and reused for every later upload.
     */
    private LoadingDialog progressDialog;
    ImageView headImage;
    EditText nicknameInput;
    TextView genderText;
    TextView phoneText;
    TextView orgText;
    EditText emailInput;
    RelativeLayout genderLayout;
    TextView titleText;
    LinearLayout backLayout;
    TextView saveText;
    RelativeLayout phoneLayout;
    RelativeLayout orgLayout;
    RelativeLayout headImgLayout;
    /**
     * Non-null only while the gender popup is open. dismissGenderPopup clears it, which makes a
     * second dismiss call do nothing.
     */
    private PopupWindow genderPopup;
    private String userName;
    /**
     * Taken from the cached user in fillUserInfo and changed by the gender popup listeners.
     * submitProfile sends this field, not the cached sex.
     */
    private int sex;
    /**
     * Sent as is by submitProfile. It is copied into the cached profile only when it is not null.
     */
    private String birthday;
    private String email;
    private boolean dirty = false;

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    @Override
    protected void handleIntentExtras(Bundle bundle) {

    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mydata;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    /**
     * Binds each view and click handler first, then fills the fields. The fill has to come after
     * the binding because fillUserInfo writes to those views.
     */
    @Override
    protected void initView() {

        headImage = findViewById(R.id.myself_data_headimg_iv);
        findViewById(R.id.myself_data_pwd_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDataActivity.this.showPasswordDialog();
            }
        });
        nicknameInput = findViewById(R.id.myself_data_nickname_et);
        genderText = findViewById(R.id.myself_data_gender_tv);
        phoneText = findViewById(R.id.myself_data_phone_et);
        orgText = findViewById(R.id.myself_data_org_et);
        emailInput = findViewById(R.id.myself_data_email_et);
        genderLayout = findViewById(R.id.myself_data_gender_layout);
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDataActivity.this.showGenderPopup();
            }
        });
        titleText = findViewById(R.id.toolbarTitleTv);
        backLayout = findViewById(R.id.returnLy);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDataActivity.this.finish();
            }
        });
        saveText = (TextView) findViewById(R.id.someTv);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDataActivity.this.submitProfile();
            }
        });
        phoneLayout = (RelativeLayout) findViewById(R.id.myself_data_phone_layout);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDataActivity.this.showPhoneDialog();
            }
        });

        orgLayout = (RelativeLayout) findViewById(R.id.mydata_org);
        orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDataActivity.this.showOrgSwitchDialog();
            }
        });

        headImgLayout = (RelativeLayout) findViewById(R.id.mydata_headimg);
        headImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDataActivity.this.openHeadImgPicker();
            }
        });


        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getText(R.string.my_status));
        saveText.setVisibility(View.VISIBLE);
        saveText.setText(getText(R.string.menu_save));
        // Also sets the sex field that showGenderPopup reads to pre-check a box, so the popup
        // matches the cached profile until the user changes it.
        fillUserInfo();

        // With an empty stored photo URL, no load is started and the image view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(AppSettings.getUserPhoto())) {
            ImageLoader.getInstance().displayImage(this, headImage, AppSettings.getUserPhoto(), R.drawable.headimage, R.drawable.headimage, 3);
        }
    }

    /**
     * Reads the cached user. When the cache is null, the name, gender, phone and email views keep
     * their layout state, but the organisation text is still set. An empty name or email becomes a
     * hint rather than text, so the field reads as empty when saved. A sex of 1 shows the woman
     * label, and any other value, such as 0 or 2, shows the man label.
     */
    private void fillUserInfo() {
        PersonLoginData.UserInfo user = AppSettings.userInfoCache;
        if (user != null) {
            if (TextUtils.isEmpty(user.getUserName())) {
                nicknameInput.setHint("设置昵称");
            } else {
                nicknameInput.setText(user.getUserName());
            }
            genderText.setText(user.getSex() == 1 ? "女" : "男");
            sex = user.getSex();
            phoneText.setText(user.getPhone());
            if (TextUtils.isEmpty(user.getEmail())) {
                emailInput.setHint("设置邮箱");
            } else {
                emailInput.setText(user.getEmail());
            }
        }
        // Calls loadInstanceInfo twice, once for the null check and once for the title. With no
        // instance info, the text is set to an empty string.
        orgText.setText(AppSettings.loadInstanceInfo() != null ? AppSettings.loadInstanceInfo().getOrgtitle() : "");
    }

    /**
     * Trims both inputs before checking them. An empty email is allowed and skips the format
     * check, while a non-empty one must pass StringUtils.isEmail or the save stops with a toast.
     * The other fields are not validated here.
     */
    void submitProfile() {
        userName = nicknameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();

        if (!TextUtils.isEmpty(email) && !StringUtils.isEmail(email)) {
            DzApplication.getSingleToast().show("请输入有效邮箱");
            return;
        }
        // The profile is saved only after the stored phone passes this check. A failed check shows
        // the error to the user.
        RetrofitClient.getApiService().checkPhone("uc/checkLogin", AppSettings.getUserPhone()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
            @Override
            protected void showError(String error) {
                DzApplication.getSingleToast().show(error);
            }

            @Override
            protected void handleData(BaseResponse<CheckPhoneModel> checkPhoneModelBaseResponse) {
                // The profile request runs only when the check returns data whose
                // organizationUserId is not -1. Null data or -1 leads to the not-registered toast
                // and nothing is saved.
                if (checkPhoneModelBaseResponse.data != null && checkPhoneModelBaseResponse.data.getOrganizationUserId() != -1) {
                    // Sends the nickname and email just read, the sex field set by fillUserInfo or
                    // the gender popup, the birthday field, and the cached token.
                    RetrofitClient.getApiService().resetDataV2("uc/resetUserInfo", AppSettings.cachedToken, userName, sex, birthday, email).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new ApiObserver<BaseResponse<Result>>() {
                                @Override
                                protected void showError(String error) {
                                    DzApplication.getSingleToast().show(error);
                                    // Every failed outcome in this chain logs a change-info record
                                    // with the flag "0". Only the success branch logs "1".
                                    AliLogHelper.getInstance().logChangeInfo(new ChangeInfoRemark(userName, "" + sex,
                                            AppSettings.getUserPhone(), birthday, email, "0"));
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }

                                @Override
                                protected void handleData(BaseResponse<Result> resultBaseResponse) {
                                    Result result = resultBaseResponse.data;
                                    int code = resultBaseResponse.code;
                                    // The response code is checked before the result, so result is
                                    // read only when the code is 0. A code of 4001 sets
                                    // displayMode to 2 and goes to LoginActivity. Any other
                                    // non-zero code shows the server message.
                                    if (code == 4001) {
                                        AppSettings.displayMode = 2;
                                        DzApplication.getSingleToast().show("登入过期，请重新登入");
                                        gotoClass(LoginActivity.class);
                                        AliLogHelper.getInstance().logChangeInfo(new ChangeInfoRemark(userName, "" + sex,
                                                AppSettings.getUserPhone(), birthday, email, "0"));
                                    } else if (code != 0) {
                                        DzApplication.getSingleToast().show(resultBaseResponse.msg);
                                        AliLogHelper.getInstance().logChangeInfo(new ChangeInfoRemark(userName, "" + sex,
                                                AppSettings.getUserPhone(), birthday, email, "0"));
                                    } else if (result.getResult() == 1) {
                                        // Changes the cached profile object in place, then
                                        // persists the same object under the "userControlInfo"
                                        // key. Later reads of the cache or the stored JSON see the
                                        // new values.
                                        PersonLoginData.UserInfo profile = AppSettings.userInfoCache;
                                        profile.setUserName(userName);
                                        profile.setSex(sex);
                                        // A null birthday leaves the cached birthday as it was
                                        // instead of clearing it.
                                        if (birthday != null) {
                                            profile.setBirthday(birthday);
                                        }
                                        profile.setEmail(email);
                                        AppSettings.userInfoCache = profile;
                                        PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(profile));
                                        // Posted before finish so subscribers can refresh from the
                                        // updated cache. The event carries no data.
                                        ProfileChangedEvent event = new ProfileChangedEvent();
                                        EventBus.getDefault().post(event);
                                        MyDataActivity.this.finish();
                                        AliLogHelper.getInstance().logChangeInfo(new ChangeInfoRemark(userName, "" + sex, AppSettings.getUserPhone(), birthday, email, "1"));
                                    } else {
                                        DzApplication.getSingleToast().show("修改资料失败");
                                        AliLogHelper.getInstance().logChangeInfo(new ChangeInfoRemark(userName, "" + sex,
                                                AppSettings.getUserPhone(), birthday, email, "0"));
                                    }
                                }
                            });
                } else {
                    Toast.makeText(MyDataActivity.this.context, "该手机号还没有注册，请先注册", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A new fragment is built on every tap and cannot be cancelled. It is shown only while
     * canShowPhoneDialog is true.
     */
    void showPhoneDialog() {
        phoneDialog = ChangePhoneDialogFragment.newInstance();
        phoneDialog.setCancelable(false);
        if (canShowPhoneDialog) {
            phoneDialog.show(getSupportFragmentManager(), "modphonefragment");
        }
    }

    /**
     * Taps do nothing unless displayMode is 1. A 4001 response elsewhere in this class sets it to
     * 2, which disables this dialog from then on.
     */
    void showPasswordDialog() {
        if (AppSettings.displayMode == 1) {
            passwordDialog = ChangePasswordDialogFragment.newInstance();
            passwordDialog.setCancelable(false);
            if (canShowPasswordDialog) {
                passwordDialog.show(getSupportFragmentManager(), "modpswfragment");
            }
        }
    }

    void showOrgSwitchDialog() {

        // The caller name passed in is the only argument this screen gives the organisation
        // dialog.
        orgSwitchDialog = OrgSwitchDialogFragment.newInstance("MyDataActivity");

        orgSwitchDialog.setCancelable(false);

        if (canShowOrgSwitchDialog) {
            orgSwitchDialog.show(getSupportFragmentManager(), "orgswitchfragment");
        }
    }

    /**
     * Without camera permission, this only sends a request with code 3. onRequestPermissionsResult
     * calls this method again when that request is granted, and the second pass opens
     * TakePhotoPopup. The popup reports the chosen source through onPhotoFrom.
     */
    void openHeadImgPicker() {
        LogUtils.logDebug("setHeadImg");
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            TakePhotoPopup takePhotoPopup = TakePhotoPopup.newInstance(null);
            takePhotoPopup.setPhotoFromListener(this);
            takePhotoPopup.show(getSupportFragmentManager(), "takephoto");
        }
    }

    /**
     * Inflates a new layout and popup on each call. The checkbox listeners are attached only after
     * the boxes are pre-checked, so pre-checking does not fire them or close the popup.
     */
    void showGenderPopup() {

        View view = View.inflate(this, R.layout.popupwindow_gender_choice, null);
        final CheckBox manChoice = (CheckBox) view.findViewById(R.id.gender_man);
        final CheckBox womanChoice = (CheckBox) view.findViewById(R.id.gender_women);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.cancleLy);

        // Pre-checks the box from the sex field, where 1 means the woman box.
        if (sex == 1) {
            womanChoice.setChecked(true);
            manChoice.setChecked(false);
        } else {
            womanChoice.setChecked(false);
            manChoice.setChecked(true);
        }
        genderPopup = new PopupWindow(view, -1, -2, true);
        genderPopup.setTouchable(true);
        genderPopup.setOutsideTouchable(true);
        genderPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        genderPopup.setAnimationStyle(R.style.WindowSheetAnimation);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        genderPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Dims the activity window to half alpha while the popup is open. The dismiss listener
        // below sets it back to full alpha.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.5F;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(2);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDataActivity.this.dismissGenderPopup();
            }
        });
        manChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking this box changes the other box, which fires that box's listener first.
                // The tapped box's listener then finishes last, so its values stand. For example,
                // tapping the woman box leaves sex = 1.
                womanChoice.setChecked(!checked);
                MyDataActivity.this.sex = 0;
                genderText.setText(checked ? "男" : "女");
                int gen = !checked ? 1 : 0;
                // The new sex is kept in the field only. The cached profile changes when
                // submitProfile succeeds.
                MyDataActivity.this.sex = gen;
                MyDataActivity.this.dismissGenderPopup();
            }
        });
        womanChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                manChoice.setChecked(!checked);
                MyDataActivity.this.sex = 1;
                genderText.setText(checked ? "女" : "男");
                int gen = checked ? 1 : 0;
                MyDataActivity.this.sex = gen;
                MyDataActivity.this.dismissGenderPopup();
            }
        });
        // Runs on every way the popup closes: the cancel row, either checkbox, or a touch outside
        // the popup. This keeps the window from staying dimmed.
        genderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
                getWindow().addFlags(2);
            }
        });
    }

    /**
     * The null check matters when a box is tapped. The other box's listener runs inside the tapped
     * one, dismisses the popup and clears the field. The tapped listener's own dismiss call then
     * finds null and returns.
     */
    private void dismissGenderPopup() {
        if (genderPopup != null) {
            genderPopup.dismiss();
            genderPopup = null;
        }
    }

    /**
     * Shows the new image at once and posts EventHeadImg before the upload, so other screens see
     * the local image even if the upload later fails. A null image leaves everything unchanged.
     */
    @Override
    public void takeSuccess(org.devio.takephoto.model.TResult result) {

        final org.devio.takephoto.model.TImage image = result.getImage();
        if (image != null) {
            ImageLoader.getInstance().displayImage(headImage.getContext(), headImage, image.getValue(), R.drawable.headimage, R.drawable.headimage, 3);
            EventHeadImg eventImage = new EventHeadImg();
            eventImage.image = image;
            EventBus.getDefault().post(eventImage);

            // The image value is used as a local file path for the form part named "file".
            File f = new File(image.getValue());
            MultipartBody requestBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM)
                    .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("image/*"), f)).build();
            showProgressDialog(true);
            // This request authenticates with the stored "userkey" preference, defaulting to an
            // empty string, while the profile save uses AppSettings.cachedToken.
            String userKey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getApiService().resetDataV2("uc/resetUserInfo", userKey + "", requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        // The override does nothing. The progress dialog is closed in showError
                        // and in handleData, which both call showProgressDialog(false).
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        protected void showError(String error) {
                            showProgressDialog(false);
                            DzApplication.getSingleToast().show(error);
                        }

                        @Override
                        protected void handleData(BaseResponse<Result> resultBaseResponse) {
                            LogUtils.logDebug("headimage: " + resultBaseResponse.data);
                            showProgressDialog(false);
                            int code = resultBaseResponse.code;
                            // A code of 4001 does what it does in submitProfile, but without the
                            // log record. For code 0 with data, the cached photo is replaced. Any
                            // other code only closes the dialog, with no message shown.
                            if (code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            } else if (code == 0) {
                                if (resultBaseResponse.data != null) {
                                    // Starts from AppSettings.loadUserInfo rather than
                                    // userInfoCache, then stores the result as the cache and in
                                    // the "userControlInfo" preference.
                                    PersonLoginData.UserInfo user = AppSettings.loadUserInfo();
                                    user.setPhoto(resultBaseResponse.data.getPhoto());
                                    AppSettings.userInfoCache = user;
                                    PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(user));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The dialog's message is set once, at creation, to the upload text, so every later show uses
     * that message.
     */
    private void showProgressDialog(boolean show) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            progressDialog.setMessage("头像上传中...");
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Wraps TakePhotoImpl in a permission proxy created with this activity, so each helper call is
     * checked through invoke first. Options are applied once, right after the proxy is made.
     */
    public org.devio.takephoto.app.PhotoTaker getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (org.devio.takephoto.app.PhotoTaker) org.devio.takephoto.permission.PermissionInvocationHandler.create(this).createProxy(new org.devio.takephoto.app.TakePhotoImpl(this, this));
            configureTakePhoto();
        }
        return takePhoto;
    }

    /**
     * Uses the system gallery rather than the library's own, and turns compression off with a null
     * config.
     */
    private void configureTakePhoto() {
        org.devio.takephoto.model.TakePhotoOptions.Builder builder = new org.devio.takephoto.model.TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
        takePhoto.onEnableCompress(null, false);
    }

    /**
     * Names the file by the current time in milliseconds under a fixed subfolder of the app
     * storage dir. Missing parent folders are created first, and the file's Uri is where the
     * picked image is written.
     */
    private Uri createHeadImgUri() {

        File file = new File(AppEnvironment.getStorageDir() + "/.bookandz/headimg", System.currentTimeMillis() + ".jpg");

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return Uri.fromFile(file);
    }

    /**
     * Asks for an 800 by 800 crop, using the system cropper rather than the library's own.
     */
    private org.devio.takephoto.model.CropOptions buildCropOptions() {
        org.devio.takephoto.model.CropOptions.Builder builder = new org.devio.takephoto.model.CropOptions.Builder();
        builder.setOutputX(800).setOutputY(800);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * Status 1 takes the picture with the camera and status 2 picks it from the gallery, both
     * cropped into a new file. Any other status does nothing.
     */
    @Override
    public void onPhotoFrom(int photoFromStatus) {

        if (photoFromStatus == 1) {
            getTakePhoto().onPickFromCaptureWithCrop(createHeadImgUri(), buildCropOptions());
            return;
        }

        if (photoFromStatus == 2) {
            getTakePhoto().onPickFromGalleryWithCrop(createHeadImgUri(), buildCropOptions());
            return;
        }
    }

    /**
     * A failed pick leaves the current head image and shows nothing.
     */
    @Override
    public void takeFail(org.devio.takephoto.model.TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    /**
     * Re-enables the dialogs and refreshes the phone and organisation text from the cache on every
     * resume. Nickname, email and gender are not refilled, so unsaved edits survive a pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        canShowOrgSwitchDialog = true;
        canShowPhoneDialog = true;
        canShowPasswordDialog = true;

        PersonLoginData.UserInfo user = AppSettings.userInfoCache;
        if (user != null) {
            phoneText.setText(user.getPhone());
        }
        orgText.setText(AppSettings.loadInstanceInfo() != null ? AppSettings.loadInstanceInfo().getOrgtitle() : "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        canShowOrgSwitchDialog = false;
        canShowPhoneDialog = false;
        canShowPasswordDialog = false;
    }

    /**
     * The proxy calls this before each helper method. A WAIT decision means a permission request
     * is pending, so the call is kept for the library to resume from onRequestPermissionsResult.
     */
    @Override
    public org.devio.takephoto.permission.PermissionResult.Decision invoke(org.devio.takephoto.model.InvocationInfo methodInvocation) {

        org.devio.takephoto.permission.PermissionResult.Decision decision = org.devio.takephoto.permission.PermissionResult.checkPermission(org.devio.takephoto.model.TContextWrap.of(this),
                methodInvocation.getMethod());

        if (org.devio.takephoto.permission.PermissionResult.Decision.WAIT.equals(decision)) {
            this.methodInvocation = methodInvocation;
        }

        return decision;
    }

    /**
     * Request code 3 is this screen's own camera request. Every result, code 3 included, is also
     * passed to the library with the stored invocation, so a pending helper call can go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openHeadImgPicker();
            } else {
                DzApplication.getSingleToast().show("需要相机权限！请到设置中打开");
            }
        }

        org.devio.takephoto.permission.PermissionResult.handlePermissionsResult(this,
                org.devio.takephoto.permission.PermissionResult.onRequestPermissionsResult(requestCode, permissions, grantResults),
                methodInvocation,
                this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes through getTakePhoto, so the helper is built if it is not set yet.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new formatter on each call and pads month and day to two digits, giving a
     * year-month-day string.
     */
    public String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * An empty marker posted on the default EventBus after a successful save. Subscribers must
     * read AppSettings.userInfoCache for the new values.
     */
    public static class ProfileChangedEvent {
    }
}
