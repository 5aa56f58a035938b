/*
 * Wraps one private SharedPreferences file as an eagerly created singleton, with typed accessors
 * for a fixed set of login and first-run keys plus generic put and get by any key. Every write
 * commits synchronously before returning.
 */
package com.tordevik.youmiyou.seller.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevik.youmiyou.seller.YoumiyouApplication;

public class AppSharedPreference {
	private static final String APPSHARED_NAME = "youmuyou_preference";
	private static final String PHONE 		= "phone";
	private static final String PASSWORD 	= "password";
	private static final String IS_FIRST_TIME 	= "is_first_time";
	private static final String USER_NAME 	= "user_name";
	private static final String UID 		= "uid";
	/**
	 * Built when the class loads, so YoumiyouApplication.getContext() must already return a
	 * context by then.
	 */
	private static AppSharedPreference mInstance = new AppSharedPreference();
	private SharedPreferences mPreferences;
	/**
	 * Shared by the generic put methods below; the named setters instead open a fresh editor for
	 * each write.
	 */
	private static SharedPreferences.Editor editor;
	
	private AppSharedPreference() {
		mPreferences = YoumiyouApplication.getContext().getSharedPreferences(APPSHARED_NAME, Context.MODE_PRIVATE);
		editor = mPreferences.edit();
	}
	
	public static AppSharedPreference getInstance() {
		return mInstance;
	}
	
	public String getUserName() {
		return mPreferences.getString(USER_NAME, "");
	}
	
	public void setUserName(String userName) {
		mPreferences.edit().putString(USER_NAME, userName).commit();
	}
	
	public String getPhone() {
		return mPreferences.getString(PHONE, "");
	}
	
	public void setPhone(String phone) {
		mPreferences.edit().putString(PHONE, phone).commit();
	}
	
	public String getPassword() {
		return mPreferences.getString(PASSWORD, "");
	}
	
	public void setPassword(String password) {
		mPreferences.edit().putString(PASSWORD, password).commit();
	}
	
	public String getUid() {
		return mPreferences.getString(UID, "");
	}
	
	public void setUid(String id) {
		mPreferences.edit().putString(UID, id).commit();
	}
	
	/**
	 * A missing key reads as true, so a fresh install reports first time until setIsNotFirstTime
	 * stores false.
	 */
	public boolean isFirstTime(){
		return mPreferences.getBoolean(IS_FIRST_TIME, true);
	}
	
	public void setIsNotFirstTime(){
		mPreferences.edit().putBoolean(IS_FIRST_TIME, false).commit();
	}
	
	public void putString(String key,String value){
	       editor.putString(key, value).commit();   
	}

	public void putBoolean(String key,Boolean value){
	       editor.putBoolean(key, value).commit();  
	}
	public void putInt(String key,int value){
	       editor.putInt(key, value).commit();   
	}
	public String getString(String key){
		return mPreferences.getString(key, "");
	}
	public int getInt(String key){
		return mPreferences.getInt(key, 0);
	}
	
	/**
	 * Defaults to true, so a missing key and a stored true look the same to callers; getInt
	 * likewise returns 0 for a missing key and getString returns an empty string.
	 */
	public boolean getBoolean(String key){
		return mPreferences.getBoolean(key, true);
	}
	
}
