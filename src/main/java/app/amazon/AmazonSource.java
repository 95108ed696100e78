package app.amazon;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import torlenia.TorleniaBrowser;
import evrorex.TorleniaSession;
import util.log.Logger2;

public class AmazonSource extends TorleniaBrowser {
  public static AmazonSource instance;

  public static final String TAG = "s0.b";

  public static boolean isPlayableLink(final String link) {
    if (TextUtils.isEmpty(link) || TextUtils.equals(link, "amazon://amazon")) {
      return false;
    }
    Logger2.debug(TAG, "isPlayableLink:" + link);
    return true;
  }

  /**
   * Created on first call and reused by every later call.
   */
  public static AmazonSource getInstance() {
    if (instance == null) {
      instance = new AmazonSource();
    }
    return instance;
  }

  /**
   * The system property torlenia.url, when set, replaces the service's own URL.
   */
  @Override public String getRootUrl() {
    return System.getProperty("torlenia.url", "https://your-torlenia-id.torlenia.io/amazon");
  }

  /**
   * Every "%return%" placeholder becomes the URL-encoded redirect link. Null or empty input, and
   * any failure to encode, return the url unchanged.
   */
  @Override public String resolveOauthUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    if (url.contains("%return%")) {
      String redirectUrl = "lumincontroller://amazonlogin";
      try {
        redirectUrl = URLEncoder.encode(redirectUrl, StandardCharsets.UTF_8.name());
      } catch (UnsupportedEncodingException e) {
        return url;
      }
      return url.replace("%return%", redirectUrl);
    }
    return url;
  }

  @Override public TorleniaSession getSession() {
    TorleniaSession session = super.getSession();
    session.source = ESourceSupplier.AMAZON;
    // Turns an http(s) link into an amazon:// link without scheme and host.
    session.queue = value -> {
      String id = (String) value;
      if (id == null || (!id.toLowerCase().startsWith("http://") && !id.toLowerCase().startsWith("https://"))) {
        return "";
      }

      String realUrl = id;
      int firstLimit = id.indexOf("://");
      if (firstLimit >= 0) {
        realUrl = realUrl.substring(3 + firstLimit);
        int secondLimit = realUrl.indexOf("/");
        if (secondLimit >= 0) {
          return "amazon://" + realUrl.substring(1 + secondLimit);
        }
        return "amazon://" + realUrl;
      }
      return "amazon://" + realUrl;
    };
    return session;
  }

  /**
   * The service's address of an amazon:// link (the inverse of the session's queue mapping): its
   * path on the host of the root URL. Any other link is returned as it is.
   */
  public String toServiceUrl(String link) {
    if (link == null || !link.startsWith("amazon://")) {
      return link;
    }
    Uri root = Uri.parse(getRootUrl());
    return root.getScheme() + "://" + root.getEncodedAuthority() + "/" + link.substring("amazon://".length());
  }

  public void initialize(Context context) {
    setUserAgent(context);
  }
}
