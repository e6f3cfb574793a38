// Stand-in for CC:Tweaked's dan200.computercraft.core.asm.MethodSupplierImpl.
package dan200.computercraft.core.asm;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.core.methods.LuaMethod;
import dan200.computercraft.core.methods.MethodSupplier;
import dan200.computercraft.core.methods.PeripheralMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public final class MethodSupplierImpl<T> implements MethodSupplier<T> {
    public static final MethodSupplier<LuaMethod> LUA_METHODS = new MethodSupplierImpl<LuaMethod>(
        invoker -> (target, context, args) -> invoker.invoke(target, context, null, args));

    public static final MethodSupplier<PeripheralMethod> PERIPHERAL_METHODS = new MethodSupplierImpl<PeripheralMethod>(
        invoker -> invoker::invoke);

    private final Function<Invoker, T> adapter;
    private final Map<Class<?>, Map<String, T>> cache = new ConcurrentHashMap<>();

    private MethodSupplierImpl(Function<Invoker, T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Map<String, T> getSelfMethods(Object object) {
        return cache.computeIfAbsent(object.getClass(), this::build);
    }

    private Map<String, T> build(Class<?> klass) {
        List<Method> methods = new ArrayList<>();
        for (Method method : klass.getMethods()) {
            if (method.isAnnotationPresent(LuaFunction.class) && !method.isBridge() && !method.isSynthetic()
                && !Modifier.isStatic(method.getModifiers())) {
                methods.add(method);
            }
        }
        methods.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));

        Map<String, T> result = new LinkedHashMap<>();
        for (Method method : methods) {
            method.trySetAccessible();
            String[] names = method.getAnnotation(LuaFunction.class).value();
            T bound = adapter.apply(new Invoker(method));
            if (names.length == 0) {
                result.putIfAbsent(method.getName(), bound);
            } else {
                for (String name : names) {
                    result.putIfAbsent(name, bound);
                }
            }
        }
        return Collections.unmodifiableMap(result);
    }

    private static String typeName(@Nullable Object value) {
        if (value == null) {
            return "nil";
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Number) {
            return "number";
        }
        if (value instanceof Map) {
            return "table";
        }
        return "userdata";
    }

    private static LuaException badArgument(int index, String expected, @Nullable Object actual) {
        return new LuaException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + typeName(actual) + ")");
    }

    private static Number number(IArguments args, int index, boolean finite) throws LuaException {
        Object value = args.get(index);
        if (!(value instanceof Number number)) {
            throw badArgument(index, "number", value);
        }
        if (finite && !Double.isFinite(number.doubleValue())) {
            throw new LuaException("bad argument #" + (index + 1) + " (number expected, got "
                + (Double.isNaN(number.doubleValue()) ? "nan" : "inf") + ")");
        }
        return number;
    }

    private static final class Invoker {
        private final Method method;
        private final Class<?>[] parameters;

        private Invoker(Method method) {
            this.method = method;
            this.parameters = method.getParameterTypes();
        }

        MethodResult invoke(Object target, ILuaContext context, @Nullable IComputerAccess computer, IArguments args)
            throws LuaException {
            Object[] values = new Object[parameters.length];
            int argIndex = 0;
            for (int i = 0; i < parameters.length; i++) {
                Class<?> type = parameters[i];
                if (type == IComputerAccess.class) {
                    values[i] = computer;
                } else if (type == ILuaContext.class) {
                    values[i] = context;
                } else if (type == IArguments.class) {
                    values[i] = args;
                } else {
                    values[i] = read(type, args, argIndex++);
                }
            }

            Object result;
            try {
                result = method.invoke(target, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof LuaException luaException) {
                    throw luaException;
                }
                if (cause instanceof RuntimeException runtimeException) {
                    throw runtimeException;
                }
                if (cause instanceof Error error) {
                    throw error;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot call " + method, e);
            }

            Class<?> returnType = method.getReturnType();
            if (returnType == void.class) {
                return MethodResult.of();
            }
            if (returnType == MethodResult.class) {
                return result == null ? MethodResult.of() : (MethodResult) result;
            }
            if (returnType == Object[].class) {
                return MethodResult.of((Object[]) result);
            }
            return MethodResult.of(result);
        }

        private static @Nullable Object read(Class<?> type, IArguments args, int index) throws LuaException {
            Object value = args.get(index);
            if (type == Object.class) {
                return value;
            }
            if (type == String.class) {
                if (!(value instanceof String)) {
                    throw badArgument(index, "string", value);
                }
                return value;
            }
            if (type == boolean.class || type == Boolean.class) {
                if (!(value instanceof Boolean)) {
                    throw badArgument(index, "boolean", value);
                }
                return value;
            }
            if (type == int.class || type == Integer.class) {
                return number(args, index, true).intValue();
            }
            if (type == long.class || type == Long.class) {
                return number(args, index, true).longValue();
            }
            if (type == double.class || type == Double.class) {
                return number(args, index, false).doubleValue();
            }
            throw new IllegalStateException("Unsupported @LuaFunction parameter type " + type.getName());
        }
    }
}
