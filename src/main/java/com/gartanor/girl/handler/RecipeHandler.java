/*
 * Fetches one recipe as JSON over HTTP, and saves or reloads lists of recipes as an XML file in
 * the app's private storage. getRecipeDat stands alone: it builds a new client on each call, fills
 * a RecipeItem from the first entry of the reply and returns null on any failure. SaveRecipe and
 * ReadRecipe share one file format, one <reclipeitem> element per item with the same child tags,
 * so a list written by the first is rebuilt by the second in the same order.
 */
package com.gartanor.girl.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.gartanor.girl.Setting;
import com.gartanor.girl.model.RecipeItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RecipeHandler {

	/**
	 * Gives one of three results: a filled item when status is "1"; a new, empty RecipeItem when
	 * the reply parses but status is anything else; or null when the request, the read or the JSON
	 * parsing throws, including when data has no entry at index 0.
	 */
	public static RecipeItem getRecipeDat() {
		String url = Setting.recipe_url;
		Log.v("DataHandler", "getFortuneDat..url=" + url);

		HttpClient httpClient = new DefaultHttpClient();
		// Both limits are in milliseconds, so a stalled connect or read gives up after 20 seconds
		// and the call returns null.
		httpClient.getParams().setIntParameter(
				"http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter(
				"http.connection.timeout", 20000);

		StringBuilder strBuilder = new StringBuilder();
		HttpGet httpGet = new HttpGet(url);
		RecipeItem recipe_dat = new RecipeItem();
		String status = "";
		try {
			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// Lines are joined without their line breaks, which the JSON parser does not need.
			String line = reader.readLine();
			while (line != null) {
				strBuilder.append(line);
				line = reader.readLine();
			}
			reader.close();

			JSONObject jsonObject = new JSONObject(strBuilder.toString());
			status = jsonObject.getString("status");
			Log.e("getTitleListxxxxxxx", "status=" + status);
			if ("1".equals(status)) {
				JSONArray data = jsonObject.getJSONArray("data");
				// The loop runs once, for index 0 only, so any later entries in data are ignored.
				for (int i = 0; i < 1; i++) {
					JSONObject obj = data.getJSONObject(i);
					// getString throws when a key is absent, so one missing field makes the whole
					// call return null rather than a partly filled item.
					recipe_dat.SetTitle(obj.getString("title"));
					recipe_dat.SetMaterial(obj.getString("material"));
					recipe_dat.SetImageUrl(obj.getString("image"));
					recipe_dat.SetSeasoning(obj.getString("seasoning"));
					recipe_dat.SetStep(obj.getString("step"));
					recipe_dat.SetComment(obj.getString("comment"));
				}
			}

		} catch (ConnectTimeoutException e) {
			Log.e("getRecipeDat", "time out0");
			recipe_dat = null;
		} catch (ClientProtocolException e) {
			Log.e("getRecipeDat", "time out1");
			e.printStackTrace();
			recipe_dat = null;
		} catch (Exception e) {
			recipe_dat = null;
		} finally {
			// Runs on success and on every failure, so the connections of this call's own client
			// are always released.
			httpClient.getConnectionManager().shutdown();
		}


		return recipe_dat;
	}
	

	/**
	 * Replaces the whole file on each call, writing one <reclipeitem> block per list entry. The
	 * texts are escaped (& < > " '), so the parser in ReadRecipe reads them back as they were. The
	 * tag names must stay in step with ReadRecipe. Errors are only printed, so a failed write can
	 * leave a partial file.
	 */
	public static void SaveRecipe(Context context, ArrayList<RecipeItem> recipelist, String fileName) {
		Log.v("UserLogHandler", "save_title..start.");
		// try-with-resources closes the writer and then the stream, even when a write throws
		// partway through.
		try (OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8")) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.write("<root>\r\n");
			// An empty list still gives a well-formed document with a bare <root>, which
			// ReadRecipe turns into an empty list.
			for (int i=0; i<recipelist.size();i++){
				RecipeItem recipeitem = recipelist.get(i);
				out.write("<reclipeitem>\r\n");
				// The id and the three date numbers are not escaped, because ReadRecipe parses
				// each with Integer.parseInt, so each must print as a plain integer.
				out.write("<id>" + recipeitem.GetId() + "</id>\r\n");			
				out.write("<title>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetTitle())) + "</title>\r\n");
				out.write("<material>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetMaterial())) + "</material>\r\n");
				out.write("<imageurl>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetImageUrl())) + "</imageurl>\r\n");
				out.write("<filename>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetFileName())) + "</filename>\r\n");
				out.write("<seasoning>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetSeasoning())) + "</seasoning>\r\n");
				out.write("<step>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetStep())) + "</step>\r\n");
				out.write("<comment>" + TextUtils.htmlEncode(String.valueOf(recipeitem.GetComment())) + "</comment>\r\n");
				out.write("<year>" + recipeitem.GetDate().getYear() + "</year>\r\n");
				out.write("<month>" + recipeitem.GetDate().getMonth() + "</month>\r\n");
				out.write("<day>" + recipeitem.GetDate().getDate() + "</day>\r\n");
				out.write("</reclipeitem>\r\n");
			}
			out.write("</root>\r\n");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v("UserLogHandler", "save_title..end.");
	}
	/**
	 * A missing file gives an empty list. Any other failure, such as a non-numeric id, ends the
	 * read and returns the items completed before it, and the item in progress is dropped.
	 */
	public static ArrayList<RecipeItem> ReadRecipe(Context context, String fileName ) {
		Log.v("UserLogHandler", "load_setting..start.");
		ArrayList<RecipeItem> recipelist = new ArrayList<RecipeItem>();
		RecipeItem recipeitem = null;
		try (FileInputStream is = context.openFileInput(fileName)) {
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(is, "utf-8");
			int eventCode = xmlpull.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each <reclipeitem> start tag begins a new item, and the null checks below
					// skip any field tags that come before the first one.
					if ("reclipeitem".equals(xmlpull.getName())) {
						recipeitem = new RecipeItem();
						
					} else if ("id".equals(xmlpull.getName())) {
						// nextText returns the element's text and leaves the parser on that
						// element's end tag, so the next() at the bottom of the loop moves past
						// it.
						if (recipeitem != null)
							recipeitem.SetId(Integer.parseInt(xmlpull.nextText()));
					} else if ("title".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetTitle(xmlpull.nextText());
					} else if ("material".equals(xmlpull.getName())) { 
						if (recipeitem != null)
							recipeitem.SetMaterial(xmlpull.nextText());
					} else if ("imageurl".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetImageUrl(xmlpull.nextText());
					} else if ("filename".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetFileName(xmlpull.nextText());
					} else if ("seasoning".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetSeasoning(xmlpull.nextText());
					} else if ("step".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetStep(xmlpull.nextText());
					} else if ("comment".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.SetComment(xmlpull.nextText());
					}
					else if ("year".equals(xmlpull.getName())) {
						// year, month and day are the numbers SaveRecipe wrote from GetDate().
						if (recipeitem != null)
							recipeitem.setYear(Integer.parseInt(xmlpull.nextText()));
					}
					else if ("month".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.setMonth(Integer.parseInt(xmlpull.nextText()));
					}else if ("day".equals(xmlpull.getName())) {
						if (recipeitem != null)
							recipeitem.setDay(Integer.parseInt(xmlpull.nextText()));
					}
					break;

				case XmlPullParser.END_TAG:
					// An item joins the list only at its end tag, so a file cut off in the middle
					// of an item loses that item.
					if ("reclipeitem".equals(xmlpull.getName())) {
						recipelist.add(recipeitem);
					}
					break;
				}
				eventCode = xmlpull.next();
			}
		} catch (FileNotFoundException e) {

		} catch (Exception e) {

		}
		Log.v("UserLogHandler", "load_setting..end.");
		return recipelist;
	}
}
