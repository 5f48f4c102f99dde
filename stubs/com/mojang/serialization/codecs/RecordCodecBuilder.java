// Stand-in for DataFixerUpper's RecordCodecBuilder (no registry serves DataFixerUpper): a codec
// for a JSON object of six named fields, which is what the mod builds.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {

    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private DataResult<F> decode(JsonOps ops, JsonObject object) {
        JsonElement value = object.get(field.name());
        if (value == null) {
            return DataResult.error("No key " + field.name() + " in " + object);
        }
        DataResult<F> result = field.codec().parse(ops, value);
        return result.error().map(e -> DataResult.<F>error(field.name() + ": " + e)).orElse(result);
    }

    private DataResult<JsonElement> encode(JsonOps ops, O object) {
        return field.codec().encodeStart(ops, getter.apply(object));
    }

    public static final class Instance<O> {
        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            // Only a six-field group exists here, while DataFixerUpper's Instance offers groups of
            // one to sixteen fields.
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }
    }

    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public record P6<O, F1, F2, F3, F4, F5, F6>(List<RecordCodecBuilder<O, ?>> fields) {

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> constructor) {
            return new Codec<>() {
                @Override
                public DataResult<O> parse(JsonOps ops, JsonElement input) {
                    if (!input.isJsonObject()) {
                        return DataResult.error("Not a JSON object: " + input);
                    }
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> value = fields.get(i).decode(ops, input.getAsJsonObject());
                        values[i] = value.result().orElse(null);
                        value.error().ifPresent(errors::add);
                    }
                    return errors.isEmpty()
                        ? DataResult.success(constructor.apply((F1) values[0], (F2) values[1], (F3) values[2],
                            (F4) values[3], (F5) values[4], (F6) values[5]))
                        : DataResult.error(String.join("; ", errors));
                }

                @Override
                public DataResult<JsonElement> encodeStart(JsonOps ops, O input) {
                    JsonObject object = new JsonObject();
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        object.add(field.field.name(), field.encode(ops, input).result().orElseThrow());
                    }
                    return DataResult.success(object);
                }
            };
        }
    }
}
