package com.evnenor.prestan2.autoUpdate;

/**
 * Holds no members.
 */
public class DownloadApk{

}
