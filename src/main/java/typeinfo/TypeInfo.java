/*
 * Describes a type in three forms: a KClass, a Java reflection Type and an optional KType. Two
 * instances are equal only when all three are equal. hashCode combines the same three values, so
 * it stays consistent with equals.
 */
package typeinfo;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public final class TypeInfo {
   private final KClass type;
   private final Type reifiedType;
   /**
    * May be null; type and reifiedType may not.
    */
   private final KType kotlinType;

   public TypeInfo(KClass type, Type reifiedType, KType kotlinType) {
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(reifiedType, "reifiedType");
      this.type = type;
      this.reifiedType = reifiedType;
      this.kotlinType = kotlinType;
   }

   public final KClass getType() {
      return this.type;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TypeInfo)) {
         return false;
      } else {
         TypeInfo info = (TypeInfo)other;
         if (!Intrinsics.areEqual(this.type, info.type)) {
            return false;
         } else if (!Intrinsics.areEqual(this.reifiedType, info.reifiedType)) {
            return false;
         } else {
            // Two null kotlinTypes count as equal.
            return Intrinsics.areEqual(this.kotlinType, info.kotlinType);
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: hashes 1 and 2 with a null kotlinType give (1 * 31 + 2) * 31 + 0 = 1023.
      int typeHash = this.type.hashCode();
      int reifiedHash = this.reifiedType.hashCode();
      // A null kotlinType hashes as 0, which matches equals treating two nulls as equal.
      int kotlinHash = this.kotlinType == null ? 0 : this.kotlinType.hashCode();
      return (typeHash * 31 + reifiedHash) * 31 + kotlinHash;
   }

   @Override
   public String toString() {
      // Output has the form TypeInfo(type=..., reifiedType=..., kotlinType=...), and a null
      // kotlinType prints as "null".
      KClass type = this.type;
      Type reifiedType = this.reifiedType;
      KType kotlinType = this.kotlinType;
      StringBuilder builder = new StringBuilder();
      builder.append("TypeInfo(type=");
      builder.append(type);
      builder.append(", reifiedType=");
      builder.append(reifiedType);
      builder.append(", kotlinType=");
      builder.append(kotlinType);
      builder.append(")");
      return builder.toString();
   }
}
