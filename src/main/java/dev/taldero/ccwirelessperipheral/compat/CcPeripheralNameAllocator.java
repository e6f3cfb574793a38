/*
 * Reserves ids from CC:Tweaked's server-wide name counter through reflection, so the code needs no
 * compile-time link to its internal ServerContext. The class and its get and getNextId methods are
 * looked up once, when BridgeHolder is first touched. That outcome, methods or failure, is then
 * kept for the life of the class loader. Each call fetches the context for the server and asks for
 * the next id under "peripheral." plus the type. Every failure yields an empty result, and only
 * the first is logged.
 */
package dev.taldero.ccwirelessperipheral.compat;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

public final class CcPeripheralNameAllocator {
  private static final String SERVER_CONTEXT =
      "dan200.computercraft.shared.computer.core.ServerContext";
  private static final AtomicBoolean ERROR_REPORTED = new AtomicBoolean();

  private CcPeripheralNameAllocator() {
  }

  /** Reserves the next id for the given type from CC:Tweaked's global peripheral name allocator. */
  public static OptionalInt nextPeripheralId(final MinecraftServer server, final String type) {
    // The holder class is initialized on first access and the JVM runs that initialization once,
    // so resolution is lazy and thread-safe; a failed resolution is never retried.
    BridgeResolution resolution = BridgeHolder.RESOLUTION;
    if (!resolution.available()) {
      reportError(resolution.failure());
      return OptionalInt.empty();
    }

    try {
      Object context = resolution.bridge().getContext().invoke(null, server);
      if (context == null) {
        throw new IllegalStateException("CC:Tweaked ServerContext.get returned null");
      }

      // The counter key is the type prefixed with "peripheral.", so type "chest" draws from
      // "peripheral.chest".
      Object value = resolution.bridge().getNextId().invoke(context, "peripheral." + type);
      if (!(value instanceof Number number)) {
        throw new IllegalStateException(
            "CC:Tweaked peripheral allocator returned "
                + (value == null ? "null" : value.getClass().getName()));
      }

      int id = number.intValue();
      if (id < 0) {
        throw new IllegalStateException("CC:Tweaked peripheral allocator returned a negative id: " + id);
      }
      return OptionalInt.of(id);
    } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
      reportError(unwrap(error));
      return OptionalInt.empty();
    }
  }

  private static BridgeResolution resolveBridge() {
    try {
      // Passing false loads the class without running its static initializer.
      Class<?> contextClass = Class.forName(
          SERVER_CONTEXT,
          false,
          CcPeripheralNameAllocator.class.getClassLoader());
      return BridgeResolution.available(
          new Bridge(
              contextClass.getMethod("get", MinecraftServer.class),
              contextClass.getMethod("getNextId", String.class)));
    } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
      return BridgeResolution.failed(error);
    }
  }

  private static Throwable unwrap(final Throwable error) {
    // Method.invoke wraps whatever the target threw, so the cause is logged instead of the
    // wrapper.
    if (error instanceof final InvocationTargetException invocation && invocation.getCause() != null) {
      return invocation.getCause();
    }
    return error;
  }

  private static void reportError(final Throwable error) {
    // Only the first failure per class load is logged, whatever its kind; later ones return
    // silently.
    if (!ERROR_REPORTED.compareAndSet(false, true)) {
      return;
    }
    CCWirelessPeripheralMod.LOGGER.error(
        "Unable to access CC:Tweaked's global peripheral name allocator. New wireless links will "
            + "be rejected to avoid name collisions.",
        error);
  }

  private record Bridge(Method getContext, Method getNextId) {
  }

  private static final class BridgeHolder {
    private static final BridgeResolution RESOLUTION = resolveBridge();
  }

  private record BridgeResolution(Bridge bridge, Throwable failure) {
    static BridgeResolution available(final Bridge bridge) {
      return new BridgeResolution(bridge, null);
    }

    static BridgeResolution failed(final Throwable failure) {
      return new BridgeResolution(null, failure);
    }

    boolean available() {
      return bridge != null;
    }
  }
}
