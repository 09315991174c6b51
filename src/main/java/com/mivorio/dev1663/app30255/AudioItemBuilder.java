/*
 * Fluent builder for AudioItem. Its fields start as empty strings, the URI source type and type 0.
 * Each setter overwrites one field and returns the builder for chaining. build hands the builder
 * itself to AudioItem's constructor. The copy constructor seeds every field from an existing item,
 * so a caller can change a few fields and build a modified copy.
 */
package com.mivorio.dev1663.app30255;

public final class AudioItemBuilder
{
  String id = "";

  String title = "";

  String description = "";

  SourceType sourceType = SourceType.URI;

  String url = "";

  String artist = "";

  String album = "";

  int type = 0;

  public AudioItemBuilder()
  {
  }

  public AudioItemBuilder(AudioItem item)
  {
    this.id = item.id;
    this.title = item.title;
    this.description = item.description;
    this.sourceType = item.sourceType;
    this.url = item.url;
    this.artist = item.artist;
    this.album = item.album;
    this.type = item.type;
  }

  public final AudioItemBuilder setId(String val)
  {
    this.id = val;
    return this;
  }

  public final AudioItemBuilder setTitle(String val)
  {
    this.title = val;
    return this;
  }

  public final AudioItemBuilder setDescription(String val)
  {
    this.description = val;
 
    return this;
  }

  public final AudioItemBuilder setSourceType(SourceType val)
  {
    this.sourceType = val;
    return this;
  }

  public final AudioItemBuilder setUrl(String val)
  {
    this.url = val;
    return this;
  }

  public final AudioItemBuilder setArtist(String val)
  {
    this.artist = val;
    return this;
  }

  public final AudioItemBuilder setAlbum(String val)
  {
    this.album = val;
    return this;
  }

  public final AudioItemBuilder setType(int val)
  {
    this.type = val;
    return this;
  }

  /**
   * Each call makes a new AudioItem from the current field values, so one builder can produce
   * several items.
   */
  public final AudioItem build()
  {
    return new AudioItem(this);
  }
}
