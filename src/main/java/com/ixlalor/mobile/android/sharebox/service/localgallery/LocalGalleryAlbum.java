/*
 * Serializable value naming one local gallery album by id, name and media type. Equality and
 * hashing use only id and name, so two albums that differ only in type compare equal and hash
 * alike in sets and maps.
 */
package com.ixlalor.mobile.android.sharebox.service.localgallery;

import java.io.Serializable;

public class LocalGalleryAlbum implements Serializable {

    public enum LocalGalleryType {
        VIDEO, IMG
    }

    /**
     * A fixed serialVersionUID keeps previously serialized albums readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 7222118885658326331L;
    public long id;
    public String name;
    public LocalGalleryType type;

    public LocalGalleryAlbum(final long id, final String name, final LocalGalleryType type) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocalGalleryAlbum other = (LocalGalleryAlbum) obj;
        if (id != other.id) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; e.g. id 0x100000001
        // gives 0x100000000, which casts to 0.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
