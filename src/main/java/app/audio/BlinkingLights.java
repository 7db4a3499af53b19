/*
 * Draws a row of back lights from a texture atlas and makes them blink by fading alternate lights
 * in opposite directions. rebuildSprites reads sizes and positions from the instructions data and
 * scales them into either the whole base area or a named container layer. It then caches sprite
 * bounds and per-light draw origins. render rebuilds when the shared flag for this effect's index
 * is set, and only while enabled calls updateAndDraw. updateAndDraw moves one shared phase through
 * a small state machine and derives every light's alpha from it.
 */
package app.audio;

import android.content.Context;

import app.billing.AppPrefs;
import app.billing.AppState;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.internal.Intrinsics;

public final class BlinkingLights extends SceneEffect {
   /**
    * Set to 1 in the constructor; while below 1 it multiplies every light's alpha.
    */
   private float alphaScale;
   private final float baseHeight;
   private final float baseWidth;
   private final InstructionsPojo data;
   private boolean enabled;
   /**
    * Phase change per unit of delta; starts at 0.03 and is replaced by the data's flickering
    * velocity when that is present.
    */
   private float flickerSpeed;
   /**
    * True when the atlas gives more than one sprite for the name; light i then uses sprite i,
    * otherwise sprite 0 is moved and drawn once per light.
    */
   private boolean multiSprite;
   /**
    * Sized to the light count, but updateAndDraw reads and writes only element 0, so all lights
    * share one phase.
    */
   private float[] phases;
   /**
    * Bottom-left draw origin of each light, found as its center minus half its size.
    */
   private float[][] positions;
   private Sprite[] sprites;
   private int lightCount;
   private int cycleCount;
   private final AppPrefs settings;
   private int[] sequenceSteps;
   /**
    * 0 before the first update, then alternates between 1 (phase rising) and 2 (phase falling).
    */
   private int state;
   private final TextureAtlas atlas;
   /**
    * 0 for variants 1 and 2, 1 for any other variant; picks this effect's entry in the shared
    * rebuild flags.
    */
   private final int settingsIndex;

   public BlinkingLights(Context context, int variant, float baseWidth, float baseHeight, InstructionsPojo data, TextureAtlas texAtlas) {
      Intrinsics.checkNotNullParameter(context, "c");
      Intrinsics.checkNotNullParameter(data, "data");
      Intrinsics.checkNotNullParameter(texAtlas, "texAtlas");
      this.baseWidth = baseWidth;
      this.baseHeight = baseHeight;
      this.data = data;
      this.atlas = texAtlas;
      byte index;
      if (variant != 1 && variant != 2) {
         index = 1;
      } else {
         index = 0;
      }

      this.settingsIndex = index;
      this.settings = AppPrefs.Companion.getPrefs(context);
      this.alphaScale = 1.0F;
      this.flickerSpeed = 0.03F;
      // Must run last, because it reads settings, data, atlas and the base size set above.
      this.rebuildSprites();
   }

   // Turns interleaved x/y pairs into scaled points, offset by the rect's left and bottom when one is given
   private final float[][] scalePoints(LightRect rect, float[] values, float scaleX, float scaleY) {
      float[][] points;
      int index;
      int offset;
      index = 0;
      if (rect != null) {
         // An odd trailing value is dropped because count is length / 2.
         int count = values.length / 2;
         points = new float[count][];
         offset = 0;

         while(index < count) {
            // Example: values {0.5, 0.25}, scales 800 and 600, rect left 10 and bottom 20 give the
            // point {410, 170}.
            float[] point = new float[]{rect.getLeft() + values[offset] * scaleX, rect.getBottom() + values[offset + 1] * scaleY};
            points[index] = point;
            offset += 2;
            ++index;
         }
      } else {
         int count = values.length / 2;

         offset = 0;
         points = new float[count][];

         while(index < count) {
            float[] point = new float[]{values[offset] * scaleX, values[offset + 1] * scaleY};
            points[index] = point;
            offset += 2;
            ++index;
         }
      }

      return points;
   }

   /**
    * Recomputes enabled, sprites, sizes and origins from the data; when disabled it clears the
    * arrays so updateAndDraw has nothing to draw.
    */
   private final void rebuildSprites() {
      LightRect containerRect = null;
      // The effect is only on while the roof layer, which the back lights belong to, is on for its
      // id; this also sets the enabled flag that render checks.
      if (this.enabled = this.settings.getRoofLayerPref().getValue(this.data.getId())) {
         InstructionsPojo.BackLightsPojo backLights = this.data.getBackLights();
         Intrinsics.checkNotNull(backLights);
         String container = backLights.getContainer();
         InstructionsPojo.Layer layer = null;
         // Without a container name the lights are laid out over the full base area.
         if (container != null) {
            InstructionsPojo.Layer[] layers = this.data.getLayers();
            for(int index = 0; index < layers.length; ++index) {
               if (Intrinsics.areEqual(layers[index].getName(), container)) {
                  layer = layers[index];
                  break;
               }
            }

            // A named container has to be one of the layers
            Intrinsics.checkNotNull(layer);
         }

         if (layer != null) {
            // The container rectangle has no parent, so it is placed inside the base width and
            // height.
            containerRect = new LightRect(layer.getPosition(), (LightRect)null, this.baseWidth, this.baseHeight, layer.getRelativeW(), layer.getRelativeH());
         } else {
            containerRect = null;
         }

         float areaWidth;
         if (containerRect != null) {
            areaWidth = containerRect.getWidth();
         } else {
            areaWidth = this.baseWidth;
         }

         float areaHeight;
         if (containerRect != null) {
            areaHeight = containerRect.getHeight();
         } else {
            areaHeight = this.baseHeight;
         }

         // Geometric mean of the area, used as one uniform scale; for example, 800 by 450 gives
         // 600.
         float areaScale = (float)Math.sqrt(areaWidth * areaHeight);
         float[] dimensions = this.data.getBackLights().getDimensions();
         Intrinsics.checkNotNull(dimensions);
         float[] lightPositions = this.data.getBackLights().getPositions();
         Intrinsics.checkNotNull(lightPositions);
         boolean matchingCounts;
         // Equal lengths mean one size pair per light, scaled on the area's own axes; otherwise
         // both size axes use the uniform scale, so the authored aspect ratio is kept.
         if (dimensions.length == lightPositions.length) {
            matchingCounts = true;
         } else {
            matchingCounts = false;
         }

         float sizeScaleX;
         if (matchingCounts) {
            sizeScaleX = areaWidth;
         } else {
            sizeScaleX = areaScale;
         }

         float sizeScaleY;
         if (matchingCounts) {
            sizeScaleY = areaHeight;
         } else {
            sizeScaleY = areaScale;
         }

         float[][] sizes = this.scalePoints((LightRect)null, this.data.getBackLights().getDimensions(), sizeScaleX, sizeScaleY);
         // Centers are scaled by the area and shifted by the container's left and bottom, when
         // there is a container.
         float[][] centers = this.scalePoints(containerRect, this.data.getBackLights().getPositions(), areaWidth, areaHeight);
         Number flickeringVel = this.data.getBackLights().getFlickeringVel();
         // A missing velocity keeps the previous speed.
         if (flickeringVel != null) {
            this.flickerSpeed = flickeringVel.floatValue();
         }

         boolean perSpriteSizes;
         // A single size pair applies to every sprite and every light.
         if (sizes.length > 1) {
            perSpriteSizes = true;
         } else {
            perSpriteSizes = false;
         }

         this.sprites = (Sprite[])this.atlas.createSprites(this.data.getBackLights().getName()).toArray();
         Sprite[] spriteArray;
         int count;
         int sizeIndex;
         if (perSpriteSizes) {
            spriteArray = this.sprites;
            Intrinsics.checkNotNull(spriteArray);
            count = spriteArray.length;
            sizeIndex = 0;

            // sizeIndex advances with index, so sizes needs at least as many entries as there are
            // sprites.
            for(int index = 0; index < count; ++sizeIndex) {
               Sprite sprite = spriteArray[index];
               float[] size = sizes[sizeIndex];
               sprite.setBounds(0.0F, 0.0F, size[0], size[1]);
               ++index;
            }
         } else {
            spriteArray = this.sprites;
            Intrinsics.checkNotNull(spriteArray);
            count = spriteArray.length;

            for(int index = 0; index < count; ++index) {
               Sprite sprite = spriteArray[index];
               float[] size = sizes[0];
               sprite.setBounds(0.0F, 0.0F, size[0], size[1]);
            }
         }

         spriteArray = this.sprites;
         Intrinsics.checkNotNull(spriteArray);
         if (spriteArray.length > 1) {
            this.multiSprite = true;
         }

         // One light per position pair.
         this.lightCount = centers.length;
         this.phases = new float[this.lightCount];
         this.sequenceSteps = new int[this.lightCount];
         float[][] origins = new float[this.lightCount][];
         count = this.lightCount;

         for(sizeIndex = 0; sizeIndex < count; ++sizeIndex) {
            // Example: center (400, 300) and size (40, 20) give origin (380, 290), so the sprite
            // is drawn centered on its point.
            float[] origin = new float[]{centers[sizeIndex][0] - (perSpriteSizes ? sizes[sizeIndex][0] : sizes[0][0]) * 0.5F, centers[sizeIndex][1] - (perSpriteSizes ? sizes[sizeIndex][1] : sizes[0][1]) * 0.5F};
            origins[sizeIndex] = origin;
         }

         this.positions = origins;
      } else {
         this.sprites = null;
         this.lightCount = 0;
         this.phases = null;
         this.sequenceSteps = null;
         this.positions = null;
      }

   }

   @Override
   public void render(SpriteBatch batch, float delta) {
      Intrinsics.checkNotNullParameter(batch, "batch");
      AppState.AppStateCompanion compInst = AppState.Companion;
      // A rebuild is done when the shared flag for this atlas index is set, for example after the
      // roof layer changes.
      if (compInst.getBackLightsRebuildFlags()[this.settingsIndex]) {
         // Rebuilding before the flag is cleared means the new layout is in place for this same
         // frame's draw.
         this.rebuildSprites();
         compInst.getBackLightsRebuildFlags()[this.settingsIndex] = false;
      }

      if (this.enabled) {
         this.updateAndDraw(batch, delta);
      }

   }

   // State 0 resets the steps, state 1 fades the phase in, state 2 fades it out again
   private final void updateAndDraw(SpriteBatch batch, float delta) {
      // Example: with speed 0.03 and delta 0.5 the phase moves by 0.015 per call, so a rise from 0
      // to 1 takes 67 calls. Reaching 1 switches to state 2 and counts a cycle; reaching 0
      // switches back to 1. No code here sets state back to 0.
      int currentState = this.state;
      int nextState;
      if (currentState != 0) {
         if (currentState != 1) {
            if (currentState == 2) {
               float[] phaseValues = this.phases;
               Intrinsics.checkNotNull(phaseValues);
               phaseValues[0] -= this.flickerSpeed * delta;
               phaseValues = this.phases;
               Intrinsics.checkNotNull(phaseValues);
               // Clamping before the state switch keeps the phase inside 0..1, so alpha never goes
               // negative.
               if (phaseValues[0] <= 0.0F) {
                  phaseValues = this.phases;
                  Intrinsics.checkNotNull(phaseValues);
                  phaseValues[0] = 0.0F;
                  nextState = this.state + -1;
                  this.state = nextState;
               }
            }
         } else {
            float[] phaseValues = this.phases;
            Intrinsics.checkNotNull(phaseValues);
            phaseValues[0] += this.flickerSpeed * delta;
            phaseValues = this.phases;
            Intrinsics.checkNotNull(phaseValues);
            if (phaseValues[0] >= 1.0F) {
               phaseValues = this.phases;
               Intrinsics.checkNotNull(phaseValues);
               phaseValues[0] = 1.0F;
               nextState = this.state + 1;
               this.state = nextState;
               ++this.cycleCount;
            }
         }
      } else {
         // Zeroes every light's step and moves to state 1; this call still draws, using phase 0.
         int count = this.lightCount;

         for(int index = 0; index < count; ++index) {
            int[] steps = this.sequenceSteps;
            Intrinsics.checkNotNull(steps);
            steps[index] = 0;
         }

         nextState = this.state + 1;
         this.state = nextState;
      }

      Sprite sprite;
      float x;
      if (this.multiSprite) {
         int count = this.lightCount;

         for(int index = 0; index < count; ++index) {
            sprite = this.sprites[index];
            float[][] spritePositions = this.positions;
            x = spritePositions[index][0];
            spritePositions = this.positions;
            sprite.setPosition(x, spritePositions[index][1]);
            if (this.alphaScale < 1.0F) {
               sprite = this.sprites[index];
               float scale = this.alphaScale;
               float alpha;
               float[] phaseValues;
               // Even lights take the phase and odd lights its complement, so phase 0.3 gives 0.3
               // and 0.7 and each neighbouring pair sums to 1.
               if (index % 2 == 0) {
                  phaseValues = this.phases;
                  Intrinsics.checkNotNull(phaseValues);
                  alpha = phaseValues[0];
               } else {
                  phaseValues = this.phases;
                  Intrinsics.checkNotNull(phaseValues);
                  alpha = 1 - phaseValues[0];
               }

               sprite.setAlpha(scale * alpha);
            } else {
               sprite = this.sprites[index];
               float alpha;
               float[] phaseValues;
               if (index % 2 == 0) {
                  phaseValues = this.phases;
                  Intrinsics.checkNotNull(phaseValues);
                  alpha = phaseValues[0];
               } else {
                  phaseValues = this.phases;
                  Intrinsics.checkNotNull(phaseValues);
                  alpha = 1 - phaseValues[0];
               }

               sprite.setAlpha(alpha);
            }

            sprite = this.sprites[index];
            Intrinsics.checkNotNull(sprite);
            sprite.draw(batch);
         }
      } else {
         int count = this.lightCount;

         for(int index = 0; index < count; ++index) {
            // Sprite.draw sends the sprite's current vertices to the batch, so moving the same
            // sprite between draws gives one copy per light.
            sprite = this.sprites[0];
            float[][] spritePositions = this.positions;
            x = spritePositions[index][0];
            spritePositions = this.positions;
            sprite.setPosition(x, spritePositions[index][1]);
            sprite = this.sprites[0];
            Intrinsics.checkNotNull(sprite);
            if (this.alphaScale < 1.0F) {
               sprite.setAlpha(this.alphaScale * (index % 2 == 0 ? this.phases[0] : 1 - this.phases[0]));
            } else {
               sprite.setAlpha(index % 2 == 0 ? this.phases[0] : 1 - this.phases[0]);
            }

            sprite = this.sprites[0];
            Intrinsics.checkNotNull(sprite);
            sprite.draw(batch);
         }
      }

   }
}
