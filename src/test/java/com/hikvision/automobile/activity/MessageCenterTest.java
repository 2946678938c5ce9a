/*
 * Drives MessageCenterActivity against a PlatformServer with an account registered through
 * AccountTest. openFirstPageOf25 puts 25 messages on the platform and waits for the first page of
 * 20; tests then load more, refresh, or remove messages on the platform side. Pushes are delivered
 * by building HikIntentService with an intent from GTIntentService.transmit and running it by
 * hand, then reading notifications from NotificationManager's shadow. firstTitle lays out the list
 * so that position 0 has a view to read.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.CloudSupport.await;
import static com.hikvision.automobile.activity.CloudSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.service.HikIntentService;
import com.hikvision.stub.platform.PlatformServer;
import com.igexin.sdk.GTIntentService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The message center: the list loads, loads more, refreshes; a pushed message lands in it. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * The account every message is added to and the push payload is addressed to.
     */
    private static final String MOBILE = "13800000003";
    private PlatformServer mPlatform;

    @Before
    public void setUp() throws Exception {
        mPlatform = CloudSupport.startPlatformAndApp();
        AccountTest.register(mPlatform, MOBILE, "abcD1234");
    }

    @After
    public void tearDown() {
        mPlatform.stop();
    }

    @Test
    public void listLoadMoreRefreshAndPush() {
        MessageCenterActivity center = openFirstPageOf25();
        RecyclerView list = center.findViewById(R.id.rv_message);

        SmartRefreshLayout refresh = center.findViewById(R.id.srl_message);
        // Loading more fetches the second page: 25 messages give 20 plus 5, hence 25 rows.
        refresh.autoLoadmore();
        await(() -> list.getAdapter().getItemCount() == 25);

        // a push: the platform adds the message and the push service hands its payload to the app
        JSONObject payload = mPlatform.state().addMessage(MOBILE, "Pushed", "Hello");
        Robolectric.buildService(HikIntentService.class, GTIntentService.transmit(RuntimeEnvironment.getApplication(),
                HikIntentService.class, payload.getString("messageId"),
                payload.toJSONString().getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The push must raise a notification whose title is the message's title.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pushed", shadowOf(shown).getContentTitle().toString());

        // A refresh reloads only the first page, 20 rows, with the pushed message at the top.
        refresh.autoRefresh();
        await(() -> {
            RecyclerView now = center.findViewById(R.id.rv_message);
            return now != null && now.getAdapter().getItemCount() == 20 && firstTitle(now).equals("Pushed");
        });
    }

    @Test
    public void plainTextPushIsIgnored() {
        // A body that is not a JSON message raises no notification.
        Robolectric.buildService(HikIntentService.class, GTIntentService.transmit(RuntimeEnvironment.getApplication(),
                HikIntentService.class, "plain", "Hello".getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void loadMoreWithNoMoreMessagesKeepsTheListAndRefreshes() {
        MessageCenterActivity center = openFirstPageOf25();
        RecyclerView list = center.findViewById(R.id.rv_message);

        // the five oldest are deleted meanwhile: the next page comes back empty
        List<JSONObject> messages = mPlatform.state().accounts.get(MOBILE).messages;
        // The list is shared with the running platform, so it is changed under its own lock.
        synchronized (messages) {
            // Removes the first five added; 20 are left, all already shown, so the next page
            // starting after 20 comes back empty.
            messages.subList(0, 5).clear();
        }
        SmartRefreshLayout refresh = center.findViewById(R.id.srl_message);
        // Counted before loading more so the wait knows when the page request reached the
        // platform.
        int asked = mPlatform.requests.size();
        refresh.autoLoadmore();
        await(() -> mPlatform.requests.size() > asked);
        // Nothing on screen changes for an empty page, so the test waits half a second for the
        // answer to be handled.
        long answered = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > answered);
        // Same RecyclerView and 20 rows show that the empty page neither rebuilt nor cleared the
        // list, and the loading state ended.
        assertSame(list, center.findViewById(R.id.rv_message));
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse(refresh.isLoading());

        // pulling down still refreshes the list
        mPlatform.state().addMessage(MOBILE, "Newest", "Hello");
        refresh.autoRefresh();
        await(() -> {
            RecyclerView now = center.findViewById(R.id.rv_message);
            return now != null && firstTitle(now).equals("Newest");
        });
    }

    /** 25 messages on the platform; the message center shows its first page of 20. */
    private MessageCenterActivity openFirstPageOf25() {
        for (int i = 1; i <= 25; i++) {
            mPlatform.state().addMessage(MOBILE, "Message " + i, "Text " + i);
        }
        MessageCenterActivity center = start(MessageCenterActivity.class);
        await(() -> center.findViewById(R.id.rv_message) != null);
        RecyclerView list = center.findViewById(R.id.rv_message);
        await(() -> list.getAdapter().getItemCount() == 20);
        return center;
    }

    private static String firstTitle(RecyclerView list) {
        // Measuring with unspecified sizes and laying out at 1080 by 1920 makes the layout manager
        // create child views; without this findViewByPosition(0) has no view to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_message_title))
                .getText().toString();
    }
}
