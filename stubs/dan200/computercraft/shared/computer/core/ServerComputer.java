// Stand-in for CC:Tweaked's dan200.computercraft.shared.computer.core.ServerComputer.
package dan200.computercraft.shared.computer.core;

import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.ILuaAPIFactory;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.ObjectArguments;
import dan200.computercraft.core.apis.IAPIEnvironment;
import dan200.computercraft.core.apis.PeripheralAPI;
import dan200.computercraft.core.asm.MethodSupplierImpl;
import dan200.computercraft.core.methods.LuaMethod;
import dan200.computercraft.impl.ApiFactories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public class ServerComputer {
    private final int computerID;
    private final Environment environment = new Environment();
    private final List<ILuaAPI> apis = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private ServerLevel level;
    private BlockPos position;
    private boolean on;

    public ServerComputer(ServerLevel level, BlockPos position, int computerID) {
        this.level = level;
        this.position = position;
        this.computerID = computerID;
    }

    public int getID() {
        return computerID;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return position;
    }

    public void setPosition(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.position = pos;
    }

    /**
     * Starting is synchronous here: the APIs are created and started before turnOn returns, while
     * CC:Tweaked queues the start for its computer thread and boots a Lua machine.
     */
    public void turnOn() {
        if (on) {
            return;
        }
        clearQueuedEvents();
        apis.add(new PeripheralAPI(environment, MethodSupplierImpl.PERIPHERAL_METHODS));
        for (ILuaAPIFactory factory : ApiFactories.getAll()) {
            ILuaAPI api = factory.create(environment);
            if (api != null) {
                apis.add(api);
            }
        }
        on = true;
        List.copyOf(apis).forEach(ILuaAPI::startup);
    }

    public void tickServer() {
        List.copyOf(apis).forEach(ILuaAPI::update);
    }

    public void shutdown() {
        List.copyOf(apis).forEach(ILuaAPI::shutdown);
        apis.clear();
        on = false;
    }

    /**
     * Events are only collected in a list for inspection here, while CC:Tweaked hands them to the
     * running Lua program.
     */
    public synchronized void queueEvent(String event, @Nullable Object[] arguments) {
        if (on) {
            Object[] entry = new Object[1 + (arguments == null ? 0 : arguments.length)];
            entry[0] = event;
            if (arguments != null) {
                System.arraycopy(arguments, 0, entry, 1, arguments.length);
            }
            events.add(entry);
        }
    }

    public synchronized List<Object[]> getQueuedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clearQueuedEvents() {
        events.clear();
    }

    /**
     * Invokes an API method straight from Java instead of running Lua; the error texts only mimic
     * what Lua reports for a missing global or field.
     */
    public Object[] call(String global, String function, Object... args) throws LuaException {
        for (ILuaAPI api : List.copyOf(apis)) {
            if (Arrays.asList(api.getNames()).contains(global)) {
                LuaMethod method = MethodSupplierImpl.LUA_METHODS.getSelfMethods(api).get(function);
                if (method == null) {
                    throw new LuaException("attempt to call field '" + function + "' (a nil value)");
                }
                Object[] values = method.apply(api, new ILuaContext() {
                }, new ObjectArguments(args)).getResult();
                return values == null ? new Object[0] : values;
            }
        }
        throw new LuaException("attempt to index global '" + global + "' (a nil value)");
    }

    private final class Environment implements IAPIEnvironment, IComputerSystem {
        @Override
        public int getComputerID() {
            return computerID;
        }

        @Override
        public int getID() {
            return computerID;
        }

        @Override
        public String getAttachmentName() {
            return "computer";
        }

        @Override
        public void queueEvent(String event, @Nullable Object... arguments) {
            ServerComputer.this.queueEvent(event, arguments);
        }

        @Override
        public ServerLevel getLevel() {
            return level;
        }

        @Override
        public BlockPos getPosition() {
            return position;
        }
    }
}
