/*
 * Writes an AggregatedFeedCustomNewsItem into an Android Parcel and rebuilds it from one, using
 * Parceler's identity map. The write method sends an integer identity first, then every field in a
 * fixed order, and read must consume them in exactly that order. The same IdentityCollection
 * instance is passed on to the Attachment reader and writer, so an object seen twice in one parcel
 * is stored once and comes back as a single shared instance.
 */
package com.ixmerex.fan.app.adapter.aggregatedfeed;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import android.os.Parcelable;

import com.ixmerex.fan.model.realm.Attachment$$Parcelable;

import org.parceler.ParcelerRuntimeException;

public class AggregatedFeedCustomNewsItem$$Parcelable
    implements Parcelable, ParcelWrapper
{

  /**
   * The item being wrapped, set either by the public constructor or by CREATOR after a read.
   */
  private com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem aggregatedFeedCustomNewsItem$$0;

  /**
   * Android finds this static field by name when it rebuilds the wrapper from a Parcel.
   */
  public final static Parcelable.Creator<AggregatedFeedCustomNewsItem$$Parcelable> CREATOR = new Parcelable.Creator<AggregatedFeedCustomNewsItem$$Parcelable>()
  {


    @Override
    public AggregatedFeedCustomNewsItem$$Parcelable createFromParcel(android.os.Parcel parcel$$20)
    {
      // Each top-level read starts with an empty identity map, so identities are only matched
      // within a single parcel.
      return new com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem$$Parcelable(com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem$$Parcelable.read(parcel$$20, new IdentityCollection()));
    }

    @Override
    public AggregatedFeedCustomNewsItem$$Parcelable[] newArray(int size)
    {
      return new com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem$$Parcelable[size];
    }
  }
  ;

  public AggregatedFeedCustomNewsItem$$Parcelable(com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem aggregatedFeedCustomNewsItem$$2)
  {
    aggregatedFeedCustomNewsItem$$0 = aggregatedFeedCustomNewsItem$$2;
  }

  @Override
  public int describeContents()
  {
    // Zero, meaning the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$1, int flags)
  {
    com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem$$Parcelable.write(aggregatedFeedCustomNewsItem$$0, parcel$$1, flags, new IdentityCollection());
  }

  public static void write(com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem aggregatedFeedCustomNewsItem$$4, android.os.Parcel parcel$$5, int flags$$0, IdentityCollection identityMap$$0)
  {
    // A result of -1 means this item has not been written yet in this parcel.
    int identity$$2 = identityMap$$0.getKey(aggregatedFeedCustomNewsItem$$4);
    if (identity$$2 != -1)
    {
      // Only the identity is written for an item already sent, and read turns it back into that
      // same instance.
      parcel$$5.writeInt(identity$$2);
    }
    else
    {
      // The item is registered before its fields are written, so a nested reference back to it
      // writes just the identity.
      int identity$$3 = identityMap$$0.put(aggregatedFeedCustomNewsItem$$4);
      parcel$$5.writeInt(identity$$3);
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getSourceId());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getSummary());
      parcel$$5.writeLong(aggregatedFeedCustomNewsItem$$4.get_expirationTs());
      // The Attachment is written in place in the stream, using its own format and the shared
      // identity map.
      Attachment$$Parcelable.write(aggregatedFeedCustomNewsItem$$4.getImage(), parcel$$5, flags$$0, identityMap$$0);
      // A null Boolean is written as -1; otherwise 1 is written and then 1 or 0 for the value, so
      // false and null stay distinct.
      if (aggregatedFeedCustomNewsItem$$4.getLinkToExternalBrowser() == null)
      {
        parcel$$5.writeInt(-1);
      }
      else
      {
        parcel$$5.writeInt(1);
        parcel$$5.writeInt(aggregatedFeedCustomNewsItem$$4.getLinkToExternalBrowser() ? 1 : 0);
      }
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getSourceLink());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getLink());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getDescription());
      parcel$$5.writeLong(aggregatedFeedCustomNewsItem$$4.getEpoch());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getType());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getTitle());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getFullTextRaw());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getSchoolId());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getTeamId());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getId());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getSport());
      parcel$$5.writeString(aggregatedFeedCustomNewsItem$$4.getByline());
      // Any new field has to be added here and to read at the same position, or every field after
      // it will be read wrongly.
      parcel$$5.writeLong(aggregatedFeedCustomNewsItem$$4.get_ts());
    }
  }

  public static com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem read(android.os.Parcel parcel$$10, IdentityCollection identityMap$$1)
  {
    // The first int is always the identity written by write.
    int identity$$0 = parcel$$10.readInt();
    if (identityMap$$1.containsKey(identity$$0))
    {
      // A reserved identity means that item is still being built further up this same read, which
      // makes it a reference loop that cannot be resolved.
      if (identityMap$$1.isReserved(identity$$0))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem) identityMap$$1.get(identity$$0);
    }
    // A slot is reserved before any field is read, so a nested read that points back at it is
    // detected as a loop.
    int identity$$1 = identityMap$$1.reserve();
    com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem aggregatedFeedCustomNewsItem$$3 = new com.ixmerex.fan.app.adapter.aggregatedfeed.AggregatedFeedCustomNewsItem();
    // The new object is stored under the reserved slot as soon as it exists, before its fields are
    // filled in.
    identityMap$$1.put(identity$$1, aggregatedFeedCustomNewsItem$$3);
    aggregatedFeedCustomNewsItem$$3.setSourceId(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setSummary(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.set_expirationTs(parcel$$10.readLong());
    aggregatedFeedCustomNewsItem$$3.setImage(Attachment$$Parcelable.read(parcel$$10, identityMap$$1));
    // Java evaluates the first readInt (the flag) before the second, so the value int is read only
    // when the flag is not negative, matching what write produced.
    aggregatedFeedCustomNewsItem$$3.setLinkToExternalBrowser(parcel$$10.readInt() < 0 ? null : parcel$$10.readInt() == 1);
    aggregatedFeedCustomNewsItem$$3.setSourceLink(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setLink(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setDescription(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setEpoch(parcel$$10.readLong());
    aggregatedFeedCustomNewsItem$$3.setType(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setTitle(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setFullTextRaw(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setSchoolId(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setTeamId(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setId(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setSport(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.setByline(parcel$$10.readString());
    aggregatedFeedCustomNewsItem$$3.set_ts(parcel$$10.readLong());
    // Also maps the identity read from the stream to the object, so later back-references carrying
    // that number resolve to it.
    identityMap$$1.put(identity$$0, aggregatedFeedCustomNewsItem$$3);
    return aggregatedFeedCustomNewsItem$$3;
  }

  /**
   * Returns the wrapped item.
   */
  @Override
  public AggregatedFeedCustomNewsItem getParcel()
  {
    return aggregatedFeedCustomNewsItem$$0;
  }
}
