/*
 * Checks three account requests built from Users.connections() against LoopbackPlatform. Its
 * REPLIES map sets the body answered for each path, and its REQUESTS map keeps what was sent to
 * each path. Each test stores a reply, builds an Accessor and awaits it: a success body must land
 * in the result's fields, and an error body must surface as a ContractException with the same code
 * and message. The reply is then replaced while the same accessor is kept, so the second await
 * only sees the failure if each await asks the platform again.
 */
package com.hikvision.at.mc.contract.user;

import static com.hikvision.at.contract.LoopbackPlatform.REPLIES;
import static com.hikvision.at.contract.LoopbackPlatform.REQUESTS;
import static com.hikvision.at.contract.LoopbackPlatform.await;
import static com.hikvision.at.contract.LoopbackPlatform.error;
import static com.hikvision.at.contract.LoopbackPlatform.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.hikvision.at.contract.ContractException;
import com.hikvision.at.contract.LoopbackPlatform;
import com.hikvision.at.contract.ResponseCode;
import com.hikvision.at.idea.Client;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Sex;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.util.accessor.Accessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account contracts the app calls through Users, against a loopback platform. Its own sandbox
 * (instrumentedPackages): the contract Configuration is fixed once per class loader.
 */
@Config(application = Application.class, instrumentedPackages = "com.hikvision.at.contract.loopback")
@RunWith(RobolectricTestRunner.class)
public class UsersContractTest {

    /**
     * Runs before every test, so each accessor built afterwards has a running platform to send to.
     */
    @Before
    public void startPlatform() throws Exception {
        LoopbackPlatform.start();
    }

    @Test
    public void loginGivesSessionOrContractException() throws Exception {
        // sessionId and autoLoginToken in the body are expected to come back as the session's id
        // and token.
        REPLIES.put("/app/user/userLogin", ok("{\"sessionId\":\"s-1\",\"autoLoginToken\":\"tok\"}"));
        Accessor<com.hikvision.at.user.contract.SessionCreation.Result> login = Users.connections().toLogin()
                .username("13800000000").password(Password.of("Abc12345"))
                .client(Client.of(RuntimeEnvironment.getApplication())).notificationId(Id.of("n-1"))
                .asAccessor();
        // await returns the accessor's result; on an error reply it throws instead, which
        // assertContractException relies on.
        Session session = await(login).getSession();
        assertEquals("s-1", session.getId().toString());
        assertEquals("tok", session.getToken());
        // The reply body carries no username, so the session's username must be the one that was
        // sent.
        assertEquals("13800000000", session.getUsername());
        // The username has to travel as the form field phoneNo.
        assertTrue(REQUESTS.get("/app/user/userLogin").contains("phoneNo=13800000000"));

        // Replacing the reply for the same path makes the reused login accessor meet a failure on
        // its next await.
        REPLIES.put("/app/user/userLogin", error("user_locked", "locked"));
        assertContractException(login, "user_locked", "locked");
    }

    @Test
    public void userInfoGivesUserInfoOrContractException() throws Exception {
        // The reply nests the fields under userInfo; sex 1 is expected to read as Sex.MALE.
        REPLIES.put("/app/user/getUserInfo", ok("{\"userInfo\":{\"nickname\":\"Kai\",\"phoneNo\":\"13800000000\",\"name\":\"K\",\"sex\":1}}"));
        Accessor<UserInfoAccession.Result> info = Users.connections().toAccessUserInfo().sessionId(Id.of("s-1")).asAccessor();
        UserInfo userInfo = await(info).getUserInfo();
        assertEquals("Kai", userInfo.getNickname());
        assertEquals(Sex.MALE, userInfo.getSex());
        // The session id given to the builder has to appear in the request as sessionId.
        assertTrue(REQUESTS.get("/app/user/getUserInfo").contains("sessionId=s-1"));

        REPLIES.put("/app/user/getUserInfo", error("session_expired", "expired"));
        assertContractException(info, "session_expired", "expired");
    }

    @Test
    public void passwordLevelThresholdGivesLevelOrContractException() throws Exception {
        // A reply with llopsCode 2 is expected to read as PasswordLevel.NORMAL.
        REPLIES.put("/app/user/getLowestLevelOfPassSecurity", ok("{\"llopsCode\":2}"));
        Accessor<com.hikvision.at.user.contract.PasswordLevelThresholdAccession.Result> threshold =
                Users.connections().toAccessPasswordLevelThreshold().asAccessor();
        assertEquals(PasswordLevel.NORMAL, await(threshold).getThreshold());

        REPLIES.put("/app/user/getLowestLevelOfPassSecurity", error("server_busy", "busy"));
        assertContractException(threshold, "server_busy", "busy");
    }

    @Test
    public void failureWithoutDataGivesContractException() throws Exception {
        // Unlike the bodies built by error(...), this one is written by hand with only success,
        // code and msg, so the failure must be read from those fields alone.
        REPLIES.put("/app/user/userLogin", "{\"success\":false,\"code\":\"user_locked\",\"msg\":\"locked\"}");
        Accessor<com.hikvision.at.user.contract.SessionCreation.Result> login = Users.connections().toLogin()
                .username("13800000000").password(Password.of("Abc12345"))
                .client(Client.of(RuntimeEnvironment.getApplication())).notificationId(Id.of("n-1"))
                .asAccessor();
        assertContractException(login, "user_locked", "locked");
    }

    /**
     * Fails the test when await returns normally. A ContractException must carry code wrapped as a
     * ResponseCode and text as its description; any other exception escapes and fails the test.
     */
    private static void assertContractException(Accessor<?> accessor, String code, String text) throws Exception {
        try {
            await(accessor);
            fail("expected a ContractException");
        } catch (ContractException e) {
            assertEquals(ResponseCode.of(code), e.getCode());
            assertEquals(text, e.getDescription().asString());
        }
    }
}
