// Stand-in for the consent SDK v3 (net.norrorel.cm_sdk_android_v3): UrlConfig and ConsentLayerUIConfig.
// The stand-in shows no vendor layer, so it reads neither.
package net.norrorel.cm_sdk_android_v3

data class UrlConfig(val id: String, val domain: String, val language: String, val appName: String)

data class ConsentLayerUIConfig(
    val position: Position,
    val backgroundStyle: BackgroundStyle,
    val cornerRadius: Float,
    val respectsSafeArea: Boolean,
    val allowsOrientationChanges: Boolean
) {
    enum class Position { FULL_SCREEN }

    class BackgroundStyle private constructor(val color: Int, val opacity: Float) {
        companion object {
            @JvmStatic
            fun dimmed(color: Int, opacity: Float) = BackgroundStyle(color, opacity)
        }
    }
}
