/*
 * Runs instant-delete manager work in background tasks via doAsync and sends results to the
 * attached view through onComplete. Each action cancels its own earlier future before starting a
 * new one. The view is set by onViewAttached and cleared in onDestroy, which also cancels both
 * futures, so later callbacks find a null view.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import com.ixlalor.mobile.android.sharebox.manager.InstantDeleteManager
import com.ixlalor.mobile.android.sharebox.manager.TrashRequestNeededException
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.ui.utils.cancel
import com.ixlalor.mobile.android.sharebox.ui.utils.doAsync
import com.ixlalor.mobile.android.sharebox.ui.utils.onComplete

class CleanUpStoragePresenterImpl(private val instantDeleteManager: InstantDeleteManager) :
        CleanUpStorageContract.Presenter{

    var view : CleanUpStorageContract.View? = null
    private var futureCleanUpStorage : java.util.concurrent.Future<*>? = null
    private var futureRetrieveCleanableStorage: java.util.concurrent.Future<*>? = null

    override fun onCleanStorageConfirmationClicked() {
        view?.showProgressView()
        futureCleanUpStorage?.cancel()
        futureCleanUpStorage = doAsync {
            try {
                instantDeleteManager.start()
                onComplete { view?.showSuccessCleanUp() }
            }

            catch (e: TrashRequestNeededException) {
                // When the manager needs files trashed, the view is asked to trash them, and the
                // flow finishes in onItemsPutToTrash.
                onComplete { view?.showTrashRequest(e.filesToTrash) }
            }
        }
    }

    override fun onCleanUpNowButtonClicked() {
        futureRetrieveCleanableStorage?.cancel()
        futureRetrieveCleanableStorage = doAsync {
            val storage = instantDeleteManager.getSpaceToFree()
            onComplete {
                // A result of 0, or a negative one, shows the empty message instead of the dialog.
                if (storage > 0)
                    view?.showCleanUpStorageDialog(storage)
                else
                    view?.showEmptyCleanableStorage()
            }
        }
    }

    override fun onDestroy() {
        view = null
        futureCleanUpStorage?.cancel()
        futureRetrieveCleanableStorage?.cancel()
        futureRetrieveCleanableStorage = null
        futureCleanUpStorage = null
    }

    override fun onItemsPutToTrash(filesPutToTrash: List<InstantUploadFile>) {
        // This runs on the calling thread, not through doAsync.
        instantDeleteManager.removeFromDatabase(filesPutToTrash)
        view?.showSuccessCleanUp()
    }

    override fun onViewAttached(view: CleanUpStorageContract.View) {
        this.view = view
    }
}
