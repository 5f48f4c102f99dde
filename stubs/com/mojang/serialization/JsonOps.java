// Stand-in for DataFixerUpper's JsonOps (no registry serves DataFixerUpper): the JSON format, the
// only one the stand-in codecs read and write.
package com.mojang.serialization;

public final class JsonOps {

    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
