/*
 * Turns Firebase Cloud Messaging data messages into local notifications, and records new push
 * tokens with the app's preferences and backend. Each incoming message goes through handleMessage.
 * It drops the message if the data is empty or addressed to another user, then picks a handler
 * from the "type" field. Each handler checks its required fields and passes parsed values to a
 * send method. The send method builds a notification on the "channel_file_transfer" channel, which
 * onCreate registers on Android O and later, with intents that open MainActivity. A token refresh
 * goes through onNewToken to registerForNotifications, which stores the token and then records
 * whether the push registration succeeded.
 */
package com.ixlalor.mobile.android.sharebox.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationResultListener
import com.ixlalor.mobile.android.sharebox.ui.utils.createChannel
import com.ixlalor.mobile.android.sharebox.ui.utils.getDummyPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.getPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.utils.fillIntentArguments

class FcmListenerService : FirebaseMessagingService() {
    /**
     * Looked up again from the system on each access rather than cached.
     */
    private val notificationManager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override fun onMessageReceived(message: RemoteMessage) {
        handleMessage(message)
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        try {
            // Only the data payload is read, so a message carrying just a notification payload
            // shows nothing from here.
            if (remoteMessage.data.isEmpty()) {
                return
            }

            val application = application as ShareBoxApplication
            val preferencesService = application.preferencesService
            val config = preferencesService.config

            // Ignore notifications addressed to another user
            val userId = remoteMessage.data[USER_ID_FIELD]
            // The user filter applies only when both sides are known. For example, userId "42"
            // with a config user of 7 drops the message, while a missing userId or a null config
            // lets it through.
            if (!userId.isNullOrEmpty() && config != null) {
                val configId = config.userId.toString()
                if (userId != configId) {
                    return
                }
            }

            val notificationType = remoteMessage.data[USER_TYPE_FIELD]
            // A message without a type is dropped silently; an empty type is logged first.
            if (notificationType == null) {
                return
            }
            if (notificationType.isEmpty()) {
                ShareBoxLogger.d(this, "Bad notification argument type=$notificationType")
                return
            }

            // The branches are string templates of the Int constants, so "1" means import
            // finished, "2" means files added and "3" means folder invitation. Any other value is
            // ignored.
            when (notificationType) {
                "$NOTIFICATION_TYPE_SHARE_IMPORT_FINISHED" -> handleShareImportFinishedNotification(
                    remoteMessage.data
                )

                "$NOTIFICATION_TYPE_SHARE_FILES_ADDITION" -> handleShareFilesAdditionNotification(
                    remoteMessage.data
                )

                "$NOTIFICATION_TYPE_SHARED_FOLDER_INVITATION" -> handleSharedFolderInvitationNotification(
                    remoteMessage.data
                )

                else -> {}
            }
        } catch (e: Exception) {
            // Catches handler errors, including NumberFormatException from Integer.valueOf on
            // non-numeric fields, so a malformed message is only logged.
            ShareBoxLogger.e(this, "Error while handling incoming notification", e)
        }
    }

    /**
     * All four fields must be present and non-empty; otherwise nothing is shown. For example,
     * itemId "12", modifierName "Ann", folderName "Docs" and nbElements "3" produce the
     * multiple-files text.
     */
    private fun handleShareFilesAdditionNotification(data: Map<String, String>) {
        val itemId = data[ITEM_ID_FIELD]
        if (itemId.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument itemId==$this")
            return
        }

        val userName = data[MODIFIER_NAME_FIELD]
        if (userName.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument modifierName==$this")
            return
        }

        val shareName = data[FOLDER_NAME_FIELD]
        if (shareName.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument folderName==$this")
            return
        }

        val nbElementsString = data[NB_ELEMENTS_FIELD]
        if (nbElementsString.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument nbElements==$this")
            return
        }

        sendShareFilesAdditionNotification(
            Integer.valueOf(itemId), userName, shareName, Integer.valueOf(nbElementsString)
        )
    }

    /**
     * imported and toImport must be present but are only logged; the notification uses itemId and
     * success alone.
     */
    private fun handleShareImportFinishedNotification(data: Map<String, String>) {
        val sItemId = data[ITEM_ID_FIELD]
        if (sItemId.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument itemId==$this")
            return
        }

        val sSuccess = data[SUCCESS_FIELD]
        if (sSuccess.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument success==$this")
            return
        }

        val sToImport = data[TO_IMPORT_FIELD]
        if (sToImport.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument toImport==$this")
            return
        }

        val sImported = data[IMPORTED_FIELD]
        if (sImported.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument imported==$this")
            return
        }

        ShareBoxLogger.i(this, "intent extras details: $sItemId ; $sImported  ;  $sToImport ; $sSuccess")
        // Boolean.valueOf gives true only for "true" in any letter case, so any other value such
        // as "1" counts as a failed import.
        sendShareImportFinishedNotification(Integer.valueOf(sItemId), java.lang.Boolean.valueOf(sSuccess))
    }

    /**
     * shareId, sharedFolder and shareCreator are required, while shareKey is optional and passed
     * on as null when absent.
     */
    private fun handleSharedFolderInvitationNotification(data: Map<String, String>) {
        val shareId = data[SHARE_ID_FIELD]
        if (shareId.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument shareId==$this")
            return
        }

        val shareName = data[SHARED_FOLDER_FIELD]
        if (shareName.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument sharedFolder==$this")
            return
        }

        val userName = data[SHARE_CREATOR_FIELD]
        if (userName.isNullOrEmpty()) {
            ShareBoxLogger.d(this, "Bad notification argument shareCreator==$this")
            return
        }

        val shareKey = data[SHARE_KEY_FIELD]

        // The share key value is masked in the log, which shows only whether one was present.
        ShareBoxLogger.d(
            this,
            "Shared folder message:shareCreator=" + userName + ", sharedFolder=" + shareName + ", shareId="
                    + shareId + ", shareKey=" + (if (shareKey != null) "***" else null)
        )
        sendSharedFolderInvitationNotification(userName, shareName, shareId, shareKey)
    }

    /**
     * Empty tokens are ignored. The token is stored first and the pushed flag reset, so the app
     * treats it as not yet pushed until the backend call reports back.
     */
    private fun registerForNotifications(newRegistrationToken: String) {
        if (newRegistrationToken.isEmpty()) {
            return
        }
        val app = application as ShareBoxApplication
        FcmUtils.register(this, newRegistrationToken)

        val preferencesService = app.preferencesService
        preferencesService.setFCMTokenPushed(false)

        val operationService = app.operationService
        operationService.registerForPushNotification(
            newRegistrationToken, object : OperationResultListener<Boolean> {
                override fun operationStart(operation: Operation?) {

                }

                override fun operationPostProgress(operation: Operation?, max: Long?, progress: Long?) {

                }

                // Only a non-null result updates the flag; failure or cancel leaves it false from
                // the earlier reset.
                override fun operationFinished(operation: Operation?, result: Boolean?) {
                    if (result != null) {
                        app.preferencesService.setFCMTokenPushed(result)
                    }
                }

                override fun operationCanceled(operation: Operation?) {

                }

                override fun operationFailed(operation: Operation?, operationException: OperationException?) {

                }
            })
    }

    private fun sendShareFilesAdditionNotification(
        itemId: Int,
        userName: String,
        shareName: String,
        nbElements: Int
    ) {
        // Counts of 0 or 1 use the single-file text, which omits the count; 2 or more use the
        // plural text with the count.
        val notificationText: String = if (nbElements > 1) {
            val nbFiles = nbElements
            getString(R.string.SHARE_FILES_ADDITION_NOTIFICATION_MULTIPLE, userName, nbFiles, shareName)
        } else {
            getString(R.string.SHARE_FILES_ADDITION_NOTIFICATION_SINGLE, userName, shareName)
        }
        // The formatted string is parsed as HTML, so markup in the string resource shows as styled
        // text.
        val htmlNotificationText = HtmlCompat.fromHtml(notificationText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The channel id must match the one created in onCreate, or Android O and later will not
        // show the notification.
        val builder = NotificationCompat.Builder(this, "channel_file_transfer")
            .setSmallIcon(R.drawable.ic_stat_main)
            .setContentTitle(getString(R.string.APP_NAME))
            .setContentText(htmlNotificationText)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(htmlNotificationText)
            )
            .setTicker(htmlNotificationText)

        val intent = Intent(this, MainActivity::class.java)
        // Tapping opens MainActivity with the item id as EXTRA_PARENT_ID.
        intent.fillIntentArguments(
            "EXTRA_PARENT_ID" to itemId
        )
        // SINGLE_TOP reuses a MainActivity already at the top, which then gets the intent through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // setDefaults(-1) is DEFAULT_ALL, turning on the default sound, vibration and lights.
        builder.setContentIntent(getPendingIntentActivity(0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .setDefaults(-0x1)

        // A fixed id keeps one such notification at a time. Cancelling first removes the old one
        // so the new one is posted fresh rather than updated in place.
        notificationManager.cancel(SHARE_FILES_ADDITIONS_NOTIFICATION_ID)
        notificationManager.notify(SHARE_FILES_ADDITIONS_NOTIFICATION_ID, builder.build())
    }

    private fun sendShareImportFinishedNotification(parentId: Int, success: Boolean) {
        val builder = NotificationCompat.Builder(this, "channel_file_transfer")
            .setSmallIcon(R.drawable.ic_stat_main)
            .setContentTitle(getString(R.string.APP_NAME))
            .setContentText(
                getString(if (success) R.string.SHARE_IMPORT_FINISHED_SUCCESS else R.string.SHARE_IMPORT_FINISHED_FAILED)
            )

        // Only a successful import opens the folder; a failed one gets the dummy intent, so
        // tapping just dismisses it.
        val intent = if (success) {
            Intent(this, MainActivity::class.java)
                .also {
                    it.fillIntentArguments(
                        "EXTRA_PARENT_ID" to parentId
                    )
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
        } else {
            null
        }
        val pendingIntent = if (intent != null) {
            getPendingIntentActivity(SHARE_IMPORT_FINISHED_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            getDummyPendingIntentActivity(this)
        }

        builder.setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setDefaults(-0x1)

        notificationManager.cancel(SHARE_IMPORT_FINISHED_NOTIFICATION_ID)
        notificationManager.notify(SHARE_IMPORT_FINISHED_NOTIFICATION_ID, builder.build())
    }

    private fun sendSharedFolderInvitationNotification(
        userName: String,
        shareName: String,
        shareId: String,
        shareKey: String? = null
    ) {
        val builder = NotificationCompat.Builder(this, "channel_file_transfer")
            .setSmallIcon(R.drawable.ic_stat_main)
            .setContentTitle(getString(R.string.SHARED_FOLDER))
        val notificationText = getString(R.string.SHARED_FOLDER_INVITATION_FORMAT, userName, shareName)
        val htmlNotificationText = HtmlCompat.fromHtml(notificationText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        builder.setContentText(htmlNotificationText).setTicker(htmlNotificationText)
        // Deriving the id from shareId gives each invited share its own notification, while a
        // repeat invitation for the same share replaces it.
        val requestCode = shareId.hashCode()

        // "Link to my account" action pending intent
        val linkIntent: Intent = Intent(this, MainActivity::class.java).also {
            // The link action differs from the view intent by the auto-link flag and the
            // notification id. The id is passed along with the other link extras when MainActivity
            // is opened from this action.
            it.fillIntentArguments(
                "EXTRA_LINK_SHARE_ID" to shareId,
                "EXTRA_LINK_SHARE_FOLDER_NAME" to shareName,
                "EXTRA_LINK_SHARE_AUTO_LINK" to true,
                "EXTRA_LINK_SHARE_NOTIF_ID" to requestCode
            )
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // The key extra is added only when the message carried one.
            if (shareKey != null) {
                it.putExtra("EXTRA_LINK_SHARE_KEY", shareKey)
            }
        }
        // Using requestCode + 1 keeps this pending intent separate from the content one. Both
        // target MainActivity and differ only in extras, which Android ignores when matching
        // pending intents, so equal request codes would merge them.
        val linkPendingIntent = getPendingIntentActivity(
            requestCode + 1, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.addAction(
            R.drawable.ic_stat_ic_action_done,
            getString(R.string.LINK_TO_MY_ACCOUNT),
            linkPendingIntent
        )

        // View pending intent
        val viewIntent = Intent(this, MainActivity::class.java).also {
            // Opening the notification itself passes the share without auto-link.
            it.fillIntentArguments(
                "EXTRA_LINK_SHARE_ID" to shareId,
                "EXTRA_LINK_SHARE_FOLDER_NAME" to shareName
            )
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (shareKey != null) {
                it.putExtra("EXTRA_LINK_SHARE_KEY", shareKey)
            }
        }

        val viewPendingIntent = getPendingIntentActivity(
            requestCode, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(viewPendingIntent)
            .setAutoCancel(true)
            .setDefaults(-0x1)
        // The id is the shareId hash, which is also put in the link intent.
        notificationManager.notify(requestCode, builder.build())
    }

    override fun onCreate() {
        super.onCreate()
        // Channels exist only from Android O, so earlier versions skip this and ignore the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            val channelName = getString(R.string.channel_name_miscellaneous)
            notificationManager.createChannel("channel_file_transfer", channelName)
        }
    }

    /**
     * Called by Firebase when the token is created or rotated.
     */
    override fun onNewToken(token: String) {
        registerForNotifications(token)
    }

    /**
     * The notification type values are compared as their decimal strings. The two fixed
     * notification ids give one slot each to import results and file additions.
     */
    companion object {
        private const val USER_TYPE_FIELD = "type"
        private const val NOTIFICATION_TYPE_SHARE_IMPORT_FINISHED = 1
        private const val NOTIFICATION_TYPE_SHARE_FILES_ADDITION = 2
        private const val NOTIFICATION_TYPE_SHARED_FOLDER_INVITATION = 3
        private const val USER_ID_FIELD = "userId"

        private const val ITEM_ID_FIELD = "itemId"
        private const val IMPORTED_FIELD = "imported"
        private const val TO_IMPORT_FIELD = "toImport"
        private const val SUCCESS_FIELD = "success"
        private const val SHARE_IMPORT_FINISHED_NOTIFICATION_ID = 25031420

        private const val MODIFIER_NAME_FIELD = "modifierName"
        private const val SHARE_FILES_ADDITIONS_NOTIFICATION_ID = 25031421
        private const val FOLDER_NAME_FIELD = "folderName"
        private const val NB_ELEMENTS_FIELD = "nbElements"

        private const val SHARED_FOLDER_FIELD = "sharedFolder"
        private const val SHARE_CREATOR_FIELD = "shareCreator"
        private const val SHARE_ID_FIELD = "shareId"
        private const val SHARE_KEY_FIELD = "shareKey"
    }
}
