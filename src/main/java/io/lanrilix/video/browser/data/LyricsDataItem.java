/*
 * Holds one lyrics entry, made of an index, two lyric strings and a corrected flag, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads the fields in the same
 * order writeToParcel writes them, after the TableObject state.
 */
package io.lanrilix.video.browser.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricsDataItem extends TableObject {
  
  public static final Parcelable.Creator<LyricsDataItem> CREATOR = new Parcelable.Creator<LyricsDataItem>() {
    @Override
    public LyricsDataItem createFromParcel(Parcel source) {
      return new LyricsDataItem(source);
    }

    @Override
    public LyricsDataItem[] newArray(int size) {
      return new LyricsDataItem[size];
    }
  };

  private int index;
  private String lyrics;
  private String rmLyrics;
  /**
   * Defaults to false, both for new instances and for any parcel that carried 0.
   */
  private boolean corrected = false;
  
  public LyricsDataItem() {}
  
  /**
   * The read order must mirror writeToParcel exactly: index, lyrics, rmLyrics, then the flag.
   */
  public LyricsDataItem(Parcel in) {
    super(in);
    this.index = in.readInt();
    this.lyrics = in.readString();
    this.rmLyrics = in.readString();
    // The boolean travels as an int. Only 1 maps back to true, so any other value reads as false.
    this.corrected = (in.readInt() == 1)?true:false;
  }


  /**
   * Flatten this object in to a Parcel.
   *
   * @param dest  The Parcel in which the object should be written.
   * @param flags Additional flags about how the object should be written.
   *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeInt(this.index);
    dest.writeString(this.lyrics);
    dest.writeString(this.rmLyrics);
    // Parcel in this code writes no boolean here, so the flag is encoded as 1 or 0.
    dest.writeInt(corrected?1:0);
  }

  public int getIndex() { return index; }
  public LyricsDataItem setIndex(int index) { this.index = index; return this; }
  public String getLyrics() { return lyrics; }
  public LyricsDataItem setLyrics(String lyrics) { this.lyrics = lyrics; return this; }
  public String getRmLyrics() { return rmLyrics ;}
  public LyricsDataItem setRmLyrics(String rmLyrics) { this.rmLyrics = rmLyrics; return this; }
  public boolean isCorrected() { return corrected; }
  public LyricsDataItem setCorrected(boolean corrected) { this.corrected = corrected; return this; }

}
