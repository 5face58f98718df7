/*
 * A dialog with phone, code and new-password fields. Its get-code and confirm buttons each post a
 * request built by ReqMsgUtil to the base URL, with the fragment itself as the callback and
 * CommonBean as the reply type. onSuccess tells the two replies apart by path: a status-0 reply
 * for the reset path closes the dialog, and any other status-0 reply starts a one-minute countdown
 * on the get-code button. The dismiss listener stored by the three-argument show is called from
 * onDismiss after the base class has handled the dismissal.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

/**
 * Resets a password with a code sent to the account's phone.
 */
public class ForgetFragment extends DialogFragment implements View.OnClickListener, IHttpCallBack {
    /**
     * Set only through the three-argument show. It stays null when the plain show is used, and
     * onDismiss then calls nothing.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    private EditText phoneEt;
    private EditText codeEt;
    private EditText passwordEt;
    private Button getcodeBtn;

    public static ForgetFragment newInstance() {
        return new ForgetFragment();
    }

    /**
     * The listener is stored before showing, so it is in place by the time the dialog can be
     * dismissed.
     */
    public void show(FragmentManager manager, String tag, DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name through ResUtil. The fields bound here are
        // read in onClick, which can only run after the listeners set here exist.
        View root = inflater.inflate(ResUtil.getLayoutId(getActivity(), "chitu_fragment_forget"), container, false);
        phoneEt = root.findViewById(ResUtil.getId(getActivity(), "phone_et"));
        codeEt = root.findViewById(ResUtil.getId(getActivity(), "code_et"));
        passwordEt = root.findViewById(ResUtil.getId(getActivity(), "password_et"));
        getcodeBtn = root.findViewById(ResUtil.getId(getActivity(), "getcode_btn"));
        getcodeBtn.setOnClickListener(this);
        // The confirm button shares this listener, and onClick treats every click that is not on
        // the get-code button as confirm.
        root.findViewById(ResUtil.getId(getActivity(), "confirm_btn")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The phone is read for both requests and sent as typed, with no check here for empty
        // text.
        String phone = phoneEt.getText().toString();
        if (v == getcodeBtn) {
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getPhoneCode(phone), this, CommonBean.class);
        } else {
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().resetPassword(phone,
                    codeEt.getText().toString(), passwordEt.getText().toString()), this, CommonBean.class);
        }
    }

    @Override
    public <T> void onSuccess(String path, T bean) {
        CommonBean commonBean = (CommonBean) bean;
        // A reply that arrives after the fragment has left its activity is dropped without a
        // toast. The cast above still runs first.
        if (getActivity() == null) return;
        ToastUtil.showToast(getActivity(), commonBean.getMsg());
        // Status 0 is the only success case. For any other status, only the server's message is
        // shown.
        if (commonBean.getStatus() == 0) {
            // The path tells which request answered. The reset path closes the dialog; any other
            // path locks the get-code button for 60 seconds.
            if (path.equals("/sdk/forget_password")) {
                dismiss();
            } else {
                new CountDownTimerButton(getcodeBtn).start();
            }
        }
    }

    @Override
    public <T> void onFailed(String path, T message) {
        // The failure payload is cast to String, so whatever calls this must pass a String here.
        if (getActivity() != null) ToastUtil.showToast(getActivity(), (String) message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class runs first, then the caller's listener gets the same dialog.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
