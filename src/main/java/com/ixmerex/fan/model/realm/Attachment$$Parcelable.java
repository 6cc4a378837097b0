/*
 * Lets an Attachment travel through an Android Parcel by writing its fields in one fixed order and
 * reading them back in that same order. write puts an int identity id first, and adds the six
 * field values only when the object is new to the IdentityMap. read takes that int and either
 * returns the instance already rebuilt under it or builds a new one. writeToParcel and
 * createFromParcel each start a fresh map, while callers passing their own map share identities
 * across nested objects.
 */
package com.ixmerex.fan.model.realm;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Attachment$$Parcelable implements Parcelable, ParcelWrapper<Attachment> {
    private Attachment attachment;

    public Attachment$$Parcelable(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public Attachment getParcel() {
        return attachment;
    }

    public static final Parcelable.Creator<Attachment$$Parcelable> CREATOR = new Parcelable.Creator<Attachment$$Parcelable>() {
        @Override
        public Attachment$$Parcelable createFromParcel(Parcel in) {
            return new Attachment$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public Attachment$$Parcelable[] newArray(int size) {
            return new Attachment$$Parcelable[size];
        }
    };

    /**
     * The readString and readLong calls must match the writes in write in both order and count; a
     * field added to one side only would shift every later value.
     */
    public static Attachment read(Parcel in, IdentityCollection _identityMap) {
        final int _tempAttachmentId = in.readInt();
        Attachment _tempAttachment;
        if (_identityMap.containsKey(_tempAttachmentId)) {
            // An id the map marks as a loop makes read throw ParcelerRuntimeException instead of
            // returning the stored instance.
            if (_identityMap.isReserved(_tempAttachmentId)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            _tempAttachment = (Attachment) _identityMap.get(_tempAttachmentId);
        } else {
            final int _tempAttachmentIdx = _identityMap.reserve();
            _tempAttachment = new Attachment();
            // The new instance is stored under a new id before its fields are read, and again under
            // the parcel's id once all six values are set.
            _identityMap.put(_tempAttachmentIdx, _tempAttachment);
            _tempAttachment.setId(in.readString());
            _tempAttachment.setMedia(in.readString());
            _tempAttachment.setContentType(in.readString());
            _tempAttachment.set_etag(in.readString());
            _tempAttachment.setUrl(in.readString());
            _tempAttachment.set_ts(in.readLong());
            _identityMap.put(_tempAttachmentId, _tempAttachment);
        }

        return _tempAttachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(attachment, parcel, flags, new IdentityCollection());
    }

    public static void write(Attachment object, Parcel parcel, int flags, IdentityCollection _identityMap) {
        int _tempAttachmentId;
        // getKey gives -1 for an object not yet in this map. Writing the same Attachment twice with
        // one map emits the id plus six values the first time and only the id the second.
        if ((_tempAttachmentId = _identityMap.getKey(object)) != -1) {
            parcel.writeInt(_tempAttachmentId);
        } else {
            parcel.writeInt(_identityMap.put(object));
            parcel.writeString(object.getId());
            parcel.writeString(object.getMedia());
            parcel.writeString(object.getContentType());
            parcel.writeString(object.get_etag());
            parcel.writeString(object.getUrl());
            parcel.writeLong(object.get_ts());
        }
    }
}
