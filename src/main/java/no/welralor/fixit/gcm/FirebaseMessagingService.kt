package no.welralor.fixit.gcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import java.util.Date

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.MainActivity
import no.welralor.fixit.activity.giftcard.GiftCardsActivity
import no.welralor.fixit.model.webservice.VerificationRestClient
import no.welralor.fixit.model.webservice.handler.RegisterMobileResponseHandler

/**
 * Receives Firebase Cloud Messaging pushes and token refreshes. Each data payload is parsed into a
 * type, chain id, message and sound flag. These become extras on an Intent, which is posted as a
 * notification whose id is the hash of a string built from the type and payload values.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    // Intent Variables
    companion object {
        /**
         * Values of the "MessageType" payload field, also put under EXTRA_NOTIFICATION_TYPE so the
         * opened activity can tell which kind of push launched it. MESSAGE_TYPE_GC is never read
         * from the payload; gift-card pushes are recognised by the "type" field instead.
         */
        const val MESSAGE_TYPE_APPOINTMENT = 1
        const val MESSAGE_TYPE_ALERT = 2
        const val MESSAGE_TYPE_NEWS = 3
        const val MESSAGE_TYPE_GC = 4
        /**
         * Intent extra keys written onto the notification Intent; the receiving activities must
         * read them under these exact strings.
         */
        const val EXTRA_NOTIFICATION_TYPE = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE"
        const val EXTRA_NOTIFICATION_ALERT = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_ALERT"
        const val EXTRA_NOTIFICATION_CHAIN_ID = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID"
        const val EXTRA_NOTIFICATION_MERCH_ID = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_MERCH_ID"
        const val EXTRA_NOTICICATION_SITE_ID = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_SITE_ID"
        const val EXTRA_NOTIFICATION_USER_NAME = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_USER_NAME"
        const val EXTRA_NOTIFICATION_CHAIN_NAME = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_NAME"
        const val EXTRA_NOTIFICATION_APPOINTMENT_ID = "no.welralor.fixit.FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID"
        private const val TAG = "FCM Service"
    }

    // Variables
    val DISPLAY_MESSAGE_ACTION = "no.welralor.fixit.DISPLAY_MESSAGE"
    val EXTRA_MESSAGE = "message"

    /**
     * Runs for each incoming message. Routing uses only the data map; the notification block is
     * only logged. A numeric field that is missing or not an integer falls back to 0 instead of
     * throwing, so a malformed payload still reaches the dispatch below, where type 0 matches no
     * branch unless the payload is a gift card.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val context = applicationContext
        System.out.println("push from: ${remoteMessage.from}")
        System.out.println("push notification body: " + remoteMessage.notification?.body)

        // Initialize Variables
        var message = ""
        var messageType = 0
        var chainID = 0
        var sound = ""

        // Parse Input Data

        // Get Alert
        message = remoteMessage.data["title"] ?: ""

        // Get Message Type
        messageType = try {
            // toInt throws NumberFormatException for text such as "abc" or "1.0"; the catch maps
            // that to 0, the same as an absent key.
            remoteMessage.data["MessageType"]?.toInt() ?: 0
        } catch (ex: Exception) {
            Log.e("fixit", "push parse error", ex)
            0
        }

        // Get Chain ID
        chainID = try {
            remoteMessage.data["ChainId"]?.toInt() ?: 0
        } catch (ex: Exception) {
            Log.e("fixit", "push parse error", ex)
            0
        }

        // if invalid chain value received then use current selected chain id
        if ( chainID == 0 ) {
            chainID = FixITCoreApplication.getChainID()
        }

        // Get Sound
        sound = try {
            // Only emptiness is checked later, so any non-empty value, even "false", turns the
            // default sound on.
            remoteMessage.data["withSound"] ?: ""
        } catch (ex: Exception) {
            ""
        }

        // New Gift Card parameters
        val isGiftCard = try {
            // Only the exact string "newGiftCard" counts. This flag is consulted only when
            // MessageType is not 1, 2 or 3, so a payload carrying both is handled as that message
            // type.
            remoteMessage.data["type"]?.let { it == "newGiftCard" } ?: false
        } catch(ex: Exception) { false }

        // Process the Message
        if (messageType == MESSAGE_TYPE_APPOINTMENT) {
            val appointmentID = remoteMessage.data["AppointmentId"]
            // Appointment pushes without an AppointmentId are dropped without any notification.
            if (appointmentID != null) {
                processAppointment(context, sound, message, appointmentID, chainID)
            }
        } else if (messageType == MESSAGE_TYPE_APPOINTMENT) {
            val appointmentID = remoteMessage.data["AppointmentId"]
            if (appointmentID != null) {
                processAppointment(context, sound, message, appointmentID, chainID)
            }
        } else if (messageType == MESSAGE_TYPE_ALERT) {
            processAlert(context, sound, message)
        } else if (messageType == MESSAGE_TYPE_NEWS) {
            processNews(context, sound, message, chainID)
        } else if (isGiftCard) {
            val siteIdInt = try {
                remoteMessage.data["siteIdInt"]?.toInt() ?: 0
            } catch (ex: Exception) {
                Log.e("fixit", "push parse error", ex)
                0
            }
            val siteID = try {
                remoteMessage.data["siteId"] ?: ""
            } catch (ex: Exception) {
                ""
            }
            val userName = try {
                remoteMessage.data["userName"] ?: ""
            } catch (ex: Exception) {
                ""
            }
            val chainName = try {
                remoteMessage.data["chainName"] ?: ""
            } catch (ex: Exception) {
                ""
            }
            // Merchant key in chain_site form: chain 12 and siteIdInt 7 give "12_7". It is
            // compared with the same form built from the app's current chain and favourite site.
            val merchID = chainID.toString() + "_" + siteIdInt
            val currentSiteID = "${FixITCoreApplication.getChainID()}_${FixITCoreApplication.favouriteSiteIDInt}"

            // Opens the gift cards screen when the card belongs to the current merchant, otherwise the main screen
            val notificationIntent = if (currentSiteID == merchID) Intent(context, GiftCardsActivity::class.java) else Intent(context, MainActivity::class.java)
            // The received-tab extra is set whichever activity is targeted, so MainActivity gets
            // it too.
            notificationIntent.putExtra(GiftCardsActivity.EXTRA_CURRENT_TAB, GiftCardsActivity.RECEIVED_TAB)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            notificationIntent.putExtra(EXTRA_NOTIFICATION_TYPE, MESSAGE_TYPE_GC)
            notificationIntent.putExtra(EXTRA_NOTIFICATION_CHAIN_ID, chainID)
            notificationIntent.putExtra(EXTRA_NOTICICATION_SITE_ID, siteID)
            notificationIntent.putExtra(EXTRA_NOTIFICATION_CHAIN_NAME, chainName)
            notificationIntent.putExtra(EXTRA_NOTIFICATION_USER_NAME, userName)
            notificationIntent.putExtra(EXTRA_NOTIFICATION_MERCH_ID, merchID)
            notificationIntent.putExtra(EXTRA_NOTIFICATION_ALERT, message)
            // The id string is type, chain and message, e.g. "4_12_Hello". Two gift-card pushes
            // with the same chain and text share an id, so the second replaces the first
            // notification.
            var uniqueID = "" + MESSAGE_TYPE_GC + "_" + chainID
            uniqueID += "_$message"
            generateNotification(context, sound, message, notificationIntent, uniqueID.hashCode())
        }
    }

    /**
     * Builds and posts a notification that opens notificationIntent when tapped. uniqueID serves
     * as both the notification id and the PendingIntent request code, so equal ids replace an
     * existing notification and map to the same PendingIntent.
     */
    private fun generateNotification(context: Context, sound: String?, message: String?,
                                     notificationIntent: Intent, uniqueID: Int) {
        // Prepare Variables
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val b = NotificationCompat.Builder(context)
        b.setContentTitle("FixIT Timebestilling")
                .setContentText(message)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
        // Null or empty sound means silent; anything else uses the device default sound.
        if (sound != null && sound != "") {
            b.setDefaults(Notification.DEFAULT_SOUND)
        } else {
            b.setSound(null)
        }

        // generate notification id
        var notificationID = uniqueID
        // A hash of exactly 0 is replaced by the low 32 bits of the current time in milliseconds.
        if (notificationID == 0) {
            notificationID = Date().time.toInt()
        }
        // Together with the request code, this per-id action keeps each notification's
        // PendingIntent apart, so one push does not open with another push's extras.
        notificationIntent.action = "no.welralor.fixit.FirebaseMessagingService.notification.$notificationID"

        // No update flag is passed, so if a PendingIntent with the same request code and an equal
        // Intent already exists, it is returned with its original extras.
        val contentIntent = PendingIntent.getActivity(context.applicationContext, notificationID, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        b.setContentIntent(contentIntent)

        // Create Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on API 26 and later. The channel is created on first use and
            // looked up by id afterwards, so the importance given here applies only when it is
            // created.
            var channel = notificationManager.getNotificationChannel("fixit_channel")
            if (channel == null) {
                channel = NotificationChannel("fixit_channel", "Fixit", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
            b.setChannelId("fixit_channel")
        }
        notificationManager.notify(notificationID, b.build())
    }

    // Appointment Processing Method
    fun processAppointment(context: Context, sound: String, message: String, appointmentID: String, chainID: Int) {
        // Forwards unchanged to generateAppointmentNotification; processAlert and processNews
        // below likewise just forward to their generate methods.
        generateAppointmentNotification(context, sound, message, appointmentID, chainID)
    }

    // Alert Processing Method
    fun processAlert(context: Context, sound: String, message: String) {
        generateAlertNotification(context, sound, message)
    }

    // News Processing Method
    fun processNews(context: Context, sound: String, message: String, chainID: Int) {
        generateNewsNotification(context, sound, message, chainID)
    }

    // Appointment Notification Generation Method
    fun generateAppointmentNotification(context: Context, sound: String, message: String?, appointmentID: String?, chainID: Int) {
        // Create Intent
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.putExtra(EXTRA_NOTIFICATION_TYPE, MESSAGE_TYPE_APPOINTMENT)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_APPOINTMENT_ID, appointmentID)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_CHAIN_ID, chainID)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_ALERT, message)

        // create uniqueID for intent
        var uniqueID = "" + MESSAGE_TYPE_APPOINTMENT
        if (appointmentID != null) {
            uniqueID += "_$appointmentID"
        }
        uniqueID += "_$chainID"
        if (message != null) {
            uniqueID += message
        }

        // Generate Notification
        generateNotification(context, sound, message, notificationIntent, uniqueID.hashCode())
    }

    // Alert Notification Generation Method
    fun generateAlertNotification(context: Context, sound: String, message: String?) {
        // Create Intent
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.putExtra(EXTRA_NOTIFICATION_TYPE, MESSAGE_TYPE_ALERT)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_ALERT, message)

        // create uniqueID for intent
        var uniqueID = "" + MESSAGE_TYPE_ALERT
        if (message != null) {
            uniqueID += "_$message"
        }

        // Generate Notification
        generateNotification(context, sound, message, notificationIntent, uniqueID.hashCode())
    }

    // News Notification Generation Method
    fun generateNewsNotification(context: Context, sound: String, message: String?, chainID: Int) {
        // Create Intent
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.putExtra(EXTRA_NOTIFICATION_TYPE, MESSAGE_TYPE_NEWS)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_CHAIN_ID, chainID)
        notificationIntent.putExtra(EXTRA_NOTIFICATION_ALERT, message)

        // create uniqueID for intent
        var uniqueID = "" + MESSAGE_TYPE_NEWS + "_" + chainID
        if (message != null) {
            uniqueID += "_$message"
        }

        // Generate Notification
        generateNotification(context, sound, message, notificationIntent, uniqueID.hashCode())
    }

    /**
     * Called when Firebase issues a new registration token, which is then stored and possibly sent
     * to the server.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        println("tokenn refresh \n $token")
        sendRegistrationToServer(token)
    }

    /**
     * Sends a registration only when the token is new or differs from the stored one; an unchanged
     * token does nothing. The token is saved before registerMobile runs, and that call receives
     * only a response handler.
     */
    private fun sendRegistrationToServer(regId: String) {

        // Initialize Variables
        var sendPush2server = false

        // Save Push Notification to prefernce
        if (FixITCoreApplication.getPushRegistrationID() == null || "" == FixITCoreApplication.getPushRegistrationID()) {
            FixITCoreApplication.setPushRegistrationID(regId)
            sendPush2server = true
        } else if (FixITCoreApplication.getPushRegistrationID() != regId) {
            FixITCoreApplication.setPushRegistrationID(regId)
            // When the token changes, the record of chains registered on the server is cleared
            // before the new token is sent.
            FixITCoreApplication.removePushRegisteredForChainOnServer()
            sendPush2server = true
        }

        // Send to server
        if (sendPush2server) {
            val customerID = FixITCoreApplication.getCustomerID()
            // With no customer id the token stays saved locally but nothing is sent. The stored
            // value now equals the token, so a later call with the same token sends nothing
            // either.
            if (customerID.isNotEmpty()) {
                VerificationRestClient.registerMobile(RegisterMobileResponseHandler())
            }
        }
    }

}
