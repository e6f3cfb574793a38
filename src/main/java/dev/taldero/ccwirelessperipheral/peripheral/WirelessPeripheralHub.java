/*
 * Holds, for each computer attached to the hub, a map from link name to RemotePeripheral built
 * from WirelessPeripheralManager.resolveAll(computerId). attach builds that map and queues a
 * peripheral event per link, and detach tears it down with detach events. refreshAttachedComputers
 * diffs each map against the current links. The Lua functions read the map, or build unattached
 * wrappers from the live links for a computer that is not attached. Every read or write of
 * attached happens while holding its lock.
 */
package dev.taldero.ccwirelessperipheral.peripheral;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.core.methods.MethodSupplier;
import dan200.computercraft.core.methods.PeripheralMethod;

import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * Peripheral hub exposing one computer's wirelessly linked peripherals, speaking the same remote protocol as a
 * wired modem so CraftOS's peripheral API lists and calls them by their link names.
 */
public final class WirelessPeripheralHub implements IPeripheral {
    private static final String TYPE = "peripheral_hub";

    private final MinecraftServer server;
    private final int computerId;
    private final MethodSupplier<PeripheralMethod> peripheralMethods;
    /**
     * Keyed by identity, so two access objects that compare equal still get separate maps. Inner
     * maps keep link order for getNamesRemote.
     */
    private final Map<IComputerAccess, Map<String, RemotePeripheral>> attached = new IdentityHashMap<>();

    public WirelessPeripheralHub(MinecraftServer server, int computerId, MethodSupplier<PeripheralMethod> peripheralMethods) {
        this.server = Objects.requireNonNull(server, "server");
        this.computerId = computerId;
        this.peripheralMethods = Objects.requireNonNull(peripheralMethods, "peripheralMethods");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Only this very instance is equal, so a newly built hub for the same computer is never
        // taken for this one.
        return this == other;
    }

    @Override
    public void attach(IComputerAccess computer) {
        // Links are resolved before taking the lock, so the lock is not held during the manager
        // lookup.
        Map<String, IPeripheral> current = WirelessPeripheralManager.resolveAll(computerId);
        synchronized (attached) {
            // A second attach of the same access object does nothing, so no duplicate peripheral
            // events are queued.
            if (attached.containsKey(computer)) {
                return;
            }
            Map<String, RemotePeripheral> remotes = new LinkedHashMap<>();
            attached.put(computer, remotes);
            for (Map.Entry<String, IPeripheral> entry : current.entrySet()) {
                RemotePeripheral remote = new RemotePeripheral(computer, entry.getKey(), entry.getValue());
                remotes.put(entry.getKey(), remote);
                remote.attach(true);
            }
        }
    }

    @Override
    public void detach(IComputerAccess computer) {
        synchronized (attached) {
            // Removing first means a repeated detach finds null and returns without queuing a
            // second round of detach events.
            Map<String, RemotePeripheral> remotes = attached.remove(computer);
            if (remotes == null) {
                return;
            }
            for (RemotePeripheral remote : remotes.values()) {
                remote.detach(true);
            }
        }
    }

    /**
     * Brings every attached computer's remote peripherals in line with the computer's current links.
     */
    public void refreshAttachedComputers() {
        Map<String, IPeripheral> current = WirelessPeripheralManager.resolveAll(computerId);
        synchronized (attached) {
            for (Map.Entry<IComputerAccess, Map<String, RemotePeripheral>> computerEntry : attached.entrySet()) {
                refresh(computerEntry.getKey(), computerEntry.getValue(), current);
            }
        }
    }

    /**
     * Diffs one computer's map against current. Example: remotes {a→P1, b→P2} and current {b→P2′,
     * c→P3}, with P2′ equal to P2. a gets a detach event, b is moved to P2′ without events, c is
     * attached with an event, and the map ends as {b, c} in current's order.
     */
    private void refresh(IComputerAccess computer, Map<String, RemotePeripheral> remotes, Map<String, IPeripheral> current) {
        Map<String, RemotePeripheral> swapped = new LinkedHashMap<>();
        // A copy is iterated because entries are removed from remotes inside the loop.
        for (RemotePeripheral remote : List.copyOf(remotes.values())) {
            IPeripheral peripheral = current.get(remote.name);
            // The very same instance keeps its existing wrapper and attachment untouched.
            if (peripheral == remote.peripheral) {
                continue;
            }
            remotes.remove(remote.name);
            // A null here means the link is gone. A peripheral that is not equal counts as a
            // different device, so both take the detach-with-event path.
            if (peripheral != null && samePeripheral(remote.peripheral, peripheral)) {
                // Same peripheral behind a new instance: move over quietly.
                remote.detach(false);
                RemotePeripheral replacement = new RemotePeripheral(computer, remote.name, peripheral);
                replacement.attach(false);
                swapped.put(remote.name, replacement);
            } else {
                remote.detach(true);
            }
        }

        // Kept wrappers, swapped wrappers and new ones are merged in current's iteration order, so
        // names come back in link order.
        Map<String, RemotePeripheral> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, IPeripheral> entry : current.entrySet()) {
            String name = entry.getKey();
            RemotePeripheral remote = remotes.get(name);
            if (remote == null) {
                remote = swapped.get(name);
            }
            if (remote == null) {
                remote = new RemotePeripheral(computer, name, entry.getValue());
                remote.attach(true);
            }
            ordered.put(name, remote);
        }
        // The map is refilled in place because it is the instance stored in attached for this
        // computer.
        remotes.clear();
        remotes.putAll(ordered);
    }

    private static boolean samePeripheral(IPeripheral previous, IPeripheral next) {
        try {
            // Both directions are tried, since either side's equals may recognise the other. An
            // equals that throws counts as different instead of aborting the refresh.
            return previous.equals(next) || next.equals(previous);
        } catch (RuntimeException error) {
            return false;
        }
    }

    @LuaFunction
    public final Collection<String> getNamesRemote(IComputerAccess computer) {
        // Returns a list copy of a snapshot, so later attach or refresh changes do not alter what
        // Lua received.
        return new ArrayList<>(remotes(computer).keySet());
    }

    @LuaFunction
    public final boolean isPresentRemote(IComputerAccess computer, String name) {
        return remote(computer, name) != null;
    }

    @LuaFunction
    public final @Nullable Object[] getTypeRemote(IComputerAccess computer, String name) {
        RemotePeripheral remote = remote(computer, name);
        // A missing name gives null, which reaches Lua as nil, not an error.
        return remote == null ? null : remote.types();
    }

    @LuaFunction
    public final @Nullable Object[] hasTypeRemote(IComputerAccess computer, String name, String type) {
        RemotePeripheral remote = remote(computer, name);
        return remote == null ? null : new Object[]{remote.hasType(type)};
    }

    @LuaFunction
    public final @Nullable Collection<String> getMethodsRemote(IComputerAccess computer, String name) {
        RemotePeripheral remote = remote(computer, name);
        return remote == null ? null : new ArrayList<>(remote.methods().keySet());
    }

    @LuaFunction
    public final MethodResult callRemote(IComputerAccess computer, ILuaContext context, IArguments arguments)
        throws LuaException {
        // Both leading arguments must be strings; getString raises a LuaException for anything
        // else.
        String remoteName = arguments.getString(0);
        String methodName = arguments.getString(1);
        RemotePeripheral remote = remote(computer, remoteName);
        if (remote == null) {
            throw new LuaException("No peripheral: " + remoteName);
        }
        // drop(2) strips the name and method, so the target method sees only its own arguments.
        return remote.call(context, methodName, arguments.drop(2));
    }

    private Map<String, RemotePeripheral> remotes(IComputerAccess computer) {
        synchronized (attached) {
            Map<String, RemotePeripheral> remotes = attached.get(computer);
            if (remotes != null) {
                // A copy is returned so callers can iterate after the lock is released.
                return new LinkedHashMap<>(remotes);
            }
        }

        // Not attached (yet): answer from the live links without attaching anything.
        Map<String, RemotePeripheral> remotes = new LinkedHashMap<>();
        for (Map.Entry<String, IPeripheral> entry : WirelessPeripheralManager.resolveAll(computerId).entrySet()) {
            remotes.put(entry.getKey(), new RemotePeripheral(computer, entry.getKey(), entry.getValue()));
        }
        return remotes;
    }

    private @Nullable RemotePeripheral remote(IComputerAccess computer, String name) {
        synchronized (attached) {
            Map<String, RemotePeripheral> remotes = attached.get(computer);
            if (remotes != null) {
                return remotes.get(name);
            }
        }

        // Every call resolves all links to find one name, and builds a new wrapper whose method
        // table is then looked up again.
        IPeripheral peripheral = WirelessPeripheralManager.resolveAll(computerId).get(name);
        return peripheral == null ? null : new RemotePeripheral(computer, name, peripheral);
    }

    /**
     * One linked peripheral as seen by one computer attached to the hub, attached under its link name.
     */
    private final class RemotePeripheral implements IComputerAccess {
        private final IComputerAccess computer;
        private final String name;
        private final IPeripheral peripheral;
        /**
         * Filled on first use by methods() and kept for the wrapper's lifetime.
         */
        private @Nullable Map<String, PeripheralMethod> methods;

        private RemotePeripheral(IComputerAccess computer, String name, IPeripheral peripheral) {
            this.computer = computer;
            this.name = name;
            this.peripheral = peripheral;
        }

        private void attach(boolean queueEvent) {
            // The peripheral is attached before the event is queued, so a program reacting to the
            // event finds it already attached.
            peripheral.attach(this);
            if (queueEvent) {
                computer.queueEvent("peripheral", name);
            }
        }

        private void detach(boolean queueEvent) {
            peripheral.detach(this);
            if (queueEvent) {
                computer.queueEvent("peripheral_detach", name);
            }
        }

        private Object[] types() {
            Set<String> additionalTypes = peripheral.getAdditionalTypes();
            // The primary type always comes first. For example, type "inventory" with no
            // additional types gives {"inventory"}.
            Object[] types = new Object[1 + additionalTypes.size()];
            types[0] = peripheral.getType();
            int i = 1;
            for (String type : additionalTypes) {
                types[i++] = type;
            }
            return types;
        }

        private boolean hasType(String type) {
            return peripheral.getType().equals(type) || peripheral.getAdditionalTypes().contains(type);
        }

        /**
         * Synchronized on this wrapper, so concurrent first calls store a single method map.
         */
        private synchronized Map<String, PeripheralMethod> methods() {
            if (methods == null) {
                methods = peripheralMethods.getSelfMethods(peripheral);
            }
            return methods;
        }

        private MethodResult call(ILuaContext context, String methodName, IArguments arguments) throws LuaException {
            PeripheralMethod method = methods().get(methodName);
            if (method == null) {
                throw new LuaException("No such method " + methodName);
            }
            // This wrapper is passed as the computer access, so the peripheral sees the link name
            // and its events reach the real computer.
            return method.apply(peripheral, context, this, arguments);
        }

        @Override
        public int getID() {
            return computer.getID();
        }

        @Override
        public void queueEvent(String event, @Nullable Object... arguments) {
            // Events are forwarded unchanged, with no link name added to their arguments.
            computer.queueEvent(event, arguments);
        }

        @Override
        public String getAttachmentName() {
            return name;
        }
    }
}
