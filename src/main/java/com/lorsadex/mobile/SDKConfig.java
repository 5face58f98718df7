package com.lorsadex.mobile;

import com.lorsadex.mobile.ui.weight.pop.pay.PayContract;

/**
 * Holds the pay presenter that the pay-result service tells when the server pushes a result.
 */
public class SDKConfig {
    private static PayContract.Presenter presenter;

    public static void setPresenter(PayContract.Presenter payPresenter) {
        presenter = payPresenter;
    }

    public static PayContract.Presenter getPresenter() {
        return presenter;
    }
}
