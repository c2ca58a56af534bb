/*
 * Uploads one local file, found through an InstantUploadFile's path and length, as a raw
 * octet-stream POST body to the operation's URL, and turns the JSON reply into an Item. execute
 * builds the request, wraps the file stream in a CountingInputStream whose callback passes byte
 * counts to the optional ProgressHandler, sends it, checks the response and parses it. abort,
 * which may run on another thread, reaches the running upload through the volatile
 * currentInputStream field. isAborted is checked before the request is built, after the stream is
 * created and after the response is checked, so an abort at those points ends with null.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.io.CountingInputStream;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.CanceledOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadCameraFileOperation extends AbstractHttpOperation {

	private static final String CONTENT_TYPE = "application/octet-stream";
	private static final int CHUNK_SIZE = 8192;

	private ProgressHandler progressOperationHandler;
	private final InstantUploadFile instantUploadFile;
	
	/**
	 * Volatile so that abort on another thread sees the stream that execute assigned; it is null
	 * until execute creates it.
	 */
	private volatile CountingInputStream currentInputStream;

	public UploadCameraFileOperation(String url , final InstantUploadFile file,
			ProgressHandler progressOperationHandler) {
		super(url);
		this.instantUploadFile = file;
		this.progressOperationHandler = progressOperationHandler;
	}

	/**
	 * The handler may be null or swapped through setProgressOperationHandler, so the field is read
	 * on every call and a null handler drops the update.
	 */
	private void fireProgress(final long total, final long done) {
		if (progressOperationHandler != null) {
			progressOperationHandler.progress(total, done);
		}
	}

	@Override
	public void abort() {
		// The base abort runs first so that isAborted is already true when the stream stops; if
		// the stream does not exist yet, the check after it is created in execute catches the
		// abort.
		super.abort();
		if (currentInputStream != null) {
			currentInputStream.abort();
		}
	}

	@Override
	public Object execute(boolean refresh) throws AdvHttpException,
			FileNotFoundException, UnsupportedEncodingException {
		if (isAborted()) {
			ShareBoxLogger.d(this, "send file operation is aborted");
			return null;
		}
		long fileSize = instantUploadFile.length;
		// A non-positive length is only logged here; execution goes on with the upload.
		if (fileSize <= 0L) {
			Exception runtimeException = new RuntimeException(
					"Executing upload file operation for file with length 0; file: "
							+ instantUploadFile);
			ShareBoxLogger.e(this,
					"UploadCameraFileOperation-execute Exception:",
					runtimeException);
		}
		this.fireProgress(fileSize, 0L);
		try {
			File sourceFile = new File(instantUploadFile.path);
			HttpRequest post = advHttpRequester.post(resourceUrl, refresh);
			post.contentType(CONTENT_TYPE);
			post.header("Content-Disposition", "attachment; filename*=UTF-8''"
					+ URLEncoder.encode(sourceFile.getName(), "UTF-8"));
			// contentLength takes an int, so files larger than Integer.MAX_VALUE bytes use chunked
			// transfer in 8192-byte chunks instead; a 3,000,000,000-byte file is chunked, while a
			// 1,000-byte file sends Content-Length 1000.
			if (fileSize > Integer.MAX_VALUE) {
				post.chunk(CHUNK_SIZE);
			} else {
				post.contentLength((int) fileSize);
			}
			// finally close the stream
			final InputStream inputStream = new FileInputStream(sourceFile);
			try {
				// fire progress пока не честные, не учитывают заголовок
				// запроса
				currentInputStream = new CountingInputStream(inputStream,
						count -> fireProgress(fileSize, count));
				// Covers an abort that came after the check at the top of execute but before
				// currentInputStream was set, when abort() still saw null.
				if (isAborted()) {
					currentInputStream.abort();
				}
				post.send(currentInputStream);
				advHttpRequester.check(post);
				if (isAborted()) {
					ShareBoxLogger.d(this, "send file operation is aborted");
					return null;
				}
				return onSuccessResponseOnce(post);
			} finally {
				// Runs whether send, check or parsing succeeds or throws, so the file stream is
				// closed on every path out of the inner block.
				IOUtils.closeQuietly(currentInputStream);
			}
		} catch (CanceledOperationException e) {
			ShareBoxLogger.d(this, "send file operation is canceled");
			return null;
		}
	}

	/**
	 * Parses the response body into an Item through the shared JSON transformer and fills its
	 * creator. A parse failure is logged and gives null, the same result the caller gets for an
	 * abort.
	 */
	private Item onSuccessResponseOnce(HttpRequest response) {
		try {
			final Item item = beanJsonTransformer.transform(response.body(),
					new TypeToken<Item>() {
					});
			item.fillCreator();
			ShareBoxLogger.i(this, "item transformed " + item);
			return item;
		} catch (JsonTransformerException e) {
			ShareBoxLogger.e(this,
					"error while transforming json to item", e);
		}
		return null;
	}

	/**
	 * execute reads the field on each progress event, so a handler set here mid-upload receives
	 * the remaining events.
	 */
	@Override
	public void setProgressOperationHandler(ProgressHandler progressOperationHandler) {
		this.progressOperationHandler = progressOperationHandler;
	}
}
