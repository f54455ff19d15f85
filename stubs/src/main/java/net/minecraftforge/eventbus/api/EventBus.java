// Stand-in for Forge's event bus: dispatches each posted event to every listener of its type. A bus
// built with a base type (a mod's bus takes only IModBusEvent) refuses a listener of any other event.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Class<?> baseType;

    public EventBus() {
        this(Event.class);
    }

    public EventBus(Class<?> baseType) {
        this.baseType = baseType;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // A @SubscribeEvent method whose static-ness does not match the target is skipped
            // silently here, while Forge throws IllegalArgumentException for it.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + method);
            }
            requireBaseType(method.getParameterTypes()[0], "Method " + method + " has @SubscribeEvent annotation, but");
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("Cannot tell the event type of " + listener);
        }
        requireBaseType(type, "Listener for event " + type.getName());
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    private void requireBaseType(Class<?> type, String listener) {
        if (!baseType.isAssignableFrom(type)) {
            throw new IllegalArgumentException(listener + " takes an argument that is not a subtype of the base type "
                    + baseType.getName());
        }
    }

    @Override
    public boolean post(Event event) {
        // Handlers run in the order they were added, while Forge sorts them by EventPriority
        // first.
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.handler().accept(event);
            }
        }
        // Always false in this stub, while Forge returns whether the event ended up cancelled.
        return false;
    }
}
