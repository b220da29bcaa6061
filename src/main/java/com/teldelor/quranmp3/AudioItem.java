/*
 * Immutable track data: missing strings become empty and a missing type becomes
 * AudioUri.AUDIO_FILE before the AudioUri is built. The asset, remote and downloadable tests
 * combine that AudioUri's flags, and the cache helpers name the file by AudioCacheMap's rule.
 * Equality is identity, and a parcel round trip rebuilds the item through the same constructor.
 */
package com.teldelor.quranmp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: its URI (an asset path below the playlist's folder, or a URL), title,
 * description and track type.
 */
public final class AudioItem implements Parcelable {
	private static final AudioItem NONE = new AudioItem("", "", "", AudioUri.AUDIO_FILE);

	private final String uri;
	private final String title;
	private final String description;
	private final AudioUri source;

	AudioItem(String uri, String title, String description, String type) {
		this.uri = uri == null ? "" : uri;
		this.title = title == null ? "" : title;
		this.description = description == null ? "" : description;
		this.source = new AudioUri(this.uri, type == null ? AudioUri.AUDIO_FILE : type);
	}

	/** A shared item that is the same as no track of any playlist. */
	static AudioItem none() {
		return NONE;
	}

	static boolean isSameItem(AudioItem a, AudioItem b) {
		// Identity only: two items with equal fields still differ.
		return a == b;
	}

	boolean isSameAs(AudioItem other) {
		return isSameItem(this, other);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getSubtitle() {
		return description;
	}

	/** Resource playlists carry no tags; the track info dialog reads them from the file itself. */
	String getArtist() {
		return "";
	}

	String getAlbum() {
		return "";
	}

	String getYear() {
		return "";
	}

	String getGenre() {
		return "";
	}

	AudioUri getSource() {
		return source;
	}

	/** An audio file packaged in the assets, below the playlist's folder. */
	boolean isAssetFile() {
		return source.isLocal() && !source.isLiveStream() && !source.isPlaylist();
	}

	/** A track at a URL, whose address is worth showing, in a share text for instance. */
	boolean isRemote() {
		return source.isRemote();
	}

	/** An audio file at a URL, which the audio cache can download. */
	boolean isDownloadable() {
		return source.isRemote() && !source.isLiveStream() && !source.isPlaylist();
	}

	/** Where the audio cache keeps the downloaded copy of this track. */
	File getCacheFile() {
		// Uses the same directory and name rule as AudioCacheMap.localNameFor: the hex hash of the
		// URI plus its extension.
		return new File(AudioCacheMap.cacheDirectory(), AudioCacheMap.localNameFor(uri));
	}

	/** The cache entry this track would have: downloaded when its cached copy is there. */
	CacheItem getCacheOptions() {
		CacheItem item = new CacheItem(uri);
		// Checks the disk on every call; only downloaded is set, and the other fields keep the
		// constructor's values.
		item.downloaded = getCacheFile().exists();
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The four strings go out in the order createFromParcel reads them; writing the type keeps
		// a remote or playlist track's kind.
		out.writeString(source.getType());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the write order: URI,
			// title, description, type.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
