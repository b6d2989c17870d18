package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import android.icu.text.Transliterator
import com.example.a5s.iot.Region
import com.example.a5s.iot.Regions
import java.util.Locale

/**
 * The countries offered on the sign-in, register and reset screens, each with its dialing code
 * and the cloud region that serves it (CN for China, EU for Europe, Africa and the Middle East,
 * NA for the Americas and Asia-Pacific). Names come from the platform's locale data.
 */
object AuthCountryCatalog {
    /** Key under which AuthPresetStore.saveSelectedCountry keeps the chosen country's iso. */
    const val KEY_SELECTED_COUNTRY_ISO = "selected_country_iso"

    private val TABLE = mapOf(
        Region.NA to "us 1|ca 1|mx 52|br 55|ar 54|cl 56|co 57|pe 51|jp 81|kr 82|au 61|nz 64|" +
            "sg 65|my 60|th 66|ph 63|id 62|vn 84|in 91|hk 852|mo 853|tw 886",
        Region.EU to "gb 44|de 49|fr 33|it 39|es 34|pt 351|nl 31|be 32|lu 352|ch 41|at 43|ie 353|" +
            "dk 45|se 46|no 47|fi 358|is 354|pl 48|cz 420|sk 421|hu 36|ro 40|bg 359|gr 30|hr 385|" +
            "si 386|rs 381|ee 372|lv 371|lt 370|ua 380|tr 90|il 972|ae 971|sa 966|qa 974|za 27|" +
            "eg 20|ng 234|ke 254|ma 212",
        Region.CN to "cn 86",
    )

    @Volatile private var cached: List<AuthCountry>? = null

    fun countries(context: Context): List<AuthCountry> = cached ?: build().also { cached = it }

    /**
     * The saved choice if there is one; otherwise the country of the default region whose dialing
     * code is that region's default (for NA, +1 gives the United States, the first such entry).
     */
    fun defaultCountry(context: Context, prefs: SharedPreferences): AuthCountry {
        val all = countries(context)
        val savedIso = prefs.getString(KEY_SELECTED_COUNTRY_ISO, null)
        all.firstOrNull { it.iso.equals(savedIso, ignoreCase = true) }?.let { return it }
        val region = AuthPresetStore.defaultRegion(prefs)
        val code = Regions.config(region).defaultCountryCode
        return all.firstOrNull { it.region == region && it.dialingCode == code }
            ?: all.first { it.region == region }
    }

    private fun build(): List<AuthCountry> {
        val pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII")
        return TABLE.flatMap { (region, rows) ->
            rows.split('|').map { row ->
                val (iso, dial) = row.split(' ')
                val locale = Locale("", iso.uppercase(Locale.ROOT))
                val english = locale.getDisplayCountry(Locale.ENGLISH)
                val chinese = locale.getDisplayCountry(Locale.SIMPLIFIED_CHINESE)
                AuthCountry(
                    iso = iso,
                    chineseName = chinese,
                    englishName = english,
                    dialingCode = "+$dial",
                    initials = initialsOf(pinyin.transliterate(chinese)),
                    englishInitials = initialsOf(english),
                    region = region,
                )
            }
        }
    }

    // "United States" -> "us"; the pinyin "mei guo" of the Chinese name -> "mg".
    private fun initialsOf(words: String): String =
        words.split(' ', '-').filter { it.isNotBlank() }
            .joinToString("") { it.first().lowercase(Locale.ROOT) }
}
