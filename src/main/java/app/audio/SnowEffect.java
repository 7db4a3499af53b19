/*
 * Draws falling snow as up to four depth layers of sprites inside a screen rectangle, moving each
 * flake every frame and re-entering it on the opposite side once it leaves. The constructor loads
 * the snow atlas regions, resolves that rectangle (optionally inside a named container layer),
 * builds one sprite row per drawn layer and calls rebuild. rebuild reads user preferences and
 * passes them to configure, which derives per-layer counts, sizes and drift; rebuild then scatters
 * flakes and sets wrap limits. render advances the flakes and reruns rebuild whenever the shared
 * AppState flag for this effect's settings slot is set.
 */
package app.audio;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.IntStream;

import zenvedor.christmastree.decoders.InstructionsPojo;

public final class SnowEffect extends SceneEffect {
    /**
     * Modes 2 and 4 read the MyWall preference set in rebuild; modes 1 and 2 also pick settings
     * slot 0 for the rebuild flag.
     */
    private final int mode;
    /**
     * Depth layer numbers this instance draws. configure keeps one entry per distinct value in
     * 0..3 in ascending order, so per-layer arrays only line up with this array when its values
     * are distinct, ascending and within 0..3.
     */
    private final int[] layerIndices;
    private final InstructionsPojo config;
    private final int settingsIndex;
    private final boolean landscape;
    private final float scale;
    private final AppPrefs settings;
    private final InstructionsPojo.SnowPojo snow;
    /**
     * Flakes per drawn layer; every per-layer array below is rebuilt with this length.
     */
    private int[] counts;
    private int[][] spriteIndices;
    private float[] sizes;
    /**
     * Indexed [layer][flake], each entry an {x, y} pair in screen coordinates.
     */
    private float[][][] positions;
    /**
     * Per-flake horizontal sway added to the layer's x drift; rebuild leaves it at zero until the
     * flake first wraps.
     */
    private float[][] velocities;
    /**
     * Per-layer {x, y} speed per unit of delta; render subtracts y, so a positive value makes
     * flakes fall.
     */
    private float[][] drifts;
    private final int regionCount;
    /**
     * Wrap limits per layer: left and right sit two flake widths outside the area, bottom and top
     * one width outside.
     */
    private float[] leftLimit;
    private float[] rightLimit;
    private float[] bottomLimit;
    private float[] topLimit;
    private float[] swayScales;
    /**
     * Together these give a sway of nextInt(swayRange) - swayOffset, roughly symmetric around
     * zero; for a 1920 px tall screen that is 268 and 134, so -134..133.
     */
    private final int swayRange;
    private final int swayOffset;
    private final Random random;
    /**
     * Layers whose number is below this value fade with height; zero or less disables fading
     * entirely.
     */
    private final int fadeDistance;
    private boolean fadeActive;
    private float driftUnit;
    /**
     * Working colour shared by all sprites; alpha is the opacity preference, not the configured
     * alpha.
     */
    private final float[] rgba;
    private final TextureRegion[] regions;
    private final LightRect containerArea;
    private final LightRect area;
    /**
     * One row of sprites per drawn layer, one sprite per atlas region; flakes share these and
     * reposition them before each draw.
     */
    private final Sprite[][] sprites;

    public SnowEffect(Context cc, int mode, float screenW, float screenH, int[] snowLayers, InstructionsPojo data, TextureAtlas texAtlas) {
        this.mode = mode;
        this.layerIndices = snowLayers;
        this.config = data;
        // Slot into AppState's snow rebuild flags that render checks.
        this.settingsIndex = (mode == 1 || mode == 2) ? 0 : 1;
        this.landscape = screenW >= screenH;
        // Example: 1080x1920 portrait gives sqrt = 1440, times 1.422 = 2047.68, times 0.9 =
        // 1842.9; this scale multiplies the size and velocity preferences.
        this.scale = landscape
                ? ((float) Math.sqrt(screenW * screenH)) * 1.422f
                : ((float) Math.sqrt(screenW * screenH)) * 1.422f * 0.9f;
        this.settings = AppPrefs.Companion.getPrefs(cc);
        this.snow = data.getSnow();
        this.counts = new int[0];
        this.spriteIndices = new int[0][0];
        this.sizes = new float[0];
        this.positions = new float[0][][];
        this.velocities = new float[0][0];
        this.drifts = new float[0][0];
        this.regionCount = 15;
        this.leftLimit = new float[0];
        this.rightLimit = new float[0];
        this.bottomLimit = new float[0];
        this.topLimit = new float[0];
        this.swayScales = new float[0];
        // nextInt in render throws for a bound of zero, so the screen height must make this at
        // least 1.
        this.swayRange = (int) (screenH * 0.14f);
        this.swayOffset = (int) (screenH * 0.07f);
        this.random = new Random();
        this.fadeDistance = snow.getFade();
        this.rgba = new float[4];
        // Atlas regions are looked up by the names snow0 to snow14, matching the region count.
        final TextureRegion[] textureRegionArr = new TextureRegion[this.regionCount];
        for (int i = 0; i < this.regionCount; i++) {
            final StringBuilder sb = new StringBuilder();
            sb.append("snow");
            sb.append(i);
            final TextureAtlas.AtlasRegion atlasRegion = texAtlas.findRegion(sb.toString());
            textureRegionArr[i] = atlasRegion;
        }
        this.regions = textureRegionArr;
        final String container = snow.getContainer();
        LightRect containerRect;
        if (container != null) {
            InstructionsPojo.Layer containerLayer = null;
            for (InstructionsPojo.Layer layer : this.config.getLayers()) {
                if (Objects.equals(layer.getName(), container)) {
                    containerLayer = layer;
                    break;
                }
            }
            // A container name with no matching layer throws here rather than falling back to the
            // full screen.
            Objects.requireNonNull(containerLayer);
            containerRect = new LightRect(containerLayer.getPosition(), null, screenW, screenH, containerLayer.getRelativeW(), containerLayer.getRelativeH());
        }
        else {
            containerRect = null;
        }
        this.containerArea = containerRect;
        final float[] window = snow.getWindow();
        if (window != null) {
            // The window is placed relative to the container rectangle when one exists.
            this.area = new LightRect(window, this.containerArea, screenW, screenH, false, false, 48, null);
        }
        else {
            // Without a window the default array is used with no container.
            this.area = new LightRect(new float[] { 0.5f, 0.5f, 1.0f, 1.0f }, null, screenW, screenH, false, false, 48, null);
        }
        // Sprites are created here once; rebuild only resizes and recolours them.
        final int length = this.layerIndices.length;
        final Sprite[][] layerSprites = new Sprite[length][];
        for (int j = 0; j < length; ++j) {
            final Sprite[] row = new Sprite[this.regionCount];
            for (int k = 0; k < this.regionCount; ++k) {
                row[k] = new Sprite(this.regions[k]);
            }
            layerSprites[j] = row;
        }
        this.sprites = layerSprites;
        // Fills counts, positions, limits and velocities, which render needs before its first
        // frame.
        this.rebuild();
    }

    private final void rebuild() {
        // Modes other than 2 and 4 key each preference by the config id, so each wallpaper keeps
        // its own snow settings.
        if (this.mode != 2 && this.mode != 4) {
            final float intensity = this.settings.getSnowIntensityPref().getValue(this.config.getId());
            final int direction = this.settings.getSnowDirPref().getValue(this.config.getId());
            final float opacity = this.settings.getSnowOpacityPref().getValue(this.config.getId());
            final float size = this.settings.getSnowSizePref().getValue(this.config.getId()) * this.scale;
            final float velocity = this.settings.getSnowVelocityPref().getValue(this.config.getId()) * this.scale;
            final float[] rgba = this.snow.getRgba();
            // A copy keeps the configured colour array unchanged when alpha is overwritten; index
            // 3 must exist.
            final float[] copy = Arrays.copyOf(rgba, rgba.length);
            copy[3] = opacity;
            this.configure(intensity, direction, copy, velocity, size, this.snow.getDim());
        }
        else {
            final float intensity = this.settings.getIntensityMyWallPref().getValue();
            final int direction = this.settings.getSnowDirMyWallPref().getValue();
            final float opacity = this.settings.getOpacityMyWallPref().getValue();
            final float size = this.settings.getSizeMyWallPref().getValue() * this.scale;
            final float velocity = this.settings.getVelocityMyWallPref().getValue() * this.scale;
            final float[] rgba2 = this.snow.getRgba();
            final float[] copy2 = Arrays.copyOf(rgba2, rgba2.length);
            copy2[3] = opacity;
            // These fixed per-layer factors take the place of the configured dim values for the
            // MyWall set.
            this.configure(intensity, direction, copy2, velocity, size, new float[] { 0.004f, 0.007f, 0.011f, 0.015f });
        }
        final int length = this.counts.length;
        final int[][] indices = new int[length][];
        // Each flake starts with a random one of the fifteen regions.
        for (int i = 0; i < length; ++i) {
            final int[] row = new int[this.counts[i]];
            for (int j = 0; j < this.counts[i]; ++j) {
                row[j] = this.random.nextInt(this.regionCount);
            }
            indices[i] = row;
        }
        this.spriteIndices = indices;
        final int layerCount = this.counts.length;
        final float[][][] newPositions = new float[layerCount][][];
        for (int k = 0; k < layerCount; ++k) {
            final int flakeCount = this.counts[k];
            final float[][] layerPositions = new float[flakeCount][];
            for (int n2 = 0; n2 < flakeCount; ++n2) {
                // Flakes start uniformly scattered over the whole area, not only at its top.
                layerPositions[n2] = new float[] { this.area.getLeft() + this.area.getWidth() * this.random.nextFloat(), this.area.getBottom() + this.area.getHeight() * this.random.nextFloat() };
            }
            newPositions[k] = layerPositions;
        }
        this.positions = newPositions;
        // Indexed by position among drawn layers, not by layer number; landscape doubles the sway.
        this.swayScales = (this.landscape ? new float[] { 12.0f, 14.0f, 18.0f, 24.0f } : new float[] { 6.0f, 7.0f, 9.0f, 12.0f });
        for (int k2 = 0; k2 < this.layerIndices.length; ++k2) {
            for (int l3 = 0; l3 < this.regions.length; ++l3) {
                // Width is the layer size and height keeps the region's aspect ratio, e.g. a 32x48
                // region at size 20 gets height 30.
                this.sprites[k2][l3].setBounds(0.0f, 0.0f, this.sizes[k2], this.regions[l3].getRegionHeight() * this.sizes[k2] / this.regions[l3].getRegionWidth());
                this.sprites[k2][l3].setColor(this.rgba[0], this.rgba[1], this.rgba[2], this.rgba[3]);
                // Setting the colour here fixes alpha for layers that do not fade, since render
                // never resets it for them.
                this.sprites[k2][l3].setOriginCenter();
            }
        }
        this.leftLimit = new float[layerCount];
        for (int k3 = 0; k3 < layerCount; ++k3) {
            this.leftLimit[k3] = this.area.getLeft() - this.sizes[k3] * 2;
        }
        this.rightLimit = new float[layerCount];
        for (int k4 = 0; k4 < layerCount; ++k4) {
            this.rightLimit[k4] = this.area.getRight() + this.sizes[k4] * 2;
        }
        this.bottomLimit = new float[layerCount];
        for (int k5 = 0; k5 < layerCount; ++k5) {
            this.bottomLimit[k5] = this.area.getBottom() - this.sizes[k5];
        }
        this.topLimit = new float[layerCount];
        for (int k6 = 0; k6 < layerCount; ++k6) {
            this.topLimit[k6] = this.area.getBottom() + this.area.getHeight() + this.sizes[k6];
        }
        // Fresh zero arrays, so no flake sways until it wraps.
        final float[][] newVelocities = new float[layerCount][];
        for (int k7 = 0; k7 < layerCount; ++k7) {
            newVelocities[k7] = new float[this.counts[k7]];
        }
        this.velocities = newVelocities;
    }

    /**
     * Derives per-layer counts, sizes and drift from the preference values; dirId must be 0..4 and
     * camDist needs four entries.
     */
    private final void configure(float intensity, int dirId, float[] baseRgba, float velScale, float sizeScale, float[] camDist) {
        // Direction x runs from strong left to strong right; y is always 1, so every direction
        // falls.
        final float[][] directions = { { -2.3f, 1.0f }, { -1.0f, 1.0f }, { 0.1f, 1.0f }, { 1.0f, 1.0f }, { 2.3f, 1.0f } };
        // Per-layer {x, y} multipliers; deeper layers fall faster vertically.
        final List<float[]> speedFactors = new ArrayList<>(Arrays.asList(new float[][] { { 0.8f, 0.8f }, { 0.65f, 1.533f }, { 0.416f, 2.0f }, { 0.33f, 3.4f } }));
        // baseRgba may hold at most four values, the size of the working colour.
        System.arraycopy(baseRgba, 0, this.rgba, 0, baseRgba.length);
        // Each size is camDist times sizeScale plus a growing share of sizeScale - 1, e.g.
        // sizeScale 1000 gives 0.004 * 1299.7 = 5.2 for layer 0 and 0.015 * 1999 = 29.985 for
        // layer 3.
        final List<Float> sizeList = new ArrayList<>(Arrays.asList(new Float[] { camDist[0] * (sizeScale + 0.3f * (sizeScale - 1.0f)), camDist[1] * (sizeScale + 0.5f * (sizeScale - 1.0f)), camDist[2] * (sizeScale + 0.8f * (sizeScale - 1.0f)), camDist[3] * (sizeScale + 1.0f * (sizeScale - 1.0f)) }));
        // Shares of intensity per layer, truncated: intensity 1000 gives 500, 360, 127 and 13
        // flakes.
        final List<Integer> countList = new ArrayList<>(Arrays.asList(new Integer[] { (int)(intensity * 0.5f), (int)(intensity * 0.36f), (int)(intensity * 0.127f), (int)(intensity * 0.013f) }));
        // layers 0..3 that are not listed in layerIndices
        final Set<Integer> enabledLayers = new HashSet<>();
        for (int layer : this.layerIndices) {
            enabledLayers.add(layer);
        }
        final List<Integer> unusedLayers = new ArrayList<>();
        for (int layer : new int[] { 0, 1, 2, 3 }) {
            if (!enabledLayers.contains(layer)) {
                unusedLayers.add(layer);
            }
        }
        // drop the per-layer settings of unused layers, from the back so indices stay valid
        for (int index = countList.size(); -1 < index; index--) {
            for (int unused : unusedLayers) {
                if (index == unused) {
                    countList.remove(index);
                    speedFactors.remove(index);
                    sizeList.remove(index);
                }
            }
        }
        // Surviving entries keep ascending layer order, so counts[i] belongs to the i-th smallest
        // drawn layer.
        final int[] newCounts = new int[countList.size()];
        for (int k = 0; k < newCounts.length; ++k) {
            newCounts[k] = countList.get(k);
        }
        this.counts = newCounts;
        final float[] newSizes = new float[sizeList.size()];
        for (int k = 0; k < newSizes.length; ++k) {
            newSizes[k] = sizeList.get(k);
        }
        this.sizes = newSizes;
        final float[][] drifts = new float[this.counts.length][];
        for (int k = 0; k < this.counts.length; ++k) {
            drifts[k] = new float[2];
        }
        this.drifts = drifts;
        // Example: dirId 2 with velScale 100 and factors {0.8, 0.8} gives drift {8, 80}.
        for (int l4 = 0, size = speedFactors.size(); l4 < size; ++l4) {
            this.drifts[l4][0] = directions[dirId][0] * velScale * speedFactors.get(l4)[0];
            this.drifts[l4][1] = directions[dirId][1] * velScale * speedFactors.get(l4)[1];
        }
        // Scales random sway offsets into speed; with velScale 100 it is 0.07 per sway step before
        // the layer's sway scale.
        this.driftUnit = velScale * 0.0007f;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        final AppState.AppStateCompanion companion = AppState.Companion;
        // The flag is cleared only by an instance drawing layer 3, so every instance rendering
        // while it is still set rebuilds, restarting its flakes.
        if (companion.getSnowRebuildFlags()[this.settingsIndex]) {
            this.rebuild();
            if (IntStream.of(this.layerIndices).anyMatch(layer -> layer == 3)) {
                companion.getSnowRebuildFlags()[this.settingsIndex] = false;
            }
        }
        // flakes leaving the limits re-enter on the opposite side with a new sway and sprite
        if (this.fadeDistance > 0) {
            int i = 0;
            for (int length = this.counts.length; i < length; ++i) {
                // Compares the actual layer number, which matches the per-layer arrays only for
                // ascending layerIndices.
                this.fadeActive = (this.layerIndices[i] < this.fadeDistance);
                for (int j = 0; j < this.counts[i]; ++j) {
                    final float[] position = this.positions[i][j];
                    // Horizontal motion adds the layer drift and this flake's own sway.
                    position[0] += (this.drifts[i][0] + this.velocities[i][j]) * delta;
                    position[1] -= this.drifts[i][1] * delta;
                    // Leaving on the right re-enters just left of the area, inside the left limit,
                    // so it is not wrapped again at once.
                    if (this.positions[i][j][0] > this.rightLimit[i]) {
                        this.positions[i][j][0] = this.area.getLeft() - this.sizes[i];
                        this.positions[i][j][1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                        this.velocities[i][j] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[i];
                        this.spriteIndices[i][j] = this.random.nextInt(this.regionCount);
                    }
                    if (this.positions[i][j][0] < this.leftLimit[i]) {
                        // Leaving on the left re-enters exactly at the right limit, which only
                        // counts as leaving once x exceeds it.
                        this.positions[i][j][0] = this.rightLimit[i];
                        this.positions[i][j][1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                        this.velocities[i][j] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[i];
                        this.spriteIndices[i][j] = this.random.nextInt(this.regionCount);
                    }
                    // The vertical check runs after the horizontal ones, so a flake can wrap on
                    // both axes in one frame.
                    if (this.positions[i][j][1] < this.bottomLimit[i]) {
                        this.positions[i][j][1] = this.topLimit[i];
                        this.positions[i][j][0] = this.area.getLeft() + this.random.nextFloat() * this.area.getWidth();
                        this.velocities[i][j] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[i];
                        this.spriteIndices[i][j] = this.random.nextInt(this.regionCount);
                    }
                    if (this.fadeActive) {
                        // Alpha scales with the square root of y over the area height, e.g. y at a
                        // quarter of the height halves it; it is set per flake because the sprite
                        // is shared.
                        this.sprites[i][this.spriteIndices[i][j]].setAlpha(this.rgba[3] * (float)Math.sqrt(this.positions[i][j][1] / this.area.getHeight()));
                    }
                    // Position is set immediately before draw because the same sprite serves every
                    // flake with this region.
                    this.sprites[i][this.spriteIndices[i][j]].setPosition(this.positions[i][j][0], this.positions[i][j][1]);
                    this.sprites[i][this.spriteIndices[i][j]].draw(batch);
                }
            }
        }
        else {
            // Same movement and wrap rules as the fading branch, with the alpha from rebuild left
            // in place.
            int k = 0;
            for (int length2 = this.counts.length; k < length2; ++k) {
                for (int l = 0; l < this.counts[k]; ++l) {
                    final float[] position = this.positions[k][l];
                    position[0] += (this.drifts[k][0] + this.velocities[k][l]) * delta;
                    position[1] -= this.drifts[k][1] * delta;
                    if (this.positions[k][l][0] > this.rightLimit[k]) {
                        this.positions[k][l][0] = this.area.getLeft() - this.sizes[k];
                        this.positions[k][l][1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                        this.velocities[k][l] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[k];
                        this.spriteIndices[k][l] = this.random.nextInt(this.regionCount);
                    }
                    if (this.positions[k][l][0] < this.leftLimit[k]) {
                        this.positions[k][l][0] = this.rightLimit[k];
                        this.positions[k][l][1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                        this.velocities[k][l] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[k];
                        this.spriteIndices[k][l] = this.random.nextInt(this.regionCount);
                    }
                    if (this.positions[k][l][1] < this.bottomLimit[k]) {
                        this.positions[k][l][1] = this.topLimit[k];
                        this.positions[k][l][0] = this.area.getLeft() + this.random.nextFloat() * this.area.getWidth();
                        this.velocities[k][l] = (this.random.nextInt(this.swayRange) - this.swayOffset) * this.driftUnit * this.swayScales[k];
                        this.spriteIndices[k][l] = this.random.nextInt(this.regionCount);
                    }
                    // Position is set immediately before draw because the same sprite serves every
                    // flake with this region.
                    this.sprites[k][this.spriteIndices[k][l]].setPosition(this.positions[k][l][0], this.positions[k][l][1]);
                    this.sprites[k][this.spriteIndices[k][l]].draw(batch);
                }
            }
        }
    }
}
