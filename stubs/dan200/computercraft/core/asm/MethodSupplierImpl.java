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
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class MethodSupplierImpl<T> implements MethodSupplier<T> {
    public static final MethodSupplier<LuaMethod> LUA_METHODS = new MethodSupplierImpl<LuaMethod>(
        method -> (target, context, args) -> invoke(method, target, context, null, args));

    public static final MethodSupplier<PeripheralMethod> PERIPHERAL_METHODS = new MethodSupplierImpl<PeripheralMethod>(
        method -> (target, context, computer, args) -> invoke(method, target, context, computer, args));

    private final Function<Method, T> adapter;
    private final Map<Class<?>, Map<String, T>> cache = new ConcurrentHashMap<>();

    private MethodSupplierImpl(Function<Method, T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Map<String, T> getSelfMethods(Object object) {
        return cache.computeIfAbsent(object.getClass(), klass -> {
            Map<String, T> result = new TreeMap<>();
            for (Method method : klass.getMethods()) {
                LuaFunction function = method.getAnnotation(LuaFunction.class);
                if (function != null && !method.isBridge()) {
                    T bound = adapter.apply(method);
                    for (String name : function.value().length == 0 ? new String[]{method.getName()} : function.value()) {
                        result.put(name, bound);
                    }
                }
            }
            return result;
        });
    }

    private static MethodResult invoke(Method method, Object target, ILuaContext context, IComputerAccess computer,
        IArguments args) throws LuaException {
        Class<?>[] parameters = method.getParameterTypes();
        Object[] values = new Object[parameters.length];
        int index = 0;
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type = parameters[i];
            values[i] = type == IComputerAccess.class ? computer : type == ILuaContext.class ? context
                : type == IArguments.class ? args : read(type, args, index++);
        }
        Object result;
        try {
            result = method.invoke(target, values);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof LuaException error) {
                throw error;
            }
            throw e.getCause() instanceof RuntimeException error ? error : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Class<?> returnType = method.getReturnType();
        return returnType == void.class || result == null && returnType == MethodResult.class ? MethodResult.of()
            : result instanceof MethodResult methodResult ? methodResult
            : returnType == Object[].class ? MethodResult.of((Object[]) result) : MethodResult.of(result);
    }

    /**
     * Only String, int, long, double and boolean parameters are checked and converted in this
     * stub. Any other parameter type gets the raw argument unchecked, whereas CC:Tweaked also
     * converts types such as Optional and Map.
     */
    private static Object read(Class<?> type, IArguments args, int index) throws LuaException {
        Object value = args.get(index);
        if (type == String.class) {
            return args.getString(index);
        }
        if (type == int.class || type == long.class || type == double.class) {
            if (!(value instanceof Number number)) {
                throw new LuaException("bad argument #" + (index + 1) + " (number expected)");
            }
            if (type == int.class) {
                return number.intValue();
            }
            return type == long.class ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        if (type == boolean.class && !(value instanceof Boolean)) {
            throw new LuaException("bad argument #" + (index + 1) + " (boolean expected)");
        }
        return value;
    }
}
