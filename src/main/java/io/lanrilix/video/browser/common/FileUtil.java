/*
 * Downloads a URL to a local path on a shared thread pool. Bytes go first into a sibling file with
 * ".download" appended, which is renamed to the target only after the copy finishes, and an
 * existing temp file can be resumed from its current length. A DownloadTask subclass supplies the
 * progress, success and error callbacks; AsyncTask calls them from onProgressUpdate and
 * onPostExecute using the result code that doInBackground returns. Callers start a transfer
 * through a download overload, which passes five arguments in the order doInBackground unpacks
 * them. Static helpers create and recursively delete paths, split file names, format byte counts
 * and durations, and read a remote size with a HEAD request.
 */
package io.lanrilix.video.browser.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUtil {
    public final static String TEMP_FILE_EXTENSION = ".download";
    public final static String TEMP_THUMBNAIL_EXTENSION = ".thumbnail";
    public static abstract class DownloadTask<T> extends AsyncTask<Object, Long, Integer> {
        public static final int RESULT_OK = 0;
        public static final int RESULT_CANCEL = 1;
        public static final int RESULT_EXCEPTION = 2;

        private static final int BUFFER_SIZE = 1024;
        private static final int TIMEOUT = 20000; // ms
        private static final int KEEP_ALIVE = 1;

        /**
         * The pool is sized from the processor count. With 4 processors it keeps 5 core threads,
         * grows to at most 9, and lets extra threads idle for 1 second. Up to 128 tasks wait in
         * the queue. Once the queue is full and all threads are busy, DiscardOldestPolicy drops
         * the oldest queued task, which then never runs and never reaches its callbacks.
         */
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingDeque<Runnable>(128);

        private final static ThreadPoolExecutor DOWNLOAD_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, new ThreadPoolExecutor.DiscardOldestPolicy());

        /**
         * Held weakly so a running task does not keep its target reachable; getTarget returns null
         * once the target is collected.
         */
        protected WeakReference<T> ref;

        public abstract void onProgress(long current, long total);
        public abstract void onSuccess();
        public abstract void onError(int err);

        public DownloadTask(T t) {
            ref = new WeakReference<T>(t);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Params must come as src, dst, continuing, timeout, access_token, matching what
            // executeOnExecutor receives in download; any other types fail these casts.
            String src = (String) params[0];
            String dst = (String) params[1];
            boolean continuing = (boolean) params[2];
            int timeout = (Integer) params[3];
            String access_token = (String) params[4];
            // String.matches must match the whole string, so ".*" is needed: "file:/sdcard/a.mp4"
            // takes the plain URL path without a token, and everything else takes the HTTP path.
            if(src.toString().matches("file:.*"))
                return downloadInternal(src, dst, continuing, timeout);
            else
                return downloadInternal(src, dst, continuing, timeout, access_token);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // values[0] is the byte count written so far, including resumed bytes; values[1] is
            // the expected total.
            onProgress(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // RESULT_OK goes to onSuccess; RESULT_CANCEL and RESULT_EXCEPTION both reach onError
            // with their code.
            if(result == RESULT_OK)
                onSuccess();
            else
                onError(result);
        }

        /**
         * Copies through URL.openStream in 4096-byte chunks. On any exception the temp file is
         * deleted only for a fresh download, so a resumable partial file survives.
         */
        private int downloadInternal(String src, String dst, boolean continuing, int timeout) {
            File dstFile = new File(dst + TEMP_FILE_EXTENSION);
            if(dstFile.getParentFile() != null) mkdirs(dstFile.getParentFile());
            RandomAccessFile stream = null;
            try {
                // A fresh download drops any earlier partial file first; createNewFile then
                // creates an empty one.
                if(!continuing) delete(dstFile);
                dstFile.createNewFile();
                stream = new RandomAccessFile(dstFile, "rw");
                long offset = 0;
                // When resuming, writes continue after the existing bytes. With 3000 bytes already
                // on disk, the file pointer moves to 3000 and the input is skipped by the same
                // count.
                if(continuing) {
                    offset = stream.length();
                    stream.seek(offset);
                }
                URL url = new URL(src);
                URLConnection connection = url.openConnection();
                connection.connect();
                long total = connection.getContentLength();
                InputStream inputStream = new BufferedInputStream(url.openStream());
                inputStream.skip(offset);
                byte[] data = new byte[4096];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    offset += count;
                    publishProgress(offset, total);
                    stream.write(data, 0, count);
                }
                inputStream.close();
            } catch (Exception e) {
                if(!continuing) delete(dstFile);
                return RESULT_EXCEPTION;
            } finally {
                if(stream != null) try { stream.close(); } catch (IOException e) { }
            }
            // Reached only after the loop ends without an exception, so dst receives the name only
            // for a completed copy.
            dstFile.renameTo(new File(dst));
            return RESULT_OK;
        }

        /**
         * HTTP path: sends a Range request from the current offset, adds an optional ACCESS_TOKEN
         * header, follows a single 301/302/303 hop by hand, and checks for cancellation after
         * every 1024-byte read.
         */
        private int downloadInternal(String src, String dst, boolean continuing, int timeout, String access_token) {
            File dstFile = new File(dst + TEMP_FILE_EXTENSION);
            if(dstFile.getParentFile() != null) mkdirs(dstFile.getParentFile());
            RandomAccessFile stream = null;
            InputStream istream = null;
            try {
                if(!continuing) delete(dstFile);
                dstFile.createNewFile();
                stream = new RandomAccessFile(dstFile, "rw");

                long offset = 0;
                if(continuing) {
                    offset = stream.length();
                    stream.seek(offset);
                }

                java.net.URL url = new URL(src);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // A fresh download sends "bytes=0-", which asks for the whole body; resuming at
                // 3000 sends "bytes=3000-".
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
                if(access_token != null)
                    conn.setRequestProperty("ACCESS_TOKEN", access_token);

                conn.setInstanceFollowRedirects(true);
                java.net.HttpURLConnection.setFollowRedirects(true);

                // normally, 3xx is redirect
                int status = conn.getResponseCode();
                // A 200 here means a server that ignored the Range header sends the whole body
                // from byte 0; in that case the file is written again from byte 0 after connecting.
                // Only a 206 matches the seek.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        // get redirect url from "location" header field
                        String newUrl = conn.getHeaderField("Location");
                        // Request properties belong to each connection, so the new connection must
                        // be given the timeouts, Range and token again; only this one hop is
                        // handled here.
                        conn = (java.net.HttpURLConnection) new URL(newUrl).openConnection();
                        conn.setConnectTimeout(timeout);
                        conn.setReadTimeout(timeout);
                        conn.setRequestProperty("Range", "bytes=" + offset + "-");
                        if (access_token != null)
                            conn.setRequestProperty("ACCESS_TOKEN", access_token);
                    }
                }
                // The first connection is already connected by getResponseCode; this opens the
                // redirected one.
                conn.connect();
                istream = conn.getInputStream();
                if (offset > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The whole body came back, so the file is written again from byte 0.
                    stream.setLength(0);
                    stream.seek(0);
                    offset = 0;
                }
                // A 206 reports only the remaining length, so the kept bytes are added back: 3000
                // kept plus 7000 remaining gives a total of 10000.
                long total = conn.getContentLength();
                total += offset;
                byte[] data = new byte[BUFFER_SIZE];
                int size;
                while ((size = istream.read(data)) != -1) {
                    // Checked before each write. A fresh download deletes its partial file, and a
                    // resumed one keeps it. The finally block still closes both streams after this
                    // return.
                    if(isCancelled()) {
                        if(!continuing) delete(dstFile);
                        return RESULT_CANCEL;
                    }
                    stream.write(data, 0, size);
                    offset += size;
                    publishProgress(offset, total);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(!continuing) delete(dstFile);
                return RESULT_EXCEPTION;
            } finally {
                if(istream != null) try { istream.close(); } catch (IOException e) { }
                if(stream != null) try { stream.close(); } catch (IOException e) { }
            }
            dstFile.renameTo(new File(dst));
            return RESULT_OK;
        }

        public T getTarget() {
            return ref.get();
        }
        /**
         * Clears the old reference before replacing it, so later getTarget calls see only the new
         * target.
         */
        public void setTarget(T target) {
            if(ref != null)
                ref.clear();
            ref = new WeakReference<T>(target);
        }

        /**
         * Always resumes and uses the default 20-second timeout.
         */
        public void download(String src, String dst, String[] cookie, String access_token) {
            download(src, dst, true, TIMEOUT, access_token);
        }
        public void download(String src, String dst, boolean continuing, String access_token) {
            download(src, dst, continuing, TIMEOUT, access_token);
        }

        /**
         * Runs on the shared pool rather than AsyncTask's default serial executor, so several
         * downloads proceed in parallel. An AsyncTask can be executed only once, so each transfer
         * needs a new task instance.
         */
        public void download(String src, String dst, boolean continuing, int timeout, String access_token) {
            executeOnExecutor(DOWNLOAD_EXECUTOR, src, dst, continuing, timeout, access_token);
        }
    }

    /**
     * Returns the Content-Length from a HEAD request. It returns -1 for an empty url, a missing or
     * int-overflowing header, or any exception, and the connection is disconnected in every case.
     */
    private static long getFileSize(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            return conn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean mkdirs(File dir) {
        if(dir.exists())
            return true;
        return dir.mkdirs();
    }

    /**
     * Empties directories depth-first before deleting the path itself. It returns false for null
     * or a missing path; otherwise it returns the final delete result, which is false if any child
     * remained.
     */
    public static boolean delete(File file) {
        if(file == null)
            return false;

        if(!file.exists())
            return false;

        try {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        delete(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return file.delete();
    }

    /**
     * "movie.mp4" gives "mp4" and "a.tar.gz" gives "gz"; a name without a dot makes lastIndexOf
     * return -1, so the whole name is returned.
     */
    public static String getFileExtention(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    private final static long TB = 1024L * 1024 * 1024 * 1024;
    private final static long GB = 1024L * 1024 * 1024;
    private final static long MB = 1024L * 1024;
    private final static long KB = 1024L;

    /**
     * Picks the largest unit that does not exceed the value: 1536 is below MB but at least KB, so
     * it becomes "1.5 KB". Values below 1 give "0".
     */
    public static String convertToStringRepresentation(final long value) {
        if(value < 1) return "0";
        final long[] dividers = new long[] { TB, GB, MB, KB, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(value < 1)
            throw new IllegalArgumentException("Invalid file size: " + value);
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * Converts milliseconds to hh:mm:ss. For example, 3,725,000 ms is 3725 s, which gives 1 h, 2
     * m, 5 s, or "01:02:05"; hours do not wrap at 24.
     */
    public static String convertToStringTime(final long value) {
        long seconds = value / 1000;
        long h = seconds / 3600;
        long m = (seconds - h * 3600) / 60;
        long s = seconds - (h * 3600 + m * 60);
        return String.format("%02d:%02d:%02d", h ,m, s);
    }

    /**
     * For bytes the divider is 1, so 512 prints as "512.0 B"; String.format uses the default
     * locale's decimal separator.
     */
    private static String format(final long value, final long divider, final String unit){
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return String.format("%.1f %s", result, unit);
    }

    private static class DownloadFileSizeTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... url) {
            return (getFileSize(url[0]));
        }
    }

    /**
     * get() blocks the calling thread until the HEAD request finishes on AsyncTask's default
     * executor; interruption or failure returns -1.
     */
    public static long getFileSizeFromURL(String url) {
        try {
            return new DownloadFileSizeTask().execute(url).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * "/a/b/clip.mp4" gives "clip". In "/a.b/clip" the last dot comes before the last separator,
     * so the result is "clip" too.
     */
    public static String getFileName(String fullPathFileName) {
        if (TextUtils.isEmpty(fullPathFileName)) {
            return "";
        }
        int startIndex = fullPathFileName.lastIndexOf(File.separator);    // 마지막 File.separator 위치
        int endIndex = fullPathFileName.lastIndexOf(".");                // 마지막 "." 위치
        if (endIndex < 0 || endIndex < startIndex) {    // 확장자가 없는경우
            return fullPathFileName.substring(startIndex + 1);
        } else {            // 확장자가 있는경우
            return fullPathFileName.substring(startIndex + 1, endIndex);
        }
    }
}
