/*
 * Public-field record for one local media file: id, path, duration, date, byte length and media
 * type. Identity is the id alone, so equals and hashCode ignore every other field, and two records
 * with the same id match in sets and maps.
 */
package com.ixlalor.mobile.android.sharebox.service.localgallery;

public final class LocalGalleryItem {

    public long id;
    public String path;
    public long duration;
    public LocalGalleryAlbum.LocalGalleryType type;
    public long date;
    public long length;

    public LocalGalleryItem(final long id, final long duration, final long date, final String path, final long length,
            final LocalGalleryAlbum.LocalGalleryType type) {
        super();
        this.id = id;
        this.duration = duration;
        this.date = date;
        this.type = type;
        this.path = path;
        this.length = length;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing against the literal class is equivalent to getClass() here because the class
        // is final and cannot have subclasses.
        if (LocalGalleryItem.class != obj.getClass()) {
            return false;
        }
        final LocalGalleryItem other = (LocalGalleryItem) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Same high/low XOR fold of the id as LocalGalleryAlbum; no other field contributes.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
