/*
 * Builds a paged message-list request filtered by message type. It extends the session-only base,
 * so no device code is sent. All three ints go out as flat decimal-text body parameters, not as
 * JSON.
 */
package com.hikvision.automobile.model.httpdto;

import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取消息列表DTO
 *
 */
public class GetMessageListDTO extends BaseHttpDTO {
    // 类型
    private int mMessageType;

    // 最后一个Item的id
    private int mLastId;

    // 分页尺寸
    private int mPageSize;

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public void setLastId(int lastId) {
        mLastId = lastId;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/message/getMessageList");
        params.addBodyParameter("sessionId", mSessionId);
        // String.valueOf gives text such as "2" for type 2; an unset value is sent as "0".
        params.addBodyParameter("messageType", String.valueOf(mMessageType));
        params.addBodyParameter("lastId", String.valueOf(mLastId));
        params.addBodyParameter("pageSize", String.valueOf(mPageSize));

        return params;
    }
}
