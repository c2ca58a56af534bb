/*
 * Posts a JSON list of image URIs and unpacks the tar stream the server returns into the cache
 * files mapped to those URIs. It returns Boolean.TRUE once the stream has been read through, and
 * Boolean.FALSE on an empty map, an abort, a non-OK status or any exception. The keys of
 * transformationUris go out as the request body, and each tar entry name is looked up in the same
 * map, so entry names must match the keys exactly. An optional ProgressHandler, set before
 * execute, gets a count after each file is written.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.codehaus.plexus.archiver.tar.TarEntry;
import org.codehaus.plexus.archiver.tar.TarInputStream;

/**
 * Post HTTP operation to download transformed images URIs into their cache files. Returns whether the download
 * completed.
 */
public class DownloadTransformationsOperation extends AbstractHttpOperation {

    private static final String CONTENT_TYPE = "application/json";

    private static final long serialVersionUID = 1833521335880844646L;

    /**
     * Keys are the URIs sent to the server; values are the files that matching tar entries are
     * written to.
     */
    private Map<String, File> transformationUris;

    /** Optional progress handler to display the update progress */
    private ProgressHandler progressHandler;

    /**
     * Constructs a new request.
     * 
     * @param relativePath
     */
    public DownloadTransformationsOperation(String relativePath, Map<String, File> transformationUris) {
        super(relativePath);
        this.transformationUris = transformationUris;
    }

    @Override
    public Object execute(boolean refresh) {
        TarInputStream tarIn = null;
        try {
            final HttpRequest request = advHttpRequester.post(resourceUrl, refresh);
            request.contentType(CONTENT_TYPE);

            // An empty map returns FALSE before anything is sent, though the POST request object
            // already exists at this point.
            if (transformationUris.isEmpty()) {
                return Boolean.FALSE;
            }

            String itemUris = beanJsonTransformer.transform(transformationUris.keySet());
            request.send(itemUris);

            if (isAborted() || !request.ok()) {
                return Boolean.FALSE;
            }

            // Entries are read in order from the one response stream; FileUtils.copy reads through
            // tarIn, which ends each read at the current entry's data.
            tarIn = new TarInputStream(request.stream());
            TarEntry tarEntry;
            long index = 1;
            while (((tarEntry = tarIn.getNextEntry()) != null) && !isAborted()) {
                String uri = tarEntry.getName();
                File cacheFile = transformationUris.get(uri);
                // An entry whose name was not requested is logged and skipped; the next
                // getNextEntry call moves past its data.
                if (cacheFile == null) {
                    ShareBoxLogger.w(this, "cacheFile is null for uri " + uri);
                    continue;
                }
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                try {
                    FileUtils.copy(tarIn, fileOutputStream);
                    if ((progressHandler != null)) {
                        // The map size is reported as the total and index as the count done, e.g.
                        // the second written file of 5 reports (5, 2); index only advances while a
                        // handler is set, and skipped entries are not counted.
                        progressHandler.progress(transformationUris.size(), index);
                        ++index;
                    }
                } finally {
                    fileOutputStream.close();
                }

                if (isAborted()) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            ShareBoxLogger.e(this, "error while downloading uris", e);
            return Boolean.FALSE;
        } finally {
            if (tarIn != null) {
                try {
                    tarIn.close();
                } catch (Exception e) {
                    // minor
                }
            }
        }
    }

    @Override
    public void setProgressOperationHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }
}
