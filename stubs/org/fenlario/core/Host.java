// Host stand-in: boot. One Spring context of the host's beans and the plug-in's bean file, with annotation config;
// every @GlobalPropertyDefinition class gets its @GlobalProperty fields from the system property of
// that name, else the default; then every Component bean is started.
package org.fenlario.core;

import java.lang.reflect.Field;
import java.util.List;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.EventFacadeImpl;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.plugin.PluginManager;
import org.fenlario.header.Component;
import org.fenlario.iam2.IAM2Manager;

public class Host {
    private static GenericXmlApplicationContext context;

    /**
     * Boots once; a second call gives the same context.
     */
    public static synchronized GenericXmlApplicationContext boot() {
        if (context != null) {
            return context;
        }
        setGlobalProperties();
        GenericXmlApplicationContext ctx = new GenericXmlApplicationContext();
        AnnotationConfigUtils.registerAnnotationConfigProcessors(ctx);
        for (Class<?> bean : List.of(DatabaseFacade.class, PluginRegistry.class, CloudBus.class, EventFacadeImpl.class,
                PluginManager.class, IAM2Manager.class)) {
            ctx.registerBean(bean);
        }
        ctx.load("classpath:sso.xml");
        ctx.refresh();
        for (Component component : ctx.getBeansOfType(Component.class).values()) {
            component.start();
            System.out.println("host: started " + component.getClass().getSimpleName());
        }
        context = ctx;
        return ctx;
    }

    private static void setGlobalProperties() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(GlobalPropertyDefinition.class));
        for (BeanDefinition definition : scanner.findCandidateComponents("org.fenlario")) {
            for (Field field : ClassUtils.resolveClassName(definition.getBeanClassName(), null).getFields()) {
                GlobalProperty property = field.getAnnotation(GlobalProperty.class);
                if (property != null) {
                    String value = System.getProperty(property.name(), property.defaultValue());
                    ReflectionUtils.setField(field, null, new SimpleTypeConverter().convertIfNecessary(value, field.getType()));
                }
            }
        }
    }
}
