/*
 * Talks to a forum web service through four reads (topic page, reply count, topic detail, replies)
 * and two form posts (new topic, reply). Each read builds a URL from a base in Setting plus query
 * parameters and sends a GET through a new Apache client with 20-second connect and read timeouts.
 * It then joins the body into one string and parses it as JSON whose "status" must be "1" before
 * "data" is read. The posts send UTF-8 form fields and report success only when the first data
 * entry's "stat" is "OK". On exceptions the readers return null or 0 and the posts return false,
 * and no state is shared between calls.
 */
package com.gartanor.girl.handler;

import android.util.Log;

import com.gartanor.girl.Setting;
import com.gartanor.girl.model.ForumList;
import com.gartanor.girl.model.ForumListItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumHandler {
	
	/**
	 * The page comes from data[0]. Its first element carries the paging totals and every later
	 * element is one topic, so a data[0] of three objects gives the totals plus two topics. A
	 * status other than "1" returns the object with no topics rather than null.
	 */
	public static ForumList getForumListDat(int page,String type,String udid) {
		String url = Setting.bbs_list_url + "&page=" + page + "&type=" + type +"&udid="+ udid;
		
		Log.v("getForumListDat","getForumListDat..url=" + url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
		httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
		StringBuilder builder = new StringBuilder();  
		  
		HttpGet get = new HttpGet(url); 
		ForumList forumlist = new ForumList();
		// Topics are appended to the list returned by GetList(), and forumlist is what the caller
		// gets back.
		ArrayList<ForumListItem> templist = forumlist.GetList();
		try {
			HttpResponse response = httpClient.execute(get); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
		  	// readLine drops the line breaks, which does not change the JSON because those breaks
		  	// can only be whitespace between tokens.
		  	for (String s = reader.readLine(); s != null; s = reader.readLine()) {  
		  		builder.append(s);  
		  	}

	    	// Unparseable JSON, a missing key or a non-numeric count lands in the generic catch
	    	// below, so the method returns null.
	    	JSONObject jsobj = new JSONObject(builder.toString());
	    	String totalStats = jsobj.getString("status");
	    	Log.e("getTitleListxxxxxxx","status="+ totalStats);
	    	if ("1".equals(totalStats)) {
	    		JSONArray arr = jsobj.getJSONArray("data");  

	    		// The "data" value is an array whose first element is itself the array of page
	    		// entries.
	    		JSONArray arr1 = arr.getJSONArray(0);  
	    	
	    		for(int i=0;i<arr1.length();i++){
	    			if (i==0) {
	    				JSONObject obj = arr1.getJSONObject(i);  
	    				forumlist.SetCountNum(Integer.parseInt(obj.getString("count_num")));
	    				forumlist.SetPage(Integer.parseInt(obj.getString("page")));
	    				forumlist.SetType(obj.getString("type"));
	    				forumlist.SetCountPage(Integer.parseInt(obj.getString("count_page")));
	    				forumlist.SetCountResult(Integer.parseInt(obj.getString("count_result")));
	    			} else {
		    			ForumListItem result = new ForumListItem();
		   
		    			JSONObject obj = arr1.getJSONObject(i);  	
		    			result.SetTitle(obj.getString("title"));
		    			result.SetBbsId(Integer.parseInt(obj.getString("bbs_id")));
		    			result.SetNickName(obj.getString("nickname"));
		    			result.SetUdid(obj.getString("udid"));
		    			templist.add(result);
	    			}
	    		}
	    	}
		}catch(ConnectTimeoutException e){  
			// Only a failed connect raises ConnectTimeoutException. A read that passes the socket
			// timeout surfaces as a different exception and lands in the last catch, which also
			// returns null.
			forumlist = null;
			Log.e("getTitleListxxxxxxx","time out0");
		}catch(ClientProtocolException e){
			forumlist = null;
			Log.e("getTitleListxxxxxxx","time out1");
			e.printStackTrace();
		}catch(Exception e){ 	
			forumlist = null;
		}finally{
			// Shutting down the connection manager releases the connection whether parsing
			// succeeded or not. A fresh client is made on every call.
			httpClient.getConnectionManager().shutdown();
		}
		return forumlist;
	}  
	
	/**
	 * Returns the "cont" value of the first data element. A status other than "1", an empty data
	 * array and any exception all return 0, the same value as a real count of zero.
	 */
	public static int getMyCountDat(String udid) {
		String url = Setting.my_bbs_comment_count_url + "&udid=" + udid;
		
		Log.v("getMyCountDat","getMyCountDat..url=" + url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
		httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
		StringBuilder builder = new StringBuilder();  
		  
		HttpGet get = new HttpGet(url); 

		try {
			HttpResponse response = httpClient.execute(get); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
		  	for (String s = reader.readLine(); s != null; s = reader.readLine()) {  
		  		builder.append(s);  
		  	}

	    	JSONObject jsobj = new JSONObject(builder.toString());
	    	String totalStats = jsobj.getString("status");
	    	Log.e("getTitleListxxxxxxx","status="+ totalStats);
	    	if ("1".equals(totalStats)) {
	    		JSONArray arr = jsobj.getJSONArray("data");
	    		// The loop returns on its first pass, so only element 0 is ever read.
	    		for(int i=0;i<arr.length();i++){
	    			if (i==0) {
	    				JSONObject obj = arr.getJSONObject(i);  
	    				return Integer.parseInt(obj.getString("cont"));
	    			} 
	    		}
	    	}
		}
		catch(ConnectTimeoutException e){  
			Log.e("getTitleListxxxxxxx","time out0");
		}
		catch(ClientProtocolException e){
			Log.e("getTitleListxxxxxxx","time out1");
			e.printStackTrace();
		}
		catch(Exception e){ 	
		}
		finally{
			httpClient.getConnectionManager().shutdown();
		}
		return 0;
	}
	
	/**
	 * Posts a new topic. True requires HTTP 200, status "1" and "OK" as the stat of the first data
	 * element. Any other status code, an empty data array or an exception falls through to the
	 * false held in result.
	 */
	public static boolean setdatDat(String udid,String content,String nickname,String title) {
		boolean result = false;

		String url = Setting.set_bbs_dat_url;
		Log.v("setdatDat","setdatDat..url=" + url);
		
		 try {     
			 	HttpPost post = new HttpPost(url);     	  
			 	List<NameValuePair> params = new ArrayList<NameValuePair>();     	  
			 	// Prefixing with "" turns a null udid into the text "null". The other fields are
			 	// passed as given.
			 	params.add(new BasicNameValuePair("udid", ""+ udid));
			 	params.add(new BasicNameValuePair("comment", content));     	  
			 	params.add(new BasicNameValuePair("nickname", nickname));
			 	params.add(new BasicNameValuePair("title", title));     	  
			 	// The body is URL-encoded as UTF-8 so that non-ASCII titles and comments survive
			 	// the form encoding.
			 	post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));    
			 	DefaultHttpClient httpClient = new DefaultHttpClient();  
			 	httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
			 	httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
			 	org.apache.http.HttpResponse response = httpClient.execute(post);  
			 	if (response.getStatusLine().getStatusCode() == 200) {     
				 	String strResult = EntityUtils.toString(response.getEntity()); 
				 	JSONObject jsobj = new JSONObject(strResult);
				 	String totalStats = jsobj.getString("status");
			    	if ("1".equals(totalStats)) {
			    		JSONArray arr = jsobj.getJSONArray("data");  	    	
			    		for(int i=0;i<arr.length();i++){
			    			JSONObject obj = arr.getJSONObject(i);  	
			    			String stat = obj.getString("stat");
			    			return stat.equals("OK")?true:false;
		    			}
			    	} else {
			    		return false;
			    	}
			 	}     
		 	}catch(ConnectTimeoutException e){  
				result = false;
				Log.e("getTitleListxxxxxxx","time out0");
			}catch(ClientProtocolException e){
				result = false;
				Log.e("getTitleListxxxxxxx","time out1");
				e.printStackTrace();
			}catch(Exception e){ 	
				result = false;
			}
		 return result;  
	}  
	
	/**
	 * Reads one topic by id. Unlike the list call, data here is a flat array of objects and only
	 * its first object is used. An empty array throws inside getJSONObject, so the method returns
	 * null. A status other than "1" returns an item with no fields set, and the bbs id is not
	 * stored on the result.
	 */
	public static ForumListItem getForumDetailsDat(int bbs_id) {
		String url = Setting.bbs_detail_url + "&bbs_id=" + bbs_id ;
		
		Log.v("getForumDetailsDat","getForumDetailsDat..url=" + url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
		httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
		StringBuilder builder = new StringBuilder();  
		  
		HttpGet get = new HttpGet(url); 
		ForumListItem result = new ForumListItem();
		try {
			HttpResponse response = httpClient.execute(get); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
		  	for (String s = reader.readLine(); s != null; s = reader.readLine()) {  
		  		builder.append(s);  
		  	}

	    	JSONObject jsobj = new JSONObject(builder.toString());
	    	String totalStats = jsobj.getString("status");
	    	Log.e("getTitleListxxxxxxx","status="+ totalStats);
	    	if ("1".equals(totalStats)) {
	    		JSONArray arr = jsobj.getJSONArray("data");
	    		for(int i=0;i<1;i++){
	    			JSONObject obj = arr.getJSONObject(i);  	
	    			result.SetTitle(obj.getString("title"));
	    			result.SetNickName(obj.getString("nickname"));
	    			result.SetUdid(obj.getString("udid"));
	    			result.SetContent(obj.getString("comment"));
    			}
	    	}
		}catch(ConnectTimeoutException e){  
			result = null;
			Log.e("getTitleListxxxxxxx","time out0");
		}catch(ClientProtocolException e){
			result = null;
			Log.e("getTitleListxxxxxxx","time out1");
			e.printStackTrace();
		}catch(Exception e){ 	
			result = null;
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Each object in data[0] becomes one reply holding content, udid and nickname. A status other
	 * than "1" yields an empty list, while any exception yields null, so callers must handle both.
	 */
	public static ArrayList<ForumListItem> getForumCommentDat(int bbs_id) {
		String url = Setting.bbs_comment_url + "&bbs_id=" + bbs_id ;
		
		Log.v("getForumDetailsDat","getForumDetailsDat..url=" + url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
		httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
		StringBuilder builder = new StringBuilder();  
		  
		HttpGet get = new HttpGet(url); 
		ArrayList<ForumListItem> templist = new ArrayList<ForumListItem>();
		try {
			HttpResponse response = httpClient.execute(get); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
		  	for (String s = reader.readLine(); s != null; s = reader.readLine()) {  
		  		builder.append(s);  
		  	}

	    	JSONObject jsobj = new JSONObject(builder.toString());
	    	String totalStats = jsobj.getString("status");
	    	Log.e("getTitleListxxxxxxx","status="+ totalStats);
	    	if ("1".equals(totalStats)) {
	    		JSONArray arr = jsobj.getJSONArray("data");  
	    		JSONArray arr1 = arr.getJSONArray(0);  	    	
	    		for(int i=0;i<arr1.length();i++){
	    			JSONObject obj = arr1.getJSONObject(i);  	
	    			ForumListItem result = new ForumListItem();
	    			result.SetContent(obj.getString("comment"));
	    			result.SetUdid(obj.getString("udid"));
	    			result.SetNickName(obj.getString("nickname"));
	    			templist.add(result);
    			}
	    	}
		}catch(ConnectTimeoutException e){  
			templist = null;
			Log.e("getTitleListxxxxxxx","time out0");
		}catch(ClientProtocolException e){
			templist = null;
			Log.e("getTitleListxxxxxxx","time out1");
			e.printStackTrace();
		}catch(Exception e){ 	
			templist = null;
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return templist;
	}
	
	/**
	 * Posts a reply to topic bbs_id under the same success rules as setdatDat: HTTP 200, status
	 * "1" and "OK" as the first data entry's stat.
	 */
	public static boolean setRevertDat(String udid,String content,String nickname,int bbs_id) {
		boolean result = false;

		String url = Setting.set_bbs_comment_url;
		Log.v("setRevertDat","setRevertDat..url=" + url);
		
		 try {     
			 	HttpPost post = new HttpPost(url);     	  
			 	List<NameValuePair> params = new ArrayList<NameValuePair>();     	  
			 	params.add(new BasicNameValuePair("udid", ""+ udid));
			 	params.add(new BasicNameValuePair("comment", content));     	  
			 	params.add(new BasicNameValuePair("bbs_id", ""+ bbs_id)); 
			 	params.add(new BasicNameValuePair("nickname", nickname));    
			 	post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));    
			 	DefaultHttpClient httpClient = new DefaultHttpClient();  
			 	httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
			 	httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
			 	org.apache.http.HttpResponse response = httpClient.execute(post);  
			 	if (response.getStatusLine().getStatusCode() == 200) {     
				 	String strResult = EntityUtils.toString(response.getEntity()); 
				 	JSONObject jsobj = new JSONObject(strResult);
				 	String totalStats = jsobj.getString("status");
			    	if ("1".equals(totalStats)) {
			    		JSONArray arr = jsobj.getJSONArray("data");  	    	
			    		for(int i=0;i<arr.length();i++){
			    			JSONObject obj = arr.getJSONObject(i);  	
			    			String stat = obj.getString("stat");
			    			return stat.equals("OK")?true:false;
		    			}
			    	} else {
			    		return false;
			    	}
			 	}     
		 	}catch(ConnectTimeoutException e){  
				result = false;
				Log.e("getTitleListxxxxxxx","time out0");
			}catch(ClientProtocolException e){
				result = false;
				Log.e("getTitleListxxxxxxx","time out1");
				e.printStackTrace();
			}catch(Exception e){ 	
				result = false;
			}
		 return result;  
	}
}
