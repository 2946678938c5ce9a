/*
 * Handles callbacks from the Getui push SDK. Only two of them do real work: the transparent
 * message payload and the client id. onReceiveMessageData decodes the payload as UTF-8 JSON,
 * accepting either an array (whose first element is used) or a single object. It then reads
 * messageType and builds a notification whose tap target depends on that type. showNotification
 * posts the notification through a high-importance channel on Android O and later, or through
 * NotificationCompat on older versions. onReceiveClientId stores the client id in preferences. The
 * remaining callbacks only log or do nothing.
 */
package com.hikvision.automobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

public class HikIntentService extends GTIntentService
{
	/**
	 * Every notification shares this id and is told apart by its tag (serialNumber or messageId).
	 * A new message with the same tag replaces the earlier notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private int mBadgeCount;

	public HikIntentService()
	{

	}

	@Override
	public void onReceiveServicePid(Context context, int i)
	{
		HikLog.infoLog("getui", "HikIntentService onReceiveServicePid = " + i);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage)
	{
		String message = new String(gtTransmitMessage.getPayload(), Charset.forName("UTF-8"));
		HikLog.infoLog("getui", "HikIntentService onReceiveMessageData = " + message);
		JSONObject msgObj = null;
		try
		{
			// Tries the array form first. A null or empty array ends handling without trying the
			// object form. An object payload such as {"messageType":1} throws here, and the catch
			// block then parses it as an object.
			JSONArray array = JSON.parseArray(message);
			if (null == array || array.size() == 0)
			{
				return;
			}
			// Only the first element is handled, and any further elements are ignored.
			msgObj = array.getJSONObject(0);
			HikLog.infoLog("getui", "msgObj == null 1 ? " + (null == msgObj));
		}
		catch (Exception e)
		{
			HikLog.errorLog("getui", "not json array " + e.getMessage());
			try
			{
				msgObj = JSON.parseObject(message);
			}
			catch (Exception ex)
			{
				HikLog.errorLog("getui", "not json object " + ex.getMessage());
			}
			HikLog.infoLog("getui", "msgObj == null 2 ? " + (null == msgObj));
		}

		// Reached when both parses failed or the array's first element was not an object.
		if (null == msgObj)
		{
			HikLog.errorLog("getui", "msgObj == null");
			return;
		}
		// fastjson's getIntValue yields 0 for a missing key, so a payload without messageType
		// takes the type 0 path.
		int type = msgObj.getIntValue("messageType");
		HikLog.infoLog("getui", "messageType = " + type);
		if (0 == type)
		{
			// For type 0, the notification is tagged by serialNumber, and its title and content
			// are formatted from model and version. Tapping it opens MainActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, new Intent(MyApplication.getAppContext(), MainActivity.class), 0);
			showNotification(context, msgObj.getString("serialNumber"), getString(R.string.notifaction_title, msgObj.getString("model")), getString(R.string.notifaction_content, msgObj.getString("version")), pendingIntent);

		}
		else
		{
			// Builds a launcher intent limited to this package, which types 1 and 5 use. The
			// NEW_TASK and CLEAR_TASK flags restart the app's task. Types other than 0, 1, 2 and 5
			// match no branch and post nothing.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (1 == type)
			{
				PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				showNotification(context, msgObj.getString("messageId"), msgObj.getString("title"), msgObj.getString("content"), pendingIntent);
			}
			else if (2 == type)
			{
				PendingIntent pendingIntent = null;
				// Return values 1 and 2 both open MessageCenterActivity directly. Any other value
				// falls to the branch that rebuilds the stack.
				int isAlive = PackageUtils.isAppAlive(MyApplication.getAppContext(), "com.hikvision.automobileblack");
				HikLog.infoLog("getui", "app is alive ? " + isAlive + " top activity = " + PackageUtils.getTopActivityClassName(MyApplication.getAppContext()));
				if (1 == isAlive)
				{
					Intent jumpIntent = new Intent(MyApplication.getAppContext(), MessageCenterActivity.class);
					// FLAG_CANCEL_CURRENT cancels any matching PendingIntent that already exists
					// before this one is created.
					pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, jumpIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				else if (2 == isAlive)
				{
					Intent jumpIntent = new Intent(MyApplication.getAppContext(), MessageCenterActivity.class);
					pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, jumpIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				else
				{
					// 重启app，调用PendingIntent.getActivities回到app后再跳到消息中心
					Intent[] intents = new Intent[]{Intent.makeRestartActivityTask(new ComponentName(context, SplashActivity.class)), new Intent(context, MessageCenterActivity.class)};
					pendingIntent = PendingIntent.getActivities(MyApplication.getAppContext(), 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				showNotification(context, msgObj.getString("messageId"), msgObj.getString("title"), msgObj.getString("content"), pendingIntent);
			}
			else if (5 == type)
			{
				PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				showNotification(context, msgObj.getString("messageId"), msgObj.getString("title"), msgObj.getString("content"), pendingIntent);
				// Besides posting the notification, type 5 broadcasts the action
				// "disconnect_shutdown" to any registered receivers.
				Intent resultIntent = new Intent();
				resultIntent.setAction("disconnect_shutdown");
				sendBroadcast(resultIntent);
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientId)
	{
		HikLog.infoLog("getui", "HikIntentService clientId = " + clientId);
		// Persisted under the key "getui_id" so other code can read the latest client id.
		PreferencesUtils.putString(context, "getui_id", clientId);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean b)
	{
		HikLog.infoLog("getui", "HikIntentService onReceiveOnlineState = " + b);
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage)
	{
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage)
	{
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage)
	{
		HikLog.infoLog("getui", "HikIntentService onReceiveCommandResult = " + gtCmdMessage);
	}

	private void showNotification(Context context, String tag, String title, String content, PendingIntent pendingIntent)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android O and later require a channel. Creating the same channel id on every call still
		// leaves only one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("HuiYan", "HuiYan", NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
			Notification.Builder notifyBuilder = new Notification.Builder(context, "HuiYan");
			notifyBuilder.setSmallIcon(R.mipmap.ic_launcher);

			notifyBuilder.setContentTitle(title);

			// On this path the ticker uses the title; the pre-O path uses the content instead.
			notifyBuilder.setTicker(title);
			notifyBuilder.setContentText(content);
			notifyBuilder.setContentIntent(pendingIntent);
			notifyBuilder.setNumber(0);
			// Auto-cancel removes the notification once it is tapped.
			notifyBuilder.setAutoCancel(true);
			manager.notify(tag, NOTIFICATION_ID, notifyBuilder.build());
		}
		else
		{
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
			notifyBuilder.setSmallIcon(R.mipmap.ic_launcher);

			notifyBuilder.setContentTitle(title);

			notifyBuilder.setTicker(content);
			notifyBuilder.setContentText(content);
			notifyBuilder.setContentIntent(pendingIntent);
			notifyBuilder.setNumber(0);
			notifyBuilder.setAutoCancel(true);
			manager.notify(tag, NOTIFICATION_ID, notifyBuilder.build());
		}
	}
}
