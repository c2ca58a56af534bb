package com.ixlalor.mobile.android.sharebox.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload size limits from the config: per group of extensions, and for every other file.
 */
public class FileSizeLimits {

    public long defaultMaxFileSize;

    public List<FileSizeLimit> byType = new ArrayList<>();
}
