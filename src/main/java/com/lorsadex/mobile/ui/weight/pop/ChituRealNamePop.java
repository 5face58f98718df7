/*
 * A full-screen popup with name and ID-number fields. Clicking confirm posts a request built by
 * ReqMsgUtil to the base URL, with this popup as callback. It has no click-to-dismiss view, so the
 * base class's intercept flag is on from the start and back key, outside touch and dismiss calls
 * are all ignored. A status-0 reply clears the flag, dismisses and calls the listener; other
 * replies only show their message.
 */
package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import com.lorsadex.game.sdk.RealNameListener;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

/**
 * Real-name verification: a name and an ID number, checked on the server; it can't be closed
 * until they pass, then the listener is told.
 */
public class ChituRealNamePop extends BasePopupWindow implements View.OnClickListener, IHttpCallBack {
    /**
     * Called once, after a passing reply, and without a null check.
     */
    private final RealNameListener listener;
    private EditText nameEt;
    private EditText idCardEt;

    public ChituRealNamePop(Activity context, int type, RealNameListener listener) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.listener = listener;
        nameEt = getPopupWindowView().findViewById(ResUtil.getId(context, "name_et"));
        idCardEt = getPopupWindowView().findViewById(ResUtil.getId(context, "id_card_et"));
        getPopupWindowView().findViewById(ResUtil.getId(context, "confirm_btn")).setOnClickListener(this);
    }

    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "chitu_pop_real_name"), null);
    }

    @Override
    public View initAnimaView() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        // Returning null is what makes the base constructor set the intercept flag.
        return null;
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has this listener. Both fields are sent as typed.
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().realName(nameEt.getText().toString(),
                idCardEt.getText().toString()), this, CommonBean.class);
    }

    @Override
    public <T> void onSuccess(String path, T bean) {
        CommonBean commonBean = (CommonBean) bean;
        ToastUtil.showToast(getContext(), commonBean.getMsg());
        if (commonBean.getStatus() == 0) {
            // Order matters: dismiss is ignored while the flag is set, so the flag is cleared
            // first. The listener runs after dismiss.
            mPopupWindow.setIntercept(false);
            dismiss();
            listener.onResult();
        }
    }

    @Override
    public <T> void onFailed(String path, T message) {
        // A failure leaves the popup open and still blocked, so the user can submit again.
        ToastUtil.showToast(getContext(), (String) message);
    }
}
