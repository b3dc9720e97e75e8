package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.wastickerkit.keyboard.R

/**
 * Material theme for the app's Compose screens, in the app's primary and accent colours.
 */
@Composable
fun ComposeScaffold(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(
            primary = colorResource(R.color.colorPrimary),
            primaryVariant = colorResource(R.color.colorPrimaryDark),
            secondary = colorResource(R.color.colorAccent)
        ),
        content = content
    )
}
