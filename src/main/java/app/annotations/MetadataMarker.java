/*
 * Documented marker annotation with no elements, kept at run time and also meta-annotated with
 * qualifiers.AnnotationQualifier.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@qualifiers.AnnotationQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataMarker {}
