package com.ixlalor.mobile.android.sharebox.operation.impl.transfer;

import android.os.ParcelFileDescriptor;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.io.InputStream;

/**
 * Uploads content read from a {@link ParcelFileDescriptor}, for example a file given by another
 * app's provider. The size is the item's (the provider's size). The descriptor is closed with the
 * stream once the upload ends.
 */
public class FileDescriptorUploadTransferOperation extends UploadTransferOperation {

	private final ParcelFileDescriptor fileDescriptor;

	public FileDescriptorUploadTransferOperation(String url, Item item, ParcelFileDescriptor fileDescriptor) {
		super(url, item);
		this.fileDescriptor = fileDescriptor;
	}

	@Override
	protected InputStream getInputStream() {
		return new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
	}
}
