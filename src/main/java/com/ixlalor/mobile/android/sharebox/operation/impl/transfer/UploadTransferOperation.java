/*
 * Uploads bytes from a subclass's stream as an octet-stream POST and, on success, swaps the
 * operation's item for the one the server returns. execute takes the length from size(), sets the
 * filename header from name(), wraps getInputStream() in a CountingInputStream that feeds
 * fireProgress, sends, checks and parses the reply. The parsed Item is kept in usableItem, after
 * which getItem, thumbnailUri and getPreCreatedItem return it instead of the original. abort
 * reaches the running upload through the volatile currentInputStream.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.transfer;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.io.CountingInputStream;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.CanceledOperationException;
import com.ixlalor.mobile.android.sharebox.utils.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UploadTransferOperation extends TransferOperation {
	private static final String CONTENT_TYPE = "application/octet-stream";
	private static final int CHUNK_SIZE = 8192;

	/**
	 * Volatile so that abort on another thread sees the stream that execute assigned; null before
	 * execute reaches that point.
	 */
	private volatile CountingInputStream currentInputStream;
	/**
	 * Set only by a successful parse in execute; while null, getItem returns the item the
	 * operation was created with.
	 */
	private Item usableItem;

	protected UploadTransferOperation(final String url, final Item item) {
		super(url, item);
	}

	protected abstract InputStream getInputStream() throws FileNotFoundException;

	@Override
	public void abort() {
		super.abort();
		if (currentInputStream != null) {
			currentInputStream.abort();
		}
	}

	@Override
	public Object execute(final boolean refresh) throws AdvHttpException, FileNotFoundException,
			UnsupportedEncodingException {
		if (isAborted()) {
			ShareBoxLogger.d(this, "send file operation is aborted");
			return null;
		}

		// size() is overridable, so the header and the progress total use the subclass's length.
		final long fileSize = size();
		if (fileSize <= 0L) {
			final Exception runtimeException = new RuntimeException(
					"Executing upload transfer operation for file with length 0; item: " + usableItem);
			ShareBoxLogger.e(this, "UploadTransferOperation-execute Exception:", runtimeException);
		}

		fireProgress(fileSize, 0L);
		try {
			final HttpRequest post = advHttpRequester.post(resourceUrl, refresh);
			post.contentType(CONTENT_TYPE);
			// name() is the original item's name, URL-encoded for the UTF-8 filename parameter.
			post.header("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name(), "UTF-8"));
			// Lengths above Integer.MAX_VALUE cannot go into the int Content-Length, so they use
			// 8192-byte chunked transfer; a 5,000-byte upload sends Content-Length 5000.
			if (fileSize > Integer.MAX_VALUE) {
				post.chunk(CHUNK_SIZE);
			} else {
				post.contentLength((int) fileSize);
			}
			// finally close the stream
			final InputStream inputStream = getInputStream();

			// fire progress пока не честные, не учитывают заголовок
			// запроса
			currentInputStream = new CountingInputStream(inputStream, count -> fireProgress(fileSize, count));
			// Covers an abort that arrived after the first check but before currentInputStream was
			// assigned, when abort() still saw null.
			if (isAborted()) {
				currentInputStream.abort();
			}

			try {
				post.send(currentInputStream);
				advHttpRequester.check(post);

				if (isAborted()) {
					ShareBoxLogger.d(this, "send file operation is aborted");
					return null;
				}

				// The assignment keeps the server's item for getItem; a failed parse stores null,
				// so getItem falls back to the original item.
				return usableItem = onSuccessResponseOnce(post);
			} finally {
				// Runs on success, failure and the aborted return, so the subclass's stream is
				// closed on each of them.
				IOUtils.closeQuietly(currentInputStream);
			}
		} catch (final CanceledOperationException e) {
			ShareBoxLogger.d(this, "send file operation is canceled");
			return null;
		}
	}

	@Override
	public Item getItem() {
		return usableItem != null ? usableItem : super.getItem();
	}

	public Item getPreCreatedItem() {
		return getItem();
	}

	/**
	 * Parses the response into an Item and carries over localId from the current item, which links
	 * the server's copy to the local record; a JSON failure is logged and returns null.
	 */
	private Item onSuccessResponseOnce(final HttpRequest response) {
		try {
			final Item item = beanJsonTransformer.transform(response.body(), new TypeToken<Item>() {
			});
			item.localId = getItem().localId;
			item.fillCreator();
			ShareBoxLogger.i(this, "item transformed " + item);
			return item;
		} catch (final JsonTransformerException e) {
			ShareBoxLogger.e(this, "error while transforming json to item", e);
		}
		return null;
	}
}
