/*
 * Decides whether the user must see a consent form under the Google User Messaging Platform,
 * refreshes consent information against a timeout, and loads and shows the form. After the form
 * closes, it copies the stored IAB purpose string into Firebase consent and a preference flag.
 * Callers run requestConsentUpdate first, which loads a form into this instance only on the paths
 * that need one. They then call showConsentForm, which shows the form only if one is loaded and
 * still needed. The last known status, whether a form was shown in this process, and one
 * main-thread handler live in the companion object, so every instance shares them. Each update
 * reports at most once through ListenerWrapper, whichever of success, failure or timeout comes
 * first.
 */
package consent

import analytics.Analytics
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import db.AppContext
import app.config.ConfigLoader
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.moshi.Moshi
import com.bratelio.sticker.ads.cmp.CMPConfig
import com.bratelio.sticker.ads.cmp.CMPConfigJsonAdapter
import settings.ConfigValues
import logging.Logger
import java.util.EnumMap
import java.util.Locale

class CmpHelper(private val activity: Activity) {

    /**
     * Consent information from UMP for this activity. The init block copies its status into the
     * shared companion field, so creating a helper refreshes consentStatus before any update runs.
     */
    private val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
    /**
     * Set only by onConsentFormLoaded. While it is null, showConsentForm skips showing and reports
     * canPersonalize false and shown false.
     */
    private var consentForm: ConsentForm? = null

    init {
        consentStatus = consentInfo.consentStatus
    }

    // Listener interface to handle callbacks for consent operations
    interface ResultCallback {
        /**
         * canPersonalize is true only for the AgreeAll or AgreeImportant level. shown tells
         * whether the form was actually displayed.
         */
        fun onResult(canPersonalize: Boolean, shown: Boolean)
    }

    interface UpdateCallback {
        fun onUpdate(success: Boolean)
    }

    // Forwards only the first result to the wrapped callback
    private class ListenerWrapper(private val wrapped: UpdateCallback?) : UpdateCallback {
        /**
         * Both methods are synchronized on the instance, so a late SDK callback racing the timeout
         * cannot forward a second result.
         */
        private var completed = false

        @Synchronized
        override fun onUpdate(success: Boolean) {
            if (completed) return
            completed = true
            wrapped?.onUpdate(success)
        }

        @Synchronized
        fun isCompleted(): Boolean {
            return completed
        }
    }

    // Levels derived from the stored IAB purpose consents
    private object ConsentLevel {
        /**
         * Ordered from least to most consent. For example, consentLevel maps an empty string to 0
         * and eleven '1' characters to 3.
         */
        const val RefuseAll = 0
        const val RefuseImportant = 1
        const val AgreeImportant = 2
        const val AgreeAll = 3
    }

    // Update Firebase analytics consent based on current consent config
    private fun updateFirebaseConsent() {
        // Character 0 of the purpose string drives both storage types and character 3 drives both
        // ad data types. A missing character counts as denied, so "1" grants the storage pair and
        // denies the ad pair.
        val consents = purposeConsents
        val firebaseConsents = EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>(
            FirebaseAnalytics.ConsentType::class.java
        )
        firebaseConsents[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
            if (consents.length > 0 && consents[0] == '1') FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        firebaseConsents[FirebaseAnalytics.ConsentType.AD_STORAGE] =
            if (consents.length > 0 && consents[0] == '1') FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        firebaseConsents[FirebaseAnalytics.ConsentType.AD_USER_DATA] =
            if (consents.length > 3 && consents[3] == '1') FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        firebaseConsents[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
            if (consents.length > 3 && consents[3] == '1') FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED

        Logger.debug("CMPHelper", "Firebase Analysis Info : ")
        val firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext())
        firebaseAnalytics.setConsent(firebaseConsents)
    }

    /**
     * Public entry point for a non-forced update, so it reports false at once when isCmpRequired
     * says no form is needed.
     */
    fun requestConsentUpdate(callback: UpdateCallback?) {
        updateConsentInfo(false, callback)
    }

    /**
     * Maps elapsed time since start to a coarse analytics label with exclusive upper bounds. For
     * example, 450 ms gives "0.3-0.5s" and exactly 500 ms gives "0.5-1s".
     */
    private fun getTimeBucket(start: Long): String {
        val elapsed = System.currentTimeMillis() - start
        return when {
            elapsed < 300L -> "0-0.3s"
            elapsed < 500L -> "0.3-0.5s"
            elapsed < 1000L -> "0.5-1s"
            elapsed < 2000L -> "1-2s"
            elapsed < 3000L -> "2-3s"
            elapsed < 4000L -> "3-4s"
            elapsed < 5000L -> "4-5s"
            elapsed < 8000L -> "5-8s"
            elapsed < 10000L -> "8-10s"
            elapsed < 20000L -> "10-20s"
            elapsed < 30000L -> "20-30s"
            elapsed < 40000L -> "30-40s"
            elapsed < 50000L -> "40-50s"
            elapsed < 60000L -> "50-60s"
            else -> ">1min"
        }
    }

    /**
     * Needs a form loaded by an earlier update. The form is shown when opened from settings, when
     * status is 2, or when status is 3 and the stored level is RefuseAll or RefuseImportant.
     */
    fun showConsentForm(showType: ShowType, resultCallback: ResultCallback?) {
        if (consentForm != null &&
                (showType.fromSetting || consentInfo.consentStatus == 2 ||
                        (consentInfo.consentStatus == 3 && (consentLevel == 0 || consentLevel == 1)))
        ) {
            val start = System.currentTimeMillis()
            Analytics.logEvent("CMP_Show_Consent", mapOf("portal" to showType.label))
            // Only the app-open portals set consentShown, which later makes resolveShowType return
            // HotOpen and stops showStrategy 1 from asking again. The settings portal leaves it
            // unset.
            if (showType == ShowType.FirstOpen || showType == ShowType.ColdOpen || showType == ShowType.HotOpen) {
                consentShown = true
            }
            consentForm!!.show(activity) { formError: FormError? ->
                consentStatus = consentInfo.consentStatus
                if (formError != null) {
                    Analytics.logEvent("CMP_Show_Consent_Fail", mapOf("portal" to showType.label))
                }
                Analytics.logEvent("CMP_Dismissed", mapOf("portal" to getTimeBucket(start)))
                Logger.debug("CMPHelper", "ConsentForm Dismissed -> ${consentInfo.consentStatus}")
                val preferences =
                    PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                // consentLevel is read from preferences again here, after the form has written the
                // new purpose string.
                when (consentLevel) {
                    ConsentLevel.AgreeAll -> Analytics.logEvent(
                        "CMP_Result_AgreeAll",
                        mapOf("portal" to showType.label)
                    )

                    ConsentLevel.AgreeImportant -> Analytics.logEvent(
                        "CMP_Result_AgreeImportant",
                        mapOf("portal" to showType.label)
                    )

                    ConsentLevel.RefuseImportant -> Analytics.logEvent(
                        "CMP_Result_RefuseImportant",
                        mapOf("portal" to showType.label)
                    )

                    ConsentLevel.RefuseAll -> Analytics.logEvent(
                        "CMP_Result_RefuseAll",
                        mapOf("portal" to showType.label)
                    )
                }
                updateFirebaseConsent()
                // When the level allows personalization, a stored zero for the cookie flag is
                // removed and a nonzero value is kept. Otherwise the flag is forced to zero.
                if (consentLevel == ConsentLevel.AgreeAll || consentLevel == ConsentLevel.AgreeImportant) {
                    if (preferences.contains("gad_has_consent_for_cookies")
                        && preferences.getInt("gad_has_consent_for_cookies", 0) == 0
                    ) {
                        preferences.edit().remove("gad_has_consent_for_cookies").apply()
                    }
                } else {
                    preferences.edit().putInt("gad_has_consent_for_cookies", 0).apply()
                }
                resultCallback?.onResult(
                    consentLevel == ConsentLevel.AgreeAll
                            || consentLevel == ConsentLevel.AgreeImportant, true
                )
            }
        } else {
            Logger.debug("CMPHelper", "ConsentForm NotNeed -> ${consentInfo.consentStatus}")
            // Reports no personalization whenever no form was shown, even if earlier stored
            // consent would allow it.
            resultCallback?.onResult(canPersonalize = false, shown = false)
        }
    }

    // Update consent information and load the consent form when it is needed
    private fun updateConsentInfo(force: Boolean, callback: UpdateCallback?) {
        // Every exit below reports through this wrapper, so the caller hears once, whichever of
        // success, failure or timeout arrives first.
        val wrapper = ListenerWrapper(callback)
        // A forced update skips the requirement check here, and onConsentInfoUpdated then always
        // loads the form.
        if (!force && !isCmpRequired()) {
            wrapper.onUpdate(false)
            return
        }

        val start = System.currentTimeMillis()

        val paramsBuilder = ConsentRequestParameters.Builder()
        // In debug mode the request treats the device as being in the EEA and forces testing for
        // the listed test devices.
        if (ConfigValues.FeatureFlags.isDebugMode()) {
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("3A47DC13AB9D2867994E9F810BF451C2")
                .addTestDeviceHashedId("65CA110B89AC3E2AD912AAF38148EB36")
                .addTestDeviceHashedId("D92AC8E0CBAB2A6C5260303E178FF09A")
                .addTestDeviceHashedId("DAF0B9A4BF040C27C2DFA10238C1129E")
                .setForceTesting(true)
                .build()
            paramsBuilder.setConsentDebugSettings(debugSettings)
        }
        // The user is always tagged as not under the age of consent.
        val params: ConsentRequestParameters = paramsBuilder.setTagForUnderAgeOfConsent(false).build()
        Analytics.logEvent("CMP_Update")

        // Timeout runnable
        val timeout = loadCmpConfig().timeout
        val timeoutRunnable = Runnable { onUpdateTimeout(wrapper) }
        // The delay is CMPConfig's timeout in milliseconds. When it expires, the runnable reports
        // false unless a listener has already completed the wrapper. Each completion path removes
        // it before reporting.
        mainHandler.postDelayed(timeoutRunnable, timeout)

        // The SDK calls back through one of the two listeners, and both hand off to companion
        // helpers that receive this helper explicitly.
        consentInfo.requestConsentInfoUpdate(
            activity,
            params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener { onConsentInfoUpdated(this@CmpHelper, start, force, timeoutRunnable, wrapper) },
            ConsentInformation.OnConsentInfoUpdateFailureListener { requestConsentError ->
                onConsentInfoUpdateFailed(this@CmpHelper, start, timeoutRunnable, wrapper, requestConsentError)
            }
        )
    }

    companion object {
        /**
         * Compared against the default locale's region code, not the device location. The list
         * also includes IS, LI, NO and GB.
         */
        private val EEA_COUNTRIES = listOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB"
        )

        /**
         * Shared main-looper handler that posts and cancels the update timeouts.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Starts at REQUIRED until an instance's init or an update callback overwrites it. All
         * instances share this value.
         */
        private var consentStatus: Int = ConsentInformation.ConsentStatus.REQUIRED
        /**
         * Held only in memory, so it starts false again in each new process.
         */
        private var consentShown = false

        /**
         * Reads IABTCF_PurposeConsents from the default preferences on every access. A missing or
         * null value becomes an empty string.
         */
        private val purposeConsents: String
            get() {
                val consents = PreferenceManager
                    .getDefaultSharedPreferences(AppContext.getContext())
                    .getString("IABTCF_PurposeConsents", "")
                return consents ?: ""
            }

        /**
         * An exact match of eleven '1' characters is AgreeAll, and "0" or an empty string is
         * RefuseAll. Any other string containing a '1' is AgreeImportant, and one with no '1',
         * such as "000", is RefuseImportant.
         */
        private val consentLevel: Int
            get() {
                val consents = purposeConsents
                Logger.debug("CMPHelper", "IABTCF_PurposeConsents : $consents")
                return when {
                    TextUtils.isEmpty(consents) -> ConsentLevel.RefuseAll
                    TextUtils.equals("11111111111", consents) -> ConsentLevel.AgreeAll
                    TextUtils.equals("0", consents) -> ConsentLevel.RefuseAll
                    consents.contains("1") -> ConsentLevel.AgreeImportant
                    else -> ConsentLevel.RefuseImportant
                }
            }

        private fun loadCmpConfig(): CMPConfig {
            val moshi: Moshi = Moshi.Builder().build()
            val cmpConfigAdapter = CMPConfigJsonAdapter(moshi)
            // The config is parsed anew on every call. An unset value or null JSON falls back to
            // the default CMPConfig.
            val json = ConfigLoader.getInstance().cmp
            return if (json.isEmpty()) CMPConfig() else cmpConfigAdapter.fromJson(json) ?: CMPConfig()
        }

        // True when CMP is not enabled for this user or consent has been obtained
        @JvmStatic
        fun needsConsentDialog(): Boolean {
            if (!isCmpEnabled()) {
                return true
            }
            return consentStatus == 3
        }

        @JvmStatic
        fun resolveShowType(): ShowType {
            // No purpose string means no consent was ever stored, so the portal is FirstOpen.
            // Otherwise it is HotOpen if a form was shown in this process, else ColdOpen.
            val hasPurposeConsent = !TextUtils.isEmpty(purposeConsents)
            return when {
                !hasPurposeConsent -> ShowType.FirstOpen
                consentShown -> ShowType.HotOpen
                else -> ShowType.ColdOpen
            }
        }

        fun isCmpEnabled(): Boolean {
            // The remote debug flag bypasses both the region check and the start-time check.
            if (ConfigValues.getValue("debug_cmp_force_enable") == true) return true
            val country = Locale.getDefault().country
            if (!EEA_COUNTRIES.contains(country.uppercase(Locale.ROOT))) {
                Logger.debug("CMPHelper", "isOpenCMP (not in country): false")
                return false
            }

            // startTime from CMPConfig is compared in epoch milliseconds, and the config is parsed
            // again on each call.
            if (System.currentTimeMillis() > loadCmpConfig().startTime) {
                Logger.debug("CMPHelper", "isOpenCMP (> time): true")
                return true
            }

            Logger.debug("CMPHelper", "isOpenCMP (< time): false")
            return false
        }

        /**
         * Checks run in order: disabled CMP gives false, status 1 gives false, and status 2 or 0
         * gives true. Any other status, such as 3, asks only when the level refuses and
         * showStrategy allows. For example, status 3 with AgreeImportant gives false, while status
         * 3 with RefuseAll and strategy 1 gives true until consentShown is set.
         */
        fun isCmpRequired(): Boolean {
            if (!isCmpEnabled()) {
                return false
            }
            if (consentStatus == 1) {
                return false
            }
            if (consentStatus == 2 || consentStatus == 0) {
                return true
            }
            if (consentLevel != ConsentLevel.RefuseAll && consentLevel != ConsentLevel.RefuseImportant) {
                return false
            }
            // Strategy 0 never asks again, strategy 1 asks once per process, and any other value
            // always asks.
            return when (loadCmpConfig().showStrategy) {
                0 -> false
                1 -> !consentShown
                else -> true
            }
        }

        @JvmStatic
        fun resetConsentForm(activity: Activity) {
            // Clears the SDK's stored consent state. The shared consentStatus and consentShown are
            // left as they are.
            UserMessagingPlatform.getConsentInformation(activity).reset()
        }

        private fun onUpdateTimeout(it: ListenerWrapper) {
            // The wrapper would drop a second result anyway, but this check also avoids logging a
            // timeout event after a real result.
            if (!it.isCompleted()) {
                Analytics.logEvent("CMP_Update_OutTime")
                it.onUpdate(false)
            }
        }

        private fun onConsentInfoUpdated(
            cmp: CmpHelper,
            start: Long,
            force: Boolean,
            timeout: Runnable,
            wrapper: ListenerWrapper
        ) {
            Analytics.logEvent("CMP_Update_Success", mapOf("portal" to cmp.getTimeBucket(start)))
            consentStatus = cmp.consentInfo.consentStatus
            Logger.debug("CMPHelper", "UpdateSuccess -> $consentStatus")
            // Uses the same condition as showConsentForm, minus the settings case. When it holds,
            // the form is loaded and the timeout stays armed until the load finishes.
            if (force
                || consentStatus == 2
                || (consentStatus == 3
                        && (consentLevel == ConsentLevel.RefuseAll || consentLevel == ConsentLevel.RefuseImportant))) {
                Analytics.logEvent("CMP_Needed_Show")
                Analytics.logEvent("CMP_Load_Consent")
                UserMessagingPlatform.loadConsentForm(
                    cmp.activity,
                    { consentForm: ConsentForm? ->
                        onConsentFormLoaded(
                            cmp,
                            start,
                            timeout,
                            wrapper,
                            consentForm
                        )
                    },
                    { formError: FormError? ->
                        onConsentFormLoadFailed(
                            cmp,
                            start,
                            timeout,
                            wrapper,
                            formError
                        )
                    }
                )
            } else {
                // No form is needed, so the timeout is cancelled and success is reported without
                // loading anything.
                mainHandler.removeCallbacks(timeout)
                wrapper.onUpdate(true)
            }
        }

        private fun onConsentFormLoaded(
            cmp: CmpHelper,
            start: Long,
            timeout: Runnable,
            wrapper: ListenerWrapper,
            consentForm: ConsentForm?
        ) {
            // Stores the form on the instance that requested the update, which is the field
            // showConsentForm checks.
            cmp.consentForm = consentForm
            Analytics.logEvent("CMP_Load_Consent_Success", mapOf("portal" to cmp.getTimeBucket(start)))
            mainHandler.removeCallbacks(timeout)
            wrapper.onUpdate(true)
        }

        private fun onConsentFormLoadFailed(
            cmp: CmpHelper,
            start: Long,
            timeout: Runnable,
            wrapper: ListenerWrapper,
            formError: FormError?
        ) {
            // A failed load marks the shared status UNKNOWN instead of keeping the status the SDK
            // reported.
            consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
            Analytics.logEvent("CMP_Load_Consent_Fail", mapOf("portal" to cmp.getTimeBucket(start)))
            mainHandler.removeCallbacks(timeout)
            Logger.debug("CMPHelper", "ConsentForm Error -> ${cmp.consentInfo.consentStatus}")
            wrapper.onUpdate(false)
        }

        private fun onConsentInfoUpdateFailed(
            cmp: CmpHelper,
            start: Long,
            timeout: Runnable,
            wrapper: ListenerWrapper,
            requestConsentError: FormError
        ) {
            Analytics.logEvent("CMP_Update_Fail", mapOf("portal" to cmp.getTimeBucket(start)))
            mainHandler.removeCallbacks(timeout)
            // Keeps whatever status the SDK still holds after the failure. Status 2 is logged as
            // needing a form even though none was loaded.
            consentStatus = cmp.consentInfo.consentStatus
            Logger.debug("CMPHelper", "UpdateFailure -> $consentStatus : ${requestConsentError.message}")
            if (consentStatus == 2) {
                Analytics.logEvent("CMP_Needed_Show")
            }
            wrapper.onUpdate(false)
        }
    }
}
