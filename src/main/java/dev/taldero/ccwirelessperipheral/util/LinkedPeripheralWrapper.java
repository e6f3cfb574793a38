/*
 * Reads a peripheral's type, additional types and Lua method table once at construction. Type and
 * method queries are then answered from those fields, and calls are dispatched through the table
 * with the wrapper itself as the computer access. The computer ID and queued events go through the
 * API environment, and the side string is reported as the attachment name.
 */
package dev.taldero.ccwirelessperipheral.util;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.core.apis.IAPIEnvironment;
import dan200.computercraft.core.methods.MethodSupplier;
import dan200.computercraft.core.methods.PeripheralMethod;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * A peripheral attached to a computer on a side, wrapped the way CC:Tweaked's {@code PeripheralAPI} wraps the
 * peripheral on each side: the wrapper is the peripheral's {@link IComputerAccess}.
 */
public final class LinkedPeripheralWrapper implements IComputerAccess {
    private final IAPIEnvironment environment;
    private final IPeripheral peripheral;
    private final String side;
    private final String type;
    private final Set<String> additionalTypes;
    private final Map<String, PeripheralMethod> methods;

    public LinkedPeripheralWrapper(
        IAPIEnvironment environment,
        MethodSupplier<PeripheralMethod> peripheralMethods,
        IPeripheral peripheral,
        String side
    ) {
        this.environment = Objects.requireNonNull(environment, "environment");
        this.peripheral = Objects.requireNonNull(peripheral, "peripheral");
        this.side = Objects.requireNonNull(side, "side");
        // A peripheral whose type is null fails construction here with that message. A type that
        // changes later is not seen.
        type = Objects.requireNonNull(peripheral.getType(), "Peripheral type cannot be null");
        additionalTypes = peripheral.getAdditionalTypes();
        // The method table is looked up once here, so call does a single map lookup per call.
        methods = peripheralMethods.getSelfMethods(peripheral);
    }

    public void attach() {
        peripheral.attach(this);
    }

    public void detach() {
        peripheral.detach(this);
    }

    public boolean isFor(IPeripheral other) {
        // Matches by identity only, so an equal but distinct peripheral instance is not
        // recognised.
        return peripheral == other;
    }

    public Object[] typesArray() {
        // The primary type goes in slot 0, followed by the additional types in the set's iteration
        // order.
        Object[] types = new Object[1 + additionalTypes.size()];
        types[0] = type;
        int i = 1;
        for (String additionalType : additionalTypes) {
            types[i++] = additionalType;
        }
        return types;
    }

    public boolean hasType(String candidate) {
        return type.equals(candidate) || additionalTypes.contains(candidate);
    }

    public Collection<String> getMethods() {
        // Returns an unmodifiable copy, so callers cannot alter the method table.
        return List.copyOf(methods.keySet());
    }

    public MethodResult call(ILuaContext context, String method, IArguments args) throws LuaException {
        PeripheralMethod peripheralMethod = methods.get(method);
        if (peripheralMethod == null) {
            throw new LuaException("No such method " + method);
        }
        // Passing this as the access routes the peripheral's events to the environment and reports
        // side as its attachment name.
        return peripheralMethod.apply(peripheral, context, this, args);
    }

    @Override
    public int getID() {
        return environment.getComputerID();
    }

    @Override
    public void queueEvent(String event, @Nullable Object... arguments) {
        environment.queueEvent(event, arguments);
    }

    @Override
    public String getAttachmentName() {
        return side;
    }
}
