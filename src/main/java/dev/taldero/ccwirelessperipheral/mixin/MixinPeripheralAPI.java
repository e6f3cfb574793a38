/*
 * Mixes into ComputerCraft's PeripheralAPI so that a computer with wireless links sees an extra
 * peripheral named "inside". Every injected query (names, presence, type, methods, call) goes
 * through ccwp$getHubWrapper. That method builds a WirelessPeripheralHub and its wrapper on
 * demand, or tears both down when the computer has no active source or no links. startup registers
 * a refresh callback with HubLifecycleRegistry under the computer ID, and shutdown unregisters
 * that same callback and detaches the hub. For any name other than "inside", the query falls
 * through to the normal PeripheralAPI behaviour.
 */
package dev.taldero.ccwirelessperipheral.mixin;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.core.apis.IAPIEnvironment;
import dan200.computercraft.core.apis.PeripheralAPI;
import dan200.computercraft.core.methods.MethodSupplier;

import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.peripheral.WirelessPeripheralHub;
import dev.taldero.ccwirelessperipheral.runtime.ActiveComputerRegistry;
import dev.taldero.ccwirelessperipheral.runtime.HubLifecycleRegistry;
import dev.taldero.ccwirelessperipheral.util.LinkedPeripheralWrapper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PeripheralAPI.class, remap = false)
public abstract class MixinPeripheralAPI {
    @Shadow
    @Final
    private IAPIEnvironment environment;

    @Shadow
    @Final
    private MethodSupplier peripheralMethods;

    @Unique
    private LinkedPeripheralWrapper ccwp$hubWrapper;

    @Unique
    private WirelessPeripheralHub ccwp$hubPeripheral;

    /**
     * Cached so that the same Runnable instance is passed to both register at startup and
     * unregister at shutdown.
     */
    @Unique
    private Runnable ccwp$refreshCallback;

    @Inject(method = "startup", at = @At("RETURN"))
    private void ccwp$startup(CallbackInfo ci) {
        HubLifecycleRegistry.register(environment.getComputerID(), ccwp$getRefreshCallback());
        // Runs right after registration, so a computer that already has links gets its hub built
        // and its attached computers refreshed at startup.
        ccwp$refreshHub();
    }

    @Inject(method = "getNames", at = @At("RETURN"), cancellable = true)
    private void ccwp$getNames(CallbackInfoReturnable<String[]> cir) {
        LinkedPeripheralWrapper wrapper = ccwp$getHubWrapper();
        // With no hub the original name list is returned untouched.
        if (wrapper == null) {
            return;
        }

        // A LinkedHashSet keeps the original order and drops a duplicate. For example, ["left"]
        // becomes ["left","inside"], while ["left","inside"] stays as it is.
        Set<String> names = new LinkedHashSet<>();
        String[] original = cir.getReturnValue();
        if (original != null) {
            for (String name : original) {
                names.add(name);
            }
        }
        names.add("inside");
        cir.setReturnValue(names.toArray(String[]::new));
    }

    @Inject(method = "shutdown", at = @At("HEAD"))
    private void ccwp$shutdown(CallbackInfo ci) {
        // Injected at HEAD, so the callback is removed and the hub detached before PeripheralAPI's
        // own shutdown runs.
        HubLifecycleRegistry.unregister(environment.getComputerID(), ccwp$getRefreshCallback());
        ccwp$detachHub();
    }

    @Inject(method = "isPresent", at = @At("HEAD"), cancellable = true)
    private void ccwp$isPresent(String name, CallbackInfoReturnable<Boolean> cir) {
        // Only overrides the result when the hub exists; otherwise the original isPresent decides,
        // which also covers a real peripheral named "inside".
        if ("inside".equals(name) && ccwp$getHubWrapper() != null) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getType", at = @At("HEAD"), cancellable = true)
    private void ccwp$getType(String name, CallbackInfoReturnable<Object[]> cir) {
        LinkedPeripheralWrapper wrapper = "inside".equals(name) ? ccwp$getHubWrapper() : null;
        if (wrapper != null) {
            cir.setReturnValue(wrapper.typesArray());
        }
    }

    @Inject(method = "hasType", at = @At("HEAD"), cancellable = true)
    private void ccwp$hasType(String name, String type, CallbackInfoReturnable<Object[]> cir) {
        LinkedPeripheralWrapper wrapper = "inside".equals(name) ? ccwp$getHubWrapper() : null;
        if (wrapper != null) {
            // The boolean is wrapped in a one-element array because the result is returned to Lua
            // as a list of values.
            cir.setReturnValue(new Object[]{wrapper.hasType(type)});
        }
    }

    @Inject(method = "getMethods", at = @At("HEAD"), cancellable = true)
    private void ccwp$getMethods(String name, CallbackInfoReturnable<Object[]> cir) {
        LinkedPeripheralWrapper wrapper = "inside".equals(name) ? ccwp$getHubWrapper() : null;
        if (wrapper != null) {
            cir.setReturnValue(new Object[]{wrapper.getMethods()});
        }
    }

    @Inject(method = "call", at = @At("HEAD"), cancellable = true)
    private void ccwp$call(ILuaContext context, IArguments args, CallbackInfoReturnable<MethodResult> cir)
        throws LuaException {
        // Argument 0 is the peripheral name and argument 1 the method name. drop(2) forwards only
        // the remaining arguments to the hub method.
        String name = args.getString(0);
        if (!"inside".equals(name)) {
            return;
        }

        LinkedPeripheralWrapper wrapper = ccwp$getHubWrapper();
        if (wrapper == null) {
            return;
        }

        String methodName = args.getString(1);
        // The wrapper's MethodResult has its error level adjusted by one and replaces the original
        // call result.
        cir.setReturnValue(wrapper.call(context, methodName, args.drop(2)).adjustError(1));
    }

    @Unique
    private Runnable ccwp$getRefreshCallback() {
        if (ccwp$refreshCallback == null) {
            ccwp$refreshCallback = this::ccwp$refreshHub;
        }
        return ccwp$refreshCallback;
    }

    @Unique
    private void ccwp$refreshHub() {
        LinkedPeripheralWrapper wrapper = ccwp$getHubWrapper();
        // getHubWrapper sets ccwp$hubPeripheral whenever it returns non-null, so the refresh
        // happens only while links exist.
        if (wrapper != null && ccwp$hubPeripheral != null) {
            ccwp$hubPeripheral.refreshAttachedComputers();
        }
    }

    @Unique
    private LinkedPeripheralWrapper ccwp$getHubWrapper() {
        // Link state is re-checked on every query. As soon as the source disappears or the last
        // link is removed, the hub is detached and "inside" vanishes from all queries.
        ActiveComputerRegistry.ActiveComputer source = WirelessPeripheralManager.activeSource(environment.getComputerID())
            .orElse(null);
        if (source == null || !WirelessPeripheralManager.hasLinks(source.level().getServer(), environment.getComputerID())) {
            ccwp$detachHub();
            return null;
        }

        // The hub is built once and reused until ccwp$detachHub clears it.
        if (ccwp$hubPeripheral == null) {
            ccwp$hubPeripheral = new WirelessPeripheralHub(source.level().getServer(), environment.getComputerID(),
                peripheralMethods);
        }

        // An existing wrapper is kept only if it wraps the current hub. Otherwise the old wrapper
        // is detached before a new one is attached, so at most one wrapper is attached at a time.
        if (ccwp$hubWrapper != null && ccwp$hubWrapper.isFor(ccwp$hubPeripheral)) {
            return ccwp$hubWrapper;
        }

        if (ccwp$hubWrapper != null) {
            ccwp$hubWrapper.detach();
        }

        ccwp$hubWrapper = new LinkedPeripheralWrapper(environment, peripheralMethods, ccwp$hubPeripheral, "inside");
        ccwp$hubWrapper.attach();
        return ccwp$hubWrapper;
    }

    @Unique
    private void ccwp$detachHub() {
        if (ccwp$hubWrapper != null) {
            ccwp$hubWrapper.detach();
            ccwp$hubWrapper = null;
        }
        // Clearing both fields makes the next ccwp$getHubWrapper call build a fresh hub and
        // wrapper.
        ccwp$hubPeripheral = null;
    }
}
