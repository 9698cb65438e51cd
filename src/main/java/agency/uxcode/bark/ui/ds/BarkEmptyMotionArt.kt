/*
 * Shows a 108 dp illustration that either plays a Lottie animation recolored to the current theme
 * or shows a still drawable in its place. The composable reads the raw JSON resource and passes it
 * to перекрашенныйРолик, which parses it and rebuilds the whole tree through walkJsonTree. In that
 * walk, only the colour objects of stroke and fill shapes are handed to recolorShapeColor. The
 * recolored string is cached for each motion and colour pair and then loaded by
 * rememberLottieComposition. The animation plays only when recoloring succeeded, движениеИдёт() is
 * true and the composition has loaded.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive

private val EMPTY_MOTION_SIZE = 108.dp

/**
 * Compared against the sum of the red, green and blue channels, each in the range 0 to 1, so
 * 0.1+0.1+0.05=0.25 maps to the line colour while 0.2+0.1+0.1=0.4 maps to the accent.
 */
private const val LINE_THRESHOLD = 0.3f

@Composable
fun BarkEmptyMotionArt(
    motion: BarkEmptyMotion,
    still: Int,
    modifier: Modifier = Modifier,
) {
    val движениеИдёт = движениеИдёт()
    val цветЛинии = BarkColors.textSub
    val цветАкцента = Bark.Tone.Information.text
    val context = LocalContext.current
    // Falls back to the still image when the raw animation can't be read or recolored.
    val перекрашенныйJson = remember(motion, цветЛинии, цветАкцента) {
        runCatching {
            val исходный = context.resources.openRawResource(motion.res).use {
                it.bufferedReader().readText()
            }
            перекрашенныйРолик(исходный, цветЛинии, цветАкцента)
        }.getOrNull()
    }
    // The composition stays null until parsing finishes, so the still image shows in the meantime.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.JsonString(перекрашенныйJson.orEmpty()),
    )
    // All three conditions must hold, and if any one fails the still drawable is shown instead.
    val playing = перекрашенныйJson != null && движениеИдёт && composition != null
    Box(modifier.size(EMPTY_MOTION_SIZE), contentAlignment = Alignment.TopStart) {
        if (playing) {
            LottieAnimation(
                composition = composition,
                modifier = Modifier.size(EMPTY_MOTION_SIZE),
            )
        } else {
            Image(
                painter = painterResource(still),
                contentDescription = null,
                modifier = Modifier.size(EMPTY_MOTION_SIZE),
            )
        }
    }
}

fun перекрашенныйРолик(
    исходный: String,
    линия: Color,
    акцент: Color,
): String =
    walkJsonTree(
        Json.parseToJsonElement(исходный),
        линия,
        акцент,
    ).toString()

// Recolors the "c" value of stroke ("st") and fill ("fl") shapes, walking the whole tree.
private fun walkJsonTree(
    узел: JsonElement,
    линия: Color,
    акцент: Color,
): JsonElement =
    when (узел) {
        is JsonArray -> buildJsonArray {
            for (элемент in узел) add(walkJsonTree(элемент, линия, акцент))
        }

        is JsonObject -> {
            // jsonPrimitive throws when "ty" is an object or array, and runCatching above turns
            // that into the still image.
            val тип = узел["ty"]?.jsonPrimitive?.contentOrNullSafe()
            buildJsonObject {
                for ((ключ, значение) in узел) {
                    put(
                        ключ,
                        if ((тип == "st" || тип == "fl") && ключ == "c") {
                            recolorShapeColor(значение, линия, акцент)
                        } else {
                            walkJsonTree(значение, линия, акцент)
                        },
                    )
                }
            }
        }

        else -> узел
    }

// Dark colours (RGB sum below the threshold) become the line colour, the rest the accent, fully opaque.
private fun recolorShapeColor(
    узел: JsonElement,
    линия: Color,
    акцент: Color,
): JsonElement {
    if (узел !is JsonObject) return узел
    val массив = узел["k"] as? JsonArray ?: return узел
    // Non-numeric entries are dropped, so an animated colour whose "k" holds keyframe objects
    // yields fewer than 3 numbers and is left unchanged.
    val числа = массив.mapNotNull { (it as? JsonPrimitive)?.floatOrNull }
    if (числа.size < 3) return узел
    val яркость = числа[0] + числа[1] + числа[2]
    val цвет = if (яркость < LINE_THRESHOLD) линия else акцент
    return buildJsonObject {
        for ((ключ, значение) in узел) {
            if (ключ == "k") {
                put(
                    ключ,
                    buildJsonArray {
                        add(JsonPrimitive(цвет.red))
                        add(JsonPrimitive(цвет.green))
                        add(JsonPrimitive(цвет.blue))
                        // Alpha is forced to 1, and any fourth or further component in the source
                        // is discarded.
                        add(JsonPrimitive(1f))
                    },
                )
            } else {
                put(ключ, значение)
            }
        }
    }
}

/**
 * Non-string "ty" values return null, so they never match "st" or "fl".
 */
private fun JsonPrimitive.contentOrNullSafe(): String? = if (isString) content else null

fun Color.вЧисло(): Int = toArgb()
