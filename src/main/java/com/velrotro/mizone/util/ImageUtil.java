/*
 * Loads bitmaps from file paths and raw resources through two soft-reference caches, one keyed by
 * path and one by resource ID. It builds frame animations from the image paths stored per buddy in
 * the database, and writes pictures into contacts and the media store. The caches and the context
 * are static and set up only by the first getInstance call, so cache-using methods need that call
 * to have run, and the first context passed is kept. removeBitmap and removeResource drop single
 * entries and recycle their bitmaps. cleanCache empties both caches without recycling.
 */
package com.velrotro.mizone.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.PictureType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 图片工具类
 */
public class ImageUtil {
	/** 显示屏宽度 */
	private static final int DISPLAY_WIDTH = 480;
	/** 显示屏高度 */
	private static final int DISPLAY_HEIGHT = 800;
	/** 当前Activity的实例 */
	private static Context context;
	/** 实例ImageUtil */
	private static ImageUtil instance = null;
	/** 按路径缓存的图片 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = null;
	/** 按资源ID缓存的图片 */
	private static HashMap<Integer, SoftReference<Bitmap>> resImageCache = null;
	/** 动画播放间隔时间 */
	private int animTime = 300;
	/** 默认的采样率 */
	private final int SAMPLE_SIZE = 1;
	private final int picScale = 8;

	public int getAnimTime() {
		return animTime;
	}

	public void setAnimTime(int animTime) {
		this.animTime = animTime;
	}

	/**
	 * Calling this directly creates no caches; only getInstance does.
	 */
	public ImageUtil() {
	}

	/**
	 * 入口函数
	 * 
	 * @param activityContext
	 *            当前Activity的实例
	 * @return instance 实例ImageUtil
	 */
	public static ImageUtil getInstance(Context activityContext) {
		// Only the first call stores the context and creates the caches. Later calls ignore their
		// argument and return the same instance.
		if (instance == null) {
			instance = new ImageUtil();
			context = activityContext;
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
			resImageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		}
		return instance;
	}

	/**
	 * Bitmap -> byte[] (PNG)
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 从绝对路径读BITMAP对象
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap getBitmapFromPath(String path) {
		return getBitmapFromPath(path, SAMPLE_SIZE);
	}

	/**
	 * 从绝对路径读BITMAP对象
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap getBitmapFromPath(String path, int sampleSize) {
		Bitmap map = null;
		// The key is the path alone, so a cached bitmap is returned whatever sampleSize is asked
		// for. An entry whose bitmap was collected falls through, is decoded again and overwrites
		// the entry.
		if (imageCache.containsKey(path)){
			SoftReference<Bitmap> reference = imageCache.get(path);
			map = reference.get();
			if(map!=null) return map;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel and drops alpha, so a 480x800 image uses 768,000 bytes.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// A value of 2 keeps every second pixel on each axis, so a 1000x600 file decodes to
		// 500x300.
		opt.inSampleSize = sampleSize;
		File file = new File(path);

		try {
			FileInputStream fis = new FileInputStream(file);
			map = BitmapFactory.decodeStream(fis, null, opt);
			// A failed decode caches a null referent, and the next call sees it as a miss and
			// tries again.
			imageCache.put(path, new SoftReference<Bitmap>(map));
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return map;
	}

	/**
	 * 从Drawable Resources里取图片
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param id
	 *            资源的ID
	 * @return
	 */
	public Bitmap getBitmap(Context context, int id) {
		return getBitmap(context, id, SAMPLE_SIZE);
	}

	/**
	 * 从Drawable Resources里取图片
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param id
	 *            资源的ID
	 * @return
	 */
	public Bitmap getBitmap(Context context, int id, int sampleSize) {
		Bitmap bitmap = null;
		// The key is the ID alone, and getScaledBitmap stores under the same IDs, so after it has
		// run this may return the scaled bitmap.
		if(resImageCache.containsKey(id)) {
			SoftReference<Bitmap> refrence = resImageCache.get(id);
			bitmap = refrence.get();
			if(bitmap != null) return bitmap;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_4444 keeps alpha, also at 2 bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = sampleSize;
		
		try {
			// Any failure, including an unknown ID, is logged and null is returned.
			bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
			resImageCache.put(id, new SoftReference<Bitmap>(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

    /**
     * 得到"适应分辨率"的图片
     * @param id
     * @return
     */
    public Bitmap getScaledBitmap(Context context, int id, Display display) {
    	Bitmap bit = null;
    	if(resImageCache.containsKey(id)) {
			SoftReference<Bitmap> reference = resImageCache.get(id);
			bit = reference.get();
			if(bit!=null) return bit;
		}
    	// On a miss the unscaled resource is decoded and cached under the ID, then the scaled
    	// result replaces it under the same key.
    	Bitmap bitmap = getBitmap(context, id);
    	
        int width = display.getWidth();
        int height = display.getHeight();

        // Each axis is scaled by screen size over the 480x800 base. On a 720x1280 screen a 100x200
        // image becomes 150x320, and any fraction is truncated.
        int h = (int) ((height/(float)DISPLAY_HEIGHT)*bitmap.getHeight());
        int w = (int) ((width/(float)DISPLAY_WIDTH)*bitmap.getWidth());
        // Passing false turns off bilinear filtering, so scaling uses nearest-neighbour sampling.
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        resImageCache.put(id, new SoftReference<Bitmap>(bitmap));
        return bitmap;
    }

	/**
	 * Buddy图片
	 * 
	 * @param imageView
	 * @param path
	 * @return
	 */
	public ImageView setTbuddyView(ImageView imageView, final String path) {
		// Same cache lookup and RGB_565 decode at full size as getBitmapFromPath, but the bitmap
		// is set straight on the view.
		if (imageCache.containsKey(path)){
			SoftReference<Bitmap> reference = imageCache.get(path);
			Bitmap map = reference.get();
			if(map!=null) {
				imageView.setImageBitmap(map);
				return imageView;
			}
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = SAMPLE_SIZE;
		File file = new File(path);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, opt);
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
			imageView.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			// A missing file returns null instead of the view, so callers must check the result.
			imageView = null;
			e.printStackTrace();
		}
		return imageView;
	}

	/**
	 * Same steps as setTbuddyView, including the null return for a missing file.
	 */
	public ImageView setSquareTbuddyView(ImageView view, final String path) {
		if (imageCache.containsKey(path)){
			SoftReference<Bitmap> reference = imageCache.get(path);
			Bitmap map = reference.get();
			if(map!=null) {
				view.setImageBitmap(map);
				return view;
			}
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = SAMPLE_SIZE;
		File file = new File(path);
		try {
			Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file), null, opt);
			imageCache.put(path, new SoftReference<Bitmap>(bmp));
			view.setImageBitmap(bmp);
		} catch (FileNotFoundException e) {
			view = null;
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Adds the current buddy's animation frames to the view's background animation.
	 * 
	 * @param view
	 * @return
	 */
	public AnimationDrawable setAnimationDrawable(ImageView view) {
		// The view's background must already be an AnimationDrawable or the cast throws. Frames
		// are appended, so a second call doubles them.
		AnimationDrawable frameAnimation = (AnimationDrawable) view
				.getBackground();
		int id = ShareManager.getInstance(context).getCurrentTBuddyId();
		List<PictureType> list = DBManager.getInstance()
				.findTbuddyAniamlUrlByDetailId(id);
		for (int i = 0; i < list.size(); i++) {
			String url = list.get(i).getLocalPath();
			// Decoded with decodeFile directly, bypassing the path cache.
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			Drawable image = new BitmapDrawable(bitmap);
			frameAnimation.addFrame(image, animTime);
		}
		return frameAnimation;
	}

	/**
	 * Builds the frame animation of the given buddy on the view; reuses the
	 * existing one if it already has the same number of frames.
	 * 
	 * @param view
	 * @param tBuddyId
	 * @return
	 */
	public AnimationDrawable getAnimationDrawable(ImageView view,
			int tBuddyId, boolean isOneShot) {
		AnimationDrawable animation = null;
		Drawable templateDrawable = null;
		// Template animation, applied when the view has no drawable or one that is not an
		// AnimationDrawable.
		try {
			templateDrawable = Drawable.createFromXml(context.getResources(),
					context.getResources().getAnimation(R.anim.animation_list));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<PictureType> list = DBManager.getInstance()
				.findTbuddyAniamlUrlByDetailId(tBuddyId);
		Drawable ani = view.getDrawable();
		if (ani != null) {
			try {
				animation = (AnimationDrawable) ani;
				if (animation != null) {
					// An existing animation with as many frames as database rows is returned
					// unchanged, and isOneShot is not applied to it. When the counts differ, the
					// new frames are appended to that existing animation, not to a fresh template.
					if (animation.getNumberOfFrames() == list.size()) {
						return animation;
					}
				}
			} catch (Exception e) {
				// A drawable that is not an AnimationDrawable is replaced by the template, which
				// is then cast.
				view.setImageDrawable(templateDrawable);
				animation = (AnimationDrawable) view.getDrawable();
			}
		} else {
			view.setImageDrawable(templateDrawable);
			animation = (AnimationDrawable) view.getDrawable();
		}
		for (int i = 0; i < list.size(); i++) {
			String url = list.get(i).getLocalPath();
			// Rows with a null or empty path give no frame, though they still count toward the row
			// total compared above.
			if(url == null || "".equals(url)) continue;

			// Goes through the path cache, so frames share bitmaps with other users of the same
			// path.
			Bitmap bitmap = getBitmapFromPath(url);
			Drawable image = new BitmapDrawable(bitmap);
			if(image != null)
				animation.addFrame(image, animTime);
		}
		// Turns off bitmap filtering when the frames are scaled.
		animation.setFilterBitmap(false);
		animation.setOneShot(isOneShot);
		System.gc();
		return animation;
	}

    public void setContactPhoto(String name, final String picPath) {
        // picPath must be non-null; an empty path, or a picture that cannot be read, only shows a
        // toast.
        Bitmap bmp = picPath.equals("") ? null : getBitmapFromPath(picPath);
        if(bmp != null){
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	// The same PNG encoding as convertBitmap2Bytes.
        	bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	byte[] buf = baos.toByteArray();
        	setContactPhoto(name, buf);
        }else {
        	Toast.makeText(context, "图片为空", Toast.LENGTH_SHORT).show();
		}
    }

	public void setContactPhoto(String name, byte [] imageByte){
		 ContentResolver resolver = context.getContentResolver(); 
		 ContentValues values = new ContentValues();
		   //查询
         int id = -1;
         int index = 0;
         int raw_contact_id = 0;
         // Matches any data row whose DATA1 contains the name, so "Ann" also matches "Joanna". The
         // first row wins. With no match, no photo row is inserted.
         String selection = ContactsContract.Data.DATA1 + " like ?";
         String[] selectionArgs = new String[] { "%" + name + "%" };
         Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
         // Throws if the _ID column is absent, before any row is read.
         index = c.getColumnIndexOrThrow(ContactsContract.Data._ID); 
         if(c.moveToFirst()){
        	 id = c.getInt(index);    
             raw_contact_id = c.getInt(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
         }
         c.close();
         values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
         // Marks the new row as the default photo for the aggregate contact.
         values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
         // For the photo MIME type, DATA15 holds the image bytes.
         values.put(ContactsContract.Data.DATA15, imageByte);
         values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
         // Each call inserts a new row; an existing photo row for the contact is neither updated
         // nor removed.
         if(id >= 0){
         	resolver.insert(ContactsContract.Data.CONTENT_URI,values); 
         }
	}

	/**
	 * Removes the path entry and recycles its bitmap. A missing key or a collected bitmap raises
	 * NullPointerException, which is caught and printed. Views still showing a recycled bitmap
	 * must not draw it again.
	 */
	public void removeBitmap (String id){
		try {
	         if(imageCache != null && imageCache.size() > 0){
	        	 SoftReference<Bitmap> reference = imageCache.get(id);
	        	 imageCache.remove(id);
	        	 Bitmap bitmap = reference.get();
	        	 bitmap.recycle();
	         }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除图片
	 */
	public void removeResource(int id) {
		try {
			if(resImageCache !=null && resImageCache.size() > 0) {
				SoftReference<Bitmap> reference = resImageCache.get(id);
				// Unlike removeBitmap, a missing key or collected bitmap is skipped quietly.
				if(reference != null){
					resImageCache.remove(id);
					Bitmap bitmap = reference.get();
		        	 if(bitmap != null)
		        		 bitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    } 

    public void insertImage(Context context, String picPath){
        if(!picPath.equals("")){
	        	// Decodes the file into the path cache, and the return value is not kept.
	        	getBitmapFromPath(picPath);
	            ContentResolver cr = context.getContentResolver();
	            Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	            ContentValues values = new ContentValues(7);
	            // The row points DATA at the existing file, with empty title and name, PNG type,
	            // the current time as date taken, and a fixed SIZE of 100.
	            values.put(MediaStore.Images.Media.TITLE, "");
	            values.put(MediaStore.Images.Media.DISPLAY_NAME, "");
	            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
	            values.put(MediaStore.Images.ImageColumns.DATA, picPath);
	            values.put(MediaStore.Images.ImageColumns.SIZE, 100);
	            cr.insert(STORAGE_URI, values);
        }else{
    		Toast.makeText(context, "图片为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the media scanner to index the file by broadcasting its file URI.
     */
    private void scanPhoto(String imgFileName){
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File (imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
    }
    
    /**
     * Clears both caches without recycling, so views still showing those bitmaps keep working and
     * the memory is left to the garbage collector.
     */
    public void cleanCache() {
    	if(imageCache != null && imageCache.size() > 0) {
    		imageCache.clear();
    	}
		if(resImageCache != null && resImageCache.size() > 0) {
			resImageCache.clear();
		}
	}
}
