/*
 * Persists the diary list as a small XML file in the app's private storage and rebuilds the list
 * from that file. SaveDiary writes a root element with one diaryitem per entry. Each diaryitem
 * holds an id, a title, the content and five date parts as child elements. ReadDiary walks the
 * same file with a pull parser and turns each closed diaryitem back into an object. The two
 * methods share only the file name from Setting, so element names must stay in step between them.
 */
package com.gartanor.girl.handler;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.gartanor.girl.Setting;
import com.gartanor.girl.model.DiaryItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DiaryHandler {
	/**
	 * Returns true once the whole list is written and false if anything throws. MODE_PRIVATE
	 * replaces any existing file, so each call rewrites the full list. An empty list yields just
	 * the root element, which ReadDiary reads back as an empty list.
	 */
	public static boolean SaveDiary(Context context, ArrayList<DiaryItem> diarylist) {
	    Log.v("UserLogHandler","save_title..start.");
	    try (OutputStream os = context.openFileOutput(Setting.diary_file, Context.MODE_PRIVATE)) {
	        // UTF-8 here must match the encoding named in the XML declaration below and the
	        // "utf-8" that ReadDiary hands to the parser.
	        OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");  
	            
	        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
	        out.write("<root>\r\n");
	        
	        for(int i=0;i<diarylist.size();i++){
		        DiaryItem diaryitem = diarylist.get(i);
			    
		        out.write("<diaryitem>\r\n");
		        out.write("<id>"+ diaryitem.getId()+"</id>\r\n");
			    // Title and content are escaped because they are free text. On read, the parser
			    // turns the entities back into the original characters, so the text comes back
			    // unchanged.
			    out.write("<title>"+ escapeXml(diaryitem.getTitle())+"</title>\r\n");
			    out.write("<content>"+ escapeXml(diaryitem.getContent()) +"</content>\r\n");
			    out.write("<year>"+ diaryitem.getDate().getYear() +"</year>\r\n");
			    out.write("<month>"+ diaryitem.getDate().getMonth() +"</month>\r\n");
			    out.write("<day>"+ diaryitem.getDate().getDate() +"</day>\r\n");
			    out.write("<hours>"+ diaryitem.getDate().getHours() +"</hours>\r\n");
			    out.write("<minutes>"+ diaryitem.getDate().getMinutes() +"</minutes>\r\n");
		        out.write("</diaryitem>\r\n");
	        }

	        out.write("</root>\r\n");
	           
	        out.flush();  
	        // Flushing and closing the writer pushes its buffered characters into the file before
	        // the try block closes the underlying stream.
	        out.close(); 
	    } catch (Exception e) {  
	        // The error is printed, and the caller learns of it from false.
	        e.printStackTrace();
	        return false;
	    }  
	    Log.v("UserLogHandler","save_title..end.");
	    return true;
	}

	// Escapes markup characters so the saved file stays well-formed XML
	private static String escapeXml(String text) {
		// "&" is replaced first so the "&" added by "&lt;" and "&gt;" is not escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c". A null text is stored as the four letters
		// "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Returns the entries found, in file order. A missing file, malformed XML or a non-numeric
	 * number field stops parsing silently, and any entries completed before that point are still
	 * returned.
	 */
	public static ArrayList<DiaryItem> ReadDiary(Context context) {
		
		Log.v("UserLogHandler","load_setting..start.");
		
		ArrayList<DiaryItem> diarylist = new ArrayList<DiaryItem>();
		DiaryItem diaryitem = null;
		try (FileInputStream is = context.openFileInput(Setting.diary_file)) {
			
		    XmlPullParser xmlpull = Xml.newPullParser();
		    xmlpull.setInput(is, "utf-8");

		    int eventCode = xmlpull.getEventType();
	
		    while(eventCode != XmlPullParser.END_DOCUMENT){ 	
		    	
		    	switch (eventCode) {
		    	case XmlPullParser.START_DOCUMENT:
		    		break;
		    	case XmlPullParser.START_TAG:
		    	    // A new object starts at each diaryitem tag. Child tags seen before the first
		    	    // one are skipped by the null checks below.
		    	    if("diaryitem".equals(xmlpull .getName())){
		    	    	diaryitem = new DiaryItem();
	    	       	}
	    	    	else if ("id".equals(xmlpull.getName())) {
	    	    		if (diaryitem != null) {
	    	           		// nextText reads the element's text and leaves the parser on its end
	    	           		// tag, so the next() at the bottom of the loop moves past that tag.
	    	           		diaryitem.setId(Integer.parseInt(xmlpull.nextText()));
	    	    		}
		           	}
		    	    else if ("title".equals(xmlpull.getName())) {
		    	    	if (diaryitem != null) {
		    	           	diaryitem.setTitle(xmlpull.nextText());
		    	    	}
	    	    	}
		    	    else if("content".equals(xmlpull.getName())){
		    	    	if (diaryitem != null) {
		    	    		diaryitem.setContent(xmlpull.nextText());
		    	    	}
		    	    }
		    	    else if ("year".equals(xmlpull.getName())) {
		    	       	if (diaryitem != null) {
		    	          diaryitem.setYear(Integer.parseInt(xmlpull.nextText()));
		    	       	}
	    	    	}
		    	    else if ("month".equals(xmlpull.getName())) {
		    	       	if (diaryitem != null) {
		    	          diaryitem.setMonth(Integer.parseInt(xmlpull.nextText()));
		    	       	}
	    	    	}
		    	    else if ("day".equals(xmlpull.getName())) {
		    	       	if (diaryitem != null) {
		    	       		diaryitem.setDay(Integer.parseInt(xmlpull.nextText()));
		    	       	}
	    	    	}
		    	    else if ("hours".equals(xmlpull.getName())) {
		    	       	if (diaryitem != null) {
		    	       		diaryitem.setHour(Integer.parseInt(xmlpull.nextText()));
		    	       	}
	    	    	}
		    	    else if ("minutes".equals(xmlpull.getName())) {
		    	       	if (diaryitem != null) {
		    	       		diaryitem.setMinute(Integer.parseInt(xmlpull.nextText()));
		    	       	}
	    	    	}
		    	    break;
		    	case XmlPullParser.END_TAG:
		    	    if("diaryitem".equals(xmlpull.getName())){
		    	    	// An item is kept only once its closing tag is reached, so an entry cut
		    	    	// off partway through the file is not added.
		    	    	diarylist.add(diaryitem);
		    	    }
		    	    break;
	    	   }
		    	eventCode = xmlpull.next();
	       }
		  } catch (FileNotFoundException e) {
		  } catch (Exception e) {
		  }
		
		Log.v("UserLogHandler","load_setting..end.");
		
		return diarylist;
	}
}
