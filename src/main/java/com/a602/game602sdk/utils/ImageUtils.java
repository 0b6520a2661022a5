/*
 * Fetches an image from a URL on a background thread, shrinks it and puts it into an ImageView on
 * the main thread, through a lazily created singleton. Shrinking has two stages. comp (or
 * getimage, for a file path) picks an inSampleSize from the decoded bounds measured against a 480
 * by 800 box. compressImage then lowers the JPEG quality until the bytes fit about 100 KB.
 * Connections are held in a synchronized list while a response is read.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageUtils {
    private static ImageUtils imageUtils;
    /**
     * A connection is added after its response code arrives. Each clear() empties the whole list,
     * including entries from other loads still running.
     */
    private List<HttpURLConnection> list = Collections.synchronizedList(new ArrayList<HttpURLConnection>());

    /**
     * Bound to the main looper, so posted Runnables can touch views, which Android allows only on
     * that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-encodes as JPEG, using quality 50 if quality 100 is over 1024 KB. It then reads only the
     * bounds and decodes again with inSampleSize. Example: a 1920x1080 image gives be =
     * (int)(1920/480) = 4 and decodes at about 480x270.
     */
    private Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        //判断压缩后图片是否大于1024kb,大于则再压缩一次
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is tested. A square image matches neither branch and keeps be = 1,
        // whatever its size.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        //压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }


    /**
     * Re-encodes at quality 100, 100, 90, 80 and so on, since the first loop pass repeats 100,
     * until the size check passes, then decodes the last output. The check divides by 1024 as an
     * integer, so 103000 bytes gives 100 and stops the loop.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    private ImageUtils() {

    }

    /**
     * Lazy creation, double-checked under the class lock, so concurrent first calls build one
     * instance.
     */
    public static ImageUtils getIntence() {
        if (imageUtils == null) {
            synchronized (ImageUtils.class) {
                if (imageUtils == null) {
                    imageUtils = new ImageUtils();
                }
            }
        }
        return imageUtils;
    }

    /**
     * Same bounds-then-sample decode as comp, but read from a file path, and then passed to
     * compressImage.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        //压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }


    /**
     * Sets the s602_exit drawable first, so the view shows it when path is empty or the download
     * fails. Download, decode and shrink run on a new thread, and only setImageBitmap is posted to
     * the main thread.
     */
    public void setImage(final Context context, final ImageView iv, final String path) {
        iv.setImageResource(CommonUtils.getDrawableId(context, "s602_exit"));
        if (path == null || TextUtils.isEmpty(path)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(path);
                    //创建连接对象
                    connection = (HttpURLConnection) url.openConnection();
                    //设置请求方法
                    connection.setRequestMethod("GET");
                    //是否使用请求的数据
                    connection.setDoOutput(false);
                    //是否获取响应的数据
                    connection.setDoInput(true);
                    //设置读取超时时间
                    connection.setReadTimeout(2000);
                    //设置连接超时时间
                    connection.setConnectTimeout(2000);
                    connection.setUseCaches(true);
                    //开始连接
                    final int responseCode = connection.getResponseCode();
                    list.add(connection);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //读取响应数据
                        InputStream stream = connection.getInputStream();
                        Bitmap map = BitmapFactory.decodeStream(stream);
                        // comp runs on this worker thread, so JPEG re-encoding stays off the main
                        // thread.
                        final Bitmap bitmap = ImageUtils.getIntence().comp(map);
                        list.clear();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        list.clear();
                        Log.e("string", "responseCode =" + responseCode);
                    }

                } catch (Exception e) {
                    list.clear();
                    e.printStackTrace();
                    Log.e("string", "e =" + e);
                } finally {
                    // disconnect runs on every path, including after an exception.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }
        ).start();
    }


}
