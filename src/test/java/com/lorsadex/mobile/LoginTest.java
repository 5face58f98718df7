/*
 * Robolectric tests of the login screen and what follows it. They drive LoginFragment's views as a
 * player would: typing into fields found by id name, clicking, and reading toasts, hints and
 * visibility. Preferences are seeded through SpHelperUtil before openLogin so the fragment reads
 * them as it builds. The StubServer's accounts, devices and codes decide what the server answers.
 * Results are checked on the token list the game callback fills, on the server's reports and on
 * stored preferences. Popups that live outside the login activity are found by scanning the window
 * manager's views.
 */
package com.lorsadex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.ui.CommonFragmentDialog;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetFragment;
import com.lorsadex.mobile.ui.activity.login.LoginFragment;
import com.lorsadex.mobile.ui.weight.pop.ChituHistoryAccountPop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.lorsadex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginTest extends SdkTestBase {
    private SpHelperUtil sp() {
        // game is the host activity, so this reads and writes the same preference files the SDK
        // uses.
        return SpHelperUtil.getInstance(game);
    }

    private void type(View root, String id, String text) {
        ((EditText) root.findViewById(ResUtil.getId(game, id))).setText(text);
    }

    private void click(View root, String id) {
        // performClick runs the view's click listener at once on the test thread, so its
        // synchronous effects, such as a toast or a disabled button, can be checked on the next
        // line.
        root.findViewById(ResUtil.getId(game, id)).performClick();
    }

    private String text(LoginFragment login, String id) {
        return this.<TextView>view(login, id).getText().toString();
    }

    private String hint(LoginFragment login, String id) {
        return this.<TextView>view(login, id).getHint().toString();
    }

    /** The popup window, over any activity, that holds the view with this id. */
    private View popup(String id) {
        // Robolectric's window-manager shadow lists every view added as a window, including popup
        // content that is not part of any activity's layout.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        for (View v : views) {
            if (v.findViewById(ResUtil.getId(game, id)) != null) return v;
        }
        // Returning null lets callers wait for a popup to appear or check that it has gone.
        return null;
    }

    private LoginFragment loginWith(String username, String password) {
        LoginFragment login = openLogin();
        type(login.getView(), "username_et", username);
        type(login.getView(), "password_et", password);
        // The agreement box is checked so the click is not stopped by the agreement check before
        // it reaches the server.
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        return login;
    }

    @Test
    public void accountLoginGivesTheGameATokenAndStoresTheAccount() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        loginWith("alice", "pw123");
        // The login request completes off the test thread, so the token is polled for rather than
        // read at once.
        waitFor(() -> !tokens.isEmpty());
        assertEquals("alice", tokens.get(0).getUsername());
        assertEquals(server.accounts.get("alice").uid, tokens.get(0).getUid());
        // A successful login also stores last_username and saves the username and password pair in
        // the account history.
        assertEquals("alice", sp().get("last_username", ""));
        assertEquals("pw123", sp().getHistory().get("alice"));
    }

    @Test
    public void openingShowsTitleNoticeAgreementAndTheStoredRegisterMethod() {
        // These are seeded before openLogin because the fragment reads them when it is created. A
        // user_agreement of "1" is expected to pre-check the box, and register_method "phone" to
        // open the form in phone mode.
        sp().put("notice", "维护公告");
        sp().put("user_agreement", "1");
        sp().put("register_method", "phone");
        LoginFragment login = openLogin();
        assertEquals("赤兔游戏", text(login, "app_name_tv"));
        assertEquals(View.VISIBLE, view(login, "notice_ll").getVisibility());
        assertEquals("维护公告", text(login, "notice_tv"));
        assertTrue(this.<CheckBox>view(login, "agreement_cb").isChecked());
        assertEquals("请输入手机号", hint(login, "username_et"));
    }

    @Test
    public void openingWithALastAccountFillsItInAccountMode() {
        sp().put("last_username", "bob");
        // With a saved last account, the form is expected to open in account mode, filled with it.
        // The notice row stays hidden and the agreement box stays unchecked because neither
        // preference is set.
        sp().put("last_password", "13800138000123");
        LoginFragment login = openLogin();
        assertEquals(View.GONE, view(login, "notice_ll").getVisibility());
        assertFalse(this.<CheckBox>view(login, "agreement_cb").isChecked());
        assertEquals("bob", text(login, "username_et"));
        assertEquals("13800138000123", text(login, "password_et"));
        assertEquals("手机登录", text(login, "tv_login_switch"));
    }

    @Test
    public void noRegisterFlagLocksAccountModeWithTheDevicesFirstAccount() throws Exception {
        // The server knows two accounts for this device's IMEI, in insertion order. With the
        // no-register property set, the username field should be filled with the first one, carol,
        // and locked.
        server.devices.put(DeviceInfo.getInstance().getDeviceImei(), new LinkedHashSet<>(List.of("carol", "dan")));
        ChituSDK.getInstance().getSDKParams().setProperty("CHITU_NO_REGISTER", "true");
        LoginFragment login = openLogin();
        // The device lookup goes to the server, so the filled name is polled for.
        waitFor(() -> text(login, "username_et").equals("carol"));
        assertFalse(view(login, "username_et").isEnabled());
        // The mode switch is INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, view(login, "login_switch_rg").getVisibility());
        assertEquals("请输入密码", hint(login, "password_et"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEnablesLoginAgain() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        LoginFragment login = loginWith("alice", "nope");
        // The button is disabled as soon as the login is sent, and is expected to be enabled again
        // only after the server's error message arrives as a toast.
        assertFalse(view(login, "login_btn").isEnabled());
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(login, "login_btn").isEnabled());
        assertTrue(tokens.isEmpty());
    }

    @Test
    public void unreachableServerFailsTheLoginAndEnablesItAgain() throws Exception {
        // With the server stopped, the request fails with a connection error whose class name
        // appears in the toast. The server is started again before the test ends so the @After
        // stop finds it running.
        server.stop();
        LoginFragment login = loginWith("alice", "pw123");
        waitFor(() -> view(login, "login_btn").isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertTrue(tokens.isEmpty());
        server.start();
    }

    @Test
    public void emptyFieldUncheckedAgreementAndNoNetworkSendNoLogin() throws Exception {
        LoginFragment login = openLogin();
        // Three attempts, each blocked at a different check in turn: first empty fields, then the
        // unchecked agreement, then no active network.
        click(login.getView(), "login_btn");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login.getView(), "username_et", "alice");
        type(login.getView(), "password_et", "pw123");
        click(login.getView(), "login_btn");
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // Clearing the active network info makes the SDK see no connection on the third click.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // login_click is expected twice across the three clicks, and account_login never, which
        // shows that none of the attempts reached the account request. Reports are sent
        // asynchronously, so the count is polled.
        waitFor(() -> Collections.frequency(server.reports, "login_click:1") == 2);
        assertFalse(server.reports.contains("account_login:1"));
        assertTrue(view(login, "login_btn").isEnabled());
    }

    @Test
    public void hiddenProtocolHidesTheAgreementAndSkipsItsCheck() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        // With HIDE_PROTOCOL set, the agreement row is gone and the login goes through even though
        // the box is never checked.
        ChituSDK.getInstance().getSDKParams().setProperty("HIDE_PROTOCOL", "true");
        LoginFragment login = openLogin();
        assertEquals(View.GONE, view(login, "agreement_ll").getVisibility());
        type(login.getView(), "username_et", "alice");
        type(login.getView(), "password_et", "pw123");
        click(login.getView(), "login_btn");
        waitFor(() -> !tokens.isEmpty());
    }

    @Test
    public void phoneLoginWithACode() throws Exception {
        sp().put("register_method", "phone");
        LoginFragment login = openLogin();
        // Asking for a code with an empty number only shows a toast and sends nothing.
        click(login.getView(), "getcode_btn");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login.getView(), "username_et", "13800000000");
        click(login.getView(), "getcode_btn");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code button stays disabled once a code has been sent.
        assertFalse(view(login, "getcode_btn").isEnabled());
        // The code the server issued for this number is typed into the password field, which holds
        // the code in phone mode.
        type(login.getView(), "password_et", server.codes.get("13800000000"));
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        waitFor(() -> !tokens.isEmpty());
        assertEquals("13800000000", tokens.get(0).getUsername());
    }

    @Test
    public void fastRegisterSavesTheAccountPictureRegistersAndLogsIn() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        LoginFragment login = openLogin();
        // Switching to fast register fills in a generated password of two lowercase letters
        // followed by six digits, such as ab123456. Tapping refresh must produce a different one.
        this.<RadioGroup>view(login, "login_switch_rg").check(ResUtil.getId(game, "login_switch_fastregister"));
        String password = text(login, "password_et");
        assertTrue(password.matches("[a-z]{2}[0-9]{6}"));
        click(login.getView(), "refresh_iv");
        assertNotEquals(password, text(login, "password_et"));
        String username = text(login, "username_et");
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        waitFor(() -> !tokens.isEmpty());
        assertEquals(username, tokens.get(0).getUsername());
        // Fast register also saves the new account as an image: exactly one file in the public
        // Pictures directory.
        assertTrue(ShadowToast.showedToast("账号密码已保存到手机相册"));
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        // A second fast register with the existing name alice is refused by the server with a
        // name-taken toast, so the token count stays at one.
        login = openLogin();
        this.<RadioGroup>view(login, "login_switch_rg").check(ResUtil.getId(game, "login_switch_fastregister"));
        type(login.getView(), "username_et", "alice");
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, tokens.size());
    }

    @Test
    public void switchingModesChangesTheFormAndEmptiesIt() {
        LoginFragment login = openLogin();
        type(login.getView(), "username_et", "someone");
        // Switching to phone mode is expected to clear the username, make the password field
        // numeric for the code, hide the history icon and relabel the shared button as get-code.
        click(login.getView(), "tv_login_switch");
        assertEquals("请输入手机号", hint(login, "username_et"));
        assertEquals("", text(login, "username_et"));
        assertEquals(InputType.TYPE_CLASS_NUMBER, this.<EditText>view(login, "password_et").getInputType());
        assertEquals(View.GONE, view(login, "history_iv").getVisibility());
        assertEquals("获取验证码", text(login, "getcode_btn"));
        // Back in account mode, the same button reads fast register and forget-password is
        // visible. Clicking the button enters fast-register mode, which shows refresh and hides
        // forget-password.
        click(login.getView(), "tv_login_switch");
        assertEquals("请输入账号", hint(login, "username_et"));
        assertEquals(View.VISIBLE, view(login, "forget_tv").getVisibility());
        assertEquals("快速注册", text(login, "getcode_btn"));
        click(login.getView(), "getcode_btn");
        assertEquals(View.VISIBLE, view(login, "refresh_iv").getVisibility());
        assertEquals(View.GONE, view(login, "forget_tv").getVisibility());
        // Checking the phone radio directly has the same effect as the text switch, and it empties
        // the password field as well.
        this.<RadioGroup>view(login, "login_switch_rg").check(ResUtil.getId(game, "login_switch_phone"));
        assertEquals("请输入手机号", hint(login, "username_et"));
        assertEquals("", text(login, "password_et"));
    }

    private ChituHistoryAccountPop openHistory(LoginFragment login) {
        click(login.getView(), "history_iv");
        // The popup is read from the fragment's private historyAccountPop field, since no public
        // handle to it is available.
        return ReflectionHelpers.getField(login, "historyAccountPop");
    }

    @Test
    public void historyListsTheDevicesAccountsAndFillsTheChosenOne() throws Exception {
        // The server lists alice for this device and local history holds her password. The last
        // account x/y fills the form first, so the chosen entry must replace both fields.
        server.devices.put(DeviceInfo.getInstance().getDeviceImei(), new LinkedHashSet<>(List.of("alice")));
        sp().addHistory("alice", "pw123");
        sp().put("last_username", "x");
        sp().put("last_password", "y");
        LoginFragment login = openLogin();
        ChituHistoryAccountPop pop = openHistory(login);
        // Child 1 of the popup's root is the list. It is expected to stay GONE until the account
        // list loads.
        ListView list = (ListView) ((android.view.ViewGroup) pop.getPopupWindowView()).getChildAt(1);
        assertEquals(View.GONE, list.getVisibility());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Choosing the entry fills both fields, taking the password from local history, and
        // dismisses the popup.
        list.performItemClick(list, 0, 0);
        assertEquals("alice", text(login, "username_et"));
        assertEquals("pw123", text(login, "password_et"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void historyFallsBackToLocalAccountsThenToTheEmptyToast() throws Exception {
        sp().put("last_username", "x");
        sp().put("last_password", "y");
        LoginFragment login = openLogin();
        openHistory(login);
        // With no server list and an empty local history, opening the popup only shows the no-data
        // toast.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        sp().addHistory("dave", "pw4");
        // Once a local entry exists, the popup lists the local accounts instead.
        ListView list = (ListView) ((android.view.ViewGroup) openHistory(login).getPopupWindowView()).getChildAt(1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("dave", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void forgetPasswordResetsItOnTheServer() throws Exception {
        server.accounts.put("erin", new StubServer.Account("old", "13900000000"));
        LoginFragment login = openLogin();
        click(login.getView(), "forget_tv");
        // Forget-password hides the login content. After the looper runs, ForgetFragment is the
        // activity's second fragment.
        assertEquals(View.GONE, view(login, "content_rl").getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ForgetFragment forget = (ForgetFragment) login.getActivity().getSupportFragmentManager().getFragments().get(1);
        View form = forget.getView();
        type(form, "phone_et", "13900000000");
        click(form, "getcode_btn");
        waitFor(() -> server.codes.containsKey("13900000000"));
        type(form, "code_et", server.codes.get("13900000000"));
        type(form, "password_et", "new1");
        click(form, "confirm_btn");
        // A confirmed reset brings the login content back. The old password is then refused by the
        // server.
        waitFor(() -> view(login, "content_rl").getVisibility() == View.VISIBLE);
        assertEquals("new1", server.accounts.get("erin").password);
        type(login.getView(), "username_et", "erin");
        type(login.getView(), "password_et", "old");
        this.<CheckBox>view(login, "agreement_cb").setChecked(true);
        click(login.getView(), "login_btn");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        LoginFragment login = openLogin();
        EditText password = view(login, "password_et");
        // The eye icon toggles the field between the hidden and visible password variations and
        // back.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(login.getView(), "check_password_iv");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login.getView(), "check_password_iv");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void agreementBoxReportsAndItsNamesOpenTheirPages() throws Exception {
        LoginFragment login = openLogin();
        // Clicking the box is reported to the server as agreement_check.
        click(login.getView(), "agreement_cb");
        waitFor(() -> server.reports.contains("agreement_check:1"));
        ClickableSpan[] spans = ((Spanned) this.<TextView>view(login, "agreement_tv").getText())
                .getSpans(0, 100, ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            TextPaint paint = new TextPaint();
            spans[i].updateDrawState(paint);
            assertEquals(Color.parseColor("#b2353c"), paint.getColor());
            spans[i].onClick(view(login, "agreement_tv"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            CommonFragmentDialog dialog = (CommonFragmentDialog) login.getActivity().getSupportFragmentManager()
                    .getFragments().get(i + 1);
            assertEquals(titles[i], shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString());
        }
    }

    @Test
    public void fiveQuickTapsOnTheTitleTurnLoggingOnForGood() {
        // Trace: four taps, a 4-second gap, then a fifth tap leaves logging off, so the gap breaks
        // the run. The next four taps at the same instant complete five quick taps and turn
        // logging on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        LoginFragment login = openLogin();
        for (int i = 0; i < 4; i++) click(login.getView(), "app_name_tv");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        click(login.getView(), "app_name_tv");
        assertFalse(LogUtil.SWITCH);
        for (int i = 0; i < 4; i++) click(login.getView(), "app_name_tv");
        assertTrue(LogUtil.SWITCH);
        // The switch is cleared by hand, then init turns it back on, which shows the setting was
        // stored and not only held in the field. It is cleared again at the end so later tests
        // start with logging off.
        LogUtil.SWITCH = false;
        ChituSDK.getInstance().init(game, null);
        assertTrue(LogUtil.SWITCH);
        LogUtil.SWITCH = false;
    }

    @Test
    public void afterLoginRealNameHoldsTheTokenBindPhoneBindsAndTheFloatViewShows() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        // With real-name verification required, the login activity finishes and the float view
        // shows. No token reaches the game until the real-name popup is confirmed.
        server.realNameRequired = true;
        LoginFragment login = loginWith("alice", "pw123");
        waitFor(() -> popup("name_et") != null);
        assertTrue(login.getActivity().isFinishing());
        assertNotNull(game.getWindow().getDecorView().findViewWithTag("chitu_float_view"));
        assertTrue(tokens.isEmpty());
        View realName = popup("name_et");
        type(realName, "name_et", "张三");
        type(realName, "id_card_et", "11010519491231002X");
        click(realName, "confirm_btn");
        waitFor(() -> !tokens.isEmpty());
        assertTrue(server.accounts.get("alice").verified);

        // After verification a bind-phone popup is shown. Binding with the server's code closes it
        // and stores the phone on the account.
        View bind = popup("phone_et");
        type(bind, "phone_et", "13700000000");
        click(bind, "getcode_btn");
        waitFor(() -> server.codes.containsKey("13700000000"));
        type(bind, "code_et", server.codes.get("13700000000"));
        click(bind, "confirm_btn");
        waitFor(() -> popup("phone_et") == null);
        assertEquals("13700000000", server.accounts.get("alice").phone);
    }

    @Test
    public void storagePermissionIsAskedAtMostOnceIn48HoursThenLoginGoesOn() throws Exception {
        server.accounts.put("alice", new StubServer.Account("pw123", null));
        // Two logins in a row. The first requests storage permission with request code 3, is
        // denied, and still completes. The second, right after it, requests no permission.
        for (int i = 1; i <= 2; i++) {
            LoginFragment login = openLogin();
            type(login.getView(), "username_et", "alice");
            type(login.getView(), "password_et", "pw123");
            this.<CheckBox>view(login, "agreement_cb").setChecked(true);
            // agreeUserProtocol is called directly instead of clicking the login button, so the
            // permission request can be checked before the login completes.
            login.agreeUserProtocol(login.getActivity());
            if (i == 1) {
                assertEquals(3, shadowOf(login.getActivity()).getLastRequestedPermission().requestCode);
                login.getActivity().onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_DENIED});
            } else {
                assertNull(shadowOf(login.getActivity()).getLastRequestedPermission());
            }
            final int logins = i;
            waitFor(() -> tokens.size() == logins);
        }
        // The time of the permission request is stored as a long, so it is read back with a long
        // default.
        assertTrue(sp().get("sdcard_record_time", 0L) > 0);
    }
}
