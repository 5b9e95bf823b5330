/*
 * Holds what one background send needs: the target URL, the already encrypted payload, the
 * listener for the reply and whether the HTTP cache may be used. The fields are set in the
 * package-private constructor and only read afterwards.
 */
package com.vallenex.theflist.services.web;

import com.vallenex.theflist.utilities.callback.FCWebCallbackListener;

@SuppressWarnings("WeakerAccess")
public class FCWebRequest {

  private String sendURL = "";
  private String enc = "";
  private FCWebCallbackListener listener;
  private boolean cacheEnabled;

  /**
   * _enc is sent exactly as given, so it must already be encrypted.
   */
  FCWebRequest(String _sendURL, String _enc, FCWebCallbackListener _listener, boolean _cacheEnabled) {
    sendURL = _sendURL;
    enc = _enc;
    listener = _listener;
    cacheEnabled = _cacheEnabled;
  }

  public String getSendURL() { return sendURL; }

  public String getEnc() { return enc; }

  public FCWebCallbackListener getListener() { return listener; }

  public boolean isCacheEnabled() { return cacheEnabled; }
}
