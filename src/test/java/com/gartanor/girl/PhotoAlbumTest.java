/*
 * Robolectric tests for the private photo album: the paged grid, the upload, view, edit and delete
 * screens, and the page-dot control. Photos are written and read back through PhotoHandler with
 * the application context, the same store the activities read, so the tests can seed the album and
 * check its contents afterwards. Each screen is built from the Intent that the previous screen
 * started, following the path a user takes. For uploads, receivePick registers MediaStandIn as the
 * provider for the picked address and then delivers the picker's result, so the upload screen
 * reads a real JPEG through the content resolver. dots and swipeLeft turn the page control and
 * touch input into short strings and gestures for the asserts.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.android.view.PageControlView;
import com.gartanor.android.view.ScrollLayout;
import com.gartanor.girl.handler.PhotoHandler;
import com.gartanor.girl.model.Photo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 私密相册 behind its gate: the album pages, upload, look, edit and delete, and the photo table. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

	/**
	 * The application context, shared by PhotoHandler, the JPEG files and the provider, and the
	 * one the activities use too.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Ten photos make two pages (nine and one); a swipe turns the page and the dots follow; a photo
	 * opens LookPhotoActivity on it; 添加相片 opens the upload screen; 返回 leaves.
	 */
	@Test
	public void albumShowsPhotosInPagesWithDots() {
		PhotoHandler handler = new PhotoHandler(app);
		// Ten 60 by 40 photos named 相片1 to 相片10, each with an empty caption.
		for (int i = 1; i <= 10; i++) {
			handler.savePhoto(photo("相片" + i, "", 60, 40));
		}
		PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		ScrollLayout pages = (ScrollLayout) album.findViewById(R.id.photo_ScrollLayoutTest);
		PageControlView dots = (PageControlView) album.findViewById(R.id.photo_pageControl);
		// Nine photos fit on a page, so ten make two GridView pages, 9 and 1.
		assertEquals(2, pages.getChildCount());
		GridView first = (GridView) pages.getChildAt(0);
		assertEquals(9, first.getAdapter().getCount());
		View item = first.getAdapter().getView(0, null, first);
		assertEquals("相片1", ((TextView) item.findViewById(R.id.photo_title)).getText().toString());
		// The thumbnail keeps the stored 60-pixel width.
		Bitmap thumb = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.photo_imgdetail)).getDrawable()).getBitmap();
		assertEquals(60, thumb.getWidth());
		// Two pages give two dots, the first one current.
		assertEquals("Oo", dots(dots));

		// The swipe moves to screen index 1, and the dots move the current mark with it.
		swipeLeft(pages);
		assertEquals(1, pages.getCurrentScreenIndex());
		assertEquals("oO", dots(dots));
		GridView second = (GridView) pages.getChildAt(1);
		// The second page's only photo is the tenth one saved.
		second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
		Intent look = shadowOf(album).getNextStartedActivity();
		assertEquals(LookPhotoActivity.class.getName(), look.getComponent().getClassName());
		// The Intent carries the photoId of the tenth photo, getAllPhotos index 9.
		assertEquals(handler.getAllPhotos().get(9).getPhotoId(), look.getIntExtra("photoId", -1));

		album.findViewById(R.id.photo_uploadphoto).performClick();
		assertEquals(UploadPhotoActivity.class.getName(),
				shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		album.findViewById(R.id.photo_back).performClick();
		// 返回 finishes the album.
		assertTrue(album.isFinishing());
	}

	/**
	 * 上传: saving needs a picture, then a name; a JPEG three screens wide and high, picked through
	 * ACTION_GET_CONTENT, shows at the screen's size with its file name; saved, it is in the album.
	 */
	@Test
	public void uploadPicksJpegAndSavesItIntoAlbum() throws Exception {
		PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		album.findViewById(R.id.photo_uploadphoto).performClick();
		UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		upload.findViewById(R.id.photo_upload_but).performClick();
		// With no picture yet, saving only shows a toast.
		assertEquals("请添加相片!", ShadowToast.getTextOfLatestToast());

		upload.findViewById(R.id.photo_upload_show).performClick();
		// The pick is only recorded as a start for result; its action and MIME type are checked
		// before a result is sent back.
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/jpeg", pick.intent.getType());
		DisplayMetrics screen = upload.getResources().getDisplayMetrics();
		File jpeg = new File(app.getExternalFilesDir(null), "DCIM/beach.jpg");
		jpeg.getParentFile().mkdirs();
		// The JPEG is three screens wide and three screens high, while the shown bitmap must be
		// exactly screen size, so the upload screen scales it down to fit.
		ImageIO.write(new BufferedImage(screen.widthPixels * 3, screen.heightPixels * 3, BufferedImage.TYPE_INT_RGB),
				"jpg", jpeg);
		// The provider answers a real file path here, and the name field takes that file's name,
		// beach.jpg.
		receivePick(upload, pick, jpeg, jpeg.getPath(), "content://media/external/images/media/7");
		Bitmap shown = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.photo_upload_image)).getDrawable()).getBitmap();
		assertEquals(screen.widthPixels, shown.getWidth());
		assertEquals(screen.heightPixels, shown.getHeight());
		EditText name = (EditText) upload.findViewById(R.id.photo_upload_name);
		assertEquals("beach.jpg", name.getText().toString());

		// With a picture in place, an empty name still blocks the save.
		name.setText("");
		upload.findViewById(R.id.photo_upload_but).performClick();
		assertEquals("名称不能为空 !", ShadowToast.getTextOfLatestToast());
		name.setText("海边");
		((EditText) upload.findViewById(R.id.photo_upload_say)).setText("夏天的海");
		upload.findViewById(R.id.photo_upload_but).performClick();
		assertEquals("添加成功 !", ShadowToast.getTextOfLatestToast());
		// A successful save finishes the upload screen and starts the album; building the album
		// from that Intent shows the new photo first.
		assertTrue(upload.isFinishing());
		PhotoActivity after = Robolectric.buildActivity(PhotoActivity.class,
				shadowOf(upload).getNextStartedActivity()).setup().get();
		GridView page = (GridView) ((ScrollLayout) after.findViewById(R.id.photo_ScrollLayoutTest)).getChildAt(0);
		assertEquals("海边", ((TextView) page.getAdapter().getView(0, null, page).findViewById(R.id.photo_title))
				.getText().toString());
		// The caption reaches the store too, not only the name.
		assertEquals("夏天的海", new PhotoHandler(app).getAllPhotos().get(0).getPhotoSay());
	}

	/** A camera photo (8 megapixels, over 3.5 MB) from a provider that gives no file path is named by its address. */
	@Test
	public void uploadTakesBigJpegWithoutFilePath() throws Exception {
		UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		upload.findViewById(R.id.photo_upload_show).performClick();
		// Random seeded with 1 gives the same noise on every run; noise compresses poorly, so the
		// 3264 by 2448 image, about 8 million pixels, writes a JPEG past 3.5 MB.
		int[] noise = new java.util.Random(1).ints(3264 * 2448).toArray();
		BufferedImage camera = new BufferedImage(3264, 2448, BufferedImage.TYPE_INT_RGB);
		camera.setRGB(0, 0, 3264, 2448, noise, 0, 3264);
		File jpeg = new File(app.getExternalFilesDir(null), "IMG_0001.jpg");
		ImageIO.write(camera, "jpg", jpeg);
		assertTrue(jpeg.length() > 3500000);
		// A null path makes the provider answer no file path, so the name comes from the address:
		// the last segment image%3A42 decoded becomes image:42.
		receivePick(upload, shadowOf(upload).getNextStartedActivityForResult(), jpeg, null,
				"content://docs/document/image%3A42");
		// Only the presence of a bitmap is checked here, not its size.
		assertTrue(((ImageView) upload.findViewById(R.id.photo_upload_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals("image:42", ((EditText) upload.findViewById(R.id.photo_upload_name)).getText().toString());
	}

	/**
	 * A photo opens the gallery on it; a tap shows its name and caption; 编辑 opens
	 * PhotoUpdateActivity, which saves a new name and caption; 删除, once confirmed, removes it.
	 */
	@Test
	public void lookPhotoShowsInfoEditsAndDeletes() {
		PhotoHandler handler = new PhotoHandler(app);
		handler.savePhoto(photo("花", "春天", 30, 30));
		handler.savePhoto(photo("树", "一棵树", 40, 20));
		PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		GridView page = (GridView) ((ScrollLayout) album.findViewById(R.id.photo_ScrollLayoutTest)).getChildAt(0);
		// Position 1 is 树, the second photo saved.
		page.performItemClick(page.getAdapter().getView(1, null, page), 1, 0);
		LookPhotoActivity look = Robolectric.buildActivity(LookPhotoActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		Gallery gallery = (Gallery) look.findViewById(R.id.lookphoto_gallery);
		// The gallery opens at the photo that was clicked.
		assertEquals(1, gallery.getSelectedItemPosition());
		// Clicking the selected picture opens the info dialog with its name and caption.
		gallery.performItemClick(gallery.getSelectedView(), 1, 0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("树", text(info, R.id.lookinfo_photoname));
		assertEquals("一棵树", text(info, R.id.lookinfo_photosay));

		info.findViewById(R.id.lookinfo_update).performClick();
		PhotoUpdateActivity edit = Robolectric.buildActivity(PhotoUpdateActivity.class,
				shadowOf(look).getNextStartedActivity()).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.photo_upload_name);
		assertEquals("树", name.getText().toString());
		name.setText("松树");
		((EditText) edit.findViewById(R.id.photo_upload_say)).setText("四季常青");
		// Saving finishes the edit screen and starts the album again.
		edit.findViewById(R.id.photo_upload_but).performClick();
		assertEquals("编辑成功 !", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(PhotoActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		Photo edited = handler.getAllPhotos().get(1);
		assertEquals("松树", edited.getPhotoName());
		assertEquals("四季常青", edited.getPhotoSay());
		// The edit leaves the picture alone: it keeps its width of 40.
		assertEquals(40, edited.getPhotoImage().getWidth());

		// The info dialog opened before the edit is used again for delete, which asks first.
		info.findViewById(R.id.lookinfo_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该相片！", text(confirm, R.id.hint_string));
		// Nothing is removed before the prompt is confirmed.
		assertEquals(2, handler.getAllPhotos().size());
		confirm.findViewById(R.id.hint_confirm).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		List<Photo> left = handler.getAllPhotos();
		assertEquals(1, left.size());
		assertEquals("花", left.get(0).getPhotoName());
		// getPhoto for a removed id gives back a Photo with no name, not null.
		assertNull(handler.getPhoto(edited.getPhotoId()).getPhotoName());
	}

	/**
	 * The dots come six at a time: screen 1 of 13 shows its group and a right arrow; screen 6 is
	 * still in the first group; screen 7 has arrows both sides; screen 13 is alone in the last
	 * group; a single screen shows no dots.
	 */
	@Test
	public void pageDotsShowSixAtATimeWithArrows() {
		// Thirteen bare views serve as screens, so no activity is needed to test the dots.
		ScrollLayout pages = new ScrollLayout(app);
		for (int i = 0; i < 13; i++) {
			pages.addView(new View(app));
		}
		PageControlView dots = new PageControlView(app);
		dots.bindScrollViewGroup(pages);
		// Screen 0 is current in a first group of six, with a right arrow because further groups
		// follow.
		assertEquals("Oooooo>", dots(dots));
		pages.snapToScreen(5);
		assertEquals("oooooO>", dots(dots));
		pages.snapToScreen(6);
		// Screen 6 starts the second group, so arrows show on both sides of its six dots.
		assertEquals("<Oooooo>", dots(dots));
		pages.snapToScreen(12);
		// Screen 12 is the thirteenth, alone in the third group; no group follows, so no right
		// arrow.
		assertEquals("<O", dots(dots));

		ScrollLayout one = new ScrollLayout(app);
		one.addView(new View(app));
		// Binding again to a one-screen layout leaves no dot views.
		dots.bindScrollViewGroup(one);
		assertEquals("", dots(dots));
	}

	private static Photo photo(String name, String say, int w, int h) {
		Photo photo = new Photo();
		photo.setPhotoName(name);
		photo.setPhotoSay(say);
		// A solid red bitmap of the given size, enough for the album to store and show.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		photo.setPhotoImage(bm);
		return photo;
	}

	/** The dots as letters: O the current page, o another page, < and > the arrows. */
	private static String dots(PageControlView dots) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Each child ImageView's drawable is identified by the resource it was created from.
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// Any other resource shows as ?, so a wrong image shows up in the string.
			sb.append(res == R.drawable.page_indicator_focused ? "O" : res == R.drawable.page_indicator ? "o"
					: res == R.drawable.zuo ? "<" : res == R.drawable.you ? ">" : "?");
		}
		return sb.toString();
	}

	/** A quick finger stroke from right to left across the pages. */
	private static void swipeLeft(View pages) {
		// Every event shares one down time and is 10 ms after the one before.
		long t = SystemClock.uptimeMillis();
		float y = 100;
		// The finger moves 260 pixels left over 40 ms of event time.
		float[] xs = { 300, 250, 180, 110, 40 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// One event for each x: down at the first, up at the last, moves in between.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
			pages.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The picker hands the file over at this address: a provider at its authority answers the
	 * path (or none) and opens the file's bytes.
	 */
	private void receivePick(Activity upload, ShadowActivity.IntentForResult pick, File file, String path, String uri)
			throws Exception {
		// The provider answers for the picked address with the given path and file.
		MediaStandIn media = new MediaStandIn(path, file);
		ProviderInfo info = new ProviderInfo();
		info.authority = Uri.parse(uri).getAuthority();
		media.attachInfo(app, info);
		// Registering under the address's authority sends the upload screen's query and openFile
		// calls to this provider.
		ShadowContentResolver.registerProviderInternal(info.authority, media);
		// The pick returns RESULT_OK with the address as its data, which is what the upload screen
		// reads.
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	/** The phone's media store as the picker hands over a picture: its file path, or none. */
	private static class MediaStandIn extends ContentProvider {
		/**
		 * A null path stands for a provider that gives no file path.
		 */
		private final String path;
		private final File file;

		MediaStandIn(String path, File file) {
			this.path = path;
			this.file = file;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The same file is opened read-only whatever address is asked for.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row with a single DATA column, whatever projection was asked for; a null path
			// gives a null value there.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
