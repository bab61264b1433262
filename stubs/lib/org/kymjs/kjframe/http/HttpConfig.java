/*
 * Stand-in for KJFrame's HttpConfig, written for this project: the settings KJHttp reads.
 * TIMEOUT is the connect and read timeout in ms; MAX_DOWNLOAD_TASK_SIZE is how many downloads
 * run at once. cacheTime is kept for the callers (who set 0); this KJHttp never caches.
 */
package org.kymjs.kjframe.http;

public class HttpConfig {

    public static int TIMEOUT = 15000;

    public static int MAX_DOWNLOAD_TASK_SIZE = 1;

    public int cacheTime = 0;
}
