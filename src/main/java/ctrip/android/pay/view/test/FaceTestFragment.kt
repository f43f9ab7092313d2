/*
 * Renders base64 images carried in a JSON result string: entries of the "faceData" array go into
 * the first image container and entries of the "base64" array into the second. getInstance1 stores
 * the string in resultJson, which onViewCreated reads once the views are bound, so it must be set
 * before the view is created. Each text view starts at "0" and is overwritten for every image that
 * decodes, so it ends up describing the last decodable image of its array. The size shown is
 * estimated from the base64 length by imageSize and then formatted by bytesToKB.
 */
package ctrip.android.pay.view.test

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.common.view.CtripServiceFragment
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

class FaceTestFragment : CtripServiceFragment() {

    private var payLin: LinearLayout? = null
    private var payLin2: LinearLayout? = null
    private var pay_text: TextView? = null
    private var pay_text2: TextView? = null
    var resultJson: String = ""

    companion object {
        /**
         * Null is stored as an empty string, so resultJson itself is never null.
         */
        fun getInstance1(resultJson: String?): FaceTestFragment {
            val faceTestFragment = FaceTestFragment()
            faceTestFragment.resultJson = resultJson ?: ""
            return faceTestFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payv2_face_test_fragment_v2, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pay_text = view.findViewById(R.id.pay_text)
        pay_text2 = view.findViewById(R.id.pay_text_2)
        pay_text?.text = "0"
        pay_text2?.text = "0"
        payLin = view.findViewById(R.id.pay_image)
        payLin2 = view.findViewById(R.id.pay_image_2)
        // Any exception, such as a string that is not a JSON object or an array entry that is not
        // an object, ends the whole block: images added up to that point stay and the remaining
        // entries are skipped.
        try {
            val response = JSONObject(resultJson)
            val faceData = response.optJSONArray("faceData")
            if (faceData != null && faceData.length() > 0) {

                for (index in 0 until faceData.length()) {
                    val faceInfo = faceData.getJSONObject(index)
                    val imageData = faceInfo.optString("image", "")
                    // An ImageView is added for every non-empty image string, even when decoding
                    // yields no bitmap; in that case the view stays blank and the text is left
                    // unchanged.
                    if (!TextUtils.isEmpty(imageData)) {
                        val imgView = ImageView(context)
                        val bitmap = CommonUtil.base64ToBitmap(imageData)
                        bitmap?.also {
                            imgView.setImageBitmap(it)
                            val sizeBase64 = imageSize(imageData).toLong()
                            pay_text?.text = "w= ${it.width}  \n h= ${it.height}  \n size=${bytesToKB(sizeBase64)}"
                        }
                        payLin?.addView(imgView)
                    }
                }
            }
            val base64 = response.optJSONArray("base64")
            // A missing "base64" array counts as length 0, so this block is skipped.
            if (base64?.length() ?: 0 > 0) {
                base64?.also {
                    for (index in 0 until base64.length()) {
                        val faceInfo = base64.getJSONObject(index)
                        val imageData = faceInfo.optString("image", "")
                        if (!TextUtils.isEmpty(imageData)) {
                            val imgView = ImageView(context)
                            val bitmap = CommonUtil.base64ToBitmap(imageData)
                            bitmap?.also {
                                imgView.setImageBitmap(it)
                                val sizeBase64 = imageSize(imageData).toLong()
                                pay_text2?.text = "w= ${it.width}  \n h= ${it.height}  \n size=${bytesToKB(sizeBase64)}"
                            }
                            payLin2?.addView(imgView)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Estimates the decoded byte count from the base64 length. The string is cut at its first "="
     * unless that is at index 0, then about a quarter is removed: 800 characters give 800 - 100*2
     * = 600 bytes. Integer division drops any remainder below 8, so 803 characters give 803 - 200
     * = 603.
     */
    private fun imageSize(imageBase64Str: String): Int {
        var imageBase64Str = imageBase64Str
        val equalIndex = imageBase64Str.indexOf("=")
        if (imageBase64Str.indexOf("=") > 0) {
            imageBase64Str = imageBase64Str.substring(0, equalIndex)
        }
        val strLength = imageBase64Str.length
        val sizeOrg = strLength - strLength / 8 * 2
        println("imageBase64Str Length = $strLength")
        return sizeOrg
    }

    /**
     * Formats a byte count with one decimal, truncated, in megabytes only when the value exceeds
     * 1.0 MB and otherwise in kilobytes. For 600 bytes the MB value is 0.0, so it prints 0.5KB.
     * 1,100,000 bytes truncate to 1.0 MB, which is not above 1, so they print 1074.2KB. 2,000,000
     * bytes print 1.9MB.
     */
    private fun bytesToKB(size: Long): String {
        val bigInt = BigDecimal(size)
        val result = bigInt.divide(BigDecimal(1024 * 1024), 1, RoundingMode.DOWN).toFloat()
        return if (result > 1) {
            "${result}MB"
        } else {
            "${bigInt.divide(BigDecimal(1024), 1, RoundingMode.DOWN).toFloat()}KB"
        }
    }
}
