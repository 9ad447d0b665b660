/*
 * Builds the configuration for a premium and ads helper library from app resources and fixed
 * values, then creates one shared instance of it. `initPremiumHelper` works in three stages: it
 * fills a builder, checks the required entries, then constructs the instance under a lock. Most
 * settings go into the string map `builder.b` under keys taken from `o5.b_2`. Some go through
 * `builder.a(key, value)` instead. `onHappyMoment` and `logEvent` reach the helper through
 * `d_2.a_2.a()` and do no setup of their own.
 */
package app.premium

import android.app.Application

import androidx.appcompat.app.AppCompatActivity

import com.melnevio.soundmagnifier.MainActivity
import com.melnevio.soundmagnifier.R
import com.zipoapps.ads.config.AdManagerConfiguration
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.performance.StartupPerformanceTracker
import com.zipoapps.premiumhelper.ui.rate.f_2
import com.zipoapps.premiumhelper.ui.rate.g_2
import com.zipoapps.premiumhelper.ui.rate.h_2

object AnalyticsLogger {

    /**
     * Any failed check throws `IllegalStateException` or `IllegalArgumentException` before an
     * instance is built, so a bad resource value stops startup here.
     */
    @JvmStatic
    fun initPremiumHelper(app: Application) {
        val builder = PremiumHelperConfiguration.a_2(0)
        builder.i = MainActivity::class.java

        // SKUs
        val skuData = app.getString(R.string.sku_full)
        // The SKU string is stored under `o5.b_2.k.a`. The validation below rejects it if it is
        // null or empty, so an empty `sku_full` resource throws.
        val mainSkuName = o5.b_2.k.a
        builder.b[mainSkuName] = skuData
        // Each of these three layout arrays must be non-empty unless `builder.l` is true, as
        // checked in the validation block.
        builder.d = intArrayOf(R.layout.activity_start_like_pro)
        builder.g = intArrayOf(R.layout.activity_relaunch_premium)
        builder.h = intArrayOf(R.layout.activity_relaunch_premium_one_time)

        // Rate Dialog
        val rateBuilder = f_2()
        // Choosing STARS rather than THUMBSUP makes both support emails mandatory further down.
        rateBuilder.a = o5.b_2.e_2.STARS
        rateBuilder.b = h_2.b_2.VALIDATE_INTENT

        val gBuilder = g_2.a_2()
        val dialogStyleValue = 2131100508
        gBuilder.a = dialogStyleValue
        rateBuilder.c = g_2(dialogStyleValue, gBuilder.b, gBuilder.c, gBuilder.d, gBuilder.e, gBuilder.f)

        // This value later becomes `appLaunches` and is written as text under `o5.b_2.v.a`, so 1
        // is stored as "1".
        rateBuilder.f = 1

        val supportEmail = app.getString(R.string.support_email)
        val supportEmailVip = app.getString(R.string.support_email_vip)

        rateBuilder.d = supportEmail
        rateBuilder.e = supportEmailVip

        // The fallbacks only apply to null values. Both fields were set just above, so this
        // resolves to STARS and VALIDATE_INTENT.
        val rateType = rateBuilder.a ?: o5.b_2.e_2.THUMBSUP
        val dialogMode = rateBuilder.b ?: h_2.b_2.VALIDATE_INTENT

        val rateStyle = rateBuilder.c ?: throw IllegalStateException("Rate dialog style is mandatory")
        // With STARS, a blank `support_email` or `support_email_vip` resource throws. THUMBSUP
        // would give null and skip writing both email entries.
        val supportEmails: A5.j_2? = if (rateBuilder.a != o5.b_2.e_2.THUMBSUP) {
            val devEmail = rateBuilder.d
            val devVipEmail = rateBuilder.e
            if (devEmail.isNullOrBlank() || devVipEmail.isNullOrBlank()) {
                throw IllegalStateException("Support emails are mandatory when rate type is : ${rateType.name}")
            }
            A5.j_2(devEmail, devVipEmail)
        } else null

        val appLaunches = rateBuilder.f
        // `rateBuilder.g` is never assigned in this method, and `builder.c` is only overwritten
        // when it is non-null.
        val delayBetweenRemindersDays = rateBuilder.g

        builder.b[o5.b_2.o0.a] = rateType.name
        builder.m = rateStyle
        builder.b[o5.b_2.w.a] = dialogMode.name

        supportEmails?.let {
            val emailSupport = o5.b_2.p0
            builder.a(emailSupport, it.a)
            val emailVipSupport = o5.b_2.q0
            builder.a(emailVipSupport, it.b)
        }

        // Numeric settings are converted to `Int`, and the launch count is then stored as a
        // decimal string.
        delayBetweenRemindersDays?.let { builder.c = it.toInt() }
        appLaunches?.let { builder.b[o5.b_2.v.a] = it.toInt().toString() }

        // Ads
        val adsConfig = AdManagerConfiguration.Builder()
            .bannerAd(app.getString(R.string.banner_id))
            .interstitialAd(app.getString(R.string.interstitial_id))
            .rewardedAd(app.getString(R.string.rewarded_id))
            .nativeAd(app.getString(R.string.native_id))
            .exitBannerAd(app.getString(R.string.exit_banner_ad_id))
            .exitNativeAd(app.getString(R.string.exit_native_ad_id))
            .build()

        // Missing ad IDs are stored as empty strings. The ads check below fails only when both the
        // banner and the interstitial entries are empty.
        builder.b[o5.b_2.n.a] = adsConfig.banner ?: ""
        builder.b[o5.b_2.o.a] = adsConfig.interstitial
        builder.b[o5.b_2.p.a] = adsConfig.native ?: ""
        builder.b[o5.b_2.q.a] = adsConfig.rewarded ?: ""
        builder.b[o5.b_2.r.a] = adsConfig.exit_banner ?: ""
        builder.b[o5.b_2.s.a] = adsConfig.exit_native ?: ""

        // Test IDs are copied into the extra bundle `builder.n` as a string array under
        // "test_advertising_ids".
        adsConfig.testAdvertisingIds?.let {
            builder.n.putStringArray("test_advertising_ids", it.toTypedArray())
        }

        // Timeouts and Tracking
        builder.b[o5.b_2.C.a] = "false"
        // Each `builder.a(key, value)` call records one value. `G`/`J` and `D`/`E` each pair a
        // number with the same SESSION value.
        builder.a(o5.b_2.X, java.lang.Boolean.TRUE)
        val adsInitAt = o5.b_2.b_3.SESSION
        builder.a(o5.b_2.G, 30L)
        builder.a(o5.b_2.J, adsInitAt)
        builder.k = false

        builder.a(o5.b_2.D, 120L)
        builder.a(o5.b_2.E, adsInitAt)

        // Legal URLs
        val toSUrl = app.getString(R.string.terms_url)
        val privacyPolicyUrl = app.getString(R.string.privacy_policy_url)
        builder.b[o5.b_2.y.a] = toSUrl
        builder.b[o5.b_2.z.a] = privacyPolicyUrl

        // Validation
        if (builder.i == null) {
            throw IllegalArgumentException("PremiumHelper: Please configure mainActivityClass.")
        }
        val skipLayoutCheck = builder.l
        if (!skipLayoutCheck && builder.d.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for StartLikePro activity.")
        }
        if (!skipLayoutCheck && builder.g.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchPremium activity.")
        }
        if (!skipLayoutCheck && builder.h.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchOneTime activity.")
        }
        val values = builder.b
        if (values[o5.b_2.k.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure default name for main offer SKU.")
        }
        // Keys `l` and `m` are not written in this method. A key that is present but empty fails,
        // and `l` without `m` also fails.
        val oneTimeSku = values[o5.b_2.l.a]
        val strikethroughSku = values[o5.b_2.m.a]
        if ((oneTimeSku != null && oneTimeSku.isEmpty()) || (strikethroughSku != null && strikethroughSku.isEmpty())) {
            throw IllegalArgumentException("PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty")
        }
        if (!values[o5.b_2.l.a].isNullOrEmpty() && values[o5.b_2.m.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view.")
        }
        if (!skipLayoutCheck && values[o5.b_2.l.a] != null && builder.h.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure relaunchOneTimeActivityLayout to show one-time relaunch view.")
        }
        // Only the banner and interstitial entries are tested here. The rewarded, native and exit
        // IDs may all be empty.
        if (values[o5.b_2.n.a].isNullOrEmpty() && values[o5.b_2.o.a].isNullOrEmpty()) {
            throw IllegalArgumentException("Please provide ads configuration.")
        }
        if (values[o5.b_2.y.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Terms and Conditions url")
        }
        if (values[o5.b_2.z.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Privacy url")
        }
        if (values[o5.b_2.o0.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: RateDialog is not configured")
        }
        // This check only applies when the entry under `o5.b_2.b0.a` equals "APPLOVIN"; it then
        // requires the `d0` entry to be non-empty.
        if (values[o5.b_2.b0.a] == "APPLOVIN" && values[o5.b_2.d0.a].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: AppLovin MREC unit ID is not defined")
        }

        // Final Build
        val configuration = PremiumHelperConfiguration(
            builder.i!!, null, null, builder.c, builder.d, null,
            null, builder.g, builder.h, false, builder.k, builder.l, builder.m, builder.n, builder.b
        )

        // The outer check skips the lock once an instance exists. The inner check makes only the
        // first thread that gets the lock construct it. The start timestamp is recorded just
        // before construction, and `d_2.e` is called only after `d_2.E` is assigned.
        if (d_2.E == null) {
            synchronized(d_2.C) {
                if (d_2.E == null) {
                    StartupPerformanceTracker.a_2.a().a?.phStartTimestamp = System.currentTimeMillis()
                    val premiumHelper = d_2(app, configuration)
                    d_2.E = premiumHelper
                    d_2.e(premiumHelper)
                }
            }
        }
    }

    /**
     * Logs the activity name, sets `n.h` to true on the helper, then passes an `m5.p_2` built from
     * `requestCode`, the helper, the activity, a fixed count of -1 and a null interval to
     * `N.e_2.s`, using a value from `N.e_2.q(activity)` and the flag 3.
     */
    @JvmStatic
    fun onHappyMoment(activity: AppCompatActivity, requestCode: Int) {
        val userActionCount = -1
        val customMaxInterval: Int? = null
        b7.a_2.a("onHappyMoment: Activity=%s", activity.javaClass.simpleName)
        val premiumHelper = d_2.a_2.a()
        premiumHelper.n.h = true
        N.e_2.s(N.e_2.q(activity), null, null, m5.p_2(requestCode, premiumHelper, activity, userActionCount, customMaxInterval, null), 3)
    }

    /**
     * Forwards the event name unchanged to `j.q` on the helper instance, with no check of the
     * name.
     */
    @JvmStatic
    fun logEvent(name: String) {
        d_2.a_2.a().j.q(name)
    }
}
