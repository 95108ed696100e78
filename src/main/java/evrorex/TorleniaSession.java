/*
 * Holds the mutable per-server state that TorleniaClient reads and fills: partner id, tokens, the
 * cached server clock, the data model and the signed-in account entry, plus retry and refresh
 * flags. updateAccount turns an Account into a TorleniaEntry, guessing its subscription type from
 * keywords in the title or status, and setAccountInfo stamps the time and clears the retry state.
 * updateServerId wipes the server-bound data when the server changes, so the client's next call
 * fetches the clock again. The clock is written from the client's network callbacks.
 */
package evrorex;

import android.os.SystemClock;
import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.torlenia.models.Account;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDataModel;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;
import com.drataro.upnpcontroller.manager.torlenia.models.User;

import app.NowPlayingState;
import app.model.TorleniaEntry;
import app.model.QueueState;
import app.model.SubscriptionType;

public class TorleniaSession {
   public String partnerId;
   public String accessToken;
   public String refreshToken;
   public TorleniaDataModel dataModel;
   public String serverId;
   public String deviceSerial;
   /**
    * Reset to zero together with retryCount by resetRetry and by any non-null setAccountInfo.
    */
   public long retryTime;
   public String userAgent;
   public TorleniaEntry accountInfo;

   public int retryCount;


   public boolean pending;
   public boolean needsRefresh;
   public String userAgentSuffix ;
   /**
    * SystemClock.elapsedRealtime milliseconds of the last account update, which is monotonic since
    * boot and unaffected by wall-clock changes.
    */
   public long sessionTime;
   /**
    * Null means no clock has been fetched yet, and TorleniaClient fetches one before signing.
    */
   public ServerClock serverClock;
   public ESourceSupplier source;
   public QueueState queue;

   public long getSessionTime() {
      return sessionTime;
   }

   public void resetRetry(){
      retryCount = 0;
      retryTime = 0;
   }

   public TorleniaEntry getAccountInfo() {
      return accountInfo;
   }

   public String getPartnerId() {
      return partnerId;
   }

   public String getAccessToken() {
      return accessToken;
   }

   public String getRefreshToken() {
      return refreshToken;
   }

   public TorleniaDataModel getDataModel() {
      return dataModel;
   }

   public String getDeviceSerial() {
      return deviceSerial;
   }

   public ServerClock getServerClock() {
      return serverClock;
   }

   public String getServerId() {
      return serverId;
   }

   /**
    * Matches by user id list first. If the account has no user or its user differs, it falls back
    * to comparing the account id with the stored entry's label.
    */
   public boolean matchesAccount(Account account) {
      if (account == null) {
         return false;
      }

      if (account.getUser() != null && matchesUser(account.getUser())) {
         return true;
      }

      return accountInfo != null && TextUtils.equals(account.getAccountId(), accountInfo.label);
   }

   /**
    * Two nulls count as a match, both for the objects and for the id lists. Otherwise the ids must
    * match in count and in order, so [a,b] against [b,a] fails.
    */
   public boolean matchesUser(User user) {
      TorleniaEntry accountEntry = this.accountInfo;
      if (user == null && accountEntry == null) {
         return true;
      }
      if (user == null || accountEntry == null) {
         return false;
      }

      if (user.getId() == null && accountEntry.ids == null) {
         return true;
      }

      if (user.getId() == null || accountEntry.ids == null) {
         return false;
      }
      if (user.getId().size() != accountEntry.ids.size()) {
         return false;
      }

      for (int i = 0; i < user.getId().size(); i++) {
         if (!TextUtils.equals(user.getId().get(i), accountEntry.ids.get(i))) {
            return false;
         }
      }

      return true;
   }

   /**
    * Title keywords are checked case-insensitively in the order free, prime, unlimited, standard,
    * so "Prime Free Trial" maps to FREE. Only if none match does status decide: "unsubscribed"
    * gives FREE and "subscribed" the catch-all other type. Any other status leaves the
    * subscription as the entry was built.
    */
   public void updateAccount(Account account) {
      if (account != null) {
         TorleniaEntry accountEntry;

         // An account with a user keeps that user's ids and takes accountId as its label, and
         // otherwise the entry is built from accountId alone.
         if (account.getUser() != null) {
            accountEntry = new TorleniaEntry(account.getUser());
            accountEntry.label = account.getAccountId();
         } else {
            accountEntry = new TorleniaEntry(account.getAccountId(), "");
         }

         String title = account.getTitle();
         if (title != null && title.toLowerCase().contains("free")) {
            accountEntry.subscription = SubscriptionType.FREE;
         } else if (title != null && title.toLowerCase().contains("prime")) {
            accountEntry.subscription = SubscriptionType.AMAZON_PRIME;
         } else if (title != null && title.toLowerCase().contains("unlimited")) {
            accountEntry.subscription = SubscriptionType.UNLIMITED;
         } else if (title != null && title.toLowerCase().contains("standard")) {
            accountEntry.subscription = SubscriptionType.STANDARD;
         } else {

            String status = account.getStatus();
            if (status != null) {
               if (status.equalsIgnoreCase("unsubscribed")) {
                  accountEntry.subscription = SubscriptionType.FREE;
               } else if (status.equalsIgnoreCase("subscribed")) {
                  accountEntry.subscription = SubscriptionType.AMAZON_OTHER;
               }
            }
         }
         setAccountInfo(accountEntry);
         // a free account is not supported: MainActivity warns and signs it out
         if (accountEntry.subscription == SubscriptionType.FREE) NowPlayingState.getInstance().showAmazonFreeAccountWarningPopUp.postValue(true);
      } else {
         setAccountInfo(null);
      }
   }

   /**
    * Setting null still updates sessionTime and clears pending, but it keeps the retry counters
    * and needsRefresh.
    */
   public void setAccountInfo(TorleniaEntry accountInfo) {
      this.accountInfo = accountInfo;
      sessionTime = SystemClock.elapsedRealtime();
      pending = false;

      if (accountInfo != null) {
         retryCount = 0;
         retryTime = 0;
         needsRefresh = false;
      }
   }

   public void setPartnerId(String partnerId) {
      this.partnerId = partnerId;
   }

   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   public void setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
   }

   public void setDataModel(TorleniaDataModel dataModel) {
      this.dataModel = dataModel;
   }

   public void setDeviceSerial(String deviceSerial) {
      this.deviceSerial = deviceSerial;
   }

   public void setServerClock(ServerClock serverClock) {
      this.serverClock = serverClock;
   }

   /**
    * Wipes tokens, ids, account, model and clock only when the id actually changes, and then
    * returns true. The same id, null to null included, leaves everything alone. Retry counters,
    * userAgent, source and queue are never cleared here.
    */
   public boolean updateServerId(String serverId) {
      boolean changed = !TextUtils.equals(this.serverId, serverId);
      if (changed) {
         this.serverId = serverId;
         this.serverClock = null;
         this.accountInfo = null;
         this.dataModel = null;
         this.deviceSerial = null;
         this.refreshToken = null;
         this.accessToken = null;
         this.pending = false;
         this.partnerId = null;
      }
      return changed;
   }
}
