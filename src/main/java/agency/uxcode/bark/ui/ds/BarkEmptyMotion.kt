/*
 * Maps each empty-state animation to its raw resource, referenced by BarkEmptyArt.motion.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R

/**
 * Анимация пустого состояния.
 */
enum class BarkEmptyMotion(val res: Int) {
    Money(R.raw.anim_money),
    Claims(R.raw.anim_claims),
    Calm(R.raw.anim_calm),
    Chat(R.raw.anim_chat),
    People(R.raw.anim_people),
}
