/*
 * A full-screen popup whose close button dismisses it. The get-code and confirm buttons post
 * requests built by ReqMsgUtil to the base URL, with this popup as callback and CommonBean as
 * reply type. Every reply's message is toasted. A status-0 reply on the bind path dismisses the
 * popup, and any other status-0 reply starts the 60-second countdown on the get-code button.
 */
package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
 * Binds a phone to the logged-in account with a code sent to it.
 */
public class ChituBindPhonePop extends BasePopupWindow implements View.OnClickListener, IHttpCallBack {
    private EditText phoneEt;
    private EditText codeEt;
    private Button getcodeBtn;

    public ChituBindPhonePop(Activity context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views are looked up after super returns, because the layout is inflated inside the base
        // constructor.
        phoneEt = getPopupWindowView().findViewById(ResUtil.getId(context, "phone_et"));
        codeEt = getPopupWindowView().findViewById(ResUtil.getId(context, "code_et"));
        getcodeBtn = getPopupWindowView().findViewById(ResUtil.getId(context, "getcode_btn"));
        getcodeBtn.setOnClickListener(this);
        getPopupWindowView().findViewById(ResUtil.getId(context, "confirm_btn")).setOnClickListener(this);
    }

    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "chitu_pop_bind_phone"), null);
    }

    @Override
    public View initAnimaView() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        // Called from the base constructor, once the layout exists. If the layout has no close_btn
        // this returns null, and the base class then sets its intercept flag.
        return getPopupWindowView().findViewById(ResUtil.getId(getContext(), "close_btn"));
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The phone field is read for both requests and sent as typed.
        String phone = phoneEt.getText().toString();
        // Any click that is not on the get-code button is treated as confirm.
        if (v == getcodeBtn) {
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getPhoneCode(phone), this, CommonBean.class);
        } else {
            HttpUtils.getInstance().post(URLConstant.BASE_URL,
                    ReqMsgUtil.getInstance().bindPhone(phone, codeEt.getText().toString()), this, CommonBean.class);
        }
    }

    @Override
    public <T> void onSuccess(String path, T bean) {
        CommonBean commonBean = (CommonBean) bean;
        // Shown for every reply, whatever its status.
        ToastUtil.showToast(getContext(), commonBean.getMsg());
        if (commonBean.getStatus() == 0) {
            // The path tells the two requests apart. The bind path closes the popup; any other
            // path is the code request and locks the button for 60 seconds.
            if (path.equals("/sdk/bind_phone")) {
                dismiss();
            } else {
                new CountDownTimerButton(getcodeBtn).start();
            }
        }
    }

    @Override
    public <T> void onFailed(String path, T message) {
        // The failure payload is cast to String.
        ToastUtil.showToast(getContext(), (String) message);
    }
}
