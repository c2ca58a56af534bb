/*
 * Uploads a local File through the flow in UploadTransferOperation, supplying its byte stream and
 * length, and can delete the file afterwards. When deletion is requested, it happens once execute
 * finishes, whatever the outcome, and also on abort.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.transfer;

import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUploadTransferOperation extends UploadTransferOperation {

	private final File file;
	private final boolean deleteFileAfterUpload;

	public FileUploadTransferOperation(String url, Item item, File file, boolean deleteFileAfterUpload) {
		super(url, item);
		this.file = file;
		this.deleteFileAfterUpload = deleteFileAfterUpload;
	}

	/**
	 * Called from both abort and execute's finally, so an aborted upload can request deletion
	 * twice.
	 */
	private void deleteFileIfNecessary() {
		if (deleteFileAfterUpload) {
			file.delete();
		}
	}

	@Override
	public void abort() {
		super.abort();
		deleteFileIfNecessary();
	}

	@Override
	public Object execute(boolean refresh) throws AdvHttpException, FileNotFoundException, UnsupportedEncodingException {
		try {
			return super.execute(refresh);
		} finally {
			deleteFileIfNecessary();
		}
	}

	/**
	 * The length on disk is used instead of the item's stored size, so the Content-Length matches
	 * the bytes the stream will give.
	 */
	@Override
	public long size() {
		return file.length();
	}

	/**
	 * A new stream is opened on each call; execute wraps it and closes the wrapper when sending
	 * ends.
	 */
	@Override
	protected InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}
}
