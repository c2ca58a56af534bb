/*
 * Carries the eligible files when deletion needs a user-approved trash request.
 */
package com.ixlalor.mobile.android.sharebox.manager

import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile

class TrashRequestNeededException(val filesToTrash: List<InstantUploadFile>) : Exception()
