package com.lorsadex.mobile;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lorsadex.mobile.ui.activity.login.LoginFragment;
import com.lorsadex.stub.StubServer;

import org.junit.Test;

public class LoginTest extends SdkTestBase {
    @Test
    public void accountLoginGivesTheGameAToken() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        LoginFragment login = openLogin();
        this.<EditText>view(login, "username_et").setText("alice");
        this.<EditText>view(login, "password_et").setText("pw123");
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        view(login, "login_btn").performClick();
        waitFor(() -> !tokens.isEmpty());
        assertEquals("alice", tokens.get(0).getUsername());
    }
}
