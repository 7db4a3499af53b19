/*
 * Builds an axis-aligned rectangle from a fractional array {centerX, centerY, width, height} and
 * caches its edges, size and center. The rectangle is placed either inside a parent rectangle or
 * inside a base width and height. pos needs at least four entries.
 */
package app.audio;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LightRect {
   private final float bottom;
   private final float centerX;
   private final float centerY;
   private final float height;
   private final float left;
   private final float right;
   private final float top;
   private final float width;

   /**
    * relativeW scales the width by the reference height, and relativeH scales the height by the
    * reference width, so a box can keep its shape when the reference's aspect ratio changes.
    */
   public LightRect(float[] pos, LightRect parent, float baseWidth, float baseHeight, boolean relativeW, boolean relativeH) {
      Intrinsics.checkNotNullParameter(pos, "pos");
      float sizeX;
      if (parent != null) {
         float sizeY;
         if (relativeH) {
            sizeY = pos[3] * parent.width;
         } else {
            sizeY = pos[3] * parent.height;
         }

         if (relativeW) {
            sizeX = pos[2] * parent.height;
         } else {
            sizeX = pos[2] * parent.width;
         }

         // Measured from the parent's left and bottom edges, so the fractions are relative to the
         // parent and not to the base area.
         float parentLeft = parent.left;
         this.left = parentLeft + parent.width * pos[0] - 0.5F * sizeX;
         this.right = parentLeft + parent.width * pos[0] + 0.5F * sizeX;
         float parentBottom = parent.bottom;
         this.top = parentBottom + parent.height * pos[1] + 0.5F * sizeY;
         this.bottom = parentBottom + parent.height * pos[1] - 0.5F * sizeY;
      } else {
         float sizeY;
         if (relativeH) {
            sizeY = pos[3] * baseWidth;
         } else {
            sizeY = pos[3] * baseHeight;
         }

         if (relativeW) {
            sizeX = pos[2] * baseHeight;
         } else {
            sizeX = pos[2] * baseWidth;
         }

         // Example: base 1000 by 500 and pos {0.5, 0.5, 0.2, 0.1} give sizeX 200 and sizeY 50, so
         // left 400, right 600, top 275 and bottom 225.
         this.left = pos[0] * baseWidth - 0.5F * sizeX;
         this.right = pos[0] * baseWidth + 0.5F * sizeX;
         this.top = pos[1] * baseHeight + 0.5F * sizeY;
         this.bottom = pos[1] * baseHeight - 0.5F * sizeY;
      }

      this.width = this.right - this.left;
      this.height = this.top - this.bottom;
      this.centerX = this.left + this.width * 0.5F;
      this.centerY = this.bottom + this.height * 0.5F;
   }

   // Applies the default arguments selected by the mask
   public LightRect(float[] pos, LightRect parent, float baseWidth, float baseHeight, boolean relativeW, boolean relativeH, int mask, DefaultConstructorMarker marker) {
      // If bit 16 is set, relativeW becomes false; if bit 32 is set, relativeH becomes false.
      this(pos, parent, baseWidth, baseHeight, (mask & 16) == 0 && relativeW, (mask & 32) == 0 && relativeH);
   }

   public final float getBottom() {
      return this.bottom;
   }

   public final float getCenterX() {
      return this.centerX;
   }

   public final float getCenterY() {
      return this.centerY;
   }

   public final float getHeight() {
      return this.height;
   }

   public final float getLeft() {
      return this.left;
   }

   public final float getRight() {
      return this.right;
   }

   public final float getWidth() {
      return this.width;
   }
}
