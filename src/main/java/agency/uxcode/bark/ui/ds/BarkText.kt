/*
 * Holds Compose TextStyle presets: the display font for large amounts and headings, the text font
 * for smaller labels and body copy. Each style is built once, on first access to the object, and
 * the all getter gathers them into one list.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Reusable typography presets for Bark surfaces. */
object BarkText {
  /**
   * "tnum" turns on OpenType tabular figures, so every digit has the same width and amounts don't
   * shift as they change. The spacing is -1% of the 56sp size.
   */
  val balance: TextStyle =
    TextStyle(
      fontFamily = BarkFont.display,
      fontWeight = FontWeight.Bold,
      fontSize = 56.sp,
      lineHeight = 64.sp,
      letterSpacing = (-0.56).sp,
      fontFeatureSettings = "tnum",
    )

  val amountHero: TextStyle =
    TextStyle(
      fontFamily = BarkFont.display,
      fontWeight = FontWeight.Medium,
      fontSize = 48.sp,
      lineHeight = 56.sp,
      letterSpacing = (-0.48).sp,
      fontFeatureSettings = "tnum",
    )

  /**
   * This spacing is -0.5% of 32sp, half the tightening of the two larger amount styles.
   */
  val amount: TextStyle =
    TextStyle(
      fontFamily = BarkFont.display,
      fontWeight = FontWeight.Medium,
      fontSize = 32.sp,
      lineHeight = 40.sp,
      letterSpacing = (-0.16).sp,
      fontFeatureSettings = "tnum",
    )

  val title: TextStyle =
    TextStyle(
      fontFamily = BarkFont.display,
      fontWeight = FontWeight.Medium,
      fontSize = 24.sp,
      lineHeight = 32.sp,
    )

  val subtitle: TextStyle =
    TextStyle(
      fontFamily = BarkFont.display,
      fontWeight = FontWeight.Medium,
      fontSize = 20.sp,
      lineHeight = 28.sp,
    )

  /**
   * Action, label and body all tighten by 1.5% of their size, for example -0.27sp at 18sp.
   */
  val action: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Medium,
      fontSize = 24.sp,
      lineHeight = 32.sp,
      letterSpacing = (-0.36).sp,
      fontFeatureSettings = "tnum",
    )

  val label: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Medium,
      fontSize = 18.sp,
      lineHeight = 24.sp,
      letterSpacing = (-0.27).sp,
      fontFeatureSettings = "tnum",
    )

  val value: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Medium,
      fontSize = 16.sp,
      lineHeight = 24.sp,
      letterSpacing = (-0.18).sp,
      fontFeatureSettings = "tnum",
    )

  /**
   * Same size and spacing as label, but normal weight and no tabular figures.
   */
  val body: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Normal,
      fontSize = 18.sp,
      lineHeight = 24.sp,
      letterSpacing = (-0.27).sp,
    )

  val caption: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Normal,
      fontSize = 16.sp,
      lineHeight = 24.sp,
      letterSpacing = (-0.18).sp,
      fontFeatureSettings = "tnum",
    )

  /**
   * The only preset with positive spacing (0.96sp at 16sp, or 6%) and the only one that sets an
   * alignment.
   */
  val sectionTitle: TextStyle =
    TextStyle(
      fontFamily = BarkFont.text,
      fontWeight = FontWeight.Medium,
      fontSize = 16.sp,
      lineHeight = 24.sp,
      letterSpacing = 0.96.sp,
      textAlign = TextAlign.Start,
    )

  /**
   * This is a getter, so each read builds a new list of all eleven presets in declaration order.
   */
  val all: List<TextStyle>
    get() =
      listOf(
        balance, amountHero, amount, title, subtitle,
        action, label, value, body, caption, sectionTitle,
      )
}
