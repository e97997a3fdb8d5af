/*
 * Downloads the pictures listed in queued packets and saves each under the MiZone/photo folder in
 * external storage, then records the local path in the database through DBManager. Callers pass
 * packets to addDownloadList. It starts the dispatcher thread when needed, skips a packet whose
 * type and service id match one already queued, and drops it when 35 are waiting. The dispatcher
 * takes one packet at a time, hands each picture to addDownProcess, and then waits. It wakes when
 * finishDownList sees both picture maps empty after a success, which also fires the
 * ImageDownloadListener. A failed picture is retried until its failure count passes five.
 */
package com.velrotro.mizone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.model.PictureType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single loader returned by getInstance; its queue, maps and listener are shared by the caller's
 * thread, the dispatcher thread and every worker thread the dispatcher starts.
 */
public class AsyncImageLoader {
    public static final String MI_ZONE_BASE_IMAGE_LOADER = "MiZone-Base-ImageLoader";
    private String loaderName;

    private static AsyncImageLoader instance;

    private ImageDownloadListener currentImageListener;

    private SendThread downloadThread;

    /**
     * Most packets the queue holds; send drops a packet offered while this many are already
     * waiting, without telling the caller.
     */
    private final int Max_Down_Size = 35;
    /**
     * Cap on entries in startingDownloadList; addDownProcess parks pictures beyond it in
     * tempDownloadList until a worker finishes.
     */
    private final int Max_Down_Thread_Size = 8;
    private int bitmapQuality = 50;
    /**
     * A picture is given up on its sixth failed attempt: that failure raises its count to 6, which
     * exceeds this limit.
     */
    private static final int MAX_REDOWNLOAD_COUNT = 5;

    /**
     * Folder below external storage where pictures are saved; the slash-ended variant is the
     * folder passed to HttpDownloader for non-picture files.
     */
    private static final String MI_ZONE_File_Path = "/MiZone/photo";
    private static final String MI_ZONE_File_Path_GIF = "/MiZone/photo/";

    /**
     * Concurrent queue because send offers from the caller's thread while run polls from the
     * dispatcher thread.
     */
    private Queue<DownloadPacket> downloadList = new ConcurrentLinkedQueue<DownloadPacket>();
    /**
     * Pictures of the current packet that are waiting for a free download slot, keyed by download
     * path.
     */
    private HashMap<String, PictureType> tempDownloadList = new HashMap<String, PictureType>();
    /**
     * Pictures whose worker thread has been started and not yet finished, keyed by download path.
     */
    private HashMap<String, PictureType> startingDownloadList = new HashMap<String, PictureType>();

    /**
     * Failure count per picture name; an entry is removed when its picture is given up on.
     */
    private Map<String, Integer> reDownLoadCountList = new HashMap<String, Integer>();
    
    private HttpDownloader httpDownloader = new HttpDownloader();

    public static AsyncImageLoader getInstance() {
        if(instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    /**
     * Keeps the name for later restarts and starts a dispatcher only if none exists, so a repeat
     * call changes just the stored name.
     */
    public void initLoader(String name) {
        this.loaderName = name;
        if (downloadThread == null) {
            downloadThread = new SendThread(this.loaderName);
            downloadThread.start();
        }
    }

    /**
     * True only while the dispatcher is working on a packet; false when it is idle, waiting for
     * work, or not created.
     */
    public boolean isLoaderRunning() {
        boolean result = false;
        if (downloadThread != null) {
            result = downloadThread.isSendingData;
        }
        return result;
    }

    /**
     * Ends the thread, idle or not. The next packet added starts a new one.
     */
    public void stopLoader() {
        if (downloadThread != null) {
            downloadThread.stopSend();
            downloadThread = null;
        }
    }

    /**
     * True when no picture is downloading or waiting for a slot; packets still sitting in
     * downloadList are not counted.
     */
    public boolean isLoaderClear() {
        int count = 0;
        if (startingDownloadList != null && startingDownloadList.size() > 0) {
            count += startingDownloadList.size();
        }
        if (tempDownloadList != null && tempDownloadList.size() > 0) {
            count += tempDownloadList.size();
        }
        boolean result = false;
        if (count == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Dispatcher thread that downloads one packet at a time and coordinates the worker threads for
     * that packet's pictures.
     */
    private class SendThread extends Thread {
        private boolean isThreadRunning = true;
        private boolean isSendingData;
        private Integer downloadPictureCount;

        public SendThread(String name) {
            super(name);
        }

        /**
         * The flag is tested under the thread's own lock, the same lock run waits on, so an idle
         * dispatcher is woken while a busy one is left alone.
         */
        public void send(DownloadPacket dp) {
            if (downloadList.size() < Max_Down_Size) {
                downloadList.offer(dp);
                synchronized (this) {
                    if (!isSendingData) {
                        this.notify();
                    }
                }
            }
        }

        /**
         * Clears the loop flag and wakes the thread whether it is idle or waiting on a packet, so
         * run leaves its loop at the next check; workers already started still finish.
         */
        public void stopSend() {
            isThreadRunning = false;
            synchronized (this) {
                this.notify();
            }
        }

        public void run() {
            while (isThreadRunning) {
                if (downloadList.size() > 0) {
                    // Set before polling so a send that arrives during this packet does not notify
                    // the thread in the middle of its per-packet wait.
                    isSendingData = true;
                    DownloadPacket packet = null;
                    try {
                        packet = downloadList.poll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (packet != null) {
                        ArrayList<PictureType> pictureTypeList = packet.getPictureTypeList();
                        downloadPictureCount = pictureTypeList.size();
                        // An empty packet is skipped without waiting, because no worker would ever
                        // call finishDownList to wake the thread.
                        if (pictureTypeList.size() > 0) {
                            for (PictureType pt : pictureTypeList) {
                                addDownProcess(packet, pt);
                            }

                            // Blocks until finishDownList reports that every picture of this
                            // packet succeeded or was given up, which keeps packets strictly one
                            // after another.
                            try {
                                synchronized (this) {
                                    this.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The flag is cleared before waiting so that send() knows it must call notify
                    // to wake this thread. The queue is checked again under the lock, so a packet
                    // sent after the check above is not left waiting.
                    try {
                        isSendingData = false;
                        synchronized (this) {
                            if (isThreadRunning && downloadList.size() == 0) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Claims a download slot for the picture if fewer than eight are in use and starts a
         * worker for it; otherwise parks it in the waiting map and returns.
         */
        public void addDownProcess(final DownloadPacket packet, final PictureType pt) {
            if (pt != null) {
                if (startingDownloadList.size() < Max_Down_Thread_Size) {
                    synchronized (startingDownloadList) {
                        startingDownloadList.put(pt.getDownLoadPath(), pt);
                    }
                } else {
                    synchronized (tempDownloadList) {
                        tempDownloadList.put(pt.getDownLoadPath(), pt);
                    }
                    return;
                }
                // A worker thread starts only for a picture in the starting map. A waiting picture
                // gets its worker when finishDownList moves it there.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Locking on the packet lets only one worker of a packet run process and
                        // finishDownList at a time, so pictures of one packet are downloaded one
                        // after another.
                        synchronized (packet) {
                            i("start thread : " + pt.getPicName());
                            boolean process = process(packet, pt);
                            i("finish process : " + process);
                            finishDownList(process, packet, pt);
                        }
                    }
                }.start();
            }
        }

        /**
         * Frees the picture's slot, then ends the packet, starts a waiting picture, or schedules a
         * retry, depending on the outcome and on what is left in the two maps.
         */
        public void finishDownList(boolean isFinished, DownloadPacket packet, PictureType pt) {
            /* 从下载队列中移除当前已下载的图片 */
            synchronized (startingDownloadList) {
                try {
                    startingDownloadList.remove(pt.getDownLoadPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /* 如果下载队列都为空，释放线程 */
            if (isFinished && tempDownloadList.size() == 0 && startingDownloadList.size() == 0) {

                // Reached only after a success that leaves no picture running or waiting, so this
                // was the packet's last picture.
                synchronized (tempDownloadList) {
                    tempDownloadList.clear();
                }
                synchronized (startingDownloadList) {
                    startingDownloadList.clear();
                }

                // Runs on the worker thread, not the caller's thread.
                if (currentImageListener != null) {
                    currentImageListener.imageDownloadFinished(packet);
                }
                // Wakes the dispatcher from its per-packet wait so it can poll the next packet.
                synchronized (this) {
                    isSendingData = false;
                    this.notify();
                }
            } else {
                if (isFinished) {
                    // The first non-null key from the HashMap's iterator is chosen, so waiting
                    // pictures start in no set order; if nothing waits, the remaining running
                    // workers finish the packet.
                    String targetKey = null;

                    Iterator iter = tempDownloadList.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        if (key != null) {
                            targetKey = key;
                            break;
                        }
                    }
                    if (targetKey != null) {
                        addDownProcess(packet, tempDownloadList.get(targetKey));
                        tempDownloadList.remove(targetKey);
                    }
                } else {
                    boolean isReDownLoad = true;
                    // 下载失败
                    if (reDownLoadCountList.containsKey(pt.getPicName())) {
                        // Example: the first failure stores 1 and retries; failures two to five
                        // store 2 to 5; the sixth gives 6, which is over the limit.
                        Integer count = reDownLoadCountList.get(pt.getPicName());
                        count = count + 1;
                        if (count > MAX_REDOWNLOAD_COUNT) {
                            isReDownLoad = false;
                            reDownLoadCountList.remove(pt.getPicName());
                            // Giving up is handled as a success, so the packet can still finish or
                            // start its next waiting picture.
                            finishDownList(true, packet, pt);
                        } else {
                            reDownLoadCountList.put(pt.getPicName(), count);
                        }
                    } else {
                        reDownLoadCountList.put(pt.getPicName(), 1);
                    }

                    if (isReDownLoad) {
                        // The retry goes back through addDownProcess, so it competes for a slot
                        // like any other picture.
                        addDownProcess(packet, pt);
                    }
                }
            }
        }

        /**
         * Returns true only when the file is stored and, for non-picture files, the database row
         * was found; false sends the picture to the retry path.
         */
        public boolean process(final DownloadPacket packet, final PictureType pictureType) {
            InputStream bitmapIs = null;
            String imageURL = pictureType.getDownLoadPath();
            boolean result = false;
            // Rejects a missing, empty or literal "null" download path, which returns false and so
            // counts as a failure.
            if (imageURL != null && !"".equals(imageURL) && !"null".equalsIgnoreCase(imageURL)) {
                String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + MI_ZONE_File_Path;

                String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);

                String picFullPath = dirName + "/" + bitmapName;

                if (checkIsPic(bitmapName)) {
                    // checkIsPicDownloaded returns false for every path, so the picture is always
                    // fetched again.
                    boolean isDownloaded = checkIsPicDownloaded(picFullPath);
                    if (!isDownloaded) {
                        try {
                            // On an IOException the stream stays null and savePicture reports
                            // failure.
                            bitmapIs = getStreamFromNetwork(imageURL);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    result = savePicture(isDownloaded, packet, pictureType, bitmapIs, imageURL, dirName, picFullPath);
                } else {
                    // Only result codes 0 and 1 go on to saveData; any other code leaves the
                    // result false.
                    int downFile = httpDownloader.downFile(imageURL, MI_ZONE_File_Path_GIF, bitmapName);
                   if (downFile == 0 || downFile == 1) {
                       result = saveData(pictureType.getType(), pictureType.getDetailId(), imageURL, picFullPath);
                   }
                }
            }

            return result;
        }

        /**
         * Decodes the stream and writes the bitmap to picFullPath as PNG unless it is marked as
         * already downloaded, then records the path in the database and on the picture.
         */
        public boolean savePicture(boolean isDowned, final DownloadPacket packet, final PictureType pictureType,
                InputStream bitmapIs, String imageURL, String dirName, String picFullPath) {
            boolean result = false;
            try {
                if (!isDowned) {
                    // Without a stream close throws, and if decoding yields no bitmap, compress
                    // throws. The catch turns that into false, which sends the picture to the
                    // retry path.
                    Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
                    bitmapIs.close();
                    File myPicFile = new File(dirName);
                    if (!myPicFile.exists()) {
                        myPicFile.mkdirs();
                    }

                    File bitmapFile = new File(picFullPath);
                    if (!bitmapFile.exists()) {
                        bitmapFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(bitmapFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, fos);
                    } finally {
                        fos.close();
                    }
                }

                // saveData's result is ignored here, so a picture still counts as saved when no
                // matching database row is found.
                saveData(pictureType.getType(), pictureType.getDetailId(), imageURL, picFullPath);
                pictureType.setLocalPath(picFullPath);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }

    /**
     * Stores the local path on the database row for this picture and returns true if a row was
     * updated; types other than 1 and 11 to 15 return false without touching the database.
     */
    private boolean saveData(int type, int detailId, String imageUrl, String picPath) {
        boolean result = false;

        // Type 1 looks up the row by detail id alone; types 11 to 15 also match on URL and type.
        if (type == 1) {
            PictureType pictureType = DBManager.getInstance().findBadgeUrlByDetailId(detailId);
            pictureType.setLocalPath(picPath);
            DBManager.getInstance().updateUrl(pictureType);
            result = true;
        } else if (type == 11 || type == 14 || type==15 || type == 12 || type == 13) {
            PictureType pictureType = DBManager.getInstance().findTbuddyByDownloadUrl(detailId, imageUrl, type);
            if (pictureType == null) {
                result = false;
            } else {
                pictureType.setLocalPath(picPath);
                DBManager.getInstance().updateUrl(pictureType);
                result = true;
            }
        }
        return result;
    }

    public boolean checkIsPicDownloaded(String picFullPath) {
        return false;
    }

    /**
     * Any name containing "gif", matched case-sensitively, is handled as a non-picture file:
     * "gifts.png" goes to HttpDownloader, while "a.GIF" is decoded as a bitmap.
     */
    public boolean checkIsPic(String bitmapName) {
        boolean result = true;
        if (bitmapName.contains("gif")) {
            result = false;
        }
        return result;
    }

    /**
     * Characters Uri.encode leaves as they are, so URL delimiters and existing %-escapes survive
     * while spaces and non-ASCII characters are percent-encoded.
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    protected static final int BUFFER_SIZE = 256 * 1024;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    protected final int connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
    /**
     * Connect timeout of 5 seconds and read timeout of 20 seconds.
     */
    protected final int readTimeout =  DEFAULT_HTTP_CONNECT_TIMEOUT * 4;
    private static final int MAX_REDIRECT_COUNT = 5;

    protected InputStream getStreamFromNetwork(String imageUri) throws IOException {
        HttpURLConnection conn = connectTo(imageUri);

        int redirectCount = 0;
        // Follows 3xx responses through the Location header at most five times; after the fifth
        // redirect the loop stops and the last connection's stream is returned.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            conn = connectTo(conn.getHeaderField("Location"));
            redirectCount++;
        }

        return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
    }

    /**
     * Encodes the URL, applies both timeouts and connects before returning, so the response code
     * can be read straight away.
     */
    private HttpURLConnection connectTo(String url) throws IOException {
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection)new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.connect();
        return conn;
    }

    /**
     * One unit of work for the dispatcher; type together with serviceId is what addDownloadList
     * compares to reject a packet already waiting in the queue.
     */
    public static class DownloadPacket {
        private int serviceId;
        private int type;
        private ArrayList<PictureType> pictureTypeList;

        /**
         * Leaves the picture list null until setPictureTypeList is called.
         */
        public DownloadPacket() {

        }

        /**
         * Wraps a single picture in a new one-element list.
         */
        public DownloadPacket(int serviceId, int type, PictureType pictureType) {
            super();
            this.serviceId = serviceId;
            this.type = type;
            this.pictureTypeList = new ArrayList<PictureType>();
            this.pictureTypeList.add(pictureType);
        }

        /**
         * Keeps the caller's list object itself, so changes made to it later are seen by the
         * loader.
         */
        public DownloadPacket(int serviceId, int type, ArrayList<PictureType> pictureTypeList) {
            super();
            this.serviceId = serviceId;
            this.type = type;
            this.pictureTypeList = pictureTypeList;
        }

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }

        public ArrayList<PictureType> getPictureTypeList() {
            return pictureTypeList;
        }

        public void setPictureTypeList(ArrayList<PictureType> pictureTypeList) {
            this.pictureTypeList = pictureTypeList;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "DownloadPacket [serviceId=" + serviceId + ", type=" + type + ", pictureTypeList=" + pictureTypeList
                    + "]";
        }

    }

    /**
     * Called once a packet's last picture has succeeded or been given up, on the worker thread
     * that finished it.
     */
    public interface ImageDownloadListener {
        public void imageDownloadFinished(DownloadPacket dp);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context;

    public void clearCacade() {

    }

    public void i(String content) {

    }

    /**
     * Restarts a stopped dispatcher under the last name given to initLoader before queuing the
     * packet.
     */
    public void addDownloadList(DownloadPacket dp) {
        if (downloadThread == null) {
            initLoader(this.loaderName);
        }

        if (downloadThread != null && !checkIsDownloading(dp)) {
            downloadThread.send(dp);
        }
    }

    /**
     * A packet counts as already downloading only while an equal-keyed packet is still waiting in
     * the queue; one already polled by the dispatcher is not checked, and a packet with no
     * pictures is never a duplicate.
     */
    private boolean checkIsDownloading(DownloadPacket dp) {
        boolean result = false;
        int downListSize = 0;
        ArrayList<PictureType> pictureTypeList = dp.getPictureTypeList();
        if (pictureTypeList != null) {
            downListSize = pictureTypeList.size();
        }

        if (downloadList.size() > 0 && downListSize > 0) {
            Iterator<DownloadPacket> iterator = downloadList.iterator();
            while (iterator.hasNext()) {
                DownloadPacket tempDp = iterator.next();
                if (tempDp.getType() == dp.getType() && tempDp.getServiceId() == dp.getServiceId()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public ImageDownloadListener getCurrentImageListener() {
        return currentImageListener;
    }

    /**
     * Read by worker threads when a packet completes, so the listener set at that moment is the
     * one called.
     */
    public void setCurrentImageListener(ImageDownloadListener currentImageListener) {
        this.currentImageListener = currentImageListener;
    }
}
