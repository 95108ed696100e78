/*
 * Declares the controller the app uses for the selected media server and renderer. It covers
 * discovery and selection, playback and queue commands, device settings, firmware actions,
 * streaming-service accounts and access to the MediaDatabase. Most methods return void, and state
 * comes back later through the single PlayerEventListener passed to setCallbackListener or through
 * the callback given to a call. In the shown code, RendererCallbacks and ServerCallbacks queue
 * calls to it on their handlers, and ServerWaitTask reads getCurrentServer2.
 * ResamplingSettingsListener and SleepSettingsListener implement its nested listener types.
 */
package app.renderer;

import app.browse2.MediaItem;
import app.device.DeviceDetails;
import app.device.DeviceState;
import app.device.DownloadKey;
import app.device.OutputMode;
import app.device.ReleaseInfo;
import app.device.UpgradeKey;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.StringIntListener;
import app.model.ValueListener;

import java.util.ArrayList;

/**
 * High-level controller for the selected server and renderer.
 */
public interface PlayerController {

    /**
     * Event listener interface for player state changes.
     */
    interface PlayerEventListener {
        /**
         * Receives player state changes. It is registered through setCallbackListener.
         */
        void onPlexFriendlyName(String n);
        void onVolumeControlMode(OutputMode n);
        /**
         * Repeat arrives here as an int, matching setRepeat2(int). The Amazon repeat state arrives
         * instead as two separate booleans, onAmazonLoop and onAmazonRepeat1.
         */
        void onRepeatState(int n);
        void onAmazonLoop(boolean n);
        void onAmazonRepeat1(boolean n);
        void onAmazonCanLoop(boolean n);
        void onAmazonCanRepeat1(boolean n);
        /**
         * Unlike the boolean Amazon events, this one carries two ints, a mode and a support value,
         * in one call.
         */
        void onAmazonPlayMode(int mode, int support);
        void onShuffleState(boolean n);
        void onAmazonShuffle(boolean n);
        void onCanShuffle(boolean n);
        void onAmazonCanShuffle(boolean n);
        void onCanRepeat(boolean n);
        void onCanSeek(boolean n);
        void onCanSkipNext(boolean n);
        void onCanSkipPrev(boolean n);
        void onCanPause(boolean n);
        void onMuteState(boolean isMute);
        void onVolume(int n);
        /**
         * Playback state arrives as a bare int code, while the transport commands (play,
         * pausePlayback, stopPlayback) and isStopped sit on the controller side.
         */
        void onPlaybackState(int n);
        void onPlaybackTime(long duration, long maxDuration);
        void onRendererStateChanged();
        void onPlexEnable(boolean n);
        void onPlexCode(String code);
        void onMqaSampleRate(int n);
        void onMqaAuthenticity(String n);
        void onAmazonState(String n);
        void onGeneralMessage(String message, int code, String detail);
        void onAmazonEnable(boolean n);
        void onAmazonInfoJson(String json);
        void onBrivaLorEnable(boolean n);
        void onBrivaLorLoginLink(String url);
        void onBrivaLorReturnState(String url);
        void onPlexSupport(boolean n);
        void onPlaylistFull();
        void onAudioFormat(String n);
        void onDsdMode();
        void onInvertPhase(String n);
        void onDeEmphasis(String n);
        void onFormatConversion(String n);
        void onTrackNumber(String n);
        void onServerStateUpdated();
        void onServerVersionUpdated();
        void onBrivaLorUiSupport(boolean n);
        /**
         * The login URL comes together with a MAC address string, so a handler has both values in
         * one event.
         */
        void onTidalLoginUrl(String tidalUrl, String macAddress);
        void onTidalTokenUpdated();
        void onTidalLoginError(String tidalLoginError);
        void onServerSmbEnable(boolean n);
        void onServerSmbRequestLogin(boolean n);
        void onVeltabexTokenUpdated();
        void onVeltabexLoginError(String veltabexLoginError);
        void onServicesUpdated();
        void onSelectedSource(String n);
        void onBitDepth(String n);
        void onMqaProvenance(String n);
        void onMqaCreatorId(int n);
        void onSamplingRate(String value);
        void onBitRate(String value);
        /**
         * Scan progress arrives as two counts, not a percentage. For example, current 50 and total
         * 200 is a quarter of the way, and a handler must guard against a total of 0 before
         * dividing.
         */
        void onDbScanProgress(int current, int total);
        void onServerDbState(DeviceState n);
        /**
         * Failure events carry a message string and a database path, and onServerDbState reports a
         * DeviceState.
         */
        void onServerDbFailed(String n, String dbPath);
        void onServerUpgradeInfo(UpgradeKey key, String value);
        void onPlaylistUpdated();
        void onRendererStandby();
        void onRendererUpgradeInfo(UpgradeKey key, String value);
        void onRendererUpgradeProgress(int n);
        void onServerUpgradeProgress(int n);
        void onPlexUsername(String username);
        void onPlexAccount(String username, String friendlyName, String email);
        void onPlexEmail(String email);
        void onAmazonListUpdated(int n);
        /**
         * Each list item arrives as its own event with a uri, metadata string and int id.
         * onAmazonListUpdated and onAmazonListItemUpdated are separate events.
         */
        void onAmazonListItem(String uri, String metaData, int id);
        void onAmazonListItemUpdated();
        void onRestoreAudioInfo();
        void onOutputSampleRate(int n);
        void onOutputBitDepth(int n);
        void onMetaText(String msg);
        void onMetaData(String msg);
        void onAmazonMessage(String n);
        void onAmazonUiSupport(boolean n);
        void onAmazonUrl(String url, int index);
        void onChannelChanged();
        void onRadioListUpdated();
        /**
         * Device add and remove events carry DeviceDetails. Its id field is what
         * ServerCallbacks.getCurrentUuid and ServerWaitTask compare against stored UUIDs.
         */
        void onRendererAdded(DeviceDetails deviceDetails);
        void onServerAdded(DeviceDetails deviceDetails);
        void onServerRemoved(DeviceDetails deviceDetails);
        /**
         * Renderer removal carries an extra boolean that onServerRemoved does not have.
         */
        void onRendererRemoved(DeviceDetails deviceDetails, boolean n);
    }

    /**
     * Callback for sleep timer queries.
     */
    interface SleepTimerListener {
        /**
         * SleepSettingsListener implements this. It treats a nonzero first argument with a second
         * argument of 15 or 60 as an idle timeout, and stores anything else as never.
         */
        void onSleepTimer(int enabled, long minutes);
    }

    /**
     * Callback for resampling configuration queries.
     */
    interface ResamplingListener {
        /**
         * ResamplingSettingsListener implements this. It compares type with SettingId.DSD, and it
         * reads sampleRate and bitDepth as label strings that it parses with fromLabel.
         */
        void onResampling(int type, String sampleRate, String bitDepth, String extra);
    }

    /**
     * The playback clock is set with setPlaybackClockSource2(String), and its state is read back
     * through this Callback2.
     */
    void setPlaybackClockListener(Callback2 callback);

    int getServerDbVersion();

    void setCredentialEnabled(String serviceId, boolean enabled);

    void removeMediaServer2(String serverId);

    /**
     * The set*Listener methods return nothing. The state they ask for is reported through the
     * callback or listener passed in.
     */
    void setSpotifyEnableListener(BooleanCallback callback);

    void setInvertPhaseListener(BooleanCallback callback);

    /**
     * The results of this call arrive at the ResamplingListener passed as the last argument, not
     * as a return value.
     */
    void setResamplingDetailCallback(int i, int type, int param2, int param3, ResamplingListener listener);

    void setPlexEnable2(boolean enable);

    void setNetworkLedListener(BooleanCallback callback);

    /**
     * Takes the same int form that onRepeatState reports.
     */
    void setRepeat2(int val);

    String convertDidl(String trackUri, String cacheInfo, int index);

    void setServerName(String name);

    String getVeltabexAppId();

    void setNetworkLed(boolean enabled);

    int getMqaSupportLevel();

    void requestServerState();

    boolean isLuminAmp();

    void setAnalogBalanceListener(ValueListener listener);

    void setMute2(boolean mute);

    boolean isUsFilterSupported();

    void setShuffle2(boolean val);

    /**
     * get*Item calls on the returned database need an SQLiteDatabase from the caller.
     */
    MediaDatabase getMediaDb();

    void rescanServer();

    void setDeemphasisListener(BooleanCallback listener);

    String getSongcastMeta2(String rendererId);

    void setTuneInDetails(String details);

    /**
     * Like the other void get*2 and getAmazon* calls, this returns nothing. PlayerEventListener
     * has a matching onVolume event.
     */
    void getVolume2();

    boolean isExternalClockSupported();

    boolean isLedControlSupported();

    void clearQueue();

    boolean isLuminServer();

    /**
     * RendererCallbacks.connect queues this with the renderer UUID from app settings. It does so
     * after recording any pending volume and clearing renderer state.
     */
    void selectRenderer(String rendererId);

    /**
     * Despite its name, it takes a SleepTimerListener, the type SleepSettingsListener implements.
     */
    void setPositionListener(SleepTimerListener listener);

    void unselectMediaRenderer();

    void getPlexEnable2();

    void setResamplingDetail2(int type, int value1, int value2, int value3, int value4);

    void unselectMediaServer();

    void setLeedhVolumeListener(BooleanCallback listener);

    void setServerNetworkLed(boolean enabled);

    boolean isServerSmbSupported();

    void setScreensaver2(int timerMinutes, int prog);

    String getProductRoom2(String rendererId);

    int[] getCurrentAmazonList2();

    void setDeemphasis2(boolean enabled);

    boolean isPlexSupported();

    void setBrivalorEnable(boolean enable);

    /**
     * The queue-adding methods (playLater, playNext, playNowSelection, addObjectsToPlaylist) take
     * DIDL strings as arrays. They also take checkIdentical and overwrite flags, while playNow
     * takes only the array.
     */
    void playLater(String[] didlArray, boolean checkIdentical, boolean overwrite);

    void restartDiscoveryLoop2();

    void setOutputClockListener(Callback2 callback);

    void setFpBrightnessListener(ValueListener listener);

    void pausePlayback();

    /**
     * Seeks by an absolute number of seconds, unlike seekId, which takes a song id.
     */
    void seekSecondAbsolute(int seconds);

    void play();

    /**
     * ServerCallbacks posts each server firmware call on the server handler and always passes
     * firmware type 0.
     */
    void firmwareProgress(int firmwareType);

    void next();

    /**
     * Returns raw key bytes. credentialSet takes the username and password as plain strings per
     * service id.
     */
    byte[] getCredentialPublicKey();

    boolean isBrivalorUiSupported();

    /**
     * Returns a raw ArrayList, so callers must cast the elements themselves.
     */
    ArrayList searchServer(String param1, String param2, int param3, int param4);

    void previous();

    String getCurrentProductRoom2();

    String getServerSearchCapability();

    void setTidalUserName2(String name);

    boolean isDacRenderer();

    int[] getCurrentRadioList2();

    void setVeltabexConnectListener(BooleanCallback listener);

    void addObjectsToPlaylist(String[] didlArray, Integer listId, boolean insertAfter, boolean checkIdentical, boolean overwrite);

    void setUsbSpdifListener(BooleanCallback listener);

    void stopPlayback();

    void magicAudioFirmwareGetCurrent(int firmwareType);

    void setDigitalAudioListener(ValueListener listener);

    /**
     * This sits beside removeMediaServer2 and removeServerDb. All three take a server id, but they
     * are distinct operations.
     */
    void markMediaServerRemoved2(String serverId);

    boolean isStopped();

    void getAmazonInfo2();

    /**
     * RendererCallbacks.refresh and ServerCallbacks.refresh both queue this, each on its own
     * handler. A refresh from either side therefore runs this same method.
     */
    void doDiscovery2();

    void serverFirmwareDownload(int firmwareType);

    boolean isServerNetworkLedSupported();

    void bgUpdateNonLuminServer(String playlistId, String musicId);

    void setRaatListener(BooleanCallback listener);

    void transportState();

    boolean isInputLabelSupported();

    void setResamplingListener(ValueListener listener);

    MediaItem getCurrentSong2();

    int getCurrentSongId2();

    void receiverPlay();

    boolean hasSelectedRenderer();

    boolean isTidalEnabled2();

    void stopSqlService();

    void credentialSet(String serviceId, String username, String password);

    void setVolume2(int volume);

    void setUltraSonicFilterDsdEnable(boolean enable);

    void setServerNetworkLedListener(BooleanCallback callback);

    void magicAudioCheckNew2(int what);

    void credentialGetAction2(String serviceId);

    void firmwareGetCurrent(int firmwareType);

    void magicAudioProgress(int firmwareType);

    void getAmazonState2();

    ArrayList getRendererList2();

    void setOutputClockSource2(String source);

    void updateInternetRadioList();

    void setAmazonUrl2(String url);

    void setOutputEnable(int output, boolean enable);

    boolean isAmazonSupported();

    ArrayList getMagicAudioRendererList2();

    int getServerState();

    void playNow(String[] didlArray);

    ArrayList getSourceList();

    boolean isMagicAudioSupported();

    void setAnalogBalance2(int value);

    void amazonLogout2();

    void setPublicDns(boolean enable);

    boolean isUsingTidalOAuth2();

    void sendMetadata();

    void restartNetworkDiscovery();

    void getBrivalorAuthState();

    void setAboutStringListener(int index, Callback2 callback);

    void playNext(String[] didlArray, boolean checkIdentical, boolean overwrite);

    void credentialClear(String serviceId);

    boolean isSpotifySupported();

    boolean isDefaultRadioSupported();

    boolean isServerRescanSupported();

    void logoutBrivalor();

    void setLeedhVolumeEnable2(boolean enable);

    String getTidalToken2();

    boolean isVeltabexSupported2();

    void clearAppDisplayMessage2(String message);

    void setPublicDnsListener(BooleanCallback listener);

    void setFpModeListener(ValueListener listener);

    int getTotalUntaggedItems();

    void getSmbLoginSupport();

    /**
     * Removes one song by id. removeObjects takes several ids at once.
     */
    void removeObject(int songId);

    void firmwareCheckNew(int firmwareType);

    void removeObjects(int[] songIds);

    void setPlaybackClockSource2(String source);

    DownloadKey getCurrentSource();

    void switchRadioChannel(int radioId);

    void setDigitalAudioEnable2(int enable);

    void setMqaModeListener(ValueListener listener);

    void setSpotifyEnable2(boolean enable);

    void updateDatabase(String serverId);

    void getAmazonIdArray2();

    void magicAudioDownload(int firmwareType);

    void setAmazonPlayIndex2(int index, boolean play);

    void getAmazonEnable2();

    void setTidalConnectListener(BooleanCallback listener);

    boolean isBrivalorSupported();

    boolean isRaatSupported();

    ArrayList getServerDevices();

    void requestServerName(Callback2 callback);

    void setSpotifyNormalizationListener(BooleanCallback listener);

    ReleaseInfo getRadioChannel(int index);

    void setFpBrightness(int value);

    /**
     * firmwareType is the sixth of seven arguments here, between the OAuth state and the token.
     * Argument order matters because all of them except firmwareType are strings.
     */
    void magicAudioSetOauth(String oauthClientId, String oauthSecret, String oauthRedirect, String oauthScope, String oauthState, int firmwareType, String oauthToken);

    void setUsbSpdifMode(boolean enable);

    void setUltraSonicFilterDsdListener(BooleanCallback callback);

    void setDefaultRadioEnable2(boolean enable);

    int getCurrentRadioId();

    void setSourceByIndex(int sourceIndex);

    boolean isVolumeControlSupported();

    void setRaatEnable(boolean enable);

    void setAmazonEnable2(boolean enable);

    void setFpMode(int mode);

    void credentialRelogin(String SourceName, String sourceNumber);

    void setMqaMode(int mqaMode);

    void setDsd2PcmListener(ValueListener listener);

    void setMaxVolumeListener(ValueListener valueListener);

    void setMagicPlayEnable2(boolean enable);

    void setInvertPhase(boolean enable);

    boolean isServerFpBrightnessSupported();

    void firmwareCheckNewServer(int firmwareType);

    void firmwareProtocol(int firmwareType);

    boolean isLinnSupported();

    void setServerFpBrightnessListener(ValueListener callback);

    /**
     * Pair with serverDbExist to check whether a server database is present before or after
     * removal.
     */
    void removeServerDb(String serverId);

    void seekId(int songId);

    String getServerDbHash();

    void getVolControlDisable2();

    MediaItem parseMediaObject(String didl);

    void setVeltabexConnectEnable2(boolean enable);

    String getTidalUserName2();

    void setSmbEnable(boolean enable);

    DeviceDetails getCurrentRenderer2();

    int getTotalMatchItems(String filter);

    int getMagicAudioVersion();

    int getCurrentSongIndex2();

    void setDsd2Pcm2(int val);

    void getAmazonMetadataList2(int[] ids);

    boolean isLeedhVolumeSupported();

    boolean isSongcastSupported();

    void magicAudioFactoryReset(int firmwareType);

    void setVolControlDisable2(int value);

    /**
     * Unlike the other queue methods, checkIdentical here is a String array, not a boolean. The
     * call also takes an enqueue flag and an album flag.
     */
    void addObjectsWithQueue(String[] didl, Integer selectIndex, boolean enqueue, String[] checkIdentical, boolean overwrite, boolean album);

    boolean isLuminX1();

    boolean isRadioSupported();

    void stopNetwork();

    void startup();

    /**
     * Takes one listener for every PlayerEventListener event.
     */
    void setCallbackListener(PlayerEventListener listener);

    void setProductRoom2(String room);

    void setReceiverSender(String location, String uuid);

    String getTidalCountryCode2();

    /**
     * RendererCallbacks posts each renderer firmware call on the renderer handler and always
     * passes firmware type 0.
     */
    void magicAudioProtocol(int firmwareType);

    void setExternalClockEnable2(boolean enable);

    boolean subscribeLinnService();

    void setResampling2(int val);

    void playNowSelection(String[] didlArray, boolean checkIdentical, boolean overwrite);

    MediaItem getAmazonItem2(int index);

    boolean isVeltabexConnectSupported();

    void setTidalConnectEnable2(boolean enable);

    String getAlbumRoot(String albumId);

    void setAnalogOutputLevel2(int level);

    boolean searchUpnpDevice(String address, String port);

    int[] getCurrentPlaylist2();

    void setSpotifyNormalization2(boolean enable);

    void setSmbLoginSupport(boolean enable);

    boolean isAmazonUiSupported();

    boolean serverDbExist(String serverId);

    void setAnalogOutputLevelListener(ValueListener listener);

    void setInputLabel2(int inputId, String label);

    boolean isTidalConnectSupported();

    void setAmazonUrlListener(StringIntListener listener);

    void setAmazonPlayModeListener(Callback2 callback);

    void credentialServiceLogin(String serviceId);

    void getBrivalorAuthCode();

    String getSongcastSender2();

    /**
     * ServerWaitTask compares the id of the returned server with the last UPnP server UUID,
     * case-insensitively. It treats null as no server being current.
     */
    DeviceDetails getCurrentServer2();

    String getVeltabexUserName2();

    void magicAudioFirmwareUpgrade(int firmwareType);

    void getPlexUserInfo2();

    void setOutputEnableListener(int output, ValueListener valueListener);

    void getAmazonMessage2();

    boolean isAnalogBalanceSupported();

    void release();

    ArrayList getSongcastDevices();

    void magicAudioCheckNew(int what);

    int getRendererMaxCount();

    void setMagicPlayListener(BooleanCallback listener);

    MediaItem getPlaylistItem2(int index);

    void setSongcastModeListener(BooleanCallback callback);

    void setMaxVolume2(int maxVolume);

    boolean isServerSmbRequestLoginSupported();

    /**
     * ServerCallbacks.connect queues this with the saved server UUID, after turning off offline
     * mode and clearing the server selection.
     */
    void setCurrentServer2(String serverId);

    void removeMediaRenderer2(String rendererId);

    void setDefaultRadioListener(BooleanCallback callback);

    void setStandby2(boolean standby);

    boolean isVeltabexEnabled2();

    void getTime();

    void magicAudioDownloadUpgrade(int firmwareType);

    boolean subscribeLuminServerService();

    void setSongcastMode2(boolean enable);

    void getPlexCode2();

    void setServerFpBrightness(int value);

    void firmwareUpgrade(int firmwareType);

    void serverFactoryReset(int firmwareType);

    void unsubscribeLinnService();

    void setAboutStringListener2(int index, Callback2 listener);

    String getVeltabexToken2();

    void unsubscribeLuminServerService();

    String getTuneInLoginName();

    boolean isLuminD3();

    void getMute2();

    /**
     * Both listId and songId are boxed Integers, so either may be passed as null.
     */
    ArrayList findPlaylistIdsFor(String[] didlArray, Integer listId, Integer songId);

    /**
     * Takes three booleans in one call, and setAmazonPlayModeListener reports through a Callback2.
     * The event side splits Amazon play mode into onAmazonPlayMode and separate loop, repeat and
     * shuffle booleans.
     */
    void setAmazonPlayMode2(boolean first, boolean second, boolean third);

    boolean isLuminSupportDsd256();

    void getBrivalorEnable();

    boolean isTidalSupported2();

    void serverFirmwareDownloadUpgrade(int firmwareType);

    /**
     * Takes the server list as one String and returns an int.
     */
    int analyzeServer(String serverList);

    void getSmbEnable();

    void setTidalToken2(String tokenId);
}
