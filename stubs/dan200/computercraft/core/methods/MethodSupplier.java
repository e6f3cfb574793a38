// Stand-in for CC:Tweaked's dan200.computercraft.core.methods.MethodSupplier.
package dan200.computercraft.core.methods;

import java.util.Map;

public interface MethodSupplier<T> {
    Map<String, T> getSelfMethods(Object object);
}
