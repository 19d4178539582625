/*
 * Scans the device's external image store and groups the images into albums keyed by bucket id, as
 * a lazily created singleton. init must be called first because it sets the ContentResolver that
 * both queries use. loadImageBuckets first maps image ids to thumbnail paths, then walks the
 * images and appends a PhotoItem to each image's bucket, attaching its thumbnail path when there
 * is one. getImageBuckets runs the scan once and returns the cached buckets afterwards unless a
 * reload is requested.
 */
package cc.obnovo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import cc.obnovo.datacenter.model.ImageBucket;
import cc.obnovo.datacenter.model.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumHelper {
	
	@SuppressWarnings("unused")
	final String TAG = getClass().getSimpleName();
	
	private static AlbumHelper instance;
	Context context;
	ContentResolver cr;
	
	HashMap<String, String> thumbnailPaths=new HashMap<String,String>();
	List<HashMap<String,String>> tempRecords=new ArrayList<HashMap<String,String>>();
	
	HashMap<String, ImageBucket> bucketMap=new HashMap<String,ImageBucket>();
	
	boolean loaded=false;
	
	private AlbumHelper(){
		
	}
	
	/**
	 * Creates the instance on the first call; the same object is returned every time after that.
	 */
	public static AlbumHelper getInstance(){
		if(instance==null){
			instance=new AlbumHelper();
		}
		return instance;
	}
	
	/**
	 * Only the first context is kept; later calls are ignored once context is set.
	 */
	public void init(Context context){
		if(this.context==null){
			this.context=context;
			cr=context.getContentResolver();
		}
	}

  
	private void queryThumbnails() {
		// query Thumbnails
        final String[] PROJECTION_THUMBNAILS = {MediaStore.Images.Thumbnails._ID,MediaStore.Images.Thumbnails.IMAGE_ID
        	,MediaStore.Images.Thumbnails.DATA
        };
        Cursor cursor=cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, PROJECTION_THUMBNAILS, null, null, null);
        // With no cursor the thumbnail map stays as it is, and images then get a null
        // thumbnailPath.
        if (null == cursor) {
            return;
        }

        readThumbnailCursor(cursor);
        cursor.close();
	}
 
	private void readThumbnailCursor(Cursor cur) {
		if (cur.moveToFirst()) {
			int image_id = 0;
			int image_id_Index = 0;
			int _id_Index=0;
			int _data_Index=0;
			_id_Index = cur.getColumnIndex(Images.Thumbnails._ID);
			image_id_Index = cur.getColumnIndex(Images.Thumbnails.IMAGE_ID);
			_data_Index=cur.getColumnIndex(Images.Thumbnails.DATA);
			do {
				int id = cur.getInt(_id_Index);
				image_id = cur.getInt(image_id_Index);
				String path = cur.getString(_data_Index);
				// Keyed by the image id as a string so it matches the string _ID read in
				// loadImageBuckets. If an image has several thumbnail rows, the last row read
				// wins.
				thumbnailPaths.put(image_id+"",path);
			} while (cur.moveToNext());
		}
	}  
  
    void loadImageBuckets(){
    	long t1=System.currentTimeMillis();
	    
	    // Must run before the image query, because each PhotoItem looks up its thumbnail in this
	    // map.
	    queryThumbnails();
	    
	    
	    String[] columns = {

	            ImageColumns._ID,

	            ImageColumns.BUCKET_ID,

	            Media.PICASA_ID,

	            ImageColumns.DATA,

	            ImageColumns.DISPLAY_NAME,

	            ImageColumns.TITLE,

	            ImageColumns.SIZE,

	            ImageColumns.BUCKET_DISPLAY_NAME
	    };
		
	    PhotoItem photoItem=null;
	    String image_id;
	    ImageBucket bucket=null;
	    
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		
		String bucketId = null;
		String albumName = null;
		String pixPath = null;
		String displayName=null;
		String pixTitle=null;
		String _size=null;
		int id_Index = 0;
		int bucketId_Index = 0;
		int picasa_Index=0;
		int path_Index = 0;
		int displayName_Index=0;
		int pixTitle_Index=0;
		int _size_Index=0;
		int bucketDisplayName_Index=0;
		
		
		if (cur.moveToFirst()) {

			// getColumnIndexOrThrow throws IllegalArgumentException if the store lacks any
			// requested column, PICASA_ID included.
			id_Index = cur.getColumnIndexOrThrow(ImageColumns._ID);

			path_Index = cur.getColumnIndexOrThrow(ImageColumns.DATA);
			
			displayName_Index = cur.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME);
			
			pixTitle_Index = cur.getColumnIndexOrThrow(ImageColumns.TITLE);
			_size_Index = cur.getColumnIndexOrThrow(ImageColumns.SIZE);
			
			bucketDisplayName_Index = cur.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
			bucketId_Index = cur.getColumnIndexOrThrow(ImageColumns.BUCKET_ID);
			picasa_Index=cur.getColumnIndexOrThrow(Media.PICASA_ID);
			
			int count = cur.getCount();
			do {
				image_id = cur.getString(id_Index);

				pixPath = cur.getString(path_Index);
				displayName = cur.getString(displayName_Index);
				pixTitle = cur.getString(pixTitle_Index);
				_size = cur.getString(_size_Index);

				albumName = cur.getString(bucketDisplayName_Index);
				bucketId = cur.getString(bucketId_Index);
				String picasaId=cur.getString(picasa_Index);
				
				
				bucket=bucketMap.get(bucketId);
				// A bucket is created at its first image and takes that image's bucket display
				// name.
				if(bucket==null){
					bucket=new ImageBucket();
					bucketMap.put(bucketId, bucket);
					bucket.imageList=new ArrayList<PhotoItem>();
					bucket.bucketName=albumName;
				}
				
				
				// Incremented once per image, so for buckets built here count equals
				// imageList.size().
				bucket.count++;
				
				photoItem=new PhotoItem();
				photoItem.imageId=image_id;
				photoItem.setImageUri(pixPath);
				// Null when no thumbnail row exists for this image id.
				photoItem.thumbnailPath=thumbnailPaths.get(image_id);
				
				bucket.imageList.add(photoItem);

			} while (cur.moveToNext());

		}
		cur.close();
		
		Iterator<Map.Entry<String, ImageBucket>> entries = bucketMap.entrySet().iterator();
		Map.Entry<String, ImageBucket> entry;
		for (; entries.hasNext();) {
			entry = entries.next();
			ImageBucket imageBucket= entry.getValue();
			
			for(int i=0;i<imageBucket.imageList.size();i++){
				photoItem=imageBucket.imageList.get(i);
			}
		}
		
		// Marks the scan done, so later getImageBuckets(false) calls skip the queries.
		loaded=true;
		long t2=System.currentTimeMillis();
    }
    
    public List<ImageBucket> getImageBuckets(boolean isReload){
    	
    	// Loads when isReload is true or nothing has been loaded yet: the first call with false
    	// scans, and a second call with false reuses bucketMap.
    	if(isReload||(!isReload&!loaded)){
    		loadImageBuckets();
    	}
    
    	// Returns a new list on each call but holds the same ImageBucket objects. Its order
    	// follows HashMap iteration, not album name or date.
    	List<ImageBucket> imageBuckets=new ArrayList<ImageBucket>();
    	Iterator<Map.Entry<String, ImageBucket>> entries = bucketMap.entrySet().iterator();
		Map.Entry<String, ImageBucket> entry;
		for (; entries.hasNext();) {
			entry = entries.next();
			
			imageBuckets.add(entry.getValue());
		}
		
    	
    	return imageBuckets;
    }
    
}
