/*
 * Class annotation, readable at runtime, with which providers choose which parts of the
 * surrounding message row to show; by default every part shows except tips.
 */
package cc.obnovo.im.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageElementProviderLayoutRule {
    boolean showAvatar() default true;

    boolean showName() default true;

    boolean showStatus() default true;

    boolean showTips() default false;

    boolean showTime() default true;
}
