/*
 * Helpers for checking values against a KClass and building TypeInfo values.
 */
package typeinfo;

import java.lang.reflect.Type;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public abstract class TypeInfoUtils {
   public static final boolean isInstanceOf(Object value, KClass type) {
      Intrinsics.checkNotNullParameter(value, "<this>");
      Intrinsics.checkNotNullParameter(type, "type");
      // Uses Class.isInstance on the KClass's Java class, so instances of subclasses also match.
      return JvmClassMappingKt.getJavaClass(type).isInstance(value);
   }

   public static final TypeInfo createTypeInfo(Type reifiedType, KClass kClass, KType kotlinType) {
      Intrinsics.checkNotNullParameter(reifiedType, "reifiedType");
      Intrinsics.checkNotNullParameter(kClass, "kClass");
      // Note the argument order: the constructor takes kClass first, while this helper takes
      // reifiedType first.
      return new TypeInfo(kClass, reifiedType, kotlinType);
   }
}
