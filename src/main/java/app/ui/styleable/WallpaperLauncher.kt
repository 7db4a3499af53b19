package app.ui.styleable

import android.content.Context
import app.audio.BlinkingLights
import app.audio.FireworksEffect
import app.audio.LayerEffect
import app.audio.LightsEffect
import app.audio.MusicPlayer
import app.audio.OpaqueSprite
import app.audio.RoofSparksEffect
import app.audio.RoundSnowEffect
import app.audio.SceneEffect
import app.audio.SmokeEffect
import app.audio.SnowEffect
import app.audio.TreeSparksEffect
import app.billing.AppPrefs
import app.billing.AppState
import app.orientation.BackOrientation
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.Matrix4
import com.google.firebase.crashlytics.FirebaseCrashlytics
import graphics.Elaborator
import zenvedor.christmastree.decoders.DataEnsemble
import zenvedor.christmastree.decoders.Decrypt
import java.io.File

/**
 * One wallpaper's scene, run by the in-app preview (PreviewFragment) and by the live wallpaper
 * (LwLauncher, live = true). prepare reads the wallpaper's data; attach builds the effects on the
 * render thread, each from its own part of the data, in the data's layer order; draw renders them
 * every frame and update keeps the wallpaper's melody playing.
 *
 * Wallpaper id 0 is the user's photo wallpaper, whose data ships in the assets; its effects read
 * the "MyWall" settings (variant 2, live 4), other wallpapers their own (variant 1, live 3).
 * Preview and live wallpaper use rebuild-flag slots 0 and 1.
 */
class WallpaperLauncher(private val context: Context, sampleRate: Int, private val live: Boolean = false) {
    private val settings = AppPrefs.Companion.get(context)
    private val effects = ArrayList<SceneEffect>()
    private val transform = Matrix4()
    private var dataEnsemble: DataEnsemble? = null
    private var atlas: TextureAtlas? = null
    private var photo: Texture? = null
    private var variant = 0
    private var sceneWidth = 0
    private var sceneHeight = 0

    /**
     * Reads the data of wallpaper id for a width x height screen: id 0 from the assets, others
     * from their downloaded packet zipFile.
     */
    fun prepare(id: Int, zipFile: File?, sampleRate: Int, width: Int, height: Int) {
        variant = (if (id == 0) 2 else 1) + (if (live) 2 else 0)
        val decrypt = Decrypt()
        dataEnsemble = if (id == 0) {
            // The photo wallpaper's descriptor names the asset folder of its instructions.
            decrypt.getMyWallData(context)?.let {
                decrypt.getRawUnzippedData(context, null, it.instructions.id, variant, width.toFloat(), height.toFloat())
            }
        } else {
            // A downloaded packet is read from the files, not from the assets.
            AppState.Companion.setSourceType(0)
            decrypt.getRawUnzippedData(context, zipFile, id, variant, width.toFloat(), height.toFloat())
        }
    }

    fun getDataEnsemble(): DataEnsemble? = dataEnsemble

    /**
     * Builds the scene for a width x height screen: the photo the elaborator got ready, if one is
     * given, as the opaque background, then the data's layers and effects in its layer order, from
     * the wallpaper's atlas (pack.atlas beside its instructions). An entry of the order names a
     * layer, an effect ("smoke", "fireworks", "roofSparks", "backLights", "treeSparks", "lights") or
     * the snow with its depth layers ("snow01"). onFail runs when there is no data or no photo.
     */
    fun attach(elaborator: Elaborator?, id: Int, width: Int, height: Int, onReady: () -> Unit, onFail: () -> Unit) {
        val ensemble = dataEnsemble
        if (ensemble == null || (elaborator != null && elaborator.photo == null)) {
            onFail()
            return
        }
        releaseScene()
        sceneWidth = width
        sceneHeight = height
        val data = ensemble.instructions
        val w = width.toFloat()
        val h = height.toFloat()
        val folder = if (AppState.Companion.isAssetMode()) Gdx.files.internal("${ensemble.id}")
        else Gdx.files.local(if (live) "lw/mfiles" else "sp/mfiles")
        val sceneAtlas = TextureAtlas(folder.child("pack.atlas"))
        atlas = sceneAtlas
        elaborator?.photo?.let {
            val texture = Texture(it)
            photo = texture
            effects.add(OpaqueSprite(Sprite(texture), w, h, BackOrientation(), settings))
        }
        for (name in data.layersOrder) {
            val effect: SceneEffect? = when {
                // "snow" and the depth layers it draws, e.g. "snow01" for the two farthest.
                name.matches(Regex("snow[0-3]+")) -> {
                    val layers = name.substring(4).map { it - '0' }.toIntArray()
                    if (data.snow.round == true) RoundSnowEffect(context, variant, w, h, layers, data, sceneAtlas)
                    else SnowEffect(context, variant, w, h, layers, data, sceneAtlas)
                }
                name == "smoke" -> data.smoke?.let { SmokeEffect(variant, w, h, data, sceneAtlas) }
                name == "fireworks" -> data.fireworks?.let { FireworksEffect(context, variant, w, h, data, sceneAtlas) }
                name == "roofSparks" -> data.roofSparks?.let { RoofSparksEffect(context, variant, w, h, data, sceneAtlas) }
                name == "backLights" -> data.backLights?.let { BlinkingLights(context, variant, w, h, data, sceneAtlas) }
                name == "treeSparks" -> data.treeSparks?.let { TreeSparksEffect(context, variant, w, h, data, sceneAtlas) }
                name == "lights" -> data.lights?.let { LightsEffect(context, variant, w, h, data, sceneAtlas) }
                else -> LayerEffect(name, w, h, data, sceneAtlas) {
                    FirebaseCrashlytics.getInstance().recordException(Throwable("No atlas region for layer $name"))
                }
            }
            if (effect != null) effects.add(effect)
        }
        // The settings screens offer only the light layers this wallpaper has.
        AppState.setLightLayers(data.roofSparks != null || data.backLights != null, data.treeSparks != null, data.lights != null)
        onReady()
    }

    /**
     * Draws one frame, shifted sideways by offset pixels. Animations advance by the frame time in
     * 60ths of a second.
     */
    fun draw(batch: SpriteBatch, offset: Float) {
        val slot = if (live) 1 else 0
        // The back lights belong to the roof layer, whose writers set only the roof flags: a roof
        // change reaches the back lights' own flag here. Without roof sparks nothing else clears
        // the roof flag.
        val roofFlags = AppState.Companion.roofRedrawFlags
        if (roofFlags[slot]) {
            AppState.Companion.backLightsRebuildFlags[slot] = true
            if (dataEnsemble?.instructions?.roofSparks == null) roofFlags[slot] = false
        }
        batch.transformMatrix = transform.setToTranslation(offset, 0f, 0f)
        val delta = Gdx.graphics.deltaTime * 60f
        for (effect in effects) effect.render(batch, delta)
    }

    /** The per-frame work besides drawing: the wallpaper's melody plays while frames come. */
    fun update(id: Int): Boolean = MusicPlayer.get(context).requestState(id, live)

    /** The scene was built for another screen size. */
    fun needsRestart(): Boolean = Gdx.graphics.width != sceneWidth || Gdx.graphics.height != sceneHeight

    fun release() {
        releaseScene()
        dataEnsemble = null
    }

    private fun releaseScene() {
        effects.clear()
        atlas?.dispose()
        atlas = null
        photo?.dispose()
        photo = null
    }
}
