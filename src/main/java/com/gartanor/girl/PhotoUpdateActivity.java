/*
 * Lets the user edit the name and caption of a stored photo and save it back through PhotoHandler.
 * onCreate reads the photo id from the launching intent, loads that photo, and fills the image
 * view and both text fields with its values. The save button builds a fresh Photo that keeps the
 * same id and image, then stores it. Saving, the on-screen back button and the hardware back key
 * all open PhotoActivity and finish this screen.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.PhotoHandler;
import com.gartanor.girl.model.Photo;

public class PhotoUpdateActivity extends Activity
{

	/* 常量 */
	// 标识，用于设置startActivityForResult中的requestCode
	public static final int ACTIVITY_GET_IMAGE = 0;

	// 文件上传相关
	// MIME类型
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";	// 图片JPEG类型
	
	// 文件名和文件内容(二进制)
	public static final String KEY_FILE_NAME = "name";
	public static final String KEY_FILE_BITS = "bits";
	
	// 文件类型(数据类型),例如: JPEG等
	public static final String KEY_FILE_TYPE = "type";
	
	// 是否覆盖原来的同名文件
	public static final String KEY_FILE_OVERWRITE = "overwrite";
	
	// 文件的URL地址
	public static final String KEY_FILE_URL = "url";

	
	/* 私有成员变量 */
	// 自定义图形布局
	private ImageView image;
	private EditText name;
	private EditText say;
	
	/**
	 * Holds the id of the photo being edited; it is used both to load the photo and as the id of
	 * the saved copy.
	 */
	private int photoId;
	
	/**
	 * Keeps the photo as loaded; its bitmap is reused on save because this screen cannot change
	 * the image.
	 */
	private Photo updatePhoto;
	
	//数据处理类
	private PhotoHandler handler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//设置全屏，不显示系统状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature to run before setContentView, or it throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//设置要显示的图形布局
	    setContentView(R.layout.photo_upload);
	    ExitApplication.getInstance().addActivity(this);
	    
	    handler = new PhotoHandler(this);
	    
	    // Falls back to 0 when the intent carries no "updatePhotoId" extra.
	    photoId = this.getIntent().getIntExtra("updatePhotoId", 0);
	    updatePhoto = handler.getPhoto(photoId);
	    
	    //按钮：返回上一层
	    Button back_button = (Button)this.findViewById(R.id.photo_upload_back);
	    back_button.setOnClickListener(new View.OnClickListener() 
	    { 
	    	//点击事件触发程序
            @Override
            public void onClick(View v) 
            { 
            	Intent intent = new Intent();
				intent.setClass(PhotoUpdateActivity.this, PhotoActivity.class);
				startActivity(intent);
				finish();
            } 
	     }); 
	    
	    //去掉编辑界面查看图片按钮
	    Button show_button = (Button)this.findViewById(R.id.photo_upload_show);
	    // Hides the view-image button, since the edit screen reuses the upload layout.
	    show_button.setVisibility(View.GONE);
	    
	    //相片图片在画面上显示
	    image = (ImageView)this.findViewById(R.id.photo_upload_image);
	    image.setImageBitmap(updatePhoto.getPhotoImage());

	    //相片的名称
	    name = (EditText)this.findViewById(R.id.photo_upload_name);
	    name.setText(updatePhoto.getPhotoName());
	    
	    //相片说说
	    say = (EditText)this.findViewById(R.id.photo_upload_say);	    
	    say.setText(updatePhoto.getPhotoSay());
	    
	    
	    Button upload_button = (Button)this.findViewById(R.id.photo_upload_but);
	    // Relabels the layout's upload button as a save action.
	    upload_button.setText("保存相片");
	    upload_button.setOnClickListener(new View.OnClickListener() 
	    { 
	    	//点击事件触发程序
            @Override
            public void onClick(View v) 
            { 
            	//查看是否填写相片的名称
            	Photo photo = new Photo();
            	// A name is required; without trimming, a name of only spaces such as " " still
            	// passes.
            	if(name.getText().toString() != null && !name.getText().toString().equals(""))
            	{
            		photo.setPhotoId(photoId);
            		photo.setPhotoName(name.getText().toString());
            		
            		// An empty caption is replaced with a default message rather than stored as
            		// "".
            		if(say.getText().toString() != null && !say.getText().toString().equals(""))
            			photo.setPhotoSay(say.getText().toString());
            		else
            			photo.setPhotoSay("你没有对该相片说说！");
            		
            		photo.setPhotoImage(updatePhoto.getPhotoImage());
            		
            		handler.updatePhoto(photo);
            		
            		Toast.makeText(PhotoUpdateActivity.this, 
			    			"编辑成功 !", 
			    			2000).show();
            		
            		// Opens PhotoActivity and finishes this screen, so pressing back from the list
            		// does not return to the edit form.
            		Intent intent = new Intent();
    				intent.setClass(PhotoUpdateActivity.this, PhotoActivity.class);
    				startActivity(intent);
    				finish();
            		
            	}
            	else
            	{
            		Toast.makeText(PhotoUpdateActivity.this, 
			    			"名称不能为空 !", 
			    			2000).show();
            	}
            } 
	     }); 
	}

	//按手机的返回或回退按钮触发该事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
        // A repeat count of 0 limits this to the first key-down, so holding back does not open
        // PhotoActivity more than once.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
        {   
        	Intent intent = new Intent();
			intent.setClass(PhotoUpdateActivity.this, PhotoActivity.class);
			startActivity(intent);  
			finish();
        }  
        
        // Returns false even when back was handled, so the key event is not reported as consumed.
        return false;   
    }
}
