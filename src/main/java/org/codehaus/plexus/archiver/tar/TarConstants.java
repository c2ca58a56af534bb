package org.codehaus.plexus.archiver.tar;

public interface TarConstants {

    /**
     * The length of the name field in a header buffer.
     */
    int NAMELEN = 100;

    /**
     * The length of the mode field in a header buffer.
     */
    int MODELEN = 8;

    /**
     * The length of the user id field in a header buffer.
     */
    int UIDLEN = 8;

    /**
     * The length of the group id field in a header buffer.
     */
    int GIDLEN = 8;

    /**
     * The length of the checksum field in a header buffer.
     */
    int CHKSUMLEN = 8;

    /**
     * The length of the size field in a header buffer.
     */
    int SIZELEN = 12;

    /**
     * The length of the modification time field in a header buffer.
     */
    int MODTIMELEN = 12;

    /**
     * GNU tar gives this name to an entry whose data holds the long name of the entry after it.
     */
    String GNU_LONGLINK = "././@LongLink";

    /**
     * Type flag that marks such a GNU long-name entry.
     */
    byte LF_GNUTYPE_LONGNAME = (byte) 'L';
}
