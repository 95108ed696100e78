/*
 * Wraps a native controller, loaded from the platinum-jni library, behind a lazily created
 * singleton. Playback, queue, source, server browsing, device settings and service logins are
 * exposed as thin Java methods over private static natives. getInstance runs _init once and keeps
 * the returned handle, which only the discovery methods pass back down; Reset clears the native
 * side and drops the singleton, so the next getInstance initialises again. Many renderer
 * operations first call getCurrentRenderer and, when no renderer is selected, do nothing or return
 * a default such as null, false, 0 or -1; server operations check getCurrentServer the same way.
 * Many get methods return void, so what they query does not come back through these calls.
 */
package com.velvenia;

import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;
import com.velrevo.platinum.RadioChannel;
import com.velrevo.platinum.SourceRef;

public class LuminController {

/**
 * Volatile so that the unlocked null check in getInstance sees a fully built instance published by
 * another thread; the double-checked locking below depends on it.
 */
private static volatile LuminController controller = null;
private final String TAG = this.getClass().getName();
/**
 * Native handle returned by _init and fixed for the life of this instance. Only doDiscovery,
 * doDiscoveryLoop and restartDiscoveryLoop pass it to native code, and getController hands it out
 * unchanged.
 */
private final long cSelf; 
/**
 * Private so that instances come only from getInstance, which supplies the handle from _init.
 */
private LuminController(long ptr){
	this.cSelf = ptr;
}

/**
 * Tears down native state with _clearInstance before nulling the singleton, so the next
 * getInstance call runs _init again and gets a new handle. It takes no lock, unlike getInstance.
 * Any instance obtained before the reset keeps its old cSelf value.
 */
public static void Reset()
{
	_clearInstance();
	controller = null;
}

/**
 * The first check skips the lock once the instance exists. The second check, made inside the class
 * lock, stops two threads that both saw null from each calling _init. Example: threads A and B
 * both pass the outer check; A enters first and builds the instance, then B sees it non-null
 * inside the lock and returns A's instance.
 */
public static LuminController getInstance() {
	if(controller == null){
		synchronized (LuminController.class) {
			if(controller == null){
				long ptr = _init();
				controller = new LuminController(ptr);
			}
		}
	}
	return controller;
}

static {
      // Runs once at class initialisation, before any native method can be called, so every native
      // declared below binds to platinum-jni. If the library cannot be loaded, an
      // UnsatisfiedLinkError is thrown and the class cannot be used.
      System.loadLibrary("platinum-jni");
}

/**
 * Returns 0 without touching native code when no renderer is selected, so a result of 0 also
 * covers the no-renderer case.
 */
public int GetMagicAudioVersion(){
	
	if(getCurrentRenderer() == null)
		return 0;
	
	return _getMagicAudioVersion();
}

public void SetMagicAudioVersion(int version){
	if(getCurrentRenderer() == null){
		return;
	}
	
	 _setMagicAudioVersion(version);
}
    
 /**
  * Looks up album art with at most two browses of the current server, each asking for one entry
  * from offset 0. If the first result's album art is non-empty, it is returned at once. Otherwise
  * the object id of that result is browsed again and the second result's album art is returned as
  * it is, which may be null or empty. Null comes back when no server is selected or either browse
  * returns null. Assumes each non-null browse result holds at least one entry.
  */
 public String UpnpDeepSearch(String objectId)
 {
	DeviceData server = getCurrentServer();
	if (server != null)
	{	
		MediaObject[] wrapper = _browseServer(server,objectId,0,1);
		if (wrapper != null)
		{
			MediaObject mo = wrapper[0];
			String album = mo.getAlbumArt();
			if(album != null && !album.isEmpty())
				return mo.getAlbumArt();
			
			String oid = mo.getObjectId();
			
			wrapper = _browseServer(server,oid,0,1);
			if (wrapper != null)
			{
				album = wrapper[0].getAlbumArt();
				return album;
			}
		}
	}
	return null;
 }
 

 /**
  * Returns -1 without a renderer; GetCurrentChannelInRadio below reads the same native value with
  * the same default.
  */
 public int GetCurrentRadioID(){
	 if(getCurrentRenderer() == null){
		 return -1;
	 }
	 return _getCurrentRadioID();
 }
 
 /**
  * Issues _setTuneInLoginAction only when a renderer is selected and _isMagicAudioSupported is
  * true. Nothing is returned, so callers cannot tell whether the call went out.
  */
 public void UpdateInternetRadioChannelList(){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	 if(!_isMagicAudioSupported())
		 return;
	 _setTuneInLoginAction();
 }
 
 /**
  * The song id is forwarded unchanged to _radiochangeChannel; without a renderer the switch is
  * dropped silently.
  */
 public void SwitchRadioChannel(int songID){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _radiochangeChannel(songID);
 }

 /**
  * Wraps the string array from _getChannelInRadio in a RadioChannel. Null comes back both for no
  * renderer and for a null array, so the two cases look alike to the caller.
  */
 public RadioChannel GetRadioChannel(int index){
	 if(getCurrentRenderer() == null)
		 return null;
	 String[] channel = _getChannelInRadio(index);
	 if(channel == null){
		 return null;
	 }
	 return new RadioChannel(channel);
 }

 /**
  * Calls the same native as GetCurrentRadioID, so the two return the same value and the same -1
  * default.
  */
 public int GetCurrentChannelInRadio(){
	 if(getCurrentRenderer() == null)
		 return -1;
	 return _getCurrentRadioID();
 }
 
 /**
  * Forwards authCode to _setTuneInDetails only when a renderer is selected; otherwise the code is
  * dropped without any signal.
  */
 public void SetTuneInDetailsActions(String authCode){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _setTuneInDetails(authCode);
 }

 /**
  * This and the output enable calls below have no renderer check, so they reach native code even
  * when nothing is selected.
  */
 public String GetTuneInLoginName(){
	 return _getTuneInID();
 }
 
 public void SetOutputEnable(int index, boolean enable){
	 _setOutputEnable(index, enable);
 }

 /**
  * Returns void, so the enable state for the given index does not come back through this call.
  */
 public void GetOutputEnable(int index){
	 _getOutputEnable(index);
 }
 
 public void amazonLogout(){
	 _amazonLogout();
 }

 /**
  * Queried from native code on every call rather than cached. Each guard in this class therefore
  * sees the selection as it is at that moment, at the cost of one native call per guard.
  */
 public DeviceData getCurrentRenderer(){
	 return _getCurrentRenderer();
 }

 /**
  * This method and the transport calls below (Play, Pause, Previous, Next and the four seeks)
  * share one pattern: with no renderer they return silently, otherwise they forward to the
  * matching native.
  */
 public void Stop(){

	 if(getCurrentRenderer() == null)
		 return;
	 _stop();

 }
 
 public void Play(){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _play();
 }

 public void Pause(){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _pause();
 }

 public void Previous(){

	 if(getCurrentRenderer() == null)
		 return;
	 _previous();
 }

 public void Next(){
 
	 if(getCurrentRenderer() == null)
		 return;
	 _next();
 }
 
 /**
  * Takes the id as text and calls _seekId, while SeekIndex takes a number and calls _seekIndex;
  * the two go to different natives.
  */
 public void SeekID(String id){

	 if(getCurrentRenderer() == null)
		 return;
	 _seekId(id);

 }

 public void SeekIndex(int idx){

	 if(getCurrentRenderer() == null)
		 return;
	 
	 _seekIndex(idx);
 }
 
 public void SeekSecondAbsolute(int sec){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _seekSecondAbsolute(sec);
 }
 
 public void SeekSecondRelative(int sec){
 
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _seekSecondRelative(sec);
 }
 /**
  * No renderer check; returns whatever _DIDLConvert yields for the URL, name and type, unchanged.
  */
 public String DIDLConvert(String itemUrl, String name, int type)
 {
	 return _DIDLConvert(itemUrl,name,type);
 }

 /**
  * Queues with multi_play set to true and position -1. That is the append path in
  * AddObjectsToQueue, which sends -1 as the target id whenever the playlist count is not -1.
  */
 public boolean PlayNow(String[] itemUrl){
	 return AddObjectsToQueue(itemUrl, -1, true);
 }

 /**
  * Same as PlayNow except that multi_play is false, so the native playerNow argument is false.
  */
 public boolean PlayLater(String[] itemUrl){
	 return AddObjectsToQueue(itemUrl, -1, false);
 }

 /**
  * With an empty playlist there is no current song to insert after, so the call falls back to
  * PlayLater. Otherwise it passes getCurrentSongIndex() + 1; because that position is not -1,
  * AddObjectsToQueue replaces it with the current song id. Example: a current index of 3 gives
  * position 4, and the native call receives the current song id, not 4.
  */
 public boolean PlayNext(String[] itemUrl){
	 
	 if(_getPlaylistCount() == 0){
		 return PlayLater(itemUrl);
	 }

	 return AddObjectsToQueue(itemUrl, getCurrentSongIndex() + 1, false);
 }

 /**
  * ClearQueue runs first and does nothing without a renderer, and PlayNow then returns false. A
  * false result therefore means the queue was left untouched.
  */
 public boolean ReplaceAndPlay(String[] itemUrl){
	 ClearQueue();
	 return PlayNow(itemUrl);
 }
 
 /**
  * Returns true as soon as the native removal is issued; false means only that no renderer was
  * selected, not that the id was missing.
  */
 public boolean RemoveObjects(int songID){
	 
	 if(getCurrentRenderer() == null)
		 return false;
	 _removeMedia(songID);
	 return true;
 }

 /**
  * Batch form of the same removal: the whole id array goes to native code in one call, and true or
  * false means the same as in the single-id version.
  */
 public boolean RemoveObjects(int[] songID){
	 if(getCurrentRenderer() == null)
		 return false;
	 _removeMediaInBatch(songID);
	 return true;
 }
 
 /**
  * Unlike AddObjectsToQueue, this passes position through unchanged as the native id argument;
  * insertTo is always true and multi_play becomes playerNow.
  */
 public boolean AddObjectsToPosition(String[] itemUrl, int position, boolean multi_play){
	 if(getCurrentRenderer() == null)
		 return false;
	 _openMediaInBatch(itemUrl, position, true, multi_play);
	 return true;
 }

 /**
  * Converts each MediaObject to its DIDL string with getDIDL, keeping array order, then queues
  * them all in one native call. Expects a non-null array of non-null objects; a zero-length array
  * still reaches native code as an empty batch.
  */
 public boolean AddObjectsToQueue(MediaObject[] itemWrapper, int position, boolean multi_play){
	 if(getCurrentRenderer() == null)
		 return false;
	 
	 // the given position only decides between the current song id and -1
	 int index = -1;
	 // Example: position -1 with a playlist of 5 sets index to 5, and the next line turns any
	 // value other than -1 into -1, so the items go in with id -1. Any other position leaves index
	 // at -1, which selects _getCurrentSongId. If _getPlaylistCount itself returns -1, the current
	 // song id is used as well.
	 if(position == -1){
		 index = _getPlaylistCount();
	 }
	 index = (index == -1) ? _getCurrentSongId() : -1;
	 
	 String[] itemList = new String[itemWrapper.length];
	 for(int i = 0 ; i < itemWrapper.length ;  i++)
	 {
		 itemList[i] = itemWrapper[i].getDIDL();
	 }
	 _openMediaInBatch(itemList, index, true, multi_play);
	 return true;
 }

 /**
  * Same id selection as the MediaObject overload, but takes ready-made strings and rejects a null
  * array with false before any native queue call.
  */
 public boolean AddObjectsToQueue(String[] itemUrl, int position, boolean multi_play){
	 if(getCurrentRenderer() == null)
		 return false;
	 
	 if(itemUrl == null)
		 return false;
	 
	 // the given position only decides between the current song id and -1
	 int index = -1;
	 if(position == -1){
		 index = _getPlaylistCount();
	 }
	 index = (index == -1) ? _getCurrentSongId() : -1;
	 // insertTo is fixed to true here; multi_play is passed on as the native playerNow flag.
	 _openMediaInBatch(itemUrl, index, true, multi_play);
	 return true;
 }
 
 /**
  * The song id and the song index come from separate natives: getCurrentSong and the queue id
  * selection use the id, while PlayNext uses the index.
  */
 public int getCurrentSongId(){
	 return _getCurrentSongId();
 }
 
 public int getCurrentSongIndex(){
	 return _getCurrentSongIndex();
 }
 
 /**
  * A negative current id leaves nothing to look up, so null is returned without a second native
  * call. Otherwise the id goes to _getPlaylistItem rather than to the index-based
  * _getPlaylistItemByIdx.
  */
 public MediaObject getCurrentSong(){
	 int index = _getCurrentSongId();
	 if (index < 0)
		 return null;
	 return _getPlaylistItem(index);
 }
 
 /**
  * Returns 0 when no renderer is selected, the same as a native maximum of 0.
  */
 public int GetRendererMaxCount(){
	 if(getCurrentRenderer() == null)
		 return 0;
	 return _getTrackMax();
 }
 
 public int GetServerState(){
	 return _getServerState();
 }

 public DeviceData getCurrentServer(){
	 return _getCurrentServer();
 }

 /**
  * Asks native code directly through _rendererSelected, whereas the guards elsewhere test
  * getCurrentRenderer for null; the two come from separate natives.
  */
 public boolean HasSelectedRenderer(){
	 return _rendererSelected();
 }

 /**
  * Neither this nor the item lookups below check for a renderer; they go straight to native code.
  */
 public int[] getCurrentPlaylist(){
	 return _getCurrentPlaylist();
 }

 /**
  * This and getPlaylistItemByIndex use different natives: this one is the lookup that
  * getCurrentSong feeds a song id into, and the next one takes an index.
  */
 public MediaObject getPlaylistItem(int index){
	 return _getPlaylistItem(index);
 }

 public MediaObject getPlaylistItemByIndex(int index){
	 return _getPlaylistItemByIdx(index);
 }
 
 /**
  * The device lists come straight from native code with no selection check.
  */
 public DeviceData[] getRendererList(){
	 return _getRendererList();
 }

 public DeviceData[] getSongcastList(){
	 return _getSongcastList();
 }

 public DeviceData[] getServerList(){
	 return _getServerList();
 }
 
/**
 * Removes the whole queue in one native call and is skipped without a renderer; ReplaceAndPlay
 * relies on that before calling PlayNow.
 */
public void ClearQueue(){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _removeAllMusics();
 }
 
 public boolean SearchUPNPDevice(String UPNPDevice, String UUID){
	 return _searchUPNPDevice(UPNPDevice, UUID);
 }

 /**
  * Returns the native result only when a renderer is selected, otherwise false without
  * subscribing; the unsubscribe counterparts below return nothing either way.
  */
 public boolean SubscribeLuminServerService(){
	 if(getCurrentRenderer() != null)
		 return _subscribeLuminServerService();
	 return false;
 }
 
 public boolean SubscribeLinnService(){
	  if(getCurrentRenderer() != null)
	 		return _subscribeLinnService();
	  return false;
}

 public void UnsubscribeLuminServerService(){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _unsubscribeLuminServerService();
 }

 public void UnsubscribeLinnService(){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _unsubscribeLinnService();
 }
 
 /**
  * These capability checks call native code without testing for a renderer, so what they answer
  * when nothing is selected is decided on the native side alone.
  */
 public boolean IsLuminAmp(){
	 return _isLuminAmp();
 }

 public boolean IsLuminX1(){
	 return _isLuminX1();
 }

 public boolean IsLuminD3(){
	 return _isLuminD3();
 }

 public boolean IsLuminServer(){
	 return _isLuminserver();
 }

 public boolean IsLuminDAC(){
	 return _isLuminDAC();
 }

 public boolean IsVeltabexConnectSupport(){
	 return _isVeltabexConnectSupport();
 }

 public boolean IsRAATSupport(){
	 return _isRAATSupport();
 }

 public boolean IsLinnSupport(){
	 return _isLinnSupport();
 }

 public boolean IsSpotifySupport()
 {
	 return _isSpotifySupport();
 }
 
 public boolean IsPlexSupport()
 {
	 return _isPlexSupport();
 }
 
 public boolean isVeltabexSupported()
 {
	 return _isVeltabexSupported();
 }
 
 public boolean isTidalSupported()
 { 
	 return _isTidalSupported();
 }
 
 public boolean IsTidalConnectSupport()
 {
	 return _isTidalConnectSupport();
 }
 
 public boolean IsDefaultRadioSupport()
 {
	 return _isDefaultRadioSupport();
 }

 public boolean IsSongcastSupport(){
	 return _isSongcastSupport();
 }

 public boolean IsRadioSupported(){
	 return _isRadioSupported();
 }

 public boolean IsVolumeControlSupport(){
	 return _isVolumeControlSupport();
 }
 
 public boolean IsLEDControl(){
	 return _isLEDControl();
 }

 /**
  * This method and IsMagicAudioSupported both call _isMagicAudioSupported, so the two names give
  * the same answer.
  */
 public boolean IsCurrentRendererMagicAudioSupported(){
	 return _isMagicAudioSupported();
 }

 public boolean IsMagicAudioSupported(){
	 return _isMagicAudioSupported();
 }
 
 public boolean IsAnalogBalanceSupport(){
	 return _isAnalogBalanceSupport();
 }
 
 public boolean IsLeedhVolumeSupport(){
	 return _isLeedhVolumeSupport();
 }
 
 public boolean IsUSFilterSupport(){
	 return _isUSFilterSupport1();
 }
 
 public boolean IsLuminSupportDSD256(){
	 return _isLuminSupportDSD256();
 }

 /**
  * Returns an int rather than a boolean; the native value reaches the caller unconverted.
  */
 public int IsMQASupport(){
	 return _isMQASupport();
 }
 
/**
 * Needs a selected server, which is passed to _TotalMatch with the keywords; otherwise it returns
 * 0, so a real count of 0 and no server look the same.
 */
public int GetTotalMatchItem(String keywords){
	 DeviceData server = getCurrentServer();
	 if (server != null)
	 {
		int total = _TotalMatch(server, keywords);
		return total;
	 }
	 return 0;
 }

/**
 * Has no server check, and the container id goes to native code as a plain string with no
 * DeviceData attached.
 */
public int SearchTotalItem(String ContainerID, String search){
	 return _SearchTotalMatch(ContainerID, search);
}

/**
 * Returns null when no server is selected or the native result is null; otherwise the native array
 * is returned as it is, with start and count passed through for paging.
 */
public MediaObject[] SearchServer(String ContainerID, String search, int start, int count){
	DeviceData server = getCurrentServer();
	if (server != null)
	{
		MediaObject[] wrapper = _searchServer(server,ContainerID,search,start,count);
		if (wrapper == null)
			return null;
		return wrapper;
	}
	return null;
}

/**
 * Passes objectId, start and count to _browseServer for the current server and returns the native
 * array unchanged, or null when no server is selected or the native returns null. UpnpDeepSearch
 * uses the same native with start 0 and count 1.
 */
public MediaObject[] BrowseServer(String objectId, int start, int count)
{
	DeviceData server = getCurrentServer();
	if (server != null)
	{
		MediaObject[] wrapper = _browseServer(server,objectId,start,count);
		if (wrapper == null)
			return null;
		for(int i=0; i < wrapper.length; i++)
		{
		}
		return wrapper;
	}
	return null;
}

/**
 * Skipped without a renderer; nothing is returned.
 */
public void RefreshDevice(){
	 
	 if(getCurrentRenderer() == null)
		 return;
	 _refreshDevice();
 }
 
/**
 * Both time readers return 0 with no renderer, which cannot be told apart from a real zero
 * position or duration.
 */
public int GetCurrentTime(){
	 if(getCurrentRenderer() == null)
		 return 0;
	 return _getCurrentTime();
}

public int GetDuration(){
	 if(getCurrentRenderer() == null)
		 return 0;
	 return _getDuration();
}

/**
 * Issues two native queries in order, media info then position info; neither returns a value here.
 */
public void GetCurrentMediaInformation(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getMediaInfo();
	 _getPosInfo();
}

/**
 * Selects the source by index, while SetSourcebyType selects by a type string; both are skipped
 * without a renderer.
 */
public void SetSourcebyIndex(int index){
	 
	 if(getCurrentRenderer() == null)
		 return;

	 _setSourcebyIdx(index);
}

public void SetSourcebyType(String type){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _setSourcebyType(type);
}

/**
 * Has no renderer guard, unlike the source setters and GetCurrentSourceRef.
 */
public int GetCurrentSourceIndex(){
	 return _getSourceIdx();
}

/**
 * Builds a SourceRef from the string array describing the selected source; returns null when no
 * renderer is selected or no array comes back.
 */
public SourceRef GetCurrentSourceRef(){
	
	if (getCurrentRenderer() == null)
	{
		return null;
	}
	
	String type[] = _getSelectedSourceType();
	
	if (type == null){
		return null;
	}
	SourceRef ref = new SourceRef(type);
	return ref;
}

/**
 * Reads the source count, then a flat string array holding three entries per source, and cuts it
 * into count SourceRef objects. A count of zero or less, a null array, or an array shorter than
 * count * 3 gives null. Example: count 2 needs at least 6 entries; source 0 uses entries 0, 1 and
 * 2, source 1 uses 3, 4 and 5, and anything past entry 5 is ignored.
 */
public SourceRef[] GetSourceMap(){
	
	if(getCurrentRenderer() == null)
	{
		return null;
	}
	
	int count = _getSourceCount();
	
	if (count <= 0)
		return null;
	
	String arrayList[] = _getSourceMap();
	
	if (arrayList == null || arrayList.length < (count * 3)){
		return null;
	}
	SourceRef[] sourceList = new SourceRef[count];
	
	for (int i= 0; i < count; i++){
		sourceList[i] = new SourceRef(arrayList[i * 3],
									  arrayList[(i * 3) + 1],
									  arrayList[(i * 3) + 2]);
	}
	
	return sourceList;
}
	
/**
 * Calls the native unselect only when a renderer is currently selected.
 */
public void UnselectMediaRenderer(){
	 if(getCurrentRenderer() == null)
		 return;
	 _unselectMediaRenderer();
 }

/**
 * A null or empty uuid is ignored before any native call; removeMediaServer and
 * removeMediaRenderer apply the same rule.
 */
public void markMediaServerRemoved(String uuid){
	 if(uuid == null || (uuid != null && uuid.isEmpty()))
		 return;
	 _markMediaServerRemoved(uuid);
 }
 
 public void removeMediaServer(String uuid){
	 if(uuid == null || (uuid != null && uuid.isEmpty()))
		 return;
	 _removeServer(uuid);
 }
 
/**
 * Skips the native call when the requested uuid equals the current server's UUID, so repeating a
 * selection costs only the lookup. The comparison is an exact String.equals on the device's UUID;
 * a null uuid never matches and is passed on to native code.
 */
public void setCurrentServer(String uuid){

	 DeviceData device = getCurrentServer();
	 if(device != null && device.getUUID().equals(uuid)){
		 return;
	 }
	 
	 _setCurrentServer(uuid);
}

/**
 * Same short-circuit as setCurrentServer, tested against the current renderer instead.
 */
public void setCurrentRenderer(String uuid){

	 DeviceData device = getCurrentRenderer();
	 if(device != null && device.getUUID().equals(uuid)){
		 return;
	 }
	 
	 _setCurrentRenderer(uuid);
}

public void removeMediaRenderer(String uuid){
	 if(uuid == null || (uuid != null && uuid.isEmpty()))
		 return;
	 _removeRenderer(uuid);
}

/**
 * Forwards straight to _stopNetwork whether or not anything is selected.
 */
public void stopNetwork(){
	 _stopNetwork();
}

public void setPublicDNS(boolean enable){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _setPublicDNS(enable);
}

/**
 * Guarded by the server rather than the renderer: unselects only when a server is selected.
 */
public void UnselectMediaServer(){
	 if(getCurrentServer() == null)
		 return;
	 _unselectMediaServer();
}

public void setInputLabel(int index, String name){
	 if(getCurrentRenderer() == null)
		 return;
	 _setInputLabel(index, name);
}

public boolean IsInputLabelSupport(){
	 return _isInputLabelSupport();
}

/**
 * Returns null when no server is selected. GetServerDBHash and GetServerDBVersion below have no
 * such check.
 */
public String GetServerSearchCapability(){
	 if(getCurrentServer() == null){
		 return null;
	 }
	 return _getSearchCap();
}

public String GetServerDBHash(){
	 return _getServerDBHash();
}

public int GetServerDBVersion(){
	 return _getServerDBVersion();
}
 
/**
 * Reading and writing the room name need a renderer; getProductRoom looks a name up by udn with no
 * guard.
 */
public String getCurrentProductRoom(){
	 if(getCurrentRenderer() == null){
		 return null;
	 }
	 return _getCurrentProductRoom();
}

public void setProductRoom(String name){
	 if(getCurrentRenderer() == null){
		 return;
	 }
	 _setProductRoom(name);
}

public String getProductRoom(String udn){
	 return _getProductRoom(udn);
}

public String getSongcastMeta(String sender){
	 return _getSongcastMeta(sender);
}

public String getSongcastSender(){
	 return _getSongcastSender();
}

/**
 * The four credential actions are dropped silently without a renderer, and none returns a result.
 * credentialGetPublicKey has no guard and returns the native byte array directly.
 */
public void credentialGetAction(String service){
	 if(getCurrentRenderer() == null)
		 return;
	 _credentialGetAction(service);
}

public void credentialSetAction(String service, String username, String password){
	 if(getCurrentRenderer() == null)
		 return;
	 _credentialSetAction(service, username, password);
}

public void credentialSetEnabledAction(String service, boolean flag){
	 if(getCurrentRenderer() == null)
		 return;
	 _credentialSetEnabledAction(service, flag);
}

public void credentialClearAction(String service){
	 if(getCurrentRenderer() == null)
		 return;
	 _credentialClearAction(service);
}

public byte[] credentialGetPublicKey(){
	 return _credentialGetPublicKey();
}

public void clearAppDisplayMessage(String appid){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	 _clearAppDisplayMessage(appid);
}

public void getAppDisplayMessage(){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	 _getAppDisplayMessage();
}

/**
 * Passes all seven arguments to _setOauth in the same order, with expire as an int, and only when
 * a renderer is selected.
 */
public void MagicAudioSetOauthActions(
		String clientId,
		String clientSecret,
		String authcode,
		String access_Token,
		String refresh_Token,
		int expire,
		String redirectUrl){
	 
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	 
	_setOauth(clientId, clientSecret, authcode, access_Token, refresh_Token, expire, redirectUrl);
}

/**
 * The clock source getters here return void, so the value does not come back through them; the
 * setters pass their string through unchanged. All are skipped without a renderer.
 */
public void getOutputClockSource(){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_getOutputClockSource();
}

public void setOutputClockSource(String ClockSourceStr){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_setOutputClockSource(ClockSourceStr);
}

public void getPlaybackClockSource(){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_getPlaybackClockSource();
}

public void setPlaybackClockSource(String ClockSourceStr){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_setPlaybackClockSource(ClockSourceStr);
}

public boolean IsExternalClockSupport(){
	return _isExternalClockSupport();
}

public void getExternalClockEnable(){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_getExternalClockEnable();
}

public void setExternalClockEnable(boolean enable){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	_setExternalClockEnable(enable);
}

/**
 * Guarded by the current server, whereas IsServerRescanSupport below has no guard.
 */
public void LuminServer_RescanAction(){
	 if(getCurrentServer() == null)
		 return;
	_luminServer_RescanAction();
}
		
public boolean IsServerRescanSupport(){

	return _isServerRescanSupport();
}

public void getMagicAudioVer(){
	if(getCurrentRenderer() == null)
	{
		return;
	}		 

	_getMagicAudioVer();
}

/**
 * The server firmware calls pass flag straight through with no selection check; the one exception
 * is LuminServer_FirmwareProtocol, which needs a current server.
 */
public void LuminServer_FirmwareCheckNew(int flag){
	_luminServer_FirmwareCheckNew(flag);
}
 		
public void LuminServer_FirmwareDownload(int flag){
	_luminServer_FirmwareDownload(flag);
}

public void LuminServer_FirmwareDownloadUpgrade(int flag){
	_luminServer_FirmwareDownloadUpgrade(flag);
}
 		
public void LuminServer_FirmwareFactoryReset(int flag){
	 _luminServer_FirmwareFactoryReset(flag);
}
 		
public void LuminServer_FirmwareGetCurrent(int flag){
	 _luminServer_FirmwareGetCurrent(flag);
}
 		
public void LuminServer_FirmwareLastCheckNew(int flag){
	_luminServer_FirmwareLastCheckNew(flag);
}
 		
public void LuminServer_FirmwareProgress(int flag){
	_luminServer_FirmwareProgress(flag);
}

/**
 * The only firmware call in this group with a guard, and it checks the server rather than the
 * renderer.
 */
public void LuminServer_FirmwareProtocol(int flag){
	 
	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_FirmwareProtocol(flag);
}
 		
public void LuminServer_FirmwareUpgrade(int flag){
	 _luminServer_FirmwareUpgrade(flag);
}

/**
 * Same shape as the server firmware group: flag is passed through with no check, except in
 * MagicAudio_FirmwareProtocol, which requires a renderer.
 */
public void MagicAudio_FirmwareCheckNew(int flag){
	_magicAudio_FirmwareCheckNew(flag);
}

public void MagicAudio_FirmwareDownload(int flag){
	_magicAudio_FirmwareDownload(flag);
}

public void MagicAudio_FirmwareDownloadUpgrade(int flag){
	_magicAudio_FirmwareDownloadUpgrade(flag);
}

public void MagicAudio_FirmwareFactoryReset(int flag){
	_magicAudio_FirmwareFactoryReset(flag);
}

public void MagicAudio_FirmwareGetCurrent(int flag){
	_magicAudio_FirmwareGetCurrent(flag);
}

public void MagicAudio_FirmwareLastCheckNew(int flag){
	_magicAudio_FirmwareLastCheckNew(flag);
}

public void MagicAudio_FirmwareProgress(int flag){
	_magicAudio_FirmwareProgress(flag);
}

public void MagicAudio_FirmwareProtocol(int flag){
	 
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _magicAudio_FirmwareProtocol(flag);
}

public void MagicAudio_FirmwareUpgrade(int flag){
	_magicAudio_FirmwareUpgrade(flag);
}
 		
/**
 * getAboutString needs a renderer and LuminServer_GetAboutString needs a server; both pass flag
 * through and return nothing.
 */
public void getAboutString(int flag){
	 if(getCurrentRenderer() == null)
	 {
		 return;
	 }
	 
	 _getAboutString(flag);
}
 		
public void LuminServer_GetAboutString(int flag){
	 
	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_GetAboutString(flag);
}
 		
/**
 * Every LuminServer_ action from here through LuminServer_SetServerNetworkLEDAction returns
 * silently when no server is selected. The IsServer checks that follow have no guard.
 */
public void LuminServer_SetSMBEnableAction(boolean flag){
	 
	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_SetSMBEnableAction(flag);
}

public void LuminServer_GetSMBEnableAction(){
	 if(getCurrentServer() == null)
		 return;
	 _luminServer_GetSMBEnableAction();
}

public void LuminServer_SetSMBLoginSupportAction(boolean flag){
	 
	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_SetSMBLoginSupportAction(flag);
}
 		
public void LuminServer_GetSMBLoginSupportAction(){
	 if(getCurrentServer() == null)
		 return;

	_luminServer_GetSMBLoginSupportAction();
}
 		
public void LuminServer_SetServerNameAction(String severName){
	 
	 if(getCurrentServer() == null)
		 return;

	_luminServer_SetServerNameAction(severName);
}
 		
public void LuminServer_GetServerNameAction(){
	 
	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_GetServerNameAction();
}
 		
public void LuminServer_GetServerStateAction(){
	 if(getCurrentServer() == null)
		 return;
	  _luminServer_GetServerStateAction();
}
 		
public void LuminServer_GetServerFPBrightnessAction(){

	 if(getCurrentServer() == null)
		 return;
	 
	 _luminServer_GetFPBrightnessAction();
}

public void LuminServer_SetServerFPBrightnessAction(int brightness){
	 if(getCurrentServer() == null)
		 return;

	_luminServer_SetFPBrightnessAction(brightness);
}
 		
public void LuminServer_GetServerNetworkLEDAction(){
	 if(getCurrentServer() == null)
		 return;
	 _luminServer_GetNetworkLEDAction();
}
 		
public void LuminServer_SetServerNetworkLEDAction(boolean turnon){
	 if(getCurrentServer() == null)
		 return;

	 _luminServer_SetNetworkLEDAction(turnon);
}

public boolean IsServerSMBSupport(){
	return _isServerSMBSupport();
}
 		
public boolean IsServerSMBRequestLoginSupport(){
	return _isServerSMBRequestLoginSupport();
}

public boolean IsServerFPBrightnessSupport(){
	return _isServerFPBrightnessSupport();
}

public boolean IsServerNetworkLEDSupport(){
	return _isServerNetworkLEDSupport();
}

/**
 * No renderer check, unlike setBrivaLorEnable and getBrivaLorEnable.
 */
public void getBrivaLorAuthCode(){
	_getBrivaLorAuthCode();
}

/**
 * The enable setter and getter both require a renderer and pass or request a single boolean.
 */
public void setBrivaLorEnable(boolean enable){
	 
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _setBrivaLorEnable(enable);
}

public void getBrivaLorEnable(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getBrivaLorEnable();
}

/**
 * The auth state, approve, release, logout and allow-playback calls have no renderer check and
 * return nothing.
 */
public void getBrivaLorAuthState(){
	_getBrivaLorAuthState();
}

public void approveBrivaLorPlayback(){
	_approveBrivaLorPlayback();
}

public void releaseBrivaLorPlayback(){
	_releaseBrivaLorPlayback();
}

public void logoutBrivaLor(){
	_logoutBrivaLor();
}

/**
 * Returns void, so the allow-playback answer does not come back through this call.
 */
public void isBrivaLorAllowPlayback(){
	_isBrivaLorAllowPlayback();
}

public boolean isBrivaLorUISupport(){
	return _isBrivaLorUISupport();
}

public boolean isBrivaLorSupport(){
	return _isBrivaLorSupport();
}

/**
 * Skipped without a renderer; the time it asks for does not come back through this call.
 */
public void getTimeAction(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getTimeAction();
}

public void getFade(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getFade();
}

public void getDsd2Pcm(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getDsd2Pcm();
}

public void setDsd2Pcm(int dsd2pcm){
	 if(getCurrentRenderer() == null)
		 return;

	 _setDsd2Pcm(dsd2pcm);
}

/**
 * The audio settings from here through setVolControlDisable share one shape: they are skipped
 * without a renderer, setters pass their int or boolean unchanged, and getters return nothing.
 */
public void getVolume(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getVolume();
}

public void setVolume(int volume){
	 if(getCurrentRenderer() == null)
		 return;

	 _setVolume(volume);
}

public void getVolumeLimit(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getVolumeLimit();
}

public void getResampling(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getResampling();
}

public void setResampling(int resampling){
	 if(getCurrentRenderer() == null)
		 return;

	 _setResampling(resampling);
}

/**
 * The getter forwards samplerate, bitdepth, channeltype and flag in order; the setter takes mode
 * in place of flag and adds useDSD.
 */
public void getResamplingDetail(int samplerate, int bitdepth, int channeltype, int flag){
	 if(getCurrentRenderer() == null)
		 return;
	 _getResamplingDetail(samplerate, bitdepth, channeltype, flag);
}

public void setResamplingDetail(int samplerate, int bitdepth, int channeltype, int mode, int useDSD){
	 if(getCurrentRenderer() == null)
		 return;

	 _setResamplingDetail(samplerate, bitdepth, channeltype, mode, useDSD);
}

public void getDigitalAudioEnable(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getDigitalAudioEnable();
}

public void setDigitalAudioEnable(int enable){
	 if(getCurrentRenderer() == null)
		 return;
	 _setDigitalAudioEnable(enable);
}

public void getMute(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getMute();
}

public void setMute(boolean mute){
	 if(getCurrentRenderer() == null)
		 return;
	 _setMute(mute);
}

/**
 * Calls _getBalance, which is a separate native from the _getAnalogBalance used by
 * getAnalogBalance.
 */
public void getBalance(){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _getBalance();
}

public void getFPMode(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getFPMode();
}

public void setFPMode(int mode){
	 if(getCurrentRenderer() == null)
		 return;
	 
	 _setFPMode(mode);
}

public void getPublicDNS(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getPublicDNS();
}

public void getMaxVolume(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getMaxVolume();
}

public void setMaxVolume(int volume){
	 if(getCurrentRenderer() == null)
		 return;
	 _setMaxVolume(volume);
}

public void getAnalogOutputLevel(){
	 if(getCurrentRenderer() == null)
		 return;

	 _getAnalogOutputLevel();
}

public void setAnalogOutputLevel(int level){
	 if(getCurrentRenderer() == null)
		 return;

	 _setAnalogOutputLevel(level);
}

public void getAnalogBalance(){
	 if(getCurrentRenderer() == null)
		 return;
	
	_getAnalogBalance();
}

public void setAnalogBalance(int balance){
	 if(getCurrentRenderer() == null)
		 return;

	_setAnalogBalance(balance);
}

public void getVolControlDisable(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getVolControlDisable();
}

public void setVolControlDisable(int disable){
	 if(getCurrentRenderer() == null)
		 return;
	 _setVolControlDisable(disable);
}

/**
 * Among the Amazon methods, only getAmazonEnable and setAmazonEnable check for a renderer; the
 * support checks and the other calls go straight to native code.
 */
public boolean isAmazonSupport(){
	return _isAmazonSupport();
}

public boolean isAmazonUISupport(){
	return _isAmazonUISupport();
}

public void getAmazonEnable(){
	 if(getCurrentRenderer() == null)
		 return;
	 _getAmazonEnable();
}

public void setAmazonEnable(boolean enable){
	 if(getCurrentRenderer() == null)
		 return;
	 _setAmazonEnable(enable);
}

public void getAmazonInfo(){
	_getAmazonInfo();
}

public void getAmazonIdArray(){
	_getAmazonIdArray();
}

public MediaObject getAmazonItem(int index){
	return _getAmazonItem(index);
}

public void getAmazonUrl(){
	_getAmazonUrl();
}

public void setAmazonPlayMode(boolean shuffle, boolean repeat, boolean unlimitedPlay){
	_setAmazonPlayMode(shuffle, repeat, unlimitedPlay);
}

public void setAmazonUrl(String url){
	_setAmazonUrl(url);
}

public void getAmazonMessage(){
	_getAmazonMessage();
}

public void getAmazonPlayMode(){
	_getAmazonPlayMode();
}

/**
 * The whole index array goes to native code in a single call.
 */
public void getAmazonMetadataList(int[] metadataIndice){
	_getAmazonMetadataList(metadataIndice);
}

public void getAmazonMetadata(int metadataIndex){
	_getAmazonMetadata(metadataIndex);
}

public void getAmazonState(){
	_getAmazonState();
}
public void setAmazonPlayIndex(int index, boolean streamingError){
	_setAmazonPlayIndex(index, streamingError);
}

public void CredentialServiceLogin(String name){
	_credentialServiceLogin(name);
}

public void CredentialServiceRelogin(String service, String authcode){
	_credentialServiceRelogin(service, authcode);
}

/**
 * Passes the given array id to native code; no result is returned here.
 */
public void checkAmazonIdArrayChange(int server_arrayid){
	_checkAmazonIdArrayChange(server_arrayid);
}

/**
 * Returns the native int array unchanged, with no renderer check.
 */
public int[] getCurrentAmazonList(){
	return _getCurrentAmazonList();
}

public void getDeemphasis(){
	if(getCurrentRenderer() == null)
		 return;
	_getDeemphasis();
}

public void setDeemphasis(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setDeemphasis(enable);
}

public void getInvertPhaseEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getInvertPhaseEnable();
}

public void setInvertPhaseEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setInvertPhaseEnable(enable);
}

public void getRAATEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getRAATEnable();
}

public void setRAATEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setRAATEnable(enable);
}

public void getLeedhVolumeEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getLeedhVolumeEnable();
}

public void setLeedhVolumeEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setLeedhVolumeEnable(enable);
}

/**
 * The MQA mode is passed as an int unchanged; both setter and getter are skipped without a
 * renderer.
 */
public void setMQAMode(int mode){
	if(getCurrentRenderer() == null)
		 return;
	_setMQAMode(mode);
}

public void getMQAMode(){
	if(getCurrentRenderer() == null)
		 return;
	_getMQAMode();
}

public void getScreensaver(){
	if(getCurrentRenderer() == null)
		 return;
	_getScreensaver();
}

public void setScreensaver(int mode, int time){
	if(getCurrentRenderer() == null)
		 return;
	_setScreensaver(mode, time);
}

public void getFPBrightness(){
	if(getCurrentRenderer() == null)
		 return;
	_getFPBrightness();
}

public void setFPBrightness(int brightness){
	if(getCurrentRenderer() == null)
		 return;
	_setFPBrightness(brightness);
}

/**
 * Returns 0 without a renderer, which cannot be told apart from a native repeat value of 0.
 */
public int getRepeat(){
	if(getCurrentRenderer() == null)
		 return 0;
	return _getRepeat();	
}

public void setRepeat(int index){
	if(getCurrentRenderer() == null)
		 return;
	_setRepeat(index);
}

/**
 * Returns false without a renderer, the same value as shuffle off.
 */
public boolean getShuffle(){
	if(getCurrentRenderer() == null)
		 return false;
	return _getShuffle();	
}

public void setShuffle(boolean shuffle){
	if(getCurrentRenderer() == null)
		 return;
	_setShuffle(shuffle);
}

public void getUSBSPDIFMode(){
	if(getCurrentRenderer() == null)
		 return;
	_getUSBSPDIFMode();
}

public void setUSBSPDIFMode(boolean linear){
	if(getCurrentRenderer() == null)
		 return;
	_setUSBSPDIFMode(linear);
}

public void getUltraSonicFilterDSDEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getUltraSonicFilterDSDEnable();
}

public void setUltraSonicFilterDSDEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setUltraSonicFilterDSDEnable(enable);
}

/**
 * Skipped without a renderer, so standby can be changed only for the selected renderer.
 */
public void setStandby(boolean standby){
	if(getCurrentRenderer() == null)
		 return;
	_setStandby(standby);
}

public void getMagicPlayEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getMagicPlayEnable();
}

public void setMagicPlayEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setMagicPlayEnable(enable);
}

public void getNetworkLED(){
	if(getCurrentRenderer() == null)
		 return;
	_getNetworkLED();
}

public void setNetworkLED(boolean turnon){
	if(getCurrentRenderer() == null)
		 return;
	_setNetworkLED(turnon);
}

/**
 * Has no guard and returns the native array as it is.
 */
public int[] getCurrentRadioList(){
	return _getCurrentRadioList();
}

/**
 * The account reads here and the Tidal ones below have no renderer check; only the connect enable
 * setters and getters require a renderer.
 */
public boolean isVeltabexHaveUsername(){
	return _isVeltabexHaveUsername();
}

public boolean isVeltabexEnabled(){
	return _isVeltabexEnabled();
}

public String getVeltabexUserName(){
	return _getVeltabexUserName();
}

public String getVeltabexToken(){
	return _getVeltabexToken();
}

public String getVeltabexAppID(){
	return _getVeltabexAppID();
}

public void setVeltabexConnectEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setVeltabexConnectEnable(enable);
}

public void getVeltabexConnectEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getVeltabexConnectEnable();
}

public void setSongcastMode(boolean mode){
	if(getCurrentRenderer() == null)
		 return;
	_setSongcastMode(mode);
}

public void getSongcastMode(){
	if(getCurrentRenderer() == null)
		 return;
	_getSongcastMode();
}

public void setTidalConnectEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setTidalConnectEnable(enable);
}

public void getTidalConnectEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getTidalConnectEnable();
}

/**
 * The token and user name setters reach native code with no selection check.
 */
public void setTidalToken(String token){
	_setTidalToken(token);
}

public String getTidalToken(){
	return _getTidalToken();
}

public void setTidalUserName(String userName){
	_setTidalUserName(userName);
}

public String getTidalUserName(){
	return _getTidalUserName();
}

public String getTidalCountryCode(){
	return _getTidalCountryCode();
}

public boolean isTidalHaveUsername(){
	return _isTidalHaveUsername();
}

public boolean isUsingTidalOAuth(){
	return _isUsingTidalOAuth();
}

public void setSpotifyEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setSpotifyEnable(enable);
}

public void getSpotifyEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getSpotifyEnable();
}

public void setSpotifyNormalization(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setSpotifyNormalization(enable);
}

public void getSpotifyNormalization(){
	if(getCurrentRenderer() == null)
		 return;
	_getSpotifyNormalization();
}

public void setDefaultRadioEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setDefaultRadioEnable(enable);
}

public void getDefaultRadioEnable(){
	if(getCurrentRenderer() == null)
		 return;
	_getDefaultRadioEnable();
}

public void setPlexEnable(boolean enable){
	if(getCurrentRenderer() == null)
		 return;
	_setPlexEnable(enable);
}

public void getPlexEnable(){
	if(getCurrentRenderer() == null)
		 return;
	 _getPlexEnable();
}

public boolean isTidalEnabled(){
	return _isTidalEnabled();
}

/**
 * getPlexCode needs a renderer and returns void, while getPlexCodeCache has no guard and returns a
 * string from native code.
 */
public void getPlexCode(){
	if(getCurrentRenderer() == null)
		 return;
	_getPlexCode();
}

public String getPlexCodeCache(){
	return _getPlexCodeCache();
}

public String getPlexUsername(){
	return _getPlexUsername();
}

public String getPlexEmail(){
	return _getPlexEmail();
}
public String getPlexFriendlyName(){
	return _getPlexFriendlyName();
}

public void getPlexUserInfo(){
	if(getCurrentRenderer() == null)
		 return;
	_getPlexUserInfo();
}

/**
 * Returns the native device array as it is, from a separate native than getRendererList.
 */
public DeviceData[] getMagicAudioRendererList(){
	return _getMagicAudioRendererList();
}

/**
 * The sender, receiver and transport actions here have no renderer check and return nothing.
 */
public void Sender_Metadata(){
	_sender_MetadataActions();
}

public void Receiver_SetSender(String name, String uri){
	_receiver_SetSenderActions(name, uri);
}

public void Receiver_Sender(){
	_receiver_SenderActions();
}

public void Receiver_Play(){
	_receiver_PlayActions();
}

public void Receiver_ProtocolInfo(){
	_receiver_ProtocolInfoActions();
}

public void Receiver_Stop(){
	_receiver_StopActions();
}

public void Receiver_TransportState(){
	_receiver_TransportStateActions();
}

public void Transport_TransportState(){
	_transport_TransportStateActions();
}

/**
 * Only the discovery calls pass cSelf, the handle from _init, back to native code; the long each
 * one returns is the native result unchanged.
 */
public long doDiscovery()
{
	return _doDiscovery(cSelf);
}

/**
 * timeout is passed through unchanged together with cSelf; restartDiscoveryLoop below does the
 * same.
 */
public long doDiscoveryLoop(long timeout)
{
	return _doDiscoveryLoop(cSelf, timeout);
}

public long restartDiscoveryLoop(long timeout)
{
	return _restartDiscoveryLoop(cSelf, timeout);
}

/**
 * Exposes the same handle that the discovery calls use.
 */
public long getController()
{
    return cSelf;
}


/**
 * Its result is stored in cSelf; getInstance calls it once per singleton lifetime, and again after
 * each Reset.
 */
private static native long _init();

/**
 * These three are the only natives that take the handle; all others are static and take no
 * instance argument.
 */
private static native long _doDiscovery(long ptr);

private static native long _doDiscoveryLoop(long ptr, long timeout);

private static native long _restartDiscoveryLoop(long ptr, long timeout);

/**
 * Called by Reset before the singleton reference is dropped.
 */
private static native void _clearInstance();

private static native int  _getMagicAudioVersion();

private static native void _setMagicAudioVersion(int version);

private static native int  _getSourceIdx();

private static native String[] _getSelectedSourceType();

private static native void _setSourcebyIdx(int index);

private static native void _setSourcebyType(String TypeName);

private static native String _DIDLConvert(String itemUrl, String name, int type);

private static native void _setTuneInLoginAction();

private static native String _getTuneInID();

private static native void _setTuneInDetails(String username);

private static native void _radiochangeChannel(int id);

private static native String[] _getChannelInRadio(int id);

private static native int _getCurrentRadioID();

private static native void _setOutputEnable(int index, boolean value);

private static native void _getOutputEnable(int index);

private static native int _getNextPrevChannel(boolean isNext);

private static native DeviceData[] _getMagicAudioRendererList();

private static native int _SearchTotalMatch(String deviceID, String search);

private static native int _TotalMatch(DeviceData device, String search);

private static native MediaObject[] _searchServer(DeviceData device, String deviceID, String search, int start, int count);

/**
 * Used by BrowseServer and, twice at most, by UpnpDeepSearch, always with the current server's
 * DeviceData.
 */
private static native MediaObject[] _browseServer(DeviceData device, String deviceID, int start, int count);

private static native MediaObject _getItemInfo(DeviceData device, String objectId);

private static native void _removeRenderer(String uuid);

private static native void _removeServer(String uuid);

private static native DeviceData[] _getSongcastList();

private static native void _markMediaServerRemoved(String uuid);

private static native void _refreshDevice();

private static native void _unselectMediaRenderer();

private static native void _unselectMediaServer();

private static native void _setCurrentServer(String uuid);

private static native void _stopNetwork();

/**
 * Backs getCurrentRenderer, which every renderer guard in this class calls.
 */
private static native DeviceData _getCurrentRenderer();

/**
 * Backs getCurrentServer, which the server guards and the browse and search wrappers use.
 */
private static native DeviceData _getCurrentServer();

private static native void _setCurrentRenderer(String uuid);

private static native DeviceData[] _getRendererList();

private static native DeviceData[] _getServerList();

private static native void _removeAllMusics();

private static native MediaObject _getPlaylistItemByIdx(int id);

private static native String _getSongcastSender();

private static native void _play();

private static native void _previous();

private static native void _next();

private static native void _pause();

private static native void _stop();

private static native void _seekId(String id);

private static native void _seekIndex(int index);

private static native void _seekSecondAbsolute(int time);

private static native void _seekSecondRelative(int time);

private static native void _setPublicDNS(boolean enable);

private static native void _getPublicDNS();

private static native void _setCurrentId(int id);

private static native void _moveMedia(int from, int to);

private static native void _removeMedia(int index);

private static native void _removeMediaInBatch(int[] index);

/**
 * Every caller in this class passes insertTo as true. id comes from AddObjectsToQueue's choice or
 * from AddObjectsToPosition's position, and playerNow comes from multi_play.
 */
private static native void _openMediaInBatch(String[] medias, int id, boolean insertTo, boolean playerNow);

private static native void _insertMedia(int id, String uri, String metaData);

/**
 * Read by AddObjectsToQueue, getCurrentSong and getCurrentSongId.
 */
private static native int _getCurrentSongId();

private static native int _getCurrentSongIndex();

private static native int _getCurrentTime();

private static native int _getDuration();

private static native void _getMediaInfo();

private static native void _getPosInfo();

private static native int _getTrackMax();

private static native int _getServerState();

private static native boolean _rendererSelected();

private static native int[] _getCurrentPlaylist();

private static native MediaObject _getPlaylistItem(int id);

private static native void _credentialServiceLogin(String name);

private static native void _credentialServiceRelogin(String service, String authCode);

/**
 * Read by PlayNext to detect an empty playlist and by AddObjectsToQueue on the append path.
 */
private static native int _getPlaylistCount();

private static native boolean _searchUPNPDevice(String deviceType, String UUID);

private static native boolean _subscribeLuminServerService();

private static native void _unsubscribeLuminServerService();

private static native boolean _subscribeLinnService();

private static native void _unsubscribeLinnService();

private static native void _sender_MetadataActions();

private static native void _receiver_SetSenderActions(String name, String uri);

private static native void _receiver_SenderActions();

private static native void _receiver_PlayActions();

private static native void _receiver_ProtocolInfoActions();

private static native void _receiver_StopActions();

private static native void _receiver_TransportStateActions();

private static native void _transport_TransportStateActions();

private static native void _setProductRoom(String name);

private static native String _getCurrentProductRoom();

private static native String _getProductRoom(String udn);

private static native void _setInputLabel(int index, String name);

private static native String _getSearchCap();

private static native String _getServerDBHash();

private static native int _getServerDBVersion();

private static native String _getSongcastMeta(String sender);

private static native void _credentialGetAction(String service);

private static native void _credentialSetAction(String service, String username, String password);

private static native void _credentialSetEnabledAction(String service, boolean flag);

private static native byte[] _credentialGetPublicKey();

private static native String[] _getSourceByIndex(int index);

/**
 * The flat array that GetSourceMap reads in groups of three, checked against _getSourceCount.
 */
private static native String[] _getSourceMap();

private static native int _getSourceCount();

private static native void _setOauth(String client_Id, String client_Secret, String accessCode, String accessToken, String refreshToken, int expiresIn, String redirectURL);

private static native void _clearAppDisplayMessage(String appid);

private static native void _getAppDisplayMessage();

private static native void _getOutputClockSource();

private static native void _setOutputClockSource(String ClockSourceStr);

private static native void _getPlaybackClockSource();

private static native void _setPlaybackClockSource(String ClockSourceStr);

private static native void _getExternalClockEnable();

private static native void _setExternalClockEnable(boolean enable);

private static native void _luminServer_RescanAction();

private static native void _luminServer_FirmwareCheckNew(int type);

private static native void _luminServer_FirmwareDownload(int type);

private static native void _luminServer_FirmwareDownloadUpgrade(int type);

private static native void _luminServer_FirmwareFactoryReset(int type);

private static native void _luminServer_FirmwareGetCurrent(int type);

private static native void _luminServer_FirmwareLastCheckNew(int type);

private static native void _luminServer_FirmwareProgress(int type);

private static native void _luminServer_FirmwareProtocol(int type);

private static native void _luminServer_FirmwareUpgrade(int type);

private static native void _magicAudio_FirmwareCheckNew(int type);

private static native void _magicAudio_FirmwareDownload(int type);

private static native void _magicAudio_FirmwareDownloadUpgrade(int type);

private static native void _magicAudio_FirmwareFactoryReset(int type);

private static native void _magicAudio_FirmwareGetCurrent(int type);

private static native void _magicAudio_FirmwareLastCheckNew(int type);

private static native void _magicAudio_FirmwareProgress(int type);

private static native void _magicAudio_FirmwareProtocol(int type);

private static native void _magicAudio_FirmwareUpgrade(int type);

private static native void _getAboutString(int type);

private static native void _luminServer_GetAboutString(int type);

private static native void _luminServer_SetSMBEnableAction(boolean enable);

private static native void _luminServer_GetSMBEnableAction();

private static native void _luminServer_SetSMBLoginSupportAction(boolean enable);

private static native void _luminServer_GetSMBLoginSupportAction();

private static native void _luminServer_SetServerNameAction(String serverName);

private static native void _luminServer_GetServerNameAction();

private static native void _luminServer_GetServerStateAction();

private static native void _luminServer_GetFPBrightnessAction();

private static native void _luminServer_SetFPBrightnessAction(int brightness);

private static native void _luminServer_GetNetworkLEDAction();

private static native void _luminServer_SetNetworkLEDAction(boolean enable);

private static native void _getBrivaLorAuthCode();

private static native void _setBrivaLorEnable(boolean enable);

private static native void _getBrivaLorEnable();

private static native void _getBrivaLorAuthState();

private static native void _approveBrivaLorPlayback();

private static native void _releaseBrivaLorPlayback();

private static native void _logoutBrivaLor();

private static native void _isBrivaLorAllowPlayback();

private static native void _getTimeAction();

private static native void _setScreensaver(int type, int sec);

private static native void _getFade();

private static native void _setDsd2Pcm(int dsd2pcm);

private static native void _getDsd2Pcm();

private static native void _getVolume();

private static native void _setVolume(int volume);

private static native void _getResampling();

private static native void _setResampling(int resampling);

private static native void _getResamplingDetail(int samplerate, int bitdepth, int channeltype, int flag);

private static native void _setResamplingDetail(int samplerate, int bitdepth, int channeltype, int mode, int useDSD);

private static native void _setDigitalAudioEnable(int isOptical);

private static native void _getDigitalAudioEnable();

private static native void _getVolumeLimit();

private static native void _getMaxVolume();

private static native void _setMaxVolume(int maxVolume);

private static native void _setFPMode(int mode);

private static native void _getFPMode();

private static native void _setMute(boolean mute);

private static native void _getMute();

private static native void _setAnalogBalance(int balance);

private static native void _getBalance();

private static native void _setAnalogOutputLevel(int level);

private static native void _getAnalogOutputLevel();

private static native void _getAnalogBalance();

private static native void _setVolControlDisable(int disable);

private static native void _getVolControlDisable();

private static native void _setAmazonEnable(boolean enable);

private static native void _getAmazonEnable();

private static native void _getAmazonInfo();

private static native void _getAmazonIdArray();

private static native void _getIDArrayAction();

private static native void _getAmazonUrl();

private static native void _setAmazonUrl(String url);

private static native void _setAmazonPlayMode(boolean _shuffle, boolean _repeat, boolean _unlimt_play);

private static native void _getAmazonPlayMode();

private static native void _getAmazonMessage();

private static native void _getAmazonMetadataList(int[] list);

private static native void _setAmazonPlayIndex(int index, boolean isSingle);

private static native MediaObject _getAmazonItem(int index);

private static native void _checkAmazonIdArrayChange(int server_id);

private static native void _getAmazonState();

private static native void _getAmazonMetadata(int id);

private static native int[] _getCurrentAmazonList();

private static native void _getDeemphasis();

private static native void _setDeemphasis(boolean enable);

private static native void _getInvertPhaseEnable();

private static native void _setInvertPhaseEnable(boolean enable);

private static native void _getRAATEnable();

private static native void _setRAATEnable(boolean enable);

private static native void _getLeedhVolumeEnable();

private static native void _setLeedhVolumeEnable(boolean enable);

private static native void _setMQAMode(int type);

private static native void _getMQAMode();

private static native void _getScreensaver();

private static native void _getFPBrightness();

private static native void _setFPBrightness(int brightness);

private static native int _getRepeat();

private static native void _setRepeat(int repeat);

private static native boolean _getShuffle();

private static native void _setShuffle(boolean shuffle);

private static native void _setUSBSPDIFMode(boolean linear);

private static native void _getUSBSPDIFMode();

private static native void _getUltraSonicFilterDSDEnable();

private static native void _setUltraSonicFilterDSDEnable(boolean enable);

private static native void _setStandby(boolean standby);

private static native void _getMagicPlayEnable();

private static native void _setMagicPlayEnable(boolean enable);

private static native void _getNetworkLED();

private static native void _setNetworkLED(boolean enable);

private static native void _amazonLogout();

private static native int[] _getCurrentRadioList();

private static native void _getDefaultRadioEnable();

private static native boolean _isVeltabexSupported();

private static native boolean _isVeltabexHaveUsername();

private static native boolean _isVeltabexEnabled();

private static native String _getVeltabexToken();

private static native String _getVeltabexAppID();

private static native String _getVeltabexUserName();

private static native void _setVeltabexConnectEnable(boolean enable);

private static native void _getVeltabexConnectEnable();

private static native void _setSongcastMode(boolean mode);

private static native void _getSongcastMode();

private static native boolean _isTidalConnectSupport();

private static native void _setTidalConnectEnable(boolean enable);

private static native void _getTidalConnectEnable();

private static native String _getPlexEmail();

private static native String _getPlexUsername();

private static native String _getPlexFriendlyName();

private static native void _setDefaultRadioEnable(boolean enable);

private static native void _setTidalToken(String domainToken);

private static native String _getTidalToken();

private static native String _getTidalCountryCode();

private static native void _setTidalUserName(String username);

private static native String _getTidalUserName();

private static native boolean _isTidalHaveUsername();

private static native boolean _isUsingTidalOAuth();

private static native boolean _isTidalSupported();

private static native boolean _isSpotifySupport();

private static native boolean _isPlexSupport();

private static native void _setSpotifyEnable(boolean enable);

private static native void _getSpotifyEnable();

private static native void _setPlexEnable(boolean enable);

private static native void _getPlexEnable();

private static native void _setSpotifyNormalization(boolean enable);

private static native void _getPlexCode();

private static native void _getSpotifyNormalization();

private static native String _getPlexCodeCache();

private static native void _credentialClearAction(String service);

private static native boolean _isTidalEnabled();

private static native void _getMagicAudioVer();

private static native boolean _isLuminSupportDSD256();

private static native boolean _isVeltabexConnectSupport();

private static native void _getPlexUserInfo();

private static native boolean _isLuminAmp();

private static native boolean _isLuminX1();

private static native boolean _isLuminD3();

private static native boolean _isLuminserver();

private static native boolean _isLuminDAC();

private static native int _isMQASupport();

private static native boolean _isSongcastSupport();

private static native boolean _isAnalogBalanceSupport();

private static native boolean _isLeedhVolumeSupport();

private static native boolean _isRAATSupport();

private static native boolean _isUSFilterSupport1();

private static native boolean _isLinnSupport();

private static native boolean _isRadioSupported();

private static native boolean _isVolumeControlSupport();

private static native boolean _isLEDControl();

private static native boolean _isAmazonSupport();

private static native boolean _isAmazonUISupport();

/**
 * Shared by UpdateInternetRadioChannelList, IsMagicAudioSupported and
 * IsCurrentRendererMagicAudioSupported.
 */
private static native boolean _isMagicAudioSupported();

private static native boolean _isInputLabelSupport();

private static native boolean _isDefaultRadioSupport();

private static native boolean _isExternalClockSupport();

private static native boolean _isServerRescanSupport();

private static native boolean _isServerSMBSupport();

private static native boolean _isServerSMBRequestLoginSupport();

private static native boolean _isServerFPBrightnessSupport();

private static native boolean _isServerNetworkLEDSupport();

private static native boolean _isBrivaLorUISupport();

private static native boolean _isBrivaLorSupport();

}
