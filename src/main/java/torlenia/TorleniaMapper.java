/*
 * Converts Torlenia data models into the app's browse entries, browse pages, popup configurations
 * and UPnP DIDL-Lite metadata. Each public entry point checks for null and hands off to a private
 * builder. buildContainer turns every child Entry into a media item through toMediaItem, which
 * calls buildMediaItem, and buildMediaItem calls buildDidl for tracks when the session carries a
 * queue state. Dialog and message text goes through decodeNumericEntities. The class keeps no
 * state: the optional session only supplies a source supplier and a queue state.
 */
package torlenia;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.torlenia.models.Action;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionGroup;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDataModel;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDialogEvent;
import com.drataro.upnpcontroller.manager.torlenia.models.Behaviour;
import com.drataro.upnpcontroller.manager.torlenia.models.BehaviourDirection;
import com.drataro.upnpcontroller.manager.torlenia.models.Button;
import com.drataro.upnpcontroller.manager.torlenia.models.Codec;
import com.drataro.upnpcontroller.manager.torlenia.models.Content;
import com.drataro.upnpcontroller.manager.torlenia.models.EActionGroup;
import com.drataro.upnpcontroller.manager.torlenia.models.EActionType;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.EQuality;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;
import com.drataro.upnpcontroller.manager.torlenia.models.Entry;
import com.drataro.upnpcontroller.manager.torlenia.models.Image;
import com.drataro.upnpcontroller.manager.torlenia.models.Stream;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import util.log.DisplayUtils;
import util.log.Logger2;

import app.model.QueueState;
import app.model.PopupConfig;
import app.model.PopupButtonAction;

import app.browse2.TorleniaEntry;
import app.browse2.TrackItem;
import app.browse2.MediaItem;
import app.browse2.BrowsePage;
import app.browse2.LinkEntry;

import evrorex.TorleniaSession;

/**
 * Maps Torlenia API models to browse items, pages and popups.
 */
public abstract class TorleniaMapper
{
	/**
	 * Tag passed to Logger2 for parse errors in decodeNumericEntities and for the DIDL debug
	 * output in buildMediaItem.
	 */
	public static final String LOG_TAG = "q0.k";


	/**
	 * Returns null for a null model; otherwise builds a fresh Entry from the model's getters.
	 */
	public static Entry toEntry(TorleniaDataModel torleniaDataModel) {
		return torleniaDataModel != null ?
					buildEntry(torleniaDataModel) : null;
	}

	/**
	 * Never returns null: a null model gives an empty BrowsePage, which is never marked ready.
	 */
	public static BrowsePage toContainer(TorleniaDataModel torleniaDataModel, TorleniaSession session) {
		return torleniaDataModel != null ?
					buildContainer(torleniaDataModel, session) : new BrowsePage();
	}

	public static TorleniaEntry toMediaItem(Entry entry) {
		return toMediaItem(entry, null);
	}

	public static PopupConfig toDialog(TorleniaDialogEvent torleniaDialogEvent) {
		return torleniaDialogEvent != null ?
					buildPopup(torleniaDialogEvent) : null;
	}

	/**
	 * The model is mapped twice, once as the parent item and once as a page of children. The
	 * children are attached only when that page has items, and the parent's title is then set to
	 * the page's pagination cursor.
	 */
	public static TorleniaEntry toMediaItemWithChildren(TorleniaDataModel torleniaDataModel, TorleniaSession session) {
		TorleniaEntry result = toMediaItem(TorleniaMapper.toEntry(torleniaDataModel), session);
		if (result != null) {
			BrowsePage container = TorleniaMapper.toContainer(torleniaDataModel, session);
			if (!container.items.isEmpty()) {
				result.setItems(container.items);
				result.setTitle(container.cursor);

				// hand the parent item to each child when a behaviour is set
				if (torleniaDataModel.getBehaviour() != null) {
					// copyFlags is called with the parent only on children that are TorleniaEntry
					// instances; other MediaItem types are left as they are.
					for (final MediaItem child : container.items) {
						if (child instanceof TorleniaEntry) {
							((TorleniaEntry)child).copyFlags(result);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Fills up to three button slots from the first three buttons. Buttons past the third are
	 * ignored, and a null button leaves its slot unset.
	 */
	private static PopupConfig buildPopup(TorleniaDialogEvent torleniaDialogEvent) {

		if (torleniaDialogEvent == null) {
			return null;
		}

		final PopupConfig result = new PopupConfig();
		result.firstLabel = decodeNumericEntities(torleniaDialogEvent.getTitle());
		result.secondLabel = decodeNumericEntities(torleniaDialogEvent.getDescription());
		result.firstData = torleniaDialogEvent.getId();

		final ArrayList<Button> buttons = torleniaDialogEvent.getButtons();

		if ((buttons != null) && !buttons.isEmpty()) {
			Button button = buttons.get(0);
			if (button != null) {
				result.firstAction = button.getTitle();
				result.secondDescription = toPopupRenderer(button);
				if (button.getUrl() != null) {
					result.thirdData = button.getUrl();
				}
			}
			if (buttons.size() > 1) {
				button = buttons.get(1);
				if (button != null) {
					result.thirdLabel = button.getTitle();
					result.thirdAction = toPopupRenderer(button);
					if (button.getUrl() != null) {
						result.fourthData = button.getUrl();
					}
				}
			}
			if (buttons.size() > 2) {
				button = buttons.get(2);
				if (button != null) {
					result.fourthLabel = button.getTitle();
					result.fourthAction = toPopupRenderer(button);
					if (button.getUrl() != null) {
						result.fifthData = button.getUrl();
					}
				}
			}
			// A play button first, followed by a second button with no action, turns that second
			// button into a stop action. For example, buttons with URLs ".../event/start/1" and
			// "/help" end up as play and stop.
			if ((result.secondDescription == PopupButtonAction.POPUP_BUTTON_RENDERER_PLAY) &&
				(result.thirdAction == PopupButtonAction.POPUP_BUTTON_NO_ACTION)) {
				result.thirdAction = PopupButtonAction.POPUP_BUTTON_RENDERER_STOP;
			}
		}

		return result;
	}

	/**
	 * Session may be null; buildMediaItem then takes the source supplier only from the entry's id
	 * list and skips the DIDL step.
	 */
	public static TorleniaEntry toMediaItem(Entry entry, TorleniaSession session) {
		return entry != null ?
					buildMediaItem(entry, session) : null;
	}

	/**
	 * Copies fields one to one, so the lists and maps are shared with the model and are not copied
	 * here.
	 */
	private static Entry buildEntry(TorleniaDataModel torleniaDataModel) {
		final Entry result = new Entry();
		result.setId(torleniaDataModel.getId());
		result.setTitle(torleniaDataModel.getTitle());
		result.setUrl(torleniaDataModel.getUrl());
		result.setActions(torleniaDataModel.getActions());
		result.setImages(torleniaDataModel.getImages());
		result.setArtist(torleniaDataModel.getArtist());
		result.setAlbum(torleniaDataModel.getAlbum());
		result.setDuration(torleniaDataModel.getDuration());
		result.setExplicit(torleniaDataModel.getExplicit());
		result.setCaption(torleniaDataModel.getCaption());
		result.setStreams(torleniaDataModel.getStreams());
		result.setSize(torleniaDataModel.getSize());
		result.setBehaviour(torleniaDataModel.getBehaviour());
		return result;
	}

	/**
	 * Builds a browse page from the model: title, size, pagination,
	 * child items, collection offset/size and description.
	 */
	private static BrowsePage buildContainer(
		TorleniaDataModel torleniaDataModel, TorleniaSession session)
	{
		// generic container
		final BrowsePage result = new BrowsePage();
		// The model is never null here because toContainer checks first. A missing title keeps the
		// BrowsePage default.
		if (torleniaDataModel != null) {
			if (!TextUtils.isEmpty(torleniaDataModel.getTitle())) {
				result.title = torleniaDataModel.getTitle();
			}
			// The model size is a fallback: a positive collection size further down overrides it.
			if (torleniaDataModel.getSize() != null) {
				result.knownCount = torleniaDataModel.getSize();
			}
			if (torleniaDataModel.getContent() != null) {
				Content content = torleniaDataModel.getContent();

				// set pagination (if any)
				if (content.getPagination() != null) {
					result.cursor = content.getPagination().getNext();
					// More pages are reported only when the pagination has a range and a next
					// cursor; a cursor without a range still sets cursor but leaves hasMore unset.
					result.hasMore = (content.getPagination().getRange() != null) && (result.cursor != null);
				}

				// add child items
				if (content.getEntries() != null) {
					// The items list is locked while children are added. A null entry in the list
					// is added as a null item, because toMediaItem returns null for it.
					synchronized (result.items) {
						final ArrayList<Entry> entries = content.getEntries();
						for (final Entry entry : entries) {
							result.items.add(toMediaItem(entry, session));
						}
					}
				}

				if (content.getCollection() != null) {
					if (content.getCollection().getOffset() != null) {
						result.offset = content.getCollection().getOffset();
					}
					if (content.getCollection().getSize() != null) {
						// A zero or negative collection size is ignored, so it cannot replace a
						// known model size.
						if (content.getCollection().getSize().intValue() > 0) {
							result.knownCount = content.getCollection().getSize();
						}
					}
				}
			}
			final String description = torleniaDataModel.getDescription();
			// The description becomes the subtitle only when the model also has a type.
			if (!TextUtils.isEmpty(description) &&
				(torleniaDataModel.getType() != null))
			{
				result.subtitle = description;
			}
			// Set only on the non-null path; the page returned for a null model stays not ready.
			result.ready = true;
		}

		return result;
	}

	/**
	 * Builds a media item from an entry; tracks get the highest quality
	 * stream and its codec details, and a DIDL description when the
	 * session has a queue state.
	 */
	private static TorleniaEntry buildMediaItem(Entry entry, TorleniaSession session) {
		// Stays null unless the id list has at least three elements.
		EEntryType entryType = null;
		String url;

		/* setup media item */
		TorleniaEntry result;
		ESourceSupplier sourceSupplier = null;

		// parse unique service entry id
		final ArrayList<String> ids = entry.getId();
		if (session != null) {
			// A session's source takes precedence over the supplier encoded in the entry id.
			sourceSupplier = session.source;
		}
		// The id list is read by position: element 0 holds the source supplier value, element 1
		// the entry type and element 2 the item id. Shorter lists give a plain TorleniaEntry with
		// no type or id.
		if ((ids != null) && (ids.size() >= 3)) {
			if (sourceSupplier == null) {
				sourceSupplier = ESourceSupplier.fromValue(ids.get(0));
				// UNKNOWN is treated the same as an unrecognised value and stored as null.
				if ((sourceSupplier == null) || (sourceSupplier == ESourceSupplier.UNKNOWN)) {
					sourceSupplier = null;
				}
			}
			// obtain entry type
			entryType = EEntryType.fromValue(ids.get(1));

			// prepare track item
			if (entryType == EEntryType.TRACK) {
				TrackItem trackItem = new TrackItem();
				result = trackItem;

				// obtain default track URL
				url = entry.getUrl();

				// obtain highest quality track URL
				if (entry.getStreams() != null) {
					final ArrayList<Stream> streams = entry.getStreams();

					// tracking current highest quality stream
					EQuality streamQuality = null;
					Codec streamCodec = null;
					String streamUrl = null;

					for (final Stream stream : streams) {
						if (stream == null) {
							continue;
						}

						// now compare highest quality
						final EQuality streamQualityNext = EQuality.fromValue(stream.getQuality());
						// The first stream with a URL is taken as the starting pick, and a later
						// stream replaces it only when EQuality.compare ranks it above the current
						// one. A stream with a null URL can be picked, but the next stream then
						// replaces it unconditionally.
						if ((streamUrl == null) || (EQuality.compare(streamQuality, streamQualityNext) < 0)) {
							streamUrl = stream.getUrl();
							streamCodec = stream.getCodec();
							streamQuality = streamQualityNext;
						}
					}

					// If no stream had a URL, the entry's default URL is kept.
					if (streamUrl != null) {
						url = streamUrl;
					}

					result.sourceUrl = url;
					trackItem.streamUrl = url;

					if (streamCodec != null) {
						trackItem.codec = streamCodec.getName();
						// Missing codec numbers become 0; the bitrate is stored in channels, and
						// the bit depth in rating.
						trackItem.channels = orDefault(streamCodec.getBitrate(), 0);

						result.rating = streamCodec.getBitDepth();

						final int sampleRate = orDefault(streamCodec.getSampleRate(), 0);
						// A sample rate of 0 or less leaves score null instead of 0.0.
						result.score = (sampleRate > 0) ? Double.valueOf(sampleRate) : null;

						trackItem.mimeType = streamCodec.getDistribution();
						trackItem.fileName = streamCodec.getEncryption();
					}

					// Null when the list had no usable stream.
					trackItem.quality = streamQuality;

				} else {
					// With no stream list, both URLs fall back to the entry URL, which may itself
					// be null.
					result.sourceUrl = url;
					trackItem.streamUrl = url;
				}

				// Message text is decoded before being stored. For example, a title "A&#66;C" is
				// stored as "ABC".
				final TorleniaDialogEvent message = entry.getMessage();
				if (message != null) {
					trackItem.licenseKey = decodeNumericEntities(message.getTitle());
					trackItem.playbackUrl = decodeNumericEntities(message.getDescription());
				}
			} else {
				result = new TorleniaEntry();
			}
			result.entryType = entryType;

			// store media item id
			result.id = ids.get(2);
			// Falls back to the entry URL when the third id element is null.
			if (result.id == null) {
				result.id = entry.getUrl();
			}
		} else {
			result = new TorleniaEntry();
		}

		// Assigned on every path, so a short id list still keeps a supplier that came from the
		// session.
		result.source = sourceSupplier;

		// store media item title
		result.title = entry.getTitle();
		// store media item URL
		result.entryId = entry.getUrl();

		// flag the "My Music" directory
		if (result.entryType == EEntryType.DIRECTORY) {
			// The comparison ignores case, so "my music" is pinned as well. Only directory entries
			// are checked.
			if ((result.title != null) &&
				result.title.equalsIgnoreCase("My Music"))
			{
				result.pinned = true;
			}
		}

		// store media item image
		final ArrayList<Image> images = entry.getImages();
		if ((images != null) && !images.isEmpty()) {
			// select biggest image
			int bestImageArea = Integer.MIN_VALUE;
			final int size = images.size();
			url = null;
			for (int index = 0; index < size; index++) {
				final Image image = images.get(index);
				// Only images with a URL and a type starting with "image" count.
				if ((image != null) && (image.getUrl() != null) &&
					(image.getType() != null) && image.getType().startsWith("image"))
				{
					final int imageWidth;
					final int imageHeight;
					final int imageArea;
					if ((image.getSize() != null) &&
						(image.getSize().size() >= 2) &&
						(image.getSize().get(0) != null) &&
						(image.getSize().get(1) != null))
					{
						imageWidth = image.getSize().get(0).intValue();
						imageHeight = image.getSize().get(1).intValue();
						imageArea = imageWidth * imageHeight;
					} else {
						imageArea = 0;
					}
					if (imageArea > bestImageArea) {
						bestImageArea = imageArea;
						url = image.getUrl();
					}
				}
			}
			// Stored even when no image qualified, in which case it is set to null.
			result.artistName = url;
		}

		//  get explicit
		final boolean isExplicit = (entry.getExplicit() == Boolean.TRUE) ? true : false;

		// The suffix is added at most once, so remapping an already marked title does not repeat
		// it. It applies only when getExplicit returns Boolean.TRUE.
		if (isExplicit && !TextUtils.isEmpty(result.title)) {
			if (!result.title.endsWith(" [Explicit]")) {
				result.title += " [Explicit]";
			}
		}
		// the name is what the lists and menus show
		result.name = result.title;

		// get album
		if (entry.getAlbum() != null) {
			result.albumName = entry.getAlbum().getTitle();
		}

		// get artist
		if (entry.getArtist() != null) {
			result.setSingleTag(entry.getArtist().getTitle());
		}

		// get duration
		if (entry.getDuration() != null) {
			result.duration = entry.getDuration();
		}

		// get actions
		final Map<String, ActionGroup> actions = entry.getActions();
		// Authentication groups and null keys or values are skipped. The like group sets flags and
		// URLs, and every other group adds its titled actions as links.
		if (actions != null) {
			ActionGroup actionGroup;
			for (Map.Entry<String, ActionGroup> actionEntry: actions.entrySet()) {
				if ((actionEntry == null) || (actionEntry.getKey() == null) ||
					(actionEntry.getValue() == null) ||
					actionEntry.getKey().equals(EActionGroup.AUTHENTICATION.getValue()))
				{
					continue;
				}
				if (actionEntry.getKey().equals(EActionGroup.LIKE.getValue())) {
					result.favorite = true;
					actionGroup = actionEntry.getValue();
					// The like group's positive, negative and neutral action URLs are stored in
					// artist, album and genre. Other action types are ignored.
					result.liked = actionGroup.getStatus();
					for (Map.Entry<String, Action> actionItem: actionGroup.getActions().entrySet()) {
						if ((actionItem != null) && (actionItem.getValue() != null)) {
							switch (EActionType.fromValue(actionItem.getKey())) {
								case POSITIVE:
									result.artist = actionItem.getValue().getUrl();
									break;
								case NEGATIVE:
									result.album = actionItem.getValue().getUrl();
									break;
								case NEUTRAL:
									result.genre = actionItem.getValue().getUrl();
									break;
                                default:
                                    break;
							}
						}
					}
				} else {
					// An action is turned into a link only when it has both a title and a URL; the
					// rest are skipped.
					for (Map.Entry<String, Action> actionItem: actionEntry.getValue().getActions().entrySet()) {
						if ((actionItem != null) && (actionItem.getValue() != null) &&
							(actionItem.getValue().getTitle() != null) && (actionItem.getValue().getUrl() != null))
						{
							final LinkEntry actionEntryi = new LinkEntry();
							actionEntryi.label = actionItem.getValue().getTitle();
							actionEntryi.url = actionItem.getValue().getUrl();
							result.addLink(actionEntryi);
						}
					}
				}
			}
		}

		// apply seek/skip behaviour
		final Behaviour behaviour = entry.getBehaviour();
		// Seek forward and backward go to subscribed and saved; skip forward and backward go to
		// downloadable and hidden.
		if (behaviour != null) {
			final BehaviourDirection seek = behaviour.getSeek();
			final BehaviourDirection skip;
			if (seek != null) {
				result.subscribed = seek.getForward();
				result.saved = seek.getBackward();
			}
			skip = behaviour.getSkip();
			if (skip != null) {
				result.downloadable = skip.getForward();
				result.hidden = skip.getBackward();
			}
		}
		// The DIDL string is built only for tracks whose session has a queue state, and it is
		// stored in label.
		if (result instanceof TrackItem && session != null) {
			QueueState queueState = session.queue;
			if (queueState != null) {
				String didl = buildDidl((TrackItem) result, queueState);
				Logger2.debug(LOG_TAG, "didl:" + didl);
				result.label = didl;
			}
		}

		return result;
	}


	/**
	 * Unboxes an Integer and substitutes the default for null, for example orDefault(null, 0)
	 * gives 0.
	 */
	public static int orDefault(Integer value, int defValue) {
		return (value != null) ? value.intValue() : defValue;
	}

	/**
	 * The XML is built in order: header, item, title, creator, artists, album, art, track number,
	 * then res with duration, resolution and URL, followed by class. Title, album, art, track
	 * number and resolution are left out when empty or not positive, and creator is always
	 * "Unknown".
	 */
	public static String buildDidl(TrackItem trackItem, QueueState queueState) {
		final StringBuilder result = new StringBuilder();
		/*
		 * <DIDL-Lite xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"
		 *            xmlns:dc="http://purl.org/dc/elements/1.1/"
		 *            xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/"
		 *            xmlns:xbmc="urn:schemas-xbmc-org:metadata-1-0/"
		 *            xmlns:dlna="urn:schemas-dlna-org:metadata-1-0/">
		 */
		result.append(
			"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
			"xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
			"xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
			"xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" " +
			"xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
		);

		/*
		 * <item id="ID" parentID="" restricted="1">
		 */
		String id = trackItem.sourceUrl;
		// The item id is the track's source URL looked up in the queue state, and the result, cast
		// to String, replaces it.
		if (queueState != null) {
			id = (String) queueState.get(id);
		}
		result.append(
			String.format(
				"<item id=\"%s\"  parentID=\"%s\" restricted=\"1\">",
				escapeXml(id), escapeXml("")
			)
		);

		/*
		 * <dc:title>TITLE</dc:title>
		 */
		if (!TextUtils.isEmpty(trackItem.title)) {
			result.append(String.format("<dc:title>%s</dc:title>", escapeXml(trackItem.title)));
		}

		/*
		 * <dc:creator>Unknown</dc:creator>
		 */
		result.append("<dc:creator>Unknown</dc:creator>");

		/*
		 * <upnp:artist>ARTIST</upnp:artist>
		 */
		if (trackItem.genres != null) {
			// Each string in genres becomes its own upnp:artist element.
			for (final String artist : trackItem.genres) {
				result.append(String.format("<upnp:artist>%s</upnp:artist>", escapeXml(artist)));
			}
		}

		/*
		 * <upnp:album>ALBUM</upnp:album>
		 */
		if (!TextUtils.isEmpty(trackItem.albumName)) {
			result.append(String.format("<upnp:album>%s</upnp:album>", escapeXml(trackItem.albumName)));
		}

		/*
		 * <upnp:albumArtURI>URL</upnp:albumArtURI>
		 */
		if (!TextUtils.isEmpty(trackItem.artistName)) {
			result.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>", escapeXml(trackItem.artistName)));
		}

		/*
		 * <upnp:originalTrackNumber>NUMBER</upnp:originalTrackNumber>
		 */
		if (trackItem.year > 0) {
			// The originalTrackNumber element is filled from trackItem.year and written only when
			// it is above 0.
			result.append(
				String.format(Locale.US, "<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>", trackItem.year));
		}

		/*
		 * <res duration="H:MM:SS.000" resolution="RESOLUTION" protocolInfo=":::">URL</res>
		 */
		final int hours = (trackItem.duration > 0) ? trackItem.duration / (60 * 60) : 0;
		// Duration is in whole seconds. For example, 3725 gives hours 1, minutes 62 % 60 = 2 and
		// seconds 5, written as "1:02:05.000". Zero or negative durations are written as
		// "0:00:00.000".
		final int minutes = (trackItem.duration > 0) ? (trackItem.duration / 60) % 60 : 0;
		final int seconds = (trackItem.duration > 0) ? trackItem.duration % 60 : 0;

		result.append(
			String.format(
				Locale.US, "<res duration=\"%d:%02d:%02d.000\"",
				Integer.valueOf(hours),
				Integer.valueOf(minutes),
				Integer.valueOf(seconds)
			)
		);

		if (!TextUtils.isEmpty(trackItem.sourceParam)) {
			result.append(String.format(" resolution=\"%s\"", escapeXml(trackItem.sourceParam)));
		}

		String url = trackItem.streamUrl;
		if (queueState != null) {
			// The stream URL is passed through the queue state in the same way as the item id.
			url = (String) queueState.get(url);
		}

		result.append(
			String.format(
				Locale.US, " protocolInfo=\":::\">%s</res>", escapeXml(url)
			)
		);


		result.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");

		result.append("</item>");

		result.append("</DIDL-Lite>");

		// Any "&" not already starting "&amp;" is turned into "&amp;", for example "R&B" becomes
		// "R&amp;B".
		return result.toString().replaceAll("&(?!amp;)", "&amp;");
	}

	/**
	 * Decodes numeric character references (&#NN; and &#xNN;) in the printable
	 * ASCII range; references to other characters are dropped.
	 */
	public static String decodeNumericEntities(final String input) {
		if (input != null) {
			// The input is split on "&#", so every token after the first begins with a reference
			// body. For example, "A&#66;C" becomes "ABC" and "&#x41;" becomes "A".
			final String[] tokens = input.split("&#");
			// Fewer than two tokens means there is no reference to decode. Because split drops
			// trailing empty strings, an input ending in a bare "&#", such as "a&#", also lands
			// here.
			if (tokens.length > 1) {
				final StringBuilder result = new StringBuilder(tokens[0]);
				for (int index = 1; index < tokens.length; index++) {
					final String token = tokens[index];
					final int semicolon = token.indexOf(";");
					// Without a semicolon the token is not a reference, so the "&#" taken off by
					// split is put back.
					if (semicolon < 0) {
						result.append("&#");
						result.append(token);
					} // Append remaining tokens "as is"
					else {
						final String number = token.substring(0, semicolon);
						final String remaining = token.substring(semicolon + 1);
						// Holds the parsed code point, or -1 when the number could not be parsed.
						int radix = -1;
						if (number.startsWith("x") || number.startsWith("X")) {
							try {
								// The leading "x" or "X" is stripped before parsing as
								// hexadecimal.
								radix = Integer.parseInt(number.substring(1), 16);
							} // Base 16 format
							catch(Exception e) {
								Logger2.error(LOG_TAG, e.toString());
							}
						} else {
							try {
								radix = Integer.parseInt(number, 10);
							} // Generic base 10 format
							catch(Exception e) {
								Logger2.error(LOG_TAG, e.toString());
							}
						}
						// Unparseable references are restored unchanged, for example "&#zz;" stays
						// "&#zz;".
						if (radix == -1) {
							result.append("&#");
							result.append(token);
						} // Append remaining tokens "as is"
						else {
							// References outside printable ASCII (32 to 126) are dropped, but the
							// text after the semicolon is kept. For example, "&#233;x" becomes
							// "x".
							if ((radix < 32) || (radix > 126)) {
								result.append(remaining);
							} else {
								// Append remaining tokens as string
								result.append((char) radix);
								result.append(remaining);
							}
						}
					}
				}
				return result.toString();
			}
		}
		// Null input, or input with no "&#", is returned as is.
		return input;
	}

	/**
	 * Delegates to DisplayUtils; buildDidl runs every text value through this before inserting it.
	 */
	public static String escapeXml(String input)
	{
		return DisplayUtils.escapeXml(input);
	}

	/**
	 * A button triggers play only when its type is exactly "url" and its URL contains
	 * "/event/start/" or "/event/stop/". Every other button, including null, gives no action.
	 */
	public static PopupButtonAction toPopupRenderer(Button button) {
		if (button != null) {
			String type = button.getType();
			if (TextUtils.equals(type, "url")) {
				String url = button.getUrl();
				if (url != null) {
					if ((url.contains("/event/start/")) ||
						(url.contains("/event/stop/")))
					{
						return PopupButtonAction.POPUP_BUTTON_RENDERER_PLAY;
					}
				}
			}
		}
		return PopupButtonAction.POPUP_BUTTON_NO_ACTION;
	}

}
