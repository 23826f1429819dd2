/*
 * Holds one video's MediaStore details, its two thumbnail bitmaps, a selection flag and an
 * orientation. It implements Parcelable, so instances can be written to a Parcel and rebuilt from
 * one, which a Bundle's putParcelableArrayList needs. The Parcel constructor and writeToParcel
 * must keep the same field order, because a Parcel is read back strictly in the order it was
 * written.
 */
package com.player.musically.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable{
	public long id;
	public String video_uri;
	public String name;
	public String video_thumb;
	public String video_added_date;
	public Bitmap thumbnail;
	public Bitmap folder_thumbnail;
	public Long duration;    
	public boolean is_selected;
	public int orientation;
	

	/**
	 * Reads fields in the order writeToParcel writes them: id, uri, name, thumb path, date,
	 * duration, selection byte, two bitmaps, orientation. A change to one side needs the same
	 * change to the other.
	 */
	public VideoData(Parcel p)
	{
		id = p.readLong();
		video_uri = p.readString();
		name = p.readString();
		video_thumb = p.readString();
		video_added_date = p.readString();
		duration=p.readLong();
		is_selected=p.readByte()!=0; 
		thumbnail = p.readParcelable(Bitmap.class.getClassLoader());
		folder_thumbnail = p.readParcelable(Bitmap.class.getClassLoader());
		orientation = p.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(id);
		parcel.writeString(video_uri);
		parcel.writeString(name);
		parcel.writeString(video_thumb);
		parcel.writeString(video_added_date);
		parcel.writeLong(duration);
		parcel.writeByte((byte) (is_selected?1:0));
		parcel.writeParcelable(thumbnail, flags);
		parcel.writeParcelable(folder_thumbnail, flags);
		parcel.writeInt(orientation);
	}
	
	public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
		@Override
		public VideoData createFromParcel(Parcel in) {
			return new VideoData(in);
		}
		@Override
		public VideoData[] newArray(int size) {
			return new VideoData[size];
		}
	};
}
