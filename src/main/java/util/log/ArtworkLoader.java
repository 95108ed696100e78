/*
 * Builds Glide image requests for artwork and album art, and also captures views to bitmaps and
 * downloads and saves images as JPEG files. The InputSource loaders assemble a fallback chain from
 * several candidates: the input's name, host-rewritten URLs from buildRemoteUrl, the URL last
 * recorded in successSources, and a completed local file from findExistingFile. Each new candidate
 * is linked in front of the earlier ones through Glide's error(), so the builder created last is
 * tried first. successSources is shared static state: the listener installed by buildRequest
 * writes it, and the next load of the same source reads it, so a URL that worked once moves near
 * the front. saveBitmap writes JPEGs to a caller-given path, while loadAlbumArtFull and
 * findExistingFile look for cached files named by md5 of a URL inside per-server album art
 * folders.
 */
package util.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.ConfigManager;
import app.browse2.InputSource;
import app.device.DeviceDetails;
import app.glide.transform.BlurTransformation;
import app.glide.transform.PaddingTransformation;
import app.glide.transform.ShadowTransformation;
import app.resource.DimensionIds;
import app.settings2.AppSettings;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, and the class is abstract, so it cannot be instantiated.
 */
public abstract class ArtworkLoader {
    /**
     * Tag passed to every Logger2 call in this class.
     */
    public static final String LOG_TAG = "m1.b";
    /**
     * Maps a request source (the InputSource name) to the URL or file URI that last loaded it
     * successfully. Within this class it is written only by the listener in buildRequest and read
     * by the loaders, which put that URL near the front of the chain. It is a plain HashMap with
     * no locking, and entries are only ever replaced, never dropped.
     */
    public static final HashMap successSources = new HashMap<>();
    /**
     * Paths that saveBitmap has claimed. Every access is synchronized on the list itself, so two
     * threads cannot claim the same path at once. A path leaves the list only when its save fails.
     */
    public static final ArrayList savingPaths = new ArrayList<>();

    public static HashMap getSuccessSources() {
        return successSources;
    }

    /**
     * Same as buildRequest with no source/URL pair, so no success listener is attached and
     * successSources is left untouched.
     */
    public static RequestBuilder applyRequest(Context context, RequestBuilder request,
                                               InputSource inputSource, RequestBuilder thumbRequest,
                                               boolean enableShadow) {
        return buildRequest(context, request, inputSource, thumbRequest, enableShadow, null, null);
    }

    /**
     * Decorates one link of the fallback chain. It sets an override and a cache signature from the
     * input source, makes thumbRequest the error fallback and installs a listener that records the
     * winning URL. It then applies the optional shadow. Callers pass the previous chain head as
     * thumbRequest, so each call puts a new first attempt in front of the earlier ones.
     */
    public static RequestBuilder buildRequest(final Context context, RequestBuilder request, InputSource inputSource,
                                               RequestBuilder thumbRequest, boolean enableShadow,
                                               final String requestSource, final String requestUrl) {
        if (inputSource != null) {
            if (inputSource.getInputId() != null) {
                request = (RequestBuilder) request.override(inputSource.getInputId());
            }
            // The check is on getKey() while the value set is getCacheKey(). Glide mixes the
            // signature into its cache key, so the same model under a different signature is not
            // served from the other's cache entry.
            if (inputSource.getKey() != null) {
                request = (RequestBuilder) request.signature(inputSource.getCacheKey());
            }
        }

        if (thumbRequest != null) {
            // Glide starts thumbRequest only if this request fails, so the previously built chain
            // becomes the fallback for this link.
            request = request.error(thumbRequest);
        }

        // Only calls that name both the logical source and the concrete URL being tried get the
        // listener; applyRequest passes null for both.
        if (requestSource != null && requestUrl != null) {
            request = request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false keeps Glide's normal failure handling, which includes
                    // starting the error request.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // When the URL differs from the source (a rewritten host or a local file URI),
                    // the map is written only if the stored value changes, which keeps the debug
                    // log to one line per change. When they are equal, the entry is rewritten and
                    // logged on every success.
                    if (!TextUtils.equals(requestSource, requestUrl)) {
                        String currentUrl = (String) getSuccessSources().get(requestSource);
                        if (!TextUtils.equals(currentUrl, requestUrl)) {
                            Logger2.debug(LOG_TAG, "load success from:" + requestUrl + " for:" + requestSource);
                            getSuccessSources().remove(requestSource);
                            getSuccessSources().put(requestSource, requestUrl);
                        }
                    } else {
                        Logger2.debug(LOG_TAG, "load success from:" + requestSource);
                        getSuccessSources().remove(requestSource);
                        getSuccessSources().put(requestSource, requestSource);
                    }

                    // Returning false lets Glide deliver the drawable to the target as usual.
                    return false;
                }
            });
        }

        // The shadow transform applies only to this builder; the error builder keeps whatever
        // transforms it was given when it was built.
        return applyShadow(context, request, enableShadow);
    }

    public static RequestBuilder applyShadow(final Context context, RequestBuilder request, boolean enableShadow) {
        if (enableShadow) {
            // getDimension returns pixels for the current display, and the cast truncates them,
            // e.g. 12.75 becomes 12, giving a shadow distance of 6.0 below.
            final int padding = (int) context.getResources().getDimension(DimensionIds.shadow_padding);
            // In Glide each transform() call replaces the previous transformation rather than
            // adding to it. Padding and shadow are therefore combined in one MultiTransformation
            // and applied in order, so the shadow is drawn on the padded image.
            request = (RequestBuilder) request.transform(new MultiTransformation(
                            new PaddingTransformation(0, 0, padding, padding),
                            new ShadowTransformation(context).setBlurRadius(10f)
                                    .setDistance(padding / 2f)
                                    .setAngle(-45f)));
        }

        return request;
    }

    /**
     * Turns each byte into two lowercase hex digits, e.g. {0x0A, (byte) 0xFF} becomes "0aff"; an
     * empty array gives an empty result.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0..255, so (byte) -1 gives "ff" instead of
            // "ffffffff".
            String s = Integer.toHexString(b & 0xff);
            // toHexString drops leading zeros, so values below 16 get a '0' prefix to keep every
            // byte two characters wide; a 16-byte MD5 digest thus always becomes 32 characters.
            if (s.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * Does nothing when either view is null or the capture returns null, leaving the ImageView's
     * current image in place.
     */
    public static void setBitmapFromView(ImageView imageView, View view) {
        if (imageView != null && view != null) {
            Bitmap bitmap = captureView(view);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Elapsed-realtime milliseconds of the most recent loadAlbumArtFull call. It is set before
     * that method's null checks, so it updates even when nothing is loaded, and it is 0 until the
     * first call.
     */
    public static long lastLoadTime = 0L;

    public static long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * Rewrites url so it points at a server's host. With remote settings enabled for serverUUID,
     * the host and port come from that server's settings; otherwise the host is parsed out of
     * requestSource. Callers pass the InputSource name as url and an extras value as
     * requestSource. Returns null only when remote settings are off and requestSource yields no
     * host.
     */
    public static String buildRemoteUrl(String url, String serverUUID, String requestSource) {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        String host = null;
        int port = -1;
        // The host defaults to the empty string rather than null, so with remote settings on a
        // DisplayUtils rewrite is always attempted.
        boolean enableRemoteSettings = appSettings.getServerBoolean(serverUUID, "REMOTE_SETTING_ENABLE", false);
        if (enableRemoteSettings) {
            host = appSettings.getServerString(serverUUID, "REMOTE_SETTING_HOST", "");
            // An unset port defaults to 0, which the port > 0 test below treats as no port, so
            // only the host is replaced.
            port = appSettings.getServerInt(serverUUID, "REMOTE_SETTING_PORT", 0);
        } else {
            try {
                // A null or malformed requestSource is caught and logged here, leaving host null
                // so the method returns null instead of throwing.
                host = (new URL(requestSource)).getHost();
            } catch (NullPointerException e) {
                Logger2.warn(LOG_TAG, e.toString());
            } catch (MalformedURLException e) {
                Logger2.warn(LOG_TAG, e.toString());
            }
        }

        String requestUrl = null;
        if (host != null) {
            // port stays -1 on the path without remote settings, so only a configured positive
            // port is ever written into the URL.
            if (port > 0) {
                requestUrl = DisplayUtils.replaceHostAndPort(url, host, port);
            } else {
                requestUrl = DisplayUtils.replaceHost(url, host);
            }
        }

        return requestUrl;
    }

    /**
     * Returns a new bitmap of the view's current drawing, or null when both capture paths fail.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            //use api 28 method to capture
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // createBitmap throws when the view's width or height is 0, e.g. before
                    // layout; the catch then falls through to the drawing-cache path instead of
                    // returning.
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                    return bitmap;
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, e.toString());
                }
            }

            //use deprecated method to capture
            view.clearFocus();
            // Focus is cleared just above and the pressed state here so that neither highlight
            // shows in the capture; neither is restored afterwards.
            view.setPressed(false);

            // getDrawingCache returns null while the view is marked will-not-cache, so caching is
            // switched on here and the old flag is put back at the end.
            boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0);

            // A cache already built with a non-transparent background is thrown away, so the
            // rebuild uses the transparent color just set.
            if (color != 0) {
                view.destroyDrawingCache();
            }
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            // A null cache means no drawing cache could be built, for example for a view with zero
            // size.
            if (cacheBitmap == null) {
                return null;
            }

            // The copy is taken before destroyDrawingCache below releases the view's own cache
            // bitmap.
            bitmap = Bitmap.createBitmap(cacheBitmap);

            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, e.toString());
            return null;
        }
        return bitmap;
    }

    /**
     * Hashes the bytes of seed (default charset, which is UTF-8 on Android) to a 32-character
     * lowercase hex string; the result names cached album art files. A null seed throws
     * NullPointerException.
     */
    public static String md5(String seed) {
        String str = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(seed.getBytes());
            str = toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // If the MD5 algorithm is unavailable, the decimal String.hashCode is used instead,
            // which may be negative, e.g. "-12345", and has far fewer distinct values.
            str = String.valueOf(seed.hashCode());
        }
        return str;
    }

    /**
     * Loads artwork for an InputSource into imageView and returns Glide's target. It returns null
     * when context or imageView is null or when building the request throws. A null source loads
     * an empty model, a resolved source loads a theme resource picked by its type, and an
     * unresolved source builds a fallback chain. Every link gets a BlurTransformation built from
     * shadowCornerRadius and no shadow.
     */
    public static Target loadArtwork(Context context, ImageView imageView, InputSource inputSource,
                                            int shadowCornerRadius, Drawable placeholderDrawable) {

        Target coverRequest = null;
        if ((context != null) && (imageView != null)) {
            RequestBuilder request = null;
            try {
                if (inputSource == null) {
                    //null input source
                    request = Glide.with(context).load("");
                    if (placeholderDrawable != null) {
                        request = (RequestBuilder) request.placeholder(placeholderDrawable);
                    }
                    request = applyRequest(context, request, null, null, false);
                } else if (inputSource.isResolved()) {
                    //resolved input source
                    int resourceId = UiUtils.getThemeResourceId(context, inputSource.getType());
                    // UiUtils maps the source type to a theme-dependent drawable resource id, so
                    // resolved sources never touch the network.
                    request = Glide.with(context).load(resourceId);
                    if (placeholderDrawable != null) {
                        request = (RequestBuilder) request.placeholder(placeholderDrawable);
                    }
                    request = applyRequest(context, request, inputSource, null, false);
                    // Set after applyRequest so the blur is the only transformation on this
                    // builder.
                    request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                } else {
                    //try all possible sources
                    List<String> sourceUrls = new ArrayList<>();
                    HashMap extras = inputSource.getExtras();
                    if (extras != null) {
                        String requestSource = inputSource.getName();
                        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
                        String serverUUID = appSettings.getServerUUID();

                        // sameHost decides where the plain source URL sits in the chain. When no
                        // extras URL shares its host, it is built first and so tried last; when
                        // one does, it is built after the server URL and so tried before it.
                        boolean sameHost = hasSameHost(requestSource, extras);
                        if (!sameHost) {
                            request = Glide.with(context).load(requestSource);
                            if (placeholderDrawable != null) {
                                request = (RequestBuilder) request.placeholder(placeholderDrawable);
                            }
                            // This first link has no fallback, since no earlier request exists.
                            request = buildRequest(context, request, inputSource, null, false, requestSource, requestSource);
                            request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                        }

                        // extras maps a server UUID to a URL, and the entry for the current server
                        // supplies the host used to rewrite requestSource.
                        String cSource = (String) extras.get(serverUUID);
                        String cUrl = null;
                        if (cSource != null) {
                            cUrl = buildRemoteUrl(requestSource, serverUUID, cSource);
                            sourceUrls.add(cUrl);
                        }

                        // A rewritten URL identical to the source adds nothing, so no link is
                        // built for it. When sameHost is true, request is still null here, so the
                        // error fallback is null and buildRequest sets none.
                        if (cUrl != null) {
                            if (!cUrl.equals(requestSource)) {
                                RequestBuilder next = Glide.with(context).load(cUrl);
                                if (placeholderDrawable != null) {
                                    next = (RequestBuilder) next.placeholder(placeholderDrawable);
                                }
                                request = buildRequest(context, next, inputSource, request, false, requestSource, cUrl);
                                request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                            }
                        }

                        if (sameHost) {
                            RequestBuilder next = Glide.with(context).load(requestSource);
                            if (placeholderDrawable != null) {
                                next = (RequestBuilder) next.placeholder(placeholderDrawable);
                            }
                            request = buildRequest(context, next, inputSource, request, false, requestSource, requestSource);
                            request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                        }

                        // A URL that loaded this source before is placed in front of the network
                        // candidates, behind only a local file. For example, with sameHost false,
                        // a rewritten cUrl, a remembered successSource and a cached file, Glide
                        // tries the file, then successSource, then cUrl, then requestSource.
                        String successSource = (String) getSuccessSources().get(requestSource);
                        if (successSource != null) {
                            RequestBuilder next = Glide.with(context).load(successSource);
                            if (placeholderDrawable != null) {
                                next = (RequestBuilder) next.placeholder(placeholderDrawable);
                            }
                            request = buildRequest(context, next, inputSource, request, false, requestSource, successSource);
                            request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                        }

                        if (successSource == null || !successSource.startsWith("file://")) {
                            File file = findExistingFile(context, requestSource, extras);
                            if (file != null) {
                                Uri fileUri = Uri.fromFile(file);
                                if (fileUri != null) {
                                    RequestBuilder next = Glide.with(context).load(fileUri);
                                    if (placeholderDrawable != null) {
                                        next = (RequestBuilder) next.placeholder(placeholderDrawable);
                                    }
                                    request = buildRequest(context, next, inputSource, request, false, requestSource, fileUri.toString());
                                    request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                                }
                            }
                        }
                    } else {
                        // Without extras there is nothing to rewrite, so the name is loaded
                        // directly with no listener and no fallback.
                        String requestSource = inputSource.getName();
                        request = Glide.with(context).load(requestSource);
                        if (placeholderDrawable != null) {
                            request = (RequestBuilder) request.placeholder(placeholderDrawable);
                        }
                        request = applyRequest(context, request, inputSource, null, false);
                        request = (RequestBuilder) request.transform(new BlurTransformation(shadowCornerRadius));
                    }
                }
            } catch (Exception e) {
                // Returning before into() means nothing is started and the ImageView keeps what it
                // showed.
                Logger2.error(LOG_TAG, e.toString());
                return null;
            }
            // request is non-null here on every path, because the sameHost and not-sameHost
            // branches are exclusive and each assigns it. into() clears any earlier request on
            // this ImageView and starts the chain's last-built link.
            coverRequest = request.into(imageView);
        }

        return coverRequest;
    }

    /**
     * Returns true when any value in extras parses to a URL whose host equals the host of url,
     * compared with TextUtils.equals. It returns false for a null or malformed url, for a null
     * extras (its NullPointerException is caught below) and for an empty map.
     */
    public static boolean hasSameHost(String url, HashMap extras) {
        boolean sameHost = false;
        try {
            URL source = new URL(url);
            String sourceHost = source.getHost();
            for (Object object : extras.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                String scheme = (String) entry.getValue();
                URL rSource = null;
                try {
                    // A value that fails to parse is logged and skipped without ending the scan.
                    rSource = new URL(scheme);
                    String rSourceHost = rSource.getHost();
                    if (TextUtils.equals(sourceHost, rSourceHost)) {
                        sameHost = true;
                        break;
                    }
                } catch (NullPointerException e) {
                    Logger2.warn(LOG_TAG, e.toString());
                } catch (MalformedURLException e) {
                    Logger2.warn(LOG_TAG, e.toString());
                }
            }
        } catch (NullPointerException e) {
            Logger2.warn(LOG_TAG, e.toString());
        } catch (MalformedURLException e) {
            Logger2.warn(LOG_TAG, e.toString());
        }

        return sameHost;
    }

    /**
     * Album art without a size override.
     */
    public static Target loadAlbumArt(Context context, ImageView imageView, String hostUUID,
                                            String url, int placeholderId, int shadowPlaceholderId) {
        return loadAlbumArtFull(context, imageView, hostUUID, url, placeholderId, shadowPlaceholderId, null);
    }

    /**
     * Builds a chain of up to three links: a completed cached file, then the media URL with its
     * host rewritten, then the media URL as given. Each link is the error fallback of the one
     * before it. It returns the target, or null when context or imageView is null or building
     * throws.
     */
    public static Target loadAlbumArtFull(final Context context, final ImageView imageView, String hostUUID,
                                           String mediaUrl, int placeholderId, int shadowPlaceholderId,
                                           Integer overrideSize) {

        lastLoadTime = SystemClock.elapsedRealtime();
        Target coverRequest = null;

        if ((context != null) && (imageView != null)) {
            // A null URL becomes empty, which also turns the local lookup off through the next
            // line.
            if (mediaUrl == null) mediaUrl = "";
            boolean enableLocal = !TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(hostUUID);

            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            String saveFolder = appSettings.getAlbumArtFolder(hostUUID);
            final File localFolder = new File(saveFolder);
            // Local lookup also needs this server's art folder to exist on disk.
            if (!localFolder.exists()) {
                enableLocal = false;
            }

            String host = null;
            int port = -1;
            boolean enableRemoteSettings = appSettings.getServerBoolean(hostUUID, "REMOTE_SETTING_ENABLE", false);
            if (enableRemoteSettings) {
                host = appSettings.getServerString(hostUUID, "REMOTE_SETTING_HOST", "");
                port = appSettings.getServerInt(hostUUID, "REMOTE_SETTING_PORT", 0);
            } else {
                try {
                    // Without remote settings, the host comes from the server's default address in
                    // hostMap. A missing entry or a malformed address leaves host null and the URL
                    // unchanged.
                    String defHost = appSettings.hostMap.get(hostUUID);
                    if (defHost != null) {
                        host = new URL(defHost).getHost();
                    }
                } catch (NullPointerException e) {
                    Logger2.warn(LOG_TAG, e.toString());
                } catch (MalformedURLException e) {
                    Logger2.warn(LOG_TAG, e.toString());
                }
            }

            String requestUrl = null;
            if (host == null) {
                // With no host, the request URL is the media URL itself, so no extra link is added
                // below.
                requestUrl = mediaUrl;
            } else {
                if (port > 0) {
                    requestUrl = DisplayUtils.replaceHostAndPort(mediaUrl, host, port);
                } else {
                    requestUrl = DisplayUtils.replaceHost(mediaUrl, host);
                }
            }


            // The cache file is named from the unrewritten mediaUrl, so the same image maps to the
            // same file whichever host serves it; the name is folder, separator, then 32 hex
            // characters.
            String targetPath = saveFolder + File.separator + md5(mediaUrl);
            boolean showShadow = appSettings.showArtworkShadow();
            // Equal placeholder ids mean there is no distinct shadow placeholder, so the shadow is
            // turned off. Otherwise, when the setting is on, the shadow placeholder replaces the
            // plain one.
            if (placeholderId == shadowPlaceholderId) {
                showShadow = false;
            }

            if (showShadow) {
                placeholderId = shadowPlaceholderId;
            }

            try {
                RequestBuilder defaultRequest = Glide.with(context).load(mediaUrl);
                defaultRequest = (RequestBuilder) defaultRequest.placeholder(placeholderId);

                // override is applied only for positive sizes; null or 0 leaves Glide to size from
                // the view.
                if (overrideSize != null && overrideSize > 0) {
                    defaultRequest = (RequestBuilder) defaultRequest.override(overrideSize);
                }

                // The plain media URL is the last resort in the chain. Each link receives the
                // shadow on its own builder because transforms are not inherited by fallbacks.
                defaultRequest = applyShadow(context, defaultRequest, showShadow);

                // A rewritten URL is tried before the original, and only when a host exists and
                // rewriting actually changed the URL.
                if (!TextUtils.isEmpty(host)) {
                    if (!requestUrl.equals(mediaUrl)) {
                        RequestBuilder combine = Glide.with(context).load(requestUrl);
                        combine = (RequestBuilder) combine.placeholder(placeholderId);

                        if (overrideSize != null && overrideSize > 0) {
                            combine = (RequestBuilder) combine.override(overrideSize);
                        }


                        combine = combine.error(defaultRequest);
                        combine = applyShadow(context, combine, showShadow);
                        defaultRequest = combine;
                    }
                }

                File targetFile = new File(targetPath);
                // The cached file is used only when it exists and AppSettings reports it complete,
                // so a file still listed as being created is skipped.
                if (targetFile.exists() && appSettings.fileIsCompleted(targetPath)) {
                    enableLocal = enableLocal && true;
                } else {
                    enableLocal = false;
                }

                // The local file becomes the first attempt; if it fails to load, Glide moves on to
                // the network links.
                if (enableLocal) {
                    Uri uri = Uri.fromFile(targetFile);
                    RequestBuilder combine = Glide.with(context).load(uri);
                    combine = (RequestBuilder) combine.placeholder(placeholderId);
                    if (overrideSize != null && overrideSize > 0) {
                        combine = (RequestBuilder) combine.override(overrideSize);
                    }

                    combine = combine.error(defaultRequest);
                    combine = applyShadow(context, combine, showShadow);
                    defaultRequest = combine;
                }

                coverRequest = defaultRequest.into(imageView);
            } catch (Exception e) {
                Logger2.error(LOG_TAG, e.toString());
                return null;
            }
        }

        return coverRequest;
    }

    public static Target loadImage(Context context, ImageView imageView, String imageUrl, int placeholderId, int shadowPlaceholderId) {
        return loadShadowedImage(context, imageView, imageUrl, placeholderId, shadowPlaceholderId, null);
    }

    /**
     * Single request with no fallback and no source tracking. The artwork-shadow setting swaps in
     * the shadow placeholder and adds the same padding and shadow transform that applyShadow
     * builds. Returns null when context or imageView is null or building throws.
     */
    public static Target loadShadowedImage(final Context context,  final ImageView imageView,
                                                 String imageUrl, int placeholderId, int shadowPlaceholderId,
                                                 Integer overrideSize) {

        Target coverRequest = null;
        if ((context != null) && (imageView != null)) {
            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            boolean showShadow = appSettings.showArtworkShadow();
            if (showShadow) {
                placeholderId = shadowPlaceholderId;
            }

            try {
                RequestBuilder request = null;
                if (imageUrl == null) {
                    request = Glide.with(context).load("");
                } else {
                    request = Glide.with(context).load(imageUrl);
                }

                request = (RequestBuilder) request.placeholder(placeholderId);
                // Any non-null overrideSize is passed to override(), with no positivity check.
                if (overrideSize != null) {
                    request = (RequestBuilder) request.override(overrideSize);
                }

                if (showShadow) {
                    final int padding = (int) context.getResources().getDimension(DimensionIds.shadow_padding);
                    request = (RequestBuilder) request.transform(new MultiTransformation(
                            new PaddingTransformation(0, 0, padding, padding),
                            new ShadowTransformation(context).setBlurRadius(10f)
                                    .setDistance(padding / 2f)
                                    .setAngle(-45f)));
                }

                coverRequest = request.into(imageView);
            } catch (Exception e) {
                Logger2.error(LOG_TAG, e.toString());
                return null;
            }
        }

        return coverRequest;
    }

    /**
     * Works like loadArtwork, but with the shadow instead of blur, an int placeholder and, when
     * hostUUID is null, one extra link for each other server in extras. The int named
     * shadowCornerRadius is passed to placeholder(), so callers supply a drawable resource id
     * there, as loadArtworkDefault does with its placeholderId.
     */
    public static Target loadPlayableArtwork(Context context, ImageView imageView, String hostUUID, InputSource inputSource, int shadowCornerRadius, Boolean enableShadow) {
        Target coverRequest = null;

        if ((context != null) && (imageView != null)) {
            // A null enableShadow defers to the app's artwork-shadow setting; a non-null value
            // overrides it.
            final Boolean isShadowEnabled = (enableShadow == null) ? ConfigManager.getInstance().getAppConfig().showArtworkShadow() : enableShadow;
            RequestBuilder request = null;
            try {
                if (inputSource == null) {
                    request = Glide.with(context).load("");
                    request = (RequestBuilder) request.placeholder(shadowCornerRadius);
                    request = applyRequest(context, request, null, null, isShadowEnabled);
                } else if (inputSource.isResolved()) {
                    int resourceId = UiUtils.getThemeResourceId(context, inputSource.getType());
                    request = Glide.with(context).load(resourceId);
                    request = (RequestBuilder) request.placeholder(shadowCornerRadius);
                    request = applyRequest(context, request, inputSource, null, isShadowEnabled);
                } else {
                    //try all possible sources
                    List<String> sourceUrls = new ArrayList<>();
                    HashMap extras = inputSource.getExtras();
                    if (extras != null) {
                        String requestSource = inputSource.getName();
                        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
                        // A given hostUUID picks whose extras entry supplies cUrl and also turns
                        // off the per-server loop below.
                        String serverUUID = hostUUID != null ? hostUUID : appSettings.getServerUUID();

                        boolean sameHost = hasSameHost(requestSource, extras);
                        if (!sameHost) {
                            request = Glide.with(context).load(requestSource);
                            request = (RequestBuilder) request.placeholder(shadowCornerRadius);
                            request = buildRequest(context, request, inputSource, null, isShadowEnabled, requestSource, requestSource);
                        }

                        String cSource = (String) extras.get(serverUUID);
                        String cUrl = null;

                        if (cSource != null) {
                            cUrl = buildRemoteUrl(requestSource, serverUUID, cSource);
                            // sourceUrls records every URL already given a link, so the loop below
                            // adds no duplicates; cUrl is recorded first, so another server
                            // producing the same URL is skipped.
                            sourceUrls.add(cUrl);
                        }

                        // Each other server with a distinct rewritten URL adds a link. Iteration
                        // follows HashMap order, and later entries are tried before earlier ones.
                        if (hostUUID == null) {
                            for (Object object : extras.entrySet()) {
                                Map.Entry entry = (Map.Entry) object;
                                String uuid = (String) entry.getKey();
                                String scheme = (String) entry.getValue();

                                // The current server is skipped because its URL, cUrl, is added
                                // after the loop and so is tried before every other server's.
                                boolean ignoreDNS = DisplayUtils.equalsIgnoreCaseNullable(serverUUID, uuid);
                                if (!ignoreDNS) {
                                    String remoteUrl = buildRemoteUrl(requestSource, uuid, scheme);
                                    // A null result means no host was found for that server. A URL
                                    // equal to requestSource is skipped because the sameHost or
                                    // not-sameHost link already covers it.
                                    if (remoteUrl != null && !sourceUrls.contains(remoteUrl) && !remoteUrl.equals(requestSource)) {
                                        sourceUrls.add(remoteUrl);
                                        RequestBuilder next = Glide.with(context).load(remoteUrl);
                                        next = (RequestBuilder) next.placeholder(shadowCornerRadius);
                                        request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, remoteUrl);
                                    }
                                }
                            }
                        }

                        if (cUrl != null) {
                            if (!cUrl.equals(requestSource)) {
                                RequestBuilder next = Glide.with(context).load(cUrl);
                                next = (RequestBuilder) next.placeholder(shadowCornerRadius);
                                request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, cUrl);
                            }
                        }

                        if (sameHost) {
                            RequestBuilder next = Glide.with(context).load(requestSource);
                            next = (RequestBuilder) next.placeholder(shadowCornerRadius);
                            request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, requestSource);
                        }

                        String successSource = (String) getSuccessSources().get(requestSource);
                        if (successSource != null) {
                            RequestBuilder next = Glide.with(context).load(successSource);
                            next = (RequestBuilder) next.placeholder(shadowCornerRadius);
                            request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, successSource);
                        }

                        if (successSource == null || !successSource.startsWith("file://")) {
                            File file = findExistingFile(context, requestSource, extras);
                            if (file != null) {
                                Uri fileUri = Uri.fromFile(file);
                                if (fileUri != null) {
                                    RequestBuilder next = Glide.with(context).load(fileUri);
                                    next = (RequestBuilder) next.placeholder(shadowCornerRadius);
                                    request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, fileUri.toString());
                                }
                            }
                        }
                    } else {
                        String requestSource = inputSource.getName();
                        request = Glide.with(context).load(requestSource);
                        request = (RequestBuilder) request.placeholder(shadowCornerRadius);
                        request = applyRequest(context, request, inputSource, null, isShadowEnabled);
                    }
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, e.toString());
                return null;
            }
            coverRequest = request.into(imageView);
        }

        return coverRequest;
    }

    /**
     * Builds the same chain as loadPlayableArtwork, but each link takes an optional Drawable
     * placeholder, set only when non-null.
     */
    public static Target loadArtworkWithPlaceholder(Context context, ImageView imageView, String hostUUID, InputSource inputSource, Drawable placeholderDrawable, Boolean enableShadow) {
        Target coverRequest = null;

        if ((context != null) && (imageView != null)) {
            final Boolean isShadowEnabled = (enableShadow == null) ? ConfigManager.getInstance().getAppConfig().showArtworkShadow() : enableShadow;
            RequestBuilder request = null;
            try {
                if (inputSource == null) {
                    request = Glide.with(context).load("");
                    if (placeholderDrawable != null) {
                        request = (RequestBuilder) request.placeholder(placeholderDrawable);
                    }
                    request = applyRequest(context, request, null, null, isShadowEnabled);
                } else if (inputSource.isResolved()) {
                    int resourceId = UiUtils.getThemeResourceId(context, inputSource.getType());
                    request = Glide.with(context).load(resourceId);
                    if (placeholderDrawable != null) {
                        request = (RequestBuilder) request.placeholder(placeholderDrawable);
                    }
                    request = applyRequest(context, request, inputSource, null, isShadowEnabled);
                } else {
                    //try all possible sources
                    List<String> sourceUrls = new ArrayList<>();
                    HashMap extras = inputSource.getExtras();
                    if (extras != null) {
                        String requestSource = inputSource.getName();
                        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
                        String serverUUID = hostUUID != null ? hostUUID : appSettings.getServerUUID();

                        boolean sameHost = hasSameHost(requestSource, extras);
                        if (!sameHost) {
                            request = Glide.with(context).load(requestSource);
                            if (placeholderDrawable != null) {
                                request = (RequestBuilder) request.placeholder(placeholderDrawable);
                            }
                            request = buildRequest(context, request, inputSource, null, isShadowEnabled, requestSource, requestSource);
                        }

                        String cSource = (String) extras.get(serverUUID);
                        String cUrl = null;

                        if (cSource != null) {
                            cUrl = buildRemoteUrl(requestSource, serverUUID, cSource);
                            sourceUrls.add(cUrl);
                        }

                        if (hostUUID == null) {
                            for (Object object : extras.entrySet()) {
                                Map.Entry entry = (Map.Entry) object;
                                String uuid = (String) entry.getKey();
                                String scheme = (String) entry.getValue();

                                boolean ignoreDNS = DisplayUtils.equalsIgnoreCaseNullable(serverUUID, uuid);
                                if (!ignoreDNS) {
                                    String remoteUrl = buildRemoteUrl(requestSource, uuid, scheme);
                                    if (remoteUrl != null && !sourceUrls.contains(remoteUrl) && !remoteUrl.equals(requestSource)) {
                                        sourceUrls.add(remoteUrl);
                                        RequestBuilder next = Glide.with(context).load(remoteUrl);
                                        if (placeholderDrawable != null) {
                                            next = (RequestBuilder) next.placeholder(placeholderDrawable);
                                        }
                                        request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, remoteUrl);
                                    }
                                }
                            }
                        }

                        if (cUrl != null) {
                            if (!cUrl.equals(requestSource)) {
                                RequestBuilder next = Glide.with(context).load(cUrl);
                                if (placeholderDrawable != null) {
                                    next = (RequestBuilder) next.placeholder(placeholderDrawable);
                                }
                                request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, cUrl);
                            }
                        }

                        if (sameHost) {
                            RequestBuilder next = Glide.with(context).load(requestSource);
                            if (placeholderDrawable != null) {
                                next = (RequestBuilder) next.placeholder(placeholderDrawable);
                            }
                            request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, requestSource);
                        }

                        String successSource = (String) getSuccessSources().get(requestSource);
                        if (successSource != null) {
                            RequestBuilder next = Glide.with(context).load(successSource);
                            if (placeholderDrawable != null) {
                                next = (RequestBuilder) next.placeholder(placeholderDrawable);
                            }
                            request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, successSource);
                        }

                        if (successSource == null || !successSource.startsWith("file://")) {
                            File file = findExistingFile(context, requestSource, extras);
                            if (file != null) {
                                Uri fileUri = Uri.fromFile(file);
                                if (fileUri != null) {
                                    RequestBuilder next = Glide.with(context).load(fileUri);
                                    if (placeholderDrawable != null) {
                                        next = (RequestBuilder) next.placeholder(placeholderDrawable);
                                    }
                                    request = buildRequest(context, next, inputSource, request, isShadowEnabled, requestSource, fileUri.toString());
                                }
                            }
                        }
                    } else {
                        String requestSource = inputSource.getName();
                        request = Glide.with(context).load(requestSource);
                        if (placeholderDrawable != null) {
                            request = (RequestBuilder) request.placeholder(placeholderDrawable);
                        }
                        request = applyRequest(context, request, inputSource, null, isShadowEnabled);
                    }
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, e.toString());
                return null;
            }
            coverRequest = request.into(imageView);
        }

        return coverRequest;
    }

    public static Target loadArtworkDefault(final Context context, final ImageView imageView, InputSource inputSource, int placeholderId) {
        // Passes placeholderId into loadPlayableArtwork's int placeholder slot; the shadow follows
        // the app setting, and every server in extras is tried.
        return loadPlayableArtwork(context, imageView, null, inputSource, placeholderId, null);
    }

    public static Target loadArtworkShadow(final Context context, final ImageView imageView, InputSource inputSource, int shadowCornerRadius
            , Boolean defaultShadow) {
        // A null defaultShadow defers to the app's artwork-shadow setting.
        return loadPlayableArtwork(context, imageView, null, inputSource, shadowCornerRadius, defaultShadow);
    }

    /**
     * Loads imageUrl under a cache signature made from signature and runs callback once the
     * resource is ready. Nothing happens when context, imageView or signature is null. Exceptions
     * are logged and swallowed, and no target is returned.
     */
    public static void loadWithCallback(final Context context,  final ImageView imageView,
                                                 String imageUrl, int placeholderId, String signature,
                                                 String backupSignature, final Runnable callback) {

        if ((context != null) && (imageView != null) && signature != null) {
            try {
                RequestBuilder request = Glide.with(context).load(imageUrl).placeholder(placeholderId).signature(new ObjectKey(signature));

                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.run();
                        }

                        // Returning false lets Glide still set the drawable on the ImageView after
                        // the callback has run.
                        return false;
                    }
                });

                // If the first load fails, the same URL is tried again under backupSignature, so
                // an image cached under the backup key can still be shown. The listener is
                // attached only to the first builder.
                if (backupSignature != null) {
                    RequestBuilder surra = Glide.with(context).load(imageUrl).placeholder(placeholderId).signature(new ObjectKey(backupSignature));
                    request = request.error(surra);
                }

                request.into(imageView);
            } catch (Exception e) {
                Logger2.error(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Fetches the image twice: once to read its size and once to decode it with a sample size,
     * then saves it as a JPEG through saveBitmap. Returns true only when saveBitmap succeeds; any
     * exception is printed and gives false.
     */
    public static boolean downloadImage(String httpUrl, String cachePath) {
        boolean isOk = false;
        HttpURLConnection conn = null;
        InputStream httpInS = null;
        Bitmap httpBmp = null;

        try {
            URL url;
            try {
                url = new URL(httpUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                httpInS = conn.getInputStream();

                BitmapFactory.Options options1 = new BitmapFactory.Options();
                // Decoding bounds only reads the header without allocating pixels, but it consumes
                // the stream, which is why a second connection is opened below.
                options1.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(httpInS, null, options1);
                int orgWidth = options1.outWidth;
                int orgHeight = options1.outHeight;
                int sampleSize = 1;
                // Raises the sample size by one until half of each scaled side is at most 720 px.
                // For example, 3000x2000 gives 1500 at size 1, 750 at size 2, then 500 and 333 at
                // size 3, so 3 is used. When the bounds cannot be read, the sizes are -1 and the
                // loop never runs.
                while (orgWidth / sampleSize / 2 > 720 || orgHeight / sampleSize / 2 > 720) {
                    sampleSize += 1;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // The decoder rounds a sample size down to a power of two, so 3 decodes at half
                // size.
                options.inSampleSize = sampleSize;

                // The first connection is closed before reopening, and the finally block closes
                // whichever connection is current.
                conn.disconnect();
                url = new URL(httpUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                httpInS = conn.getInputStream();
                // A null bitmap from a failed decode makes saveBitmap fail inside its try, delete
                // the file and return false.
                httpBmp = BitmapFactory.decodeStream(httpInS, null, options);

                isOk = saveBitmap(httpBmp, cachePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isOk;
    }

    /**
     * Writes bitmap as a JPEG at quality 70 to path and returns true on success. A path already in
     * savingPaths returns false at once. A path stays listed after a successful save, so a second
     * save to the same path in this process also returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        synchronized (savingPaths) {
            if (savingPaths.contains(path)) {
                return false;
            }
            savingPaths.add(path);
        }

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        File file = new File(path);
        FileOutputStream fileOutputStreamjpg = null;

        try {
            // addToCreating and removeFromCreating bracket the write in AppSettings, the same
            // object whose fileIsCompleted the loaders check before using a cached file.
            appSettings.addToCreating(path);
            fileOutputStreamjpg = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStreamjpg);
            fileOutputStreamjpg.close();
            appSettings.removeFromCreating(path);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Save image error:" + e.toString());
            if (fileOutputStreamjpg != null) {
                try {
                    fileOutputStreamjpg.close();
                } catch (Exception ignored) {
                }
                // The partial file is deleted only when the stream was opened; in every failure
                // case the path is released from both lists so a later call can retry.
                file.delete();
            }
            appSettings.removeFromCreating(path);
            synchronized (savingPaths) {
                savingPaths.remove(path);
            }
            return false;
        }

        return true;
    }

    /**
     * Looks for a completed cached copy of url across servers. It checks the UUIDs that are keys
     * in extras first, then every saved server device, skipping repeats. It returns the first
     * match, or null when none is found.
     */
    public static File findExistingFile(Context context, String url, HashMap extras) {
        List<String> uuidList = new ArrayList<>();
        if (extras != null) {
            for (Object object : extras.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                String uuid = (String) entry.getKey();
                if (!uuidList.contains(uuid)) {
                    uuidList.add(uuid);
                }
            }
        }

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        ArrayList<DeviceDetails> allSaved = appSettings.loadAllSavedServerDevice();
        for (DeviceDetails device: allSaved) {
            String uuid = device.id;
            if (!uuidList.contains(uuid)) {
                uuidList.add(uuid);
            }
        }

        for (String uuid: uuidList) {
            String saveFolder = appSettings.getAlbumArtFolder(uuid);
            File localFolder = new File(saveFolder);
            if (localFolder.exists()) {
                // Uses the same folder plus md5(url) naming as loadAlbumArtFull, so files cached
                // there for the same URL are found here.
                String targetPath = saveFolder + File.separator + md5(url);
                File targetFile = new File(targetPath);
                if (targetFile.exists() && appSettings.fileIsCompleted(targetPath)) {
                    return targetFile;
                }
            }
        }

        return null;
    }
}
