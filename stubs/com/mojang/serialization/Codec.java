// Stand-in for DataFixerUpper's Codec (no registry serves DataFixerUpper): JSON only, with the
// primitive codecs that the mod uses.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {

    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Double> DOUBLE = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);

    DataResult<A> parse(JsonOps ops, JsonElement input);

    DataResult<JsonElement> encodeStart(JsonOps ops, A input);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    private static <A> Codec<A> primitive(String kind, Predicate<JsonPrimitive> accepts,
                                          Function<JsonPrimitive, A> read, Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonOps ops, JsonElement input) {
                // ops is ignored here and only JSON is read, unlike DataFixerUpper, where a codec
                // works through whatever DynamicOps it is given.
                return input.isJsonPrimitive() && accepts.test(input.getAsJsonPrimitive())
                    ? DataResult.success(read.apply(input.getAsJsonPrimitive()))
                    : DataResult.error("Not a " + kind + ": " + input);
            }

            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, A input) {
                return DataResult.success(write.apply(input));
            }
        };
    }
}
