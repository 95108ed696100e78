/*
 * Fetches pages from a remote catalogue service through TorleniaClient, maps the responses with
 * TorleniaMapper into BrowsePage and MediaItem objects, and hands them to Callback2 callbacks
 * asynchronously. One lazily created TorleniaSession holds the shared state: account, cached root
 * model, login and logout URLs, search base URL, partner and server ids, the needsRefresh flag and
 * retry counters. refreshUserData reads the root page to settle the signed-in or signed-out state,
 * updates the session and notifies weakly held URL listeners. Loaders post server messages as
 * popups and flag HTTP 429 responses. Subclasses supply the root URL and the OAuth URL
 * translation.
 */
package torlenia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drataro.upnpcontroller.manager.torlenia.models.Account;
import com.drataro.upnpcontroller.manager.torlenia.models.Action;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionGroup;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionResponse;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDataModel;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDialogEvent;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaLoginModel;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaUrlModel;
import com.drataro.upnpcontroller.manager.torlenia.models.Button;
import com.drataro.upnpcontroller.manager.torlenia.models.EAction;
import com.drataro.upnpcontroller.manager.torlenia.models.EActionGroup;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.ESearchContent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ConfigManager;
import app.amazon.AmazonSource;
import app.browse2.TorleniaEntry;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.PopupConfig;
import app.model.QueueState;
import app.model.SubscriptionType;
import evrorex.TorleniaClient;
import evrorex.TorleniaSession;
import util.log.Logger2;

public abstract class TorleniaBrowser {

    public static final String TAG = "q0.j";
    /**
     * Both listener lists hold WeakReference wrappers, so a callback is dropped once nothing else
     * references it. urlListeners receive the account title, or null when signed out.
     * dataListeners receive entries whose artist was filled in by prefetchEntry.
     */
    public final ArrayList urlListeners = new ArrayList();
    public final ArrayList dataListeners = new ArrayList();
    /**
     * Set when refreshUserData starts its request and cleared in its callback; resetLoading and
     * reset also clear it.
     */
    public boolean loading = false;
    public Gson gson;

    /**
     * pendingEntries stops a second prefetch of an entry that is still being walked.
     * deferredEntries holds entries that lacked a partner id or account; loadDeferredEntries
     * replays them once refreshUserData sees a valid account.
     */
    public final ArrayList pendingEntries = new ArrayList();
    public final ArrayList deferredEntries = new ArrayList();
    public TorleniaSession session;

    public abstract String getRootUrl();

    // 将按钮中的OAuth地址转换为请求地址
    public abstract String resolveOauthUrl(String url);

    /**
     * A null src loads the root page, and a non-Torlenia item starts no request. True only means a
     * request was started; the page arrives later through d.
     */
    public boolean loadEntries(MediaItem src, Callback2 d) {
        if (src != null && !(src instanceof TorleniaEntry)) {
            return false;
        }

        // For a non-null source the entry id is itself the request URL.
        String url = src == null ? getRootUrl() : ((TorleniaEntry)src).entryId;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final TorleniaSession session = getSession();

        final TorleniaClient client = new TorleniaClient(session);
        client.getDataModel(url, result -> {
            BrowsePage container = TorleniaMapper.toContainer((TorleniaDataModel) result.data, session);

            expandDirectories(src, container);

            // Passing the same page as base and next page appends nothing and only marks it ready;
            // mergeAndDeliver then follows the cursor through further pages and calls d once with
            // all items.
            mergeAndDeliver(container, container, d);

            notifyMessage((TorleniaDataModel) result.data);

            // result.attempts is compared with HTTP status codes throughout this class; 429 (too
            // many requests) posts true to torleniaTooManyRequestEvent after every kind of
            // request.
            if (result.attempts == 429) {
                ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
            }
        });

        return true;
    }

    public final void expandDirectories(MediaItem src, BrowsePage bm) {
        // Only when the parent entry was itself selected are its DIRECTORY children marked
        // selected, so an expanded directory opens its subdirectories too; other types and
        // non-Torlenia items are left unchanged.
        if (src instanceof TorleniaEntry && bm != null && !bm.items.isEmpty() && ((TorleniaEntry) src).selected) {
            for (MediaItem mediaItem : bm.items) {
                if (mediaItem instanceof TorleniaEntry) {
                    TorleniaEntry item = (TorleniaEntry) mediaItem;
                    if (item.entryType == EEntryType.DIRECTORY) {
                        // 展开目录
                        item.selected = true;
                    }
                }
            }
        }
    }

    public boolean isBusy() {
        // Also busy while needsRefresh is set, which applyUrl, changeBaseUrl and a successful
        // OAuth URL lookup raise and refreshUserData clears.
        return loading || getSession().needsRefresh;
    }


    public boolean loadUrl(String url, Callback2 d) {
       return loadUrlWithFlag(url, true, d);
    }

    /**
     * Unlike loadEntries, the response becomes one MediaItem with its children and no paging is
     * followed; flag false suppresses the server popup. Returns false only for a null url.
     */
    public boolean loadUrlWithFlag(String url, boolean flag, Callback2 d) {
        if (url != null) {
            final TorleniaSession session = getSession();
            TorleniaClient client = new TorleniaClient(session);
            client.getDataModel(url, result -> {
                d.onResult(TorleniaMapper.toMediaItemWithChildren((TorleniaDataModel) result.data, session));

                if (flag) {
                    notifyMessage((TorleniaDataModel) result.data);
                }

                if (result.attempts == 429) {
                    ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
                }
            });
            return true;
        }
        return false;
    }

    public TorleniaSession getSession() {
        // Created on first use; every method reaches shared state through this getter.
        if (session == null) {
            session = new TorleniaSession();
        }
        return session;
    }

    public void prefetchEntry(final TorleniaEntry entry) {
        // Skips entries already in flight and entries whose artistName is already known.
        if (entry != null && !pendingEntries.contains(entry)) {
            if (entry.artistName != null) {
                return;
            }
            final TorleniaSession session = getSession();
            String partnerId = session.getPartnerId();
            String cookie = getAccountId();
            // Without a partner id or an account title no request is made, so the entry waits in
            // deferredEntries until refreshUserData replays it after seeing a valid account.
            if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(cookie)) {
                deferredEntries.add(entry);
                return;
            }

            // Marked pending before the call, so a repeat prefetch during the request is ignored.
            pendingEntries.add(entry);
            boolean delegated = fetchEntry(entry, new Callback2() {
                @Override
                public void onResult(Object d) {
                    BrowsePage container = (BrowsePage) d;
                    MediaItem firstTrack = null;
                    // Locked on the item list, the same monitor mergeAndDeliver holds while
                    // appending items and setting ready.
                    synchronized (container.items) {
                        if (!container.items.isEmpty()) {
                            firstTrack = container.items.get(0);
                        }
                    }
                    // If the first child has no artist and is a non-track Torlenia entry, that
                    // child is fetched with this same callback, so the walk continues one level
                    // deeper. Every path that stops removes entry from pendingEntries so it can be
                    // prefetched again.
                    if (container.ready && firstTrack != null) {
                        if (!TextUtils.isEmpty(firstTrack.artistName)) {
                            entry.artistName = firstTrack.artistName;
                            notifyEntryListeners(entry);
                            pendingEntries.remove(entry);
                        } else {
                            if (firstTrack instanceof TorleniaEntry) {
                                TorleniaEntry track = (TorleniaEntry) firstTrack;
                                if (track.entryType != EEntryType.TRACK) {
                                    // Recursing with this callback keeps entry as the target, so
                                    // an artist found deeper is written to the original entry, not
                                    // to the child.
                                    if (!fetchEntry(firstTrack, this)) {
                                        pendingEntries.remove(entry);
                                    }
                                } else {
                                    pendingEntries.remove(entry);
                                }
                            } else {
                                pendingEntries.remove(entry);
                            }
                        }
                    } else {
                        pendingEntries.remove(entry);
                    }
                }
            });
            // fetchEntry returns false when no request was started (non-Torlenia item or empty
            // entry id), so the callback will never run to clear the pending mark.
            if (!delegated) {
                pendingEntries.remove(entry);
            }
        }
    }

    public final void loadDeferredEntries() {
        if (deferredEntries.size() > 0) {
            // Copy and clear before replaying, because prefetchEntry may put the same entry back
            // into deferredEntries; iterating the live list while it grows would throw
            // ConcurrentModificationException.
            List<TorleniaEntry> entries = new ArrayList<>(deferredEntries);
            deferredEntries.clear();
            for (TorleniaEntry e : entries) {
                prefetchEntry(e);
            }
        }
    }

    public boolean fetchEntry(MediaItem entry, Callback2 d) {
        return fetchEntryWithCache(entry, false, d);
    }

    public boolean fetchEntryWithCache(MediaItem src, final boolean isTip, Callback2 d) {
        final TorleniaSession session = getSession();
        if (src != null && !(src instanceof TorleniaEntry)) {
            return false;
        }
        TorleniaDataModel dataModel = session.getDataModel();
        String url = null;
        // A null source with a cached root model, stored by refreshUserData for a signed-in
        // account, is served once without a network call and delivered synchronously. The cache is
        // cleared first so the next root load goes to the server.
        if (src == null && dataModel != null) {
            session.setDataModel(null);
            BrowsePage container = TorleniaMapper.toContainer(dataModel, session);
            d.onResult(container);

            return true;
        }

        if (src == null) {
            url = getRootUrl();
        } else {
            url = ((TorleniaEntry)src).entryId;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Any cached root model is discarded before a network load so it cannot be served later in
        // place of newer data.
        session.setDataModel(null);
        TorleniaClient torleniaClient = new TorleniaClient(session);
        final MediaItem finalEntry = src;
        torleniaClient.getDataModel(url, result -> {
            BrowsePage page = TorleniaMapper.toContainer((TorleniaDataModel) result.data, session);

            expandDirectories(finalEntry, page);
            // A failed request with 408 (request timeout) leaves the page marked hasMore, so
            // paging is not treated as finished.
            if (!result.success && result.attempts == 408) {
                page.hasMore = true;
            }

            // The next cursor (title2) is left unchanged when there is neither a cursor nor a server message.
            if (finalEntry != null && result.success && !TextUtils.isEmpty(page.cursor)) {
                // 请求成功使用下一页游标
                ((TorleniaEntry)finalEntry).title2 = page.cursor;
            } else if (finalEntry != null && result.data != null && ((TorleniaDataModel) result.data).getMessage() != null) {
                // 请求出现服务错误对象或用户错误时，不能使用下一页游标再次请求
                ((TorleniaEntry)finalEntry).title2 = "";
            }

            // d gets the page before any 403 handling. A 403 then re-reads the root page through
            // refreshUserData, passing true while an account is known, so a detected sign-out
            // marks login as pending.
            d.onResult(page);

            // 请求返回403时
            if (!result.success && result.attempts == 403) {
                // 刷新用户信息接口
                refreshUserData(isLoggedIn(), null);
            }

            // Callers passing isTip get no popup for server messages.
            if (!isTip) {
                notifyMessage((TorleniaDataModel) result.data);
            }

            if (result.attempts == 429) {
                ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
            }
        });

        return true;
    }

    public final void notifyEntryListeners(TorleniaEntry result) {
        // Cleared references are skipped, not removed; pruning happens in the add and remove
        // listener methods.
        for (Object listener : dataListeners) {
            Object fn = ((WeakReference)listener).get();
            if (fn != null) {
                ((Callback2)fn).onResult(result);
            }
        }
    }

    public long getLastUpdateTime() {
        return getSession().getSessionTime();
    }

    public String getBaseUrl() {
        return getSession().getPartnerId();
    }

    public QueueState getLastRequest() {
        return getSession().queue;
    }

    public void reload() {
        // Both reload variants pass dataImperative false, so a sign-out found here never sets the
        // pending-login flag.
        refreshUserData(false, null);
    }

    public void reloadWithCallback(BooleanCallback callback) {
        refreshUserData(false, callback);
    }

    public final void mergeAndDeliver(BrowsePage base, BrowsePage bn, Callback2 d) {
        // The lock on base.items is shared with prefetchEntry's read of the first item, and ready
        // is set inside it together with the append.
        synchronized (base.items) {
            // The identity check keeps a page from being appended to itself on the first call,
            // which would double its items.
            if (base != bn) {
                base.items.addAll(bn.items);
            }
            base.ready = true;
        }

        // Example: page one has cursor c1 and hasMore, so c1 is loaded and its items appended to
        // base; if that page has no cursor or hasMore false, d gets base holding both pages. Each
        // step recurses from the loadTrackList callback.
        if (!TextUtils.isEmpty(bn.cursor) && bn.hasMore) {
            loadTrackList(bn.cursor, (result) -> {
                BrowsePage p = (BrowsePage)result;
                mergeAndDeliver(base, p, d);
            });
        } else {
            d.onResult(base);
        }
    }

    public boolean loadTrackList(String url, Callback2 d) {
        if (url != null) {
            final TorleniaSession session = getSession();

            TorleniaClient client = new TorleniaClient(session);
            client.getDataModel(url, result -> {
                BrowsePage container = TorleniaMapper.toContainer((TorleniaDataModel) result.data, session);
                if (container.offset == 0) {
                    container.offset = -1;
                }
                d.onResult(container);
                notifyMessage((TorleniaDataModel) result.data);

                if (result.attempts == 429) {
                    ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
                }
            });
            return true;
        }
        return false;
    }

    public boolean performAction(String url, Callback2 d) {
        if (url != null) {
            final TorleniaSession session = getSession();

            TorleniaClient client = new TorleniaClient(session);
            client.getRawString(url, result -> {
                // Success delivers the raw body, with null turned into an empty string, so a null
                // result to d means only that the request failed.
                if (result.success) {
                    Logger2.log(TAG, "action:" + result.data);
                    d.onResult(result.data != null ? result.data : "");
                } else {
                    d.onResult(null);
                }

                if (result.attempts == 429) {
                    ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
                }
            });
            return true;
        }
        return false;
    }

    public boolean loadLoginModel(String url, Callback2 d) {
        if (url != null) {
            final TorleniaSession session = getSession();

            TorleniaClient client = new TorleniaClient(session);
            client.getModel(url, TorleniaLoginModel.class, result -> {
                // d is called only when every step succeeds; a missing OAuth block, no button of
                // type oauth, or a failed second request leaves it uncalled.
                if (result.success && result.data != null && ((TorleniaLoginModel) result.data).getOauth() != null
                        && ((TorleniaLoginModel) result.data).getOauth().getButtons() != null) {
                    // 查找第一个OAuth按钮
                    Button oauthButton = null;
                    for (Button button : ((TorleniaLoginModel) result.data).getOauth().getButtons()) {
                        // Button type is matched case-insensitively and the first match wins.
                        if (button != null && "oauth".equalsIgnoreCase(button.getType())) {
                            oauthButton = button;
                            break;
                        }
                    }
                    if (oauthButton != null && oauthButton.getUrl() != null) {
                        // The subclass turns the button URL into the address whose response
                        // carries the final login URL.
                        String loginUrl = resolveOauthUrl(oauthButton.getUrl());
                        new TorleniaClient(session).getModel(loginUrl, TorleniaUrlModel.class, urlResult -> {
                            if (urlResult.success && urlResult.data != null && ((TorleniaUrlModel) urlResult.data).getUrl() != null) {
                                // needsRefresh is raised before d gets the URL, so isBusy and
                                // isDirty report true until refreshUserData, resetLoading or reset
                                // clears it.
                                getSession().needsRefresh = true;
                                d.onResult(((TorleniaUrlModel) urlResult.data).getUrl());
                            }

                            // One login attempt can post the 429 event twice, once for each of its
                            // two requests.
                            if (urlResult.attempts == 429) {
                                ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
                            }
                        });
                    }
                }

                if (result.attempts == 429) {
                    ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
                }
            });
            return true;
        }
        return false;
    }

    public final void refreshUserData(boolean dataImperative, BooleanCallback d) {
        // loading stays true until the root-page callback below finishes.
        loading = true;

        TorleniaClient client = new TorleniaClient(getSession());
        client.getDataModel(getRootUrl(), result -> {
            Logger2.log(TAG, "Torlenia getUserData");
            final TorleniaSession session = getSession();

            boolean notify = false;
            // 当前首页页面对象
            if (result.success && result.data != null) {
                // Login and logout URLs come from the AUTHENTICATION action group of the root
                // page; actions stays null when that group is missing.
                Map<String, ActionGroup> actionGroups = ((TorleniaDataModel) result.data).getActions();
                Map<String, Action> actions = null;
                if (actionGroups != null) {
                    ActionGroup group = actionGroups.get(EActionGroup.AUTHENTICATION.getValue());
                    if (group != null) {
                        actions = group.getActions();
                    }
                }

                Account account = ((TorleniaDataModel) result.data).getAccount();
                if (account != null && account.isAccountValid()) {
                    // 用户账户信息有效，用户已经登录
                    Logger2.log(TAG, "Torlenia user found");

                    // Computed before updateAccount, because after the update the session would
                    // already match the new account.
                    boolean accountChanged = session.getAccountInfo() == null || !session.matchesAccount(account);
                    // The logout URL is stored before the account, which signs a free account out with it.
                    if (actions != null && actions.containsKey(EAction.LOGOUT.getValue())) {
                        // 设置注销URL
                        Action a = actions.get(EAction.LOGOUT.getValue());
                        if (a != null) {
                            session.setRefreshToken(a.getUrl());
                        }
                    }
                    // 更新账户
                    session.updateAccount(account);
                    // The access token slot holds the login URL only while signed out, so it is
                    // cleared for a valid account.
                    session.setAccessToken(null);

                    // A root model with entries is cached for fetchEntryWithCache(null), which
                    // serves it once instead of making a second request.
                    if (((TorleniaDataModel) result.data).getContent() != null && ((TorleniaDataModel) result.data).getContent().getEntries() != null
                            && !((TorleniaDataModel) result.data).getContent().getEntries().isEmpty()) {
                        // Airable首页会显示媒体内容
                        session.setDataModel((TorleniaDataModel) result.data);
                    }

                    // The search URL stored through setDeviceSerial is the base that
                    // buildSearchUrlWithContent appends the query to; until it is set, searches
                    // build no URL.
                    if (((TorleniaDataModel) result.data).getSearch() != null) {
                        // 设置搜索服务器URL
                        session.setDeviceSerial(((TorleniaDataModel) result.data).getSearch().getUrl());
                    }

                    // URL listeners get the account title only when the account is new or differs
                    // from the stored one.
                    if (accountChanged) {
                        app.model.TorleniaEntry account2 = session.getAccountInfo();
                        notifyUrlListeners(account2 == null ? null : account2.title);
                    }

                    // 存在延迟加载对象，尝试加载
                    loadDeferredEntries();
                } else {
                    // 账户信息无效，用户没有登录
                    notify = true;
                    // The do-while(false) acts as a breakable block. Each break leaves notify
                    // true, which later sends the stored account title to URL listeners and passes
                    // false to d.
                    boolean noLogin = actions == null || !actions.containsKey(EAction.LOGIN.getValue());
                    do {
                        if (noLogin) {
                            break;
                        }

                        // 取登录地址
                        Action a = actions.get(EAction.LOGIN.getValue());
                        if (a == null) {
                            // 登录URL无效!
                            break;
                        }
                        notify = false;
                        // tokenChanged is true only when no login URL was stored before, that is,
                        // the first time one is found.
                        boolean tokenChanged = session.getAccessToken() == null;
                        // 用户没有登录则设置ACCESS_TOKEN
                        session.setAccessToken(a.getUrl());

                        // isLogout marks a switch from signed in to signed out; dataImperative
                        // then decides whether a login is marked pending.
                        boolean isLogout = session.getAccountInfo() != null;
                        Logger2.log(TAG, "Torlenia user logout");
                        session.setAccountInfo(null);

                        if (isLogout) {
                            if (dataImperative) {
                                // 标记登录待处理
                                session.pending = true;
                            }
                            // 当前为登录状态变更为注销状态，更新为注销界面
                            notifyUrlListeners(null);
                        } else if (tokenChanged) {
                            // 首次获取登录地址时通知
                            notifyUrlListeners(null);
                        }
                    } while (false);

                    if (noLogin && actions != null && actions.containsKey(EAction.LOGOUT.getValue())) {
                        // 设置注销URL
                        Action a = actions.get(EAction.LOGOUT.getValue());
                        if (a != null) {
                            session.setRefreshToken(a.getUrl());
                        }
                    }
                }
            }
            // Both flags are cleared whether or not the request succeeded.
            getSession().needsRefresh = false;
            loading = false;

            notifyMessage((TorleniaDataModel) result.data);
            if (notify) {
                app.model.TorleniaEntry account2 = getSession().getAccountInfo();
                notifyUrlListeners(account2 == null ? null : account2.title);
            }

            if (d != null) {
                // d gets true for a valid account or a found login action, and also when the
                // request failed or returned no data, since notify is set only in the
                // invalid-account branch.
                d.onResult(!notify);
            }

            if (result.attempts == 429) {
                ConfigManager.getInstance().getAppConfig().torleniaTooManyRequestEvent.postValue(true);
            }
        });
    }

    public final void notifyMessage(TorleniaDataModel response) {
        // Only messages with a title or a description become popups, which are posted to
        // rendererTorleniaActionMsg.
        if (response != null && response.getMessage() != null) {
            Logger2.log(TAG, "response message[Type:" + response.getMessage().getType() + "]");
            TorleniaDialogEvent msg = response.getMessage();
            PopupConfig message = toDialogMessage(msg);
            if (message != null) {
                ConfigManager.getInstance().getAppConfig().rendererTorleniaActionMsg.postValue(message);
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public String getServerUrl() {
        return getSession().getServerId();
    }

    public ActionResponse parseActionResponse(String response) {
        try {
            // Any parse failure is logged and turned into null.
            return (ActionResponse) AmazonSource.getInstance().fromJson(response, ActionResponse.class);
        } catch (Exception e) {
            Logger2.log(TAG, e.toString());
        }
        return null;
    }

    public Object fromJson(String json, Class t) {
        // Gson is created on first use and reused afterwards.
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(json, t);
    }

    public PopupConfig toDialogMessage(TorleniaDialogEvent message) {
        TorleniaDialogEvent event = message;
        if (event == null) {
            return null;
        }

        // An event with neither a title nor a description yields no dialog; either one is enough.
        if (TextUtils.isEmpty(event.getTitle()) && TextUtils.isEmpty(event.getDescription())) {
            return null;
        }

        return TorleniaMapper.toDialog(message);
    }

    public String getAccountId() {
        app.model.TorleniaEntry account = getSession().getAccountInfo();
        if (account != null) {
            return account.title;
        }
        return null;
    }

    public SubscriptionType getSubscriptionType() {
        app.model.TorleniaEntry account = getSession().getAccountInfo();
        if (account != null) {
            return account.subscription;
        }
        return null;
    }

    public void addDataListener(Callback2 d) {
        // Registration first prunes cleared references, then adds d only if no equal live callback
        // is present, so adding twice keeps one entry. The caller must keep d strongly reachable
        // or it is dropped.
        removeListeners(dataListeners, null);

        if (!containsListener(dataListeners, d)) {
            dataListeners.add(new WeakReference<>(d));
        }
    }

    public void removeDataListener(Callback2 d) {
        removeListeners(dataListeners, d);
    }

    public void removeUrlListener(Callback2 d) {
        removeListeners(urlListeners, d);
    }

    public void addUrlListener(Callback2 d) {
        removeListeners(urlListeners, null);

        if (!containsListener(urlListeners, d)) {
            urlListeners.add(new WeakReference<>(d));
        }
    }

    public void notifyAccountChanged() {
        app.model.TorleniaEntry account = getSession().getAccountInfo();
        String cookie = account == null ? null : account.title;

        notifyUrlListeners(cookie);
    }

    public final void notifyUrlListeners(String url) {
        for (Object listener : urlListeners) {
            Object fn = ((WeakReference)listener).get();
            if (fn != null) {
                ((Callback2)fn).onResult(url);
            }
        }
    }

    /**
     * Compares live referents with equals; cleared references never match.
     */
    public final boolean containsListener(ArrayList listeners, Object d) {
        for (Object listener : listeners) {
            Object fn = ((WeakReference)listener).get();
            if (fn != null && fn.equals(d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects cleared references plus those whose referent equals d, then removes them in one
     * pass; with d null only cleared references go, since equals(null) returns false.
     */
    public final void removeListeners(ArrayList listeners, Object d) {
        ArrayList dense = new ArrayList();
        for (Object listener : listeners) {
            WeakReference<Object> ref = (WeakReference<Object>)listener;
            Object fn = ref.get();
            if (fn == null) {
                dense.add(ref);
            } else {
                if (fn.equals(d)) {
                    dense.add(ref);
                }
            }
        }
        listeners.removeAll(dense);
    }

    public String getAuthToken() {
        return getSession().getAccessToken();
    }

    public String getAuthSecret() {
        return getSession().getRefreshToken();
    }

    public void resetLoading() {
        this.loading = false;
        getSession().needsRefresh = false;
    }

    public boolean isRecentlyLoaded() {
        // ts 0 means the session has no time recorded yet. Example: ts 5000 and elapsedRealtime
        // 5800 gives true; at 6200 it gives false.
        long ts = getLastUpdateTime();
        if (ts == 0) {
            return false;
        }
        return SystemClock.elapsedRealtime() - ts <= 1000L;
    }

    public String buildSearchUrlWithContent(final String key, final ESearchContent eSearchContent) {

        // The base is the search URL stored by refreshUserData; it stays null until a signed-in
        // root page supplies one.
        String serial = getSession().getDeviceSerial();
        if (serial == null) {
            return null;
        }

        String c = null;
        try {
            // URLEncoder form-encodes the query, so 'a b' becomes 'a+b'.
            c = URLEncoder.encode(key, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        String search;
        // Example: base /search with key 'a b' gives /search?q=a+b; base /search?x=1 gives
        // /search?x=1&q=a+b. A content filter then adds &c= with its value.
        if (serial.contains("?")) {
            search = serial + "&q=" + c;
        } else {
            search = serial + "?q=" + c;
        }

        if (eSearchContent != null) {
            search += "&c=" + eSearchContent.getValue();
        }

        return search;
    }

    public String buildSearchUrl(final String serial) {
        return buildSearchUrlWithContent(serial, null);
    }

    public boolean isSameEntry(MediaItem base, MediaItem related) {
        // Two nulls count as the same entry; otherwise album name and name must both match, with
        // TextUtils.equals treating two nulls as equal.
        if (base == null && related == null) {
            return true;
        }

        if (base != null && related != null) {
            if (!TextUtils.equals(base.albumName, related.albumName)) {
                return false;
            }
            return TextUtils.equals(base.name, related.name);
        }

        return false;
    }

    public boolean applyUrl(String url) {
        // Unlike changeBaseUrl, a changed server id only marks the session for refresh and starts
        // no request.
        boolean changed = getSession().updateServerId(url);
        if (changed) {
            getSession().needsRefresh = true;
            return true;
        }
        return false;
    }

    public void reset() {
        // Clears local sign-in state and retry counters without a network call, then tells URL
        // listeners the user is signed out.
        loading = false;
        getSession().needsRefresh = false;
        getSession().setAccountInfo(null);
        getSession().resetRetry();
        notifyUrlListeners(null);
    }

    public void setHomeUrl(String homeUrl) {
        getSession().userAgent = homeUrl;
    }

    public void setUserAgent(Context context) {
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = packageInfo.versionName;
                // Example: versionName 1.2 on release 13 gives +Companion(app="1.2";
                // os="Android/13"; hw="<model>"). A missing package leaves the suffix unchanged.
                String androidVersion = String.format("%s/%s", "Android", Build.VERSION.RELEASE);
                String androidDeviceName = android.os.Build.MODEL;

                getSession().userAgentSuffix = "+Companion(app=\"" + version + "\"; os=\"" + androidVersion + "\"; hw=\"" + androidDeviceName + "\")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeBaseUrl(final String url) {
        // An unchanged partner id skips the reload.
        if (TextUtils.equals(getSession().getPartnerId(), url)) {
            return;
        }
        getSession().setPartnerId(url);
        // 重新加载根页面。
        getSession().needsRefresh = true;

        reload();
    }

    public PopupConfig parseDialogEvent(String message) {
        try {
            return toDialogMessage((TorleniaDialogEvent) AmazonSource.getInstance().fromJson(message, TorleniaDialogEvent.class));
        } catch (Exception e) {
            Logger2.log(TAG, e.toString());
        }
        return null;
    }

    public boolean isPlaylist(final MediaItem localEntry) {
        return localEntry instanceof TorleniaEntry && ((TorleniaEntry) localEntry).entryType == EEntryType.PLAYLIST;
    }

    public boolean isMix(final MediaItem localEntry) {
        return localEntry instanceof TorleniaEntry && ((TorleniaEntry) localEntry).entryType == EEntryType.MIX;
    }

    public boolean isAlbumOrPlaylist(final MediaItem localEntry) {
        if (localEntry instanceof TorleniaEntry) {
            EEntryType type = ((TorleniaEntry) localEntry).entryType;
            if (type == EEntryType.ALBUM || type == EEntryType.PLAYLIST) {
                return true;
            }
        }

        return false;
    }

    public void setPendingLogin(boolean b) {
        getSession().pending = b;
    }

    public boolean isPendingLogin() {
        return getSession().pending;
    }

    public boolean isLoggedIn() {
        return getSession().getAccountInfo() != null;
    }

    public boolean isArtist(final MediaItem localEntry) {
        return localEntry instanceof TorleniaEntry && ((TorleniaEntry) localEntry).entryType == EEntryType.ARTIST;
    }

    public boolean isAlbum(final MediaItem localEntry) {
        return localEntry instanceof TorleniaEntry && ((TorleniaEntry) localEntry).entryType == EEntryType.ALBUM;
    }

    public boolean isSearchEntry(final MediaItem browseEntry) {
        if (browseEntry instanceof TorleniaEntry) {
            final String entryId = ((TorleniaEntry) browseEntry).entryId;
            // Only entry ids that contain the fixed search path followed by '?' count as search
            // entries.
            return entryId != null && entryId.contains("/amazon/search?");
        }

        return false;
    }

    public boolean isDirty() {
        return getSession().needsRefresh;
    }

    public boolean hasAccount() {
        return getSession().getAccountInfo() != null;
    }

    public boolean checkRateLimit() {
        // retryCount rises on every call. The first three calls pass and stamp retryTime. From the
        // fourth call on, a call passes only if more than 60000 ms have passed since the last
        // stamp, or if retryTime is 0, and passing resets the count. Example: calls at 0, 1 s and
        // 2 s pass; a call at 3 s fails; a call at 70 s passes and restarts the count.
        long now = SystemClock.elapsedRealtime();
        getSession().retryCount++;
        if (getSession().retryCount > 3) {
            if (getSession().retryTime != 0) {
                if (now - getSession().retryTime > 60000) {
                    // 两次重试间隔超过一分钟，重置
                    getSession().retryCount = 0;
                    getSession().retryTime = now;
                    return true;
                }
            } else {
                // 首次发起重试
                getSession().retryCount = 0;
                getSession().retryTime = now;
                return true;
            }
            // 失败不刷新，抛弃请求！
            return false;
        } else {
            // 更新时间范围
            getSession().retryTime = now;
            return true;
        }
    }
}
