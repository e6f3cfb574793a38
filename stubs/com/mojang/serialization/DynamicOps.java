// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<T, T>> getMap(T input);
}
