/*
 * Lets the user pick a JPEG through the system content picker, shows it, and saves it with a name
 * and a caption through PhotoHandler. onActivityResult reads the picked content into bytes and
 * decodes them. It then shrinks pictures larger than the screen and fills the name field from the
 * file path. The upload click saves only when a bitmap and a name exist, then returns to
 * PhotoActivity; the back button and the back key also return there. The bitmap bm is the state
 * shared between picking and saving.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.ImageHelper;
import com.gartanor.girl.handler.PhotoHandler;
import com.gartanor.girl.model.Photo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class UploadPhotoActivity extends Activity {
    
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's answer.
     */
    public static final int ACTIVITY_GET_IMAGE     					= 0;
	public static final String KEY_FILE_NAME          	 			= "name";
	public static final String KEY_FILE_URL							= "url";
	public static final String KEY_FILE_BITS     					= "bits";
	public static final String KEY_FILE_TYPE      					= "type";
	public static final String KEY_FILE_OVERWRITE 					= "overwrite";
	public static final String MIME_TYPE_IMAGE_JPEG 				= "image/jpeg";
	
	/**
	 * Stays null until a picked image decodes; the upload click refuses to save while it is null.
	 */
	private Bitmap bm											       = null;

	private ImageView image;
    private EditText name;
    private EditText say;
    private PhotoHandler handler;
    private byte[] mContent;
    /**
     * Screen size in pixels, read once in onCreate and used as the threshold and divisor when
     * shrinking a picked image.
     */
    private int widthPx;
    private int heightPx;
    private String path;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//全屏并去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_upload);
		
		ExitApplication.getInstance().addActivity(this);
		DisplayMetrics dm=getResources().getDisplayMetrics();//获取设备分辨率
        widthPx = dm.widthPixels;//宽
        heightPx = dm.heightPixels;//高
		this.handler=new PhotoHandler(this);
		
		//返回
		Button back =(Button)findViewById(R.id.photo_upload_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UploadPhotoActivity.this, PhotoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//添加照片
		Button show =(Button)findViewById(R.id.photo_upload_show);
		show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
		        getImage.addCategory(Intent.CATEGORY_OPENABLE);  
				getImage.setType(MIME_TYPE_IMAGE_JPEG);  
				startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
			}
		});
		this.image =(ImageView)findViewById(R.id.photo_upload_image);
		this.name =(EditText)findViewById(R.id.photo_upload_name);
		this.say =(EditText)findViewById(R.id.photo_upload_say);
		
		//保存相片
		Button upload =(Button)findViewById(R.id.photo_upload_but);
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Photo photo =new Photo();
				// The bitmap is checked first, so with no picture the name is not looked at; an
				// empty caption gets a fixed default text instead of blocking the save.
				if(bm==null)
				{
					Toast.makeText(UploadPhotoActivity.this,"请添加相片!", 2000).show();
				}
				else if(name.getText().toString()!=null&&!name.getText().toString().equals(""))
				{
					photo.setPhotoName(name.getText().toString());
					if(say.getText().toString()!=null&&!say.getText().toString().equals(""))
					{
						photo.setPhotoSay(say.getText().toString());
					}
					else
					{
					photo.setPhotoSay("你没有对该相片说说！");
					}
					photo.setPhotoImage(bm);
					handler.savePhoto(photo);
					Toast.makeText(UploadPhotoActivity.this, "添加成功 !", 2000).show();
					Intent intent=new Intent();
					intent.setClass(UploadPhotoActivity.this, PhotoActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(UploadPhotoActivity.this,"名称不能为空 !", 2000).show();
				}

			}
		});

	}
	
	/**
	 * Back starts PhotoActivity and finishes; the method returns false for every key, so the event
	 * is reported as not handled and normal handling still follows.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {  
	        	
	        	Intent intent=new Intent();
	        	intent.setClass(this, PhotoActivity.class);
	        	startActivity(intent);
	        	finish();
        }  
      
        return false;  
    } 
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode == RESULT_OK) {   
		    ContentResolver resolver = getContentResolver();  
            
		    /* 读取uri所在的图片 */  
		    if (requestCode == ACTIVITY_GET_IMAGE) {  
		        try {  
		        	
		            Uri originalUri = data.getData();      		   
		            
		        	try (InputStream is= resolver.openInputStream(Uri.parse(originalUri.toString()))) {
		        		// The content is read whole into memory; 3500000 is only the starting
		        		// buffer size, which grows for larger files.
		        		this.mContent=getBytesFromInputStream(is, 3500000);  
		        	}
		            bm = getPicFromBytes(mContent, null);  
		            // A file that cannot be decoded gives null and counts as a failed read.
		            if (bm == null)
		            	throw new IOException("cannot decode the picked image");
		            
		            //获取图片的宽高
		            int bmW =bm.getWidth();
		            int bmH =bm.getHeight();
		            // Shrinks only when both sides exceed the screen. Each side is divided by its
		            // whole number of screen multiples: for example, 2000x3000 on a 720x1280
		            // screen gives 2000/(2000/720)=2000/2=1000 and 3000/(3000/1280)=3000/2=1500.
		            // Because each side exceeds the screen, the inner quotient is at least 1 and
		            // never zero.
		            if (bmW > widthPx&&bmH > heightPx)
		    		{
		    			//缩放该位图
		    			int scaleW=bmW/(bmW /widthPx);
		    			int scaleH=bmH/(bmH /heightPx);
		    			System.out.println("scaleW = "+scaleW+"------- bmW = "+bmW);
		    			System.out.println("scaleH = "+scaleH+"------- bmH = "+bmH);
		    			bm =ImageHelper.zoomBitmap(bm,scaleW,scaleH);

		    		}
		            image.setImageBitmap(bm);
		            String[] proj ={MediaStore.Images.Media.DATA};
		            // Asks the media provider for the file path; columnIndex is -1 when there is
		            // no DATA column, which leaves path null.
		            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		            cursor.moveToFirst();
		            path = columnIndex < 0 ? null : cursor.getString(columnIndex);
		            // The last path segment becomes the default name, e.g. "/sdcard/DCIM/a.jpg"
		            // gives "a.jpg". Content without a file path (a documents or cloud provider) is
		            // named by the last segment of its address instead.
		            String[] segments = (path != null ? path : originalUri.getLastPathSegment()).split("/");
		            name.setText(segments[segments.length - 1]);
		        } catch (IOException e) {  
		            System.out.println(e.getMessage());  
		            image.setImageBitmap(bm);
		            Toast.makeText(this, "读取相片失败!", 2000).show();
		        }                  
		    }  
		}      
	}  
	
	/* 把byte数组转化为bitmap对象 */  
    public static Bitmap getPicFromBytes(byte[] bytes, 
            BitmapFactory.Options opts) {  
        // Null bytes give null; otherwise the result is whatever BitmapFactory returns, which is
        // null for data it cannot decode, and opts is passed on only when given.
        if (bytes != null)  
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, 
                        opts);  
            } else { 
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
            }  
        return null;  
    }  

   /**
    * Reads 4096 bytes at a time into a buffer of bufsiz capacity. A chunk that does not fit moves
    * the buffer into one twice as big, so input of any length is read whole.
    */
   public static byte[] getBytesFromInputStream(InputStream is, int bufsiz)
    		throws IOException {

    	int total = 0;
    	byte[] bytes = new byte[4096];
    	// Read till EOF is encountered...
    			ByteBuffer bb = ByteBuffer.allocate(bufsiz);
    			while (true) {
    				int read = is.read(bytes);
    				if (read == -1)
    					break;
    				if (bb.remaining() < read) {
    					// With bufsiz 3500000, once 3499000 bytes are held a 4096-byte chunk does
    					// not fit, so the new capacity is 7000000+4096=7004096; flip then put
    					// copies the bytes written so far, in order.
    					ByteBuffer bigger = ByteBuffer.allocate(bb.capacity() * 2 + read);
    					bb.flip();
    					bb = bigger.put(bb);
    				}
    				bb.put(bytes, 0, read);
    				total += read;
    			}

    			// Set up and return final array
    			byte[] content = new byte[total];
    			// flip sets the limit to the written length, which equals total, so get copies
    			// exactly the bytes read.
    			bb.flip();
    			bb.get(content, 0, total);
    			return content;
    
     }
}
