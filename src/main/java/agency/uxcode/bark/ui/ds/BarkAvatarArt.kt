package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R

/**
 * Entry order is part of the mapping: adding, removing or reordering entries reassigns avatars for
 * existing keys.
 */
enum class BarkAvatarArt(val res: Int) {
    Anchor(R.drawable.av_anchor),
    Helm(R.drawable.av_helm),
    Compass(R.drawable.av_compass),
    Lighthouse(R.drawable.av_lighthouse),
    Sail(R.drawable.av_sail),
    Link(R.drawable.av_link),
    Binoculars(R.drawable.av_binoculars),
    Star(R.drawable.av_star),
    Shield(R.drawable.av_shield),
    Chevron(R.drawable.av_chevron),
    Key(R.drawable.av_key),
    Lock(R.drawable.av_lock),
    Pennant(R.drawable.av_pennant),
    Wave(R.drawable.av_wave),
    Lantern(R.drawable.av_lantern);

    companion object {
        /**
         * A non-null personId wins even when empty; only the name fallback is trimmed.
         */
        fun ключ(personId: String?, name: String?): String =
            personId?.lowercase() ?: name.orEmpty().trim().lowercase()

        /** Стабильный: по одному ключу всегда один и тот же символ. */
        fun выбрать(personId: String?, name: String?): BarkAvatarArt =
            поКлючу(ключ(personId, name))

        /**
         * An empty key always gives the first entry; otherwise hash modulo entry count picks one.
         */
        fun поКлючу(ключ: String): BarkAvatarArt =
            if (ключ.isEmpty()) entries.first()
            else entries[(устойчивыйХеш(ключ) % entries.size.toULong()).toInt()]
    }
}

/**
 * Хеш строки, одинаковый на любом устройстве и при любом запуске (в отличие от
 * [String.hashCode] он не зависит от платформы): FNV-1a, 64 бита, по байтам UTF-8.
 */
fun устойчивыйХеш(строка: String): ULong {
    var хеш = 0xcbf29ce484222325UL
    for (байт in строка.encodeToByteArray()) {
        хеш = (хеш xor байт.toUByte().toULong()) * 0x100000001b3UL
    }
    return хеш
}
