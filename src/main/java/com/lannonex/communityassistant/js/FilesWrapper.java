package com.lannonex.communityassistant.js;

/**
 * 页面的 HostFile 对象
 */
public class FilesWrapper {
}
