/*
 * Plays haptic feedback through one lazily obtained system Vibrator. It chooses between
 * VibrationEffect calls and older fallbacks based on the API level and a brand/SDK blacklist. Each
 * vibrate method first cancels any running vibration. It then asks isVibrationSupported, which
 * combines an SDK threshold with supportByBrandInfo. The brand result is computed once and cached
 * in brandVersionStatus, so later remote config changes do not affect this instance.
 * vibrationWithType maps each IBUVibrationType to a fixed waveform, and on weaker devices it hands
 * off to patternVibration or normalVibration, which apply their own API 26 split.
 */
package ctrip.android.basebusiness.component.vibration

import android.app.Application
import android.content.Context
import android.os.Build.BRAND
import android.os.Build.MANUFACTURER
import android.os.Build.VERSION.SDK_INT
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.widget.Toast
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import java.util.Locale

/**
 * Description:  震动方法
 */
class IBUVibrationManager(private val applicationContext: Context) : Application() {
    /**
     * Resolved on first access, which also runs the brand check once; an API 31+ device that fails
     * the brand check gets the older VIBRATOR_SERVICE lookup instead of VibratorManager.
     */
    private val vibrator: Vibrator by lazy { initializeVibrator() }

    /**
     * Lower clamp bound for normalVibration; together with AMPLITUDE_MAX_VALUE it gives the range
     * 0..255.
     */
    private var AMPLITUDE_MIN_VALUE: Int = 0

    /**
     * 如果API支持，我们会对效果震动最大值进行常量设置，
     * 可以保证震动获得较佳体验
     */
    private val AMPLITUDE_MAX_VALUE: Int = 255

    /**
     * True only when SDK_INT is at least minSdkVersion and the brand/SDK pair is not blacklisted;
     * for example, API 28 with minSdkVersion 29 is false without consulting the blacklist, because
     * && short-circuits.
     */
    private fun isVibrationSupported(minSdkVersion: Int) =
        (SDK_INT >= minSdkVersion) && supportByBrandInfo()

    /**
     * 1：支持
     * 2：不支持
     * -1：未判断
     */
    private var brandVersionStatus = -1

    /**
     * Builds a key such as "Redmi_30" from BRAND and SDK_INT, checks the built-in list and then
     * the remote CTVibrationConfig blackList array, and stores the outcome so later calls return
     * from the cache.
     */
    private fun supportByBrandInfo(): Boolean {
        if (brandVersionStatus != -1) {
            return brandVersionStatus == 1
        }
        val brandInfo = BRAND + "_" + SDK_INT
        if (defaultBlackList.contains(brandInfo)) {
            brandVersionStatus = 2
            return false
        }

        // A missing config, null JSON or absent blackList array leaves the device marked as
        // supported.
        val blackList = CtripMobileConfigManager.getMobileConfigModelByCategory("CTVibrationConfig")
            ?.configJSON()?.optJSONArray("blackList")
        if (blackList != null) {
            for (i in 0 until blackList.length()) {
                if (brandInfo == (blackList[i] as String)) {
                    brandVersionStatus = 2
                    return false
                }
            }
        }
        brandVersionStatus = 1
        return true
    }

    /**
     * API 31 及以上通过 VibratorManager 获取默认震动器，否则直接获取 Vibrator 服务
     */
    @Suppress("DEPRECATION")
    private fun initializeVibrator(): Vibrator {
        return if (isVibrationSupported(31)) {
            val vibratorManager = applicationContext
                .getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            applicationContext
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }


    //基础震动
    private fun normalVibration(millisecond: Long = DEFAULT_SAMPLE_VIBRATION_MILLISECOND, amplitude: Int = DEFAULT_SAMPLE_VIBRATION_AMPLITUDE) {
        // Stops any vibration already running so a new call never overlaps the previous one.
        vibrator.cancel()
        if (isVibrationSupported(26)) {
            // Clamps the requested amplitude, so 300 becomes 255; below API 26 the amplitude is
            // dropped and only the duration is used.
            val safeNewVibrateAmplitude = amplitude.coerceIn(AMPLITUDE_MIN_VALUE, AMPLITUDE_MAX_VALUE)
            vibrator.vibrate(VibrationEffect.createOneShot(millisecond, safeNewVibrateAmplitude))
        } else {
            vibrator.vibrate(millisecond)
        }
    }

    /**
     * 按 timings 与 amplitudes 逐段震动，每段的时长对应同位置的振幅
     */
    fun patternVibration(timings: LongArray, amplitudes: IntArray, repeat: Int) {
        vibrator.cancel()
        if (isVibrationSupported(26)) {
            try {
                // Mismatched array lengths or an out-of-range repeat make this throw. The error is
                // swallowed and nothing vibrates. Below API 26 the legacy pattern call is used.
                val vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, repeat)
                vibrator.vibrate(vibrationEffect)
            } catch (_: Exception) {
            }
        } else {
            try {
                // The legacy call has no amplitude: amplitude 0 is a pause, anything else vibrates.
                // Its pattern alternates pause and vibrate, starting with a pause.
                val legacyPattern = mutableListOf<Long>()
                var legacyRepeat = -1
                // Example: timings [20,150,25] with amplitudes [178,0,255] give [0,20,150,25]; two
                // vibrating steps in a row get a 0 ms pause between them, so [10,10] with
                // [128,128] gives [0,10,0,10].
                timings.forEachIndexed { i, timing ->
                    val on = amplitudes[i] > 0
                    // The repeat index is taken before any padding pause is added for that step,
                    // so repetition restarts at that pause.
                    if (i == repeat) legacyRepeat = legacyPattern.size
                    if ((legacyPattern.size % 2 == 1) != on) legacyPattern.add(0L)
                    legacyPattern.add(timing)
                }
                vibrator.vibrate(legacyPattern.toLongArray(), legacyRepeat)
            } catch (_: Exception) {
            }
        }
    }

    //系统震动
    private fun systemVibration(systemVibrationEffect: SystemVibrationEffect) {
        vibrator.cancel()
        // Predefined effects need API 29; on older or blacklisted devices a short toast is shown
        // instead of vibrating.
        if (isVibrationSupported(29)) {
            val vibrationEffect: VibrationEffect = when (systemVibrationEffect) {
                SystemVibrationEffect.TICK -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                SystemVibrationEffect.CLICK -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                SystemVibrationEffect.DOUBLE_CLICK -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)
                SystemVibrationEffect.HEAVY_CLICK -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
            }
            vibrator.vibrate(vibrationEffect)
        } else {
            Toast.makeText(applicationContext, "Not supported", Toast.LENGTH_SHORT).show()
        }
    }

    fun vibrationWithType(vibrateType: IBUVibrationType) {
        vibrator.cancel()
        // Direct waveforms need API 29 plus amplitude control; otherwise each type goes to
        // patternVibration or normalVibration, and some types use slightly different timings
        // there.
        if (isVibrationSupported(29) && vibrator.hasAmplitudeControl()) {
            val vibrationEffect = when (vibrateType) {
                IBUVibrationType.PRIMARY_VIBRATION_NORMAL -> VibrationEffect.createWaveform(longArrayOf(15), intArrayOf(128), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_SUCCESS -> VibrationEffect.createWaveform(longArrayOf(20, 150, 20), intArrayOf(178, 0, 255), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_WARNING -> VibrationEffect.createWaveform(longArrayOf(20, 150, 20), intArrayOf(255, 0, 178), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_ERROR -> VibrationEffect.createWaveform(longArrayOf(20, 75, 20, 75, 20, 75, 20), intArrayOf(178, 0, 178, 0, 255, 0, 127), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_MESSAGE -> VibrationEffect.createOneShot(400, 255)
                IBUVibrationType.PRIMARY_VIBRATION_LIGHT -> {
                    Log.d("isSamsung", isSamsung().toString())
                    // Samsung devices get amplitude 77 instead of 128 for the light type.
                    VibrationEffect.createWaveform(longArrayOf(10), intArrayOf(if (isSamsung()) 77 else 128), -1)
                }
            }
            vibrator.vibrate(vibrationEffect)
        } else {
            when (vibrateType) {
                IBUVibrationType.PRIMARY_VIBRATION_NORMAL -> patternVibration(longArrayOf(20), intArrayOf(128), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_SUCCESS -> patternVibration(longArrayOf(20, 150, 25), intArrayOf(178, 0, 255), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_WARNING -> patternVibration(longArrayOf(25, 150, 20), intArrayOf(255, 0, 178), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_ERROR -> patternVibration(longArrayOf(20, 75, 20, 75, 20, 75, 20), intArrayOf(178, 0, 178, 0, 255, 0, 127), -1)
                IBUVibrationType.NOTIFICATION_VIBRATION_MESSAGE -> normalVibration(400, 255)
                IBUVibrationType.PRIMARY_VIBRATION_LIGHT -> {
                    Log.d("isSamsung", isSamsung().toString())
                    patternVibration(longArrayOf(10), intArrayOf(if (isSamsung()) 77 else 128), -1)
                }
            }
        }
    }

    private fun isSamsung(): Boolean {
        // Either BRAND or MANUFACTURER may carry the name; Locale.ROOT keeps the lowercasing
        // independent of the user's locale.
        if (BRAND.lowercase(Locale.ROOT).contains("samsung") || MANUFACTURER.lowercase(Locale.ROOT).contains("samsung")) {
            return true
        }
        return false
    }

    companion object {
        /**
         * Defaults for normalVibration: one second at full amplitude.
         */
        private const val DEFAULT_SAMPLE_VIBRATION_MILLISECOND: Long = 1000
        private const val DEFAULT_SAMPLE_VIBRATION_AMPLITUDE: Int = 255
    }

    /**
     * 默认震动黑名单（品牌_SDK版本）
     */
    private val defaultBlackList: List<String> = listOf("Redmi_30")
}
