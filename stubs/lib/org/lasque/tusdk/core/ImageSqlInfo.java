/*
 * Stand-in for TuSDK's image record, written for this project: path of the picture file in a
 * TuSdkResult.
 */
package org.lasque.tusdk.core;

public class ImageSqlInfo {

    public String path;
}
