package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkIcon

/** A state banner: a title, the next step, its tone and icon. */
data class WaitingBanner(val title: String, val nextStep: String, val tone: Bark.Tone, val icon: BarkIcon)
