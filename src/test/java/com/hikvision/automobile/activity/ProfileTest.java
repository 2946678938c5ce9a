/*
 * Exercises the user info screens and their upload code against a PlatformServer that setUp starts
 * for each test, with an account registered through AccountTest.register. Edits take the app's own
 * route: a row click starts an input, dialog or avatar screen, next() opens the started activity,
 * and its result Intent is handed back to the asking screen with receiveResult. Each edit is
 * checked both in the views and in the account info the server stores. Some tests stop the server
 * first so that the app's requests fail.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.CloudSupport.await;
import static com.hikvision.automobile.activity.CloudSupport.click;
import static com.hikvision.automobile.activity.CloudSupport.next;
import static com.hikvision.automobile.activity.CloudSupport.start;
import static com.hikvision.automobile.activity.CloudSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.fragment.ModifySexDialogFragment;
import com.hikvision.automobile.model.httpdto.GetFileUploadInfoDTO;
import com.hikvision.automobile.utils.FileUploadUtil;
import com.hikvision.stub.platform.PlatformServer;
import com.hikvision.stub.platform.PlatformState;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The user info screen: nickname, name, ID card, sex (ModifySexDialogFragment), avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The mobile number registered in setUp; it is also the account's key in the server state and
     * the text the nickname view shows before any edit.
     */
    private static final String MOBILE = "13800000002";
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Started in setUp and stopped in tearDown; its state() holds the accounts and uploaded files
     * checked below.
     */
    private PlatformServer mPlatform;
    /**
     * The Intent returned by register, used to start MainRemoteActivity in the avatar test.
     */
    private Intent mMain;

    @Before
    public void setUp() throws Exception {
        mPlatform = CloudSupport.startPlatformAndApp();
        // Registration needs the running server, so it comes after the platform and app start.
        mMain = AccountTest.register(mPlatform, MOBILE, "abcD1234");
    }

    @After
    public void tearDown() {
        // Tests that already stopped the server reach this second stop as well.
        mPlatform.stop();
    }

    /** A picture in the phone's Pictures folder, for the picker to list. */
    static File picture(String name) throws IOException {
        // mkdirs creates the Pictures directory if it is absent; its result is not checked, and
        // the write below throws IOException if the directory could not be made.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file gets the PNG bytes, so it holds an image the picker can list.
            out.write(PNG);
        }
        return file;
    }

    /** Ticks the picker's first item and takes the result back to the screen that asked. */
    static void pickFirst(Activity from) {
        PictureSelectorActivity picker = next(from, PictureSelectorActivity.class);
        // The first item is checked directly on the picker instead of through its grid.
        picker.getItems().get(0).setChecked(true);
        click(picker, R.id.picture_done);
        // receiveResult matches the given Intent's component against the activities the asking
        // screen started to find the request code, then delivers the picker's result code and data
        // to that screen.
        shadowOf(from).receiveResult(new Intent(from, PictureSelectorActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Types the text in the input screen the row opens and takes its result back. */
    static void edit(Activity from, int row, String text) {
        click(from, row);
        ParamsInputActivity input = next(from, ParamsInputActivity.class);
        type(input, R.id.et_input, text);
        click(input, R.id.btn_commit);
        // The input screen finishes itself on commit, and only then is its result Intent read and
        // passed back with RESULT_OK.
        await(input::isFinishing);
        shadowOf(from).receiveResult(new Intent(from, ParamsInputActivity.class), Activity.RESULT_OK,
                shadowOf(input).getResultIntent());
    }

    @Test
    public void changeNicknameSexAndAvatar() throws IOException {
        // The server-side account record; its info map shows whether each edit reached the
        // platform.
        PlatformState.Account account = mPlatform.state().accounts.get(MOBILE);
        // a name and ID card given before, which the edits below replace
        account.info.put("name", "Han Mei");
        // Preset values that the edits below must overwrite.
        account.info.put("idNum", "110101198001010022");
        UserInfoActivity info = start(UserInfoActivity.class);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        // The profile has loaded once the nickname view reads the mobile number.
        await(() -> MOBILE.equals(nickname.getText().toString()));

        // nickname, in the input screen the row opens
        edit(info, R.id.rl_nickname, "Driver");
        // The server update is awaited before the view is checked.
        await(() -> "Driver".equals(account.info.getString("nickname")));
        assertEquals("Driver", nickname.getText().toString());

        // name, then ID card, in the input screens their rows open
        edit(info, R.id.rl_name, "Li Lei");
        edit(info, R.id.rl_id, "110101199003070011");

        // sex, in the dialog the row opens; the new nickname, name and ID card stay
        click(info, R.id.rl_sex);
        // Choosing female in the dialog must store sex 0 on the server and show the female label.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        await(() -> Integer.valueOf(0).equals(account.info.getInteger("sex")));
        TextView sex = info.findViewById(R.id.tv_sex);
        await(() -> info.getString(R.string.female).equals(sex.getText().toString()));
        // The sex update must leave the earlier edits in place, so all three are checked again on
        // the server.
        assertEquals("Driver", account.info.getString("nickname"));
        assertEquals("Li Lei", account.info.getString("name"));
        assertEquals("110101199003070011", account.info.getString("idNum"));

        // avatar: picked from the album (cropped and compressed by the picker), uploaded, saved
        picture("avatar.png");
        click(info, R.id.rl_head);
        ModifyUserAvatarActivity avatar = next(info, ModifyUserAvatarActivity.class);
        click(avatar, R.id.btn_album);
        pickFirst(avatar);
        CloudSupport.answered(mPlatform, "/app/others/getFileUploadInfo");
        click(avatar, R.id.btn_commit);
        await(avatar::isFinishing);
        // The avatar screen returns the uploaded image URL, which must equal the headImageUrl the
        // server stored.
        String url = shadowOf(avatar).getResultIntent().getStringExtra("result_avatar_url");
        assertEquals(url, account.info.getString("headImageUrl"));
        // The part after /oss/ is the key under which the server holds the uploaded bytes; a URL
        // ending in /oss/a/b.png gives a/b.png.
        String stored = url.substring(url.indexOf("/oss/") + 5);
        assertTrue(mPlatform.state().files.get(stored).length > 0);
    }

    @Test
    public void uploadInfoRequestSendsTheSessionAndDevice() {
        // The DTO is built directly to check that toRequestParams sends both fields under their
        // own names.
        GetFileUploadInfoDTO dto = new GetFileUploadInfoDTO();
        dto.setSessionId("s1");
        dto.setDeviceCode("D1");
        RequestParams params = dto.toRequestParams();
        assertEquals("s1", params.getParams("sessionId").get(0).getValueStrOrNull());
        assertEquals("D1", params.getParams("deviceCode").get(0).getValueStrOrNull());
    }

    @Test
    public void uploadOfAFileThatCannotBeDownloadedReportsFailure() throws Exception {
        // the phone is offline: the download fails
        String url = mPlatform.baseUrl() + "/oss/x.png";
        // With the server stopped, the download from this URL fails.
        mPlatform.stop();
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        // The callback completes the future with its success flag; get waits at most 10 seconds,
        // so a callback that never fires fails the test with a TimeoutException.
        FileUploadUtil.uploadFile(url, "x.png", url, "key", new HashMap<String, String>(),
                (success, file) -> done.complete(success));
        assertFalse(done.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void meTabShowsTheRoundDefaultAvatarWhenTheAvatarFailsToLoad() {
        // The avatar points at a path the server does not serve, so the load fails and the head
        // view must fall back to a rounded drawable.
        mPlatform.state().accounts.get(MOBILE).info.put("headImageUrl", mPlatform.baseUrl() + "/none.png");
        ImageView head = start(MainRemoteActivity.class, mMain).findViewById(R.id.iv_head);
        await(() -> head.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void sexRowDoesNothingWhileTheProfileIsNotLoaded() {
        // the phone is offline: the profile request fails
        mPlatform.stop();
        UserInfoActivity info = start(UserInfoActivity.class);
        // With the server stopped, the profile request fails; any toast marks that the failure has
        // been handled.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // A sex click before the profile has loaded must add no sex dialog fragment and must not
        // close the screen.
        click(info, R.id.rl_sex);
        for (Fragment shown : info.getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof ModifySexDialogFragment);
        }
        assertFalse(info.isFinishing());
    }
}
