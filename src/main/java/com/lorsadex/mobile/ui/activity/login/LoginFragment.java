/*
 * Runs the SDK's login screen as the view half of a presenter contract. It inflates its layout by
 * resource name, forwards every tap to the LoginContract.Presenter, and renders whatever the
 * presenter pushes back. Three modes share the same two input fields: 1 is phone plus verification
 * code, 2 is account plus password, 3 is fast registration. The switch link's text records which
 * mode is showing, and onClick reads it back. setPresenter must run before onActivityCreated,
 * because the click and mode handlers assume the presenter is set. After a successful login it may
 * open real-name and phone-binding popups, then finishes the host activity.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.game.sdk.RealNameListener;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.ui.ChituSDKUI;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetFragment;
import com.lorsadex.mobile.ui.weight.ClearEditText;
import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.ui.weight.HorseTaceLampTextView;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.ui.weight.pop.ChituBindPhonePop;
import com.lorsadex.mobile.ui.weight.pop.ChituHistoryAccountPop;
import com.lorsadex.mobile.ui.weight.pop.ChituRealNamePop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ScreenshotUtils;
import com.lorsadex.mobile.utils.SpanUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.ToolUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.List;

/**
 * Registered as the listener for clicks, radio changes, history-list item clicks and clear events
 * from the username field, so each callback below tells the source apart by view identity or
 * resource id.
 */
public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, ClearEditText.OnClearContentLinstener {
    private LinearLayout contentRl;
    private LinearLayout agreementLl;
    private CheckBox agreementCb;
    private HorseTaceLampTextView noticeTv;
    private LinearLayout noticeLl;
    private ClearEditText usernameEt;
    private EditText passwordEt;
    private ImageView refreshIv;
    private ImageView loginTypeIv;
    private ImageView checkPwdIv;
    private TextView forgetTv;
    private TextView loginSwitchTv;
    private TextView agreementTv;
    private ChituHistoryAccountPop historyAccountPop;
    /**
     * Set through setPresenter; every user action in this screen is forwarded to it.
     */
    private LoginContract.Presenter mPresenter;
    /**
     * 登陆切换
     */
    private RadioGroup loginswitchRg;
    private Button getcodeBtn;
    private Button loginBtn;
    private ImageView historyIv;
    private TextView appNameTv;
    /**
     * Read once in initView from the SDK param HIDE_PROTOCOL and reapplied by each mode in
     * showLoginSwitch, so the agreement row stays hidden across mode changes when it is true.
     */
    private boolean isHideProtocol;
    //显示隐藏密码
    private boolean isShowPwd = true;
    /**
     * Application context, not the activity; used for string, drawable and preference lookups.
     */
    private Context mContext;

    /**
     * 连续点击标题打开日志的次数
     */
    static final int COUNTS = 5;
    /**
     * 连续点击间隔
     */
    static final long DURATION = 3 * 1000;

    /**
     * Loading dialog, created on the first showLoading and reused afterwards; onDestroy dismisses
     * it.
     */
    private Dialog dialog;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResUtil.getLayoutId(getActivity(), "chitu_fragment_login"), container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        appNameTv = root.findViewById(ResUtil.getId(getActivity(), "app_name_tv"));
        appNameTv.setOnClickListener(this);
        contentRl = root.findViewById(ResUtil.getId(getActivity(), "content_rl"));
        usernameEt = root.findViewById(ResUtil.getId(getActivity(), "username_et"));
        // Routes the field's clear-content events to clear(int) below.
        usernameEt.setClearContentLinstener(this);
        passwordEt = root.findViewById(ResUtil.getId(getActivity(), "password_et"));
        getcodeBtn = root.findViewById(ResUtil.getId(getActivity(), "getcode_btn"));
        getcodeBtn.setOnClickListener(this);
        loginBtn = root.findViewById(ResUtil.getId(getActivity(), "login_btn"));
        loginBtn.setOnClickListener(this);
        loginswitchRg = root.findViewById(ResUtil.getId(getActivity(), "login_switch_rg"));
        loginswitchRg.setOnCheckedChangeListener(this);
        noticeLl = root.findViewById(ResUtil.getId(getActivity(), "notice_ll"));
        noticeTv = root.findViewById(ResUtil.getId(getActivity(), "notice_tv"));
        // Assigned in the middle of initView; the span setup at the end of this method reads it,
        // so it must stay before that call.
        mContext = ChituSDK.getInstance().getApplication();

        historyIv = root.findViewById(ResUtil.getId(getActivity(), "history_iv"));
        historyIv.setOnClickListener(this);
        forgetTv = root.findViewById(ResUtil.getId(getActivity(), "forget_tv"));
        loginSwitchTv = root.findViewById(ResUtil.getId(getActivity(), "tv_login_switch"));
        forgetTv.setOnClickListener(this);
        loginSwitchTv.setOnClickListener(this);
        agreementCb = root.findViewById(ResUtil.getId(getActivity(), "agreement_cb"));
        agreementCb.setOnClickListener(this);
        agreementLl = root.findViewById(ResUtil.getId(getActivity(), "agreement_ll"));
        agreementTv = root.findViewById(ResUtil.getId(getActivity(), "agreement_tv"));
        refreshIv = root.findViewById(ResUtil.getId(getActivity(), "refresh_iv"));
        loginTypeIv = root.findViewById(ResUtil.getId(getActivity(), "login_type_iv"));
        refreshIv.setOnClickListener(this);
        checkPwdIv = root.findViewById(ResUtil.getId(getActivity(), "check_password_iv"));
        checkPwdIv.setOnClickListener(this);

        // A stored notice string shows the notice bar; an empty or missing value hides it.
        String notice = SpHelperUtil.getInstance(getActivity()).get("notice", "");
        if (!TextUtils.isEmpty(notice)) {
            noticeTv.setText(notice);
            noticeLl.setVisibility(View.VISIBLE);
        } else {
            noticeLl.setVisibility(View.GONE);
        }

        SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("examining", "").equals("1");

        //检测用户是否选中了用户协议勾选框
        String user_agreement =
                SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("user_agreement", "");
        // Only the exact stored value "1" checks the box; any other value, including the empty
        // default, leaves it unchecked.
        if (user_agreement.equals("1")) {
            agreementCb.setChecked(true);
        } else {
            agreementCb.setChecked(false);
        }
        //是否隐藏协议
        isHideProtocol = ChituSDK.getInstance().getSDKParams().getBoolean("HIDE_PROTOCOL");
        agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);

        //展示协议文字，指定颜色以及点击
        SpanUtil.getInstance().setOnClickAndColor(agreementTv.getText().toString(), Color.parseColor("#b2353c"), agreementTv,
                new SpanUtil.OnViewClick() {
                    @Override
                    public void onItemOnclick(View view, int pos) {
                        // Position 0 opens the user protocol and 1 the privacy protocol, the same
                        // order as the two string arguments passed last; any other position does
                        // nothing.
                        switch (pos) {
                            case 0:
                                mPresenter.jumpUserProtocol1();
                                break;
                            case 1:
                                mPresenter.jumpPrivacyProtocol1();
                                break;
                        }


                    }
                },
                mContext.getString(ResUtil.getStringId(mContext, "chitu_str_user_agreement")),
                mContext.getString(ResUtil.getStringId(mContext, "chitu_str_privacy_agreement"))
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start runs only if setPresenter ran first; otherwise it is skipped silently and the
        // screen gets no initial data from the presenter.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }


    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showCodeCountdown() {
        // A new timer object wraps getcodeBtn on each call.
        CountDownTimerButton mCountDownTimerButton = new CountDownTimerButton(getcodeBtn);
        mCountDownTimerButton.start();
    }

    @Override
    public void showLoginSuccess(String username, final boolean bindPhone, final boolean realNameAuth) {
        // With no SDK context neither popup can be built, so the whole success path is skipped,
        // including the login callback and finishing the activity.
        if (ChituSDK.getInstance().getContext() == null) return;
        // When real-name auth is required, the login-result callback waits until the real-name
        // popup reports through onResult; otherwise it fires at once. The bind-phone popup is
        // shown independently, so both popups can appear together.
        if (realNameAuth) {
            showRealNamePop();
        } else {
            mPresenter.callBackLoginResult();
        }
        if (bindPhone) {
            showBindPhonePop();
        }

        ChituSDKUI.getInstance().showFloatView();
        // The float view is shown before this check, so it appears even when the fragment has
        // already lost its activity.
        if (getActivity() == null) return;
        getActivity().finish();


    }

    @Override
    public void showLoading() {
        if (getActivity() == null) return;
        // Built once with the current activity and the logging-in text; later calls only show the
        // same instance.
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(),
                    mContext.getResources().getString(ResUtil.getStringId(mContext, "chitu_str_logging_in")));
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }


    @Override
    public void dismissLoading() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showFastRegisterAccount(String[] values) {
        // Expects at least two elements, values[0] the account and values[1] the password; a
        // shorter array throws.
        usernameEt.setText(values[0]);
        passwordEt.setText(values[1]);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void showForgetPop() {
        if (getActivity() == null) return;
        // The login content is hidden while the forget-password dialog is up and shown again from
        // its dismiss listener.
        contentRl.setVisibility(View.GONE);
        ForgetFragment fragment = ForgetFragment.newInstance();
        fragment.show(getActivity().getSupportFragmentManager(), "", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (contentRl != null)
                    contentRl.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i("权限申请结果++++++");
        // Results go through the base Fragment handling and are then handed to the SDK singleton
        // as well.
        ChituSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showHistory(List<HistoryAccountBean.ItemsBean> datas) {
        if (getActivity() == null) return;
        // Data is applied only to a popup that showPopLoading already created; if it was never
        // opened, the list is dropped.
        if (historyAccountPop != null) {
            historyAccountPop.dimissLoading();
            historyAccountPop.setData(datas);
        }
    }

    @Override
    public void showPopLoading() {
        // Created lazily so its width comes from measured views: username field width plus history
        // icon width, so the dropdown spans both. The width is fixed at first creation, and before
        // layout both widths are 0.
        if (historyAccountPop == null) {
            historyAccountPop = new ChituHistoryAccountPop(getActivity(), usernameEt.getWidth() + historyIv.getWidth());
            historyAccountPop.setOnItemClickListener(this);
        }
        // Opens in its loading state under the username field; showHistory fills it once data
        // arrives.
        historyAccountPop.showLoading();
        historyAccountPop.showAsDropDown(usernameEt);
    }

    @Override
    public void showHistoryAccount(String username, String password) {
        usernameEt.setText(username);
        passwordEt.setText(password);
        // Choosing an account fills both fields and closes the history dropdown.
        hidePopwindow();
    }

    @Override
    public boolean screenshot() {
        // Captures only the contentRl area; the result is whatever ScreenshotUtils reports.
        return ScreenshotUtils.shootView(contentRl);
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // Posting to the main looper lets this be called from any thread, since the toast must
            // be shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getString needs the fragment to be attached; the inner catch keeps a
                        // detached fragment from crashing the posted task.
                        showToast(getString(ResUtil.getStringId(ChituSDK.getInstance().getApplication(),
                                "chitu_str_account_password_saved_to_the_phone_album")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {

        }
    }

    @Override
    public void showLastAccount(String username, String password) {
        usernameEt.setText(username);
        passwordEt.setText(password);
    }

    @Override
    public void hidePopwindow() {
        // No-op when the popup was never created or is already closed.
        if (historyAccountPop != null) {
            if (historyAccountPop.isShowing()) {
                historyAccountPop.dismiss();
            }
        }
    }

    @Override
    public boolean agreementIsChecked() {
        // Reports the box state even when the row is hidden by HIDE_PROTOCOL.
        return agreementCb.isChecked();
    }

    @Override
    public boolean isHideProtocol() {
        return isHideProtocol;
    }

    @Override
    public void showTitle(String appName) {
        appNameTv.setText(appName);
    }


    /**
     * Holds the last COUNTS tap times on the title, oldest at index 0. It starts zero-filled, so
     * once uptime exceeds the duration the first COUNTS-1 taps cannot reach the threshold.
     */
    long[] mHits = new long[COUNTS];

    /**
     * 隐藏图标日志显示
     *
     * @param counts   连续点击次数
     * @param duration 连续点击的时间间隔（毫秒）
     */
    public void showLog(int counts, long duration) {
        // 每次点击这里就会变，成为最新点击的时间，移出最初的时间
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        // 把新时间放在最后一位
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // 判断如果点击开始到结束的时长 不大于duration
        if (mHits[0] >= (SystemClock.uptimeMillis() - duration)) {
            // Worked case with COUNTS 5 and DURATION 3000: taps at 10000, 10500, 11000, 11600 and
            // 12200 leave mHits[0] at 10000, and 10000 >= 12200-3000 = 9200, so logging turns on.
            // The fresh zeroed array makes the next sequence start over; a counts other than
            // COUNTS also changes the buffer length.
            mHits = new long[counts];//清空锁定点击时间
            LogUtil.SWITCH = true;
            SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).put("swlLog", "6");
            Log.e("chitu_log_open", "open");
        }
    }

    @Override
    public void selectRegisterMethod(int registerMethod) {
        // Only 1 selects phone mode; any other value selects account mode (2). The switch link is
        // always set to name the other mode, and onClick reads that text to decide both the next
        // toggle and what getcodeBtn does.
        if (registerMethod != 1) {
            loginSwitchTv.setText(ResUtil.getStringId(mContext, "chitu_str_login_phone_text"));
            getcodeBtn.setText(ResUtil.getStringId(mContext, "chitu_str_login_fastregister_text"));
            getcodeBtn.setTextColor(Color.parseColor("#555555"));

            mPresenter.loginSwitch(2);
            loginTypeIv.setBackgroundResource(ResUtil.getDrawableId(mContext, "chitu_ic_login_select_account"));

        } else {
            loginSwitchTv.setText(ResUtil.getStringId(mContext, "chitu_str_login_account_text"));
            getcodeBtn.setText(ResUtil.getStringId(mContext, "chitu_str_login_get_code2"));
            getcodeBtn.setTextColor(Color.parseColor("#b2353c"));

            mPresenter.loginSwitch(1);
            loginTypeIv.setBackgroundResource(ResUtil.getDrawableId(mContext, "chitu_ic_login_select_phone"));
        }
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        // loginBtn is null until initView runs, so calls that come before the view exists are
        // ignored.
        if (loginBtn != null) {
            loginBtn.setEnabled(enabled);
        }
    }

    @Override
    public void setLoginSwitchLimit(boolean noRegister) {
        try {
            // Both input fields and every mode button are always disabled. The forget link is
            // enabled, and the mode group hidden, only when noRegister is true. INVISIBLE keeps the
            // group's space in the layout.
            usernameEt.setEnabled(false);
            passwordEt.setEnabled(false);
            forgetTv.setEnabled(noRegister);
            loginswitchRg.setClickable(false);
            if (noRegister)
                loginswitchRg.setVisibility(View.INVISIBLE);


            // setClickable(false) on the group does not stop its radio buttons from taking taps,
            // since each handles its own touches, so every child is disabled as well.
            for (int i = 0; i < loginswitchRg.getChildCount(); i++) {
                View child = loginswitchRg.getChildAt(i);
                child.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBindPhonePop() {
        // Built on the SDK's context rather than this fragment's activity, the same context
        // checked at the top of showLoginSuccess.
        ChituBindPhonePop chituBindPhonePop = new ChituBindPhonePop(ChituSDK.getInstance().getContext());
        chituBindPhonePop.showPopupWindow();
    }

    public void showRealNamePop() {
        // The listener's onResult is where the deferred login-result callback from
        // showLoginSuccess finally fires.
        ChituRealNamePop chituRealNamePop = new ChituRealNamePop(ChituSDK.getInstance().getContext(), 0,
                new RealNameListener() {
                    @Override
                    public void onResult() {
                        mPresenter.callBackLoginResult();
                    }
                });
        chituRealNamePop.showPopupWindow();
    }

    @Override
    public void showPhoneEmpty() {
        ToastUtil.showToast(mContext, ResUtil.getStringId(mContext, "chitu_str_please_enter_the_phone_number"));
    }

    @Override
    public void onClick(View v) {
        // The button's role follows the mode. When the switch link reads the phone-mode text, the
        // screen is in account mode and the button means fast register (mode 3); otherwise it asks
        // for a code for the number typed in the username field.
        if (getcodeBtn == v) {
            if (loginSwitchTv.getText().toString().equals(getString(ResUtil.getStringId(mContext, "chitu_str_login_phone_text")))) {
                mPresenter.loginSwitch(3);
            } else {
                mPresenter.getCode(usernameEt.getText().toString());
            }
        } else if (loginBtn == v) {
            // Sends both fields as typed; agreeUserProtocol below is a separate path that asks for
            // storage permission before the same call.
            mPresenter.login(usernameEt.getText().toString(), passwordEt.getText().toString());
        } else if (historyIv == v) {
            mPresenter.getHistory();
        } else if (forgetTv == v) {
            mPresenter.forgetPassword();
        } else if (refreshIv == v) {
            mPresenter.refreshAccount();
        } else if (checkPwdIv == v) {
            // isShowPwd true means the password is currently visible: a tap masks it and shows the
            // "show" icon, otherwise it unmasks it and shows the "hide" icon, then the flag flips.
            if (isShowPwd) {
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "chitu_ic_password_show"));
            } else {
                //设置EditText文本为可见的
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "chitu_ic_password_hide"));
            }
            isShowPwd = !isShowPwd;
        } else if (agreementTv == v) {
            mPresenter.jumpUserProtocol();
        } else if (appNameTv == v) {
            showLog(COUNTS, DURATION);
        } else if (agreementCb == v) {
            // Each tap on the checkbox posts a behaviour record carrying 1 if the box is now
            // checked and 0 if not; the null callbacks mean the response is not handled here.
            HttpUtils.getInstance().post(URLConstant.BASE_URL,ReqMsgUtil.getInstance()
                    .behavioralRecords("agreement_check","勾选同意框",agreementCb.isChecked()?1:0),null,null);
        } else if (loginSwitchTv == v) {
            // Same toggle as selectRegisterMethod: the account text means phone mode is showing,
            // so this flips to account mode (2); any other text flips to phone mode (1).
            if (loginSwitchTv.getText().toString().equals(getString(ResUtil.getStringId(mContext, "chitu_str_login_account_text")))) {
                loginSwitchTv.setText(ResUtil.getStringId(mContext, "chitu_str_login_phone_text"));
                getcodeBtn.setText(ResUtil.getStringId(mContext, "chitu_str_login_fastregister_text"));
                getcodeBtn.setTextColor(Color.parseColor("#555555"));

                mPresenter.loginSwitch(2);
                loginTypeIv.setBackgroundResource(ResUtil.getDrawableId(mContext, "chitu_ic_login_select_account"));
            } else {
                loginSwitchTv.setText(ResUtil.getStringId(mContext, "chitu_str_login_account_text"));
                getcodeBtn.setText(ResUtil.getStringId(mContext, "chitu_str_login_get_code2"));
                getcodeBtn.setTextColor(Color.parseColor("#b2353c"));

                mPresenter.loginSwitch(1);
                loginTypeIv.setBackgroundResource(ResUtil.getDrawableId(mContext, "chitu_ic_login_select_phone"));
            }
        }
    }


    public void agreeUserProtocol(Activity activity ) {
        final String[] mPermissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // The storage permission prompt appears only if the last recorded denial is more than
        // 172800000 ms (two days) old; with no record the default 0 passes against any real clock.
        long now_time = System.currentTimeMillis();
        long record_time = SpHelperUtil.getInstance(mContext).get("sdcard_record_time", 0L);
        LogUtil.i("now_time:" + now_time);
        LogUtil.i("record_time:" + record_time);
        // Example: after a denial recorded at 1000000000000, a retry at 1000100000000 is 100000000
        // ms later, under the limit, so login goes ahead without asking.
        if ((now_time - record_time) > 172800000L) {
            LogUtil.i("时间判断通过 initSDK start-权限申请");
            XPermissionUtils.requestPermissions(activity, 3, mPermissionList
                    , new XPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            LogUtil.i("initSDK 用户允许存储权限");
                            // Granted or denied, login proceeds with the current fields; only a
                            // denial records its time, which restarts the two-day wait.
                            mPresenter.login(usernameEt.getText().toString(), passwordEt.getText().toString());
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                            LogUtil.i("initSDK 用户拒绝存储权限");
                            long now_time = System.currentTimeMillis();
                            SpHelperUtil.getInstance(mContext).put("sdcard_record_time", now_time);
                            mPresenter.login(usernameEt.getText().toString(), passwordEt.getText().toString());
                        }
                    });
        } else {
            LogUtil.i("时间判断不通过");
            mPresenter.login(usernameEt.getText().toString(), passwordEt.getText().toString());
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids are looked up by name on each change; an id matching none of the three leaves the
        // mode unchanged.
        if (checkedId == ResUtil.getId(getActivity(), "login_switch_phone")) {
            mPresenter.loginSwitch(1);
        } else if (checkedId == ResUtil.getId(getActivity(), "login_switch_account")) {
            mPresenter.loginSwitch(2);
        } else if (checkedId == ResUtil.getId(getActivity(), "login_switch_fastregister")) {
            mPresenter.loginSwitch(3);
        }
    }

    @Override
    public void showLoginSwitch(int position) {
        // The button's layout params are edited in place; every mode sets the same 5dp top margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginBtn.getLayoutParams();
        switch (position) {
            case 1:
                // Mode 1: phone number plus numeric code; the history, forget, refresh and eye
                // controls are all hidden.
                usernameEt.setInputType(InputType.TYPE_CLASS_PHONE
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                usernameEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_phone_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_get_code"));
                historyIv.setVisibility(View.GONE);
                forgetTv.setVisibility(View.GONE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.GONE);
                checkPwdIv.setVisibility(View.GONE);

                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5.0F);
                // Every mode change empties both fields, so switching discards anything typed.
                clearText();
                break;
            case 2:
                // Mode 2: masked password, with the eye icon in its "show" state and isShowPwd
                // false, which matches the toggle meaning in onClick.
                usernameEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                usernameEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_username_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_passwd_hint_text"));
                historyIv.setVisibility(View.VISIBLE);
                forgetTv.setVisibility(View.VISIBLE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.GONE);
                checkPwdIv.setVisibility(View.VISIBLE);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "chitu_ic_password_show"));
                isShowPwd = false;

                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5.0F);
                clearText();
                break;
            case 3:
                // Mode 3: both fields are plain visible text and the refresh icon is shown;
                // isShowPwd is true because the password is already unmasked.
                usernameEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                usernameEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_username_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "chitu_str_login_passwd_hint_text"));
                historyIv.setVisibility(View.GONE);
                forgetTv.setVisibility(View.GONE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.VISIBLE);
                checkPwdIv.setVisibility(View.VISIBLE);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "chitu_ic_password_hide"));
                isShowPwd = true;

                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5.0F);
                clearText();
                break;
            // Any other position changes nothing.
            default:
                break;
        }
    }

    private void clearText() {
        usernameEt.setText("");
        passwordEt.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw list item is passed on unchanged; the presenter decides how to read it.
        mPresenter.getHistoryAccount(parent.getItemAtPosition(position));
    }

    @Override
    public void clear(int type) {
        LogUtil.d("一次");
        // Fired by the username field's clear control. Outside phone mode (1) both fields are
        // emptied; in phone mode this method leaves the code field as it is.
        if (mPresenter.getLoginSwitch() != 1) {
            clearText();
        }
    }
}
