/*
 * Holds one photo album: its name, images and a count. compareTo sorts buckets by count, largest
 * first.
 */
package cc.obnovo.datacenter.model;

import java.util.List;

/**
 * 相册相关数据的类
 * 
 */

public class ImageBucket implements Comparable<ImageBucket>  {
    public int count = 0;
    public String bucketName;
    public List<PhotoItem> imageList;

    @Override
    public int compareTo(ImageBucket imageBucket) {
        if (imageBucket == null ) {
            return 0;
        }
        if (count != imageBucket.count){
            // Reversed order, e.g. counts 7 and 3: 7 sorts first; equal counts give 0.
            return count < imageBucket.count ? 1:-1;
        }
        return 0;
    }
}
