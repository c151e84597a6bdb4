/*
 * Class-level annotation whose eight elements each have a default, such as bv {1, 0, 3}, k 1 and
 * xi 0, and each carry jvm.BinaryName with its own name.
 */
package kotlin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention lets reflection read the element values; with CLASS or SOURCE retention,
 * getAnnotation would return null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = kotlin.annotation.AnnotationTarget.CLASS)
@SinceKotlin(version = "1.3")
public @interface h0_2 {

    @jvm.BinaryName(name = "bv")
    int[] bv() default {1, 0, 3};

    @jvm.BinaryName(name = "d1")
    String[] d1() default {};

    @jvm.BinaryName(name = "d2")
    String[] d2() default {};

    @jvm.BinaryName(name = "k")
    int k() default 1;

    @jvm.BinaryName(name = "mv")
    int[] mv() default {};

    @jvm.BinaryName(name = "pn")
    String pn() default "";

    @jvm.BinaryName(name = "xi")
    int xi() default 0;

    @jvm.BinaryName(name = "xs")
    String xs() default "";

    public final class a_2 {
	public a_2() {
	}

	@Deprecated(message = "Bytecode version had no significant use in Kotlin metadata and it will be removed in a future version.", level = DeprecationLevel.WARNING)
	public static void a() {
	}

	@SinceKotlin(version = "1.2")
	public static void b() {
	}

	@SinceKotlin(version = "1.1")
	public static void c() {
	}
    }
}
