// Stand-in for CC:Tweaked's dan200.computercraft.core.apis.IAPIEnvironment.
package dan200.computercraft.core.apis;

import org.jspecify.annotations.Nullable;

public interface IAPIEnvironment {
    int getComputerID();

    void queueEvent(String event, @Nullable Object... args);
}
