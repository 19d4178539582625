/*
 * Builds the scene description string for a slideshow in which each photo fades into the next.
 * load walks the photo list in order, giving each photo a time window three units after the
 * previous one, a set of keyframe times with one value per key, and a motion array picked at
 * random by randomMotion. setFileCrop turns each photo path into a file Uri whose query holds the
 * original size, a centered crop rectangle matching the output aspect ratio, and a sample size.
 * ImageFadeSceneBuilder gathers all of this and produces the final string in get().
 */
package com.duanqu.qupai.scene;

import android.net.Uri;

import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.util.List;
import java.util.Random;

public class ImageFadeScene implements SceneLoader {
    JSONSupport _JSON = new JSONSupportImpl();

    @Override
    public String getTitle() {
        return "ImageFade";
    }

    /**
     * One generator per scene instance, shared by every randomMotion call, so the motion for each
     * photo varies from load to load.
     */
    Random random = new Random();

    @Override
    public String load(int out_width, int out_height, List<PhotoModule> photos) {

        ImageFadeSceneBuilder builder = new ImageFadeSceneBuilder(_JSON);
        builder.setSize(out_width, out_height);
        // The first argument grows by 90 for each photo, e.g. 4 photos give 360; an empty list
        // adds no image and passes 0.
        builder.setDuration(3 * 30 * photos.size(), 30, 1);
        for (int i = 0; i < photos.size(); i++) {

            if (i == 0) {
                // The first photo starts at 0 and stays at value 1 until 2.5, then drops to 0 at
                // 3.5, overlapping the fade-in of the second photo.
                builder.addImage(setFileCrop(photos.get(i).getPhotoPath().toString(), photos.get(i).getWidth(), photos.get(i).getHeight(), out_width, out_height),
                        out_width, out_height, 0f, 3.5f, new float[]{0f, 2.5f, 3.5f}, new float[]{1f, 1f, 0f}, randomMotion());

            } else {

                // For photo i the window runs from 3i-0.5 to 3i+3.5; for i = 1 the keys are 2.5,
                // 3.5, 4.5, 5.5, 6.5 with values 0, 1, 1, 1, 0, so it rises while photo 0 falls
                // over 2.5 to 3.5.
                builder.addImage(setFileCrop(photos.get(i).getPhotoPath().toString(), photos.get(i).getWidth(), photos.get(i).getHeight(), out_width, out_height),
                        out_width, out_height, i * 3 - 0.5f, i * 3 + 3.5f, new float[]{i * 3 - 0.5f, i * 3 + 0.5f, i * 3 + 1.5f, i * 3 + 2.5f,
                                i * 3 + 3.5f}, new float[]{0f, 1f, 1f, 1f, 0f}, randomMotion());
            }

        }


        // Any checked failure from get() is rethrown as an unchecked AssertionError, so load keeps
        // a plain signature and callers see no checked exception.
        try {
            return builder.get();
        } catch (Exception e) {

            throw new AssertionError(e);
        }

    }


    // Crops the picture to the video's aspect ratio, centered, and encodes the region in the uri query
    private String setFileCrop(String filepath, int pic_width, int pic_height, int vedio_width, int vedio_height) {
        int left;
        int right;
        int top = 0;
        int bottom;
        int sampleSize = 1;
        // Compares aspect ratios as floats: if the video is at least as wide as the picture, full
        // width is kept and height is cropped, otherwise full height is kept and width is cropped.
        if ((float) vedio_width / vedio_height >= (float) pic_width / pic_height) {
            // Example: picture 1080x1920 into 480x480 gives cropHeight 480*1080/480 = 1080, top
            // (1920-1080)/2 = 420, bottom 1500, left 0, right 1080.
            int cropHeight = vedio_height * pic_width / vedio_width;
            bottom = (pic_height - cropHeight) / 2 + cropHeight;
            top = (pic_height - cropHeight) / 2;

            // Integer division, so sampleSize stays 1 when the picture is narrower than the video; in the
            // example above 1080/480 gives 2.
            if (pic_width / vedio_width > 0) {
                sampleSize = pic_width / vedio_width;
            }
            left = 0;
            right = pic_width;

        } else {
            // Example: picture 1920x1080 into 480x480 gives cropWidth 1080, left 420, right 1500,
            // top 0, bottom 1080, and sampleSize = 1080/480 = 2.
            int cropWidth = pic_height * vedio_width / vedio_height;
            left = (pic_width - cropWidth) / 2;
            right = (pic_width - cropWidth) / 2 + cropWidth;
            // Only the right edge in this branch is rounded down to an even number, e.g. 1501
            // becomes 1500; left, top and bottom are left as computed.
            if (right % 2 == 1) {
                right = right - 1;
            }

            if (cropWidth / vedio_width > 0) {
                sampleSize = cropWidth / vedio_width;
            }
            bottom = pic_height;

        }

        Uri uri = Uri.fromFile(new File(filepath));
        Uri.Builder builder = uri.buildUpon();
        // For the 1920x1080 example the query is
        // "1920.0,1080.0,&left=420&top=0&right=1500&bottom=1080&sample-size=2"; multiplying by 1.0
        // forces the sizes to print with a decimal part.
        String out = pic_width * 1.0 + "," + pic_height * 1.0 + "," + "&" + "left=" + left + "&top=" + top + "&right=" + right + "&bottom=" + bottom + "&sample-size=" + sampleSize;
        // encodedQuery sets the query text as given, without escaping the commas or ampersands,
        // replacing any query the file Uri had.
        builder.encodedQuery(out);

        return builder.build().toString();
    }

    /**
     * Each motion array is five groups of four floats, handed unchanged to addImage as its last
     * argument.
     */
    private float[] scaleCenter = new float[]{
            0, 0, 0, 1.0f,
            0, 0, 0, 1.03f,
            0, 0, 0, 1.06f,
            0, 0, 0, 1.1f,
            0, 0, 0, 1.0f
    };
    private float[] scaleEnd = new float[]{
            0, 0, 0, 1.0f,
            0, 0, 0, 1.03f,
            0, 0, 0, 1.06f,
            0, 0, 0, 1.09f,
            0, 0, 0, 1.1f
    };


    private float[] translatex20 = new float[]{
            0, 0, 0, 1.1f,
            5.0f, 0, 0, 1.1f,
            10.0f, 0, 0, 1.1f,
            15.0f, 0, 0, 1.1f,
            20.0f, 0, 0, 1.1f,
    };

    private float[] translateNgx20 = new float[]{
            0, 0, 0, 1.1f,
            -5.0f, 0, 0, 1.1f,
            -10.0f, 0, 0, 1.1f,
            -15.0f, 0, 0, 1.1f,
            -20.0f, 0, 0, 1.1f,
    };

    private float[] translatexy20 = new float[]{
            0, 0, 0, 1.1f,
            5.0f, 5.0f, 0, 1.1f,
            10.0f, 10.0f, 0, 1.1f,
            15.0f, 15.0f, 0, 1.1f,
            20.0f, 20.0f, 0, 1.1f,
    };

    private float[] translatexyNG20 = new float[]{
            0, 0, 0, 1.1f,
            5.0f, -5.0f, 0, 1.1f,
            10.0f, -10.0f, 0, 1.1f,
            15.0f, -15.0f, 0, 1.1f,
            20.0f, -20.0f, 0, 1.1f,
    };

    private float[] translatey20 = new float[]{
            0, 0, 0, 1.1f,
            0.0f, 5f, 0, 1.1f,
            0.0f, 10f, 0, 1.1f,
            0.0f, 15f, 0, 1.1f,
            0.0f, 20f, 0, 1.1f,
    };

    private float[] translateyNg20 = new float[]{
            0, 0, 0, 1.1f,
            0.0f, -5f, 0, 1.1f,
            0.0f, -10f, 0, 1.1f,
            0.0f, -15f, 0, 1.1f,
            0.0f, -20f, 0, 1.1f,
    };

    private float[] translateyxNg20 = new float[]{
            0, 0, 0, 1.1f,
            -5.0f, 5f, 0, 1.1f,
            -10.0f, 10f, 0, 1.1f,
            -15.0f, 15f, 0, 1.1f,
            -20.0f, 20f, 0, 1.1f,
    };

    private float[] translatexyNg20 = new float[]{
            0, 0, 0, 1.1f,
            -5.0f, -5f, 0, 1.1f,
            -10.0f, -10f, 0, 1.2f,
            -15.0f, -15f, 0, 1.2f,
            -20.0f, -20f, 0, 1.2f,
    };

    /**
     * Returns one of the shared arrays itself, not a copy, so photos that draw the same case share
     * one array instance.
     */
    private float[] randomMotion() {
        float[] res;
        // nextInt(10) yields a value from 0 through 9, each equally likely.
        switch (random.nextInt(10)) {
            case 0:
                res = scaleCenter;
                break;
            case 1:
                res = scaleEnd;
                break;
            case 2:
                res = translatex20;
                break;
            case 3:
                res = translateNgx20;
                break;
            case 4:
                res = translatexy20;
                break;
            case 5:
                res = translatexyNG20;
                break;
            case 6:
                res = translatey20;
                break;
            case 7:
                res = translateyNg20;
                break;
            case 8:
                res = translateyxNg20;
                break;
            case 9:
                res = translatexyNg20;
                break;
            default:
                res = scaleCenter;
                break;
        }

        return res;

    }
}
