// Stand-in for CC:Tweaked's dan200.computercraft.api.peripheral.IComputerAccess.
package dan200.computercraft.api.peripheral;

import org.jspecify.annotations.Nullable;

public interface IComputerAccess {
    int getID();

    void queueEvent(String event, @Nullable Object... arguments);

    String getAttachmentName();
}
