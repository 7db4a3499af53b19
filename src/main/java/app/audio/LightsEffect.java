/*
 * Draws twinkling light sprites, one for each region named "lights" in the texture atlas, at
 * positions listed in the instructions data. The constructor gathers the sprites and calls build.
 * build reads the on/off preference for this data id and, when it is on, creates one Light per
 * sprite inside the optional container layer's rectangle. On each frame render checks a rebuild
 * flag in AppState, in a slot chosen by variant, rebuilds if the flag is set, then lets each Light
 * update its own alpha and draw itself.
 */
package app.audio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Random;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LightsEffect extends SceneEffect {
   private final InstructionsPojo data;
   private Light[] lights;
   private final Array sprites;
   private final AppPrefs settings;
   private boolean active;
   private final float width;
   private final float height;
   private final int spriteCount;
   private final int settingsIndex;

   public LightsEffect(final @NonNull Context c, final int variant, final float width, final float height, final @NonNull InstructionsPojo data, final @NonNull TextureAtlas texAtlas) {
      super();
      this.width = width;
      this.height = height;
      this.data = data;
      // Variants 1 and 2 use rebuild-flag slot 0 and every other variant uses slot 1; render reads
      // and clears only this slot.
      this.settingsIndex = variant == 1 || variant == 2 ? 0 : 1;
      this.settings = AppPrefs.Companion.getPrefs(c);
      // Each region with this name becomes its own Sprite, and their count fixes how many lights
      // exist.
      this.sprites = texAtlas.createSprites("lights");
      this.spriteCount = this.sprites.size;
      this.build();
   }

   private final void build() {
      // Active needs the preference for this data id to be on and at least one sprite; with an
      // empty atlas nothing is built even when the preference is on.
      this.active = this.settings.getWindowsLayerPref().getValue(this.data.getId()) && this.spriteCount > 0;
      InstructionsPojo.LightsPojo lightsPojo = this.data.getLights();
      Intrinsics.checkNotNull(lightsPojo);
      String container = lightsPojo.getContainer();
      InstructionsPojo.Layer containerLayer;
      // A named container must match a layer name; checkNotNull throws when no layer matches.
      // Without a container, each light is placed with a null parent rectangle.
      if (container != null) {
         InstructionsPojo.Layer[] allLayers = this.data.getLayers();
         int index = 0;
         int count = allLayers.length;

         while(true) {
            if (index >= count) {
               containerLayer = null;
               break;
            }

            InstructionsPojo.Layer element = allLayers[index];
            if (Intrinsics.areEqual(element.getName(), container)) {
               containerLayer = element;
               break;
            }

            ++index;
         }

         Intrinsics.checkNotNull(containerLayer);
      } else {
         containerLayer = null;
      }

      InstructionsPojo.Layer layer = containerLayer;
      LightRect layerRect = layer != null ? new LightRect(layer.getPosition(), (LightRect)null, this.width, this.height, layer.getRelativeW(), layer.getRelativeH()) : null;
      float[][] positions = this.data.getLights().getPositions();
      Intrinsics.checkNotNull(positions);
      Light[] builtLights = null;
      if (this.active) {
         // Light i uses sprite i and positions[i], so positions needs at least spriteCount rows or
         // this throws ArrayIndexOutOfBoundsException.
         Light[] created = new Light[this.spriteCount];
         int index = 0;

         for(int count = created.length; index < count; ++index) {
            Object sprite = this.sprites.get(index);
            Intrinsics.checkNotNullExpressionValue(sprite, "get(...)");
            created[index] = new Light((Sprite)sprite, positions[index], layerRect);
         }

         builtLights = created;
      }

      // While inactive, lights stays null; render reads it only when active.
      this.lights = builtLights;
   }

   @Override
   public void render(final @NonNull SpriteBatch batch, final float delta) {
      boolean rebuild = AppState.Companion.getLightRebuildFlags()[this.settingsIndex];
      // build runs before the flag is cleared so the new preference takes effect in this frame;
      // after clearing, later frames skip build until the flag is set again.
      if (rebuild) {
         this.build();
         AppState.Companion.getLightRebuildFlags()[this.settingsIndex] = false;
      }

      if (this.active) {
         Light[] current = this.lights;
         Intrinsics.checkNotNull(current);
         int count = current.length;

         for(int index = 0; index < count; ++index) {
            current[index].draw(batch, delta);
         }
      }

   }

   public final class Light {
      private final Sprite sprite;
      private final Random random;
      private float alpha;
      private int phase;

      public Light(final @NonNull Sprite sp, final @NonNull float[] pos, final @Nullable LightRect rect) {
         super();
         this.sprite = sp;
         this.random = new Random();
         // Each light starts at a random alpha in [0, 1), so the lights do not pulse in step.
         this.alpha = this.random.nextFloat();
         LightRect area = new LightRect(pos, rect, LightsEffect.this.width, LightsEffect.this.height, false, false, 48, (DefaultConstructorMarker)null);
         // The light's rectangle is computed from pos relative to the container rectangle and the
         // screen size, and its corner and size become the sprite bounds.
         sp.setBounds(area.getLeft(), area.getBottom(), area.getWidth(), area.getHeight());
      }

      // Fades in up to 0.95 and out down to 0.5 at a random pace, then switches direction.
      public final void draw(final @NonNull SpriteBatch batch, final float delta) {
         // Phase 0 rises and phase 1 falls, each by at most 0.02 * delta per frame; with delta 1 a
         // full climb from 0.5 to 0.95 takes at least 23 frames. A start above 0.95 flips to
         // falling after one step.
         switch (this.phase) {
            case 0:
               this.alpha += 0.02F * this.random.nextFloat() * delta;
               if (this.alpha > 0.95F) {
                  ++this.phase;
               }
               break;
            case 1:
               this.alpha -= 0.02F * this.random.nextFloat() * delta;
               if (this.alpha < 0.5F) {
                  --this.phase;
               }
         }

         this.sprite.setAlpha(this.alpha);
         this.sprite.draw(batch);
      }
   }
}
