/*
 * Callback contract for HTTP requests: every method gets the requestId it answers, and the success
 * methods also get the result text.
 */
package com.tordevik.youmiyou.seller.base;

public interface IHttpCallBack {
	
	
	/**
	 * 返回请求结果数据
	 * @param result
	 */
	public void successHC(String result,int requestId );
	
	public void successInThreadHC(String result,int requestId );
	
	
	public void nullResultHC(int requestId);
	
	public void nullResultInThreadHC(int requestId);
	
	public void testDataHC(int requestId); 
}
