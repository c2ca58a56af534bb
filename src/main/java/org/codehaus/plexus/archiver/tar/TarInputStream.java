package org.codehaus.plexus.archiver.tar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive entry by entry. After {@link #getNextEntry()}, reading gives the data of that
 * entry and ends (-1) at its end. GNU long names (a "././@LongLink" entry before the named one) are
 * applied to the entry they belong to.
 */
public class TarInputStream extends InputStream {

    /** Headers and data are laid out in records of this size. */
    private static final int RECORD_SIZE = 512;

    private final InputStream in;

    private final byte[] header = new byte[RECORD_SIZE];

    /** Data bytes of the current entry not read yet. */
    private long entryRemaining;

    /** Padding after the data of the current entry, up to the next record. */
    private long entryPadding;

    private boolean endOfArchive;

    public TarInputStream(final InputStream in) {
        this.in = in;
    }

    /**
     * Skips what is left of the current entry and reads the next header.
     *
     * @return the next entry, or null at the end of the archive (a zero record or the end of the
     *         stream)
     */
    public TarEntry getNextEntry() throws IOException {
        if (endOfArchive) {
            return null;
        }
        if (!skipFully(entryRemaining + entryPadding) || !readHeader()) {
            endOfArchive = true;
            entryRemaining = 0;
            entryPadding = 0;
            return null;
        }

        final TarEntry entry = new TarEntry(header);
        entryRemaining = entry.getSize();
        entryPadding = (RECORD_SIZE - entryRemaining % RECORD_SIZE) % RECORD_SIZE;

        if (entry.isGNULongNameEntry()) {
            final byte[] longName = new byte[(int) entryRemaining];
            int done = 0;
            while (done < longName.length) {
                final int count = read(longName, done, longName.length - done);
                if (count == -1) {
                    throw new EOFException("truncated tar long name");
                }
                done += count;
            }
            final TarEntry named = getNextEntry();
            if (named != null) {
                named.setName(TarUtils.parseName(longName, 0, longName.length).toString());
            }
            return named;
        }
        return entry;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        final int count = read(one, 0, 1);
        return count == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        if (entryRemaining <= 0) {
            return -1;
        }
        if (length == 0) {
            return 0;
        }
        final int count = in.read(buffer, offset, (int) Math.min(length, entryRemaining));
        if (count == -1) {
            throw new EOFException("truncated tar entry");
        }
        entryRemaining -= count;
        return count;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * Reads one header record.
     *
     * @return false at the end of the archive
     */
    private boolean readHeader() throws IOException {
        int done = 0;
        while (done < RECORD_SIZE) {
            final int count = in.read(header, done, RECORD_SIZE - done);
            if (count == -1) {
                if (done == 0) {
                    return false;
                }
                throw new EOFException("truncated tar header");
            }
            done += count;
        }
        for (final byte b : header) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return false when the stream ends first
     */
    private boolean skipFully(long count) throws IOException {
        while (count > 0) {
            final long skipped = in.skip(count);
            if (skipped > 0) {
                count -= skipped;
            } else if (in.read() == -1) {
                return false;
            } else {
                count--;
            }
        }
        return true;
    }
}
