/*
 * Reads a ComputerCraft computer's numeric id from a block entity through reflection. isComputer
 * decides eligibility by walking the superclass chain by name. lookup only calls getComputerID.
 * lookupOrCreate does the same, and when the id is still negative it calls createServerComputer
 * and reads getID from the object returned. Method lookups are cached per concrete class in
 * ClassValue instances, failures included. Problems are logged once per type, operation and
 * exception class, and outcomes come back as LookupResult statuses rather than exceptions.
 */
package dev.taldero.ccwirelessperipheral.compat;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public final class ComputerIdentityResolver {
  private static final String ABSTRACT_COMPUTER_BLOCK_ENTITY =
      "dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity";
  /**
   * Holds the type, operation and exception-class keys already logged; the concurrent set lets
   * several threads report without logging a key twice.
   */
  private static final Set<String> REPORTED_COMPATIBILITY_ERRORS = ConcurrentHashMap.newKeySet();
  /**
   * ClassValue caches one resolution per concrete class, including a failure, so a class missing
   * either method is not looked up again.
   */
  private static final ClassValue<AccessorResolution> COMPUTER_ACCESSORS =
      new ClassValue<>() {
        @Override
        protected AccessorResolution computeValue(final Class<?> type) {
          try {
            return AccessorResolution.available(
                new ComputerAccessors(
                    type.getMethod("getComputerID"),
                    type.getMethod("createServerComputer")));
          } catch (ReflectiveOperationException | RuntimeException error) {
            return AccessorResolution.failed(error);
          }
        }
      };
  /**
   * Resolved on the runtime class of the object createServerComputer returns, not on the block
   * entity.
   */
  private static final ClassValue<MethodResolution> SERVER_COMPUTER_ID_ACCESSORS =
      new ClassValue<>() {
        @Override
        protected MethodResolution computeValue(final Class<?> type) {
          try {
            return MethodResolution.available(type.getMethod("getID"));
          } catch (ReflectiveOperationException | RuntimeException error) {
            return MethodResolution.failed(error);
          }
        }
      };

  private ComputerIdentityResolver() {
  }

  /**
   * Examines a block entity without creating or persisting a computer identifier.
   *
   * @param blockEntity the live block entity to inspect, may be null
   * @return found, unassigned, non-computer, or compatibility-error state
   */
  public static LookupResult lookup(@Nullable final BlockEntity blockEntity) {
    if (!isComputer(blockEntity)) {
      return LookupResult.notComputer();
    }

    // isComputer has returned true, so blockEntity is non-null from here on.
    Class<?> type = blockEntity.getClass();
    AccessorResolution resolution = COMPUTER_ACCESSORS.get(type);
    if (!resolution.available()) {
      reportCompatibilityError(
          type,
          "resolve CC:Tweaked computer accessors",
          resolution.failure());
      return LookupResult.compatibilityError();
    }

    try {
      // The raw id goes through fromIdResult: 12 becomes FOUND(12), -1 becomes UNASSIGNED, and a
      // non-number becomes a logged compatibility error.
      return fromIdResult(
          resolution.accessors().getComputerId().invoke(blockEntity),
          type,
          "read CC:Tweaked computer id");
    } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
      reportCompatibilityError(type, "read CC:Tweaked computer id", unwrap(error));
      return LookupResult.compatibilityError();
    }
  }

  /**
   * Reads a computer identifier, creating the server computer to allocate one if it is still unassigned.
   *
   * @param blockEntity the live block entity to inspect, may be null
   * @return the found id, unassigned state, non-computer state, or compatibility-error state
   */
  public static LookupResult lookupOrCreate(@Nullable final BlockEntity blockEntity) {
    if (!isComputer(blockEntity)) {
      return LookupResult.notComputer();
    }

    LookupResult current = lookup(blockEntity);
    // Only UNASSIGNED goes on; FOUND, NOT_COMPUTER and COMPATIBILITY_ERROR are returned as is, so
    // createServerComputer is called solely for computers without an id.
    if (current.status() != LookupStatus.UNASSIGNED) {
      return current;
    }

    Class<?> type = blockEntity.getClass();
    // Reaching here means lookup already resolved this class, so the cached accessors come back
    // available.
    AccessorResolution resolution = COMPUTER_ACCESSORS.get(type);
    if (!resolution.available()) {
      reportCompatibilityError(
          type,
          "resolve CC:Tweaked computer accessors",
          resolution.failure());
      return LookupResult.compatibilityError();
    }

    try {
      Object serverComputer = resolution.accessors().createServerComputer().invoke(blockEntity);
      if (serverComputer == null) {
        throw new IllegalStateException("CC:Tweaked createServerComputer returned null");
      }

      MethodResolution idResolution =
          SERVER_COMPUTER_ID_ACCESSORS.get(serverComputer.getClass());
      if (!idResolution.available()) {
        reportCompatibilityError(
            serverComputer.getClass(),
            "resolve CC:Tweaked server computer id accessor",
            idResolution.failure());
        return LookupResult.compatibilityError();
      }

      // The id is read from the server computer just created rather than from the block entity
      // again.
      return fromIdResult(
          idResolution.method().invoke(serverComputer),
          serverComputer.getClass(),
          "read newly created CC:Tweaked computer id");
    } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
      // Failures in this block, including those raised by the server computer, are keyed under the
      // block entity's type.
      reportCompatibilityError(type, "create CC:Tweaked computer id", unwrap(error));
      return LookupResult.compatibilityError();
    }
  }

  public static boolean isComputer(@Nullable final BlockEntity blockEntity) {
    if (blockEntity == null) {
      return false;
    }

    // Comparing names up the superclass chain matches any subclass without this code referencing
    // the ComputerCraft class; a subclass two levels below it matches on the third class examined.
    for (Class<?> type = blockEntity.getClass(); type != null; type = type.getSuperclass()) {
      if (ABSTRACT_COMPUTER_BLOCK_ENTITY.equals(type.getName())) {
        return true;
      }
    }
    return false;
  }

  private static LookupResult fromIdResult(
      final Object value,
      final Class<?> type,
      final String operation) {
    // Any Number is accepted and narrowed with intValue.
    if (value instanceof final Number number) {
      return fromId(number.intValue());
    }

    reportCompatibilityError(
        type,
        operation,
        new IllegalStateException(
            "CC:Tweaked computer id accessor returned " + describeValue(value)));
    return LookupResult.compatibilityError();
  }

  private static String describeValue(@Nullable final Object value) {
    return value == null ? "null" : value.getClass().getName();
  }

  private static LookupResult fromId(final int computerId) {
    // Zero counts as a found id; only negative values mean unassigned.
    return computerId >= 0 ? LookupResult.found(computerId) : LookupResult.unassigned();
  }

  private static Throwable unwrap(final Throwable error) {
    if (error instanceof final InvocationTargetException invocation
        && invocation.getCause() != null) {
      return invocation.getCause();
    }
    return error;
  }

  private static void reportCompatibilityError(
      final Class<?> type,
      final String operation,
      @Nullable final Throwable error) {
    // A null failure is replaced, so the key and the log line always carry an exception class.
    Throwable reported =
        error == null ? new IllegalStateException("Unknown reflective compatibility failure") : error;
    // Including the exception class means a different error for the same type and operation is
    // still logged once.
    String key = type.getName() + ':' + operation + ':' + reported.getClass().getName();
    if (!REPORTED_COMPATIBILITY_ERRORS.add(key)) {
      return;
    }

    CCWirelessPeripheralMod.LOGGER.error(
        "Failed to {} for {}. Wireless computer identity checks will remain non-destructive.",
        operation,
        type.getName(),
        reported);
  }

  private record ComputerAccessors(Method getComputerId, Method createServerComputer) {
  }

  /**
   * The factories set exactly one of accessors and failure, and available tests accessors.
   */
  private record AccessorResolution(
      @Nullable ComputerAccessors accessors,
      @Nullable Throwable failure) {
    static AccessorResolution available(final ComputerAccessors accessors) {
      return new AccessorResolution(accessors, null);
    }

    static AccessorResolution failed(final Throwable failure) {
      return new AccessorResolution(null, failure);
    }

    boolean available() {
      return accessors != null;
    }
  }

  private record MethodResolution(
      @Nullable Method method,
      @Nullable Throwable failure) {
    static MethodResolution available(final Method method) {
      return new MethodResolution(method, null);
    }

    static MethodResolution failed(final Throwable failure) {
      return new MethodResolution(null, failure);
    }

    boolean available() {
      return method != null;
    }
  }

  public enum LookupStatus {
    FOUND,
    UNASSIGNED,
    NOT_COMPUTER,
    COMPATIBILITY_ERROR
  }

  /** Describes the outcome of one non-throwing computer identity lookup. */
  public record LookupResult(LookupStatus status, int computerId) {
    /**
     * Every non-FOUND status stores -1 whatever was passed, so (UNASSIGNED, 5) keeps -1; FOUND
     * with a negative id throws.
     */
    public LookupResult {
      if (status == LookupStatus.FOUND && computerId < 0) {
        throw new IllegalArgumentException("A found computer id must be non-negative");
      }
      if (status != LookupStatus.FOUND) {
        computerId = -1;
      }
    }

    public static LookupResult found(final int computerId) {
      return new LookupResult(LookupStatus.FOUND, computerId);
    }

    public static LookupResult unassigned() {
      return new LookupResult(LookupStatus.UNASSIGNED, -1);
    }

    public static LookupResult notComputer() {
      return new LookupResult(LookupStatus.NOT_COMPUTER, -1);
    }

    public static LookupResult compatibilityError() {
      return new LookupResult(LookupStatus.COMPATIBILITY_ERROR, -1);
    }

    public boolean found() {
      return status == LookupStatus.FOUND;
    }
  }
}
