// Stand-in for Fabric Loader's Mixin application (no registry serves Fabric Loader): applies the
// @Inject handlers of a mod's mixin config by calling them around the target's methods, which call
// back through call(). No bytecode of the target is changed.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {

    private record Injection(Method target, String at, Object mixin, Method handler) {}

    /** By target class name and method name. */
    private static final Map<String, List<Injection>> INJECTIONS = new HashMap<>();

    private Mixins() {}

    /** Applies each class of the config's package named in its {@code mixins} and {@code server} lists. */
    static void apply(JsonObject config, ClassLoader loader) throws Exception {
        String pkg = config.get("package").getAsString();
        for (String list : List.of("mixins", "server")) {
            if (config.has(list)) {
                for (JsonElement name : config.getAsJsonArray(list)) {
                    apply(Class.forName(pkg + "." + name.getAsString(), true, loader));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void apply(Class<?> mixin) throws Exception {
        // @Mixin is kept in the class file only, so ASM reads it; @Inject is seen by reflection.
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        AnnotationNode annotation = node.invisibleAnnotations.stream()
            .filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
        List<Type> targets = (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
        Object instance = instantiate(mixin);
        for (Method handler : mixin.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            handler.setAccessible(true);
            for (Type type : targets) {
                Class<?> target = Class.forName(type.getClassName(), true, mixin.getClassLoader());
                for (String method : inject.method()) {
                    Method found = Arrays.stream(target.getDeclaredMethods())
                        .filter(m -> (m.getName() + Type.getMethodDescriptor(m)).equals(method)).findFirst()
                        .orElseThrow(() -> new IllegalStateException(mixin.getName() + ": no method " + method + " in " + target.getName()));
                    for (At at : inject.at()) {
                        INJECTIONS.computeIfAbsent(target.getName() + "#" + found.getName(), k -> new ArrayList<>())
                            .add(new Injection(found, at.value(), instance, handler));
                    }
                }
            }
        }
    }

    /** A mixin class is abstract: a subclass with only a constructor is defined beside it, to call its handlers on. */
    private static Object instantiate(Class<?> mixin) throws Exception {
        String name = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name + "$Applied", null, name, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, name, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        writer.visitEnd();
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray())
            .getDeclaredConstructor().newInstance();
    }

    /** Runs {@code body}, the target method's own code, with the handlers injected at HEAD, RETURN and TAIL. */
    public static <R> R call(Object target, String method, Object[] args, Supplier<R> body) {
        List<Injection> injections = INJECTIONS.getOrDefault(target.getClass().getName() + "#" + method, List.of());
        invoke(injections, "HEAD", args, null);
        R result = body.get();
        invoke(injections, "RETURN", args, result);
        invoke(injections, "TAIL", args, result);
        return result;
    }

    private static void invoke(List<Injection> injections, String at, Object[] args, Object result) {
        for (Injection injection : injections) {
            if (!injection.at().equals(at)) {
                continue;
            }
            String name = injection.target().getName();
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = injection.target().getReturnType() == void.class
                ? new CallbackInfo(name, false)
                : new CallbackInfoReturnable<>(name, false, result);
            try {
                injection.handler().invoke(injection.mixin(), all);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
