/*
 * Fixed tuning values for the download engine (concurrency, retries, timeout, connections and
 * split sizes), plus the HTTP status codes it checks.
 */
package com.evredex.swappmarket.download;

/**
 * MAX_PARALLEL_TASKS works out to 10. MIN_SPLIT_SIZE is 8,388,608 bytes and MAX_FILE_SIZE is
 * 104,857,600 bytes.
 */
public class DownloadConfig {

    // 最大并发下载数（线程池）
    public static final int MAX_CONCURRENT = 5;

    // 同时最大并行下载数
    public static final int MAX_PARALLEL_TASKS = MAX_CONCURRENT * 2;

    // 下载重试次数
    public static final int MAX_RETRIES = 15;

    // 线程池的超时
    public static final int TIMEOUT_MILLIS = 20000;

    // 最少分配的线程数
    public static final int MIN_THREADS = 2;

    // 单任务HTTP最大连接数
    public static final int MAX_CONNECTIONS = 4;

    // HTTP响应码
    public static final int HTTP_OK = 200;
    /**
     * 206 answers a range request; 301, 302, 303 and 307 are redirects, and 304 means not
     * modified.
     */
    public static final int HTTP_PARTIAL_CONTENT = 206;
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_FOUND = 302;
    public static final int HTTP_SEE_OTHER = 303;
    public static final int HTTP_NOT_MODIFIED = 304;
    public static final int HTTP_TEMPORARY_REDIRECT = 307;

    // 最小分割大小
    public static final int MIN_SPLIT_SIZE = 8192 * 1024; /* 8M */

    // 最大可分配的文件大小
    public static final int MAX_FILE_SIZE = 100 * 1024 * 1024; /* 100M */

}
