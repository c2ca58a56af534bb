package org.codehaus.plexus.archiver.tar;

/**
 * An entry of a tar archive, as read from its 512-byte header by {@link TarInputStream}.
 */
public class TarEntry implements TarConstants {

    private String name;

    private final long size;

    private final byte linkFlag;

    /**
     * Reads the name, size and type flag of a header. The fields lie one after the other: name,
     * mode, uid, gid, size, mtime, checksum, then the type flag.
     */
    TarEntry(final byte[] header) {
        int offset = 0;
        name = TarUtils.parseName(header, offset, NAMELEN).toString();
        offset += NAMELEN + MODELEN + UIDLEN + GIDLEN;
        size = TarUtils.parseOctal(header, offset, SIZELEN);
        offset += SIZELEN + MODTIMELEN + CHKSUMLEN;
        linkFlag = header[offset];
    }

    public String getName() {
        return name;
    }

    void setName(final String name) {
        this.name = name;
    }

    long getSize() {
        return size;
    }

    /**
     * True for the GNU entry whose data is the long name of the entry that follows it.
     */
    boolean isGNULongNameEntry() {
        return linkFlag == LF_GNUTYPE_LONGNAME && GNU_LONGLINK.equals(name);
    }
}
