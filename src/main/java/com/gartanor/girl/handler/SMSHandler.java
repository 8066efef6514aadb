/*
 * Reads message categories and their message lines from files bundled in the app's assets.
 * getAllType parses category.xml into one SMSType per <category> element, with its id and title.
 * getSMSs loads the plain-text file for one category id. Both return whatever they read before an
 * error instead of throwing.
 */
package com.gartanor.girl.handler;

import android.content.Context;
import android.util.Xml;

import com.gartanor.girl.model.SMSType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SMSHandler {
	
	public static List<SMSType> getAllType(Context context) {
		List<SMSType> type_list = new ArrayList<SMSType>();
		try {
			SMSType sms_type = null;
			// A missing asset or a parse error leaves only the categories completed before it, and
			// an empty list when the asset is missing.
			InputStream in = context.getAssets().open("category.xml");
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(in, "utf-8");

			int eventCode = xmlpull.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					if ("category".equals(xmlpull.getName())) {
						sms_type = new SMSType();

					} else if ("id".equals(xmlpull.getName())) {
						if (sms_type != null)
							sms_type.setId(xmlpull.nextText());
					} else if ("title".equals(xmlpull.getName())) {
						if (sms_type != null)
							sms_type.setTitle(xmlpull.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if ("category".equals(xmlpull.getName())) {
						type_list.add(sms_type);
					}
					break;
				}
				eventCode = xmlpull.next();
			}
			in.close();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		return type_list;
		
	}
	
	
	public static List<String> getSMSs(Context context, String id) {
		List<String> sms_list = new ArrayList<String>();

		try {
			// The id goes into the asset name as given, so id "3" opens category_3.txt. Each line
			// becomes one message in file order, decoded with the platform default charset.
			InputStream in = context.getAssets().open("category_" + id + ".txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			
			while (line != null) {
				sms_list.add(line);
				line = reader.readLine();
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sms_list;

	}

}
