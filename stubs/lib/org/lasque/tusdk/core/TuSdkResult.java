/*
 * Stand-in for TuSDK's TuSdkResult, written for this project: what a camera or avatar component
 * hands back; imageSqlInfo.path is the picture file.
 */
package org.lasque.tusdk.core;

public class TuSdkResult {

    public ImageSqlInfo imageSqlInfo;
}
