/*
 * Entries live in a LinkedHashMap keyed by stream URL, so write emits them in insertion order and
 * read rebuilds that order. Every setter creates the entry, but getters never add one: unknown
 * URLs are answered with empty values. Only setState notifies the single listener; the other
 * setters change fields silently.
 */
package com.teldelor.quranmp3;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index in memory: stream URL to entry. Setting a state or a play position makes
 * the entry if there is none. It travels to the saver and from the loader as a Parcelable, and is
 * stored in their file with write and read.
 */
final class AudioCacheMap implements CacheStore, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	/** Where downloaded tracks are kept. */
	static String cacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.teldelor.quranmp3/audio").getPath();
	}

	/** The local file name for a stream URL: a hash of it, with its extension. */
	static String localNameFor(String streamURL)
	{
		String path = streamURL.replaceAll("[?#].*$", "");
		int dot = path.lastIndexOf('.');
		String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		// The hash covers the whole URL, query included, so URLs that differ only in their query
		// get different names; a negative hash prints as eight hex digits.
		return Integer.toHexString(streamURL.hashCode()) + extension;
	}

	/**
	 * Get-or-create, used by every setter and by read; a new entry starts from the CacheItem
	 * constructor's values.
	 */
	private CacheItem entry(String streamURL)
	{
		CacheItem item = items.get(streamURL);
		if (item == null)
		{
			item = new CacheItem(streamURL);
			items.put(streamURL, item);
		}
		return item;
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean hasItem(String streamURL)
	{
		return items.containsKey(streamURL);
	}

	@Override
	public String getLocalPath(String streamURL)
	{
		CacheItem item = items.get(streamURL);
		return item == null || item.localName.length() == 0 ? "" : getCacheDirectory() + "/" + item.localName;
	}

	@Override
	public String createLocalName(String streamURL)
	{
		// Computes the name without storing it; getLocalPath finds the file only after
		// setLocalName records the name.
		return localNameFor(streamURL);
	}

	@Override
	public CacheState getState(String streamURL)
	{
		// For an unknown URL this reads CacheItem.empty(), so no entry is created.
		return getItem(streamURL).getState();
	}

	@Override
	public boolean isCached(String streamURL)
	{
		return getItem(streamURL).isCached();
	}

	@Override
	public String getLocalUri(String streamURL)
	{
		String path = getLocalPath(streamURL);
		return path.length() == 0 ? "" : "file://" + path;
	}

	@Override
	public CacheItem getItem(String streamURL)
	{
		CacheItem item = items.get(streamURL);
		return item == null ? CacheItem.empty() : item;
	}

	@Override
	public String getCacheDirectory()
	{
		return cacheDirectory();
	}

	@Override
	public void setState(String streamURL, CacheState state)
	{
		// The listener is told on every call, even when the state is unchanged.
		entry(streamURL).state = state;
		if (listener != null)
		{
			listener.onStateChanged(streamURL, state);
		}
	}

	@Override
	public void setDownloaded(String streamURL, boolean downloaded)
	{
		entry(streamURL).downloaded = downloaded;
	}

	@Override
	public void setLocalName(String streamURL, String localName)
	{
		entry(streamURL).localName = localName;
	}

	@Override
	public void setLastPlayed(String streamURL, int lastPlayedTime)
	{
		entry(streamURL).lastPlayed = lastPlayedTime;
	}

	@Override
	public void setLastPlayed(String streamURL, int lastPlayedTime, CacheState state)
	{
		// The position is stored first, so the listener's callback already sees the new
		// lastPlayed.
		setLastPlayed(streamURL, lastPlayedTime);
		setState(streamURL, state);
	}

	void write(DataOutputStream out) throws IOException
	{
		// Layout: an int count, then for each entry the URL, local name and state name as UTF
		// strings, a boolean and an int; read must keep this order.
		out.writeInt(items.size());
		for (CacheItem item : items.values())
		{
			out.writeUTF(item.streamURL);
			out.writeUTF(item.localName);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.downloaded);
			out.writeInt(item.lastPlayed);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); count > 0; count--)
		{
			// A URL repeated in the stream keeps one entry, with the later record's fields.
			CacheItem item = map.entry(in.readUTF());
			item.localName = in.readUTF();
			// An unknown state name makes valueOf throw IllegalArgumentException.
			item.state = CacheState.valueOf(in.readUTF());
			item.downloaded = in.readBoolean();
			item.lastPlayed = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The parcel holds the same bytes as the file, as one byte array; the listener is not
		// carried.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			write(new DataOutputStream(bytes));
		}
		catch (IOException e)
		{
			// writeToParcel cannot throw checked exceptions, so a failure, such as a string too
			// long for writeUTF, is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			try
			{
				return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
