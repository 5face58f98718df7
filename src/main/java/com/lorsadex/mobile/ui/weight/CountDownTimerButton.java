package com.lorsadex.mobile.ui.weight;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the button and shows the seconds left; after a minute it is enabled again.
 */
public class CountDownTimerButton extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CountDownTimerButton(Button button) {
        super(60000, 1000);
        this.button = button;
        text = button.getText();
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
