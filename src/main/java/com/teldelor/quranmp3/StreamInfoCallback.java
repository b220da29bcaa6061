/*
 * Turns stream metadata into the activity's track-info fields and shows dialog 2 after removing
 * the progress dialog. Null or the shared empty metadata gives only the item title. Otherwise the
 * song title is appended, and a block with status, listener counts and bitrate is built for the
 * stream field. Artist, album and year are always cleared, and the description is the item URI.
 */
package com.teldelor.quranmp3;

final class StreamInfoCallback implements MetadataListener
{
	final Audio74982 activity;
	final AudioItem item;
	
	StreamInfoCallback(Audio74982 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata)
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		
		// The platform line separator joins every line built below.
		String lineSeparator = System.getProperty("line.separator");
		// empty() is compared by reference, so other metadata with blank fields still builds the
		// status block.
		if (metadata == null || metadata == StreamMetadata.empty())
		{
			// Place empty metadata in fields.
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		else // Extract available metadata then.
		{
			// Example: item title "Station" and song "Song" give "Station", a blank line, then
			// "Song"; an empty song title leaves just "Station".
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + 
					metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			
			// Create shoutcast data string.
			StringBuilder shoutcastData = new StringBuilder();
			// Any nonzero status reads as online, and 0 as offline.
			if (metadata.getStatus() != 0)
				shoutcastData.append(activity.getString(R.string.metadata_status_online));
			else
				shoutcastData.append(activity.getString(R.string.metadata_status_offline));
			// Separators go only between lines, so the block ends without a trailing line break.
			shoutcastData.append(lineSeparator);
			shoutcastData.append(activity.getString(R.string.metadata_current_listeners, 
				metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			shoutcastData.append(lineSeparator);
			shoutcastData.append(activity.getString(R.string.metadata_peak_listeners, 
				metadata.getPeakListeners()));
			shoutcastData.append(lineSeparator);
			shoutcastData.append(activity.getString(R.string.metadata_max_listeners, 
				metadata.getMaxListeners()));
			shoutcastData.append(lineSeparator);
			shoutcastData.append(activity.getString(R.string.metadata_bitrate, 
				metadata.getBitrate()));
			activity.trackInfoShoutcast = shoutcastData.toString();
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
