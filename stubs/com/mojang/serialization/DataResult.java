// Stand-in for DataFixerUpper's DataResult (no registry serves DataFixerUpper): a value or an error.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

public record DataResult<R>(Optional<R> result, Optional<String> error) {

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), Optional.empty());
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(Optional.empty(), Optional.of(message));
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        error.ifPresent(onError);
        return result;
    }
}
