/*
 * Extends the SDK's PushService unchanged, adding only a no-argument constructor.
 */
package com.hikvision.automobile.service;

import com.igexin.sdk.PushService;

public class HikPushService extends PushService
{
	public HikPushService()
	{

	}
}
