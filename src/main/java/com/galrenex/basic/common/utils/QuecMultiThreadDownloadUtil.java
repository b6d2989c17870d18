/*
 * Downloads a URL into a local file by splitting it into byte ranges that are fetched by parallel
 * threads. downloadFile runs as a background task. It reads the content length, sizes the target
 * file, and starts one DownloadThread per range. Each thread writes its slice at its own offset
 * and adds to a shared AtomicLong that drives progress. After joining all threads, the task
 * reports the first stored exception through onFailure, or otherwise calls onSuccess with the
 * file. The public overloads differ only in choosing a thread count or a chunk size, and in
 * building the path from a directory and a file name.
 */
package com.galrenex.basic.common.utils;

import android.text.TextUtils;

import com.galrenex.basic.common.constant.QuecAppFileDir;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

public class QuecMultiThreadDownloadUtil {

    private static QuecMultiThreadDownloadUtil instance;

    public static QuecMultiThreadDownloadUtil getInstance() {
        if (instance == null) {
            instance = new QuecMultiThreadDownloadUtil();
        }
        return instance;
    }

    /**
     * onProgress receives a fraction of the total bytes and is called on the DownloadThread
     * threads. onSuccess and onFailure are called on whatever thread runs the download task, so a
     * UI caller must switch threads itself.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(Exception e);

        void onProgress(float progress);
    }

    /**
     * 下载文件（线程数量）
     * @param url       下载路径
     * @param savePath  保存路径
     * @param threadNum 线程数量
     * @param callback  下载回调
     */
    public void downloadFileThreadCount(String url, String savePath, int threadNum, DownloadCallback callback) {
        downloadFile(url, savePath, threadNum, null, callback);
    }

    /**
     * 下载文件（分片大小）
     * @param url       下载路径
     * @param savePath  保存路径
     * @param chunkSize 分片大小
     * @param callback  下载回调
     */
    public void downloadFileChunkSize(String url, String savePath, long chunkSize, DownloadCallback callback) {
        downloadFile(url, savePath, null, chunkSize, callback);
    }

    /**
     * 下载文件（线程数量）
     * @param url       下载路径
     * @param saveDir   保存文件夹
     * @param fileName  文件名称（为null时会自动拼接）
     * @param threadNum 线程数量
     * @param callback  下载回调
     */
    public void downloadFileThreadCount(String url, String saveDir, String fileName, int threadNum, DownloadCallback callback) {
        // An empty directory falls back to the panel download cache path, and an empty file name
        // falls back to a name taken from the URL.
        String dirPath = TextUtils.isEmpty(saveDir) ? QuecAppFileDir.INSTANCE.getPANEL_DOWNLOAD_CACHE_PATH() : saveDir;
        String fileNameStr = TextUtils.isEmpty(fileName) ? QuecFileUtil.getNameForUrl(url) : fileName;
        String savePath = QuecFileUtil.appendPath(dirPath, fileNameStr);
        downloadFile(url, savePath, threadNum, null, callback);
    }
    /**
     * 下载文件（分片大小）
     * @param url       下载路径
     * @param saveDir   保存文件夹
     * @param fileName  文件名称（为null时会自动拼接）
     * @param chunkSize 分片大小
     * @param callback  下载回调
     */
    public void downloadFileChunkSize(String url, String saveDir, String fileName, long chunkSize, DownloadCallback callback) {
        String dirPath = TextUtils.isEmpty(saveDir) ? QuecAppFileDir.INSTANCE.getPANEL_DOWNLOAD_CACHE_PATH() : saveDir;
        String fileNameStr = TextUtils.isEmpty(fileName) ? QuecFileUtil.getNameForUrl(url) : fileName;
        String savePath = QuecFileUtil.appendPath(dirPath, fileNameStr);
        downloadFile(url, savePath, null, chunkSize, callback);
    }

    private void downloadFile(String url, String savePath, Integer threadNum, Long chunkSize, DownloadCallback callback) {
        QuecThreadUtil.RunSubThread(() -> {
            try {
                URL fileUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod("GET");
                // Only the length is taken from this first GET, and the connection is closed
                // without reading the body.
                int fileLength = connection.getContentLength();
                connection.disconnect();
                File file = QuecFileUtil.getFileByPath(savePath);
                boolean fileExists = QuecFileUtil.isFileExists(file);
                if (!fileExists) {
                    boolean b = QuecFileUtil.createOrExistsFile(savePath);
                    if (!b) {
                        throw new Exception("create file failed!");
                    }
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                // Giving the file its full length up front lets each thread seek to its own offset
                // and write in any order.
                raf.setLength(fileLength);
                raf.close();
                // The thread count comes from threadNum if it is given, otherwise from ceil(length
                // / chunkSize), otherwise it is 4. For example, a 10,000-byte file with chunkSize
                // 3000 gives 4 threads.
                final int threadCount = threadNum != null ? threadNum :
                        (chunkSize != null && chunkSize > 0) ? (int) Math.ceil((double) fileLength / chunkSize) :
                                4;
                // Without a chunk size, each range is ceil(length / threads) bytes, so 10,000
                // bytes over 4 threads gives 2500 per thread.
                int chunkSizeValue = chunkSize != null && chunkSize > 0 ? chunkSize.intValue() : (int) Math.ceil((double) fileLength / threadCount);
                DownloadThread[] threads = new DownloadThread[threadCount];
                AtomicLong totalDownloaded = new AtomicLong(0);
                for (int i = 0; i < threadCount; i++) {
                    int startPos = i * chunkSizeValue;
                    // Ranges are inclusive and the last range is clipped to the end of the file.
                    // With 3000-byte chunks of a 10,000-byte file, the fourth thread gets bytes
                    // 9000-9999.
                    int endPos = Math.min(fileLength, startPos + chunkSizeValue) - 1;
                    DownloadThread thread = new DownloadThread(fileUrl, file, startPos, endPos, totalDownloaded, fileLength, callback);
                    threads[i] = thread;
                    thread.start();
                }
                // Every thread is joined before any error is checked, so no final callback fires
                // while a slice is still being written.
                for (DownloadThread thread : threads) {
                    thread.join();
                }
                for (DownloadThread thread : threads) {
                    // Only the first failing thread in array order is rethrown; errors from later
                    // threads are not reported.
                    if (thread.getException() != null) {
                        throw thread.getException();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(file);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches one inclusive byte range. An IOException is kept in a field rather than thrown, so
     * the joining task can read it through getException.
     */
    private class DownloadThread extends Thread {
        private final URL url;
        private final File file;
        private final int start;
        private final int end;
        private final AtomicLong totalDownloaded;
        private final int fileLength;
        private final DownloadCallback callback;
        private IOException exception;

        public DownloadThread(URL url, File file, int start, int end, AtomicLong totalDownloaded, int fileLength, DownloadCallback callback) {
            this.url = url;
            this.file = file;
            this.start = start;
            this.end = end;
            this.totalDownloaded = totalDownloaded;
            this.fileLength = fileLength;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The Range header asks the server for just this slice; a reply that is not this
                // slice fails the thread rather than being written at the offset below.
                connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int responseCode = connection.getResponseCode();
                // A 206 reply is expected. A 200 reply is accepted only when this slice is the
                // whole file, because the full body then starts at offset 0.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL
                        && !(responseCode == HttpURLConnection.HTTP_OK && start == 0 && end == fileLength - 1)) {
                    connection.disconnect();
                    throw new IOException("range request not honoured, response code: " + responseCode);
                }
                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                // Each thread opens its own RandomAccessFile on the shared file, and the ranges do
                // not overlap.
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(start);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    raf.write(buffer, 0, bytesRead);
                    totalDownloaded.addAndGet(bytesRead);
                    if (callback != null) {
                        // The fraction uses bytes summed across all threads, not just this slice.
                        float progress = (float) totalDownloaded.get() / fileLength;
                        callback.onProgress(progress);
                    }
                }
                raf.close();
                bis.close();
                connection.disconnect();
            } catch (IOException e) {
                exception = e;
            }
        }

        public IOException getException() {
            return exception;
        }
    }
}
