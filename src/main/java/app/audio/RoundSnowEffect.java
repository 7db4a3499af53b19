/*
 * Simulates falling snow in up to four depth layers and draws only the flakes that lie inside a
 * circle centred on the snow area. The constructor works out the area (optionally placed within a
 * named container layer), the circle, and one row of sprites per enabled layer, then calls
 * rebuild. rebuild reads the snow preferences, either per data id or from a shared set depending
 * on variant. It passes them to configure, which fills the per-layer count, size and sway tables,
 * and then scatters the flakes, sizes the sprites and sets the wrap limits. render rebuilds when
 * the AppState flag for its variant group is set, then moves, wraps and draws each flake every
 * frame.
 */
package app.audio;

import android.content.Context;

import androidx.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.util.ArrayOps;
import app.util.CollectionUtils;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RoundSnowEffect extends SceneEffect {
   /**
    * Enabled layer numbers from 0..3. After configure, the per-layer tables are indexed by
    * position in this array, not by layer number; render also compares these numbers against
    * fadeDistance.
    */
   private final int[] layers;
   private final InstructionsPojo data;
   private final int variant;
   /**
    * Flakes per enabled layer. This and the other tables start empty and are filled by rebuild.
    */
   private int[] flakeCounts;
   private int[][] spriteIndices;
   private float[] layerSizes;
   /**
    * Indexed [layer][flake], with {x, y} as the flake's lower-left corner.
    */
   private float[][][] positions;
   /**
    * Extra horizontal speed per flake: zero after rebuild, and redrawn at random whenever the
    * flake wraps.
    */
   private float[][] velocities;
   /**
    * Base {x, y} motion per unit delta for each layer; render subtracts y, so a positive y means
    * falling.
    */
   private float[][] sway;
   private final int spriteCount;
   private float[] leftLimit;
   private float[] rightLimit;
   private float[] bottomLimit;
   private float[] topLimit;
   private float[] speedFactors;
   private boolean fading;
   /**
    * A drift draw is nextInt(driftRange) - driftCenter. For height 1000 that is 140 and 70, giving
    * -70..69. Height must make driftRange at least 1 (about 7.2 or more), or nextInt throws.
    */
   private final int driftRange;
   private final int driftCenter;
   private final Random random;
   private float drift;
   /**
    * Screen-size factor sqrt(w*h) * 1.422, scaled by 0.9 in portrait. For 1080x1920: sqrt = 1440,
    * times 1.422 = 2047.7, then 1842.9 in portrait.
    */
   private final float scale;
   private final int settingsIndex;
   private final boolean landscape;
   private final LightRect area;
   private final float[] center;
   /**
    * Square of half the area width: flakes are drawn only inside the circle of that radius around
    * the area centre.
    */
   private final float radiusSquared;
   /**
    * Layers whose number is below this value fade with height; 0 or less turns fading off.
    */
   private final int fadeDistance;
   private final float[] color;
   private final InstructionsPojo.SnowPojo snow;
   private final AppPrefs prefs;
   private final LightRect containerArea;
   /**
    * One row of 15 sprites per enabled layer, one per region. Each layer has its own copies
    * because size and colour differ per layer.
    */
   private final Sprite[][] sprites;
   private final TextureRegion[] regions;

   public RoundSnowEffect(final @NonNull Context cc, final int variant, final float width, final float height, final @NonNull int[] snowLayers, final @NonNull InstructionsPojo data, final @NonNull TextureAtlas texAtlas) {
      super();
      this.variant = variant;
      this.layers = snowLayers;
      this.data = data;
      // Same grouping as the lights: variants 1 and 2 use slot 0 and all others use slot 1.
      this.settingsIndex = variant == 1 || variant == 2 ? 0 : 1;
      this.landscape = width >= height;
      this.scale = this.landscape ? (float)Math.sqrt(width * height) * 1.0F * 1.422F : (float)Math.sqrt(width * height) * 1.422F * 0.9F;
      this.prefs = AppPrefs.Companion.getPrefs(cc);
      this.snow = data.getSnow();
      this.flakeCounts = new int[0];
      this.spriteIndices = new int[0][];
      this.layerSizes = new float[0];
      this.positions = new float[0][][];
      this.velocities = new float[0][];
      this.sway = new float[0][];
      // Regions "snow0" to "snow14" must all exist; a missing one makes
      // checkNotNullExpressionValue throw.
      this.spriteCount = 15;
      this.leftLimit = new float[0];
      this.rightLimit = new float[0];
      this.bottomLimit = new float[0];
      this.topLimit = new float[0];
      this.speedFactors = new float[0];
      this.driftRange = (int)(0.14F * height);
      this.driftCenter = (int)(0.07F * height);
      this.random = new Random();
      this.fadeDistance = this.snow.getFade();
      this.color = new float[4];
      TextureRegion[] textureRegions = new TextureRegion[this.spriteCount];

      for(int i = 0; i < this.spriteCount; ++i) {
         TextureAtlas.AtlasRegion atlasRegion = texAtlas.findRegion("snow" + i);
         Intrinsics.checkNotNullExpressionValue(atlasRegion, "findRegion(...)");
         textureRegions[i] = atlasRegion;
      }

      this.regions = textureRegions;
      InstructionsPojo.Layer container = null;
      String containerName = this.snow.getContainer();
      // A named container must match a layer by name; checkNotNull throws when none does.
      if (containerName != null) {
         InstructionsPojo.Layer[] allLayers = this.data.getLayers();
         int index = 0;

         for(int count = allLayers.length; index < count; ++index) {
            InstructionsPojo.Layer element = allLayers[index];
            if (Intrinsics.areEqual(element.getName(), containerName)) {
               container = element;
               break;
            }
         }

         Intrinsics.checkNotNull(container);
      }

      InstructionsPojo.Layer container1 = container;
      this.containerArea = container1 != null ? new LightRect(container1.getPosition(), (LightRect)null, width, height, container1.getRelativeW(), container1.getRelativeH()) : null;
      float[] window = this.snow.getWindow();
      LightRect snowArea;
      // The window is placed relative to the container area. With no window, a centred full-screen
      // rectangle is used and the container is ignored.
      if (window != null) {
         snowArea = new LightRect(window, this.containerArea, width, height, false, false, 48, (DefaultConstructorMarker)null);
      } else {
         float[] fullWindow = new float[]{0.5F, 0.5F, 1.0F, 1.0F};
         snowArea = new LightRect(fullWindow, (LightRect)null, width, height, false, false, 48, (DefaultConstructorMarker)null);
      }

      this.area = snowArea;
      float[] areaCenter = new float[2];
      areaCenter[0] = this.area.getCenterX();
      areaCenter[1] = this.area.getCenterY();
      this.center = areaCenter;
      // The radius is half the area width, so in an area taller than it is wide, flakes near the
      // top and bottom stay outside the circle and are never drawn.
      this.radiusSquared = this.area.getWidth() * this.area.getWidth() * 0.25F;
      int layerCount = this.layers.length;
      Sprite[][] layerSprites = new Sprite[layerCount][];

      for(int layer = 0; layer < layerCount; ++layer) {
         Sprite[] row = new Sprite[this.spriteCount];
         int spriteIndex = 0;

         for(int count = this.spriteCount; spriteIndex < count; ++spriteIndex) {
            row[spriteIndex] = new Sprite(this.regions[spriteIndex]);
         }

         layerSprites[layer] = row;
      }

      this.sprites = layerSprites;
      // rebuild runs last because it reads area, regions, sprites and scale, which are all set
      // above.
      this.rebuild();
   }

   /**
    * Turns the preference values into per-layer tables. flakes is split 50%, 36%, 12.7% and 1.3%
    * over layers 0..3; flakes 200 gives 100, 72, 25 and 2.
    */
   private final void configure(final float flakes, final int direction, final @NonNull float[] color, final float speed, final float boost, final @NonNull float[] widthFactors) {
      // direction picks one of these five rows, with x from -2.3 to 2.3 and y fixed at 1; any
      // value outside 0..4 throws.
      float[][] directions = new float[][]{{-2.3F, 1.0F}, {-1.0F, 1.0F}, {0.1F, 1.0F}, {1.0F, 1.0F}, {2.3F, 1.0F}};
      // Per-layer {x, y} scale factors; higher layers fall faster, with y going 0.8, 1.533, 2.0,
      // 3.4.
      List<float[]> dirModifiers = CollectionUtils.asList(new float[][]{{0.8F, 0.8F}, {0.65F, 1.533F}, {0.416F, 2.0F}, {0.33F, 3.4F}});
      ArrayOps.copyInto$default(color, this.color, 0, 0, 0, 14, (Object)null);
      float mod = boost - 1.0F;
      // Layer size is widthFactors[i] * (boost + k * (boost - 1)) with k = 0.3, 0.5, 0.8, 1.0.
      // boost 1 leaves the factors unchanged; boost 2 multiplies them by 2.3, 2.5, 2.8 and 3.0.
      List<Float> widthRange = CollectionUtils.asList(new Float[]{widthFactors[0] * (boost + 0.3F * mod), widthFactors[1] * (boost + 0.5F * mod), widthFactors[2] * (boost + 0.8F * mod), widthFactors[3] * (boost + 1.0F * mod)});
      List<Integer> flakeCountRange = CollectionUtils.asList(new Integer[]{(int)(0.5F * flakes), (int)(0.36F * flakes), (int)(0.127F * flakes), (int)(0.013F * flakes)});
      // Layers 0..3 that are not enabled lose their entries in the per-layer tables.
      int[] removalIndices = CollectionUtils.toIntArray(ArrayOps.minus(new int[]{0, 1, 2, 3}, ArrayOps.asIterable(this.layers)));
      int counter = flakeCountRange.size();

      // The body runs with counter 3, 2, 1, 0 and then -1, which matches nothing. Going downward
      // means a removal never shifts an index still to be checked; for layers {1, 3} it removes
      // index 2, then index 0.
      while(-1 < counter--) {
         int index = 0;

         for(int count = removalIndices.length; index < count; ++index) {
            int removalIndex = removalIndices[index];
            if (counter == removalIndex) {
               flakeCountRange.remove(counter);
               dirModifiers.remove(counter);
               widthRange.remove(counter);
            }
         }
      }

      this.flakeCounts = CollectionUtils.toIntArray(flakeCountRange);
      this.layerSizes = CollectionUtils.toFloatArray(widthRange);
      this.sway = new float[this.flakeCounts.length][];
      int layerCount = this.flakeCounts.length;

      for(int layer = 0; layer < layerCount; ++layer) {
         this.sway[layer] = new float[2];
      }

      int modifierIndex = 0;

      // dirModifiers has shrunk to the same length as sway, so each remaining layer gets direction
      // * speed * its own modifier.
      for(int modifierCount = dirModifiers.size(); modifierIndex < modifierCount; ++modifierIndex) {
         this.sway[modifierIndex][0] = directions[direction][0] * speed * dirModifiers.get(modifierIndex)[0];
         this.sway[modifierIndex][1] = directions[direction][1] * speed * dirModifiers.get(modifierIndex)[1];
      }

      // Scales the random drift drawn in render, so faster snow also drifts more.
      this.drift = 7.0E-4F * speed;
   }

   private final boolean isWithin(final @NonNull float[] point, final @NonNull float[] center, final float radiusSquared) {
      // A strict test: a point exactly on the circle is not inside.
      return (point[0] - center[0]) * (point[0] - center[0]) + (point[1] - center[1]) * (point[1] - center[1]) < radiusSquared;
   }

   /**
    * Reads preferences, calls configure, and then rebuilds every per-flake and per-layer table.
    * The lengths of all of them follow the flakeCounts that configure leaves.
    */
   private final void rebuild() {
      float flakes;
      int direction;
      // Variants 2 and 4 read the MyWall settings, the others the settings stored for this data id.
      if (this.variant != 2 && this.variant != 4) {
         flakes = this.prefs.getSnowIntensityPref().getValue(this.data.getId());
         direction = this.prefs.getSnowDirPref().getValue(this.data.getId());
         float opacity = this.prefs.getSnowOpacityPref().getValue(this.data.getId());
         float size = this.prefs.getSnowSizePref().getValue(this.data.getId()) * this.scale;
         float velocity = this.prefs.getSnowVelocityPref().getValue(this.data.getId()) * this.scale;
         float[] rgba = this.snow.getRgba();
         Object colorCopy = Arrays.copyOf(rgba, rgba.length);
         Intrinsics.checkNotNullExpressionValue(colorCopy, "copyOf(this, size)");
         float[] color = (float[])colorCopy;
         // Opacity replaces the alpha in a copy, so the data's own rgba stays as it was.
         color[3] = opacity;
         this.configure(flakes, direction, color, velocity, size, this.snow.getDim());
      } else {
         flakes = this.prefs.getIntensityMyWallPref().getValue();
         direction = this.prefs.getSnowDirMyWallPref().getValue();
         float opacity = this.prefs.getOpacityMyWallPref().getValue();
         float size = this.prefs.getSizeMyWallPref().getValue() * this.scale;
         float velocity = this.prefs.getVelocityMyWallPref().getValue() * this.scale;
         float[] rgba = this.snow.getRgba();
         Object colorCopy = Arrays.copyOf(rgba, rgba.length);
         Intrinsics.checkNotNullExpressionValue(colorCopy, "copyOf(this, size)");
         float[] color = (float[])colorCopy;
         color[3] = opacity;
         // The shared-settings variants use these fixed width factors instead of the data's dim
         // values.
         this.configure(flakes, direction, color, velocity, size, new float[]{0.004F, 0.007F, 0.011F, 0.015F});
      }

      int layerCount = this.flakeCounts.length;
      int[][] indices = new int[layerCount][];

      for(int layer = 0; layer < layerCount; ++layer) {
         int flakeCount = this.flakeCounts[layer];
         int[] row = new int[flakeCount];
         int flake = 0;

         for(int total = flakeCount; flake < total; ++flake) {
            // Each flake starts with a random sprite from 0..14.
            row[flake] = this.random.nextInt(this.spriteCount);
         }

         indices[layer] = row;
      }

      this.spriteIndices = indices;
      float[][][] flakePositions = new float[layerCount][][];

      for(int layer = 0; layer < layerCount; ++layer) {
         flakePositions[layer] = new float[this.flakeCounts[layer]][];
         int flakeCount = this.flakeCounts[layer];
         int flake = 0;

         for(int total = flakeCount; flake < total; ++flake) {
            // Flakes start spread evenly at random over the whole area, so the screen is not empty
            // at the start.
            flakePositions[layer][flake] = new float[]{this.area.getLeft() + this.random.nextFloat() * this.area.getWidth(), this.area.getBottom() + this.random.nextFloat() * this.area.getHeight()};
         }
      }

      this.positions = flakePositions;
      // These factors multiply the drift of each layer slot; landscape uses values twice the
      // portrait ones.
      this.speedFactors = this.landscape ? new float[]{12.0F, 14.0F, 18.0F, 24.0F} : new float[]{6.0F, 7.0F, 9.0F, 12.0F};
      int enabledLayerCount = this.layers.length;
      int regionCount = this.regions.length;

      // This loop indexes layerSizes by position in layers, so layers must hold distinct values in
      // 0..3 to match the tables from configure.
      for(int layer = 0; layer < enabledLayerCount; ++layer) {
         for(int region = 0; region < regionCount; ++region) {
            // Width is the layer size and height keeps the region's aspect; size 20 with a 32x64
            // region gives height 40.
            this.sprites[layer][region].setBounds(0.0F, 0.0F, this.layerSizes[layer], this.layerSizes[layer] * (float)this.regions[region].getRegionHeight() / (float)this.regions[region].getRegionWidth());
            this.sprites[layer][region].setColor(this.color[0], this.color[1], this.color[2], this.color[3]);
            this.sprites[layer][region].setOriginCenter();
         }
      }

      float[] limits = new float[layerCount];

      for(int layer = 0; layer < layerCount; ++layer) {
         // Limits sit one flake size beyond each edge, so a flake is fully out of sight before it
         // wraps.
         limits[layer] = this.area.getLeft() - this.layerSizes[layer];
      }

      this.leftLimit = limits;
      limits = new float[layerCount];

      for(int layer = 0; layer < layerCount; ++layer) {
         limits[layer] = this.area.getRight() + this.layerSizes[layer];
      }

      this.rightLimit = limits;
      limits = new float[layerCount];

      for(int layer = 0; layer < layerCount; ++layer) {
         limits[layer] = this.area.getBottom() - this.layerSizes[layer];
      }

      // y decreases as a flake falls, so this lower bound is where a flake leaves. It re-enters at
      // topLimit above the area.
      this.bottomLimit = limits;
      limits = new float[layerCount];

      for(int layer = 0; layer < layerCount; ++layer) {
         limits[layer] = this.area.getBottom() + this.area.getHeight() + this.layerSizes[layer];
      }

      this.topLimit = limits;
      float[][] flakeVelocities = new float[layerCount][];

      for(int layer = 0; layer < layerCount; ++layer) {
         flakeVelocities[layer] = new float[this.flakeCounts[layer]];
      }

      // Every velocity starts at 0, so flakes follow only the layer sway until their first wrap.
      this.velocities = flakeVelocities;
   }

   @Override
   public void render(final @NonNull SpriteBatch batch, final float delta) {
      AppState.AppStateCompanion appState = AppState.Companion;
      // While the flag is set this rebuilds on every frame. Only an effect whose layers include 3
      // clears it, so an effect without layer 3 keeps rebuilding until that one has run.
      if (appState.getSnowRebuildFlags()[this.settingsIndex]) {
         this.rebuild();
         if (ArrayOps.contains(this.layers, 3)) {
            appState.getSnowRebuildFlags()[this.settingsIndex] = false;
         }
      }

      // A flake leaving the area comes back on the opposite side with a new drift and sprite.
      if (this.fadeDistance > 0) {
         int layerCount = this.flakeCounts.length;

         for(int layer = 0; layer < layerCount; ++layer) {
            // Fading applies to layers whose number is below fadeDistance.
            this.fading = this.layers[layer] < this.fadeDistance;
            int flakeCount = this.flakeCounts[layer];

            for(int flake = 0; flake < flakeCount; ++flake) {
               float[] position = this.positions[layer][flake];
               // x moves by the layer sway plus the flake's own drift, and y drops by the layer's
               // fall speed.
               position[0] += (this.sway[layer][0] + this.velocities[layer][flake]) * delta;
               position = this.positions[layer][flake];
               position[1] -= this.sway[layer][1] * delta;
               // A flake leaving on the right re-enters just past the left edge at a random
               // height.
               if (this.positions[layer][flake][0] > this.rightLimit[layer]) {
                  position = this.positions[layer][flake];
                  position[0] = this.area.getLeft() - this.layerSizes[layer];
                  position = this.positions[layer][flake];
                  position[1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                  // The new drift is (draw - driftCenter) * drift * speedFactor. Height 1000,
                  // speed 1, a draw of 30 and landscape layer slot 0 give -40 * 0.0007 * 12 =
                  // -0.336.
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               if (this.positions[layer][flake][0] < this.leftLimit[layer]) {
                  position = this.positions[layer][flake];
                  // A flake leaving on the left re-enters at rightLimit.
                  position[0] = this.rightLimit[layer];
                  position = this.positions[layer][flake];
                  position[1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               if (this.positions[layer][flake][1] < this.bottomLimit[layer]) {
                  position = this.positions[layer][flake];
                  // A flake that falls out re-enters above the area at a random x.
                  position[1] = this.topLimit[layer];
                  position = this.positions[layer][flake];
                  position[0] = this.area.getLeft() + this.random.nextFloat() * this.area.getWidth();
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               // Flakes outside the circle still move but are not drawn.
               if (this.isWithin(this.positions[layer][flake], this.center, this.radiusSquared)) {
                  if (this.fading) {
                     // Alpha is the colour alpha times sqrt(y / area height), so flakes fade as
                     // they fall. An alpha of 0.8 at y = 0.25 * height gives 0.8 * 0.5 = 0.4.
                     this.sprites[layer][this.spriteIndices[layer][flake]].setAlpha(this.color[3] * (float)Math.sqrt((double)(this.positions[layer][flake][1] / this.area.getHeight())));
                  }

                  // Flakes that share a sprite index share one Sprite, so its position (and alpha)
                  // is set just before each draw.
                  this.sprites[layer][this.spriteIndices[layer][flake]].setPosition(this.positions[layer][flake][0], this.positions[layer][flake][1]);
                  this.sprites[layer][this.spriteIndices[layer][flake]].draw(batch);
               }
            }
         }
      } else {
         // Same motion and wrapping as above, but sprites keep the alpha that rebuild set from the
         // colour.
         int layerCount = this.flakeCounts.length;

         for(int layer = 0; layer < layerCount; ++layer) {
            int flakeCount = this.flakeCounts[layer];

            for(int flake = 0; flake < flakeCount; ++flake) {
               float[] position = this.positions[layer][flake];
               position[0] += (this.sway[layer][0] + this.velocities[layer][flake]) * delta;
               position = this.positions[layer][flake];
               position[1] -= this.sway[layer][1] * delta;
               if (this.positions[layer][flake][0] > this.rightLimit[layer]) {
                  position = this.positions[layer][flake];
                  position[0] = this.area.getLeft() - this.layerSizes[layer];
                  position = this.positions[layer][flake];
                  position[1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               if (this.positions[layer][flake][0] < this.leftLimit[layer]) {
                  position = this.positions[layer][flake];
                  position[0] = this.rightLimit[layer];
                  position = this.positions[layer][flake];
                  position[1] = this.area.getBottom() + this.random.nextFloat() * this.area.getHeight();
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               if (this.positions[layer][flake][1] < this.bottomLimit[layer]) {
                  position = this.positions[layer][flake];
                  position[1] = this.topLimit[layer];
                  position = this.positions[layer][flake];
                  position[0] = this.area.getLeft() + this.random.nextFloat() * this.area.getWidth();
                  this.velocities[layer][flake] = (float)(this.random.nextInt(this.driftRange) - this.driftCenter) * this.drift * this.speedFactors[layer];
                  this.spriteIndices[layer][flake] = this.random.nextInt(this.spriteCount);
               }

               if (this.isWithin(this.positions[layer][flake], this.center, this.radiusSquared)) {
                  Sprite[] layerSprites = this.sprites[layer];
                  layerSprites[this.spriteIndices[layer][flake]].setPosition(this.positions[layer][flake][0], this.positions[layer][flake][1]);
                  layerSprites[this.spriteIndices[layer][flake]].draw(batch);
               }
            }
         }
      }

   }
}
