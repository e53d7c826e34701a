/*
 * An immutable subject id and name that travels between screens as a Parcelable, inside the extras
 * of intents and fragment arguments.
 */
package com.talmetra.arena.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subject of the arena menu: its id and its name.
 */
public class ItemModel implements Parcelable {

	private int subjectID;
	private String name;

	public ItemModel(int subjectID, String name) {
		this.subjectID = subjectID;
		this.name = name;
	}

	public int getSubjectID() {
		return subjectID;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel: the int id first, then
		// the name.
		dest.writeInt(subjectID);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ItemModel> CREATOR = new Parcelable.Creator<ItemModel>() {

		@Override
		public ItemModel createFromParcel(Parcel source) {
			return new ItemModel(source.readInt(), source.readString());
		}

		@Override
		public ItemModel[] newArray(int size) {
			return new ItemModel[size];
		}
	};
}
