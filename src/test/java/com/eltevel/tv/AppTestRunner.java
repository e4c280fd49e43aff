/*
 * Runs each test class in a Robolectric sandbox that shares one stub server and sees a
 * loopback-only network. The constructor installs LoopbackLan as JmDNS's topology discovery.
 * createClassLoaderConfig keeps the stub package outside the sandbox and instruments the
 * multiscreen package, so DeviceNetwork's interceptor can replace three network calls made from
 * it. Around each test, beforeTest starts the server (or reuses it) and clears its accounts before
 * Robolectric's own setup. afterTest then resets application statics through ProcessEnd inside the
 * sandbox before Robolectric's teardown.
 */
package com.eltevel.tv;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.player.data.ChannelVideos;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jmdns.NetworkTopologyDiscovery;

import stub.StubServer;

/**
 * Robolectric with the replacement server (package stub) loaded outside the sandbox, so that one
 * server on port 80 serves every test class of the JVM. The server is started before each test's
 * application is created, so the requests the application makes at its start are answered. The TV's
 * LAN is this machine's loopback, where the test plays the phone: the multiscreen code
 * (com.youku.multiscreen) finds no other network interface and takes 127.0.0.1 for a LAN address,
 * and JmDNS announces on it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // This is set again each time a runner is constructed; the factory's delegate is static,
        // so the last one set serves every JmDNS instance the JVM creates afterwards.
        NetworkTopologyDiscovery.Factory.setClassDelegate(new NetworkTopologyDiscovery.Factory.ClassDelegate() {
            @Override
            public NetworkTopologyDiscovery newNetworkTopologyDiscovery() {
                return new LoopbackLan();
            }
        });
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage makes the sandbox take stub classes from the parent loader, so their
        // statics, including the running server, are shared across sandboxes. Instrumenting
        // com.youku.multiscreen is what lets the DeviceNetwork interceptor rewrite calls made from
        // that package.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.").addInstrumentedPackage("com.youku.multiscreen.").build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Robolectric's default interceptors are copied and DeviceNetwork is appended, so both
        // sets stay active.
        List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
        interceptors.add(new DeviceNetwork());
        return interceptors;
    }

    /**
     * The device's network as the multiscreen code sees it: its only interface is this machine's
     * loopback, which is its LAN, so no address counts as the loopback's; its host name is
     * "localhost", as on Android, so InetAddress.getLocalHost() is the loopback address (the JVM's
     * answer looks the machine's name up in stubs/hosts, which can't hold it).
     */
    public static class DeviceNetwork extends Interceptor {
        public DeviceNetwork() {
            // The three MethodRefs name the calls to replace; handle and getMethodHandle then
            // dispatch each of them by method name to the static replacements below.
            super(new MethodRef(NetworkInterface.class, "getNetworkInterfaces"), new MethodRef(InetAddress.class, "isLoopbackAddress"),
                    new MethodRef(InetAddress.class, "getLocalHost"));
        }

        static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
            // Exactly one interface is returned, the one holding the loopback address, so code
            // that walks the interfaces sees the loopback as the only network.
            return Collections.enumeration(Collections.singletonList(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress())));
        }

        static boolean isLoopbackAddress(InetAddress address) {
            // This always returns false, so the loopback address is never skipped as a loopback
            // one and is taken as a LAN address.
            return false;
        }

        static InetAddress getLocalHost() {
            return InetAddress.getLoopbackAddress();
        }

        @Override
        public Function<Object, Object> handle(final MethodSignature methodSignature) {
            return new Function<Object, Object>() {
                @Override
                public Object call(Class<?> theClass, Object value, Object[] params) {
                    try {
                        // Instance calls such as isLoopbackAddress arrive with value set to the
                        // receiver, which becomes the single argument. Static calls arrive with a
                        // null value and get no arguments. params is ignored because none of the
                        // three replaced methods take parameters.
                        return getMethodHandle(methodSignature.methodName, null).invokeWithArguments(value == null ? new Object[0] : new Object[] { value });
                    } catch (Throwable e) {
                        // Wrapping carries checked throwables, such as the SocketException from
                        // getNetworkInterfaces, through Function.call, whose signature declares
                        // none.
                        throw new IllegalStateException(e);
                    }
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The type argument is ignored and the signature is chosen by name. The two static
            // lookups take no arguments; any other name, here only isLoopbackAddress, falls to the
            // boolean(InetAddress) form.
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            if (methodName.equals("getNetworkInterfaces")) {
                return lookup.findStatic(DeviceNetwork.class, methodName, MethodType.methodType(Enumeration.class));
            } else if (methodName.equals("getLocalHost")) {
                return lookup.findStatic(DeviceNetwork.class, methodName, MethodType.methodType(InetAddress.class));
            }
            return lookup.findStatic(DeviceNetwork.class, methodName, MethodType.methodType(boolean.class, InetAddress.class));
        }
    }

    /** JmDNS's choice of interfaces: the loopback one. */
    private static class LoopbackLan implements NetworkTopologyDiscovery {
        @Override
        public InetAddress[] getInetAddresses() {
            // Only the loopback address is offered, so JmDNS binds and announces there.
            return new InetAddress[] { InetAddress.getLoopbackAddress() };
        }

        @Override
        public boolean useInetAddress(NetworkInterface networkInterface, InetAddress interfaceAddress) {
            // Only loopback addresses are accepted; the interface argument itself is not checked.
            return interfaceAddress.isLoopbackAddress();
        }

        /**
         * Both lock and unlock are no-ops; this discovery keeps no state per address.
         */
        @Override
        public void lockInetAddress(InetAddress interfaceAddress) {
        }

        @Override
        public void unlockInetAddress(InetAddress interfaceAddress) {
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // the server class the test sees: a sandbox made first for a plain Robolectric test class
        // is shared and holds its own copy
        Object server = sandbox.bootstrappedClass(StubServer.class).getMethod("start").invoke(null);
        // the server lives as long as the JVM: each test starts from accounts without cloud data
        server.getClass().getMethod("forgetAll").invoke(server);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // ProcessEnd is loaded through the test class's loader, which is the sandbox's, so the
            // statics it resets are the ones the app under test uses; the runner's own copy of
            // those classes would be a different set.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(ProcessEnd.class.getName()).getMethod("run").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // This is in finally so that Robolectric's teardown runs even when the reset throws.
            super.afterTest(method, bootstrappedMethod);
        }
    }

    /**
     * Each test stands for a run of the app in a new process, but the sandbox's classes and their
     * statics serve every test: what a run leaves in statics that the app's start does not set
     * again goes back to a new process's values (run in the sandbox, after each test).
     */
    public static final class ProcessEnd {
        public static void run() {
            // The login state returns to logged out, with every account field emptied.
            YoukuTVBaseApplication.isLogined = false;
            YoukuTVBaseApplication.UID = null;
            YoukuTVBaseApplication.userName = null;
            YoukuTVBaseApplication.COOKIE = null;
            YoukuTVBaseApplication.IS_VIP = false;
            YoukuTVBaseApplication.AVATAR_URL = null;
            YoukuTVBaseApplication.pdc = null;
            From.from = From.FROM_TV;
            ChannelVideos.destroyData();
        }
    }
}
