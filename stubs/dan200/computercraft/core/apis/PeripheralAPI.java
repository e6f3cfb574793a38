// Stand-in for CC:Tweaked's dan200.computercraft.core.apis.PeripheralAPI.
package dan200.computercraft.core.apis;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.core.methods.MethodSupplier;
import dan200.computercraft.core.methods.PeripheralMethod;

import org.jspecify.annotations.Nullable;

public class PeripheralAPI implements ILuaAPI {
    private final IAPIEnvironment environment;
    private final MethodSupplier<PeripheralMethod> peripheralMethods;

    public PeripheralAPI(IAPIEnvironment environment, MethodSupplier<PeripheralMethod> peripheralMethods) {
        this.environment = environment;
        this.peripheralMethods = peripheralMethods;
    }

    @Override
    public String[] getNames() {
        return new String[]{"peripheral"};
    }

    @Override
    public void startup() {
    }

    @Override
    public void shutdown() {
    }

    /**
     * This stub treats every side as empty, so lookups give false or null and call always throws.
     * CC:Tweaked's PeripheralAPI answers from the computer's attached side peripherals.
     */
    @LuaFunction
    public final boolean isPresent(String sideName) {
        return false;
    }

    @Nullable
    @LuaFunction
    public final Object[] getType(String sideName) {
        return null;
    }

    @Nullable
    @LuaFunction
    public final Object[] hasType(String sideName, String type) {
        return null;
    }

    @Nullable
    @LuaFunction
    public final Object[] getMethods(String sideName) {
        return null;
    }

    @LuaFunction
    public final MethodResult call(ILuaContext context, IArguments args) throws LuaException {
        args.getString(0);
        throw new LuaException("No peripheral attached");
    }
}
