/*
 * Stores photos, each with a name and a caption, in the photos table of the SQLite database that
 * DBManager opens under the name "photo". Bitmaps go in as JPEG blobs through getImageData and
 * come back decoded with BitmapFactory. Each method opens the database, does one operation and
 * closes it before returning, so no handle is held between calls.
 */
package com.gartanor.girl.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartanor.girl.db.DBManager;
import com.gartanor.girl.model.Photo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoHandler {
	private DBManager dbManager = null;

	public PhotoHandler(Context context) {
		dbManager = new DBManager(context, "photo");
	}

	/**
	 * The row id is assigned by the database and is not copied back into the Photo, so the caller
	 * learns it only by reading the rows again.
	 */
	public void savePhoto(Photo photo) { 
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("photoName", photo.getPhotoName());
		values.put("photoSay", photo.getPhotoSay());
		values.put("photoImage", getImageData(photo.getPhotoImage()));
		db.insert("photos", null, values);
		DBManager.closeDB(db);
	}

	/**
	 * Returns every row, or an empty list for an empty table. Columns are looked up by name, so
	 * the index comments beside the projection are only hints. Empty strings for selection,
	 * grouping and order mean no filter and default order.
	 */
	public List<Photo> getAllPhotos() { 
		SQLiteDatabase db = dbManager.getReadableDatabase();
		List<Photo> list = new ArrayList<Photo>();
		Cursor cursor = db.query("photos", new String[] {
				"_id", 					// 0
				"photoName",			// 1
				"photoSay",				// 2
				"photoImage"}, 			// 3
				"", null, "", "", "");
		if (cursor.moveToNext()) {
			do {
				Photo photo = new Photo();
				photo.setPhotoId(cursor.getInt(cursor.getColumnIndex("_id")));
				photo.setPhotoName(cursor.getString(cursor.getColumnIndex("photoName")));
				photo.setPhotoSay(cursor.getString(cursor.getColumnIndex("photoSay")));			
				byte[] data = cursor.getBlob(cursor.getColumnIndex("photoImage"));
				photo.setPhotoImage(BitmapFactory.decodeByteArray(data, 0, data.length));
				list.add(photo);
			} while (cursor.moveToNext());
		}
		try{
			if(!cursor.isClosed()){
				cursor.close();
			}
		}finally{
			if(db !=null){
				db.close();
			}
		}
		return list;
	}
	
	public Photo getPhoto(int photoid) { 
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor cursor = db.query("photos", new String[] {
				"_id",					// 0
				"photoName",			// 1
				"photoSay",				// 2
				"photoImage"}, 			// 3
				"_id = ?", 
				new String[]{""+photoid}, "", "", "");
		Photo photo = new Photo();
		// With no matching row (for example a photo just deleted) the loop does not run and the
		// photo stays empty.
		while (cursor.moveToNext()) {
			photo.setPhotoId(cursor.getInt(cursor.getColumnIndex("_id")));
			photo.setPhotoName(cursor.getString(cursor.getColumnIndex("photoName")));
			photo.setPhotoSay(cursor.getString(cursor.getColumnIndex("photoSay")));			
			byte[] data = cursor.getBlob(cursor.getColumnIndex("photoImage"));
			photo.setPhotoImage(BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		
		try{
			if(!cursor.isClosed()){
				cursor.close();
			}
		}finally{
			if(db !=null){
				db.close();
			}
		}
		return photo;
	}
	
	public void deletePhoto(int photoid) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// An id that matches no row deletes nothing and raises no error.
		db.delete("photos", "_id = ?", new String[]{""+photoid});
		DBManager.closeDB(db);
	}

	/**
	 * Rewrites only the name and caption of the row matching the photo's id, and leaves the stored
	 * image as it was. _id is written with the same value it is matched on, so the row keeps its
	 * id.
	 */
	public void updatePhoto(Photo photo) { 
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", photo.getPhotoId());
		values.put("photoName", photo.getPhotoName());
		values.put("photoSay", photo.getPhotoSay());
		db.update("photos", values, "_id = ?", new String[]{""+photo.getPhotoId()});
		DBManager.closeDB(db);
	}

	/** * 把图片变成流数组存到数据库里 */
	private byte[] getImageData(Bitmap bitmap) {
		// This is four bytes per pixel, the size of an ARGB_8888 bitmap; for example, 100 by 50
		// pixels gives 20000 bytes. The compressed JPEG usually fits well within this.
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		// JPEG at quality 100 keeps the most detail but has no alpha channel, so transparent
		// pixels do not survive a save and reload.
		try {
			/**
			 * 调用bitmap的compress方法压缩图片, 写入out;
			 * size为out预分配缓存字节数组,在需要时扩充
			 */
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

}
