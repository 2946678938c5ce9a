package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a base data model class. The parent class of each data model class.
 * 
 */
public class BaseDTO {

	/**
	 * This field is not what addParamObject sends. The outgoing "token" always comes from
	 * CalverelApi.getInstance().
	 */
	protected int tokenNumber;

    protected int msgID;

    /**
     * Init a BaseDTO object
     */
    public BaseDTO() {
	}

    /**
     * Init a BaseDTO object
     * 
     * @param msgID message id
     */
	public BaseDTO(int msgID) {
		this.msgID = msgID;
	}

    /**
     * Get message id
     * 
     * @return message id
     */
	public int getMsgID() {
		return msgID;
	}

    /**
     * Set message id
     * 
     * @param msgID message id
     */
	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

    /**
     * Get token number
     * 
     * @return token number
     */
	public int getTokenNumber() {
		return tokenNumber;
	}

    /**
     * Set token number
     * 
     * @param tokenNumber token number
     */
	public void setTokenNumber(int tokenNumber) {
		this.tokenNumber = tokenNumber;
	}

    /**
     * Add param object json to input json object.
     * 
     * @param jsonObject parent json object
     * @param paramObject param json object
     * @throws JSONException
     */
    protected void addParamObject(JSONObject jsonObject, JSONObject paramObject) throws JSONException {
        // The token is read when the request is serialized, so the token current at that moment is
        // the one sent, not one from when the object was built.
        jsonObject.put("token", CalverelApi.getInstance().getToken());
        jsonObject.put("param", paramObject);
    }

    /**
     * Resolve to param json object, which is a child of input json object.
     * 
     * @param jsonObject parent json object
     */
    public JSONObject resolveParamObject(JSONObject jsonObject) {
        // Returns null when "param" is missing or is not an object, so every caller must
        // null-check the result.
        return jsonObject.optJSONObject("param");
    }

    /**
     * Resolve the input json object.
     * 
     * @param jsonObject parent json object
     */
	public void resolve(JSONObject jsonObject) {
	}

    /**
     * Convert DTO object to json string.
     * 
     * @return json string
     */
	public String toJSONString() {
		// The base form yields an empty string. Each request type overrides this to build its own
		// message.
		return "";
	}
}
