/*
 * Downloads a resource with GET into a destination file and reports progress through the inherited
 * fireProgress as bytes are written. execute removes any old file, obtains the response through
 * checkAndRepeat, then copies the response stream into a CountingFileOutputStream. abort stops
 * that stream, and the finally block closes it and deletes the partial file whenever the operation
 * was aborted, so an aborted download leaves no file behind and returns null.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.transfer;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.io.CountingFileOutputStream;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.CanceledOperationException;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.IOUtils;

import java.io.File;
import java.io.IOException;

public class DownloadItemPartOperation extends TransferOperation {

	private static final long serialVersionUID = -7179436664938496475L;
	private File destinationFile;
	private CountingFileOutputStream countingFileOutputStream;

	public DownloadItemPartOperation(String url, Item item, File destinationFile) {
		super(url, item);
		this.destinationFile = destinationFile;
	}

	@Override
	public void abort() {
		super.abort();
		// The field is copied to a local once so that the null check and the call act on the same
		// stream; it is null before execute creates it.
		CountingFileOutputStream countingFileOutputStream = this.countingFileOutputStream;
		if (countingFileOutputStream != null) {
			countingFileOutputStream.abort();
		}
	}

	@Override
	public Object execute(final boolean refresh) throws AdvHttpException, IOException {
		// Starting from no file keeps bytes from an earlier attempt out of the new download.
		if (destinationFile.exists()) {
			destinationFile.delete();
		}
		// A builder is passed instead of a ready request so that checkAndRepeat can call it again
		// to create a fresh request.
		AdvHttpRequester.HttpRequestBuilder builder = () -> advHttpRequester.get(resourceUrl, refresh);
		HttpRequest response = advHttpRequester.checkAndRepeat(builder);

		if (isAborted()) {
			return null;
		}

		// A negative value means no usable Content-Length; the total then falls back to size(), so
		// with no header and an item size of 5000 progress is reported against 5000.
		long downloadSize = response.contentLength();
		if (downloadSize < 0) {
			downloadSize = this.size();
		}
		// A final copy is needed because the lambda below captures it.
		final long progressTotal = downloadSize;

		countingFileOutputStream = new CountingFileOutputStream(destinationFile,
				count -> fireProgress(progressTotal, count));

		try {
			FileUtils.copy(response.stream(), countingFileOutputStream);

			if (isAborted()) {
				return null;
			}

			return destinationFile;
		} catch (final IOException e) {
			// cleanup
			if (destinationFile.exists()) {
				destinationFile.delete();
			}
			// Aborting makes the copy fail, so the exception is rethrown only for a download that
			// was not aborted.
			if (!isAborted()) {
				throw e;
			}
		} catch (final CanceledOperationException coe) {
			// cleanup
			if (destinationFile.exists()) {
				destinationFile.delete();
			}
		} catch (final RuntimeException | Error e) {
			// an aborted download ends quietly
			if (!isAborted()) {
				throw e;
			}
		} finally {
			// Closing happens on every path, including returns from inside the try, and an aborted
			// download then has its partial file removed.
			IOUtils.closeQuietly(countingFileOutputStream);

			if (isAborted() && (destinationFile.exists())) {
				destinationFile.delete();
			}
		}
		// Reached only after an exception was swallowed, which ends the download with null.
		return null;
	}
}
