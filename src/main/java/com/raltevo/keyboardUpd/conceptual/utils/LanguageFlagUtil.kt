package com.raltevo.keyboardUpd.conceptual.utils

import com.raltevo.keyboardUpd.R

/**
 * Maps a language code (the language part of a locale, e.g. "en" or "he") to its flag drawable.
 */
object LanguageFlagUtil {

    /**
     * Returns 0 for an empty or unknown code; callers rely on that to fall back. Codes whose flag
     * is named after a country map to that flag (he/iw -> il, ko -> kr, uk -> ua, ur -> pk).
     * flag_us is not reached: English uses flag_en.
     */
    fun getFlagResIdByCode(code: String): Int = when (code) {
        "af" -> R.drawable.flag_af
        "ar" -> R.drawable.flag_ar
        "be" -> R.drawable.flag_be
        "bg" -> R.drawable.flag_bg
        "bn" -> R.drawable.flag_bn
        "ca" -> R.drawable.flag_ca
        "cs" -> R.drawable.flag_cs
        "cy" -> R.drawable.flag_cy
        "da" -> R.drawable.flag_da
        "de" -> R.drawable.flag_de
        "el" -> R.drawable.flag_el
        "en" -> R.drawable.flag_en
        "eo" -> R.drawable.flag_eo
        "es" -> R.drawable.flag_es
        "et" -> R.drawable.flag_et
        "fa" -> R.drawable.flag_fa
        "fi" -> R.drawable.flag_fi
        "fr" -> R.drawable.flag_fr
        "ga" -> R.drawable.flag_ga
        "gl" -> R.drawable.flag_gl
        "gu" -> R.drawable.flag_gu
        "hi" -> R.drawable.flag_hi
        "hr" -> R.drawable.flag_hr
        "ht" -> R.drawable.flag_ht
        "hu" -> R.drawable.flag_hu
        "id" -> R.drawable.flag_id
        "is" -> R.drawable.flag_is
        "it" -> R.drawable.flag_it
        "ja" -> R.drawable.flag_ja
        "ka" -> R.drawable.flag_ka
        "lt" -> R.drawable.flag_lt
        "lv" -> R.drawable.flag_lv
        "mk" -> R.drawable.flag_mk
        "mr" -> R.drawable.flag_mr
        "ms" -> R.drawable.flag_ms
        "mt" -> R.drawable.flag_mt
        "nl" -> R.drawable.flag_nl
        "no" -> R.drawable.flag_no
        "pl" -> R.drawable.flag_pl
        "pt" -> R.drawable.flag_pt
        "ro" -> R.drawable.flag_ro
        "ru" -> R.drawable.flag_ru
        "sk" -> R.drawable.flag_sk
        "sl" -> R.drawable.flag_sl
        "sq" -> R.drawable.flag_sq
        "sv" -> R.drawable.flag_sv
        "sw" -> R.drawable.flag_sw
        "th" -> R.drawable.flag_th
        "tl" -> R.drawable.flag_tl
        "tr" -> R.drawable.flag_tr
        "vi" -> R.drawable.flag_vi
        "zh" -> R.drawable.flag_zh
        "he", "iw" -> R.drawable.flag_il
        "ko" -> R.drawable.flag_kr
        "uk" -> R.drawable.flag_ua
        "ur" -> R.drawable.flag_pk
        else -> 0
    }
}
