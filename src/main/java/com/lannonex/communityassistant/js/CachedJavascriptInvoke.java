/*
 * Holds a JavaScript snippet and the ValueCallback that receives its string result, so an
 * evaluation can be kept and run later; both fields can be changed through setters.
 */
package com.lannonex.communityassistant.js;

import android.webkit.ValueCallback;

/**
 * 缓存的js执行参数
 */
public class CachedJavascriptInvoke {
  /**
   * 要执行的JavaScript函数;
   */
  private String js;

  private ValueCallback<String> callback;

  public CachedJavascriptInvoke(String js, ValueCallback<String> callback) {
    this.js = js;
    this.callback = callback;
  }

  public String getJs() {
    return js;
  }

  public void setJs(String js) {
    this.js = js;
  }

  public ValueCallback<String> getCallback() {
    return callback;
  }

  public void setCallback(ValueCallback<String> callback) {
    this.callback = callback;
  }

}
