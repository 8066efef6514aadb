/*
 * Saves a list of ChargeItem expense records to the app's private file Setting.charge_file as XML
 * and reads them back. SaveDiary writes one diaryitem element per record, holding its id, date
 * fields and eleven charge amounts. ReadDiary walks the same file with a pull parser, filling one
 * ChargeItem between each diaryitem start tag and end tag. The two must agree on tag names, which
 * are matched case-sensitively, such as HairDress.
 */
package com.gartanor.girl.handler;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.gartanor.girl.Setting;
import com.gartanor.girl.model.ChargeItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ChargeHandler {
	/**
	 * Rewrites the whole file from the given list, so callers pass every record, not just new
	 * ones. Returns false after printing the stack trace when opening or writing fails.
	 */
	public static boolean SaveDiary(Context context,ArrayList<ChargeItem> chargeList) {
		// MODE_PRIVATE replaces any existing content, and try-with-resources closes the stream
		// even when a write throws.
		try (OutputStream os=context.openFileOutput(Setting.charge_file,Context.MODE_PRIVATE)) {
			OutputStreamWriter  out = new OutputStreamWriter(os, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.write("<root>\r\n");
			// An empty list still produces a well-formed document: the declaration and an empty
			// root element.
			for(int i=0;i<chargeList.size();i++)
			{
				ChargeItem diaryitem = chargeList.get(i);
				out.write("<diaryitem>\r\n");
				out.write("<id>" + diaryitem.getId()+ "</id>\r\n");
				out.write("<year>" + diaryitem.getYear()+ "</year>\r\n");
				out.write("<month>" + diaryitem.getMonth() + "</month>\r\n");
				out.write("<day>" +diaryitem.getDay() + "</day>\r\n");
				// Amounts are written with Java's default float formatting, e.g. 12.5f becomes
				// 12.5, which Float.parseFloat in ReadDiary reads back.
				out.write("<traffic>" +diaryitem.getTrafficCharge() +"</traffic>\n");
				out.write("<meal>" +diaryitem.getMealCharge() +"</meal>\n");
				out.write("<HairDress>" +diaryitem.getHairdressingCharge() +"</HairDress>\n");	
				out.write("<society>" +diaryitem.getSocietyCharge() +"</society>\n");
				out.write("<dress>" +diaryitem.getDressingCharge() +"</dress>\n");
				out.write("<tour>" +diaryitem.getTourCharge() +"</tour>\n");
				out.write("<amusement>" +diaryitem.getAmusementCharge() +"</amusement>\n");
				out.write("<dailylife>" +diaryitem.getDailyLifeCharge() +"</dailylife>\n");
				out.write("<loan>" +diaryitem.getLoanCharge() +"</loan>\n");
				out.write("<other>" +diaryitem.getOtherCharge() +"</other>\n");
				out.write("<amount>" + diaryitem.getAmountCharge() + "</amount>\n");
				out.write("</diaryitem>\r\n");
			}
			out.write("</root>\r\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Never throws. A missing file yields an empty list, and any parse or number error returns the
	 * records completed so far, dropping the one in progress.
	 */
	public static ArrayList<ChargeItem> ReadDiary(Context context) {
		Log.v("UserLogHandler", "load_setting..start.");
		ArrayList<ChargeItem> diarylist = new ArrayList<ChargeItem>();
		try (FileInputStream is=context.openFileInput(Setting.charge_file))
		{
			XmlPullParser xmlpull = Xml.newPullParser();
			String vResult = null;
			String tag = null;
			xmlpull.setInput(is, "utf-8");
			ChargeItem item = null;
		    // Each break inside the START_TAG case leaves the switch, so at most one tag test
		    // matches per event; the loop stops at END_DOCUMENT.
		    for (int eventType = xmlpull.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpull.next())
		    {
		        switch (eventType)
		        {
		            case XmlPullParser.START_TAG:
		                tag = xmlpull.getName();
		                System.out.println("  " + tag);
		                if ("diaryitem".equals(tag))
		                {
		                    // A new item starts at every diaryitem start tag, and the field tags
		                    // that follow fill whichever item is current.
		                    item = new ChargeItem();
		                    break;
		                }
				if ("id".equals(tag))
		                {
		                    // nextText reads the element's text and leaves the parser on its end
		                    // tag, which the loop's next() then skips, so only the diaryitem end
		                    // tag reaches the END_TAG case.
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
				    // The id text must be an integer. A value such as abc raises
				    // NumberFormatException, which ends reading through the general catch.
				    item.setId(Integer.parseInt(vResult));
		                    break;
		                }
		                if ("year".equals(tag))
		                {
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setYear(Integer.parseInt(vResult)); 
		                    break;
		                }
		                if ("month".equals(tag))
		                {
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setMonth(Integer.parseInt(vResult)); 
		                    break;
		                }
		                if ("day".equals(tag))
		                {
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setDay(Integer.parseInt(vResult));
		                    break;
		                }     
		                if ("traffic".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    // Charge values go through Float.parseFloat, so 12.5 gives 12.5f and
		                    // an empty element ends the read.
		                    item.setTrafficCharge(Float.parseFloat(vResult));
		                    break;
		                }
		         		if ("meal".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setMealCharge(Float.parseFloat(vResult));
		                    break;
		                }
		           		if ("HairDress".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setHairdressingCharge(Float.parseFloat(vResult));
		                    break;
		                }
		          		if ("society".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setSocietyCharge(Float.parseFloat(vResult));
		                    break;
		                }		              
		          		if ("dress".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setDressingCharge(Float.parseFloat(vResult));
		                    break;
		                }
		          		if ("tour".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setTourCharge(Float.parseFloat(vResult));
		                    break;
		                }
		           		if ("amusement".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setAmusementCharge(Float.parseFloat(vResult));
		                    break;
		                }
		          		if ("dailylife".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setDailyLifeCharge(Float.parseFloat(vResult));
		                    break;
		                }
		    			if ("loan".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    // Only the loan field checks for a current item, so a loan tag outside
		                    // a diaryitem is read and skipped.
		                    if(item !=null)
		                    	item.setLoanCharge(Float.parseFloat(vResult));
		                    break;
		                }
		       			if ("other".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setOtherCharge(Float.parseFloat(vResult));
		                    break;
		                }
		      			if ("amount".equals(tag))
		                {		                  	
		                    vResult = xmlpull.nextText();
		                    System.out.println(vResult);
		                    item.setAmountCharge(Float.parseFloat(vResult));
		                    break;
		                }	        		
				// Tags not listed above, such as root, fall through to here and are ignored.
				break;
       
		            case XmlPullParser.END_TAG:
		                tag = xmlpull.getName();
		                System.out.println("  / " + tag);
		                if ("diaryitem".equals(tag))
		                { 
		                    // An item is added only at its end tag, so a record cut off before its
		                    // closing diaryitem tag is never returned.
		                    diarylist.add(item);
		                    item = null;
		                }
		                break;
		            default:
		                break;
		        }
		    }
		}
		catch (FileNotFoundException e)
		{
			// When no file has been saved yet, the caller gets an empty list rather than an error.
			return diarylist;
		}
		catch (Exception e) 
		{
	    return diarylist;
		}
		return diarylist;
	}
		
}
