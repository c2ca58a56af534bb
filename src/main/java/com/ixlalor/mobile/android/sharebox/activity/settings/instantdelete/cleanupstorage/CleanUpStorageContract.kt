package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenter

/**
 * Pairs the cleanup screen with its presenter. The presenter drives the view only through these
 * calls, after the view has been attached.
 */
interface CleanUpStorageContract {

    /**
     * Display side of the cleanup flow. The presenter may call any of these after an asynchronous
     * step completes.
     */
    interface View {
        /**
         * Show clean up storage dialog
         * Ask the user to clean up its storage
         *
         * @param storage storage that can be freed
         */
        fun showCleanUpStorageDialog(storage: Long)

        /**
         * Show indeterminate progress dialog
         *
         */
        fun showProgressView()

        /**
         * Show the operation has
         * succeeded
         *
         */
        fun showSuccessCleanUp()

        /**
         * Show the fact there is nothing to do because there is
         * no storage that can be freed
         *
         */
        fun showEmptyCleanableStorage()

        /**
         * Ask the user to trash the extra files
         *
         * @param filesToTrash files we need to trash
         */
        fun showTrashRequest(filesToTrash: List<InstantUploadFile>)
    }

    /**
     * Receives user actions. Work started by the presenter is cancelled in onDestroy.
     */
    interface Presenter : BasePresenter<View> {
        /**
         * Notify the presenter that the user clicked "Clean storage" button
         */
        fun onCleanStorageConfirmationClicked()

        /**
         * Notify the presenter that the user clicked the "Clean up now" button
         */
        fun onCleanUpNowButtonClicked()

        /**
         * Notify the presenter that the user trashed the explained files
         *
         * @param filesPutToTrash files he trashed
         */
        fun onItemsPutToTrash(filesPutToTrash: List<InstantUploadFile>)
    }
}
