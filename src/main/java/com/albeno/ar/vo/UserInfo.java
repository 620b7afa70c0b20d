/*
 * Holds a user's basic account data parsed from a JSON object, where fields default first and then
 * any keys present overwrite them.
 */
package com.albeno.ar.vo;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：包含用户的基本信息
 * <p>
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 5611488328918388303L;

	public UserInfo(JSONObject object)
	{
		// Defaults are set first, so absent keys leave empty strings, sex at -1 and code at 1.
		initDefaults();
		try {
			if(object.has("app_user_id")) userId = object.getString("app_user_id");
			if(object.has("passwd")) passwd = object.getString("passwd");
			if(object.has("name")) name = object.getString("name");
			// An empty sex value is skipped so sex stays -1; a non-numeric one throws, and logo
			// and code are then not read.
			if(object.has("sex") && !TextUtils.isEmpty(object.getString("sex"))) sex = object.getInt("sex");
			if(object.has("logo_url")) logo = object.getString("logo_url");
			if(object.has("code") && !TextUtils.isEmpty(object.getString("code"))) code = object.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
    public String userId;//用户id
    public String passwd;
    public String name;//名字
    public int sex;//性别
    public String logo;//logo地址
    public int code;//登陆类型

	//登陆类型
	public static final int TYPE_PHONE = 0;
	/**
	 * The default code of 1 equals this constant.
	 */
	public static final int TYPE_WEICHAT = 1;
	public static final int TYPE_WEIBO = 5;
	public static final int TYPE_TECENT = 4;

	public static final String UID = "uid";
	public static final String TOKEN = "token";

	private void initDefaults()
	{
		userId = "";
		passwd = "";
		name = "";
		sex = -1;
		logo = "";
		code = 1;
	}
}
