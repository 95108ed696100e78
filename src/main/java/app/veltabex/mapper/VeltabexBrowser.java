/*
 * Acts as a shared entry point that turns browse requests into calls on the album, artist, genre,
 * playlist, track and user services, and maps each LoadResult into a BrowsePage through
 * VeltabexMapper. fetchPage serves one page by switching on the request's sourceType and type.
 * loadPage wraps fetchPage, and loadPagedItems calls loadPage repeatedly until a whole list is
 * gathered. login moves loadState toward DATA_READY, stores the user id through
 * setCurrentRequestId (which drops cached playlist results and tells position listeners), then
 * replays artist-name lookups that had to wait for a token. Favorite and playlist changes call a
 * service and then notify weakly held listeners with a request that describes what changed, so
 * views showing that content can reload.
 */
package app.veltabex.mapper;

import app.ConfigManager;
import app.veltabex.service.AlbumService;
import app.veltabex.service.ArtistService;
import app.veltabex.service.GenreService;
import app.veltabex.service.MostPopularService;
import app.veltabex.service.PlaylistService;
import app.veltabex.service.RootService;
import app.veltabex.service.TrackService;
import app.veltabex.service.UserService;

import app.renderer.RendererController;
import app.resource.StringResources;
import app.settings2.AppSettings;

import app.browse2.AlbumEntry;
import app.browse2.AlbumFilter;
import app.browse2.AlbumRequest;
import app.browse2.ArtistRequest;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest2;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.RequestBase;

import app.model.Callback2;
import app.model.LoadResult;
import app.model.ValueListener;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.drataro.upnpcontroller.manager.veltabex.models.Album;
import com.drataro.upnpcontroller.manager.veltabex.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistPageModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.DynamicModel;
import com.drataro.upnpcontroller.manager.veltabex.models.EFeaturedType;
import com.drataro.upnpcontroller.manager.veltabex.models.EUserPlaylistType;
import com.drataro.upnpcontroller.manager.veltabex.models.GenresModel;
import com.drataro.upnpcontroller.manager.veltabex.models.MostPopularModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Playlist;
import com.drataro.upnpcontroller.manager.veltabex.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseAlbumsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Tags;
import com.drataro.upnpcontroller.manager.veltabex.models.Track;
import com.drataro.upnpcontroller.manager.veltabex.models.TracksModel;
import com.drataro.upnpcontroller.manager.veltabex.models.UserItemsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.UserPlaylistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.UserUpdateModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VeltabexBrowser {
	/**
	 * Shared instance, created by the first getInstance call and reused after that.
	 */
	public static VeltabexBrowser instance;
	/**
	 * Elapsed-realtime milliseconds of the last markUpdated call, or 0 after resetLastUpdate;
	 * isRecentlyUpdated measures a 2000 ms window from it.
	 */
	public static long lastUpdate;
	/**
	 * Login attempts made while no token was present; login gives up at 3, and a token or
	 * resetLoginRetries sets it back to 0.
	 */
	public int loginRetry;
	/**
	 * When true, the root page also lists the user's dynamic lists after the config-driven
	 * sources.
	 */
	public boolean paused;
	/**
	 * Set once retryLoginIfStale has started a login, so later calls to it do nothing.
	 */
	public boolean startup;
	/**
	 * Receives null when a full paged load starts and ends, and a Pair of (items loaded, known
	 * total) as each page arrives.
	 */
	public Callback2 loadListener;
	/**
	 * Whether the current user has any playlists; null means not known yet, for example after a
	 * user change or a playlist delete.
	 */
	public Boolean qobufHasItems;
	/**
	 * Cached playlist items of the current user, reset to null whenever the user id changes or a
	 * playlist is created, renamed or deleted.
	 */
	public ArrayList veltabexItems;
	public final boolean enableCheck = true;
	public final boolean allowReorder = true;
	/**
	 * User id from the last successful login, -1 before that; callbacks capture it and drop
	 * results if it changed while the request was running.
	 */
	public int veltabexId = -1;
	/**
	 * Construction time; retryLoginIfStale waits until 10 seconds have passed since this moment.
	 */
	public long retryTime = SystemClock.elapsedRealtime();
	/**
	 * Weak references to ValueListener objects that are told each new user id.
	 */
	public final ArrayList idListeners = new ArrayList();
	/**
	 * Weak references to Callback2 objects that are told which request's content changed; weak
	 * references keep a listener from being held alive by this shared object.
	 */
	public final ArrayList listeners = new ArrayList();
	/**
	 * Incremented once per full paged load; only the load whose number still matches reports
	 * progress to loadListener.
	 */
	public int requestId = 0;
	public LoadState loadState = LoadState.UNKNOWN;
	/**
	 * Requests whose artist-name lookup is in flight; loadBrowsePage skips any request already
	 * listed here to avoid starting a second lookup.
	 */
	public final ArrayList pendingItems = new ArrayList();
	/**
	 * Requests whose artist-name lookup had to wait because no token was present;
	 * flushDeferredItems replays them after login.
	 */
	public final ArrayList deferredItems = new ArrayList();

	public VeltabexBrowser() {
	}

	/**
	 * Login progress: LOGGING_IN while the renderer logs in, TOKEN_READY once a token exists,
	 * DATA_READY after the user id is loaded, FAILED when retries run out or the user data is
	 * missing.
	 */
	public enum LoadState {
		FAILED,
		UNKNOWN,
		LOGGING_IN,
		TOKEN_READY,
		DATA_READY
	}

	/**
	 * Lazily creates the shared instance on first use; every later call returns that same object.
	 */
	public static VeltabexBrowser getInstance() {
		if (instance == null) {
			instance = new VeltabexBrowser();
		}
		return instance;
	}

	/**
	 * True while now is no more than 2000 ms after lastUpdate, e.g. lastUpdate 5000 gives true up
	 * to 7000 inclusive and false at 7001.
	 */
	public static boolean isRecentlyUpdated() {
		long now = SystemClock.elapsedRealtime();
		return lastUpdate + 2000 >= now;
	}

	/**
	 * A user counts as signed in here only when the renderer holds a non-empty token.
	 */
	public static boolean hasUserToken() {
		RendererController instance = RendererController.getInstance();
		return !TextUtils.isEmpty(instance.getVeltabexToken());
	}

	public static void markUpdated() {
		lastUpdate = SystemClock.elapsedRealtime();
	}

	public static void resetLastUpdate() {
		lastUpdate = 0L;
	}

	/**
	 * Serves one page for a request; the Integer named limit is used as the start offset,
	 * pageTotal as the page size, and isAllRequest lets featured and playlist listings load even
	 * when req.limit is null. Results arrive asynchronously through callback, usually after a
	 * service call.
	 */
	public final void fetchPage(final BrowseRequest2 req, final Integer limit, final Integer pageTotal, final boolean isAllRequest, final Callback2 callback) {
		// No request or no source type means the root page; it is a single page, so any offset
		// above 0 gets an empty page.
		if (req == null || req.sourceType == null) {
			if (rejectIfOffset(limit, callback)) return;
			// The paused branch nests two calls so the dynamic lists are appended only after the
			// default sources exist, and knownCount is then set to the combined item count.
			if (paused) {
				new RootService().getConfig(config -> {
					LoadResult result = (LoadResult) config;
					BrowsePage page = VeltabexMapper.buildDefaultSources((List) result.data);
					new UserService().getDynamicList(dynResult -> {
						LoadResult dynResult2 = (LoadResult) dynResult;
						BrowsePage dynPage = VeltabexMapper.convertDynamicModels((List) dynResult2.data);
						page.items.addAll(dynPage.items);
						page.knownCount = page.items.size();
						callback.onResult(page);
					});
				});
			} else {
				new RootService().getConfig(config -> {
					LoadResult result = (LoadResult) config;
					callback.onResult(VeltabexMapper.buildDefaultSources((List) result.data));
				});
			}
		} else {
			final VeltabexMapper.SortOptions sort = new VeltabexMapper.SortOptions();
			AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
			// Sort offset follows the requested start offset, 0 when none was given.
			sort.offset = limit != null ? limit.intValue() : 0;
			switch (req.sourceType) {
				case FEATURED: {
					// Without a featured type the page is the fixed list of featured sections,
					// which only has a first page.
					if (req.featuredType == null) {
						if (rejectIfOffset(limit, callback)) return;
						callback.onResult(buildFeaturedSections(req));
						return;
					} else if (req.limit != null || isAllRequest) {
						if (req.featuredType == EFeaturedType.EDITOR_PICKS_PLAYLIST) {
							// A req.limit of -1 is passed on as null, while other values pass
							// unchanged: -1 gives null, 20 gives 20, null stays null.
							new PlaylistService().getPlaylists((req.limit == null || req.limit.intValue() != -1) ? req.limit : null, EFeaturedType.EDITOR_PICKS.getValue(), null, limit, pageTotal, new Callback2() {
								@Override
								public void onResult(Object playslists) {
									LoadResult playlistResult = (LoadResult) playslists;
									callback.onResult(VeltabexMapper.modelToPlaylistsResult((PlaylistsModel) playlistResult.data));
								}
							});
							return;
						}
						// Any featured type other than the editor-picks playlists lists albums of
						// that type.
						new AlbumService().getAlbums((req.limit == null || req.limit.intValue() != -1) ? req.limit : null, req.featuredType.getValue(), limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object albums) {
								LoadResult albumResult = (LoadResult) albums;
								callback.onResult(VeltabexMapper.modelToAlbums((AlbumsModel) albumResult.data));
							}
						});
						return;
					} else {
						// With a featured type but neither req.limit nor isAllRequest, the page
						// lists genres for this request.
						new GenreService().getGenres(limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult genres = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToGenres((GenresModel) genres.data, req));
							}
						});
						return;
					}
				}
				case VELTABEX_PLAYLIST: {
					// Without search text the page is the tag list, built from a copy with
					// hasOffset false so the caller's request keeps its own value.
					if (req.searchText == null) {
						if (rejectIfOffset(limit, callback)) return;
						final BrowseRequest2 copy = new BrowseRequest2();
						copy.copyFields(req);
						copy.hasOffset = false;
						new PlaylistService().getTags(new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult tags = (LoadResult) result;
								callback.onResult(VeltabexMapper.checkToTags((Tags) tags.data, copy));
							}
						});
						return;
					} else if (req.limit != null || isAllRequest) {
						// With search text, that text goes to getPlaylists together with the
						// editor-picks type, so the listing is narrowed by it.
						new PlaylistService().getPlaylists((req.limit == null || req.limit.intValue() != -1) ? req.limit : null, EFeaturedType.EDITOR_PICKS.getValue(), req.searchText, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object playslists) {
								LoadResult playlistResult = (LoadResult) playslists;
								callback.onResult(VeltabexMapper.modelToPlaylistsResult((PlaylistsModel) playlistResult.data));
							}
						});
						return;
					} else {
						// Falls back to the genre list, which here only serves the first page.
						if (rejectIfOffset(limit, callback)) return;
						new GenreService().getGenres(limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult genres = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToGenres((GenresModel) genres.data, req));
							}
						});
						return;
					}
				}
				case DYNAMIC_LIST: {
					// The dynamic list comes back whole, so only offset 0 or null fetches it and
					// every later offset yields an empty page.
					if (limit != null && limit.intValue() != 0) {
						callback.onResult(new BrowsePage());
						return;
					} else {
						new UserService().getDynamicList(new Callback2() {
							@Override
							public void onResult(Object dynList) {
								LoadResult listResult = (LoadResult) dynList;
								callback.onResult(VeltabexMapper.convertDynamicModels((List) listResult.data));
							}
						});
						return;
					}
				}
				case DYNAMIC_TRACK_LIST: {
					// Without a country there is nothing to ask the service for, so an empty page
					// is returned at once.
					if (TextUtils.isEmpty(req.country)) {
						callback.onResult(new BrowsePage());
						return;
					} else {
						new UserService().getDynamicTracks(req.country, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object trackList) {
								LoadResult tracksResult = (LoadResult) trackList;
								callback.onResult(VeltabexMapper.toTracks(tracksResult.data != null ? ((DynamicModel) tracksResult.data).getTracks() : null));
							}
						});
						return;
					}
				}
				case USER_PLAYLIST: {
					EUserPlaylistType playlistType;
					appConfig.getVeltabexOrder(req.sourceType, req.type);
					appConfig.getVeltabexOrderDirect(req.sourceType, req.type);
					// Sorting is turned on and tied to the current user id for the mapped
					// playlists.
					sort.enabled = true;
					sort.userId = veltabexId;
					// Captures the user id so the callback can tell if another user logged in
					// before the response came back.
					final int reqId = veltabexId;
					// A VELTABEX_PLAYLIST type asks for the playlists the user follows; any other
					// type asks for the user's own playlists.
					if (req.type == BrowseRequest2.RequestType.VELTABEX_PLAYLIST) {
						playlistType = EUserPlaylistType.VELTABEX_PLAYLIST;
					} else {
						playlistType = EUserPlaylistType.MY_PLAYLIST;
					}
					new PlaylistService().getUserPlaylists(playlistType.getValue(), null, null, limit, pageTotal, new Callback2() {
						@Override
						public void onResult(Object result) {
							LoadResult res = (LoadResult) result;
							Object data = res.data;
							// Only cache the totals when the logged-in user has not changed meanwhile
							if (data != null && ((UserPlaylistsModel) data).getPlaylists() != null &&
									((UserPlaylistsModel) data).getPlaylists().getTotal() != null && reqId == veltabexId) {
								qobufHasItems = ((UserPlaylistsModel) data).getPlaylists().getTotal().intValue() > 0;
								// Only a call without a page size caches the item list, since only
								// then does the response hold every playlist.
								if (pageTotal == null) {
									veltabexItems = VeltabexMapper.toPlaylistsResult(((UserPlaylistsModel) data).getPlaylists()).items;
								}
							}
							callback.onResult(VeltabexMapper.convertPlaylists(sort, data != null ? ((UserPlaylistsModel) data).getPlaylists() : null));
						}
					});
					return;
				}
				case ARTIST: {
					if (req instanceof ArtistRequest) {
						// An artist request with no type becomes the fixed list of artist
						// sections.
						if (req.type == null) {
							callback.onResult(buildArtistSections((ArtistRequest) req));
							return;
						} else if (req.type == BrowseRequest2.RequestType.ARTIST) {
							// Similar artists come from one artist-page call, so only the first
							// page is served.
							if (limit != null && limit.intValue() > 0) {
								callback.onResult(new BrowsePage());
								return;
							}
							new ArtistService().getArtistPage(((ArtistRequest) req).artistId, new Callback2() {
								@Override
								public void onResult(Object result) {
									LoadResult artistResult = (LoadResult) result;
									Object data = artistResult.data;
									if (data != null) {
										callback.onResult(VeltabexMapper.convertReleaseArtists(((ArtistPageModel) data).getSimilarArtists()));
									} else {
										callback.onResult(new BrowsePage());
									}
								}
							});
							return;
						} else if (((ArtistRequest) req).isTrack()) {
							// Top tracks also come whole from the artist page, so later offsets
							// yield an empty page.
							if (limit != null && limit.intValue() > 0) {
								callback.onResult(new BrowsePage());
								return;
							}
							new ArtistService().getArtistPage(((ArtistRequest) req).artistId, new Callback2() {
								@Override
								public void onResult(Object result) {
									LoadResult artistResult = (LoadResult) result;
									Object data = artistResult.data;
									if (data != null) {
										callback.onResult(VeltabexMapper.convertReleaseTracks(((ArtistPageModel) data).getTopTracks()));
									} else {
										callback.onResult(new BrowsePage());
									}
								}
							});
							return;
						} else {
							// Release listings pass the configured sort field and direction,
							// lowercased, to the service so paging follows that order.
							new ArtistService().getArtistAlbums(((ArtistRequest) req).artistId, req.type.getValue(),
									appConfig.getVeltabexOrder(req.sourceType, req.type).getValue().toLowerCase(),
									appConfig.getVeltabexOrderDirect(req.sourceType, req.type).getValue().toLowerCase(),
									limit, pageTotal, new Callback2() {
										@Override
										public void onResult(Object result) {
											LoadResult albumResult = (LoadResult) result;
											callback.onResult(VeltabexMapper.convertReleaseAlbums(sort, (ReleaseAlbumsModel) albumResult.data));
										}
									});
							return;
						}
					}
					break;
				}
				case ALBUM: {
					if (req instanceof AlbumRequest) {
						// The track list is delivered first; the album's details are then merged
						// into the request, which may notify listeners a second time.
						new AlbumService().getAlbum(((AlbumRequest) req).albumTitle, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult albumResult = (LoadResult) result;
								Object data = albumResult.data;
								callback.onResult(VeltabexMapper.convertTracksForAlbum(data != null ? ((Album) data).getTracks() : null, (Album) albumResult.data));
								if (data != null) {
									mergeAlbumInfo((AlbumRequest) req, VeltabexMapper.albumToItem((Album) data));
								}
							}
						});
						return;
					}
					break;
				}
				case PLAYLIST: {
					if (req instanceof PlaylistItem) {
						final VeltabexMapper.SortOptions finalSort1 = sort;
						// Playlist track sorting is on only when the request's flagY is set;
						// finalSort1 refers to the same options object.
						sort.enabled = req.flagY;
						new PlaylistService().getPlaylist(((PlaylistItem) req).playlistId, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult playlist = (LoadResult) result;
								Object data = playlist.data;
								callback.onResult(VeltabexMapper.convertSortedTracks(finalSort1, data != null ? ((Playlist) data).getTracks() : null));
							}
						});
						return;
					}
					break;
				}
				case USER_PURCHASES: {
					// The request type picks which purchased category is listed, passed to the
					// service as "albums", "artists" or "tracks".
					if (req.type == BrowseRequest2.RequestType.ALBUM) {
						new UserService().getUserPurchases("albums", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedAlbums(sort, data != null ? ((UserItemsModel) data).getAlbums() : null));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.ARTIST) {
						new UserService().getUserPurchases("artists", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedArtists(sort, data != null ? ((UserItemsModel) data).getArtists() : null));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.TRACK) {
						new UserService().getUserPurchases("tracks", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedTracks(sort, userItems.data != null ? ((UserItemsModel) data).getTracks() : null));
							}
						});
						return;
					} else if (limit == null || limit.intValue() == 0) {
						new UserService().getUserPurchases(null, 0, 1, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								callback.onResult(buildUserItems((UserItemsModel) userItems.data, req));
							}
						});
						return;
					} else {
						callback.onResult(new BrowsePage());
						return;
					}
				}
				case USER_FAVORITES: {
					// Favorites sort by the date they were added; every branch below shares this
					// setting.
					sort.useAddedDate = true;
					if (req.type == BrowseRequest2.RequestType.ALBUM) {
						new UserService().getUserFavorites("albums", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedAlbums(sort, data != null ? ((UserItemsModel) data).getAlbums() : null));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.ARTIST) {
						new UserService().getUserFavorites("artists", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedArtists(sort, data != null ? ((UserItemsModel) data).getArtists() : null));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.TRACK) {
						new UserService().getUserFavorites("tracks", limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								Object data = userItems.data;
								callback.onResult(VeltabexMapper.convertSortedTracks(sort, data != null ? ((UserItemsModel) data).getTracks() : null));
							}
						});
						return;
					} else if (limit == null || limit.intValue() == 0) {
						new UserService().getUserFavorites(null, 0, 1, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult userItems = (LoadResult) result;
								callback.onResult(buildUserItems((UserItemsModel) userItems.data, req));
							}
						});
						return;
					} else {
						callback.onResult(new BrowsePage());
						return;
					}
				}
				case SEARCH: {
					// A typed search lists one kind of result; an untyped first page shows the
					// search categories followed by the most popular results.
					if (req.type == BrowseRequest2.RequestType.ARTIST) {
						new ArtistService().searchArtists(req.searchText, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult artist = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToArtists((ArtistsModel) artist.data));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.ALBUM) {
						new AlbumService().searchAlbums(req.searchText, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult album = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToAlbums((AlbumsModel) album.data));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.PLAYLIST) {
						new PlaylistService().searchPlaylists(req.searchText, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult playlist = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToPlaylistsResult((PlaylistsModel) playlist.data));
							}
						});
						return;
					} else if (req.type == BrowseRequest2.RequestType.TRACK) {
						new TrackService().searchTracks(req.searchText, limit, pageTotal, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult track = (LoadResult) result;
								callback.onResult(VeltabexMapper.modelToTracks((TracksModel) track.data));
							}
						});
						return;
					} else if (limit == null || limit.intValue() == 0) {
						new MostPopularService().getMostPopular(req.searchText, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult mostPopular = (LoadResult) result;
								BrowsePage categories = buildSearchSections(req);
								if (mostPopular.data != null && ((MostPopularModel) mostPopular.data).getMostPopular() != null) {
									BrowsePage popular = VeltabexMapper.convertItems(((MostPopularModel) mostPopular.data).getMostPopular().getItems());
									categories.items.addAll(popular.items);
									// knownCount is set after the popular items were appended to
									// the category list.
									categories.knownCount = categories.size() + popular.size();
								}
								ArrayList out = categories.items;
								// Every request entry on the combined search page gets flagA set
								// before it is returned.
								for (Object obj : out) {
									if (obj instanceof RequestBase) {
										((RequestBase) obj).flagA = true;
									}
								}
								callback.onResult(categories);
							}
						});
						return;
					} else {
						callback.onResult(new BrowsePage());
						return;
					}
				}
				default:
					break;
			}
		}
	}

	public String getAuthToken() {
		return RendererController.getInstance().getVeltabexToken();
	}

	/**
	 * Starts a login at most once, and only if 10 seconds have passed since construction and no
	 * login state has been reached yet.
	 */
	public void retryLoginIfStale() {
		if (retryTime != 0 && !startup &&
				SystemClock.elapsedRealtime() - retryTime >= 10000 &&
				loadState == LoadState.UNKNOWN) {
			login();
			startup = true;
		}
	}

	/**
	 * Loads one track by id and returns it mapped to a single item.
	 */
	public void loadTrack(long id, final Callback2 callback) {
		new TrackService().getTrack(id, new Callback2() {
			@Override
			public void onResult(Object result) {
				LoadResult track = (LoadResult) result;
				callback.onResult(VeltabexMapper.trackToItem((Track) track.data));
			}
		});
	}

	/**
	 * Returns the current user id, not a request counter.
	 */
	public int getCurrentRequestId() {
		return veltabexId;
	}

	/**
	 * Loads the user's own playlists with 30 per page and without sorting, and stores them only if
	 * the user id did not change during the load.
	 */
	public void loadUserPlaylists(final Callback2 callback) {
		final int currentId = veltabexId;
		// The request has USER_PLAYLIST as both its source and its type, so fetchPage asks for the
		// user's own playlists.
		loadPagedItems(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST), new Callback2() {
			@Override
			public void onResult(Object result) {
				BrowsePage pages = (BrowsePage) result;
				if (currentId == veltabexId) {
					qobufHasItems = pages.size() > 0;
					veltabexItems = pages.items;
					if (callback != null) {
						callback.onResult(veltabexItems);
					}
				}
			}
		}, false);
	}

	/**
	 * Routes a page request: null goes to the root page, album requests (unless count is 1) load
	 * their whole track list, and user sources with count null or above 1 load every page in one
	 * go. Returns false only for items it cannot browse.
	 */
	public boolean loadItemPage(final MediaItem item, final Integer offset, final Integer count, final Callback2 callback) {
		if (item == null) {
			loadPage(null, offset, count, callback);
		} else if ((item instanceof AlbumRequest) && count.intValue() != 1) {
			return loadBrowseItem(item, callback);
		} else if (item instanceof BrowseRequest2) {
			BrowseRequest2 browseItem = (BrowseRequest2) item;
			if (browseItem.sourceType == null) {
				loadPage(browseItem, offset, count, callback);
			} else if (isUserSource(browseItem.sourceType, browseItem.type)) {
				// The paged load already returned the whole list at offset 0, so later offsets get
				// an empty page.
				if (offset != null && offset.intValue() > 0) {
					callback.onResult(new BrowsePage());
					return true;
				} else if (count == null || count.intValue() > 1) {
					// The load is full, and so sorted, unless the request is marked explicitOnly.
					loadPagedItems(browseItem, callback, !browseItem.explicitOnly);
				} else {
					loadPage(browseItem, offset, count, callback);
				}
			} else {
				loadPage(browseItem, offset, count, callback);
			}
		} else {
			return false;
		}
		return true;
	}

	public ArrayList getCurrentResults() {
		return veltabexItems;
	}

	public void refreshMisc() {
		// Fetches the config with no callback, so the result is not used here.
		new RootService().getConfig(null);
	}

	/**
	 * User playlists are always a user source; favorites and purchases count only once a category
	 * type is chosen.
	 */
	public boolean isUserSource(BrowseRequest2.RequestType sourceType, BrowseRequest2.RequestType focusedType) {
		if (sourceType == BrowseRequest2.RequestType.USER_PLAYLIST) {
			return true;
		}
		if (focusedType == null) {
			return false;
		}
		if (sourceType == BrowseRequest2.RequestType.USER_FAVORITES || sourceType == BrowseRequest2.RequestType.USER_PURCHASES) {
			return true;
		}
		return false;
	}

	/**
	 * True only for an artist request with no type, which fetchPage expands into the artist
	 * sections.
	 */
	public boolean isArtistRoot(MediaItem payload) {
		if (payload instanceof BrowseRequest2)
			if (((BrowseRequest2) payload).sourceType == BrowseRequest2.RequestType.ARTIST)
				if (((BrowseRequest2) payload).type == null)
					return true;
		return false;
	}

	public boolean isDataReady() {
		return loadState == LoadState.DATA_READY;
	}

	public boolean isFailed() {
		return loadState == LoadState.FAILED;
	}

	/**
	 * True when the item lists tracks: albums, playlists and dynamic track lists always, and
	 * favorites, purchases or search only for the TRACK type.
	 */
	public boolean isTrackListContext(MediaItem selectedItem) {
		if (selectedItem instanceof BrowseRequest2) {
			BrowseRequest2 secondarySource = (BrowseRequest2) selectedItem;
			BrowseRequest2.RequestType primarySource = secondarySource.sourceType;
			if (primarySource == BrowseRequest2.RequestType.ALBUM) {
				return true;
			}
			if (primarySource == BrowseRequest2.RequestType.PLAYLIST) {
				return true;
			}
			if (primarySource == BrowseRequest2.RequestType.DYNAMIC_TRACK_LIST) {
				return true;
			}
			if (primarySource == BrowseRequest2.RequestType.USER_PURCHASES || primarySource == BrowseRequest2.RequestType.USER_FAVORITES || primarySource == BrowseRequest2.RequestType.SEARCH) {
				return (secondarySource.type == BrowseRequest2.RequestType.TRACK);
			}
			// Reached only when the source type matched none of the checks above, such as an
			// artist source.
			if (selectedItem instanceof ArtistRequest) {
				return ((ArtistRequest) selectedItem).isTrack();
			}
		}
		return false;
	}

	/**
	 * True for the sources whose lists loadItemPage loads in full: user playlists, artist release
	 * types, and favorites or purchases with a type.
	 */
	public boolean isBrowsable(MediaItem item) {
		if (item instanceof BrowseRequest2) {
			BrowseRequest2 source = (BrowseRequest2) item;
			BrowseRequest2.RequestType sourceType = source.sourceType;
			if (sourceType == BrowseRequest2.RequestType.USER_PLAYLIST) {
				return true;
			}
			if (sourceType == BrowseRequest2.RequestType.ARTIST && source.type != null && source.type != BrowseRequest2.RequestType.ARTIST && source.type != BrowseRequest2.RequestType.TRACK) {
				return true;
			}
			if (sourceType == BrowseRequest2.RequestType.USER_FAVORITES || sourceType == BrowseRequest2.RequestType.USER_PURCHASES) {
				return (source.type != null);
			}
		}
		return false;
	}

	/**
	 * Compares by equals against the referenced objects; cleared references never match.
	 */
	public final boolean containsListener(ArrayList listenerList, Object listener) {
		for (Object o : listenerList) {
			WeakReference ref = (WeakReference) o;
			Object item = ref.get();
			if (item != null && item.equals(listener)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The list is walked directly, so a listener must not add or remove listeners from inside
	 * onResult; cleared references are skipped.
	 */
	public final void notifyListeners(RequestBase payload) {
		ArrayList listenerList = this.listeners;
		for (Object ref : listenerList) {
			Callback2 candidate = (Callback2) ((WeakReference) ref).get();
			if (candidate != null) {
				candidate.onResult(payload);
			}
		}
	}

	/**
	 * Album filters that already carry tracks are answered at once as one ready page; other browse
	 * requests get a partial paged load, and anything else returns false.
	 */
	public boolean loadBrowseItem(MediaItem item, final Callback2 callback) {
		if (item == null) {
			loadPagedItems(null, callback, false);
		} else {
			if (item instanceof AlbumFilter) {
				AlbumFilter filter = (AlbumFilter) item;
				if (!filter.tracks.isEmpty()) {
					ArrayList items = filter.tracks;
					BrowsePage result = new BrowsePage();
					result.ready = true;
					result.offset = 0;
					result.knownCount = items.size();
					result.items.addAll(items);
					result.selectable = true;
					callback.onResult(result);
					return true;
				}
			}
			if (!(item instanceof BrowseRequest2)) {
				return false;
			}
			loadPagedItems((BrowseRequest2) item, callback, false);
		}
		return true;
	}

	/**
	 * Sends an empty page and returns true when the offset is above 0, so callers serving
	 * single-page lists can stop there; callback may be null.
	 */
	public final boolean rejectIfOffset(Integer offset, Callback2 callback) {
		if (offset != null && offset.intValue() > 0) {
			if (callback != null) {
				callback.onResult(new BrowsePage());
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes the item from the user's favorites, or unsubscribes from a playlist, then tells
	 * listeners to reload favorites or followed playlists.
	 */
	public void addToFavorites(MediaItem item) {
		Callback2 listener = new Callback2() {
			@Override
			public void onResult(Object result) {
				notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_FAVORITES));
			}
		};
		if (item instanceof AlbumRequest) {
			new UserService().removeFavoriteAlbum(((AlbumRequest) item).albumTitle, listener);
			return;
		}
		if (item instanceof ArtistRequest) {
			new UserService().removeFavoriteArtist(((ArtistRequest) item).artistId, listener);
			return;
		}
		if (item instanceof AlbumEntry) {
			new UserService().removeFavoriteTrack(((AlbumEntry) item).trackId, listener);
			return;
		}
		if (item instanceof PlaylistItem) {
			Callback2 playlistListener = new Callback2() {
				@Override
				public void onResult(Object result) {
					notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.VELTABEX_PLAYLIST));
				}
			};
			new PlaylistService().unsubscribePlaylist(((PlaylistItem) item).playlistId, playlistListener);
		}
	}

	/**
	 * Collects matches first and removes them afterwards, since removing inside the loop would
	 * break the iteration; a null listener only prunes cleared references.
	 */
	public final void removeStaleListeners(ArrayList listenerList, Object listener) {
		ArrayList staleCandidates = new ArrayList();
		for (Object o : listenerList) {
			WeakReference ref = (WeakReference) o;
			Object item = ref.get();
			if (item == null || item.equals(listener)) {
				staleCandidates.add(ref);
			}
		}
		listenerList.removeAll(staleCandidates);
	}

	public void removeListener(Callback2 listener) {
		removeStaleListeners(this.listeners, listener);
	}

	/**
	 * Deletes the playlist with this id on the service, then drops the cached playlist data and
	 * tells listeners to reload the user's playlists.
	 */
	public void refreshPlaylist(final long id) {
		new PlaylistService().deletePlaylist(id, new Callback2() {
			@Override
			public void onResult(Object result) {
				qobufHasItems = null;
				veltabexItems = null;
				notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST));
			}
		});
	}

	public void removeTrackFromPlaylist(final long playlistId, AlbumEntry entry) {
		// The entry's playlistTrackId, not its trackId, identifies the track within the playlist.
		new PlaylistService().removeTrackFromPlaylist(playlistId, entry.playlistTrackId, new Callback2() {
			@Override
			public void onResult(Object result) {
				// A playlist item carrying only the id is enough for listeners showing that
				// playlist to reload it.
				PlaylistItem playlist = new PlaylistItem("");
				playlist.playlistId = playlistId;
				notifyListeners(playlist);
			}
		});
	}

	public void removePositionListener(ValueListener listener) {
		removeStaleListeners(this.idListeners, listener);
	}

	/**
	 * A null name is ignored; on success the cached list is dropped and listeners reload the
	 * user's playlists.
	 */
	public void renamePlaylist(final long playlistId, String name) {
		if (name != null) {
			new PlaylistService().renamePlaylist(playlistId, name, new Callback2() {
				@Override
				public void onResult(Object result) {
					veltabexItems = null;
					notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST));
				}
			});
		}
	}

	public void resetLoginRetries() {
		loginRetry = 0;
	}

	/**
	 * Copies and clears the list before replaying, because loadBrowsePage adds an item back to
	 * deferredItems when the token is still missing.
	 */
	public final void flushDeferredItems() {
		if (deferredItems.size() > 0) {
			ArrayList items = new ArrayList(deferredItems);
			deferredItems.clear();
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				loadBrowsePage((BrowseRequest2) iter.next());
			}
		}
	}

	/**
	 * Loads the album's tracks, then adds every track id to the playlist in a single call, without
	 * the 100-id batches used elsewhere; callback receives only a non-null message.
	 */
	public void loadAlbumTracks(final long playlistId, AlbumRequest album, final Callback2 callback) {
		loadBrowseItem(album, new Callback2() {
			@Override
			public void onResult(Object result) {
				BrowsePage pages = (BrowsePage) result;
				if (pages.size() > 0) {
					ArrayList ids = new ArrayList();
					Iterator it = pages.items.iterator();
					while (it.hasNext()) {
						MediaItem entry = (MediaItem) it.next();
						if (entry instanceof AlbumEntry) {
							ids.add(Long.valueOf(((AlbumEntry) entry).trackId));
						}
					}
					if (ids.size() > 0) {
						long[] primitive = new long[ids.size()];
						int p = 0;
						for (Object o : ids) {
							primitive[p++] = ((Long) o).longValue();
						}
						new PlaylistService().addTrackIdsToPlaylist(playlistId, primitive, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult a = (LoadResult) result;
								PlaylistItem playlist = new PlaylistItem("");
								playlist.playlistId = playlistId;
								notifyListeners(playlist);
								if (a.message != null && callback != null) {
									callback.onResult(a.message);
								}
							}
						});
					}
				}
			}
		});
	}

	public void setPaused(boolean z) {
		this.paused = z;
	}

	/**
	 * Adds the item to the user's favorites, or subscribes to a playlist, then tells the matching
	 * listeners to reload.
	 */
	public void toggleFavorite(MediaItem item) {
		Callback2 albumListener1 = new Callback2() {
			@Override
			public void onResult(Object result) {
				notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_FAVORITES));
			}
		};
		if (item instanceof AlbumRequest) {
			new UserService().addFavoriteAlbum(((AlbumRequest) item).albumTitle, albumListener1);
			return;
		}
		if (item instanceof ArtistRequest) {
			new UserService().addFavoriteArtist(((ArtistRequest) item).artistId, albumListener1);
			return;
		}
		if (item instanceof AlbumEntry) {
			new UserService().addFavoriteTrack(((AlbumEntry) item).trackId, albumListener1);
			return;
		}
		if (item instanceof PlaylistItem) {
			Callback2 playlistListener3 = new Callback2() {
				@Override
				public void onResult(Object result) {
					notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.VELTABEX_PLAYLIST));
				}
			};
			new PlaylistService().subscribePlaylist(((PlaylistItem) item).playlistId, playlistListener3);
		}
	}

	public void setLoadingListener(Callback2 listener) {
		this.loadListener = listener;
	}

	/**
	 * Prunes cleared references first, then adds the listener only if an equal one is not already
	 * present.
	 */
	public void addListener(Callback2 listener) {
		removeStaleListeners(this.listeners, null);
		if (!containsListener(this.listeners, listener)) {
			this.listeners.add(new WeakReference(listener));
		}
	}

	/**
	 * Clears the cached playlist results because they belonged to the previous user, then tells
	 * position listeners the new id.
	 */
	public final void setCurrentRequestId(int id) {
		this.veltabexId = id;
		this.qobufHasItems = null;
		this.veltabexItems = null;
		notifyPositionListeners(id);
	}

	/**
	 * Keeps only the track ids of AlbumEntry items and hands them to the batched add; null or
	 * empty input does nothing.
	 */
	public void addTracksById(final long id, ArrayList items, final Callback2 callback) {
		if (items == null || items.isEmpty()) {
			return;
		}
		ArrayList ids = new ArrayList();
		Iterator ref = items.iterator();
		while (ref.hasNext()) {
			MediaItem item1 = (MediaItem) ref.next();
			if (item1 instanceof AlbumEntry) {
				ids.add(Long.valueOf(((AlbumEntry) item1).trackId));
			}
		}
		addTracksToPlaylist(id, ids, callback);
	}

	/**
	 * With no session token, login is retried through the renderer up to 3 times. It fails at once
	 * if no user is signed in on the renderer. With a session token, the retry count resets and the
	 * user's updates are fetched.
	 */
	public void login() {
		RendererController instance = RendererController.getInstance();
		if (TextUtils.isEmpty(instance.getVeltabexToken())) {
			// Three attempts without a token, or no user id on the renderer, end in FAILED.
			if (loginRetry >= 3 || TextUtils.isEmpty(instance.getVeltabexUserId())) {
				this.loadState = LoadState.FAILED;
				return;
			}
			loginRetry++;
			instance.login("veltabex.com");
			this.loadState = LoadState.LOGGING_IN;
			return;
		}
		this.loginRetry = 0;
		this.loadState = LoadState.TOKEN_READY;
		// User data is fetched only after a token exists, so the user id request carries it.
		new UserService().getUpdates(new Callback2() {
			@Override
			public void onResult(Object result) {
				LoadResult updates = (LoadResult) result;
				try {
					// Any missing link in data, user or id throws NullPointerException, which the
					// catch turns into FAILED.
					int uid = ((UserUpdateModel) updates.data).getUser().getId().intValue();
					loadState = LoadState.DATA_READY;
					// The user id is stored before the deferred lookups run, so cached lists are
					// already cleared and position listeners already told.
					setCurrentRequestId(uid);
					flushDeferredItems();
				} catch (NullPointerException ex) {
					loadState = LoadState.FAILED;
				}
			}
		});
	}

	/**
	 * Adds one track, notifies listeners of that playlist, and passes a non-null response message
	 * to callback.
	 */
	public void addTrackToPlaylist(final long playlistId, AlbumEntry entry, final Callback2 callback) {
		new PlaylistService().addTrackToPlaylist(playlistId, entry.trackId, new Callback2() {
			@Override
			public void onResult(Object result) {
				LoadResult a = (LoadResult) result;
				PlaylistItem playlist = new PlaylistItem("");
				playlist.playlistId = playlistId;
				notifyListeners(playlist);
				if (a.message != null && callback != null) {
					callback.onResult(a.message);
				}
			}
		});
	}

	/**
	 * Only label2 is merged, and only into an empty field, so listeners are notified just when the
	 * request actually changed.
	 */
	public final void mergeAlbumInfo(AlbumRequest original, AlbumRequest update) {
		boolean dirty = false;
		if (TextUtils.isEmpty(original.label2) && !TextUtils.isEmpty(update.label2)) {
			original.label2 = update.label2;
			dirty = true;
		}
		if (dirty) {
			notifyListeners(original);
		}
	}

	/**
	 * Null entries in the first batch are sent as 0. A non-null message ends the chain and goes to
	 * callback; otherwise the next batch follows. For example, 250 ids go as 100, then 100, then
	 * 50.
	 */
	public void addTracksToPlaylist(final long playlistId, ArrayList items, final Callback2 callback) {
		if (items == null || items.size() <= 0) {
			return;
		}
		// At most 100 ids go in one call; the rest follow once this batch succeeded
		final ArrayList remainingIds = new ArrayList();
		long[] targetIds = new long[Math.min(items.size(), 100)];
		for (int i = 0; i < items.size(); i++) {
			if (i < 100) {
				targetIds[i] = items.get(i) != null ? ((Long) items.get(i)).longValue() : 0L;
			} else {
				remainingIds.add((Long) items.get(i));
			}
		}
		new PlaylistService().addTrackIdsToPlaylist(playlistId, targetIds, new Callback2() {
			@Override
			public void onResult(Object result) {
				LoadResult a2 = (LoadResult) result;
				PlaylistItem playlist = new PlaylistItem("");
				playlist.playlistId = playlistId;
				notifyListeners(playlist);
				if (a2.message != null) {
					if (callback != null) {
						callback.onResult(a2.message);
					}
				} else if (!remainingIds.isEmpty()) {
					addTracksToPlaylist(playlistId, remainingIds, callback);
				}
			}
		});
	}

	/**
	 * Replaces the playlist's contents with the first 100 AlbumEntry track ids and then appends
	 * the rest, e.g. 130 entries mean a replace with 100 and an add of 30. With no AlbumEntry it
	 * calls refreshPlaylist, which deletes the playlist.
	 */
	public void addTracksToPlaylistBatched(final long id, ArrayList items) {
		if (items == null) {
			return;
		}
		final ArrayList deletable = new ArrayList();
		final ArrayList overflow = new ArrayList();
		Iterator it = items.iterator();
		while (it.hasNext()) {
			MediaItem payload = (MediaItem) it.next();
			if (payload instanceof AlbumEntry) {
				if (deletable.size() < 100) {
					deletable.add(Long.valueOf(((AlbumEntry) payload).trackId));
				} else {
					overflow.add(Long.valueOf(((AlbumEntry) payload).trackId));
				}
			}
		}
		if (deletable.size() <= 0) {
			refreshPlaylist(id);
		} else {
			new PlaylistService().replacePlaylist(id, deletable, new Callback2() {
				@Override
				public void onResult(Object result) {
					PlaylistItem playlist = new PlaylistItem("");
					playlist.playlistId = id;
					notifyListeners(playlist);
					if (overflow.size() > 0) {
						addTracksToPlaylist(id, overflow, null);
					}
				}
			});
		}
	}

	/**
	 * Same pruning and duplicate check as addListener, for the id listeners.
	 */
	public void addPositionListener(ValueListener listener) {
		removeStaleListeners(this.idListeners, null);
		if (!containsListener(this.idListeners, listener)) {
			this.idListeners.add(new WeakReference(listener));
		}
	}

	public final void notifyPositionListeners(int id) {
		ArrayList listenerList = this.idListeners;
		for (Object ref : listenerList) {
			ValueListener listener = (ValueListener) ((WeakReference) ref).get();
			if (listener != null) {
				listener.onValue(id);
			}
		}
	}

	/**
	 * Stores each item's position in load order as its sortIndex; loadPagedItems calls this before
	 * sortItems.
	 */
	public void reindexItems(BrowsePage result) {
		if (result != null) {
			synchronized (result.items) {
				for (int i = 0; i < result.items.size(); i++) {
					MediaItem item = (MediaItem) result.items.get(i);
					if (item != null) {
						item.sortIndex = i;
					}
				}
				return;
			}
		}
	}

	/**
	 * Here overflow holds the first 100 track ids and deletable holds the rest. The playlist is
	 * created with the first group, and the rest is added once the new playlist's id is known.
	 */
	public void createPlaylist(String name, List items) {
		if (name == null || items == null) {
			return;
		}
		final ArrayList overflow = new ArrayList();
		final ArrayList deletable = new ArrayList();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MediaItem item = (MediaItem) iter.next();
			if (item instanceof AlbumEntry) {
				if (overflow.size() < 100) {
					overflow.add(Long.valueOf(((AlbumEntry) item).trackId));
				} else {
					deletable.add(Long.valueOf(((AlbumEntry) item).trackId));
				}
			}
		}
		if (overflow.size() > 0) {
			new PlaylistService().addPlaylist(name, null, overflow, new Callback2() {
				@Override
				public void onResult(Object result) {
					LoadResult r = (LoadResult) result;
					veltabexItems = null;
					notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST));
					if (deletable.size() > 0 && r != null && r.data != null && ((Playlist) r.data).getId() != null) {
						addTracksToPlaylist(((Playlist) r.data).getId(), deletable, null);
					}
				}
			});
		}
	}

	/**
	 * Loads the album's tracks, creates the playlist from the first 100 ids, then adds the
	 * remaining ids to the new playlist by its returned id.
	 */
	public void createPlaylistFromAlbum(final String name, AlbumRequest album) {
		loadBrowseItem(album, new Callback2() {
			@Override
			public void onResult(Object result) {
				BrowsePage pages = (BrowsePage) result;
				if (pages.size() > 0) {
					final ArrayList firstIds = new ArrayList();
					final ArrayList remainingIds = new ArrayList();
					Iterator it = pages.items.iterator();
					while (it.hasNext()) {
						MediaItem entry = (MediaItem) it.next();
						if (entry instanceof AlbumEntry) {
							if (firstIds.size() < 100) {
								firstIds.add(Long.valueOf(((AlbumEntry) entry).trackId));
							} else {
								remainingIds.add(Long.valueOf(((AlbumEntry) entry).trackId));
							}
						}
					}
					if (firstIds.size() > 0) {
						new PlaylistService().addPlaylist(name, null, firstIds, new Callback2() {
							@Override
							public void onResult(Object result) {
								LoadResult r = (LoadResult) result;
								veltabexItems = null;
								notifyListeners(new BrowseRequest2("", BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST));
								if (remainingIds.size() > 0 && r != null && r.data != null && ((Playlist) r.data).getId() != null) {
									addTracksToPlaylist(((Playlist) r.data).getId(), remainingIds, null);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Sorts in place by the configured field and direction for this source, skipping explicitOnly
	 * requests.
	 */
	public void sortItems(BrowsePage result, BrowseRequest2 source) {
		if (result != null && source != null && !source.explicitOnly) {
			synchronized (result.items) {
				AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
				final VeltabexMapper.SortOptions sort = new VeltabexMapper.SortOptions();
				sort.sortField = appConfig.getVeltabexOrder(source.sourceType, source.type);
				sort.sortDirection = appConfig.getVeltabexOrderDirect(source.sourceType, source.type);
				BrowseRequest2.RequestType requestType1 = source.sourceType;
				BrowseRequest2.RequestType requestType2 = source.type;
				sort.useAddedDate = requestType1 == BrowseRequest2.RequestType.USER_FAVORITES;
				// An ALBUM type or an ARTIST source selects the album comparator; for example,
				// source ARTIST with type TRACK still sorts as albums, because the source check
				// comes first.
				boolean isAlbumOrArtistSource = requestType2 == BrowseRequest2.RequestType.ALBUM ? true : requestType1 == BrowseRequest2.RequestType.ARTIST ? true : false;
				if (isAlbumOrArtistSource) {
					Collections.sort(result.items, new Comparator<MediaItem>() {
						@Override
						public int compare(MediaItem o1, MediaItem o2) {
							return VeltabexMapper.compareAlbumEntries(o1, o2, sort);
						}
					});
				} else if (requestType2 == BrowseRequest2.RequestType.ARTIST) {
					Collections.sort(result.items, new Comparator<MediaItem>() {
						@Override
						public int compare(MediaItem o1, MediaItem o2) {
							return VeltabexMapper.compareArtistEntries(o1, o2, sort);
						}
					});
				} else if (requestType2 == BrowseRequest2.RequestType.TRACK) {
					Collections.sort(result.items, new Comparator<MediaItem>() {
						@Override
						public int compare(MediaItem o1, MediaItem o2) {
							return VeltabexMapper.compareTrackEntries(o1, o2, sort);
						}
					});
				} else {
					Collections.sort(result.items, new Comparator<MediaItem>() {
						@Override
						public int compare(MediaItem o1, MediaItem o2) {
							return VeltabexMapper.comparePlaylistEntries(o1, o2, sort);
						}
					});
				}
			}
		}
	}

	/**
	 * Builds seven artist sections, each a copy of the parent with its own label and release type;
	 * artistName is cleared on each copy.
	 */
	public BrowsePage buildArtistSections(ArtistRequest parent) {
		BrowsePage sections = new BrowsePage();
		if (parent != null) {
			synchronized (sections.items) {
				List requestTypes = Lists.listOf(BrowseRequest2.RequestType.TRACK, BrowseRequest2.RequestType.ARTIST_ALL, BrowseRequest2.RequestType.ARTIST_ALBUM, BrowseRequest2.RequestType.ARTIST_EPSINGLE, BrowseRequest2.RequestType.ARTIST_COMPILATION, BrowseRequest2.RequestType.ARTIST_LIVE, BrowseRequest2.RequestType.ARTIST_OTHER);
				List step = Lists.listOf("Top Tracks", "All", "Album", "EP & Single", "Compilation", "Live", "Other");
				for (int t = 0; t < requestTypes.size(); t++) {
					// Guards the label lookup so the two lists, which both hold seven entries,
					// stay paired by position.
					if (t < step.size()) {
						ArtistRequest artist = new ArtistRequest(null);
						artist.copyFrom(parent);
						artist.name = (String) step.get(t);
						artist.hasOffset = false;
						artist.type = (BrowseRequest2.RequestType) requestTypes.get(t);
						artist.artistName = null;
						artist.flagA = false;
						// When the copy has no genres, the parent's name is added as its tag.
						if (artist.genres == null || artist.genres.isEmpty()) {
							artist.addTag((String) parent.name);
						}
						sections.items.add(artist);
					}
				}
			}
			sections.ready = true;
		}
		return sections;
	}

	/**
	 * Fixed list of six featured sections, each tied to one featured type and to the parent
	 * request.
	 */
	public final BrowsePage buildFeaturedSections(BrowseRequest2 parent) {
		BrowsePage sections = new BrowsePage();
		synchronized (sections.items) {
			sections.items.add(new BrowseRequest2(StringResources.new_releases, EFeaturedType.NEW_RELEASES_FULL, parent));
			sections.items.add(new BrowseRequest2(StringResources.qobuzissime, EFeaturedType.QOBUZISSIME, parent));
			sections.items.add(new BrowseRequest2(StringResources.essential_discography, EFeaturedType.IDEAL_DISCOGRAPHY, parent));
			sections.items.add(new BrowseRequest2(StringResources.bestsellers, EFeaturedType.BEST_SELLERS, parent));
			sections.items.add(new BrowseRequest2(StringResources.most_streamed, EFeaturedType.MOST_STREAMED, parent));
			sections.items.add(new BrowseRequest2(StringResources.press_awards, EFeaturedType.PRESS_AWARDS, parent));
		}
		sections.ready = true;
		return sections;
	}

	/**
	 * Adds one section for each category whose list is non-null in the response; favorites also
	 * get entries for own and followed playlists, placed between artists and tracks. Null items
	 * give an empty page that is not ready.
	 */
	public final BrowsePage buildUserItems(UserItemsModel items, BrowseRequest2 parent) {
		BrowsePage sections = new BrowsePage();
		if (items != null) {
			synchronized (sections.items) {
				if (!(items.getAlbums() == null)) {
					sections.items.add(new BrowseRequest2(StringResources.albums, BrowseRequest2.RequestType.ALBUM, parent));
				}
				if (!(items.getArtists() == null)) {
					sections.items.add(new BrowseRequest2(StringResources.artists, BrowseRequest2.RequestType.ARTIST, parent));
				}
				if (parent != null && parent.sourceType == BrowseRequest2.RequestType.USER_FAVORITES) {
					BrowseRequest2 myPlaylists = new BrowseRequest2(null, BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.USER_PLAYLIST).withOffset(StringResources.my_playlists);
					sections.items.add(myPlaylists);
					BrowseRequest2 favoritePlaylists = new BrowseRequest2(null, BrowseRequest2.RequestType.USER_PLAYLIST, BrowseRequest2.RequestType.VELTABEX_PLAYLIST).withOffset(StringResources.favorite_playlists);
					sections.items.add(favoritePlaylists);
				}
				if (!(items.getTracks() == null)) {
					sections.items.add(new BrowseRequest2(StringResources.tracks, BrowseRequest2.RequestType.TRACK, parent));
				}
			}
			sections.ready = true;
		}
		return sections;
	}

	/**
	 * Builds the four typed search sections, each carrying the parent so its search text reaches
	 * fetchPage.
	 */
	public BrowsePage buildSearchSections(BrowseRequest2 parent) {
		BrowsePage sections = new BrowsePage();
		if (parent != null) {
			synchronized (sections.items) {
				sections.items.add(new BrowseRequest2(StringResources.s___artist, BrowseRequest2.RequestType.ARTIST, parent));
				sections.items.add(new BrowseRequest2(StringResources.s___album, BrowseRequest2.RequestType.ALBUM, parent));
				sections.items.add(new BrowseRequest2(StringResources.s___playlist, BrowseRequest2.RequestType.PLAYLIST, parent));
				sections.items.add(new BrowseRequest2(StringResources.s___track, BrowseRequest2.RequestType.TRACK, parent));
			}
			sections.ready = true;
		}
		return sections;
	}

	public boolean getPaused() {
		return this.paused;
	}

	// Fills in the item's artistName from its first child, descending into children until one has it.
	// Items requested before login are kept and retried once the user data is ready.
	public void loadBrowsePage(final BrowseRequest2 item) {
		// Skips requests already being resolved and requests that already have an artist name.
		if (item != null && !pendingItems.contains(item) && item.artistName == null) {
			RendererController instance = RendererController.getInstance();
			String authToken = instance.getVeltabexToken();
			// Without a token the lookup is parked in deferredItems until login succeeds.
			if (TextUtils.isEmpty(instance.getVeltabexToken()) || TextUtils.isEmpty(authToken)) {
				deferredItems.add(item);
				return;
			}
			if (item instanceof AlbumFilter) {
				AlbumFilter filterItem = (AlbumFilter) item;
				// An album filter with tracks takes the first track's artist name without any
				// service call.
				if (!filterItem.tracks.isEmpty()) {
					item.artistName = ((MediaItem) filterItem.tracks.get(0)).artistName;
					notifyListeners(item);
					return;
				}
			}
			pendingItems.add(item);
			// Artist requests fetch 10 entries per page, others only 1, since only the first child
			// is read.
			int limit = item instanceof ArtistRequest ? 10 : 1;
			fetchPage(item, 0, limit, true, new Callback2() {
				@Override
				public void onResult(Object result) {
					handlePage((BrowsePage) result);
				}

				public void handlePage(BrowsePage page) {
					MediaItem child = null;
					synchronized (page.items) {
						if (!page.items.isEmpty()) {
							child = (MediaItem) page.items.get(0);
						}
					}
					// An empty or not-ready page, or a first child that is neither named nor
					// browsable, ends the lookup and removes the item from pendingItems.
					if (page.ready && child != null) {
						if (!TextUtils.isEmpty(child.artistName)) {
							item.artistName = child.artistName;
							notifyListeners(item);
							pendingItems.remove(item);
						} else if (child instanceof BrowseRequest2) {
							// Descends into the first child with this same callback, so the item
							// stays pending until a descendant yields a name or the chain ends.
							fetchPage((BrowseRequest2) child, 0, child instanceof ArtistRequest ? 10 : 1, true, this);
						} else {
							pendingItems.remove(item);
						}
					} else {
						pendingItems.remove(item);
					}
				}
			});
		}
	}

	// Loads page after page until the whole list is in; only full loads bump the request counter,
	// report progress and get indexed and sorted.
	public final void loadPagedItems(final BrowseRequest2 source, final Callback2 callback, final boolean isFull) {
		// Full loads fetch 300 per page, partial loads 30.
		final int limit = isFull ? 300 : 30;
		final BrowsePage result = new BrowsePage();
		result.selectable = true;
		// Partial loads use 0, which never matches requestId once it has been incremented, so they
		// never report progress.
		final int currentRequest = isFull ? ++requestId : 0;
		if (isFull && loadListener != null) {
			loadListener.onResult(null);
		}
		loadPage(source, 0, limit, new Callback2() {
			@Override
			public void onResult(Object pagedData) {
				handleResponse((BrowsePage) pagedData);
			}

			public void handleResponse(BrowsePage pagedData) {
				// A null page or a page with ready false ends the whole load. The items gathered
				// so far are still returned, but with ready false. Callers treat ready true as
				// the mark of a usable result.
				if (pagedData == null || !pagedData.ready) {
					result.ready = false;
					callback.onResult(result);
					return;
				}
				// The next page starts one page size after this page's offset, treating a negative
				// offset as 0: offset 0 with size 30 gives 30.
				int nextOffset = Math.max(pagedData.offset, 0) + limit;
				ArrayList newItems;
				synchronized (pagedData.items) {
					newItems = new ArrayList(pagedData.items);
				}
				boolean hasMore;
				synchronized (result.items) {
					if (!newItems.isEmpty()) {
						result.items.addAll(newItems);
					}
					result.knownCount = pagedData.knownCount;
					// Continues while fewer items than the known total are loaded, this page was
					// not empty and the next offset is still below the total.
					hasMore = result.items.size() < result.size() && !newItems.isEmpty() && nextOffset < result.size();
					// The non-short-circuit OR lets the page's isComplete flag alone also trigger
					// another request.
					hasMore = pagedData.isComplete() | hasMore;
					if (currentRequest == requestId && loadListener != null) {
						loadListener.onResult(new Pair(Integer.valueOf(result.items.size()), Integer.valueOf(result.size())));
					}
				}
				if (hasMore) {
					// Reuses this same callback, so every page adds to the one shared result.
					loadPage(source, nextOffset, limit, this);
					return;
				}
				result.ready = true;
				if (isFull) {
					// Positions are recorded before sorting, so sortIndex keeps the order in which
					// items were loaded.
					reindexItems(result);
					sortItems(result, source);
				}
				callback.onResult(result);
				// The end signal goes to loadListener only if no newer full load has started
				// since.
				if (currentRequest == requestId && loadListener != null) {
					loadListener.onResult(null);
				}
			}
		});
	}

	/**
	 * The second argument is the start offset and the third the page size; isAllRequest is always
	 * false on this path.
	 */
	public final void loadPage(final BrowseRequest2 source, Integer limit, Integer limit2, final Callback2 callback) {
		fetchPage(source, limit, limit2, false, callback);
	}
}
